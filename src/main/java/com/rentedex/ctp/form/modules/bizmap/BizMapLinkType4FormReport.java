/*
 * Exposes form reports as a three-level tab of business-modeling links: the root, template
 * categories, and individual reports. getItem, getLinkOpenUrl and hasRight branch on sourceType in
 * the same order, treating any value other than root or parent as a report id. Report items read
 * their id and name from the cached report's definition. The report right check first requires the
 * owning form to be enabled and then asks the report view manager. getItems resolves the current
 * user before handing the listing to BizUtil.
 */
package com.rentedex.ctp.form.modules.bizmap;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.manager.FormReportViewManager;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.BizUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.organization.manager.OrgManager;

import java.util.List;

/**
 * 业务建模关联系统-表单统计 控制类
 */
public class BizMapLinkType4FormReport extends BizMapLinkType {

	/**
	 * 系统模板管理Manager
	 */
	private TemplateManager templateManager;

	/**
	 * 表单缓存Manager
	 */
	private FormCacheManager formCacheManager;

	/**
	 * 表单统计Manager
	 */
	private FormReportViewManager formReportViewManager;

	/**
	 * OrgManager
	 */
	private OrgManager orgManager;

	@Override
	public String getId() {
		return "formReport";
	}

	public String getName() {
		// The tab label comes from the form statistics menu resource, not from a bizmap key.
		return ResourceUtil.getString("menu.formstat.label");
	}

	@Override
	public FormAppBO getItem(int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
		FormAppBO bo = new FormAppBO();
		if (Enums.SourceType.SOURCE_TYPE_ROOT.getKey() == sourceType) {
			// 根目录
			bo.setId(String.valueOf(ModuleType.form.getKey()));
			// The root node reuses the form module key as its id and has no source value.
			bo.setName(getName());
			bo.setTitle(getName());
			bo.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
		} else if (Enums.SourceType.SOURCE_TYPE_PARENT.getKey() == sourceType) {
			// 父级节点
			CtpTemplateCategory category = templateManager.getCtpTemplateCategory(sourceValue);
			// A missing or soft-deleted category makes the item resolve to null.
			if (category == null || category.isDelete())// 分类被删除
				return null;
			bo.setId(String.valueOf(category.getId()));
			bo.setName(category.getName());
			bo.setTitle(category.getName());
			bo.setSourceType(Enums.SourceType.SOURCE_TYPE_PARENT.getKey());
			bo.setSourceValue(category.getId());
		} else {
			// 表单统计
			FormReportBean report = formCacheManager.getFormReportBean(sourceValue);
			// The item resolves only when the form is enabled and the report is in the form cache;
			// otherwise the method returns null.
			if (!formCacheManager.isEnabled(formAppmainId) || report == null)
				return null;
			// The id, name and source value all come from the report definition, not from the
			// cached bean itself.
			bo.setId(String.valueOf(report.getReportDefinition().getId()));
			bo.setName(report.getReportDefinition().getName());
			bo.setSourceType(Enums.SourceType.SOURCE_TYPE_REPORT.getKey());
			bo.setSourceValue(report.getReportDefinition().getId());
			bo.setFormAppmainId(formAppmainId);
			// formAppmainId must be non-null here. Report "Monthly" on form "Sales" gives the
			// title "Monthly(Sales)".
			bo.setTitle(report.getReportDefinition().getName() + "(" + formCacheManager.getForm(formAppmainId.longValue()).getFormName() + ")");
			// A form owner that does not resolve to a member leaves the form creator
			// unset.
			if (orgManager.getMemberById(formCacheManager.getForm(formAppmainId).getOwnerId()) != null)
				bo.setFormCreator(orgManager.getMemberById(formCacheManager.getForm(formAppmainId).getOwnerId()).getName());
		}
		return bo;
	}

	@Override
	public String[] getLinkOpenUrl(int linkShowType, int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
		String linkOpenType = Enums.LinkOpenType.HREF.getKey();
		String linkOpenUrl = "";
		// The root opens the report index, and a category adds its id. Any other type opens the
		// report whose id is sourceValue.
		if (Enums.SourceType.SOURCE_TYPE_ROOT.getKey() == sourceType) {
			linkOpenUrl = "/report/queryReport.do?method=index";
		} else if (Enums.SourceType.SOURCE_TYPE_PARENT.getKey() == sourceType) {
			linkOpenUrl = "/report/queryReport.do?method=index&templateCategoryId=" + sourceValue;
		} else {
			linkOpenUrl = "/report/queryReport.do?method=goIndexRight&type=query&reportId=" + sourceValue;
		}
		return new String[] { linkOpenType, linkOpenUrl };
	}

	@Override
	public boolean hasRight(Long userId, int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
		// The root is always allowed, and a category is allowed while it exists and is not
		// deleted, for any user.
		if (Enums.SourceType.SOURCE_TYPE_ROOT.getKey() == sourceType) {
			return true;
		} else if (Enums.SourceType.SOURCE_TYPE_PARENT.getKey() == sourceType) {
			CtpTemplateCategory category = templateManager.getCtpTemplateCategory(sourceValue);
			return category != null && !category.isDelete();
		} else {
			// A disabled form denies access before the report authorization is consulted.
			if (!formCacheManager.isEnabled(formAppmainId))
				return false;
			
			return formReportViewManager.checkFormReportAuth(userId, sourceValue,false);
		}
	}

	@Override
	public List<FormAppBO> getItems(Long userId, Long accountId, boolean isAll, String conditionType, String conditionValue, String layoutType)
	        throws BusinessException {
	    // userId is turned into a User object, which BizUtil needs for the report listing.
	    User user = FormTriggerUtil.getCurrentUser4TriggerAction(userId);
		return BizUtil.getFormAppBo4Report(user, accountId, isAll, conditionType, conditionValue, layoutType, false);
	}

	@Override
	public String getSupportedSearchType() {
		return "2";
	}

	@Override
	public Integer getSort() {
		// The report tab's sort value follows the query tab's value of 4.
		return 5;
	}

	/**
	 * 是否显示
	 */
	@Override
	public boolean isShow() {
		// This tab needs only the base form plugin.
		return AppContext.hasPlugin("form");
	}

	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}

	public void setFormReportViewManager(FormReportViewManager formReportViewManager) {
		// Used only by hasRight for individual reports.
		this.formReportViewManager = formReportViewManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

}
