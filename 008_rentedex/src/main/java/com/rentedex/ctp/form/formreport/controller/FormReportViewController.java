/*
 * Serves the form-statistics report pages. Most handlers read request parameters and check report
 * access. They then fill a parameter map with filter and state conditions, ask
 * FormReportViewManager for a Report, and copy its heads, rows, charts and subtitles into a
 * ModelAndView named under preUrl. A reportId may name either a report configuration or a saved
 * query (ReportSave): when getReportCfg returns null, the saved query's "@"-separated reportInfo
 * is split and the underlying report is loaded instead. saveMyQuery writes that same layout, so
 * readers and writer must agree on part order. The private getReport helper builds the Report for
 * the Excel export and DEE handlers.
 */
package com.rentedex.ctp.form.formreport.controller;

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
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.web.util.WebUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormUserFieldBean;
import com.rentedex.ctp.form.formreport.Constants4Report;
import com.rentedex.ctp.form.formreport.bo.ReportDataCell;
import com.rentedex.ctp.form.formreport.data.manager.FormReportPenetrateManager;
import com.rentedex.ctp.form.formreport.exception.FormReportColumnBigException;
import com.rentedex.ctp.form.formreport.exception.FormReportCountException;
import com.rentedex.ctp.form.formreport.exception.FormReportSQLException;
import com.rentedex.ctp.form.formreport.manager.FormAuthManager;
import com.rentedex.ctp.form.formreport.manager.FormReportViewManager;
import com.rentedex.ctp.form.formreport.manager.ReportSaveManager;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.formreport.po.ReportSave;
import com.rentedex.ctp.form.formreport.utils.FormReportUtils;
import com.rentedex.ctp.form.formreport.utils.ReportDesignUtils;
import com.rentedex.ctp.form.formreport.vo.ReportTreeBean;
import com.rentedex.ctp.form.modules.business.BusinessManager;
import com.rentedex.ctp.form.modules.component.ComponentManager;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.privilege.po.PrivMenu;
import com.rentedex.ctp.report.chart.RentedexChartUtils;
import com.rentedex.ctp.report.chart.bo.AnyChart;
import com.rentedex.ctp.report.chart.bo.Chart;
import com.rentedex.ctp.report.core.bo.Report;
import com.rentedex.ctp.report.data.bo.DataHead;
import com.rentedex.ctp.report.data.bo.DataObject;
import com.rentedex.ctp.report.data.bo.DataSet;
import com.rentedex.ctp.report.design.enums.ReportEnums;
import com.rentedex.ctp.report.design.enums.SumTypeEnum;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.design.po.ShowDetailCfg;
import com.rentedex.ctp.report.design.po.SumDataCfg;
import com.rentedex.ctp.report.enums.ReportTypeEnums;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.FileUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.v3x.common.security.AccessControlBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.ModelAndView;

import www.seeyon.com.utils.ReqUtil;

public class FormReportViewController extends BaseController {
	/**
	 * View-name prefix for most handlers; because it ends in a slash, appending "index" gives
	 * "ctp/form/formreport/form/queryReport/index".
	 */
	private final String preUrl = "ctp/form/formreport/form/queryReport/";
	private FormReportViewManager formReportViewManager;
	private FormReportPenetrateManager formReportPenetrateManager;
	/**
	 * Writes the DataRecord assembled by exportToExcel straight to the HTTP response as a
	 * spreadsheet download.
	 */
	private FileToExcelManager fileToExcelManager;
	/**
	 * Loads, creates, updates and deletes saved queries. Several handlers split the reportInfo
	 * string it returns on "@", so the layout written by saveMyQuery is a shared contract.
	 */
	private ReportSaveManager reportSaveManager;
	/**
	 * Receives each "|"-separated rightId through addRight in openShowReportQuery; no other
	 * handler here calls it.
	 */
	private CAPFormManager capFormManager;
	private FormAuthManager formAuthManager;
	private FormManager formManager;
	private DataRelationApi dataRelationApi;
	/**
	 * Used only in goIndexRight, to look up the menu resource code when the request arrives with
	 * srcFrom=bizconfig.
	 */
	private BusinessManager businessManager; // 业务配置管理

	public ReportSaveManager getReportSaveManager() {
		return reportSaveManager;
	}

	public void setReportSaveManager(ReportSaveManager reportSaveManager) {
		this.reportSaveManager = reportSaveManager;
	}

	public void setFormReportViewManager(FormReportViewManager formReportViewManager) {
		this.formReportViewManager = formReportViewManager;
	}

	public void setFormReportPenetrateManager(FormReportPenetrateManager formReportPenetrateManager) {
		this.formReportPenetrateManager = formReportPenetrateManager;
	}

	public FileToExcelManager getFileToExcelManager() {
		return fileToExcelManager;
	}

	public void setFileToExcelManager(FileToExcelManager fileToExcelManager) {
		this.fileToExcelManager = fileToExcelManager;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

	public void setDataRelationApi(DataRelationApi dataRelationApi) {
		this.dataRelationApi = dataRelationApi;
	}

	/**
	 * Renders one chart of a report for a portal section. The chart is matched by chartId among
	 * report.getChartList(), and only an AnyChart is accepted. Its JSON goes to the view as
	 * anyChart, with chartType passed through unchanged.
	 */
	public ModelAndView showFormReportChart(HttpServletRequest request, HttpServletResponse response) throws Exception{
		ModelAndView mav = new ModelAndView("ctp/form/formreport/form/section/formStatisticsChartSection");
		String reportId = ReqUtil.getString(request, "reportId");
		// On a failed permission check the handler writes an alert-and-close script to the
		// response and returns null, so no view is rendered.
		if(!formReportViewManager.checkFormReportAuth(AppContext.currentUserId(), Long.valueOf(reportId),false)){
			super.rendJavaScript(response, "alert('"
					+ ResourceUtil.getString("bizconfig.use.authorize.forbidden")
					+ "');window.close();parent.window.history.back();");
			return null;
		}
		String chartId = ReqUtil.getString(request, "chartId");
		String chartType = ReqUtil.getString(request, "chartType");
		Report report = null;
		Map params = new HashMap();
		// A null configuration means reportId is the id of a saved query, so the saved record is
		// loaded and its own reportId used to fetch the real configuration.
		ReportCfg reportCfg = formReportViewManager.getReportCfg(Long.valueOf(reportId));
        if(reportCfg == null){
            ReportSave reportSave = reportSaveManager.getReportSave(Long.valueOf(reportId));
            reportCfg = formReportViewManager.getReportCfg(reportSave.getReportId());
            // reportInfo holds up to four "@"-separated parts: user condition, state condition,
            // shown columns, and an optional row-sum type. This branch reads strs[2], so at least
            // three parts are required; with exactly three, the row-sum argument is null.
            String[] strs = reportSave.getReportInfo().split("@");
            String userCondition = strs[0];
          	String stateCon = strs[1];
        	params = FormReportUtils.getStatistics(stateCon,userCondition,strs[2],strs.length==4?strs[3]:null,reportCfg);
        	report = formReportViewManager.getReport(reportSave.getReportId(), params);
        }else{
        	FormBean formBean = formReportViewManager.getFormByReportCfg(reportCfg);
        	// For a plain report the form type is always set, and type-1 forms also get the fixed
        	// flag lists "0,1,3", "1,2,3" and "0,1,2" for finishedflag, state and ratifyflag.
        	params.put("formType", String.valueOf(formBean.getFormType()));
        	if(formBean.getFormType()==1){
        		params.put("finishedflag", "0,1,3");
        		params.put("state", "1,2,3");
        		params.put("ratifyflag", "0,1,2");
        	}
        	report = formReportViewManager.getReport(Long.valueOf(reportId), params);
        }
        // The loop stops at the first chart whose id string equals chartId, even if that chart is
        // not an AnyChart. In that case hasChart stays false and the BusinessException below is
        // thrown. For example, a matching line chart that is not an AnyChart yields the error
        // rather than a search further down the list.
        boolean hasChart = false;
		for (Chart chartIn : report.getChartList()) {
			if(!chartId.equals(chartIn.getId().toString())){
				continue;
			}
			if(chartIn instanceof AnyChart) {
				hasChart = true;
				mav.addObject("anyChart", chartIn.getChartJSON());
			}
			break;
		}
		if(!hasChart){
			throw new BusinessException("图表栏目找不到指定图表ID："+chartId);
		}
		mav.addObject("chartType", chartType);
		return mav;
	}
	/**
	 * 跳转到表单查询主页面
	 */
	public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Builds the left-hand report tree for the query home page. The tree is filtered by
		// category, form type, deletion flag and the current user's department and id.
		ModelAndView mav = new ModelAndView(preUrl + "index");
		Map<String, Object> params = new HashMap<String, Object>();
		// The selinfo JSON domain carries a search with keys condition, data and categoryId. A
		// "queryName" or "categoryName" condition adds a name filter and sets mysel. Any condition
		// is echoed back to the page through the ffselinfo attribute.
		Map selMap = ParamUtil.getJsonDomain("selinfo");
		String categoryId = ReqUtil.getString(request, "templateCategoryId");
		if (selMap.size() > 0) {
			Map<String, String> ffselinfo = new HashMap<String, String>();
			if ("queryName".equals(selMap.get("condition").toString())) {
				mav.addObject("mysel", "mysel");
				params.put("name", selMap.get("data").toString());
			} else if ("categoryName".equals(selMap.get("condition").toString())){
				params.put("categoryName", selMap.get("data").toString());
				mav.addObject("mysel", "mysel");
			}
			ffselinfo.put("condition", selMap.get("condition").toString());
			ffselinfo.put("data", selMap.get("data").toString());
			request.setAttribute("ffselinfo", ffselinfo);
			// The selinfo category is used only when the request has no templateCategoryId; if
			// both are blank, the category falls back to "1".
			if(Strings.isBlank(categoryId)){
				categoryId = selMap.get("categoryId").toString();
			}
		} 
		if(Strings.isBlank(categoryId)){
			categoryId = "1";
		}
		params.put("categoryId", categoryId);
		mav.addObject("categoryId", categoryId);

		// A non-empty formType other than the literal "null" is wrapped in angle brackets, so "3"
		// becomes "<3>"; otherwise the base form-type constant is used.
		String formType = ReqUtil.getString(request, "formType",null);
		if(!StringUtils.isEmpty(formType) && !"null".equals(formType)){
			formType = "<"+formType+">";
		}else{
			formType = Constants4Report.BASE_FORMTYPE;
		}
		//GOV公文业务单报表动态查询拦截
		String fromGovdoc = ReqUtil.getString(request, "fromGovdoc",null);
		// fromGovdoc=true replaces whatever form type was derived above with the
		// government-document constant.
		if("true".equals(fromGovdoc)){
			formType = Constants4Report.GOVDOC_FORMTYPE;
			mav.addObject("fromGovdoc", "true");
		}
		params.put("formType", formType);
		// Only undeleted reports in the form-statistics first category are searched.
		params.put("deleteFlag", 0);
		params.put("firstCategory", ReportTypeEnums.FormStatistics.getKey());
		// sql查询条件：部门、登录人id
		params.put("Departmentid", AppContext.getCurrentUser().getDepartmentId());
		params.put("Memberid", AppContext.getCurrentUser().getId());

		// The manager returns the tree with one extra trailing entry whose name is exposed as
		// reportSize. That entry is removed before the rest becomes ffleftTree. The list must hold
		// at least one element, or get(size-1) throws.
		List<ReportTreeBean> lstReportBean = formReportViewManager.findSingleReportListTree(params);
		ReportTreeBean reportTreeBean = lstReportBean.get(lstReportBean.size() - 1);
		request.setAttribute("reportSize", reportTreeBean.getName());
		lstReportBean.remove(reportTreeBean);
		request.setAttribute("ffleftTree", lstReportBean);
		// The view receives the raw request formType, not the bracketed value that was used for
		// the query.
		mav.addObject("formType", ReqUtil.getString(request, "formType"));
		return mav;
	}

