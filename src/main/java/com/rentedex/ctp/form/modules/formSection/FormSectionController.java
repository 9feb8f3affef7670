/*
 * Serves the pages for building and configuring form sections. Each handler reads request or JSON
 * parameters, calls the FormSectionManager injected through the setter, and hands the results to a
 * view, either as model objects or as request attributes; the tree views all read
 * "ffformColumnTree". Changes are allowed only when the current user is the section's creator, and
 * show also hides a section from users outside its share scope. save turns the posted "myform"
 * JSON into a FormSection, derives its mount type from whether the column and menu options were
 * posted, packs the remaining choices into extra attributes and persists it; saveChangeConfig
 * later rewrites only the column attribute.
 */
package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.form.po.FormSection;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

import www.seeyon.com.utils.ReqUtil;

public class FormSectionController extends BaseController{

    /**
     * Set through setFormSectionManager; every handler except the plain view routes (index, desc,
     * saveAs and the flow list pages) uses it, so it must be injected before requests arrive.
     */
    private FormSectionManager formSectionManager;


    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        return new ModelAndView("/ctp/form/section/formSectionList");
    }
    public ModelAndView desc(HttpServletRequest request, HttpServletResponse response) throws Exception {
        return new ModelAndView("/ctp/form/section/desc");
    }

    public ModelAndView show(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	ModelAndView mav = new ModelAndView("/ctp/form/section/formSectionShow");
    	// With a missing or zero id nothing is loaded and "ffmyform" is never set, leaving only
    	// "type" in the model.
    	Long sectionId = ReqUtil.getLong(request, "id");
    	String type = ReqUtil.getString(request, "type");
    	mav.addObject("type", type);
    	if(sectionId != null && sectionId !=0){
    		FormSection bean = formSectionManager.getFormSectionBeanById(sectionId);
    		// Editing requires a section that exists and was created by the current user; a
    		// missing section or another creator aborts with the localized no-right message before
    		// the share-scope check runs.
    		if("edit".equalsIgnoreCase(type)&&(bean == null || bean.getCreateUser().longValue() != AppContext.currentUserId())){
    			throw new BusinessException(ResourceUtil.getString("formsection.config.choose.modify.no.right"));
    		}
    		// Users who are neither the creator nor in the share scope get a null "ffmyform"
    		// rather than an error, so the view receives no section.
    		if(!formSectionManager.isCreatorOrInShareScope(sectionId, AppContext.currentUserId())){
    			bean = null;
    		}else{
    			// The publish flag and the menu attributes are exposed only to permitted viewers;
    			// "menuArray" is the list that save stores.
    			mav.addObject("isPublish", formSectionManager.isPublishHomePage(bean));
    			//menu
    			mav.addObject("menus", bean.getExtraAttr("menuArray"));
    			mav.addObject("parent", bean.getExtraAttr("menuPARENT"));
    		}
    		request.setAttribute("ffmyform", bean);
    	}
    	return mav;
    }
    
    public ModelAndView showColumnTree(HttpServletRequest request,HttpServletResponse response) throws Exception {
    	ModelAndView mav = new ModelAndView("/ctp/form/section/formSectionColumnTree");
    	String type = ReqUtil.getString(request, "type");
    	String templateIds = ReqUtil.getString(request, "templateIds");
    	// sectionId defaults to 0 when absent, and isAll is true only for the exact type
    	// "showAll".
    	Long sectionId = ReqUtil.getLong(request, "sectionId",0L);
    	boolean isAll = Strings.isNotBlank(type) && "showAll".equals(type) ? true : false;
    	List<ColumnNodeModel> formColumn = formSectionManager.getSectionColumn4Tree(isAll,sectionId,templateIds); 
    	request.setAttribute("ffformColumnTree", formColumn);
    	return mav;
    }
    
    /**
     * Uses the same parameter handling and view as showColumnTree, but builds the nodes through
     * getSectionMenu4Tree instead of getSectionColumn4Tree.
     */
    public ModelAndView showMenuTree(HttpServletRequest request,HttpServletResponse response) throws Exception{
    	ModelAndView mav = new ModelAndView("/ctp/form/section/formSectionColumnTree");
    	String type = ReqUtil.getString(request, "type");
    	String templateIds = ReqUtil.getString(request, "templateIds");
    	Long sectionId = ReqUtil.getLong(request, "sectionId",0L);
    	boolean isAll = Strings.isNotBlank(type) && "showAll".equals(type) ? true : false;
    	List<ColumnNodeModel> formColumn = formSectionManager.getSectionMenu4Tree(isAll,sectionId,templateIds); 
    	request.setAttribute("ffformColumnTree", formColumn);
    	return mav;
    }

    public ModelAndView save(HttpServletRequest request,HttpServletResponse response) throws Exception {
    	//获取封装的表单数据
    	Map<String,Object> map = ParamUtil.getJsonDomain("myform");
    	FormSection bean = new FormSection();
    	// mapToBean copies matching keys onto a fresh FormSection; the type and extra attributes
    	// set below are derived separately from the same map.
    	bean = (FormSection) ParamUtil.mapToBean(map, bean, true);
    	//设置部件类型
		if(map.get("columnType") != null){
			// A posted columnType gives COLUMN and its absence gives NO; the menu check below may
			// then replace this value.
			bean.setSectionType((long)Enums.FormBusinessMountType.COLUMN.getValue());
		}else{
			bean.setSectionType((long)Enums.FormBusinessMountType.NO.getValue());
		}
    	//处理单条数据
    	bean.putExtraAttr("templateId",String.valueOf(map.get("templateId")));
    	// String.valueOf turns an absent key into the text "null", so this attribute and the
    	// others around it are always present on the saved bean.
    	bean.putExtraAttr("templateName",String.valueOf(map.get("templateName")));
    	bean.putExtraAttr("column",String.valueOf(map.get("column")));
    	bean.putExtraAttr("authValue",String.valueOf(map.get("authValue")));
    	bean.putExtraAttr("authText",String.valueOf(map.get("authText")));
    	bean.putExtraAttr("menuId",String.valueOf(map.get("menuId")));
    	//设置菜单类型
		if(map.get("menuType") != null){
			// COLUMNANDMENU is chosen only when the type set above equals 0; any other value is
			// replaced by MENU, so the column choice decides between the two.
			if(bean.getSectionType()==0){
				bean.setSectionType((long)Enums.FormBusinessMountType.COLUMNANDMENU.getValue());
			}else{
				bean.setSectionType((long)Enums.FormBusinessMountType.MENU.getValue());
			}			
			//处理多条数据
			List<Map<String,Object>> list = ParamUtil.getJsonDomainGroup("selectedMenus");
			// selectedMenus may arrive as a group or as a single object. When the group read is
			// empty, the single object is read and wrapped, so "menuArray" is always a list. That
			// read reuses the map variable, which the bean no longer needs.
			List<Map<String,Object>> menus = new ArrayList<Map<String,Object>>();
			if(Strings.isEmpty(list)){
				map = ParamUtil.getJsonDomain("selectedMenus");
				menus.add(map);
			}else{
				menus.addAll(list);
			}
			bean.putExtraAttr("menuArray",menus);
		}
		// New and existing beans both go through doSaveOrUpdate; returning null leaves the
		// response without a view.
		formSectionManager.doSaveOrUpdate(bean);		
		return null;
    }
    
    public ModelAndView delete(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	String ids = ReqUtil.getString(request, "ids");
    	// Blank or missing ids are ignored; otherwise the raw string is handed to the manager
    	// unparsed.
    	if(ids != null && !ids.trim().isEmpty()){
    		formSectionManager.deleteFormSection(ids);
    	}
    	return null;
    }
    
    public ModelAndView saveAs(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	return new ModelAndView("/ctp/form/section/saveAs");
    }
    
    public ModelAndView messageCenter(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	ModelAndView mav = new ModelAndView("/ctp/form/section/formSectionMessageCenter");
    	Long sectionId = ReqUtil.getLong(request, "sectionId");
    	String type = ReqUtil.getString(request, "type");
    	FormSection bean = null;
    	if(sectionId != null && sectionId !=0){
    		bean = formSectionManager.getFormSectionBeanById(sectionId);
            // isCreater is added only when true, while isPublish and section are added below even
            // when no section was loaded.
            if (bean != null && bean.getCreateUser().equals(AppContext.currentUserId())) {
                mav.addObject("isCreater", true);
            }
    	}
        // The index passed to the view is 0 by default, 1 for type "query" and 2 for type
        // "statistic".
        int index = 0;
        if ("query".equals(type)) {
            index = 1;
        } else if ("statistic".equals(type)) {
            index = 2;
        }
        mav.addObject("isPublish", formSectionManager.isPublishHomePage(bean));
    	mav.addObject("section", bean);
    	mav.addObject("index",index);
    	return mav;
    }

    public ModelAndView formFlow(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	ModelAndView mav = new ModelAndView("/ctp/form/section/formSectionFlow");
    	Long sectionId = ReqUtil.getLong(request, "sectionId");
    	//获取更多统计
    	Map<String,Integer> map = formSectionManager.getColCount(sectionId);
    	mav.addAllObjects(map);
    	//获取模板Id
    	mav.addObject("templateId", formSectionManager.getFormSectionBeanById(sectionId).getExtraAttr("templateId"));
    	return mav;
    }
    public ModelAndView listPending(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	return new ModelAndView("/ctp/form/section/formSectionFlowPendingList");
    }
    public ModelAndView listDone(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	return new ModelAndView("/ctp/form/section/formSectionFlowDoneList");
    }
    public ModelAndView listSent(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	return new ModelAndView("/ctp/form/section/formSectionFlowSentList");
    }
    public ModelAndView listTrack(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	return new ModelAndView("/ctp/form/section/formSectionFlowTrackList");
    }
    public ModelAndView listSupervise(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	return new ModelAndView("/ctp/form/section/formSectionFlowSuperviseList");
    }
    
    public ModelAndView formSearch(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	ModelAndView mav = new ModelAndView("/ctp/form/section/formSectionSearch");
    	Long sectionId = ReqUtil.getLong(request, "sectionId");
    	if(sectionId != null && sectionId !=0){
    		List<Map<String,Object>> list = formSectionManager.getFormSearchList(sectionId);
    		request.setAttribute("ffformColumnTree", list);
    	}
    	return mav;
    }
    
    public ModelAndView queryMain(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	ModelAndView mav = new ModelAndView("ctp/form/section/formQueryMain");
    	Long sectionId = ReqUtil.getLong(request, "sectionId");
    	mav.addObject("size",formSectionManager.getFormQuerySize(sectionId));
        return mav;
    }
    
    public ModelAndView formStatistics(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	ModelAndView mav = new ModelAndView("/ctp/form/section/formSectionStatistics");
    	Long sectionId = ReqUtil.getLong(request, "sectionId");
    	if(sectionId != null && sectionId !=0){
    		List<Map<String,Object>> list = formSectionManager.getFormStatisticsList(sectionId);
    		request.setAttribute("ffformColumnTree", list);
    	}
    	return mav;
    }

    public ModelAndView statisticsMain(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	ModelAndView mav = new ModelAndView("ctp/form/section/formStatisticsMain");
    	Long sectionId = ReqUtil.getLong(request, "sectionId");
    	mav.addObject("size", formSectionManager.getFormStatisticsSize(sectionId));
    	return mav;
    }
    
    public ModelAndView formTemplate(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	ModelAndView mav = new ModelAndView("/ctp/form/section/formSectionFormTemplate");
    	String sectionId = ReqUtil.getString(request, "sectionId");
    	FormSection bean = null;
    	//不为create(增加页面)时读取已有部件
    	if(!"create".equals(sectionId)){
    		bean = formSectionManager.getFormSectionBeanById(Long.parseLong(sectionId));
        	mav.addObject("templateId", bean.getExtraAttr("templateId"));
        	mav.addObject("type", "");
    	}else{
    		mav.addObject("type", "create");
    	}
    	List<CtpTemplateCategory> list = formSectionManager.getFormTemplateCategoryList();
    	//判断是否为表单权限
    	boolean isFormAdmin = false;
		OrgManager manager = (OrgManager)AppContext.getBean("orgManager");
		// Form-admin status is checked through the orgManager bean for the current user in the
		// current account, with an empty post-type array; non-admins get "disabled" in the model.
		isFormAdmin = manager.isRole(AppContext.currentUserId(),AppContext.currentAccountId(),OrgConstants.Role_NAME.FormAdmin.name(), new OrgConstants.MemberPostType[0]);
    	if(!isFormAdmin){
    		mav.addObject("disabled", "disabled");
    	}
    	// templateList is added only when a templateId request parameter is given, independently
    	// of the section's stored templateId.
    	String templateId = ReqUtil.getString(request, "templateId");
    	if(Strings.isNotBlank(templateId)){
    		List<Map<String,String>> templateList = formSectionManager.getFormTemplateByTemplateID(templateId);
    		mav.addObject("templateList", templateList);
    	}
    	mav.addObject("category", list);	
    	return mav;
    }
    
    public ModelAndView formTemplateTree(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	ModelAndView mav = new ModelAndView("/ctp/form/section/formSectionTemplateTree");
    	String templateId = ReqUtil.getString(request, "templateId");
    	String type = ReqUtil.getString(request, "type");
    	// The full template list is always fetched first. It is replaced by the matches for
    	// templateId unless the type is "showAll" or no templateId was sent.
    	List<Map<String,String>> list = formSectionManager.getFormTemplateList(AppContext.getCurrentUser(),null,null,false);
    	if(!"showAll".equals(type) && templateId != null){
    		list = formSectionManager.getFormTemplateByTemplateID(templateId);
    	}
		request.setAttribute("ffformColumnTree", list);
    	return mav;
    }
    public ModelAndView searchTemplateTree(HttpServletRequest request, HttpServletResponse response) throws Exception{
    	ModelAndView mav = new ModelAndView("/ctp/form/section/formSectionTemplateTree");
    	// Search criteria come from the JSON params. When option is blank, the request parameter
    	// is used instead and issearch is set back to false, marking a plain load rather than a
    	// search.
    	Map parma=ParamUtil.getJsonParams();
    	String type = (String)parma.get("selectType");
    	String value = (String)parma.get("value");
    	ReqUtil.getString(request, "value");
    	String option = (String)parma.get("option");
    	ReqUtil.getString(request, "option");
    	mav.addObject("issearch", true);
    	if(Strings.isBlank(option)){
    		option = ReqUtil.getString(request, "option");
    		mav.addObject("issearch", false);
    	}
    	// Only option "4" sets isAll for the template query.
    	boolean isAll = "4".equals(option) ? true : false;
		List<Map<String,String>> list = formSectionManager.getFormTemplateList(AppContext.getCurrentUser(),type,value,isAll);
		request.setAttribute("ffformColumnTree", list);
    	return mav;
    }

    public ModelAndView templateList(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	ModelAndView mav = new ModelAndView("/ctp/form/section/formSectionTemplateList");
    	Long sectionId = ReqUtil.getLong(request, "sectionId");
    	if(sectionId != null && sectionId !=0){
    		FormSection section = formSectionManager.getFormSectionBeanById(sectionId);
    		// The section's stored templateId attribute is passed unchanged to the template
    		// lookup.
    		List<Map<String,String>> list = formSectionManager.getFormTemplateByTemplateID((String)section.getExtraAttr("templateId"));
    		mav.addObject("templateList", list);
    	}
    	return mav;
    }
    
    public ModelAndView changeConfig(HttpServletRequest request, HttpServletResponse response) throws Exception{
    	ModelAndView mav = new ModelAndView("/ctp/form/section/formSectionChangeConfig");
    	Long sectionId = ReqUtil.getLong(request, "sectionId");
    	if(sectionId != null && sectionId !=0){
    		FormSection section = formSectionManager.getFormSectionBeanById(sectionId);
    		mav.addObject("ffmyform", section);
    		mav.addObject("isPublish", formSectionManager.isPublishHomePage(section));
    	}
    	return mav;
    }
    
    public ModelAndView saveChangeConfig(HttpServletRequest request, HttpServletResponse response) throws Exception{
    	Long sectionId = ReqUtil.getLong(request, "sectionId");
    	String value = ReqUtil.getString(request, "value");
    	if(sectionId != null && sectionId !=0){
    		FormSection section = formSectionManager.getFormSectionBeanById(sectionId);
    		// Only the creator may change the column; the whole section is then saved again with
    		// just "column" replaced by value.
    		if(section.getCreateUser().longValue() != AppContext.currentUserId()){
    			throw new BusinessException(ResourceUtil.getString("formsection.config.choose.modify.no.right"));
    		}
    		//设置栏目
    		section.putExtraAttr("column", value);
    		formSectionManager.doSaveOrUpdate(section);
    	}
    	return null;
    }
    
    public ModelAndView moreTemplate(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	ModelAndView mav = new ModelAndView("/ctp/form/section/moreTemplate");
    	Long categoryId = null;
    	// The category is optional and comes from the raw request parameter, while the search text
    	// comes from the JSON params; a non-numeric category id throws NumberFormatException.
    	String templateCategoryId = request.getParameter("templateCategoryId");
    	if(Strings.isNotBlank(templateCategoryId)){
    		categoryId = Long.parseLong(templateCategoryId);
    	}
    	String searchValue = (String)ParamUtil.getJsonParams().get("searchValue");
    	List<Map<String,Object>> list = formSectionManager.getMoreTemplate(categoryId,searchValue);
    	mav.addObject("searchValue", searchValue);
    	mav.addObject("list",list);
    	return mav;
    }
    
    public ModelAndView getColUrl(HttpServletRequest request,HttpServletResponse response) throws Exception{
    	String type = ReqUtil.getString(request, "type");
    	Long sectionId = ReqUtil.getLong(request, "sectionId");
    	FormSection section = formSectionManager.getFormSectionBeanById(sectionId);
    	String url ="";
    	// listSupervise redirects to the supervise module filtered by templeteIds; any other type
    	// is used directly as the collaboration method name, with the template id in textfield.
    	// Example: type "listDone" yields
    	// "/collaboration/collaboration.do?method=listDone&srcFrom=formsection&condition=templeteIds&textfield="
    	// followed by the stored template id.
    	if("listSupervise".equals(type)){
    		url = "/supervise/supervise.do?method=listSupervise&app=1&srcFrom=formsection&condition=templeteIds&templeteIds="+section.getExtraAttr("templateId");
    	}else{
    		url = "/collaboration/collaboration.do?method="+type+"&srcFrom=formsection&condition=templeteIds&textfield="+section.getExtraAttr("templateId");
    	}
    	return super.redirectModelAndView(url);
    }
    
    public FormSectionManager getFormSectionManager() {
        return formSectionManager;
    }

    public void setFormSectionManager(FormSectionManager formSectionManager) {
        this.formSectionManager = formSectionManager;
    }
}
