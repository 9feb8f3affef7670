/*
 * Serves the form-relation pages and the trigger-design dialogs, all limited to form
 * administrators. Nearly every handler reads form and trigger ids from the request, then loads the
 * form from formCacheManager. The editing form comes from formManager instead. The handler then
 * walks that form's triggers, actions, conditions or relation settings and flattens them into
 * display strings and VO objects on a ModelAndView for its JSP view. loadTableViewData differs: it
 * writes a JSON page of relations straight to the response and returns null. The fields hold only
 * the setter-injected managers and no per-request state. Shared private helpers build field
 * labels, execute-point text and template names.
 */
package com.rentedex.ctp.form.modules.engin.relation;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerConditionBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.modules.engin.field.FormFieldDesignManager;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.formSection.FormSectionManager;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignInterface;
import com.rentedex.ctp.form.modules.trigger.FormTriggerDesignManager;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.vo.FormRelationTableVO;
import com.rentedex.ctp.form.vo.FormTriggerActionSetVO;
import com.rentedex.ctp.form.vo.FormTriggerSetVO;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.v3x.worktimeset.domain.WorkTimeCurrency;
import com.rentedex.v3x.worktimeset.manager.WorkTimeSetManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.commons.logging.Log;
import org.springframework.web.servlet.ModelAndView;

import www.seeyon.com.utils.ReqUtil;

/**
 * Every public handler in this controller inherits the FormAdmin role check from this class-level
 * annotation, so new handlers added here are gated the same way.
 */
@CheckRoleAccess(roleTypes = {OrgConstants.Role_NAME.FormAdmin })
public class FormRelationViewController extends BaseController {

    // Used by loadTableViewData for paging or output failures and by getFormTempName when reading
    // an action's parameters throws a BusinessException.
    private static final Log LOGGER = CtpLogFactory.getLog(FormRelationViewController.class);

    // Supplies the form currently being edited (for the linkage, automatic and time-set dialogs)
    // and the template categories of the current account.
    private FormManager           formManager;
    private FormRelationManager formRelationManager;
    // Most handlers resolve forms by id through this cache rather than formManager, so they see
    // whatever form definition the cache currently holds.
    private FormCacheManager formCacheManager;
    private FormTriggerDesignManager formTriggerDesignManager;
    private FormFieldDesignManager formFieldDesignManager;
	// Used only by the template dialogs to narrow the template list to one templateId.
	private FormSectionManager formSectionManager;
	
    // Shared only by the two relation view pages and the JSON table loader; the other handlers set
    // the same literal value themselves.
    private static final String CONTENT_TYPE = "text/html;charset=UTF-8";

    // Returns only the table page shell with the formId as a request attribute; the rows
    // themselves are produced by loadTableViewData and are not built here.
    public ModelAndView tableView(HttpServletRequest request, HttpServletResponse response) {
    	ModelAndView mv = new ModelAndView("ctp/form/relation/relationViewTable");
    	response.setContentType(CONTENT_TYPE);
    	Map params = request.getParameterMap();
        // The form is not looked up in this handler, so an unknown formId is not detected until
        // data is requested.
        long formId = ParamUtil.getLong(params,"formId");
        mv.addObject("isA6", SysFlag.sys_isA6Ver.getFlag());
        mv.addObject("language", AppContext.getLocale());
    	request.setAttribute("formId", formId);
    	return mv;
    }
    // Chart page shell; unlike tableView it needs the form's name, so formId must name a form
    // present in the cache.
    public ModelAndView chartView(HttpServletRequest request, HttpServletResponse response) {
    	ModelAndView mv = new ModelAndView("ctp/form/relation/relationViewChart");
    	response.setContentType(CONTENT_TYPE);
    	Map params = request.getParameterMap();
        long formId = ParamUtil.getLong(params,"formId");
        FormBean form = formCacheManager.getForm(formId);
        mv.addObject("isA6", SysFlag.sys_isA6Ver.getFlag());
        request.setAttribute("formId",formId);
        request.setAttribute("formName", form.getFormName());
        return mv;
    }

    @SuppressWarnings("unchecked")
    public ModelAndView loadTableViewData(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	response.setContentType(CONTENT_TYPE);
    	Map params = request.getParameterMap();
        long formId = ParamUtil.getLong(params,"formId");
        int limit = ParamUtil.getInt(params,"limit");
        int offset = ParamUtil.getInt(params,"offset");
        String searchText = ParamUtil.getString(params,"search");
        // Boolean.valueOf yields false for a missing or non-"true" value, so without searchJudge
        // the search matches the relationship text exactly instead of form names.
        boolean searchJudge = Boolean.valueOf(ParamUtil.getString(params,"searchJudge"));
        FormBean form = formCacheManager.getForm(formId);
        // A form missing from the cache ends the request with a localized alert script before the
        // writer is opened, so no JSON is written.
        if(null == form){
        	super.rendJavaScript(response, "alert('" + ResourceUtil.getString("form.base.delete.label") + "')");
        	return null ;
        }
        // Declared outside the try so the finally block can emit whatever dc holds, including the
        // error entries added by the catch blocks.
        PrintWriter out = null;
        DataContainer dc = new DataContainer();
        try {
        	List<FormRelationTableVO> list = null ;
        	List<FormRelationTableVO> listPerPage = null;
        	List<FormRelationTableVO> queryTotal = null ;
            // Defaults apply when the parameters are absent: every relation kind and a queryLevels
            // value of "-1".
            String showRelation = ParamUtil.getString(params,"showRelation", "all");
            String queryLevels = ParamUtil.getString(params,"queryLevels", "-1");
            // Seeds the traversal state handed to getFormRelationView: the current level range and
            // totalLevel all start at 1, and the center form id, requested depth, relation filter
            // and view type "table" travel with them.
            Map recursionMap = new HashMap();
            recursionMap.put("currentLevelFrom",1);
            recursionMap.put("currentLevelTo",1);
            recursionMap.put("queryLevels",queryLevels);
            recursionMap.put("totalLevel",1);
            recursionMap.put("showRelation",showRelation);
            recursionMap.put("centerFormId",formId);
            recursionMap.put("viewType","table");
            // The list argument is passed as null; the method's return value is what the rest of
            // this handler uses.
            list = formRelationManager.getFormRelationView(form, true, true, true, list, null, false, recursionMap);
            // Paging below counts from the reversed order, so offset 0 addresses the last element
            // the manager returned.
            Collections.reverse(list);
            // The writer is obtained only after the list is built, so a failure in
            // getFormRelationView leaves out null and the finally block writes nothing.
            out = response.getWriter();
        	// A search text equal to the box's fixed prompt string is treated the same as no
        	// search at all.
        	if(searchText!=null && !"请输入源表单或目标表单名称".equals(searchText)){
        	  queryTotal = queryRelationShip(searchText, list,searchJudge);
        	  // The end index is clipped to the list size; for example limit 20, offset 40 and 50
        	  // matches give end 50 and rows 40 to 49. An offset past the size makes subList
        	  // throw, which the generic catch turns into results=false plus errorMsg in the JSON.
        	  int end = offset + limit <= queryTotal.size() ? offset + limit : queryTotal.size();
        	  listPerPage = queryTotal.subList(offset, end);
        	  // The total reported is the size of the filtered list, not of the full relation
        	  // list.
        	  dc.put("total", queryTotal.size());
      	      dc.put("rows",listPerPage);
        	}else{
		      int end = offset + limit <= list.size() ? offset + limit : list.size();
	          listPerPage = list.subList(offset, end);
			  dc.put("total", list.size());
		      dc.put("rows",listPerPage);
        	}
        }catch (IOException e) {
        	dc.add("results", "false");
            LOGGER.error(e.getMessage(), e);
            return null;
        } catch (Exception e) {
            dc.add("results", "false");
            dc.add("errorMsg", e.getMessage());
            LOGGER.error(e.getMessage(), e);
            return null;
        } finally {
            if (null != out) {
                // The JSON is produced from dc with the page size passed along, then the writer is
                // flushed and closed.
                out.println(dc.getJson(limit));
                out.flush();
                out.close();
            }
        }
        return null;
    }
   
    // Filters relation rows in their original order. When isName is true a row matches if the
    // search text is a case-sensitive substring of the source form name or of the target form
    // name; otherwise the row's relationship text must equal the search text exactly.
    private List<FormRelationTableVO> queryRelationShip(String searchText,List<FormRelationTableVO> listTable, boolean isName) {
		List<FormRelationTableVO> result = new ArrayList<FormRelationTableVO>();
		if (isName) { 
			for (FormRelationTableVO relation : listTable) {
				Map srcMap = relation.getSrcForm();
				Map tarMap = relation.getTarForm();
				String tarFormName = "";
				// Every row must carry a source map with a formName value, since contains is
				// called on it directly.
				String srcFormName = (String) srcMap.get("formName");
				// The target name is taken only when a target map exists and its targetFormName
				// entry is not "none"; otherwise it stays "", which matches only an empty search
				// text.
				if (null != tarMap && !"none".equals(tarMap.get("targetFormName"))) {
					tarFormName = (String) tarMap.get("formName");
				}
				if (srcFormName.contains(searchText)|| tarFormName.contains(searchText)) {
					result.add(relation);
				}
			}
		} else {
			for (FormRelationTableVO relation : listTable) {
				String relationShip = relation.getRelationShip();
				if (relationShip.equals(searchText)) {
					result.add(relation);
				}
			}
		}
		return result;
	}
    
    /**
	 * 数据回填组件中字段已经设置后回显数据
	 */
	public ModelAndView tableEchoSetting(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Re-displays the field mappings of one trigger in the shared echo view, marked
		// isChar=false so the page can tell it apart from echoSetting.
		ModelAndView mav = new ModelAndView(
				"ctp/form/relation/design/triggerDesign/charEchoSetting");
		Map params = request.getParameterMap();
		long srcFormId = ParamUtil.getLong(params, "srcFormId");
		// Kept boxed because the trigger map is keyed by Long.
		Long triggerId= ParamUtil.getLong(params, "triggerId");
		FormBean srcForm = formCacheManager.getForm(srcFormId);
		Map<Long, FormTriggerBean> triggerList = srcForm.getTriggerConfigMap();
		// The trigger must exist in the form's trigger map and own at least one action; only the
		// first action's settings are shown.
		FormTriggerBean  trigger = triggerList.get(triggerId);
		FormTriggerActionBean action = trigger.getActions().get(0);
		//读取数据
		Map<String, Object> paramMap = action.getActionManager().getParamMap(
				action, srcForm);
		// The action manager expands the action into a parameter map whose "actionSet" entry is a
		// list of per-field maps.
		List<HashMap<String, Object>> actionSet = (List<HashMap<String, Object>>) paramMap
				.get("actionSet");
		List<FormTriggerActionSetVO> resultVO = new ArrayList<FormTriggerActionSetVO>();
		for (HashMap<String, Object> map : actionSet) {
			FormTriggerActionSetVO actionVO = new FormTriggerActionSetVO();
			// Every entry must hold non-null targetDisplay, display and RowCondition values
			// because toString is called on each; srcField takes targetDisplay and tarField takes
			// display.
			String key = map.get("targetDisplay").toString();
			String value = map.get("display").toString();
			String rowCondition = map.get("RowCondition").toString();
			actionVO.setSrcField(key);
			actionVO.setTarField(value);
			// A blank row condition only clears hasCondition; the text itself is still stored
			// unchanged below.
			if (Strings.isBlank(rowCondition)) {
				actionVO.setHasCondition(false);
			} else {
				actionVO.setHasCondition(true);
			}
			actionVO.setRowConditon(rowCondition);
			resultVO.add(actionVO);
		}
		mav.addObject("isChar", false);
		mav.addObject("result", resultVO);
		mav.addObject("triggerId", triggerId);
		mav.addObject("srcFormId", srcFormId);
		return mav;
	}