	/**
	 * 查询表单查询方案信息
	 */
	public ModelAndView getContent(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Loads a report's configuration and passes the data-content view its ids, a default
		// process state, its charts and whether a user-input condition exists.
		ModelAndView mav = new ModelAndView(preUrl + "data_content");
		String reportId = ReqUtil.getString(request, "reportId");
		String formMasterId = ReqUtil.getString(request, "formMasterId");
		//获取报表配置
		ReportCfg reportCfg = formReportViewManager.getReportCfg(Long.valueOf(reportId));
		mav.addObject("reportId", reportId);	
		mav.addObject("formMasterId", formMasterId);		
		// An empty state map is passed, so stateCon is whatever default process state
		// FormReportUtils derives with no flags set.
		String stateCon = JSONUtil.toJSONString(FormReportUtils.getFormProcessState(new HashMap()));
		mav.addObject("stateCon",stateCon);
        // An empty chart list is sent as null, letting the page test for the absence of charts.
        mav.addObject("charts", reportCfg.getChartCfgList().size()==0?null:reportCfg.getChartCfgList());
        // getUserInputConditionCfg must return non-null here; hasUserInput is true only when its
        // formula XML is non-blank.
        boolean hasUserInput = StringUtils.isNotBlank(reportCfg.getUserInputConditionCfg().getFormulaXml());
        mav.addObject("hasUserInput", hasUserInput);
		return mav;
	}

	/**
	 * 判断模板有效性及栏目访问权限
	 * @throws Exception
	 */
	private ModelAndView isAccess(ModelAndView mav, String reportId, HttpServletResponse response)
	throws Exception{
		// Access is denied when the definition is flagged deleted (deleteFlag 1), or when its form
		// is missing, still a draft or disabled. It is also denied whenever formAuthManager
		// rejects the report. A null definition skips the first checks, leaving only the
		// formAuthManager test. On denial an alert script is written and null is returned;
		// otherwise the passed view comes back unchanged.
		Boolean hasAccess = true;
		//处理模板被删除的情况
		ReportDefinition definition = formReportViewManager.getReportDefinition(Long.valueOf(reportId));
		if(definition != null) {
			if(definition.getDeleteFlag().intValue() == 1) {
				hasAccess = false;
			}
			//查询栏目关联的表单被删除、为草稿或已停用时无权访问
			FormBean formBean = formManager.getForm(definition.getFormId());
			if(formBean == null || formBean.getState() == Enums.FormStateEnum.draft.getKey() || formBean.getUseFlag() == Enums.FormUseFlagEnum.disabled.getKey()) {
					hasAccess = false;
			}
		}
		if(!formAuthManager.isFormAccess(Long.valueOf(reportId))|| !hasAccess){
			super.rendJavaScript(response, "alert('"
					+ ResourceUtil.getString("bizconfig.use.authorize.forbidden")
					+ "');window.close();parent.window.history.back();");
			return null;
		}
		return mav;
	}

