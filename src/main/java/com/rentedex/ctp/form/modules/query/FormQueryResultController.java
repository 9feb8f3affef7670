/*
 * Spring MVC handler methods that serve the form query pages: listing a form's queries or reports,
 * rendering a query tab, opening a query for execution, counting and saving personal queries,
 * rendering a portal section and exporting a result page to Excel. The pages that open a query
 * share one sequence: fetch the query bean (from formCacheManager, or built by
 * formQueryResultManager for personal queries), check it with FormService.checkRight, register an
 * access-control entry for the current user, then fill the model. The collaborators are held in
 * fields assigned through the setters at the end, and the handlers use them without checking for
 * null.
 */
package com.rentedex.ctp.form.modules.query;

import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.datarelation.api.DataRelationApi;
import com.rentedex.ctp.common.excel.DataCell;
import com.rentedex.ctp.common.excel.DataRecord;
import com.rentedex.ctp.common.excel.DataRow;
import com.rentedex.ctp.common.excel.FileToExcelManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormUserFieldBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.bo.ReportDataCell;
import com.rentedex.ctp.form.modules.business.BusinessManager;
import com.rentedex.ctp.form.modules.component.ComponentManager;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.DynamicFieldUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.privilege.po.PrivMenu;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.v3x.common.security.AccessControlBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

import www.seeyon.com.utils.ReqUtil;

public class FormQueryResultController extends BaseController {

    /**
     * Collaborators assigned only through the setters below; formCacheManager is the shared lookup
     * for forms and queries.
     */
    private FormManager formManager;
    private FormQueryResultManager formQueryResultManager;
    private FormCacheManager formCacheManager;
    private FileToExcelManager fileToExcelManager;
    private DataRelationApi dataRelationApi;
    private BusinessManager businessManager;
    private CAPFormManager capFormManager;
    /**
     * Passes formType through to the index view; the empty-string default means the view always
     * receives a non-null value.
     */
    public ModelAndView queryIndex(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/queryResult/formQueryIndex");
        mav.addObject("formType", ReqUtil.getString(request, "formType", ""));
        return mav;
    }


    /**
     * Builds the id/name list shown for one form: type "query" lists the form's query beans, and
     * any other type lists its report beans. Both are filtered by the relation ids from
     * formRelativeIds. formId must parse as a long.
     */
    public ModelAndView queryStatistics(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/queryResult/queryStatistics");
    	String type = ReqUtil.getString(request, "type");
    	String formId = ReqUtil.getString(request, "formId");
        String formMasterId = ReqUtil.getString(request, "formMasterId");
    	String relationObjIds = ReqUtil.getString(request, "formRelativeIds");
    	FormBean fb = formCacheManager.getForm(Long.parseLong(formId));
    	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        if ("query".equals(type)) {
        	List<FormQueryBean> queryList = fb.getFormQueryBean(relationObjIds);
        	for (FormQueryBean queryBean : queryList) {
        		Map<String, String> map = new HashMap<String, String>();
        		map.put("id", queryBean.getId().toString());
        		map.put("name", queryBean.getName());
        		list.add(map);
        	}
        } else {
        	List<FormReportBean> queryList = fb.getFormReportBean(relationObjIds);
        	for (FormReportBean queryBean : queryList) {
        		Map<String, String> map = new HashMap<String, String>();
        		// Report beans carry their id and name on the report definition, not on the bean
        		// itself.
        		map.put("id", queryBean.getReportDefinition().getId().toString());
        		map.put("name", queryBean.getReportDefinition().getName());
        		list.add(map);
        	}
        }

    	mav.addObject("datas", list);
    	mav.addObject("type", type);
        mav.addObject("formMasterId", formMasterId);
        return mav;
    }

