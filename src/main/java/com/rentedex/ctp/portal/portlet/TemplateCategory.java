/*
 * Supplies the "templateCategory" portlet category, which lets users place template shortcuts on a
 * portal desk. getSubCategory builds the category list: a template tree for V5 members, or flat
 * form categories for everyone else. getPortletDeskDatas, getPortletProperty and doBatchAuthCheck
 * fetch templates through the injected TemplateManager and turn each one into an
 * ImagePortletLayout. The layout gets a PC URL for edoc, govdoc or collaboration and a mobile URL
 * that is either an unflowForm payload or the mobile new-collaboration page. Mobile spaces
 * (m3mobile, weixinmobile) pass true to the manager and get the lighter mobile-only layout; other
 * spaces pass false.
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.common.template.vo.TemplateTreeVo;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.portal.portlet.manager.BaseAbstractPortletCategory;
import com.rentedex.ctp.portal.space.bo.PortalCustomizeMenuParam;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TemplateCategory extends BaseAbstractPortletCategory {
	private static final Log log = LogFactory.getLog(TemplateCategory.class);

    private FormApi4Cap3 formApi4Cap3;
	private TemplateManager templateManager;

    
	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	public String getCategoryId() {
		return "templateCategory";
	}

	public String getCategoryName() {
		return ResourceUtil.getString("desk.metro.template.init");
	}

	public Integer getCategoryOrder() {
		return 4;
	}
	
	
    /**
     * The category is hidden on pre-login spaces and from group administrators; every other caller
     * may use it.
     */
    public boolean isAllowUsed(Map<String,Object> param) {
    	
    	String spaceType = ParamUtil.getString(param,"spaceType");
    	if("before_login".equals(spaceType)||AppContext.isGroupAdmin()){
    		return false;
    	}
        return true;
    }
    
	/**
	 * V5 members get display type 1 with a template tree. Other users get one entry per form
	 * category, with the category name used as both key and label. On BusinessException the error
	 * is logged and whatever was added so far is returned.
	 */
	public SubCategory getSubCategory(Map<String,Object> params){
		SubCategory subCategory = new SubCategory();
		try {
		    if(AppContext.getCurrentUser().isV5Member()){
                List<TemplateTreeVo> tempTree = null;
                
                String spaceType = ParamUtil.getString(params,"spaceType");
                // Mobile spaces always offer collaboration and form templates. Desktop spaces
                // offer only the modules whose plugins are installed, so with neither plugin the
                // tree is requested for an empty module list.
                if ("m3mobile,weixinmobile".contains(spaceType)) {
                    List<ModuleType> moduleTypes = Arrays.asList(ModuleType.collaboration,ModuleType.form);
                    tempTree = templateManager.getShortCutTemplateTree(moduleTypes, params, true);
                } else {
                	List<ModuleType> moduleTypes = new ArrayList<ModuleType>();
                	if(AppContext.hasPlugin("collaboration")){
                		moduleTypes.add(ModuleType.collaboration);
                		moduleTypes.add(ModuleType.form);
                	}
					if(AppContext.hasPlugin("edoc")){
                		moduleTypes.add(ModuleType.edoc);
	                    moduleTypes.add(ModuleType.govdoc);
	                    moduleTypes.add(ModuleType.govdocSend);
	                    moduleTypes.add(ModuleType.govdocRec);
	                    moduleTypes.add(ModuleType.govdocSign);
                	}
                    tempTree = templateManager.getShortCutTemplateTree(moduleTypes, params, false);
                }
                subCategory.setDisplayType(1);
                subCategory.setTreeList(tempTree);
    		}else{
    			List<CtpTemplateCategory> list = formApi4Cap3.getFormCategoryListByMyAccount();
    			for(CtpTemplateCategory ctpTemplateCategory:list){
    				String[] cg = {ctpTemplateCategory.getName(),ctpTemplateCategory.getName() };
    				subCategory.addSubCategorys(cg);
    			}
    		}
		} catch (BusinessException e) {
			log.error("", e);
		}
		return subCategory;
	}

	/**
	 * A blank subCategoryKey yields an empty list. Otherwise the key is parsed as the numeric
	 * category id, and each template in that category becomes one layout.
	 */
	public List<ImagePortletLayout> getPortletDeskDatas(String subCategoryKey, Map<String, Object> params) {
		List<ImagePortletLayout> layouts = new ArrayList<ImagePortletLayout>();
		try {
			String spaceType = ParamUtil.getString(params,"spaceType");
			if (Strings.isNotBlank(subCategoryKey)) {
				if ("m3mobile,weixinmobile".contains(spaceType)) {
					List<CtpTemplate> templates = templateManager.getTemplates4Portlet(Long.valueOf(subCategoryKey), params, true);
					for (CtpTemplate t : templates) {
						layouts.add(getFormTplPortletLayout(t, subCategoryKey));
					}
				} else {
					List<CtpTemplate> templates = templateManager.getTemplates4Portlet(Long.valueOf(subCategoryKey), params, false);
					for (CtpTemplate t : templates) {
						layouts.add(getImagePortletLayout(subCategoryKey, t));
					}
				}
			}
		} catch (BusinessException e) {
			log.error("", e);
		}
		return layouts;
	}

	/**
	 * Builds the mobile-only layout: id, names, mobile URL and a single fixed icon, with no PC
	 * URL, URL type or size. The id has the form templateId|subCategory|categoryId, e.g. template
	 * 101 in sub-category 7 gives "101|7|templateCategory", matching the id made by
	 * getImagePortletLayout.
	 */
	private ImagePortletLayout getFormTplPortletLayout(CtpTemplate temp, String subCategoryKey) throws BusinessException{
	    ImagePortletLayout layout = new ImagePortletLayout();
        layout.setId(temp.getId() + "|" + subCategoryKey + "|" + getCategoryId());
        layout.setPortletId(String.valueOf(temp.getId()));
        layout.setDisplayName(temp.getSubject());
        layout.setPortletName(temp.getSubject());
        String url = "";
        // Unflow form templates open a form directly. The mobile URL is "unflowForm|" followed by
        // a JSON object carrying module type, form app id, template id as sourceId, and the
        // subject escaped so that quotes in it do not break the JSON string.
        if ("unflowTemplate".equals(temp.getType())) {  // 无流程表单模板类型
        	url = "unflowForm|" +
        				"{\"showType\":\"add\",\"moduleType\":\"" + temp.getModuleType() + "\"," +
        				"\"formAppmainId\":\""+ temp.getFormAppId() + "\"," +
        				"\"sourceId\":\""+ temp.getId() + "\"," +
        				"\"name\":\""+ escapeJson(temp.getSubject()) + "\"}";
        } else {
        	url = "/rentedex/m3/apps/v5/collaboration/html/newCollaboration.html?templateId=" + temp.getId();
        }
        layout.setMobileUrl(url);
	    layout.setSubCategory(subCategoryKey);
	    layout.setCategory(getCategoryId());
	    
	    List<ImageLayout> images = new ArrayList<ImageLayout>();
	    ImageLayout image = new ImageLayout();
	    image.setImageUrl("vp-formtemplate");
	    images.add(image);
	    layout.setImageLayouts(images);
	    return layout;
	}
	
	/**
	 * Backslashes are doubled before quotes are escaped. In the reverse order the backslash added
	 * before each quote would itself be doubled. Example: a"b\ becomes a\"b\\. A null subject
	 * returns null, which the string concatenation then writes as "null".
	 */
	private static String escapeJson(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Builds the full desktop layout: a PC URL chosen by module type, a mobile URL chosen by
	 * template type, middle size and a titled icon.
	 */
	private ImagePortletLayout getImagePortletLayout(String subCategoryKey, CtpTemplate cTemplate) throws BusinessException {
		ImagePortletLayout layout = new ImagePortletLayout();
		layout.setPortletId(cTemplate.getId().toString());
		layout.setDisplayName(cTemplate.getSubject());
		layout.setPortletName(cTemplate.getSubject());
		layout.setCategory(getCategoryId());
		layout.setSubCategory(subCategoryKey);
		layout.setId(cTemplate.getId() + "|" + subCategoryKey + "|" + getCategoryId());

		
		String url = "";
		String murl = "";
		// All four edoc module types share one entry URL. edocType picks the sub-flow: 2 for sign,
		// 1 for receive, and 0 for plain edoc and send. These open in the workspace, while govdoc
		// and collaboration links use the "open" URL type.
		if (ModuleType.edoc.getKey() == cTemplate.getModuleType() || ModuleType.edocSign.getKey() == cTemplate.getModuleType()
				|| ModuleType.edocSend.getKey() == cTemplate.getModuleType() || ModuleType.edocRec.getKey() == cTemplate.getModuleType()) {//公文的模板链接不同
			String edocType = "0";
			if (ModuleType.edocSign.getKey() == cTemplate.getModuleType()) {
				edocType = "2";
			} else if (ModuleType.edocRec.getKey() == cTemplate.getModuleType()) {
				edocType = "1";
			}
			url = "/edocController.do?method=entryManager&entry=sendManager&toFrom=newEdoc&listType=newEdoc&" + "edocType=" + edocType	+
						"&templeteId=" + cTemplate.getId();
            layout.setPortletUrlType(PortletConstants.UrlType.workspace.name());
		} else if (ModuleType.govdoc.getKey() == cTemplate.getModuleType() || ModuleType.govdocSign.getKey() == cTemplate.getModuleType()
				|| ModuleType.govdocSend.getKey() == cTemplate.getModuleType() || ModuleType.govdocRec.getKey() == cTemplate.getModuleType()) {
			url = "/govdoc/govdoc.do?method=newGovdoc&from=template&app=4&sub_app=1&templateId=" + cTemplate.getId();
            layout.setPortletUrlType(PortletConstants.UrlType.open.name());
		}	else {
			url = "/collaboration/collaboration.do?method=newColl&from=templateNewColl&templateId=" + cTemplate.getId();
            layout.setPortletUrlType(PortletConstants.UrlType.open.name());
		}
		// The mobile URL is chosen independently of the PC URL above, using the same rule as
		// getFormTplPortletLayout.
		if ("unflowTemplate".equals(cTemplate.getType())) {  // 无流程表单模板类型
			murl = "unflowForm|" +
				"{\"showType\":\"add\",\"moduleType\":\"" + cTemplate.getModuleType() + "\"," +
				"\"formAppmainId\":\""+ cTemplate.getFormAppId() + "\"," +
				"\"sourceId\":\""+ cTemplate.getId() + "\"," +
				"\"name\":\""+ escapeJson(cTemplate.getSubject()) + "\"}";
		} else {
			murl = "/rentedex/m3/apps/v5/collaboration/html/newCollaboration.html?templateId=" + cTemplate.getId();
		}
		layout.setPortletUrl(url);
		layout.setMobileUrl(murl);
		layout.setSize(PortletConstants.PortletSize.middle.ordinal());
		List<ImageLayout> images = new ArrayList<ImageLayout>();
		ImageLayout image = new ImageLayout();
		image.setImageTitle(cTemplate.getSubject());
		image.setImageUrl("vp-formtemplate");
		images.add(image);
		layout.setImageLayouts(images);
		return layout;
	}
	
	/**
	 * Looks up a single portlet by reloading every template of the sub-category and matching on
	 * the id string. Returns null when the key is blank, no template matches or a
	 * BusinessException occurs.
	 */
	public ImagePortletLayout getPortletProperty(Map<String, Object> params) {
		String subCategoryKey = ParamUtil.getString(params, "subCategory", "");
		String portletId = ParamUtil.getString(params, "portletId", "");
		try {
			String spaceType = ParamUtil.getString(params,"spaceType");
			if (Strings.isNotBlank(subCategoryKey)) {
				if ("m3mobile,weixinmobile".contains(spaceType)) {
					List<CtpTemplate> templates = templateManager.getTemplates4Portlet(Long.valueOf(subCategoryKey), params, true);
					for (CtpTemplate t : templates) {
						if (t.getId().toString().equals(portletId)) return getFormTplPortletLayout(t, subCategoryKey);
					}
				} else {
					List<CtpTemplate> templates = templateManager.getTemplates4Portlet(Long.valueOf(subCategoryKey), params, false);
					for (CtpTemplate t : templates) {
						if (t.getId().toString().equals(portletId)) return getImagePortletLayout(subCategoryKey, t);
					}
				}

			}
		} catch (BusinessException e) {
			log.error("", e);
		}
		return null;
	}

	/**
	 * -1 is returned for every portlet; this category reports no tip count.
	 */
	public int getPortletTipNumber(String portletId) {
		return -1;
	}
    public int getPortletTipNumber(Map<String,Object> params) {
        return -1;
    }
	public Map<String, List<ImagePortletLayout>> getMobilePortlets(
			String mobileType) {
		return null;
	}

    public FormApi4Cap3 getFormApi4Cap3() {
        return formApi4Cap3;
    }

    public void setFormApi4Cap3(FormApi4Cap3 formApi4Cap3) {
        this.formApi4Cap3 = formApi4Cap3;
    }

	/**
	 * Only portletIdSet affects the result. The current user's system templates visible by ACL are
	 * filtered to the requested ids, and each is built with its own category id as the
	 * sub-category. The map is keyed by template id; it is empty when no ids are requested or on
	 * error.
	 */
	public Map<String, ImagePortletLayout> doBatchAuthCheck(PortalCustomizeMenuParam authParam) {
		authParam.getCategoryId();
		authParam.getSubCategorySet();
		Set<String> portletIdSet = authParam.getPortletIdSet();
		authParam.getSubCateGory2PortletIdsMap();
		authParam.getSpaceType();
		Map<String, ImagePortletLayout> imagePortletLayoutMap = new HashMap<String, ImagePortletLayout>();
		try {
			ImagePortletLayout layout = null;
			if(Strings.isNotEmpty(portletIdSet)) {
				List<CtpTemplate> templates = templateManager.getSystemTemplatesByAcl(AppContext.getCurrentUser().getId());
				for (CtpTemplate t : templates) {
					if(portletIdSet.contains(t.getId().toString())){
						layout = getImagePortletLayout(t.getCategoryId()+"", t);
						imagePortletLayoutMap.put(t.getId().toString(), layout);
					}
				}
			}
		} catch (BusinessException e) {
			log.error("", e);
		}
		return imagePortletLayoutMap;
	}
	
}