	/**
	 * 调整到dee编辑报表
	 *
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView toDee(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Sends the report built by getReport to the DEE integration and always renders the
		// dee_error view. meg is 0 when toDee returns normally and 1 when it throws.
		Map curMap = getReport(request);
		ModelAndView mav = new ModelAndView(preUrl + "dee_error");
		Report report = (Report) curMap.get("report");
		try {
			formReportViewManager.toDee(report);
			mav.addObject("meg", 0);
		} catch (Exception e) {
			logger.error("调用dee失败,失败信息为：" + e);
			mav.addObject("meg", 1);
		}
		return mav;
	}

	/**
	 * 获取报表
	 * 
	 * @param request
	 * @throws BusinessException
	 */
	private Map getReport(HttpServletRequest request) throws BusinessException {
		// Returns a map with "mav" (an index view carrying formName and currentDate), "report" and
		// "subTitle". When the user-condition query throws BusinessException, the map holds
		// "error" and "mav" only. A saved query id overrides the request's userCondition and
		// stateCon. Precedence is then: userCondition, userFastCon, and finally the default state
		// list. Only the first branch converts a BusinessException into an error entry; the other
		// two let it propagate.
		Map curMap = new HashMap();
		ModelAndView mav = new ModelAndView(preUrl + "index");
		String userCondition = request.getParameter("userCondition");
		String userFastCondition = ReportUtils.replaceTag(ReqUtil.getString(request, "userFastCon"));
		String stateCon = request.getParameter("stateCon");
		String reportSaveId = request.getParameter("reportSaveId");
		String reportIdStr = ReqUtil.getString(request, "reportId");
		Long reportId = Long.valueOf(reportIdStr);
		// Each newDataList value is a JSON-encoded ColumnCfg. The parsed list becomes
		// show_data_list, and summaryType is stored as sum_data.
		String[] newDataListStrs = request.getParameterValues("newDataList");
		String summaryType = request.getParameter("summaryType");
		List<ColumnCfg> newDataList = new ArrayList<ColumnCfg>();
		if (newDataListStrs != null) {
			for (String str : newDataListStrs) {
				newDataList.add(JSONUtil.parseJSONString(str, ColumnCfg.class));
			}
		}
		Map params = new HashMap();
		// 参数决定后续是否允许继续查询
		String isContinue = request.getParameter("isContinue");
		params.put("isContinue", isContinue);
		Report report = null;
		String subTitle = "";
		params.put("show_data_list", newDataList);
		params.put("sum_data", summaryType);
		// Only the first two parts of the saved reportInfo (user condition and state condition)
		// are used here; the saved column list and row-sum type are ignored.
		if (StringUtils.isNotEmpty(reportSaveId)) {
			String[] strs = reportSaveManager.getReportSave(Long.parseLong(reportSaveId)).getReportInfo().split("@");
			userCondition = strs[0];
			stateCon = strs[1];
		} 
		// getStatistics receives null for the column list, row-sum type and configuration, so only
		// condition and state entries are merged into params.
		if (userCondition != null) {
			params.putAll(FormReportUtils.getStatistics(stateCon,userCondition, null,null,null));
			params.put("formType", ReqUtil.getString(request, "formType"));
			try {
				report = formReportViewManager.getReport(reportId, params);
			} catch (BusinessException e) {
				logger.error("#report#获取单表统计数据异常!", e);
				curMap.put("error", e.getLocalizedMessage());
				curMap.put("mav", mav);
				return curMap;
			}
		} else if(userFastCondition!=null){
			// Fast conditions are translated into query parameters by ReportDesignUtils before the
			// raw field values are collected below.
			params.putAll(ReportDesignUtils.getUserFieldConditionMap(userFastCondition,stateCon));
			params.put("formType", ReqUtil.getString(request,"formType"));
			List<Map<String,Object>> userFastCon = new ArrayList<Map<String,Object>>();
			try{
				// A parse failure is only logged, leaving the empty list, so no userFastCon entry
				// gets values; a parse that returns null skips the block.
				userFastCon = (List)JSONUtil.parseJSONString(userFastCondition);
			}catch(Exception e){logger.error(e.getMessage(), e);}
			// Each fast condition becomes a bracketed key mapped to its value, with null turned
			// into "". For example, user_fieldName "amount" with fieldValue null gives "[amount]"
			// -> "".
			if(userFastCon!=null){
				Map<String, String> m = new HashMap<String, String>();
				for(Map<String, Object> mo:userFastCon){
					m.put("["+mo.get("user_fieldName").toString()+"]", (String)Strings.escapeNULL(mo.get("fieldValue"), ""));
				}
				params.put("userFastCon",m);
			}
			report = formReportViewManager.getReport(reportId,params);
		} else{
			params.put("state", "1,2,3");
			params.put("formType", ReqUtil.getString(request,"formType"));
			report = formReportViewManager.getReport(reportId,params);
		}
		// The subtitle is the formName value followed by a newline, with the currentDate value
		// appended, in the order the subtitle maps yield them. For example, formName "Orders" seen
		// first gives "Orders\n" plus the date text.
		for (Map<String, String> map : report.getSubTitles()) {
			for (Object entryObj : map.entrySet()) {
				if (entryObj instanceof Map.Entry) {
					if ("formName".equals(((Map.Entry) entryObj).getKey())) {
						subTitle += ((Map.Entry) entryObj).getValue() + "\n";
						mav.addObject("formName", ((Map.Entry) entryObj).getValue());
					}
					if ("currentDate".equals(((Map.Entry) entryObj).getKey())) {
						subTitle += ((Map.Entry) entryObj).getValue();
						mav.addObject("currentDate", ((Map.Entry) entryObj).getValue());
					}
				}
			}
		}
		// The same mav instance is returned even on success; exportToExcel uses it as the fallback
		// view if the Excel write fails.
		curMap.put("mav", mav);
		curMap.put("report", report);
		curMap.put("subTitle", subTitle);
		return curMap;
	}