	/**
	 * 数据回填组件中字段已经设置后回显数据
	 */
	public ModelAndView echoSetting(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Same echo view as tableEchoSetting but for several triggers at once, listed in the
		// dataAttributes parameter, with isChar=true and the target form's name added.
		ModelAndView mav = new ModelAndView(
				"ctp/form/relation/design/triggerDesign/charEchoSetting");
		Map params = request.getParameterMap();
		long srcFormId = ParamUtil.getLong(params, "srcFormId");
		long tarFormId = ParamUtil.getLong(params, "tarFormId");
		boolean isChar = Boolean.parseBoolean(ParamUtil.getString(params,"isChar"));
		String str = request.getParameter("dataAttributes");//动作的id，触发的id,类型
		//获取 srcFormBean formBean对象,跟动作对象
		FormBean srcForm = formCacheManager.getForm(srcFormId);
		FormBean tarForm = formCacheManager.getForm(tarFormId);
		long actionId = 0l; 
		long triggerId = 0l ;
		String type = "";
		// dataAttributes is comma-separated; each token is split on "_" and positions 2, 3 and 4
		// are read. For example "x_y_11_22_t" gives actionId 11, triggerId 22 and type "t".
		String[] result = str.split(",");
		List<FormTriggerBean> allTrigger = new ArrayList<FormTriggerBean>();
		List<FormTriggerBean> fillBackSetList = new ArrayList<FormTriggerBean>();
		// One inner list per token, in token order; fillBackSetList grows in step, so index i of
		// both lists refers to the same trigger.
		List<List<FormTriggerActionSetVO>> resultSet = new ArrayList<List<FormTriggerActionSetVO>>();
		for (String s : result) {
			List<FormTriggerActionSetVO> actionSet = new ArrayList<FormTriggerActionSetVO>();
			String[] jsParams  = s.split("_");
			actionId = Long.parseLong(jsParams[2]);
			triggerId = Long.parseLong(jsParams[3]);
			// The lookup uses only the trigger id; the settings shown come from that trigger's
			// first action.
			FormTriggerBean trigger = srcForm.getFormTriggerBean(triggerId);
			// One vanished trigger replaces the whole page with a short notice asking the user to
			// refresh, even if earlier tokens resolved.
			if (trigger == null) {
				super.rendText(response, "<div style='font-size:12px;font-family:Microsoft YaHei'>有触发已经不存在,请重新刷新页面查看!</div>");
				return null;
			}
            type = jsParams[4];
			fillBackSetList.add(trigger);
			FormTriggerActionBean action =  trigger.getActions().get(0);
			//读取数据
			Map<String,Object> actionParamMap = action.getActionManager().getParamMap(action, srcForm);
			List<HashMap<String, Object>> actionSetList = (List<HashMap<String, Object>>) actionParamMap
					.get("actionSet");
			for (HashMap<String, Object> map : actionSetList) {
				String srcField = map.get("targetDisplay").toString();
				String tarField = map.get("display").toString();
				String rowCondition = map.get("RowCondition").toString();
				FormTriggerActionSetVO actionSetVO = new FormTriggerActionSetVO();
				actionSetVO.setSrcField(srcField);
				actionSetVO.setTarField(tarField);
				// Unlike tableEchoSetting, a blank row condition is normalized to "" here.
				if (Strings.isBlank(rowCondition)) {
					actionSetVO.setHasCondition(false);
					actionSetVO.setRowConditon("");
				} else {
					actionSetVO.setHasCondition(true);
					actionSetVO.setRowConditon(rowCondition);
				}
				actionSet.add(actionSetVO);
			}
			resultSet.add(actionSet);
		}
		mav.addObject("srcFormId", srcFormId);
		mav.addObject("tarFormId", tarFormId);
		mav.addObject("resultSet", resultSet);
		mav.addObject("fillBackSet", fillBackSetList);
		mav.addObject("isChar", true);
		// tarFormId must name a cached form because its name is read without a check.
		mav.addObject("tarFormName", tarForm.getFormName());
		return mav;
	}
	