    /**
     * Only the "query" type loads anything here; for other types the view gets just id, type and
     * formMasterId.
     */
    public ModelAndView queryStatisticsTab(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/queryResult/queryTab");
        String type = ReqUtil.getString(request, "type");
        String id = ReqUtil.getString(request, "id");
        String formMasterId = ReqUtil.getString(request, "formMasterId");
        if ("query".equals(type)) {
        	FormQueryBean formQueryBean = formCacheManager.getQuery(Long.parseLong(id));
        	// A query id missing from the cache writes an alert script directly to the response
        	// and returns null, so no view is rendered.
        	if (formQueryBean == null) {
        		super.rendJavaScript(response, "alert('" + ResourceUtil.getString("bizconfig.use.authorize.forbidden") + "')");
        		return null;
        	}
        	Map<String,Object> map = new HashMap<String,Object>();
            // Fills map with the showFields and showFieldNames entries taken from the query's
            // show-field list, then sends it to the page as one JSON string.
            FormUtil.setMapList4SimpleObject("showFields","showFieldNames", formQueryBean.getShowFieldList(), map, formQueryBean.getFormBean());
            mav.addObject("maps", JSONUtil.toJSONString(map));
        	mav.addObject("rightStr", formQueryBean.getRightStr());
            mav.addObject("queryBean", formQueryBean);
            addUrlFieldAndImageField(mav, formQueryBean);
        }
        mav.addObject("id", id);
        mav.addObject("type", type);
        mav.addObject("formMasterId", formMasterId);
        return mav;
    }
    /**
     * 执行查询并展示结果
     */
    @SuppressWarnings("unchecked")
    public ModelAndView queryExc(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Opens a query for execution. type selects how the bean is obtained and checked: "query"
        // (cached public query), "myQuery" (personal query wrapped as a public one) or "drQuery"
        // (data-relation query). After that branch, one shared section fills the model.
        ModelAndView mav = new ModelAndView("ctp/form/queryResult/formQueryResult");
        String type = ReqUtil.getString(request, "type");
        String queryId = ReqUtil.getString(request, "queryId");
        mav.addObject("type", type);
        mav.addObject("queryId",queryId);
        Long id = Long.parseLong(queryId);
        FormQueryBean formQueryBean = null;
        String from = ReqUtil.getString(request, "fromPortal");
        String srcFrom = ReqUtil.getString(request, "srcFrom");
        if("query".equals(type)){
        	formQueryBean =  formCacheManager.getQuery(id);
        	// 统计授权
        	if (formQueryBean != null) {
        		// Before the permission check, every auth view id of the query's form is
        		// registered through capFormManager.addRightId; this runs only when the query
        		// exists.
        		FormBean fb = formCacheManager.getForm(formQueryBean.getFormId());
        		List<FormAuthViewBean> auths = fb.getAllFormAuthViewBeans();
        		for (FormAuthViewBean auth : auths) {
        			capFormManager.addRightId(auth.getId());
        		}
        	}
        	// A denied or missing public query answers with script rather than an exception,
        	// matched to the caller: a portal section also closes the window, a bizconfig source
        	// goes back in the parent history, and anything else shows only the alert. Returning
        	// null stops the view from rendering.
        	if(formQueryBean == null || !FormService.checkRight(Enums.FormModuleAuthModuleType.Query,formQueryBean.getId(), AppContext.currentUserId(),formQueryBean.getFormId())){
        		if("section".equals(from)){
        			super.rendJavaScript(response, "alert('" + ResourceUtil.getString("bizconfig.use.authorize.forbidden") + "');window.close()");
        		}else if("bizconfig".equals(srcFrom)){
        			super.rendJavaScript(response, "alert('" + ResourceUtil.getString("bizconfig.use.authorize.forbidden") + "');parent.window.history.back();");
        		}else{
        			super.rendJavaScript(response, "alert('" + ResourceUtil.getString("bizconfig.use.authorize.forbidden") + "')");
        		}
        		return null;
        	}
        } else if("myQuery".equals(type)){
        	//我的查询则先查询内部数据，然后封装成公共查询
        	formQueryBean=formQueryResultManager.toFormQueryBean(id);
        	// For a personal query the right is checked against the id of the wrapped public query
        	// (getQueryBean), not the personal query's own id. A failure throws instead of writing
        	// script.
        	if(formQueryBean == null || !FormService.checkRight(Enums.FormModuleAuthModuleType.Query,formQueryBean.getQueryBean().getId(), AppContext.currentUserId(),formQueryBean.getFormId())){
        		throw new BusinessException(ResourceUtil.getString("form.query.unauthorized.error"));
        	}
            // Personal queries always report hasUserCondition true and pass their stored user HTML
            // and conditions to the page.
            mav.addObject("userDefine", formQueryBean.getExtraAttr("userHtml"));
            mav.addObject("userCondition", JSONUtil.toJSONString(formQueryBean.getExtraAttr("userCondition")));
            mav.addObject("hasUserCondition", true);
        } else if("drQuery".equals(type)){
        	// 数据关联查询
        	formQueryBean=formCacheManager.getQuery(id);
        	// Same right check as the public query, but failure throws a BusinessException.
        	if(formQueryBean == null || !FormService.checkRight(Enums.FormModuleAuthModuleType.Query,formQueryBean.getId(), AppContext.currentUserId(),formQueryBean.getFormId())){
        		throw new BusinessException(ResourceUtil.getString("form.query.unauthorized.error"));
        	}
			// masterId is optional: a blank masterId parameter leaves it null before the lookup.
			Long drPoId = ReqUtil.getLong(request, "drPoId");
			Long affairId = ReqUtil.getLong(request, "affairId");
			String masterStrId = ReqUtil.getString(request, "masterId");
			Long masterId = null;
			if (Strings.isNotBlank(masterStrId)) {
				masterId = Long.parseLong(masterStrId);
			}
			String cashId = request.getParameter("cashId");// 缓存编号
			// The extra search conditions come from the data-relation service, keyed by the
			// relation record, affair, master record and cache number. hasUserCondition is true
			// only when that list is non-empty.
			List<Map<String, Object>> userConditionList = dataRelationApi.findFormSearchMoreCond(drPoId, affairId, masterId, cashId);
			mav.addObject("hasUserCondition", !userConditionList.isEmpty());
			mav.addObject("userDefine", formQueryBean.getExtraAttr("userHtml"));
            mav.addObject("userCondition", JSONUtil.toJSONString(userConditionList));
        }
        // Only bizconfig callers with a menuId get a resource code, and only when a privilege
        // resource exists for that menu and query.
        if("bizconfig".equals(srcFrom)){
        	String menuId = ReqUtil.getString(request, "menuId");
        	if(Strings.isNotBlank(menuId)){
        		PrivMenu resource = businessManager.getPrivResourceByMenuId(Long.valueOf(menuId), id, Enums.SourceType.SOURCE_TYPE_QUERY);
        		if(resource!=null){
        			mav.addObject("code", resource.getResourceCode());
        		}
        	}
        }
        // Registers the current user for this query id in the access-control table before the
        // model is filled.
        AccessControlBean.getInstance().addAccessControl(ApplicationCategoryEnum.form, formQueryBean.getId().toString(), AppContext.currentUserId());
        mav.addObject("queryBean", formQueryBean);
        // The show-column data goes into a request attribute rather than the model.
        request.setAttribute("ffshowCol",formQueryResultManager.setShowField(formQueryBean));

        List<SimpleObjectBean> showFields = null;
        // A personal query takes its columns from the wrapped public query; a public query uses
        // its own list.
        if (formQueryBean.isMyQuery()){
            showFields = formQueryBean.getQueryBean().getShowFieldList();
        }else{
            showFields = formQueryBean.getShowFieldList();
        }
        mav.addObject("showFieldObjs", DynamicFieldUtil.getTheadStr(showFields, formQueryBean.getFormBean()));

        //左上条件设置  判断有公式的字段，如果没有公式的默认为文本框，如果是日期判断前后
        if(formQueryBean.getUserCondition() != null){
            // Collects the names of user-type data fields referenced in the user condition.
            // Nothing is built when there are none.
            Set<String> userField = formQueryBean.getUserCondition().getDataFieldInFormulaByType(FormulaEnums.DataFieldType.user);
            if(userField.size() > 0){
              List<FormUserFieldBean> userfields = new ArrayList<FormUserFieldBean>();
              Set<FormUserFieldBean> multiEnumUserfields = new HashSet<FormUserFieldBean>();
              // Each user field goes into userfields only if the condition references it.
              // Separately, every select field with an enum level of 2 or more goes into
              // multiEnumUserfields, referenced or not.
              for (FormUserFieldBean f:formQueryBean.getUserFieldList()){
                  if(userField.contains(f.getName())){
                      userfields.add(f);
                  }
                  if(FormFieldComBean.FormFieldComEnum.SELECT.getKey().equalsIgnoreCase(f.getInputType()) 
                		  && f.getEnumLevel() >= 2){
                      multiEnumUserfields.add(f);
                  } 
              }
              ComponentManager cm = (ComponentManager)AppContext.getBean("componentManager");

              //加入Name属性
              FormUtil.setFieldNameByUserCondition(formQueryBean.getUserCondition().getExecuteFormulaForSQL(false), userfields);

              String userFieldTable = cm.getUserFormConditionHTML(formQueryBean.getFormId(),userfields);
              // Rewrites every "comp enumselect" in the generated HTML to plain "enumselect".
              userFieldTable = userFieldTable.replaceAll("comp enumselect","enumselect");
              mav.addObject("userFieldTable",userFieldTable);
              mav.addObject("multiEnumUserfields",multiEnumUserfields);
            }
        }
        //左上状态设置
        mav.addObject("stateLabel", FormulaEnums.SystemDataField.approvalState);
        mav.addObject("ratifyLabel",FormulaEnums.SystemDataField.ratifyState);
        if(formQueryBean.getSystemCondition()!=null){
            // The state map is parsed from the system condition's SQL form and added only when it
            // holds at least one entry.
            Map<String,String> stateMap = FormulaUtil.getFormDataState(formQueryBean.getSystemCondition().getExecuteFormulaForSQL(false));
            if(stateMap.size()>0){
                mav.addObject("stateMap",JSONUtil.toJSONString(stateMap));
            }
        }
        if (!StringUtil.checkNull(formQueryBean.getStatus())){
            // Removes all double quotes, then keeps only the text between the first "{" and the
            // last "}". For example {"a":"1"} becomes a:1. The status is therefore expected to
            // contain both braces.
            String allstatus = formQueryBean.getStatus().replaceAll("\"", "");
            allstatus = allstatus.substring(allstatus.indexOf("{")+1, allstatus.lastIndexOf("}"));
            mav.addObject("allstatus", allstatus);
        }
        // 检索条件设置
        List<FormFieldBean> fields = FormUtil.getFieldBean4SimpleObject(formQueryBean.getFormBean(), formQueryBean.getSearchFieldList());
        // The flag is true only when the form type is 6, 7, 8 or 9.
        boolean isGovdocForm=(formQueryBean.getFormBean().getFormType()==6||formQueryBean.getFormBean().getFormType()==7||formQueryBean.getFormBean().getFormType()==8||formQueryBean.getFormBean().getFormType()==9)?true:false;
        mav.addObject("isGovdocForm", isGovdocForm);
        addUrlFieldAndImageField(mav, formQueryBean);
        mav.addObject("currentDate",DateUtil.currentDateString("yyyy-MM-dd"));
        // A null rights string becomes empty; otherwise every pipe becomes an underscore, so "a|b"
        // reaches the page as "a_b".
        mav.addObject("rightStr", formQueryBean.getRightStr()==null?"":formQueryBean.getRightStr().replaceAll("[|]", "_"));
        mav.addObject("fieldSize", fields.size());
        mav.addObject("fields", fields);
        mav.addObject("from", from);
        return mav;
    }
    /**
     * Shared by the tab and execute pages: gathers the form's URL-field and image-display lists
     * and puts each into the model as a JSON array.
     */
    private void addUrlFieldAndImageField(ModelAndView mav,
			FormQueryBean formQueryBean) throws BusinessException {
    	List<String> urlFieldList=new ArrayList<String>();
        List<String> imageDisList=new ArrayList<String>();
    	fixUrlFieldAndImageField(formQueryBean.getFormBean(),urlFieldList,imageDisList);
        mav.addObject("urlFieldList",JSONUtil.toJSONString(urlFieldList));
        mav.addObject("imageDisList",JSONUtil.toJSONString(imageDisList));
	}

