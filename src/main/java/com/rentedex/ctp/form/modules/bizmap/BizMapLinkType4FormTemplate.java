/*
 * Exposes form-bound flow templates as a business-map link type with three levels: one root node,
 * template categories, and individual templates. getItem resolves a single node from a sourceType
 * and sourceValue pair. getLinkOpenUrl turns the same pair into an open mode and a URL, and
 * hasRight checks access to it. getItems builds the whole tree list for a user, optionally
 * filtered by a search condition. All lookups go through the four injected managers, which must be
 * set through the setters before any of these methods run.
 */
package com.rentedex.ctp.form.modules.bizmap;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.BizUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 业务地图关联类型：表单模板
 *
 */
public class BizMapLinkType4FormTemplate extends BizMapLinkType {
       
	/**
	 * Collaborators are injected through the setters at the bottom of the class and never created
	 * here, so a method that reaches an unset one throws NullPointerException.
	 */
	private TemplateManager templateManager;
	private FormManager formManager;
	private FormCacheManager formCacheManager;
	private OrgManager orgManager;
	
	/**
	 * BizMapController compares getId values to find this type's tab index.
	 */
	public String getId() {
		return "formTemplate";
	}

	/**
	 * The resource-bundle label is also used as the name and title of the root node in getItem and
	 * getItems.
	 */
	public String getName() {
		return ResourceUtil.getString("form.bizmap.link.tab.formTemplate.label");
	}

	/**
	 * Returns null when the category is missing or deleted, or when the form is disabled or the
	 * template missing; linkIndex then leaves formApp off the page.
	 */
	@Override
	public FormAppBO getItem(int sourceType, Long sourceValue,
			Long formAppmainId) throws BusinessException {
		FormAppBO bo = new FormAppBO();
		// The root node's id is the form module key and it has no sourceValue, so sourceValue and
		// formAppmainId are ignored on this branch.
		if (Enums.SourceType.SOURCE_TYPE_ROOT.getKey() == sourceType) {
			bo.setId(String.valueOf(ModuleType.form.getKey()));
			bo.setName(getName());
			bo.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
			bo.setTitle(getName());
		} else if (Enums.SourceType.SOURCE_TYPE_PARENT.getKey() == sourceType) {
			CtpTemplateCategory category = templateManager.getCtpTemplateCategory(sourceValue);
			if (category == null || category.isDelete()) {
				return null;
			}
			bo.setId(String.valueOf(category.getId()));
			bo.setName(category.getName());
			bo.setTitle(category.getName());
			bo.setSourceType(Enums.SourceType.SOURCE_TYPE_PARENT.getKey());
			bo.setSourceValue(category.getId());
		} else {
			CtpTemplate template = templateManager.getCtpTemplate(sourceValue);
			// Either a disabled form or a missing template gives null rather than a partly filled
			// item.
			if (!formCacheManager.isEnabled(formAppmainId) || template == null) {
				return null;
			}
			FormBean formBean = formManager.getForm(formAppmainId);
			
			bo.setId(String.valueOf(template.getId()));
			bo.setName(template.getSubject());
			bo.setSourceType(Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey());
			bo.setSourceValue(template.getId());
			bo.setFormAppmainId(formAppmainId);
			// The title joins the template subject with the form name, e.g. subject Leave and form
			// name HR Form give Leave(HR Form).
			bo.setTitle(template.getSubject() + "(" + formBean.getFormName() + ")");
			// 显示表单创建人
			V3xOrgMember member = orgManager.getMemberById(formManager.getForm(formAppmainId).getOwnerId());
			// The creator is optional: if the owner id resolves to no member, formCreator stays
			// unset.
			if(member != null){
				bo.setFormCreator(member.getName());
			}
		}
		return bo;
	}
	
	/**
	 * Returns a two-element array, open type first and URL second. With a VIEW show type the
	 * target opens directly; any other show type opens bizMap.do linkColList with condition and
	 * textfield giving the scope. For example, root gives condition=templeteAll&textfield=all, and
	 * category 42 gives condition=templeteCategorys&textfield=42. Only the template VIEW case uses
	 * OPEN, which starts a new collaboration from the template.
	 */
	@Override
	public String[] getLinkOpenUrl(int linkShowType, int sourceType,
			Long sourceValue, Long formAppmainId) throws BusinessException {
		String linkOpenType = "";
		String linkOpenUrl = "";
		if (Enums.SourceType.SOURCE_TYPE_ROOT.getKey() == sourceType) {
			if (Enums.LinkShowType.VIEW.getKey() == linkShowType) {
				linkOpenType = Enums.LinkOpenType.HREF.getKey();
				linkOpenUrl = "/form/formSection.do?method=moreTemplate";
			} else {
				linkOpenType = Enums.LinkOpenType.HREF.getKey();
				linkOpenUrl = "/form/bizMap.do?method=linkColList&sourceType="+sourceType+"&condition=templeteAll&textfield=all";
			}
		} else if (Enums.SourceType.SOURCE_TYPE_PARENT.getKey() == sourceType){
			if (Enums.LinkShowType.VIEW.getKey() == linkShowType) {
				linkOpenType = Enums.LinkOpenType.HREF.getKey();
				linkOpenUrl = "/form/formSection.do?method=moreTemplate&templateCategoryId=" + sourceValue;
			} else {
				linkOpenType = Enums.LinkOpenType.HREF.getKey();
				linkOpenUrl = "/form/bizMap.do?method=linkColList&sourceType="+sourceType+"&condition=templeteCategorys&textfield=" + sourceValue;
			}
		} else {
			if (Enums.LinkShowType.VIEW.getKey() == linkShowType) {
				linkOpenType = Enums.LinkOpenType.OPEN.getKey();
				linkOpenUrl = "/collaboration/collaboration.do?method=newColl&templateId=" + sourceValue;
			} else {
				linkOpenType = Enums.LinkOpenType.HREF.getKey();
				linkOpenUrl = "/form/bizMap.do?method=linkColList&sourceType="+sourceType+"&condition=templeteIds&textfield=" + sourceValue;
			}
		}
		return new String[]{linkOpenType, linkOpenUrl};
	}
	