	// Scans a formula's data-field items and reports which sides reference a non-master field.
	// Values starting with "b" plus the dot symbol resolve against fb, values starting with "a"
	// against fromFormBean. Each side defaults to "1, " and becomes "0,<owner table>" when its
	// field is not a master field; the later item wins. A formula with b.x in sub-table t1 gives
	// "0,t1;1, ". A null formula gives "1, ;1, ".
	private String conditionOnlyMasterFeild(FormFormulaBean formulaBean,FormBean fb,FormBean fromFormBean){
		String conditionOnlyMasterFeild = "1, ";
		String fromCondition ="1, ";
		  if (formulaBean != null) {
          	for (FormFormulaBean.FormulaBaseBean baseBean : formulaBean.getFormulaBeanList()) {
          			if (baseBean instanceof FormFormulaBean.FormulaDataFieldBean) {
							String value = ((FormFormulaBean.FormulaDataFieldBean) baseBean).getValue();
							if( value.indexOf("b") == 0 && value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey())>-1){
								// The field name is the text after the first dot symbol; it must
								// resolve to a field, since isMasterField is called on the result.
								FormFieldBean ffb2 = fb.getFieldBeanByName(value.substring(value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey())+1));
								if(!ffb2.isMasterField()){
									conditionOnlyMasterFeild = "0,"+ffb2.getOwnerTableName();
								}
							}
							 if( value.indexOf("a") == 0 && value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey())>-1){
									FormFieldBean ffb2 = fromFormBean.getFieldBeanByName(value.substring(value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey())+1));
									if(!ffb2.isMasterField()){
										fromCondition = "0,"+ffb2.getOwnerTableName();
									}
						     }
						}
          	}
		  }
		return conditionOnlyMasterFeild+";"+fromCondition;
	}

	/**
	 * 关联表单设置界面跳转
	 */
	@SuppressWarnings("static-access")
	public ModelAndView setRelationForm(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Opens the relation-form settings dialog. When type is "relation" it reads an existing
		// relation-form field on the source form; any other type reads a trigger's first action,
		// and then filterOrLink decides which formula is shown. Both paths put an "ffrtable" map
		// of target form details on the request.
		ModelAndView mav = new ModelAndView("ctp/form/relation/design/fieldDesign/setRelationForm");
		response.setContentType("text/html;charset=UTF-8");
		Map params = request.getParameterMap();
		long srcFormId= ParamUtil.getLong(params,"srcFormId");
		long tarFormId= ParamUtil.getLong(params,"tarFormId");
		String type= ParamUtil.getString(params,"type");
		String relationType = ParamUtil.getString(params,"relationType");
		String filterOrLink = ParamUtil.getString(params,"filterOrLink");
		//获取 srcFormBean formBean对象,跟关联字段
		FormBean srcForm = formCacheManager.getForm(srcFormId);
		FormBean tarForm = formCacheManager.getForm(tarFormId);
		mav.addObject("formBean", srcForm);
		mav.addObject("srcFormId", srcFormId);
		mav.addObject("tarFormId", tarFormId);
		// Defaults to the string "false" when the parameter is absent.
		String isCanChange = request.getParameter("isCanChange") == null  ? "false" : request.getParameter("isCanChange");
		mav.addObject("isCanChange", isCanChange);
		// With no cached source form only the ids, isCanChange and a null formBean reach the view.
		if (srcForm != null ) {
			if ("relation".equals(type) ) {
				String fieldName ;
				FormRelation fr = null;
				// The relation field is named by the srcFormFildId parameter; a blank name skips
				// straight to the user-select check below, where fr is still null.
				fieldName=request.getParameter("srcFormFildId");
				if (Strings.isNotBlank(fieldName)) {
					FormFieldBean ffb = srcForm.getFieldBeanByName(fieldName);
					if (ffb != null) {
						Long formId ;
						mav.addObject("fromField", ffb);
						FormBean fb ;
						// Insertion order is kept so the page receives toFieldName first, followed
						// by the target form details.
						Map<String,String> formObj = new LinkedHashMap<String,String>();
						formObj.put("toFieldName", fieldName);
							fr= ffb.getFormRelation();
							// This brace-less if governs only the next if: the relation needs a
							// target object and an attribute type, and that type must be field,
							// flow or form content before any target details are read.
							if(null!=fr && null!=fr.getToRelationObj()&&null!=fr.getToRelationAttrType())
							if (fr.getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.form_relation_field.getKey()
									|| fr.getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.form_relation_flow.getKey()
									|| fr.getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.form_relation_formContent.getKey()) {
								
								// For these attribute types the relation's target object is used
								// as the target form id.
								formId = fr.getToRelationObj();
								//formObj 保存着目标表单信息
			    				
								fb = formCacheManager.getForm(formId);
								if(null!=fb){
									mav.addObject("relForm", fb);
									mav.addObject("toRelationAttr",  formFieldDesignManager.getRelationFormField(formId));
				    				
				    				formObj.put("relFormId", fb.getId()+"");
				    				formObj.put("relFormName", fb.getFormName()+"");
				    				// Both "user" and "system" receive the same viewSelectType
				    				// value.
				    				formObj.put("user", fr.getViewSelectType()+"");
				    				formObj.put("system", fr.getViewSelectType()+"");
				    				// viewType and refreshRelation become "1" only when the stored
				    				// value is non-null and non-zero; null or 0 gives "0".
				    				formObj.put("viewType", (fr.getViewType()!=null && fr.getViewType()!=0 )?"1":"0");
				    				formObj.put("refreshRelation", (fr.getSybchronized()!=null && fr.getSybchronized()!=0 )?"1":"0");
				    				
				    				// showView uses the opposite default: null or 1 gives "1", and
				    				// any other value gives "0".
				    				formObj.put("showView", (fr.getShowView()!=null &&  fr.getShowView()!=1) ?"0":"1");
				    				formObj.put("refInputAttr", fr.getToRelationAttr()+"");
				    				mav.addObject("refInputAttr", fr.getToRelationAttr()+"");
				    				mav.addObject("fromRelationAttr", fr.getFromRelationAttr());
				    				formObj.put("viewConditionId", fr.getViewConditionId()==null ?"":(fr.getViewConditionId()+""));
				    				String formula = "";
				    				// The filter formula comes from the formulaStr extra attribute
				    				// when present; otherwise it is loaded through
				    				// viewConditionId; with neither it stays "".
				    				if(fr.getExtraAttr("formulaStr") == null){
				    					if(fr.getViewConditionId() != null){
					    					FormFormulaBean formulab = formCacheManager.loadFormFormulaBean(srcForm, fr.getViewConditionId());
					    					if(formulab != null){
					    						formula = formulab.getFormulaForDisplay();
					    					}
					    				}
				    				}else{
				    					formula = (String) fr.getExtraAttr("formulaStr");
				    				}
				    				if(Strings.isNotBlank(formula)){
				    					// For the system select type the formula is sent as
				    					// condition JSON; any other type gets the raw formula
				    					// text.
				    					if (fr.getViewSelectType() == FormRelationEnums.ViewSelectType.system.getKey()) {
				    						mav.addObject("formulaJson", FormUtil.getConditionJson(formula));
				    					}else{
				    						mav.addObject("formulaStr", formula);
				    					}
				    				}
								}
								
							}
						// Set whenever the field exists, even without a usable relation; the map
						// then holds only toFieldName.
						request.setAttribute("ffrtable", formObj);
					}
				}
				// For a user-select relation this replaces the ffrtable set above with a map built
				// from tarFormId, so the target form from the request wins and toFieldName is
				// dropped.
				if(null!=fr ){
					if (fr.getViewSelectType() == FormRelationEnums.ViewSelectType.user.getKey()) {
						Map<String,String> formObj = new LinkedHashMap<String,String>();
						if (tarForm != null  ) {
							mav.addObject("relForm", tarForm);
							formObj.put("relFormId", tarForm.getId()+"");
							formObj.put("relFormName", tarForm.getFormName()+"");
							}
						request.setAttribute("ffrtable", formObj);
					}
				}
			} else {
				boolean isFind = false ;
				// The trigger id must name an existing trigger on the source form; its actions and
				// conditions are read without a check.
				long triggerId = ParamUtil.getLong(params,"triggerId");
				FormTriggerBean formTriggerBean = srcForm.getFormTriggerBean(triggerId);
				FormTriggerBean.TriggerType type4Trigger = FormTriggerBean.TriggerType.getEnumByKey(formTriggerBean.getType());
				List<FormTriggerActionBean> actions = formTriggerBean.getActions();
				// 只处理第一个动作
				for (FormTriggerActionBean action : actions) {
					// isFind turns the loop into first-action-only processing; later actions are
					// iterated but ignored.
					if (isFind == false ) {
						isFind = true;
                        if (null != filterOrLink && "filter".equals(filterOrLink)) {
                        	
                        	  // Each condition type must map to a ConditionType constant, since
                        	  // the switch needs a non-null value; only form conditions add
                        	  // anything.
                        	  for(FormTriggerConditionBean conditionBean :formTriggerBean.getConditions()){
                        		  FormTriggerBean.ConditionType dataFieldType = FormTriggerBean.ConditionType.getEnumByKey(conditionBean.getType());
  								switch (dataFieldType) {
  								case form:
  									String formula = conditionBean.getFormFormulaBean() == null ? "" :conditionBean.getFormFormulaBean().getFormulaForDisplay();
  									if(Strings.isNotBlank(formula)){
										// The filter branch shows the raw formula text, while the
										// link branch below sends JSON.
										mav.addObject("formulaStr", formula);
									}
  									Map<String,String> formObj = new LinkedHashMap<String,String>();
									if (tarForm != null ) {
										mav.addObject("relForm", tarForm);
										formObj.put("relFormId", tarForm.getId()+"");
										formObj.put("relFormName", tarForm.getFormName()+"");
										}
									request.setAttribute("ffrtable", formObj);
  									break;
  								}
                        	  }
                        }else if (null != filterOrLink && "link".equals(filterOrLink)) {
                			
                			// The link branch first looks for a formula id stored on the action
                			// itself.
                			Object formulaId =  action.getParam(FormTriggerBean.ParamType.FormulaId.getKey());
							if (null != formulaId && !StringUtil.checkNull(String.valueOf(formulaId))) {
								List<FormFormulaBean> list = formTriggerBean.findAllFormulaList();
								for (FormFormulaBean ffb : list) {
									// The stored id must be numeric; on the first matching formula
									// the dialog returns at once with its JSON and the target form
									// details.
									if (null != ffb && ffb.getFormulaId().longValue() == Long.parseLong(String.valueOf(formulaId))) {
										String formula = ffb.getFormulaForDisplay();
										if(Strings.isNotBlank(formula)){
											mav.addObject("formulaJson", FormUtil.getConditionJson(formula));
										}
										Map<String,String> formObj = new LinkedHashMap<String,String>();
										if (tarForm != null ) {
											mav.addObject("relForm", tarForm);
											formObj.put("relFormId", tarForm.getId()+"");
											formObj.put("relFormName", tarForm.getFormName()+"");
											}
										request.setAttribute("ffrtable", formObj);
										return mav;
									}
								}
								// A formula id with no matching formula returns the view without
								// any ffrtable map.
								return mav;
							}
							List<FormFormulaBean> list = formTriggerBean.findAllFormulaList();
							// Without a stored formula id, calculate actions show the trigger's
							// form-condition formula, so such a trigger must have that condition
							// and formula; other action types get only the target form details.
							if("calculate".equals(action.getType())){
								FormTriggerConditionBean conditionBean = formTriggerBean.getTriggerConditionBean(FormTriggerBean.ConditionType.form);
								String formula = conditionBean.getFormFormulaBean().getFormulaForDisplay();
								mav.addObject("formulaJson", FormUtil.getConditionJson(formula));
							}
							Map<String,String> formObj = new LinkedHashMap<String,String>();
							if (tarForm != null ) {
								mav.addObject("relForm", tarForm);
								formObj.put("relFormId", tarForm.getId()+"");
								formObj.put("relFormName", tarForm.getFormName()+"");
								}
							request.setAttribute("ffrtable", formObj);
						}
					}
				}
			}
		}
		return mav;
	}
	public ModelAndView triggerDateTimeSet(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Sets the default time for a timed trigger to the start of the morning work period
		// configured for the current account in the current month.
		ModelAndView mav = new ModelAndView("ctp/form/design/triggerDesign/timeset");
		FormBean fb = formManager.getEditingForm();
		mav.addObject("formBean", fb);
		String timeQuartz = "";
		WorkTimeSetManager workTimeSetManager = (WorkTimeSetManager)AppContext.getBean("workTimeSetManager");
		Calendar ca = Calendar.getInstance();
		int year = ca.get(Calendar.YEAR);
		// Calendar months are zero-based, hence +1; January is passed as "1".
		int month = ca.get(Calendar.MONTH)+1;
		Long orgAccountId = AppContext.currentAccountId();
		// A work-time setting must exist for this account and month, since its fields are read
		// directly.
		WorkTimeCurrency workTimeCurrency = workTimeSetManager.findComnWorkTimeSet(String.valueOf(year), String.valueOf(month), orgAccountId, false);

		String amWorkTimeBeginTime = workTimeCurrency.getAmWorkTimeBeginTime();
		// Only one leading zero is removed, so "08:30" becomes "8:30" while "10:00" stays
		// unchanged.
		if(amWorkTimeBeginTime.startsWith("0")){
			amWorkTimeBeginTime = amWorkTimeBeginTime.substring(1);
		}
		timeQuartz = amWorkTimeBeginTime;  //默认上班时间为定时触发的默认时间
		mav.addObject("timeQuartz", timeQuartz);
		return mav;
	}

	public ModelAndView triggerTemplate(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Lists the current account's template categories and, when a templateId is supplied, the
		// templates returned for it by formSectionManager.
		ModelAndView mav = new ModelAndView("ctp/form/design/triggerDesign/triggerTemplate");
		List<CtpTemplateCategory> list = this.formManager.getFormCategoryListByMyAccount();
		mav.addObject("category", list);
		// 如果有templateId，表示对列表进行过滤
		String templateId = ReqUtil.getString(request, "templateId");
		if(templateId != null){
			List<Map<String,String>> tempaletlist = formSectionManager.getFormTemplateByTemplateID(templateId);
			mav.addObject("templateList",tempaletlist);
		}
		return mav;
	}

	public ModelAndView triggerTemplateTree(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Reads its parameters from the JSON request body rather than the parameter map.
		ModelAndView mav = new ModelAndView("ctp/form/design/triggerDesign/triggerTemplateTree");
		Map<String, Object> map = ParamUtil.getJsonParams();
		String templateId = ParamUtil.getString(map, "templateId");// 选中的分组ID
		String type = ParamUtil.getString(map, "type");// 模板展示类型，如果是showAll，则展示全部模板
		String selectType = ParamUtil.getString(map, "selectType");
		String value = ParamUtil.getString(map, "value");
		// The full list for the current user, filtered by selectType and value, is always fetched
		// first.
		List<Map<String, String>> list = formTriggerDesignManager.getFormTemplateList(AppContext.getCurrentUser(), selectType, value, false);
		// Unless type is "showAll", a given templateId replaces that list with the templates of
		// that one group.
		if (!"showAll".equals(type) && templateId != null) {
			list = formSectionManager.getFormTemplateByTemplateID(templateId);
		}
		request.setAttribute("ffformColumnTree", list);
		return mav;
	}

	public ModelAndView triggerTemplateList(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Category list only; the templates themselves are not loaded here.
		ModelAndView mav = new ModelAndView("ctp/form/design/triggerDesign/triggerTemplateList");
		List<CtpTemplateCategory> list = this.formManager.getFormCategoryListByMyAccount();
		mav.addObject("category", list);
		return mav;
	}
	
	// Pairs source and target field display names for the "copy" entries of an action's fill-back
	// settings. The three pipe-separated strings are parallel, so entry i of each belongs
	// together. For example types "copy|formula", keys "a.f1|a.f2" and values "b.g1|b.g2" yield
	// only f1's display name mapped to g1's.
	private Map<String, String> getFillBackField(FormTriggerActionBean action, FormBean srcForm, FormBean tarForm) throws Exception {
		LinkedMap map = new LinkedMap();
		Map<String, Object> actionParamMap = action.getActionManager().getParamMap(action, srcForm);
		// The pipe is escaped because split takes a regular expression.
		String[] fillBackType = actionParamMap.get("fillBackType").toString().split("\\|");
		String[] fillBackKey = actionParamMap.get("fillBackKey").toString().split("\\|");
		String[] fillBackValue = actionParamMap.get("fillBackValue").toString().split("\\|");
		for (int i = 0; i < fillBackType.length; i++) {
			String type = fillBackType[i];
			if ("copy".equals(type)) {
				// Keeps the text after the first dot; with no dot indexOf returns -1, so the whole
				// entry is kept.
				String key = fillBackKey[i].substring(fillBackKey[i].indexOf(".") + 1, fillBackKey[i].length());
				String value = fillBackValue[i].substring(fillBackValue[i].indexOf(".") + 1, fillBackValue[i].length());
				String srcFieldName = srcForm.getFieldBeanByName(key).getDisplay();
				String tarFieldName = tarForm.getFieldBeanByName(value).getDisplay();
				// LinkedMap keeps entry order; a repeated source display name overwrites the
				// earlier pair.
				map.put(srcFieldName, tarFieldName);
			}
		}
		return map;
	}
	/**
	 * 触发填报回显,打开数据填报界面
	 */
	public ModelAndView triggerFillBack(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Re-displays one fill-back action as two parallel lists of source and target labels, plus
		// reverse lists for bilateral-back actions of the same trigger.
		ModelAndView mav = new ModelAndView("ctp/form/relation/design/triggerDesign/charFillBackSet");
		response.setContentType("text/html;charset=UTF-8");
		Map params = request.getParameterMap();
		long srcFormId = ParamUtil.getLong(params, "srcFormId");
		long tarFormId = ParamUtil.getLong(params, "tarFormId");
		long triggerId = ParamUtil.getLong(params, "triggerId");
		String actionId = ParamUtil.getString(params, "relationId");
		String relationType = ParamUtil.getString(params, "relationType");
		//获取 srcFormBean formBean对象,跟动作对象
		FormBean srcForm = formCacheManager.getForm(srcFormId);
		FormBean tarForm = formCacheManager.getForm(tarFormId);
		List<String> srcList = new ArrayList<String>();
		List<String> tarList = new ArrayList<String>();
		FormTriggerBean trigger = srcForm.getFormTriggerBean(triggerId);
		// The relationId parameter is used as the action id inside the trigger.
		FormTriggerActionBean action = trigger.getActionBean(actionId);
		Map<String, Object> actionParamMap = action.getActionManager().getParamMap(action, srcForm);
		String[] fillBackType = actionParamMap.get("fillBackType").toString().split("\\|");
		String[] fillBackKey = actionParamMap.get("fillBackKey").toString().split("\\|");
		String[] fillBackValue = actionParamMap.get("fillBackValue").toString().split("\\|");
		for (int i = 0; i < fillBackType.length; i++) {
			String type = fillBackType[i];
			String srcFieldName = "";
			String tarFieldName = "";
			String key = fillBackKey[i].substring(fillBackKey[i].indexOf(".") + 1, fillBackKey[i].length());
			String value = fillBackValue[i].substring(fillBackValue[i].indexOf(".") + 1, fillBackValue[i].length());
			// The keys "source" and "flowFormContent" stand for the trigger source and the form
			// body and get fixed labels; any other key must name an existing source field.
			if("source".equals(key)){
				srcFieldName = "触发源";
			} else if("flowFormContent".equals(key)){
				srcFieldName = "[表单正文]正文";
			} else{
				srcFieldName = generateDisplay(srcForm.getFieldBeanByName(key));
			}
			if("source".equals(value)){
				tarFieldName = "触发源";
			}else if("flowFormContent".equals(value)){
				tarFieldName = "[表单正文]正文";
			}else{
				FormFieldBean tarField = tarForm.getFieldBeanByName(value);
				// A target field missing from the target form stops the dialog with only the error
				// flag set, so the page shows no partial lists.
				if(null == tarField){
					mav.addObject("error", true);
					return mav;
				}
				tarFieldName = generateDisplay(tarField);
			}
			srcList.add(srcFieldName);
			tarList.add(tarFieldName);
		}
		// Every bilateral-back action of the trigger appends to the same reverse lists, and
		// hasBack is only put when at least one exists.
		List<FormTriggerActionBean> actions = trigger.getActions();
		List<String> srcListBack = new ArrayList<String>();
		List<String> tarListBack = new ArrayList<String>();
		for (FormTriggerActionBean actionBean : actions) {
			if (Enums.TriggerType.BILATERAL_BACK.getKey().equals(actionBean.getType())) {
				mav.addObject("hasBack", true);
				Map<String, Object> ParamMap = actionBean.getActionManager().getParamMap(actionBean, srcForm);
				// The reverse direction uses the keys ending in 1; entries are parallel by index
				// as in the forward lists.
				String[] fillBackType1 = ParamMap.get("fillBackType1").toString().split("\\|");
				String[] fillBackKey1 = ParamMap.get("fillBackKey1").toString().split("\\|");
				String[] fillBackValue1 = ParamMap.get("fillBackValue1").toString().split("\\|");
				for (int i = 0; i < fillBackType1.length; i++) {
					String type = fillBackType1[i];
					String srcFieldName = "";
					String tarFieldName = "";
					String key = fillBackKey1[i].substring(fillBackKey1[i].indexOf(".") + 1, fillBackKey1[i].length());
					String value = fillBackValue1[i].substring(fillBackValue1[i].indexOf(".") + 1, fillBackValue1[i].length());
					// An entry with a blank side is shown as a placeholder on both lists, which
					// keeps the two lists the same length.
					if (Strings.isBlank(key) || Strings.isBlank(value)) { // 如果没有有选择反填
						srcListBack.add("----请选择----");
						tarListBack.add("----请选择----");
					} else {
						// Only "source" is special-cased here; any other key or value must name a
						// field on its form.
						if("source".equals(key)){
							srcFieldName = "触发源";
						}else{
							srcFieldName = generateDisplay(srcForm.getFieldBeanByName(key));
						}
						
						if("source".equals(value)){
							tarFieldName = "触发源";
						}else{
							tarFieldName = generateDisplay(tarForm.getFieldBeanByName(value));
						}
						srcListBack.add(srcFieldName);
						tarListBack.add(tarFieldName);
					}
				}
			}
		}
		mav.addObject("srcList", srcList);
		mav.addObject("tarList", tarList);
		mav.addObject("srcListBack", srcListBack);
		mav.addObject("tarListBack", tarListBack);
		mav.addObject("fromFormBean", srcForm);
		mav.addObject("toFormBean", tarForm);
		return mav;
	}
	

	/**
	 * 触发联动设置
	 */
	public ModelAndView linkage(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Opens the linkage design dialog for the form being edited, offering the action designs
		// that fit its form type and the LinkageSet trigger type; the page type defaults to 3.
		ModelAndView mav = new ModelAndView("ctp/form/design/triggerDesign/linkageDesign");
		int type = ReqUtil.getInt(request, "type", 3);
		mav.addObject("type", type);
		FormBean fb = formManager.getEditingForm();
		List<FormTriggerActionDesignInterface> actionList = FormTriggerUtil.getTriggerActionDesign4TriggerType(Enums.FormType.getEnumByKey(fb.getFormType()), FormTriggerBean.TriggerType.LinkageSet,
				true);
		mav.addObject("formBean", fb);
		mav.addObject("actionList", actionList);
		return mav;
	}
	

	/**
	 * 触发自动设置
	 */
	public ModelAndView automatic(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Same as linkage but for the autoUpdateSet trigger type, with the page type defaulting to
		// 4.
		ModelAndView mav = new ModelAndView("ctp/form/design/triggerDesign/automaticDesign");
		response.setContentType("text/html;charset=UTF-8");
		FormBean fb = formManager.getEditingForm();
		List<FormTriggerActionDesignInterface> list = FormTriggerUtil.getTriggerActionDesign4TriggerType(Enums.FormType.getEnumByKey(fb.getFormType()), FormTriggerBean.TriggerType.autoUpdateSet, true);
		mav.addObject("actionList", list);
		int type = ReqUtil.getInt(request, "type", 4);
		mav.addObject("type", type);
		mav.addObject("formBean", fb);
		return mav;
	}

	/**
	 * 触发中更新设置字段设置弹出数据回显
	 */
	public ModelAndView automaticUpdateSet(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// For a data-update trigger, maps each updated field's label to the formula text written
		// into it.
		ModelAndView mav = new ModelAndView("ctp/form/relation/design/triggerDesign/automaticUpdateSet");
		response.setContentType("text/html;charset=UTF-8");
		// 获取表单ID
		Map params = request.getParameterMap();
		long srcFormId = ParamUtil.getLong(params, "srcFormId");
		long triggerID = ParamUtil.getLong(params, "triggerId");
		// 获取 srcFormBean formBean对象,跟动作对象
		FormBean srcForm = formCacheManager.getForm(srcFormId);
		Map<Long, FormTriggerBean> configMap = srcForm.getTriggerConfigMap();
		// 获取本触发
		FormTriggerBean formTriggerBean = configMap.get(triggerID);
		Map<String, String> fieldMap = new LinkedHashMap<String, String>();
		FormTriggerBean.TriggerType triggerType = FormTriggerBean.TriggerType.getEnumByKey(formTriggerBean.getType());
		// Any other trigger type leaves fieldMap empty and actionType unset.
		if (triggerType == FormTriggerBean.TriggerType.autoUpdateSet) {
			// 只有数据更新才需要获取值
			List<FormTriggerActionBean> actions = formTriggerBean.getActions();
			for (FormTriggerActionBean action : actions) {
				Map<String, Object> getParamMap = action.getActionManager().getParamMap(action, srcForm);
				// Entries of fillBackValue are matched by index to the action's raw fillBack list,
				// so the string must have at least as many entries as the list.
				String[] strs = getParamMap.get("fillBackValue").toString().split("\\|");
				Map<String, Object> param = action.getParam();
				List<HashMap<String, Object>> paramList = (List<HashMap<String, Object>>) param.get("fillBack");
				for (int i = 0; i < paramList.size(); i++) {
					String disPlayName = "";
					String formulaStr = "";
					formulaStr = strs[i];
					String key = (String) (paramList.get(i).get("key"));
					// The field name is the key after its first dot and must exist on the source
					// form.
					String fieldName = key.substring(key.indexOf(".") + 1, key.length());
					FormFieldBean formFieldBean = srcForm.getFieldBeanByName(fieldName);
					if (formFieldBean.isMasterField()) {
						// Master fields get the master-table label; sub-table fields get the
						// repeat-table label followed by their table index, e.g. index 2 gives a
						// prefix of that label plus "2".
						disPlayName = "[" + ResourceUtil.getString("form.base.mastertable.label") + "]" + formFieldBean.getDisplay();
					} else {
						disPlayName = "[" + ResourceUtil.getString("formoper.dupform.label") + formFieldBean.getOwnerTableIndex() + "]" + formFieldBean.getDisplay();
					}
					// A repeated label overwrites the earlier formula while keeping its first
					// position.
					fieldMap.put(disPlayName, formulaStr);
				}
				String actionType = action.getType();
				// Set per action, so the last action's type is the one the view sees.
				mav.addObject("actionType", actionType);
			}
		}
		mav.addObject("fieldMap", fieldMap);
		return mav;
	}

	/**
	 * 目标表重复行数据回显
	 */
	public ModelAndView targetFormRepeatRow(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// For a data-update trigger, shows the target-record formula and the repeat-row location
		// setting, together with the trigger's condition text.
		ModelAndView mav = new ModelAndView("ctp/form/relation/design/triggerDesign/targetDataRepeatRow");
		response.setContentType("text/html;charset=UTF-8");
		// 获取表单ID
		Map params = request.getParameterMap();
		long srcFormId = ParamUtil.getLong(params, "srcFormId");
		long triggerID = ParamUtil.getLong(params, "triggerId");
		// 获取 srcFormBean formBean对象,跟动作对象
		FormBean srcForm = formCacheManager.getForm(srcFormId);
		Map<Long, FormTriggerBean> map = srcForm.getTriggerConfigMap();
		// 获取本触发
		FormTriggerBean formTriggerBean = map.get(triggerID);
		Map<String, String> fieldMap = new LinkedHashMap<String, String>();
		FormTriggerBean.TriggerType triggerType = FormTriggerBean.TriggerType.getEnumByKey(formTriggerBean.getType());
		String targetData = "";
		String repeatRowLoactionValue = "";
		if (triggerType == FormTriggerBean.TriggerType.autoUpdateSet) {
			// 只有数据更新才需要获取值
			List<FormTriggerActionBean> actions = formTriggerBean.getActions();
			for (FormTriggerActionBean action : actions) {
				Map<String, Object> param = action.getParam();
				// targetbillValue must be a numeric formula id known to the trigger, since it is
				// parsed and the formula is read without a check.
				Long targetDataID = Long.valueOf(String.valueOf(param.get("targetbillValue")));
				targetData = formTriggerBean.getFormula(targetDataID).getFormulaForDisplay();
				// Each action overwrites both values, so the last action of the trigger wins.
				repeatRowLoactionValue = (String) param.get("repeatRowLoactionValue");
			}
		}
		// 获取触发条件
		String condition = formTriggerBean.getConditionFormulaStr();
		FormTriggerConditionBean timeCondition = formTriggerBean.getTriggerConditionBean(FormTriggerBean.ConditionType.date);
		mav.addObject("targetData", targetData);
		mav.addObject("repeatRowLoactionValue", repeatRowLoactionValue);
		mav.addObject("condition", condition);
		return mav;
	}
	
	/**
	 * 重复行目标表重复行数据回显
	 */
	public ModelAndView repeatRow(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Shows only the repeat-row location value of a data-update trigger's actions; as in
		// targetFormRepeatRow, the last action wins.
		ModelAndView mav = new ModelAndView("ctp/form/relation/design/triggerDesign/repeatRow");
		response.setContentType("text/html;charset=UTF-8");
		// 获取表单ID
		Map params = request.getParameterMap();
		long srcFormId = ParamUtil.getLong(params, "srcFormId");
		long triggerID = ParamUtil.getLong(params, "triggerId");
		// 获取 srcFormBean formBean对象,跟动作对象
		FormBean srcForm = formCacheManager.getForm(srcFormId);
		Map<Long, FormTriggerBean> map = srcForm.getTriggerConfigMap();
		// 获取本触发
		FormTriggerBean formTriggerBean = map.get(triggerID);
		FormTriggerBean.TriggerType triggerType = FormTriggerBean.TriggerType.getEnumByKey(formTriggerBean.getType());
		String repeatRowLoactionValue = "";
		if (triggerType == FormTriggerBean.TriggerType.autoUpdateSet) {
			// 只有数据更新才需要获取值
			List<FormTriggerActionBean> actions = formTriggerBean.getActions();
			for (FormTriggerActionBean action : actions) {
				Map<String, Object> param = action.getParam();
				repeatRowLoactionValue = (String) param.get("repeatRowLoactionValue");
			}
		}
		mav.addObject("repeatRowLoactionValue", repeatRowLoactionValue);
		return mav;
	}

	/**
	 * 时间条件设置回显
	 */
	public ModelAndView timeQuartzCondition(HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Encodes the trigger's date condition as "param|formula|time|" for the page; for example
		// P, F and T give "P|F|T|", with a trailing pipe.
		ModelAndView mav = new ModelAndView("ctp/form/relation/design/triggerDesign/charTimeset");
		response.setContentType("text/html;charset=UTF-8");
		// 获取表单ID
		Map params = request.getParameterMap();
		long srcFormId = ParamUtil.getLong(params, "srcFormId");
		long triggerID = ParamUtil.getLong(params, "triggerId");
		// 获取 srcFormBean formBean对象,跟动作对象
		FormBean srcForm = formCacheManager.getForm(srcFormId);
		mav.addObject("formBean", srcForm);
		
		Map<Long, FormTriggerBean> map = srcForm.getTriggerConfigMap();
		// 获取本触发
		FormTriggerBean formTriggerBean = map.get(triggerID);
		FormTriggerConditionBean timeCondition = formTriggerBean.getTriggerConditionBean(FormTriggerBean.ConditionType.date);
		// A trigger without a date condition yields an empty result; addObject returns the same
		// ModelAndView, so the view is returned with it.
		if(null == timeCondition){
			return mav.addObject("result", "");
		}
		String param = timeCondition.getParam();
		// A date condition must carry a formula bean, since its display text is read directly.
		String formula= timeCondition.getFormFormulaBean().getFormulaForDisplay();
		String triggerTime= timeCondition.getTriggerTime();
		String result = param+ "|" +formula+"|"+triggerTime+"|";
		return mav.addObject("result", result);
	} 
	
	/**
	 * 消息条件数据过滤
	 */
	public ModelAndView dataFilter(HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Shows the data filter of either a trigger ("trigger") or a relation-form field
		// ("relation"); any other type returns the view without dataFilter.
		ModelAndView mav = new ModelAndView("ctp/form/relation/design/triggerDesign/messageFilter");
		response.setContentType("text/html;charset=UTF-8");
		// 获取表单ID
		Map params = request.getParameterMap();
		long srcFormId = ParamUtil.getLong(params, "srcFormId");
		String type = ParamUtil.getString(params, "type");
		FormBean srcForm = formCacheManager.getForm(srcFormId);
		if("trigger".equals(type)){//触发的数据过滤
			long triggerID = ParamUtil.getLong(params, "triggerId");
			Map<Long, FormTriggerBean> map = srcForm.getTriggerConfigMap();
			// 获取本触发
			FormTriggerBean formTriggerBean = map.get(triggerID);
			// The trigger must have a form condition with a formula, since both are read without
			// checks.
			FormTriggerConditionBean conditionBean = formTriggerBean.getTriggerConditionBean(FormTriggerBean.ConditionType.form);
			String dataFilter = conditionBean.getFormFormulaBean().getFormulaForDisplay();
			mav.addObject("dataFilter", dataFilter);
		}
		if("relation".equals(type)){//关联表单的数据过滤
			String fieldName ;
			fieldName=request.getParameter("srcFormFildId");
			// The named field must exist and carry a relation.
			FormFieldBean ffb = srcForm.getFieldBeanByName(fieldName);
			FormRelation formRelation = ffb.getFormRelation();
			String dataFilter = "";
			// The same lookup order as in setRelationForm: the formulaStr extra attribute first,
			// then the viewConditionId formula, else "".
			if(formRelation.getExtraAttr("formulaStr") == null){
				if(formRelation.getViewConditionId() != null){
					FormFormulaBean formulab = formCacheManager.loadFormFormulaBean(srcForm, formRelation.getViewConditionId());
					if(formulab != null){
						dataFilter = formulab.getFormulaForDisplay();
					}
				}
			}else{
				dataFilter = (String) formRelation.getExtraAttr("formulaStr");
			}
			mav.addObject("dataFilter", dataFilter);
		}
		return mav;
	}
	
	/**
	 * 数据填报消息发送字段map设置弹出数据回显
	 */
	public ModelAndView flowFieldMap(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Builds the label map of a fill-flow action's field settings: each source field label
		// maps to either a target field label or, for formula entries, the formula text.
		ModelAndView mav = new ModelAndView("ctp/form/relation/design/triggerDesign/flowFieldMap");
		response.setContentType("text/html;charset=UTF-8");
		// 获取表单ID
		Map params = request.getParameterMap();
		long srcFormId = ParamUtil.getLong(params, "srcFormId");
		long tarFormId = ParamUtil.getLong(params, "tarFormId");
		long triggerID = ParamUtil.getLong(params, "triggerId");
		// 获取 srcFormBean formBean对象,跟动作对象
		FormBean srcForm = formCacheManager.getForm(srcFormId);
		FormBean tarForm = formCacheManager.getForm(tarFormId);
		Map<Long, FormTriggerBean> configMap = srcForm.getTriggerConfigMap();
		// 获取本触发
		FormTriggerBean formTriggerBean = configMap.get(triggerID);
		String type ;
		String key ; 
		String value = "";
		String fieldNameKey;
		String fieldNameValue;
		String srcDisPlayName = "";
		String tarDisplayName = "";
		FormFieldBean fieldTar = new FormFieldBean();
		FormFieldBean fieldSrc= new FormFieldBean();
		Map<String, String> fieldMap = new LinkedHashMap<String, String>();
			// The trigger must exist and each of its actions must hold a "fillBack" list; entries
			// of all actions go into one map.
			List<FormTriggerActionBean> actions = formTriggerBean.getActions();
			for (FormTriggerActionBean action : actions) {
				Map<String, Object> param = action.getParam();
				List<HashMap<String, Object>> paramList = (List<HashMap<String, Object>>) param.get("fillBack");
				for (int i = 0; i < paramList.size(); i++){
					Map<String, Object> hm =paramList.get(i);
					type = (String) hm.get("type");
					key = (String) hm.get("key");
					
					// For formula entries the value is a formula bean and the key field is looked
					// up on the target form, not the source form.
					if ("formula".equals(type)) {
						FormFormulaBean formulaBean=(FormFormulaBean) hm.get("value");
						value=formulaBean.getFormulaForDisplay();
						fieldNameKey = key.substring(key.indexOf(".") + 1, key.length());
						fieldSrc =  tarForm.getFieldBeanByName(fieldNameKey);
					}else{
						value=(String) hm.get("value");
						fieldNameKey = key.substring(key.indexOf(".") + 1, key.length());
						fieldSrc = srcForm.getFieldBeanByName(fieldNameKey);
						// The value "flowTitleName" means the flow title rather than a field, so
						// no target field is looked up for it.
						if(!"flowTitleName".equals(value)){
							fieldNameValue = value.substring(value.indexOf(".") + 1, value.length());
							fieldTar = tarForm.getFieldBeanByName(fieldNameValue);
						}
					}
					// Labels here use the fixed prefixes written in this method; generateDisplay
					// uses localized ones instead.
					if(fieldSrc.isMasterField()){
						srcDisPlayName="[主表]"+fieldSrc.getDisplay();
					}else{
						srcDisPlayName="[重复表"+fieldSrc.getOwnerTableIndex()+"]"+fieldSrc.getDisplay();
					}
					// fieldTar is only reassigned for non-title values, and this title branch does
					// not read it.
					if("flowTitleName".equals(value)){
						tarDisplayName=ResourceUtil.getString("form.relation.member.attr.flowname.label");
					}else{
						if(fieldTar.isMasterField()){
							tarDisplayName="[主表]"+fieldTar.getDisplay();
						}else{
							tarDisplayName="[重复表"+fieldTar.getOwnerTableIndex()+"]"+fieldTar.getDisplay();
						}
					}
					
					// A repeated source label overwrites the earlier entry's value.
					if("formula".equals(type)){
						fieldMap.put(srcDisPlayName, value);//发送消息的内容 设置列表
					}else{
						fieldMap.put(srcDisPlayName, tarDisplayName);//发送消息的内容 设置列表
					}
					
				}
			}
		mav.addObject("fieldMap", fieldMap);
		return mav;
	}

	/**
	 * 关联表单表单设置界面跳转
	 */
	public ModelAndView relationCharFormRelation(HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Lists every relation-form field of the source form that points at the target form, with
		// its selection mode, target attribute and filter formula.
		ModelAndView mav = new ModelAndView("ctp/form/relation/design/triggerDesign/charSetRelationForm");
		Map params = request.getParameterMap();
		long srcFormId= ParamUtil.getLong(params,"srcFormId");
		long tarFormId= ParamUtil.getLong(params,"tarFormId");
		FormBean srcForm = formCacheManager.getForm(srcFormId);
		mav.addObject("formBean", srcForm);
		List<FormFieldBean> formFieldList = srcForm.getAllFieldBeans();
		List<FormTriggerSetVO> resultVO = new ArrayList<FormTriggerSetVO>();
		List<FormFieldBean> relationField = new ArrayList<FormFieldBean>();
		for (FormFieldBean formField : formFieldList) {//找到之前选择的关联表单
			// Only fields whose input type is the relation-form type and that have a relation are
			// considered.
			if (FormFieldComBean.FormFieldComEnum.RELATIONFORM.getKey().equals(formField.getInputType())) {
				FormRelation formRelation =  formField.getFormRelation();
				if(null!=formRelation){//关联的表单有关联字段
					Long relationFormId = formRelation.getToRelationObj();
					// The Long target id is unboxed, so the ids compare by value; a relation with
					// no target object cannot be compared here.
					if(relationFormId == tarFormId){
						relationField.add(formField);
					}
				}
			}
		}
		for(FormFieldBean formField : relationField){
			FormTriggerSetVO relationVO = new FormTriggerSetVO();
			FormRelation formRelation =  formField.getFormRelation();
			relationVO.setSrcFormFildId(formField.getName());
			int i = formRelation.getViewSelectType();//系统自动查找
			// A view select type of 2 is shown as "system"; any other value becomes "use".
			if(i == 2){
				
				relationVO.setRelationChoiceType("system");//系统自动查找
			}else{
				relationVO.setRelationChoiceType("use");
			}
			relationVO.setRelationField(formField.getDisplay());
			long formId = formRelation.getToRelationObj();
			// The relation's target form must be in the cache, since its name is read.
			FormBean relationForm = formCacheManager.getForm(formId);//取出关联字段的值
			relationVO.setRelationForm(relationForm.getFormName());
			
			String relationFieldName = formRelation.getToRelationAttr();
			// "flowName" stands for the flow title; a target field that no longer exists leaves
			// the attribute unset.
			if("flowName".equals(relationFieldName)){//关联的是标题
				relationVO.setRelationAttrbute(ResourceUtil.getString("form.relation.member.attr.flowname.label"));
			}else{
          		FormFieldBean tarField = relationForm.getFieldBeanByName(relationFieldName);
          		if(null != tarField){
          			relationVO.setRelationAttrbute(tarField.getDisplay());
          		}
			}
			
			String formula = "";
      		// The same lookup order as in setRelationForm: the formulaStr extra attribute first,
      		// then the viewConditionId formula, else "".
      		if(formRelation.getExtraAttr("formulaStr") == null){
				if(formRelation.getViewConditionId() != null){
					FormFormulaBean formulab = formCacheManager.loadFormFormulaBean(srcForm, formRelation.getViewConditionId());
					if(formulab != null){
						formula = formulab.getFormulaForDisplay();
					}
				}
			}else{
				formula = (String) formRelation.getExtraAttr("formulaStr");
			}
			// Splitting on the plain text "and" breaks the formula into display lines, e.g. "a>1
			// and b<2" gives "a>1 " and " b<2"; an empty formula gives one empty line.
			String[] formulaAttr = formula.split("and");
			List<String> formulaList = Arrays.asList(formulaAttr);
			relationVO.setRelationConditionList(formulaList);
			relationVO.setRelationCondition(formula);//系统过滤公式条件 页面显示用
			if(Strings.isNotBlank(formula)){
				
				// For the system select type the formula stays as the condition; otherwise it is
				// also flagged and shown as a user data filter.
				if (formRelation.getViewSelectType() == FormRelationEnums.ViewSelectType.system.getKey()) {
					relationVO.setRelationCondition(formula);//系统过滤公式条件 页面显示用
				}else{//有自定义的数据过滤
					relationVO.setHasDataFilter(true);
					relationVO.setRelationDataFilter(formula);
				}
			}else{
				relationVO.setHasDataFilter(false);
			}
			resultVO.add(relationVO);
		}
		mav.addObject("srcFormId", srcFormId);
		mav.addObject("tarFormId", tarFormId);
		mav.addObject("srcForm", srcForm);
		mav.addObject("result", resultVO);
		return mav;
	}

	/**
	 *设置完触发 再次打开触发列表页面
	 */
	public ModelAndView relationCharFillBack(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Lists the triggers and actions named in dataAttributes, grouped by trigger, with their
		// execute point, filter flag, data-copy flag, creator and template name.
		ModelAndView mav = new ModelAndView("ctp/form/relation/design/triggerDesign/charTriggerDesign");
		response.setContentType("text/html;charset=UTF-8");
		String params = request.getParameter("dataAttributes");//动作的id，触发的id
		// Each token splits on "_": positions 0 and 1 of the first token give the source and
		// target form ids, and positions 2 and 3 of every token give the action and trigger ids.
		String[] formParams = params.split(",");
		long srcFormId = Long.valueOf(formParams[0].split("_")[0]);
		long tarFormId = Long.valueOf(formParams[0].split("_")[1]);
		FormBean srcForm = formCacheManager.getForm(srcFormId);
		FormBean tarForm = formCacheManager.getForm(tarFormId);
		int formType = srcForm.getFormType();
		// Form type 1 sets isFlow true; any other type sets it false.
		if(formType == 1){ // 流程表单 
			mav.addObject("isFlow", true);
		}else{
			mav.addObject("isFlow", false);
		}
		// LinkedHashMap groups actions by trigger in first-seen order; e.g. tokens for actions 1
		// and 2 of trigger 5 and action 3 of trigger 6 give 5 -> [1, 2], 6 -> [3].
		Map<Long, List<FormTriggerActionBean>> triggerActions = new LinkedHashMap<Long, List<FormTriggerActionBean>>();
		long actionId = 0l;
		long triggerId = 0l ;
		for(String str : formParams){
			String[] result = str.split("_");
			actionId = Long.valueOf(result[2]);
			triggerId = Long.valueOf(result[3]);
			// Each trigger and action id must exist on the source form, since the trigger is used
			// without a check.
			FormTriggerBean trigger = srcForm.getFormTriggerBean(triggerId);
			FormTriggerActionBean action = trigger.getActionBean(String.valueOf(actionId));
			if(!triggerActions.containsKey(triggerId)){
				List<FormTriggerActionBean> actions = new ArrayList<FormTriggerActionBean>();
				actions.add(action);
				triggerActions.put(triggerId, actions);
			}else{
				triggerActions.get(triggerId).add(action);
			}
		}
		List<FormTriggerSetVO> triggerSetList = new ArrayList<FormTriggerSetVO>();
		for (Map.Entry<Long, List<FormTriggerActionBean>> map : triggerActions.entrySet()) {
			FormTriggerSetVO formTriggerSetVO = new FormTriggerSetVO();
			long triggerID =  map.getKey();
			FormTriggerBean trigger = srcForm.getFormTriggerBean(triggerID);
			
			FormTriggerConditionBean timeCondition = trigger.getTriggerConditionBean(FormTriggerBean.ConditionType.date);//时间限制
			if(null == timeCondition){
				formTriggerSetVO.setTimeConditon(false);
			}else{
				formTriggerSetVO.setTimeConditon(true);
			}
			formTriggerSetVO.setTriggerName(trigger.getName());
			formTriggerSetVO.setTriggerId(trigger.getId());
			formTriggerSetVO.setTarFormId(tarFormId);
			formTriggerSetVO.setSrcFormId(srcFormId);
			// The trigger must have a form condition, since its parameter and formula are read
			// directly.
			FormTriggerConditionBean conditionBean = trigger.getTriggerConditionBean(FormTriggerBean.ConditionType.form);
			// The execute point comes from the trigger's flow state, falling back to the form
			// condition's parameter; when neither maps to a state, getTriggerPoint describes the
			// permission rights instead.
			FormTriggerBean.TriggerConditionState tcs = FormTriggerBean.TriggerConditionState.getEnumByKey(trigger.getFlowState());
			if(null == tcs){
				tcs = FormTriggerBean.TriggerConditionState.getEnumByKey(String.valueOf(conditionBean.getParam()));
			}
			if(null != tcs){
				formTriggerSetVO.setExecutePoint(tcs.getText());
			}else{
				String executePoint = getTriggerPoint(conditionBean, srcForm);
				formTriggerSetVO.setExecutePoint(executePoint);
			}
			
			FormFormulaBean formula = conditionBean.getFormFormulaBean();//触发条件
			if(null == formula){
				formTriggerSetVO.setHasDataFilter(false);
			}else{
				formTriggerSetVO.setHasDataFilter(true);
			}
			List<FormTriggerActionBean> actionList = map.getValue();
			List<FormTriggerActionSetVO> actionSetVOs = new ArrayList<FormTriggerActionSetVO>();
			for(FormTriggerActionBean action : actionList){
				FormTriggerActionSetVO actionSet = new FormTriggerActionSetVO();
				actionSet.setActionType(action.getType());
				//这里要给动作的id 否则会跟其他动作的id重复
				actionSet.setActionId(action.getId().toString());
				Map<String,Object> actionParams =  action.getParam();
				//获取数据回填的内容
				actionParams = action.getActionManager().getParamMap(action, srcForm);
				// The manager's parameter map must contain fillBackType and flowMem; a blank
				// fill-back type marks the action as not copying data.
				String fillBack = actionParams.get("fillBackType").toString();
				if(Strings.isBlank(fillBack)){
					actionSet.setDataCoyp(false);
				}else{
					actionSet.setDataCoyp(true);
				}
				//读取人员的设定
				String flowMen = actionParams.get("flowMem").toString();
				// The two role markers get localized labels for the sponsor and the current node;
				// any other setting shows the stored flowMem_txt text, which must then be present.
				if("Role|Sender".equals(flowMen)){
					actionSet.setCreator(ResourceUtil.getString("form.trigger.triggerSet.currentSponsors.label"));//当前发起人
				}else if("Role|Node".equals(flowMen)){
					actionSet.setCreator(ResourceUtil.getString("form.trigger.triggerSet.unflow.triggernode"));//当前节点
				}else{
					String creator = actionParams.get("flowMem_txt").toString();
					actionSet.setCreator(creator);
				}
				String tempName = getFormTempName(action, srcForm);
				actionSet.setFlowTemplate(tempName);
				actionSetVOs.add(actionSet);
			}
			formTriggerSetVO.setActionList(actionSetVOs);
			triggerSetList.add(formTriggerSetVO);
		}
		// The stop flag is true only when the form's use flag is 0.
		mav.addObject("stop", srcForm.getUseFlag() == 0 ? true : false);
		mav.addObject("formTriggerList", triggerSetList);
		mav.addObject("formId", srcFormId);
		return mav;
	}
	
	public ModelAndView relationCharLinkage(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Linkage version of relationCharFillBack, with the same dataAttributes format and
		// grouping by trigger, but it shows regeneration instead of data-copy and creator-role
		// details.
		ModelAndView mav = new ModelAndView("ctp/form/relation/design/triggerDesign/charLinkageDesign");
		response.setContentType("text/html;charset=UTF-8");
		String params = request.getParameter("dataAttributes");//动作的id，触发的id
		String[] formParams = params.split(",");
		long srcFormId = Long.valueOf(formParams[0].split("_")[0]);
		long tarFormId = Long.valueOf(formParams[0].split("_")[1]);
		FormBean srcForm = formCacheManager.getForm(srcFormId);
		FormBean tarForm = formCacheManager.getForm(tarFormId);
		int formType = srcForm.getFormType();
		Map<Long, List<FormTriggerActionBean>> triggerActions = new LinkedHashMap<Long, List<FormTriggerActionBean>>();
		long actionId = 0l;
		long triggerId = 0l ;
		for(String str : formParams){
			String[] result = str.split("_");
			actionId = Long.valueOf(result[2]);
			triggerId = Long.valueOf(result[3]);
			FormTriggerBean trigger = srcForm.getFormTriggerBean(triggerId);
			FormTriggerActionBean action = trigger.getActionBean(String.valueOf(actionId));
			if(!triggerActions.containsKey(triggerId)){
				List<FormTriggerActionBean> actions = new ArrayList<FormTriggerActionBean>();
				actions.add(action);
				triggerActions.put(triggerId, actions);
			}else{
				triggerActions.get(triggerId).add(action);
			}
		}
		List<FormTriggerSetVO> triggerSetList = new ArrayList<FormTriggerSetVO>();
		for (Map.Entry<Long, List<FormTriggerActionBean>> map : triggerActions.entrySet()) {
			FormTriggerSetVO formTriggerSetVO = new FormTriggerSetVO();
			long triggerID =  map.getKey();
			FormTriggerBean trigger = srcForm.getFormTriggerBean(triggerID);
			formTriggerSetVO.setTriggerName(trigger.getName());
			formTriggerSetVO.setTriggerId(trigger.getId());
			formTriggerSetVO.setTarFormId(tarFormId);
			formTriggerSetVO.setSrcFormId(srcFormId);
			FormTriggerConditionBean conditionBean = trigger.getTriggerConditionBean(FormTriggerBean.ConditionType.form);
			FormTriggerBean.TriggerConditionState tcs = FormTriggerBean.TriggerConditionState.getEnumByKey(trigger.getFlowState());
			if(null == tcs){
				tcs = FormTriggerBean.TriggerConditionState.getEnumByKey(String.valueOf(conditionBean.getParam()));
			}
			if(null != tcs){
				// A state whose text equals the fixed operation-permission label is replaced by
				// the detailed right description from getTriggerPoint; other states show their own
				// text.
				if("操作权限条件".equals(tcs.getText())){
					String executePoint = getTriggerPoint(conditionBean, srcForm);
					formTriggerSetVO.setExecutePoint(executePoint);
				}else{
					formTriggerSetVO.setExecutePoint(tcs.getText());
				}
				
			}else{
				String executePoint = getTriggerPoint(conditionBean, srcForm);
				formTriggerSetVO.setExecutePoint(executePoint);
			}
			
			FormFormulaBean formula = conditionBean.getFormFormulaBean();//触发条件
			if(null == formula){
				formTriggerSetVO.setHasDataFilter(false);
			}else{
				formTriggerSetVO.setHasDataFilter(true);
			}
			List<FormTriggerActionBean> actions = map.getValue();
			List<FormTriggerActionSetVO> triggerActionVO = new ArrayList<FormTriggerActionSetVO>();
			for(FormTriggerActionBean action : actions){
				// Bilateral-back actions are left out of the listed actions.
				if("bilateralback".equals(action.getType())){
					continue;
				}
				FormTriggerActionSetVO actionSetVO = new FormTriggerActionSetVO();
				//这里要给动作的id 否则会跟其他动作的id重复
				actionSetVO.setActionId(action.getId().toString());
				Map<String,Object> actionParams =  action.getActionManager().getParamMap(action,srcForm);
				Map<String,Object> retParams =  action.getParam();
				String infoForm = getFormTempName(action, srcForm);
				actionSetVO.setFlowTemplate(infoForm);
				actionSetVO.setActionType(action.getType());
				// Every listed action's manager map must contain flowMem_txt, since toString is
				// called on it.
				String creator = actionParams.get("flowMem_txt").toString();
				//是否设置了数据重设
				if(!Enums.TriggerType.Gather.getKey().equals(action.getType())){//聚合不需要有重新生成的条件
					String regeneration = actionParams.get("regeneration") != null ? actionParams.get("regeneration").toString() : "0";
					boolean hasRegeneration = false;
					if("1".equals(regeneration)){
						hasRegeneration = true;
					}
					actionSetVO.setRegenerate(hasRegeneration);
				}
				actionSetVO.setCreator(creator);
				triggerActionVO.add(actionSetVO);
			}
			formTriggerSetVO.setActionList(triggerActionVO);
			triggerSetList.add(formTriggerSetVO);
			// Put inside the loop, so stop reaches the view only when at least one trigger group
			// exists.
			mav.addObject("stop", srcForm.getUseFlag() == 0 ? true : false);
		}
		mav.addObject("srcFormId", srcFormId);
		mav.addObject("tarFormId", tarFormId);
		mav.addObject("formTriggerList", triggerSetList); // 将动作弄进去
		return mav;
	}
	
	// Lists the source form's triggers with type code 4 and labels each action as updating this
	// form, updating another form or inserting new data.
	public ModelAndView relationCharUpdate(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("ctp/form/relation/design/triggerDesign/charAutomaticDesign");
		Map params = request.getParameterMap();
		long srcFormId= ParamUtil.getLong(params,"srcFormId");
		FormBean srcForm = formCacheManager.getForm(srcFormId);
		List<FormTriggerBean> triggerList = srcForm.getTriggerList();
		List<FormTriggerBean> autoUpdateTriggerList = new ArrayList<FormTriggerBean>();
		for (FormTriggerBean trigger : triggerList) {
			if(trigger.getType() == 4){
				autoUpdateTriggerList.add(trigger);
			}
		}
		List<FormTriggerSetVO> triggerSetList = new ArrayList<FormTriggerSetVO>();
		for(FormTriggerBean trigger : autoUpdateTriggerList){
			FormTriggerSetVO triggerSet = new FormTriggerSetVO();
			triggerSet.setTriggerId(trigger.getId());
			triggerSet.setSrcFormId(srcFormId);
			triggerSet.setTriggerName(trigger.getName());
			//如果有时间限制
			FormTriggerConditionBean timeCondition = trigger.getTriggerConditionBean(FormTriggerBean.ConditionType.date);
			if(null == timeCondition){
				triggerSet.setTimeConditon(false);
			}else{
				triggerSet.setTimeConditon(true);
			}
			// Each such trigger must have a form condition, since its formula is read directly.
			FormTriggerConditionBean conditionBean = trigger.getTriggerConditionBean(FormTriggerBean.ConditionType.form);
			//获取数据过滤
			FormFormulaBean formula = conditionBean.getFormFormulaBean();//触发条件
			if(null == formula){
				triggerSet.setHasDataFilter(false);
			}else{
				triggerSet.setHasDataFilter(true);
			}
			List<FormTriggerActionBean> actions = trigger.getActions();
			List<FormTriggerActionSetVO> actionList = new ArrayList<FormTriggerActionSetVO>();
			for(FormTriggerActionBean action : actions){
				FormTriggerActionSetVO actionSet = new FormTriggerActionSetVO();
				actionSet.setActionId(action.getId().toString());
				// Other action types leave the action type unset; only actions updating another
				// form also carry their repeat-row setting.
				if(Enums.TriggerType.BILLINNER.getKey().equals(action.getType())){
					actionSet.setActionType(ResourceUtil.getString("form.formrelation.listtable.updatecurrentformdata"));
				}
				if(Enums.TriggerType.BILLOUTER.getKey().equals(action.getType())){
					actionSet.setActionType(ResourceUtil.getString("form.formrelation.listtable.updateotherformdata"));
					Map<String,Object> param = action.getParam();
					String repeatRowLoactionValue = (String) param.get("repeatRowLoactionValue");
					actionSet.setRepeatRow(repeatRowLoactionValue);
				}
				if(Enums.TriggerType.AUTOINSERT.getKey().equals(action.getType())){
					actionSet.setActionType(ResourceUtil.getString("form.formrelation.listtable.newformdata"));
				}
				actionList.add(actionSet);
			}
			triggerSet.setActionList(actionList);
			triggerSetList.add(triggerSet);
		}
		mav.addObject("triggerList", triggerSetList);
		mav.addObject("formId", srcFormId);
		mav.addObject("stop", srcForm.getUseFlag() == 0 ? true : false);
		return mav;
	}
	
	public ModelAndView relationCharMessage(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Lists the source form's triggers with type code 1 that own message actions, each with
		// every one of its message actions.
		ModelAndView mav = new ModelAndView("ctp/form/relation/design/triggerDesign/charTriggerMessageDesign");
		Map params = request.getParameterMap();
		long srcFormId= ParamUtil.getLong(params,"srcFormId");
		FormBean srcForm = formCacheManager.getForm(srcFormId);
		int formType = srcForm.getFormType();
		if(formType == 1){ // 流程表单
			mav.addObject("isFlow", true);
		}else{
			mav.addObject("isFlow", false);
		}
		List<FormTriggerBean> allTrigger = srcForm.getTriggerList();
		List<FormTriggerBean> triggerList = new ArrayList<FormTriggerBean>();

		// 只有表表触发器才需要消息动作
		for(FormTriggerBean trigger : allTrigger){
			if(trigger.getType() == 1){
				triggerList.add(trigger);
			}
		}
		List<FormTriggerSetVO> triggerSetList = new ArrayList<FormTriggerSetVO>();
		Map<Long, FormTriggerBean> triggerMap = new LinkedHashMap<Long, FormTriggerBean>();
		//一个动作对应一个消息，所以如果10条消息，那就有10个触发动作，但是这10个动作都是在同一个触发中，所以需要将10个触发动作合并
		for(FormTriggerBean trigger : triggerList){
			List<FormTriggerActionBean> actions = trigger.getActions();
			for(FormTriggerActionBean action : actions){
				if(Enums.TriggerType.MESSAGE.getKey().equals(action.getType())){
					FormTriggerBean formTriggerBean = action.getFormTriggerBean();
					long triggerId = formTriggerBean.getId();
					if(!triggerMap.containsKey(triggerId)){
						triggerMap.put(triggerId, formTriggerBean);
					}
				}
			}
		}
		List<FormTriggerBean> messageTriggerList = new ArrayList<FormTriggerBean>(triggerMap.values());
		for(FormTriggerBean trigger : messageTriggerList){
			FormTriggerSetVO triggerSet = new FormTriggerSetVO();
			triggerSet.setTriggerId(trigger.getId());
			triggerSet.setSrcFormId(srcFormId);
			triggerSet.setTriggerName(trigger.getName());
			//如果有时间限制
			FormTriggerConditionBean timeCondition = trigger.getTriggerConditionBean(FormTriggerBean.ConditionType.date);
			if(null == timeCondition){
				triggerSet.setTimeConditon(false);
			}else{
				triggerSet.setTimeConditon(true);
			}
			FormTriggerConditionBean condition = trigger.getTriggerConditionBean(FormTriggerBean.ConditionType.form);
			FormTriggerBean.TriggerConditionState tcs = FormTriggerBean.TriggerConditionState.getEnumByKey(trigger.getFlowState());
			if(null == tcs){
				tcs = FormTriggerBean.TriggerConditionState.getEnumByKey(String.valueOf(condition.getParam()));
			}
			// Unlike the other lists, no permission description is produced when the state cannot
			// be resolved; the execute point is then left unset.
			if(null != tcs){
			   triggerSet.setExecutePoint(tcs.getText());
			}
			//获取数据过滤
			FormFormulaBean formula = condition.getFormFormulaBean();//触发条件
			if(null == formula){
				triggerSet.setHasDataFilter(false);
			}else{
				triggerSet.setHasDataFilter(true);
			}
			//以下添加一个触发下的所有消息动作
			List<FormTriggerActionBean> actions = trigger.getActions();
			List<FormTriggerActionBean> messageActions = new ArrayList<FormTriggerActionBean>();
			List<FormTriggerActionSetVO> actionList = new ArrayList<FormTriggerActionSetVO>();
			// The list is attached before it is filled; the actions added afterwards still appear
			// because the VO holds the same list.
			triggerSet.setActionList(actionList);
			for(FormTriggerActionBean action : actions){
				if(Enums.TriggerType.MESSAGE.getKey().equals(action.getType())){
					messageActions.add(action);
				}
			}
			for(FormTriggerActionBean action : messageActions){
				Map<String,Object> actionParams =  action.getActionManager().getParamMap(action, srcForm);
				FormTriggerActionSetVO actionSet = new FormTriggerActionSetVO();
				actionSet.setActionType(action.getType());
				//这里要给动作的id 否则会跟其他动作的id重复
				actionSet.setActionId(action.getId().toString());
				Map<String,Object> paramMap = action.getParam();
				// messageMem_txt must be present in each message action's manager map.
				String creator = actionParams.get("messageMem_txt").toString();
				actionSet.setCreator(creator);
				// String.valueOf turns a missing msgContent into the text "null" before it is
				// converted for HTML display.
				String messageContent = String.valueOf(paramMap.get("msgContent"));
				actionSet.setMessageContent(Strings.toHTML(messageContent));
				actionList.add(actionSet);
			}
			triggerSetList.add(triggerSet);
		}
		mav.addObject("formId", srcFormId);
		mav.addObject("triggerList", triggerSetList);
		mav.addObject("stop", srcForm.getUseFlag() == 0 ? true : false);
		return mav;
	}

	/**
	 * 显示数据条件的详细信息
	 */
	public ModelAndView showRowConditionDetail(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Passes a row condition through to its detail page; the literal text "undefined" as the
		// relation type is shown as "calculate".
		ModelAndView mav = new ModelAndView("ctp/form/relation/design/triggerDesign/charRowCondition");
		response.setContentType("text/html;charset=UTF-8");
		Map params = request.getParameterMap();
		String rowCondition = ParamUtil.getString(params, "rowCondition");
		String actionType = ParamUtil.getString(params, "relationType");
		mav.addObject("rowCondition", rowCondition);
		if("undefined".equals(actionType)){
			mav.addObject("actionType", "calculate");
		}else{
			mav.addObject("actionType", actionType);
		}
		return mav;
	}
	
	/**
	 * 获取信息表单名字
	 */
	private String getFormTempName(FormTriggerActionBean action, FormBean formBean) {
		String templateName = "";
		try {
			Map<String,Object> paramMap = action.getActionManager().getParamMap(action, formBean);
			templateName = (String)paramMap.get("content");
			if(null == templateName){
				templateName = "";
			}
		} catch (BusinessException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return templateName;
	}
	
	// Describes a form condition's create and modify rights as "view.right" names behind the fixed
	// prefix label. Each right is stored as "viewId.authId", so "11.21" and "11.22", with view 11
	// named Main and rights named Add and Edit, give the prefix followed by " (Main.Add or
	// Main.Edit)". Non-form conditions, or ones where either right is null, give the prefix with
	// empty parentheses.
	private String getTriggerPoint(FormTriggerConditionBean conditionBean, FormBean form){
		FormTriggerBean.ConditionType dataFieldType = FormTriggerBean.ConditionType.getEnumByKey(conditionBean.getType());
		String fieldConditionValue = "";
		String fieldCondition1= "";
		String fieldCondition2= "";
		// The condition type must resolve to a ConditionType constant, since its key is read
		// directly.
		if("form".equals(dataFieldType.getKey()) && null != conditionBean.getNewRight() && null != conditionBean.getModifyRight()){
			String newRight = conditionBean.getNewRight();
			String updateRight = conditionBean.getModifyRight();
			if(!Strings.isBlank(newRight)){
				// The text before the first '.' is the view id and the text after it the right id;
				// both must be numeric.
				Long viewId = Long.parseLong(newRight.substring(0, newRight.indexOf('.')));
				Long rightID = Long.parseLong(newRight.substring(newRight.indexOf('.') + 1, newRight.length()));
				FormAuthViewBean formAuthView = form.getAuthViewBeanById(rightID);
				// An unknown right id drops that part silently; a known right needs its view to
				// exist.
				if(null == formAuthView){
					fieldCondition1 = "";
				}else{
					String newType = formAuthView.getName();
					FormViewBean formView = form.getFormView(viewId);
					String viewName = formView.getFormViewName();
					// The " or " joiner is added whenever a modify right is set, even if that
					// right later fails to resolve, which then leaves a trailing " or ".
					if(!Strings.isBlank(updateRight)){
						fieldCondition1 = viewName + "." + newType + " or ";
					}else{
						fieldCondition1 = viewName + "." + newType;
					}
				}
			}
			if(!Strings.isBlank(updateRight)){
				Long viewId = Long.parseLong(updateRight.substring(0, updateRight.indexOf('.')));
				Long updateID = Long.parseLong(updateRight.substring(updateRight.indexOf('.') + 1, updateRight.length()));
				FormAuthViewBean formAuthViewBean = form.getAuthViewBeanById(updateID);
				if(null == formAuthViewBean){
					fieldCondition2 = "";
				}
				else{
					String updateType = formAuthViewBean.getName();
					FormViewBean formView2 = form.getFormView(viewId);
					String viewName2 = formView2.getFormViewName();
					fieldCondition2 = viewName2 + "." + updateType;
				}
			}
			fieldConditionValue = fieldCondition1 + fieldCondition2;
		}
		return "指定操作" + " (" + fieldConditionValue + ")";
	}
	
	// Labels a field with the localized master-table prefix, or the repeat-table prefix plus its
	// table index, e.g. "[<repeat label>2]Amount" for a field displayed as Amount in table 2; the
	// field must be non-null.
	private String generateDisplay(FormFieldBean field){
		String srcDisPlayName = "";
		if(field.isMasterField()){
			srcDisPlayName="["+ResourceUtil.getString("form.base.mastertable.label")+"]"+field.getDisplay();
		}else{
			srcDisPlayName="["+ResourceUtil.getString("formoper.dupform.label")+ field.getOwnerTableIndex()+"]"+field.getDisplay();
		}
		return srcDisPlayName;
	}

	// Accessors through which the managers are injected; formCacheManager and formSectionManager
	// have setters only.
	public FormManager getFormManager() {
		return formManager;
	}
	
	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}
	public FormRelationManager getFormRelationManager() {
		return formRelationManager;
	}
	public void setFormRelationManager(FormRelationManager formRelationManager) {
		this.formRelationManager = formRelationManager;
	}

	public FormTriggerDesignManager getFormTriggerDesignManager() {
		return formTriggerDesignManager;
	}
	public void setFormTriggerDesignManager(FormTriggerDesignManager formTriggerDesignManager) {
		this.formTriggerDesignManager = formTriggerDesignManager;
	}
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}
	public void setFormSectionManager(FormSectionManager formSectionManager) {
		this.formSectionManager = formSectionManager;
	}
	public FormFieldDesignManager getFormFieldDesignManager() {
		return formFieldDesignManager;
	}
	public void setFormFieldDesignManager(FormFieldDesignManager formFieldDesignManager) {
		this.formFieldDesignManager = formFieldDesignManager;
	}
}