	/**
	 * Scans every field of the form, not only the displayed ones. URL fields are chosen by
	 * FormUtil. A field name is added to imageDisList when isDisplayImage is true. Both lists are
	 * appended to, so callers pass empty lists.
	 */
	private void fixUrlFieldAndImageField(FormBean formBean,
			List<String> urlFieldList, List<String> imageDisList)
			throws BusinessException {
		List<FormFieldBean> allfieldList=formBean.getAllFieldBeans();
        urlFieldList.addAll(FormUtil.findUrlFieldList(allfieldList));
		for (FormFieldBean ffb:allfieldList) {
			if(ffb.isDisplayImage()){
				imageDisList.add(ffb.getName());
			}
		}
	}
	/**
     * 查询主页面，统计我的查询数量
     */
    public ModelAndView queryMain(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Counts the current user's personal queries for the formType. With no category filter the
        // count is the whole list size.
        ModelAndView mav = new ModelAndView("ctp/form/queryResult/formQueryMain");
        
        List<Map<String, Object>> result = formQueryResultManager.getMyQueryList(ReqUtil.getString(request, "formType"));
        Long templateCategoryId = ReqUtil.getLong(request, "templateCategoryId", 0l);
        int size = result.size();
        // A templateCategoryId of null, 0 (the default) or -1 means no filter. Any other value
        // recounts only the entries whose categoryId matches. A missing categoryId counts as 0, so
        // with categories 5, 5 and none and a filter of 5 the size is 2.
        if(templateCategoryId != null && templateCategoryId != 0l && templateCategoryId != -1l){
        	size = 0;
        	for(Map<String, Object> map : result){
    			long categoryId = map.get("categoryId") == null ? 0L : Long.valueOf(map.get("categoryId").toString());
    			if(categoryId == templateCategoryId.longValue()){
    				size++;
    			}
        	}
        }
        mav.addObject("size",size);
        return mav;
    }
    /**
     * 保存我的查询
     */
    public ModelAndView saveMyQuery(HttpServletRequest request, HttpServletResponse response)throws Exception {
        // Reads the JSON form domains for base info, shown columns, the user-condition table rows,
        // the query table and the status block. It hands them unchanged to the manager and returns
        // null, so no view is rendered.
        Map<String, String> baseInfo = ParamUtil.getJsonDomain("baseInfo");
        Map<String, String> showCol = ParamUtil.getJsonDomain("showCol");
        List<Map<String, Object>> condition = ParamUtil.getJsonDomainGroup("userConditionTable");
        Map<String, String> myQueryTable = ParamUtil.getJsonDomain("myQueryTable");
        Map<String, String> allStatus = ParamUtil.getJsonDomain("conditionDiv2");
        formQueryResultManager.saveMyQuery(baseInfo, myQueryTable, condition, showCol, allStatus);
        return null;
    }
    /**
     * 查询结果
     */
    public ModelAndView formQueryResultSection(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Portal-section version of a query: the same two type checks as queryExc, both failing
        // with an exception. The result list is fetched immediately with an empty parameter map.
        ModelAndView mav = new ModelAndView("ctp/form/queryResult/formQueryResultSection");
        Long queryId = ReqUtil.getLong(request, "queryId");
        String type = ReqUtil.getString(request, "queryType");
        FormQueryBean formQueryBean = null;
        if("query".equals(type)){
            formQueryBean =  formCacheManager.getQuery(queryId);
            if(formQueryBean == null || !FormService.checkRight(Enums.FormModuleAuthModuleType.Query, formQueryBean.getId(), AppContext.currentUserId(),formQueryBean.getFormId())){
                throw new BusinessException(ResourceUtil.getString("form.query.unauthorized.error"));
            }
        }else if("myQuery".equals(type)){
            formQueryBean=formQueryResultManager.toFormQueryBean(queryId);
            if(formQueryBean == null || !FormService.checkRight(Enums.FormModuleAuthModuleType.Query, formQueryBean.getQueryBean().getId(), AppContext.currentUserId(),formQueryBean.getFormId())){
                throw new BusinessException(ResourceUtil.getString("form.query.unauthorized.error"));
            }
        }
        AccessControlBean.getInstance().addAccessControl(ApplicationCategoryEnum.form, formQueryBean.getId().toString(), AppContext.currentUserId());
        mav.addObject("formBean", formQueryBean.getFormBean());
        mav.addObject("queryBean", formQueryBean);
        mav.addObject("rightStr", formQueryBean.getRightStr());
        // hasRight is true exactly when the rights string is not blank.
        mav.addObject("hasRight", Strings.isNotBlank(formQueryBean.getRightStr())?true:false);
        mav.addObject("queryResult", formQueryResultManager.listQuerySectionResult(formQueryBean, new HashMap<String,Object>()));
        return mav;
    }