	/**
	 * The root is always allowed, and a category only needs to exist and not be deleted. Access to
	 * a template is decided by templateManager.isTemplateEnabled for the given user.
	 */
	@Override
	public boolean hasRight(Long userId, int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
		if (Enums.SourceType.SOURCE_TYPE_ROOT.getKey() == sourceType) {
			return true;
		} else if (Enums.SourceType.SOURCE_TYPE_PARENT.getKey() == sourceType){
			CtpTemplateCategory category = templateManager.getCtpTemplateCategory(sourceValue);
			return category != null && !category.isDelete();
		}
		return templateManager.isTemplateEnabled(sourceValue, userId);
	}
	
	@Override
	public List<FormAppBO> getItems(Long userId, Long accountId,
			boolean isAll, String conditionType, String conditionValue, String layoutType) throws BusinessException {
		// The list always starts with the root node, then one entry per usable template, then any
		// category entries that BizUtil.getCategoryBO adds.
		List<FormAppBO> items = new ArrayList<FormAppBO>();
		FormAppBO root = new FormAppBO();
		root.setId(String.valueOf(ModuleType.form.getKey()));
		root.setName(getName());
		root.setTitle(getName());
		root.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
		items.add(root);
		List<CtpTemplate> allTemplates = new ArrayList<CtpTemplate>();
		// Admin searches (isAll) first add the account's form templates by maximum ACL. The user's
		// own system form templates are always appended, so a template can appear twice at this
		// point.
		if (isAll) {
			List<ModuleType> moduleTypes = new ArrayList<ModuleType>();
			moduleTypes.add(ModuleType.form);
			allTemplates.addAll(templateManager.getSystemTemplatesByMaxAcl(accountId, moduleTypes));
		}
		allTemplates.addAll(templateManager.getSystemFormTemplates(userId));
		// A LinkedHashSet drops entries equal to ones already added and keeps them in first-seen
		// order.
		Set<CtpTemplate> searchTemplates = new LinkedHashSet<CtpTemplate>();
		if (Strings.isNotEmpty(allTemplates)) {
			if (Strings.isNotBlank(conditionType)) {
				for (CtpTemplate ctpTemplate : allTemplates) {
					if (TemplateEnum.searchCondtion.categoryId.name().equals(conditionType)) {
						// conditionValue must parse as a long here, or Long.parseLong throws
						// NumberFormatException.
						Long categoryId = Long.parseLong(conditionValue);
						if (!ctpTemplate.getCategoryId().equals(categoryId)) {
							continue;
						}
					}
					// A subject condition is a case-sensitive substring match; any other
					// conditionType filters nothing out.
					if (TemplateEnum.searchCondtion.subject.name().equals(conditionType) && !ctpTemplate.getSubject().contains(conditionValue)) {
						continue;
					}
					searchTemplates.add(ctpTemplate);
				}
			} else {
				searchTemplates.addAll(allTemplates);
			}
		}
		Map<String, CtpTemplateCategory> categoryMap = new HashMap<String, CtpTemplateCategory>();
		// A template is skipped when its category is missing, its form is disabled, or its form
		// bean cannot be loaded. Such templates, and categories reached only through them, stay
		// out of the tree.
		for (CtpTemplate template : searchTemplates) {
			CtpTemplateCategory category = templateManager.getCtpTemplateCategory(template.getCategoryId());
			if (category == null) {
				continue;
			}
			Long formId = formManager.getFormIdByTemplate4FlowForm(template);
			if (!formCacheManager.isEnabled(formId)) {
				continue;
			}
			FormBean formBean = formManager.getForm(formId);
			if (formBean == null) {
				continue;
			}
			// Categories are keyed by name, so two categories with the same name collapse to the
			// last one stored. The item's categoryId also holds the category name, which matches
			// this key.
			categoryMap.put(category.getName(), category);
			FormAppBO bo = new FormAppBO();
			bo.setId(String.valueOf(template.getId()));
			bo.setName(template.getSubject());
			bo.setCategoryId(category.getName());
			bo.setSourceType(Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey());
			bo.setSourceValue(template.getId());
			bo.setFormAppmainId(formId);
			bo.setTitle(template.getSubject() + "(" + formBean.getFormName() + ")");
			// 显示表单创建人
			V3xOrgMember member = orgManager.getMemberById(formBean.getOwnerId());
			if(member != null){
				bo.setFormCreator(member.getName());
			}
			items.add(bo);
		}
		//构造对应的目录树的items
		BizUtil.getCategoryBO(categoryMap, items, categoryMap);	
		return items;
	}
	
	@Override
	public boolean isShow() {
		// The link type is hidden unless the form plugin is installed.
		return AppContext.hasPlugin("form");
	}
	
	@Override
	public String getSupportedSearchType() {
		// A non-blank value makes linkFrame load a category list for this type.
		return "2";
	}

    public String getSupportedShowType(){
        return "2";
    }
	
	@Override
	public Integer getSort() {
		return 1;
	}
	
	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	
}