	/**
	 * 表单统计右侧查询
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView goIndexRight(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Prepares the right-hand query page for one report. The page gets its fields,
		// user-condition HTML, state-flag choices, charts, DEE availability, summary settings and,
		// for saved or data-relation queries, the stored conditions to pre-fill.
		logger.info("#report#进入表单统计菜单");
		ModelAndView mav = new ModelAndView(preUrl + "index_right");
		Long reportId = ReqUtil.getLong(request, "reportId");
		// Unauthorized users get the alert-and-back script and a null view, before any
		// configuration is read.
		if(!formReportViewManager.checkFormReportAuth(AppContext.currentUserId(), reportId,false)){
			super.rendJavaScript(response, "alert('"
					+ ResourceUtil.getString("bizconfig.use.authorize.forbidden")
					+ "');window.close();parent.window.history.back();");
			return null;
		}
		mav.addObject("stateLabel", FormulaEnums.SystemDataField.approvalState);
		mav.addObject("ratifyLabel", FormulaEnums.SystemDataField.ratifyState);
		ReportCfg reportCfg = formReportViewManager.getReportCfg(reportId);
        String type = ReqUtil.getString(request, "type");
        Map<String,String> stateMap = new HashMap<String, String>();
        // When reportId is a saved query id, reportId is switched to the underlying report and
        // type is forced to "myQuery". The saved state condition is then exposed as ffstateTr.
        if(reportCfg == null){
            ReportSave reportSave = reportSaveManager.getReportSave(reportId);
            reportId = reportSave.getReportId();
            reportCfg = formReportViewManager.getReportCfg(reportId);
            type = "myQuery";
            // The saved user condition is run through getStatistics only to pull out finishedflag,
            // ratifyflag and state. Just the flags present in the result are copied into stateMap.
            String[] strs = reportSave.getReportInfo().split("@");
            Map<String,String> stateTr = (Map)JSONUtil.parseJSONString(strs[1]);
            request.setAttribute("ffstateTr",stateTr);
           	Map map = FormReportUtils.getStatistics(null,strs[0],null,null,null);
           	if(null!=map.get("finishedflag"))
           		stateMap.put("finishedflag", map.get("finishedflag").toString());
           	if(null!=map.get("ratifyflag"))
           		stateMap.put("ratifyflag", map.get("ratifyflag").toString());
           	if(null!=map.get("state"))
           		stateMap.put("state", map.get("state").toString());
            // The saved parts are echoed for pre-filling: part 0 as infoxml, part 2 as
            // saveShowDataList, and part 3 as saveRowSumType, or "" when only three parts exist.
            mav.addObject("infoxml", reportSave.getReportInfo().split("@")[0]);
            mav.addObject("reportSave", reportSave);
            mav.addObject("saveShowDataList",reportSave.getReportInfo().split("@")[2]);	
            mav.addObject("saveRowSumType",strs.length==4?strs[3]:"");	
        } else if ("drQuery".equals(type)) {
            // For data-relation queries the conditions come from dataRelationApi and are
            // serialized into infoxml; masterId stays null when the request value is blank.
            Long drPoId = ReqUtil.getLong(request, "drPoId");
            Long affairId = ReqUtil.getLong(request,"affairId");
            String cacheId = ReqUtil.getString(request, "cashId");
            String masterStrId= ReqUtil.getString(request,"masterId");
            Long masterId = null;
            if (Strings.isNotBlank(masterStrId))
            masterId = Long.parseLong(masterStrId);
            List<Map<String,Object>> userConditionList=dataRelationApi.findFormStatMoreCond(drPoId, affairId, masterId, cacheId);
            mav.addObject("infoxml", JSONUtil.toJSONString(userConditionList));

        }
        // ACL用户访问控制add
        AccessControlBean.getInstance().addAccessControl(ApplicationCategoryEnum.form, reportId.toString(),AppContext.currentUserId());
		// The DEE entry is offered only when the dee plugin is installed and the sys_isA6Ver flag
		// is false.
		mav.addObject("deeId", reportCfg.getDeeId());
		if(AppContext.hasPlugin("dee") && !(Boolean)SysFlag.sys_isA6Ver.getFlag()){
			mav.addObject("dee", true);
		}
		mav.addObject("type", type);
		mav.addObject("reportId", reportId);
		// Fields allowed as custom conditions, and a map of their display names, are sent to the
		// view.
		List<FormFieldBean> fields = formReportViewManager.findCustomReportListField(reportCfg);
		mav.addObject("fieldSize", fields.size());
		mav.addObject("fields", fields);
		Map<String,String> customSelfConditionMap =	formReportViewManager.findCustomReportTrueNameField(reportCfg , fields);
		mav.addObject("customSelfConditionMap", customSelfConditionMap);
		FormBean formBean = formReportViewManager.getFormByReportCfg(reportCfg);
		mav.addObject("formBean", formBean);
		mav.addObject("formid", formBean.getId());
		// The user-input condition XML is loaded into a formula bean built from the form. A load
		// failure is only logged, and rendering continues with whatever the bean holds.
		FormFormulaBean ffb = new FormFormulaBean(formBean);
		if(reportCfg.getUserInputConditionCfg() != null && reportCfg.getUserInputConditionCfg().getFormulaXml() !=null){
			try{
				ffb.loadFromXml(reportCfg.getUserInputConditionCfg().getFormulaXml());
			}catch(Exception e){
				logger.error("用户输入条件loadFormula对象失败！",e);
		}
		}
		// getFilterUserField selects user fields against the loaded formulas. When any remain,
		// their SQL field names are set from the formula and the component manager renders their
		// input HTML.
		List<FormUserFieldBean> userFieldList = FormReportUtils.getFilterUserField(ffb.getFormulaBeanList(),reportCfg.getUserFieldList());
		String userFieldTable = null;
		if(!CollectionUtils.isEmpty(userFieldList)){
			ComponentManager cm = (ComponentManager)AppContext.getBean("componentManager");
			FormUtil.setFieldNameByUserCondition(ffb.getExecuteFormulaForSQL(),userFieldList);
			userFieldTable = cm.getUserFormConditionHTML(formBean.getId(), userFieldList);
			// Turns every "comp enumselect" class string into "enumselect" in the generated
			// markup.
			userFieldTable = userFieldTable.replaceAll("comp enumselect", "enumselect");
		}
		boolean hasFastCondition = false;
		// hasFastCondition is true when the user-input condition configuration reports itself as
		// not null via checkNull.
		if(!reportCfg.getUserInputConditionCfg().checkNull())hasFastCondition = true;	
		String rowSumType ="";
        // rowSumType ends as the calcType of the last SumDataCfg whose sumType equals the row
        // value. For example, two row entries with calcType A then B give B; no row entry leaves
        // "".
        for(int i=0;i<reportCfg.getSumDataList().size();i++){
            if(SumTypeEnum.row.getValue().equals(((SumDataCfg) reportCfg.getSumDataList().get(i)).getSumType())){
                rowSumType = ((SumDataCfg) reportCfg.getSumDataList().get(i)).getCalcType();
            }
        }
   
		mav.addObject("hasFastCondition", hasFastCondition);		
		mav.addObject("userFieldTable", userFieldTable);
		mav.addObject("isAcross", reportCfg.getReportHeadCfg().isAcrossReport());
		mav.addObject("charts", reportCfg.getChartCfgList().size()==0?null:reportCfg.getChartCfgList());
		mav.addObject("fromPortal",Strings.escapeNULL(request.getParameter("fromPortal"), "false"));
		mav.addObject("showDataList",JSONUtil.toJSONString(reportCfg.getShowDataList()));
		mav.addObject("rowSumType",rowSumType);
		//获取GOV公文表单类型
        Integer[] govdocFormEnum = new Integer[]{Enums.FormType.govDocSendForm.getKey(),
				Enums.FormType.govDocReceiveForm.getKey(), 
				Enums.FormType.govDocSignForm.getKey(), 
				Enums.FormType.govDocExchangeForm.getKey()};
		// State-flag choices are prepared only for type-1 and government-document forms. Their
		// defaults come from the system condition formula.
		if(formBean.getFormType() == 1||ArrayUtils.contains(govdocFormEnum, formBean.getFormType())){
			FormFormulaBean ffbsys = new FormFormulaBean(formBean);
			if(null!=reportCfg.getSystemConditionCfg().getFormulaXml()){
				ffbsys.loadFromXml(reportCfg.getSystemConditionCfg().getFormulaXml());
			}
			// For a saved query stateMap keeps the flags read from the saved condition; otherwise
			// it is replaced by the flags extracted from the system condition SQL.
			if(!"myQuery".equals(type)){
				stateMap = FormulaUtil.getFormDataState(ffbsys.getExecuteFormulaForSQL(false));
			}
			mav.addObject("stateCon", JSONUtil.toJSONString(FormReportUtils.getFormProcessState(stateMap)));
			mav.addObject("finishedFlagValues", JSONUtil.toJSONString(FormReportUtils.getStateList(stateMap.get("finishedflag"))));
			mav.addObject("stateValues", JSONUtil.toJSONString(FormReportUtils.getStateList(stateMap.get("state"))));
			mav.addObject("ratifyFlagValues", JSONUtil.toJSONString(FormReportUtils.getStateList(stateMap.get("ratifyflag"))));
			String _stateCon = JSONUtil.toJSONString(FormReportUtils.getFormProcessState(stateMap));
			mav.addObject("stateCon",_stateCon);
			List<Integer> finishedFlagValues = FormReportUtils.getStateList(stateMap.get("finishedflag"));
			List<Integer> stateValues = FormReportUtils.getStateList(stateMap.get("state"));
			List<Integer> ratifyFlagValues = FormReportUtils.getStateList(stateMap.get("ratifyflag"));
			mav.addObject("finishedFlagValues", JSONUtil.toJSONString(finishedFlagValues));
			mav.addObject("stateValues", JSONUtil.toJSONString(stateValues));
			mav.addObject("ratifyFlagValues", JSONUtil.toJSONString(ratifyFlagValues));
		}
		//获取公文表单类型，公文特殊处理专用
		String govformType = "";
		// Government-document forms are marked "edoc" so the page can branch on them.
		if(ArrayUtils.contains(govdocFormEnum, formBean.getFormType())){
			govformType = "edoc";
		}
		mav.addObject("govformType", govformType);
		/*****************业务配置关联 start ********************/
		String srcFrom = ReqUtil.getString(request, "srcFrom");
		// Only bizconfig requests with a non-blank menuId look up the menu resource; its code is
		// added when the resource is found.
		if("bizconfig".equals(srcFrom)){
			String menuId = ReqUtil.getString(request, "menuId");
			if(Strings.isNotBlank(menuId)){
			PrivMenu resource = businessManager.getPrivResourceByMenuId(Long.valueOf(menuId), reportId, Enums.SourceType.SOURCE_TYPE_REPORT);
			if(resource!=null){
				mav.addObject("code", resource.getResourceCode());
				}
			}
		}
		/*****************业务配置关联 end ********************/
		return mav;
	}

	/**
	 * 门户表单统计查询
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception 
	 */
	public ModelAndView showReportGridFromPortal(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Portal variant of the grid view. It rebuilds the report without request conditions, caps
		// it at 50 rows and exposes heads, rows and charts as objects and JSON. fromPortal is
		// always "1".
		ModelAndView mav = new ModelAndView(preUrl + "index_right_grid");
		mav.addObject("fromPortal", "1");
		String stateCon = null;
		String userCondition = null;
		String hasUserCondition =  "false";
		String reportId = ReqUtil.getString(request, "reportId");
		// On denial the script only closes the window, with no history.back as in the other
		// handlers.
		if(!formReportViewManager.checkFormReportAuth(AppContext.currentUserId(), Long.valueOf(reportId),false)){
			super.rendJavaScript(response, "alert('"+ResourceUtil.getString("bizconfig.use.authorize.forbidden")+ "');window.close();");
			return null;
		}
		ReportCfg reportCfg = formReportViewManager.getReportCfg(Long.valueOf(reportId));
		Report report = null;
		Map params = new HashMap();
        // Saved-query branch: reportId is replaced by the underlying report id, so the later ACL
        // entry and reportId model value refer to that report. hasUserCondition is "true".
        if(reportCfg == null){
            ReportSave reportSave = reportSaveManager.getReportSave(Long.valueOf(reportId));
            reportId = reportSave.getReportId().toString();
            reportCfg = formReportViewManager.getReportCfg(reportSave.getReportId());
            String[] strs = reportSave.getReportInfo().split("@");
            hasUserCondition = "true";
            userCondition =strs[0];
        	stateCon = strs[1];
	        FormBean formBean = formReportViewManager.getFormByReportCfg(reportCfg);
			// All four saved parts and the configuration go to getStatistics, so saved columns and
			// row-sum type also apply here.
			params = FormReportUtils.getStatistics(strs[1],strs[0],strs[2],strs.length==4?strs[3]:null,reportCfg);
	        // formType is stored as the Integer from the form bean here, whereas the
	        // request-driven handlers store a String.
	        params.put("formType",formBean.getFormType());
			// A BusinessException returns the view with only fromPortal and error set, skipping
			// the ACL registration.
			try {
	            report = formReportViewManager.getReport(Long.valueOf(reportId),params);
	        } catch (BusinessException e) {
	            logger.error("#report#获取单表统计数据异常!", e);
	            mav.addObject("error", e.getLocalizedMessage());
	            return mav;
	        }
        }else{
        	FormBean formBean = formReportViewManager.getFormByReportCfg(reportCfg);
        	stateCon = "";
        	params.put("formType", formBean.getFormType());
        	// The master table configuration's name is parsed as the form id, so it must be
        	// numeric.
        	long formId = Long.valueOf(reportCfg.getQuerySourceCfg().getTableListCfg().getMasterFormTableCfg().getName());
	        StringBuilder rightId =  new StringBuilder();
        	List<ShowDetailCfg> listdetailCfg = reportCfg.getFormShowDetailCfg().getShowDetailList();
        	// rightId joins each detail's "viewId.displayId" with "_". For example, details (1,2)
        	// and (3,4) give "1.2_3.4". The StringBuilder itself is stored in params.
        	for(int i=0; i < listdetailCfg.size();i++){
        		ShowDetailCfg showDetailCfg = listdetailCfg.get(i);
        		rightId.append(showDetailCfg.getViewId().toString()+"."+
        				showDetailCfg.getDisplayId().toString());
        		if(i<listdetailCfg.size()-1){
        			rightId.append("_");
        		}
        	}
        	params.put("rightId", rightId);
			params.put("formId", formId);
			//获取GOV公文表单类型
	        Integer[] govdocFormEnum = new Integer[]{Enums.FormType.govDocSendForm.getKey(),
					Enums.FormType.govDocReceiveForm.getKey(), 
					Enums.FormType.govDocSignForm.getKey(), 
					Enums.FormType.govDocExchangeForm.getKey()};
			if(formBean.getFormType() == 1||ArrayUtils.contains(govdocFormEnum, formBean.getFormType())){
				FormFormulaBean ffbsys = new FormFormulaBean(formBean);
				if(null!=reportCfg.getSystemConditionCfg().getFormulaXml()){
					ffbsys.loadFromXml(reportCfg.getSystemConditionCfg().getFormulaXml());
					}
				Map<String, String> stateMap = FormulaUtil.getFormDataState(ffbsys.getExecuteFormulaForSQL(false));
				// When the system condition yields no flags, the fixed default lists for state,
				// ratifyflag and finishedflag are used instead.
				if(stateMap.isEmpty()){
					stateMap.put("state", "1,2,3");
					stateMap.put("ratifyflag", "0,1,2");
					stateMap.put("finishedflag", "0,1,3");
				}
				params.putAll(stateMap);
				report = formReportViewManager.getReport(Long.valueOf(reportId),params);
			} else if(formBean.getFormType() == 4) {//数据表
				// Data-table forms (type 4) replace the Integer formType with the String "4" and
				// get no state filter.
				params.put("formType", "4");
				report = formReportViewManager.getReport(Long.valueOf(reportId),params);
			} else {
				// Every other form type is filtered only by the fixed state list.
				params.put("state", "1,2,3");
				report = formReportViewManager.getReport(Long.valueOf(reportId),params);
			}
        }
		// Only the first 50 row lists are kept for the portal; smaller results pass through
		// unchanged.
		if(report.getDataSet().getDataObjectList().size() > 50) {//门户展现取50条数据
			List<List<DataObject>> resultList = report.getDataSet().getDataObjectList().subList(0, 50);
			report.getDataSet().setDataObjectList(resultList);
		}
		
		// ACL用户访问控制add
		AccessControlBean.getInstance().addAccessControl(ApplicationCategoryEnum.form, reportId.toString(),AppContext.currentUserId());
		//最大为50条
		mav.addObject("headList",report.getDataSet().getDataHeadList());
		mav.addObject("dataList",report.getDataSet().getDataList());
		mav.addObject("reportId",reportId);
		mav.addObject("dataHeadList",JSONUtil.toJSONString(report.getDataSet().getDataHeadList()));
		mav.addObject("dataObjecList",JSONUtil.toJSONString(report.getDataSet().getDataObjectList()));
		mav.addObject("chartList", JSONUtil.toJSONString(report.getChartList()));
		mav.addObject("hasUserCondition", hasUserCondition);
		mav.addObject("userCondition",userCondition);
		mav.addObject("stateCon", stateCon);
        // headSize is the number of non-crossing head columns, which the grid uses to lay out the
        // header.
        mav.addObject("headSize",report.getReportCfg().getReportHeadCfg().getNoCrossColumns().size());
		return mav;
	}
	/**
	 * 根据用户权限查询表单统计结果
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView showReportGrid(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Main grid query. It builds the report from saved, user, fast or state conditions and
		// reports failures through error, prompt and isError. On success it records the report or
		// saved query as recently used and sets the displayed name.
		ModelAndView mav = new ModelAndView(preUrl + "index_right_grid");
		mav.addObject("fromPortal",Strings.escapeNULL(request.getParameter("fromPortal"), "0"));
		String userCondition = request.getParameter("userCondition");
		String userFastCondition = ReportUtils.replaceTag(ReqUtil.getString(request, "userFastCon"));
		String stateCon = request.getParameter("stateCon");
		String reportSaveId = request.getParameter("reportSaveId");
		// reportSaveId supplies stored conditions. reportSaveId_ is used only at the end, to mark
		// a saved query as recent and to take its name.
		String reportSaveId_ = request.getParameter("reportSaveId_");
		String reportIdStr = request.getParameter("reportId");
		String formMasterId = request.getParameter("formMasterId");
		Long reportId = Long.valueOf(reportIdStr);
		String[] newDataListStrs = request.getParameterValues("newDataList");
		String summaryType = request.getParameter("summaryType");
		List<ColumnCfg> newDataList = new ArrayList<ColumnCfg>();
		// A present but empty newDataList array is treated like an absent one.
		if (newDataListStrs != null && newDataListStrs.length != 0) {
			for (String str : newDataListStrs) {
				newDataList.add(JSONUtil.parseJSONString(str, ColumnCfg.class));
			}
		}
		if(StringUtils.isNotEmpty(formMasterId)){
			mav.addObject("formMasterId", formMasterId);
		}
		Map params = new HashMap();
		String isContinue = request.getParameter("isContinue");
		// 参数决定后续是否允许继续查询
		params.put("isContinue", isContinue);
		String source = ReqUtil.getString(request,"source");
		params.put("source",source);
		Report report = null;
		params.put("show_data_list", newDataList);
		params.put("sum_data", summaryType);
		if(StringUtils.isNotEmpty(formMasterId)){
			params.put("formMasterId", formMasterId);
		}
		// The literal string "null" is treated as no saved query.
		if (StringUtils.isNotEmpty(reportSaveId) && !("null".equals(reportSaveId))) {
			String[] strs = reportSaveManager.getReportSave(Long.parseLong(reportSaveId)).getReportInfo().split("@");
			userCondition = strs[0];
			stateCon = strs[1];
		}
		String hasUserCondition = "false";
		boolean isError = false;
		// Branch precedence: userCondition, then userFastCon, then a raw stateCon JSON map, then
		// the default state list. Only the first two catch the report exceptions.
		if (userCondition != null) {
			hasUserCondition = "true";
			params.putAll(FormReportUtils.getStatistics(stateCon,userCondition,null,null,null));
			params.put("formType", ReqUtil.getString(request, "formType"));
			try {
				report = formReportViewManager.getReport(reportId, params);
			}catch(FormReportSQLException e){
			    mav.addObject("error","表单统计异常："+e.getLocalizedMessage());
			    isError = true;
			}catch(FormReportCountException e ){
			    // Count and column-size failures keep their message, as error or prompt
			    // respectively. They stop rendering only when isContinue is not "true";
			    // Boolean.valueOf ignores case and treats null as false.
			    mav.addObject("error", e.getLocalizedMessage());
			    if(!Boolean.valueOf(isContinue)){
	                isError = true;
	            }
			}catch(FormReportColumnBigException e ){
			    mav.addObject("prompt", e.getLocalizedMessage());
			    if(!Boolean.valueOf(isContinue)){
	                isError = true;
	            }
			}catch (BusinessException e) {
				logger.error("#report#获取单表统计数据异常!", e);
				mav.addObject("error", e.getLocalizedMessage());
				isError = true;
			}
		} else if(userFastCondition!=null){
			List<Map<String,Object>> userFastCon = new ArrayList<Map<String,Object>>();
			try{
				// A parse failure is only logged; the empty list then adds an empty userFastCon
				// map.
				userFastCon = (List)JSONUtil.parseJSONString(userFastCondition);
			}catch(Exception e){logger.error(e.getMessage(), e);}
			if(userFastCon!=null){
				Map<String, String> m = new HashMap<String, String>();
				for(Map<String, Object> mo:userFastCon){
					m.put("["+mo.get("user_fieldName").toString()+"]", (String)Strings.escapeNULL(mo.get("fieldValue"), ""));
				}
				params.put("userFastCon",m);
			}
			params.putAll(ReportDesignUtils.getUserFieldConditionMap(userFastCondition,stateCon));
			params.put("formType", ReqUtil.getString(request,"formType"));
			try{
				report = formReportViewManager.getReport(reportId,params);
			}catch(FormReportSQLException e){
	             mav.addObject("error","表单统计异常："+e.getLocalizedMessage());
	             isError = true;
	        }catch(FormReportCountException e ){
	             mav.addObject("error", e.getLocalizedMessage());
	             if(!Boolean.valueOf(isContinue)){
	                 isError = true;
	             }
	        }catch(FormReportColumnBigException e ){
	             mav.addObject("prompt", e.getLocalizedMessage());
	             if(!Boolean.valueOf(isContinue)){
	                 isError = true;
	             }
	        }catch (BusinessException e) {
	             logger.error("#report#获取单表统计数据异常!", e);
	             mav.addObject("error", e.getLocalizedMessage());
	             isError = true;
	        }
		} else if(stateCon!=null){
		    // stateCon is parsed as a JSON object and its entries are merged into params as-is;
		    // this branch has no exception handling.
		    params.putAll((Map)JSONUtil.parseJSONString(stateCon));
            params.put("formType", ReqUtil.getString(request,"formType"));
			report = formReportViewManager.getReport(reportId,params);
		} else{
			// With no condition of any kind, only the fixed state list filters the data.
			params.put("state", "1,2,3");
			params.put("formType", ReqUtil.getString(request,"formType"));
			report = formReportViewManager.getReport(reportId,params);
		}
		// 统计出错时直接返回
		if(isError){
		    mav.addObject("isError", true);
		    return mav;
		}
		
		mav.addObject("hasUserCondition", hasUserCondition);
		for (Map<String, String> map : report.getSubTitles()) {
			for (Object entryObj : map.entrySet()) {
				if (entryObj instanceof Map.Entry) {
					if ("formName".equals(((Map.Entry) entryObj).getKey())) {
						mav.addObject("formName", ((Map.Entry) entryObj).getValue());
					}
					if ("currentDate".equals(((Map.Entry) entryObj).getKey())) {
						mav.addObject("currentDate", ((Map.Entry) entryObj).getValue());
					}
				}
			}
		}
		
		 // formType here is the request string, so it must parse as an integer when non-blank.
		 // Government-document types become "edoc".
		 String formType = params.get("formType") == null ? "" :(String) params.get("formType");
		 Integer[] govdocFormEnum = new Integer[]{Enums.FormType.govDocSendForm.getKey(),
				Enums.FormType.govDocReceiveForm.getKey(), 
				Enums.FormType.govDocSignForm.getKey(), 
				Enums.FormType.govDocExchangeForm.getKey()};
		String govformType = "";
		if(StringUtils.isNotBlank(formType) && ArrayUtils.contains(govdocFormEnum, Integer.parseInt(formType))){
			govformType = "edoc";
		}
		mav.addObject("govformType", govformType);
		
		DataSet dataSet = report.getDataSet();
		
		mav.addObject("userFastCondition",userFastCondition);
		mav.addObject("userCondition",userCondition);
		mav.addObject("headList",dataSet.getDataHeadList());
		mav.addObject("dataList",dataSet.getDataList());
		mav.addObject("reportId",reportId);
		mav.addObject("reportSaveId",reportSaveId);
		mav.addObject("dataHeadList",JSONUtil.toJSONString(report.getDataSet().getDataHeadList()));
		mav.addObject("dataObjecList",JSONUtil.toJSONString(report.getDataSet().getDataObjectList()));
		mav.addObject("chartCfgList",JSONUtil.toJSONString(report.getReportCfg().getChartCfgList()));
		mav.addObject("chartList", JSONUtil.toJSONString(report.getChartList()));
        mav.addObject("headSize",report.getReportCfg().getReportHeadCfg().getNoCrossColumns().size());
        // The displayed name is the report title unless reportSaveId_ names an existing saved
        // query, whose name is used. updateRecentReport receives the saved id or the report id
        // accordingly.
        String reportName =report.getTitle();
		if(StringUtils.isNotEmpty(reportSaveId_)){
			formReportViewManager.updateRecentReport(Long.valueOf(reportSaveId_));
			ReportSave reportSave = formReportViewManager.getReportSaveById(Long.valueOf(reportSaveId_));
			if(reportSave!=null){
				reportName = reportSave.getName();
			}
		}else{
			formReportViewManager.updateRecentReport(reportId);
		}
		mav.addObject("reportName",reportName);
		return mav;
	}
	/**
	 * 预览统计设置页面
	 * 
	 */
	public ModelAndView showReportPre(HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Preview page: the report definition supplies the form id and report name, so it must
		// exist. The full ReportCfg is handed to the view.
		ModelAndView mav = new ModelAndView(preUrl + "index_right_preview");
		String reportId = request.getParameter("reportId");
		ReportDefinition reportDefinition = formReportViewManager.getReportDefinition(Long.valueOf(reportId));
		FormBean form = formManager.getForm(reportDefinition.getFormId());
		ReportCfg reportCfg = formReportViewManager.getReportCfg(Long.valueOf(reportId));
		mav.addObject("formName", form.getFormName());
		mav.addObject("reportName", reportDefinition.getName());
		mav.addObject("reportId", reportId);
		mav.addObject("reportCfg", reportCfg);
		return mav;
 	}
	
	
	/**
	 * 跳转到表单统计介绍页面
	 */
	public ModelAndView goIndexIntro(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Echoes the reportSize that index derived from the tree's trailing entry; formType is
		// added only when non-empty.
		String str = request.getParameter("reportSize");
		String formType = request.getParameter("formType");
		ModelAndView mav = new ModelAndView(preUrl+"index_intro");
		mav.addObject("reportSize", str);
		if(StringUtils.isNotEmpty(formType)){
			mav.addObject("formType", formType);
		}
		return mav;
	}
	
	/**
	 * 表单统计开放总览头部查询页面
	 */
	public ModelAndView openShowReportQueryPre(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Header frame of the drill-through page; only formMasterId is forwarded.
		ModelAndView mav = new ModelAndView(preUrl+"openshowPre");
		mav.addObject("formMasterId",request.getParameter("formMasterId"));
		return mav;
	}
	
	/**
	 * 表单统计开放总览
	 */
	public ModelAndView openShowReportQuery(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Drill-through (open overview) page. Request conditions are collected into params and
		// passed to the penetrate manager, which returns one page of matching rows.
		ModelAndView mav = new ModelAndView(preUrl + "openshow");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("reportid", request.getParameter("reportid"));
		mav.addObject("formMasterId",request.getParameter("formMasterId"));
		params.put("mapinfo", request.getParameter("mapinfo"));
		params.put("title", request.getParameter("title"));
		params.put("userCondition", request.getParameter("userCondition"));
		params.put("stateCon", request.getParameter("stateCon"));
		params.put("reportSaveId", request.getParameter("reportSaveId"));
		params.put("userFastCondition", ReqUtil.getString(request,"userFastCondition"));
		// After this call the code reads curList, rightId, formType and formId from the same map.
		// getPenetrateData must therefore put them there, or the lines below throw
		// NullPointerException.
		FlipInfo freport = formReportPenetrateManager.getPenetrateData(
				new FlipInfo(), params);
		request.setAttribute("ffmytjtable", freport);
		// curList holds the column names at index 0 and their display labels at index 1.
		List<String> curList = (List<String>)params.get("curList");
		mav.addObject("param",params);
		mav.addObject("names", curList.get(0));
		mav.addObject("displays", curList.get(1));
		mav.addObject("rightId", params.get("rightId").toString());
		// rightId is split on "|" (wrapped in a character class so it is not alternation), and
		// each part is registered through addRight. For example, "a|b" makes two calls.
		String[] authStrs =params.get("rightId").toString().split("[|]");
		if(null!=authStrs && authStrs.length!=0){
			for(String rightId:authStrs){
				capFormManager.addRight(rightId);
			}
		}
		mav.addObject("formType", params.get("formType").toString());
		// countSize is the total match count reported by the FlipInfo, not the size of the current
		// page.
		mav.addObject("countSize", freport.getTotal());
		mav.addObject("formId",Long.valueOf(params.get("formId").toString()));
		return mav;
	}
	
	/**
	 * 表单统计开放查询说明
	 */
	public ModelAndView openInfo(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Intro page for drill-through queries; only formId is forwarded.
		ModelAndView mav = new ModelAndView(preUrl + "open_intro");
		mav.addObject("formId", request.getParameter("formId"));
		return mav;
	}
	
	/**
	 * 导出到 excel
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView exportToExcel(HttpServletRequest request,HttpServletResponse response) throws Exception {

		// Exports the report built by getReport to a spreadsheet. Head rows, title, subtitle and
		// typed data cells go into one DataRecord. Null is returned after a successful write,
		// because the response body is already the file.
		Map curMap = getReport(request);
		ModelAndView mav = (ModelAndView)curMap.get("mav");
		// When getReport recorded an error, the index view is returned with that error and nothing
		// is written.
		if(curMap.get("error")!=null && Strings.isNotBlank(curMap.get("error").toString())){
			mav.addObject("error", curMap.get("error")
			);
			return mav;
		}
		Report report = (Report)curMap.get("report");
		String subTitle = curMap.get("subTitle")==null?"":curMap.get("subTitle").toString();

		DataRecord dataRecord = new DataRecord();
		//服务端设置报表表头，由于报表支持合并单元格，所以报表头不能简单的设置表头列标题。
		if(null != report) {
			DataSet ds = report.getDataSet();
			if(null !=ds) {
				List<List<DataHead>> dataHeadList = ds.getDataHeadList();
				if (!CollectionUtils.isEmpty(dataHeadList)) {
					// A multi-row head keeps each head's col and row span so merged header cells
					// survive; a single-row head becomes a plain array of column titles.
					if(dataHeadList.size()>1){
						for(List<DataHead> dataHeads: dataHeadList){
							List<DataCell> dataCells = new ArrayList<DataCell>();
							for(DataHead dataHead : dataHeads){
								DataCell dataCell = new DataCell();
								dataCell.setColSpan(dataHead.getColSpan());
								dataCell.setRowSpan(dataHead.getRowSpan());
								dataCell.setContent(dataHead.getTitle());
								dataCells.add(dataCell);
							}
							dataRecord.getDataHeadList().add(dataCells);
						}
					}else{
						List<DataHead> dhlist = dataHeadList.get(0);
						if (!CollectionUtils.isEmpty(dhlist)) {
							String[] columnNames = new String[dhlist.size()];
							for (int j = 0; j < dhlist.size(); j++) {
								DataHead dh = dhlist.get(j);
								columnNames[j] = dh.getTitle();
							}
							dataRecord.setColumnName(columnNames);
						}
					}
				}
	
				FormBean formBean = formReportViewManager.getFormByReportCfg(report.getReportCfg());
				List<ColumnCfg> colList = new ArrayList<ColumnCfg>();
				colList.addAll(report.getReportCfg().getReportHeadCfg().getHeadList());
				colList.addAll(report.getReportCfg().getShowDataList());
				Map<String, String> map = new HashMap<String, String>();
				for (ColumnCfg col : colList) {
					map.put(col.getTitle(), col.getCode());
				}
				dataRecord.setTitle(report.getTitle());
				dataRecord.setSubTitle(subTitle);
				// The export always produces one sheet, named "sheet1".
				dataRecord.setSheetName("sheet1");
				List<List<DataObject>> dataObjList = ds.getDataObjectList();
				if (!CollectionUtils.isEmpty(dataObjList)) {
					//数据以行为单位
					DataRow[] rows = new DataRow[dataObjList.size()];
					for (int i = 0; i < dataObjList.size(); i++) {
						if (!CollectionUtils.isEmpty(dataObjList)) {
							List<DataObject> objList = dataObjList.get(i);
							if (!CollectionUtils.isEmpty(objList)) {
								DataRow row = new DataRow();
								for (int j = 0; j < objList.size(); j++) {
									DataObject dataObj = objList.get(j);
									ReportCfg reportCfg = report.getReportCfg();
									String str = dataObj.getValue();
									// Cell type selection: blank values become "" with type 1, and
									// report-head columns use their display text with type 1.
									// Other columns start at 0, and numeric types are derived from
									// the column and form-field formats below.
									int ctype = 1;
									if (StringUtils.isBlank(str)) {
										str = "";
									} else if(reportCfg.isReportHead(dataObj.getTitle())) {
										str = dataObj.getDisplay();
									} else {
										ctype = 0;
										try{
											ColumnCfg columnCfg = reportCfg.getColumnCfg(dataObj.getTitle());
											FormFieldBean fieldBean = formBean.getFieldBeanByName(columnCfg.getCode());
											fieldBean =  fieldBean == null ? null : fieldBean.findRealFieldBean();
											// Count or change calculations, and the summary count
											// column, are typed 7 whatever their format.
											if(ReportEnums.CalculationType.count.getKey().equals(columnCfg.getCalcType())
											   || ReportEnums.CalculationType.change.getKey().equals(columnCfg.getCalcType())
											   ||ReportEnums.SummaryColumnEnum.count.getKey().equals(columnCfg.getCode())){
												ctype = 7;
											}else{
												// Columns without a backing form field choose a
												// getCellType base from the column formatType: "%"
												// uses 200, "#" uses 300, and anything else 100.
												if(null==fieldBean){
													String formatType = columnCfg.getFormatType();
													String format = dataObj.getFormat();
													if("%".equals(formatType)){
														ctype = ReportDataCell.getCellType(format,200);
													}else if("#".equals(formatType)){
														ctype = ReportDataCell.getCellType(format,300);
													}else{
														ctype = ReportDataCell.getCellType(format,100);
													}												
													
												} else{
													// Decimal fields pick the base from the field
													// format. Duration formats (dd, wdd, dd-hh-mm,
													// work-dd-hh-mm) become type-1 text using the second
													// element of getDisplayValue when non-empty.
													// Non-decimal fields keep type 0.
													if(Enums.FieldType.DECIMAL.getKey().equals(fieldBean.getFieldType())){
														//数据格式 decimalFormat
														String format = dataObj.getFormat();
														if("%".equals(fieldBean.getFormatType())){
															ctype = ReportDataCell.getCellType(format,200);
														}else if("##,###,###0".equals(fieldBean.getFormatType())){
															ctype = ReportDataCell.getCellType(format,300);
														}else if("dd".equals(fieldBean.getFormatType())||"wdd".equals(fieldBean.getFormatType())||"dd-hh-mm".equals(fieldBean.getFormatType())||"work-dd-hh-mm".equals(fieldBean.getFormatType())){
															ctype = 1;
															Object[] objs = fieldBean.findRealFieldBean().getDisplayValue(str, false);
															if(objs != null && objs[1] != null && StringUtils.isNotEmpty(objs[1].toString())) {
																str = objs[1].toString();
															}
														}else{
															ctype = ReportDataCell.getCellType(format,100);
														}														
													}
												}
											}
										}catch(Exception e){
											// Any failure while resolving the column or field
											// falls back to plain type 1 with the raw value.
											ctype = 1;
										}
									}
									DataCell dataCell = new DataCell();
									// Types of 100 and above are written through ReportDataCell,
									// which keeps a shared style map; lower types use a plain
									// DataCell.
									if(ctype>=100){
										dataCell = new ReportDataCell();
									}
									dataCell.setContent(str);
									dataCell.setType(ctype);
									row.addDataCell(dataCell);
								}
								rows[i] = row;
							}
						}
					}
					dataRecord.addDataRow(rows);
				}
			}
		}

		// save writes to the response directly. On failure the error is logged, the shared style
		// map is still cleared and the index view is returned.
		try {
			fileToExcelManager.save(response, dataRecord.getTitle(), new DataRecord[]{dataRecord});
		} catch (Exception e) {
			logger.error("为用户[id=]导出任务列表为Excel时出现异常:", e);
			ReportDataCell.clearStyleMap();
			return mav;
		}
		//注意：清理样式缓存，下次向其他页面输出excel时不会产生前面实例的样式内容。
		ReportDataCell.clearStyleMap();
		return null;
	}

	/**
	 * 表单查询保存条件
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView saveMyQuery(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Serializes the query form into a saved query's reportInfo: a JSON array of
		// user-condition maps, "@", the state map, "@", the selected columns as JSON, "@", the
		// summary way. An example is [{"a":"1"}]@{"s":"x"}@[...]@sum, which the readers split back
		// on "@". It then creates a new record or updates the existing one.
		StringBuilder strsb = new StringBuilder("[");
		List groups = ParamUtil.getJsonDomainGroup("userConditionDiv");
		//等于>1说明有条件显示
		if(groups.size()>1){
			for(int i=0;i<groups.size();i++){
				Map map = (Map)groups.get(i);
				strsb.append("{");
				int item = 1;
				// Each entry is written as "key":"value" with a comma between entries, so every
				// value is stored as a quoted string; for example {a=1,b=2} becomes
				// {"a":"1","b":"2"}.
				for (Object entryObj : map.entrySet()) {
					if (entryObj instanceof Map.Entry) {
						Map.Entry entry = (Map.Entry) entryObj;
						strsb.append("\""+entry.getKey()+"\":"+"\""+entry.getValue()+"\"");
						if(item!=map.size()){
							strsb.append(",");
						}
						item++;
					}
				}
				strsb.append("}");
				if(i!=groups.size()-1){
					strsb.append(",");
				}
			}	
		}else{
			//如果条件显示任何数据都没有选，条件为空
			Map map = ParamUtil.getJsonDomain("userConditionDiv");
			// With a single group, the lone userConditionDiv domain map is serialized the same
			// way, still wrapped in the array brackets.
			strsb.append("{");
			int item = 1;
			for (Object entryObj : map.entrySet()) {
				if (entryObj instanceof Map.Entry) {
					Map.Entry entry = (Map.Entry) entryObj;
					strsb.append("\""+entry.getKey()+"\":"+"\""+entry.getValue()+"\"");
					if(item!=map.size()){
						strsb.append(",");
					}
					item++;
				}
			}
			strsb.append("}");
		}
		strsb.append("]@");
		// The state-condition map becomes part 1, in the same quoted key-value form.
		Map stateTr = ParamUtil.getJsonDomain("stateTr");
		strsb.append("{");
		int item = 1;
		for (Object entryObj : stateTr.entrySet()) {
			if (entryObj instanceof Map.Entry) {
				Map.Entry entry = (Map.Entry) entryObj;
				strsb.append("\""+entry.getKey()+"\":"+"\""+entry.getValue()+"\"");
				if(item!=stateTr.size()){
					strsb.append(",");
				}
				item++;
			}
		}
		strsb.append("}");		
		Map myQueryTable = ParamUtil.getJsonDomain("myQueryTable");
		Map baseInfo = ParamUtil.getJsonDomain("baseInfo");
		Long reportId = Long.valueOf(baseInfo.get("reportId").toString());
		//把列表中选中项按数据后面的情况排序
		ReportCfg reportCfg = formReportViewManager.getReportCfg(reportId);
		Map showDataListValue = ParamUtil.getJsonDomain("showDataList");
		// Selected column titles are matched against the configured show-data list in the order
		// given. Each title takes its first match, and titles with no match are dropped.
		String[] showDatas = showDataListValue.get("showDataList").toString().split(",");
		List<ColumnCfg> columnList = new ArrayList<ColumnCfg>();
		for(String str:showDatas){
			for(ColumnCfg columnCfg:reportCfg.getShowDataList()){
				if(str.equals(columnCfg.getTitle())){
					columnList.add(columnCfg);
					break;
				}
			}
		}		
		strsb.append("@");
		strsb.append(JSONUtil.toJSONString(columnList));	
		Map summaryWay = ParamUtil.getJsonDomain("summaryWay");
		strsb.append("@");
		strsb.append(summaryWay.get("summaryWay").toString());	
		ReportSave reportSave = new ReportSave();
		reportSave.setName(myQueryTable.get("name").toString());
		reportSave.setReportId(reportId);
		reportSave.setUserId(AppContext.getCurrentUser().getId()); 
		reportSave.setReportInfo(strsb.toString());
		reportSave.setFormId(Long.parseLong(baseInfo.get("formid").toString()));
		reportSave.setCreateDate(new Date());
		reportSave.setCreateUser(AppContext.getCurrentUser().getId());
		reportSave.setDeleteFlag(0);
		// An existing query is updated in place only when rportname equals the new name and rSid
		// is present. Any rename or missing rSid saves a new record with a fresh id.
		if (myQueryTable.get("rportname").toString().equals(
				myQueryTable.get("name").toString())&&myQueryTable.get("rSid")!=null){
			reportSave.setId(Long.parseLong(myQueryTable.get("rSid").toString()));
			reportSave.setUpdateDate(new Date());
			reportSave.setUpdateUser(AppContext.getCurrentUser().getId());
			reportSaveManager.updateReportSave(reportSave);
		} else {
			reportSave.setNewId();
			reportSaveManager.saveReportSave(reportSave);
		}
		return null;
	}

	/**
	 * 表单查询删除我的查询
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView delMyQuery(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Deletes a saved query only when rsId is non-empty; no view is returned.
		String str = request.getParameter("rsId");
		if(str!=null && !"".equals(str)){
			reportSaveManager.deleteMyQuery(Long.parseLong(str));
		}
		return null;
	}
	
	/**
	 * 导出图片
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
    public void exportToImage(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Streams a chart image back as a PNG download. The image arrives base64-encoded in the
		// JSON request parameters.
		response.setCharacterEncoding("UTF-8");
		Map<String,Object> params = ParamUtil.getJsonParams();
		String base64 = ParamUtil.getString(params, "base64");
		byte[] bytes = RentedexChartUtils.decodeBase64(base64);
		response.setContentType("image/png;charset=UTF-8");
		String reportName = "Image.png";
		// The attachment name is always Image.png, encoded for the requesting browser by FileUtil.
		String fileName = "attachment;" + FileUtil.getDownloadFileName(WebUtil.getRequest(), reportName);
		response.setHeader("Content-disposition",fileName);
		ServletOutputStream out = response.getOutputStream();
        out.write(bytes);
        out.flush();
     	out.close();
	}
	
	/**
	 * Rewrites a condition map whose "fieldName" entry names another key, keeping only the part
	 * after "|" in that key's value and in fieldValue. A map without the named key is returned
	 * unchanged.
	 */
	@SuppressWarnings("unchecked")
		private Map getobjMap(Map map){
			String fieldName = map.get("fieldName").toString();
			if(!map.containsKey(fieldName)){
				return map;
			}
			String fieldNameValue = map.get(fieldName).toString();
			String fieldValue = map.get("fieldValue").toString();
			String values[] = fieldValue.split("\\|");
			// One "x|y" item keeps y. For example, fieldValue "1|Red" becomes "Red". A value with
			// no "|" splits into one part and is left as is.
			if(values.length==2){
				map.put(fieldName,fieldNameValue.split("\\|")[1]);
				map.put("fieldValue",fieldValue.split("\\|")[1]);
			}else if(values.length > 2){
				StringBuilder strname = new StringBuilder();
				StringBuilder strvalue = new StringBuilder();
				String valuestrs[] = fieldValue.split(",");
				String names[] = fieldNameValue.split(",");
				for(int i=0;i<names.length;i++){
					strname.append(names[i].split("\\|")[1]);
					strvalue.append(valuestrs[i].split("\\|")[1]);
					if(i<names.length-1){
						strname.append(",");
						strvalue.append(",");
					}
				}
				map.put(fieldName,strname);
				map.put("fieldValue",strvalue);
			}
			return map;
		}
	
	public void setFormAuthManager(FormAuthManager formAuthManager) {
		this.formAuthManager = formAuthManager;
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