    /**
     * 导出excel
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	public ModelAndView exportQueryResult(HttpServletRequest request, HttpServletResponse response) throws Exception{
        // Exports one page of results. page and size must be numeric request parameters. The
        // manager fills the FlipInfo with that page's rows, passing true as its third argument.
        Map m = ParamUtil.getJsonParams();
        String page = request.getParameter("page");
        FlipInfo fl = new FlipInfo(Integer.parseInt(page),Integer.parseInt(request.getParameter("size")));
        fl = formQueryResultManager.getQueryResult(fl, m, true);
        DataRecord dRecord = new DataRecord();
        // queryInfo is itself a JSON string nested in the parameters. Its baseInfo supplies formId
        // and queryId, and its show block supplies the column names and keys.
        Map<String, Object> params = (Map<String, Object>) JSONUtil.parseJSONString((String)m.get("queryInfo"));
        Map<String, Object> baseInfo = (Map<String, Object>)params.get("baseInfo");
        FormBean fb = formCacheManager.getForm(Long.parseLong(String.valueOf(baseInfo.get("formId"))));
        Long queryId = Long.parseLong(baseInfo.get("queryId").toString());
        Map<String, Object> show = (Map<String, Object>)params.get("show");
        String[] names = show.get("currentShowFieldNames").toString().split(",");
        for(int i=0;i<names.length;i++){
        	// A header containing "(" keeps the text after the first "(" and drops the last
        	// character. "Total(Amount)" becomes "Amount".
        	if(names[i].contains("(")){
        		names[i] = names[i].substring(names[i].indexOf("(")+1,names[i].length()-1);
        	}
        }
        dRecord.setColumnName(names);
        String[] keys =show.get("currentShowFields").toString().split(",");
        for(int i=0;i<keys.length;i++){
        	// A key with a dot keeps only the part after the first dot, so "main.name" becomes
        	// "name" and matches the row map keys.
        	if(keys[i].contains(".")){
        		keys[i] = keys[i].substring(keys[i].indexOf(".") + 1);
        	}
        }
        List<Map<String, Object>> list = fl.getData();
        Map<String, Integer> cellTypes = new HashMap<String, Integer>();
        // The Excel cell type is worked out once per column instead of once per row.
        for(String s : keys){
        	int t = FormUtil.toExcelFieldType(fb, s);
        	cellTypes.put(s, t);
        }
        for (Map<String, Object> mm : list) {
            DataRow dr = new DataRow();
            dRecord.addDataRow(dr);
            for (String s : keys) {
            	String data = null;
            	// A missing value stays null instead of becoming the text "null".
            	if(mm.get(s) != null){
            		data = String.valueOf(mm.get(s));
            	}
        		// Types of 100 and above are written as ReportDataCell objects with the type set
        		// on them; lower types go through the plain addDataCell(data, type).
        		if(cellTypes.get(s) >= 100){
        			DataCell dataCell = new ReportDataCell();
            		dataCell.setContent(data);
            		dataCell.setType(cellTypes.get(s));
            		dr.addDataCell(dataCell);
        		}else{
                    dr.addDataCell(data, cellTypes.get(s));
        		}
            }
        }
        dRecord.setTitle((String) m.get("queryExportName"));
        // The subtitle has two lines: the form name, then the query date.
        String subTitle = ResourceUtil.getString("form.base.formname.label") + ":" + fb.getFormName() + "\n"
                                + ResourceUtil.getString("form.query.querydate") + ":" + DateUtil.format(DateUtil.currentDate());
        dRecord.setSubTitle(subTitle);
        dRecord.setSheetName((String) m.get("queryExportName"));
        // The page number is appended to the file name, so exporting page 2 of "Sales" produces
        // "Sales_2".
        String fileName = (String) m.get("queryExportName") + "_" + page;
        fileToExcelManager.save(response, fileName, new DataRecord[] { dRecord });
        // After the workbook is written, the download record for this form, query and user is
        // removed, and the static ReportDataCell style map is cleared.
        formManager.removeDownloadRecord(fb.getId(), queryId, AppContext.currentUserId());
        ReportDataCell.clearStyleMap();
        return null;
    }

    public FormManager getFormManager() {
        return formManager;
    }

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    public FormQueryResultManager getFormQueryResultManager() {
        return formQueryResultManager;
    }

    public void setFormQueryResultManager(FormQueryResultManager formQueryResultManager) {
        this.formQueryResultManager = formQueryResultManager;
    }

    /**
     * formCacheManager has a setter but no getter.
     */
    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

	public FileToExcelManager getFileToExcelManager() {
		return fileToExcelManager;
	}

	public void setFileToExcelManager(FileToExcelManager fileToExcelManager) {
		this.fileToExcelManager = fileToExcelManager;
	}


	public void setDataRelationApi(DataRelationApi dataRelationApi) {
		this.dataRelationApi = dataRelationApi;
	}
	
	public void setBusinessManager(BusinessManager businessManager) {
		this.businessManager = businessManager;
	}


	public CAPFormManager getCapFormManager() {
		return capFormManager;
	}


	public void setCapFormManager(CAPFormManager capFormManager) {
		this.capFormManager = capFormManager;
	}
}
