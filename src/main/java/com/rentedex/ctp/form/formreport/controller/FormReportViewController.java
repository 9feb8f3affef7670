/*
 * Serves the form statistics pages as Spring MVC handler methods. It lists the available reports,
 * checks view rights, builds Report objects through FormReportViewManager, and renders them as
 * grids, charts, previews and drill-down tables. It also exports results to Excel or PNG, forwards
 * report HTML to collaboration, and saves or deletes a user's "my query" records. A saved query
 * keeps its conditions as one "@"-joined string: user conditions, state conditions, display
 * columns and an optional summary type. saveMyQuery writes this string and several handlers split
 * it back apart. Several handlers first try the incoming reportId as a report definition. When no
 * ReportCfg is found, they treat the id as a ReportSave id and switch to the definition that the
 * save points to.
 */
package com.rentedex.ctp.form.formreport.controller;

import com.rentedex.apps.collaboration.manager.CollaborationService;
import com.rentedex.ctp.report.enums.ReportTypeEnums;
import com.rentedex.apps.performanceReport.manager.PerformanceQueryManager;
import com.rentedex.apps.taskmanage.util.ProductEditionUtil;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.excel.DataCell;
import com.rentedex.ctp.common.excel.DataRecord;
import com.rentedex.ctp.common.excel.DataRow;
import com.rentedex.ctp.common.excel.FileToExcelManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.web.util.WebUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormUserFieldBean;
import com.rentedex.ctp.form.formreport.Constants4Report;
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
import com.rentedex.ctp.form.modules.component.ComponentManager;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.report.chart.RentedexChartUtils;
import com.rentedex.ctp.report.chart.enums.ChartTypeEnum;
import com.rentedex.ctp.report.chart2.vo.ChartVo;
import com.rentedex.ctp.report.core.bo.Report;
import com.rentedex.ctp.report.data.bo.DataHead;
import com.rentedex.ctp.report.data.bo.DataObject;
import com.rentedex.ctp.report.data.bo.DataSet;
import com.rentedex.ctp.report.design.enums.SumTypeEnum;
import com.rentedex.ctp.report.design.po.ChartCfg;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.design.po.ShowDetailCfg;
import com.rentedex.ctp.report.design.po.SumDataCfg;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.FileUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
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

public class FormReportViewController extends BaseController {

    // 表单统计模块访问路径
    private final String preUrl = "ctp/form/formreport/form/queryReport/";

    /**
     * Central manager for this controller. It supplies view-right checks, ReportCfg and form
     * lookups, report building and recent-report bookkeeping, and nearly every handler calls it.
     */
    private FormReportViewManager formReportViewManager;

    /**
     * Used only by openShowReportQuery. That handler reads back keys which this manager's
     * getPenetrateData puts into the params map.
     */
    private FormReportPenetrateManager formReportPenetrateManager;

    /**
     * Writes the assembled DataRecord to the HTTP response as a workbook in exportToExcel.
     */
    private FileToExcelManager fileToExcelManager;

    /**
     * Loads, saves and deletes ReportSave rows, whose reportInfo holds the "@"-joined condition
     * string that saveMyQuery builds.
     */
    private ReportSaveManager reportSaveManager;

    private FormAuthManager formAuthManager;

	/**
	 * Used only by showReportPre, to turn a report definition's form id into the form name.
	 */
	private FormManager formManager;

	/**
	 * Supplies the PNG bytes for the imgId branch of exportToExcel.
	 */
	private PerformanceQueryManager performanceQueryManager;

    public ReportSaveManager getReportSaveManager() {
        return reportSaveManager;
    }

    public void setReportSaveManager(ReportSaveManager reportSaveManager) {
        this.reportSaveManager = reportSaveManager;
    }

    /**
     * The handlers use the injected managers without null checks, so each setter must be called
     * before requests arrive.
     */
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

    public void setPerformanceQueryManager(PerformanceQueryManager performanceQueryManager) {
        this.performanceQueryManager = performanceQueryManager;
    }

    /**
     * Renders one chart of a report for a portal section. It checks the view right, builds the
     * report with default or saved conditions, then picks the ECharts value object whose ChartCfg
     * id equals the chartId parameter.
     */
    public ModelAndView showFormReportChart(HttpServletRequest request, HttpServletResponse response) throws Exception {

        ModelAndView mav = new ModelAndView("ctp/form/formreport/form/section/formStatisticsChartSection");

        // 统计报表主键
        String reportId = ReqUtil.getString(request, "reportId");

        // 验证统计图查看权限
        if (!formReportViewManager.checkFormReportAuth(AppContext.currentUserId(), Long.valueOf(reportId), false)) {
            // On a missing right the response is only a script that alerts, closes the window and
            // steps the parent back. Returning null stops Spring from rendering the chart view as
            // well.
            super.rendJavaScript(response, new StringBuilder("alert('").
                append(ResourceUtil.getString("bizconfig.use.authorize.forbidden")).
                append("');window.close();parent.window.history.back();").
                toString());

            return null;
        }

        // 图表id
        String chartId = ReqUtil.getString(request, "chartId");
        // 图表样式
        String chartType = ReqUtil.getString(request, "chartType");

        Report report = null;
        // sectionChartId goes to getReport only in the definition branch, because the saved-query
        // branch replaces this map with the result of getStatistics.
        Map params = new HashMap();
        params.put("sectionChartId", chartId);
        ReportCfg reportCfg = formReportViewManager.getReportCfg(Long.valueOf(reportId));
        // No ReportCfg for this id means it is a ReportSave id. The save's reportId points to the
        // real definition, and the report is built from that definition.
        if (reportCfg == null) {
            ReportSave reportSave = reportSaveManager.getReportSave(Long.valueOf(reportId));
            reportCfg = formReportViewManager.getReportCfg(reportSave.getReportId());
            // reportInfo segments as written by saveMyQuery: [0] condition group array, [1] state
            // JSON object, [2] display column JSON, [3] summary way. Older or shorter records may
            // hold only three segments, so [3] is passed as null then. Example:
            // "[{...}]@{...}@[...]" has length 3.
            String[] strs = reportSave.getReportInfo().split("@");
            String userCondition = strs[0];
            String stateCon = strs[1];
            params = FormReportUtils.getStatistics(stateCon, userCondition, strs[2], strs.length == 4 ? strs[3] : null,
                reportCfg);
            report = formReportViewManager.getReport(reportSave.getReportId(), params);
        }
        else {
            FormBean formBean = formReportViewManager.getFormByReportCfg(reportCfg);
            params.put("formType", String.valueOf(formBean.getFormType()));
            // For form type 1 the report is limited to these default finished, state and ratify
            // flag sets. The same three sets are used as the portal grid's fallback.
            if (formBean.getFormType() == 1) {
                params.put("finishedflag", "0,1,3");
                params.put("state", "1,2,3");
                params.put("ratifyflag", "0,1,2");
            }
            report = formReportViewManager.getReport(Long.valueOf(reportId), params);
        }

        boolean hasChart = false;
        ChartVo chartVo = null;
        List<ChartCfg> chartCfgList = report.getReportCfg().getChartCfgList();
        // The index i is also used to read echartVoList, so this relies on the value object list
        // being in the same order as chartCfgList.
        for (int i = 0; i < chartCfgList.size(); i++) {
            ChartCfg chartCfg = chartCfgList.get(i);
            if (chartCfg.getChartId().toString().equals(chartId)) {
                hasChart = true;
                // A chart with two or more columns that is requested as a pie gets no value
                // object. The view then receives a null echartVo. When the report produced no
                // ECharts list at all, the chart is also null.
                if (!CollectionUtils.isEmpty(report.getEchartVoList()) && (chartCfg.getReportColumnList().size() <= 1
                        || ChartTypeEnum.pie.getKey() != Long.parseLong(chartType))) {
                    chartVo = report.getEchartVoList().get(i);
                }
                else {
                    chartVo = null;
                }
            }
        }
        // The chart is serialized before the hasChart check. An unknown chartId still ends in the
        // BusinessException below, so the view is never returned in that case.
        mav.addObject("echartVo", JSONUtil.toJSONString(chartVo));
        if (!hasChart) {
            throw new BusinessException("图表栏目找不到指定图表ID：" + chartId);
        }
        mav.addObject("chartType", chartType);
        return mav;
    }

    // 索引页面首页
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {

        ModelAndView mav = new ModelAndView(preUrl + "index");
        Map<String, Object> params = new HashMap<String, Object>();

        // selinfo holds the last search as condition/data/categoryId. When present, the condition
        // chooses whether data filters by report name ("queryName") or by category name
        // ("categoryName").
        Map selMap = ParamUtil.getJsonDomain("selinfo");
        String categoryId = ReqUtil.getString(request, "templateCategoryId");
        if (selMap.size() > 0) {

            Map<String, String> ffselinfo = new HashMap<String, String>();
            if ("queryName".equals(selMap.get("condition").toString())) {
                params.put("name", selMap.get("data").toString());
            }
            else if ("categoryName".equals(selMap.get("condition").toString())) {
                params.put("categoryName", selMap.get("data").toString());
            }
            mav.addObject("mysel", "mysel");
            ffselinfo.put("condition", selMap.get("condition").toString());
            ffselinfo.put("data", selMap.get("data").toString());
            request.setAttribute("ffselinfo", ffselinfo);
            // A categoryId from the request wins. The one remembered in the search info is used
            // only when the request has none.
            if (Strings.isBlank(categoryId)) {
                categoryId = selMap.get("categoryId").toString();
            }
        }
        // Without any category the form category "1" is loaded, as the original comment notes.
        if (Strings.isBlank(categoryId)) {
            categoryId = "1";// 如果categoryId为空，默认加载表单分类
        }
        params.put("categoryId", categoryId);
        mav.addObject("categoryId", categoryId);

        String formType = ReqUtil.getString(request, "formType");
        // 以前台传参的formType作为判断原则
        if (StringUtils.isEmpty(formType) || "null".equals(formType)) {
        	formType = Constants4Report.BASE_FORMTYPE;
		} else {
			formType = "<" + formType + ">";
		}
        params.put("formType", formType);
        params.put("deleteFlag", 0);
        params.put("firstCategory", ReportTypeEnums.FormStatistics.getKey());
        params.put("Departmentid", AppContext.getCurrentUser().getDepartmentId());
        params.put("Memberid", AppContext.getCurrentUser().getId());

        // The tree query returns the real tree nodes followed by one extra trailing node. The name
        // of that trailing node carries the report count.
        List<ReportTreeBean> lstReportBean = formReportViewManager.findSingleReportListTree(params);

        // The list must be non-empty here, because the last element is always read as the count
        // holder.
        ReportTreeBean reportTreeBean = lstReportBean.get(lstReportBean.size() - 1);
        request.setAttribute("reportSize", reportTreeBean.getName());

        // The count node is removed so the tree the page renders holds only real nodes. The count
        // travels separately as reportSize, which goIndexIntro later echoes.
        lstReportBean.remove(reportTreeBean);
        request.setAttribute("ffleftTree", lstReportBean);
        // The view gets the raw request value, not the bracket-wrapped or defaulted one used for
        // the query.
        mav.addObject("formType", ReqUtil.getString(request, "formType"));
        return mav;
    }

    /**
     * Renders the data content frame for one report definition. It sets the default process-state
     * conditions, the chart list and a flag for whether the report defines user input conditions.
     */
    public ModelAndView getContent(HttpServletRequest request, HttpServletResponse response) throws Exception {

        ModelAndView mav = new ModelAndView(preUrl + "data_content");

        String reportId = ReqUtil.getString(request, "reportId");
        String formMasterId = ReqUtil.getString(request, "formMasterId");

        ReportCfg reportCfg = formReportViewManager.getReportCfg(Long.valueOf(reportId));
        mav.addObject("reportId", reportId);
        mav.addObject("formMasterId", formMasterId);

        // An empty input map asks getFormProcessState for its default state condition, which the
        // page starts from.
        String stateCon = JSONUtil.toJSONString(FormReportUtils.getFormProcessState(new HashMap<String, String>()));

        mav.addObject("stateCon", stateCon);

        // An empty chart list is sent as null so the view can test simply for presence.
        mav.addObject("charts", reportCfg.getChartCfgList().size() == 0 ? null : reportCfg.getChartCfgList());
        // hasUserInput is true only when the user input condition formula XML is non-blank.
        boolean hasUserInput = StringUtils.isNotBlank(reportCfg.getUserInputConditionCfg().getFormulaXml()) ? true
                : false;
        mav.addObject("hasUserInput", hasUserInput);

        return mav;
    }

    public ModelAndView toDee(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Reuses getReport, so the report sent to the integration is built from the same request
        // conditions as the export.
        Map curMap = getReport(request);
        ModelAndView mav = new ModelAndView(preUrl + "dee_error");

        Report report = (Report) curMap.get("report");
        try {
            // meg tells the dee_error view the outcome: 0 for success, 1 when toDee threw. The
            // exception is logged, not rethrown.
            formReportViewManager.toDee(report);
            mav.addObject("meg", 0);
        }
        catch (Exception e) {
            logger.error("调用dee失败,失败信息为：" + e);
            mav.addObject("meg", 1);
        }
        return mav;
    }

    /**
     * Shared by toDee and exportToExcel to build a Report from request conditions. On success the
     * result map holds "mav", "report" and "subTitle". When the user-condition branch fails, the
     * map holds only "error".
     */
    @SuppressWarnings("unchecked")
    private Map getReport(HttpServletRequest request) throws BusinessException{
    	Map curMap = new HashMap();
    	// This view is never rendered here. It only carries formName and currentDate back to
    	// exportToExcel through the "mav" key.
    	ModelAndView mav = new ModelAndView(preUrl + "index");

        String userCondition = request.getParameter("userCondition");
        String userFastCondition = ReportUtils.replaceTag(ReqUtil.getString(request, "userFastCon"));
        String stateCon = request.getParameter("stateCon");
        String reportSaveId = request.getParameter("reportSaveId");
        String reportIdStr = ReqUtil.getString(request, "reportId");
        Long reportId = Long.valueOf(reportIdStr);

        // Each newDataList value is one JSON ColumnCfg, so the page can replace the displayed data
        // columns. An empty list is still passed as show_data_list.
        String[] newDataListStrs = request.getParameterValues("newDataList");
        String summaryType = request.getParameter("summaryType");
        List<ColumnCfg> newDataList = new ArrayList<ColumnCfg>();
        if (ArrayUtils.isNotEmpty(newDataListStrs)) {
            for (String str : newDataListStrs) {
                newDataList.add(JSONUtil.parseJSONString(str, ColumnCfg.class));
            }
        }

        Map params = new HashMap();
        // isContinue is passed through to the manager unchanged.
        String isContinue = request.getParameter("isContinue");
        params.put("isContinue", isContinue);

        Report report = null;
        String subTitle = "";

        params.put("show_data_list", newDataList);
        params.put("sum_data", summaryType);
        // A saved query replaces the request's userCondition and stateCon. Because segment [0] is
        // a string, a reportSaveId always sends the build down the userCondition branch below.
        if (StringUtils.isNotEmpty(reportSaveId)) {

            String[] strs = reportSaveManager.getReportSave(Long.parseLong(reportSaveId)).getReportInfo().split("@");
            userCondition = strs[0];
            stateCon = strs[1];
        }
        // Condition priority: full user conditions first, then fast conditions, then the default
        // state "1,2,3". Only the first matching source is used.
        if (userCondition != null) {
	        // The three trailing nulls mean no saved column list, summary type or ReportCfg take
	        // part; only the conditions become params.
	        params.putAll(FormReportUtils.getStatistics(stateCon, userCondition, null, null, null));
            params.put("formType", ReqUtil.getString(request, "formType"));
            try {
                report = formReportViewManager.getReport(reportId, params);
            }
            catch (BusinessException e) {
                logger.error("#report#获取单表统计数据异常!", e);
                curMap.put("error", e.getLocalizedMessage());
                return curMap;
            }
        }
        else if (userFastCondition != null) {

	        params.putAll(ReportDesignUtils.getUserFieldConditionMap(userFastCondition, stateCon));

            // 获取查询节点的表单分类
            params.put("formType", ReqUtil.getString(request, "formType"));
            List<Map<String, Object>> userFastCon = new ArrayList<Map<String, Object>>();
            // A JSON parse failure is ignored and leaves the empty list, so "userFastCon" is then
            // still set, but to an empty map.
            try {
                userFastCon = (List<Map<String, Object>>) JSONUtil.parseJSONString(userFastCondition);
            }
            catch (Exception e) {
            }
            if (userFastCon != null) {
                Map<String, String> m = new HashMap<String, String>();
                for (Map<String, Object> mo : userFastCon) {
                    // Each fast condition becomes a bracketed field name mapped to its value, with
                    // null turned into "". Example: {"user_fieldName":"Amount","fieldValue":null}
                    // gives "[Amount]" -> "".
                    m.put("[" + mo.get("user_fieldName").toString() + "]",
                        (String) Strings.escapeNULL(mo.get("fieldValue"), ""));
                }
                params.put("userFastCon", m);
            }
            report = formReportViewManager.getReport(reportId, params);
        }
        else {

            // With no conditions at all, only records in states 1, 2 and 3 are counted.
            params.put("state", "1,2,3");
            params.put("formType", ReqUtil.getString(request, "formType"));
            report = formReportViewManager.getReport(reportId, params);
        }

        // Sub-title entries keyed formName and currentDate are joined into the Excel sub-title.
        // Example: "Leave form\n" followed by the date. All other keys are ignored.
        for (Map<String, String> map : report.getSubTitles()) {
            for (Object entryObj : map.entrySet()) {
                if (entryObj instanceof Map.Entry) {
                    if ("formName".equals(((Map.Entry<String, String>) entryObj).getKey())) {
                        subTitle = subTitle + ((Map.Entry<String, String>) entryObj).getValue() + "\n";
                        mav.addObject("formName", ((Map.Entry<String, String>) entryObj).getValue());
                    }
                    if ("currentDate".equals(((Map.Entry<String, String>) entryObj).getKey())) {
                        subTitle = subTitle + ((Map.Entry<String, String>) entryObj).getValue();
                        mav.addObject("currentDate", ((Map.Entry<String, String>) entryObj).getValue());
                    }
                }
            }
        }
        
        curMap.put("mav", mav);
        curMap.put("report", report);
        curMap.put("subTitle", subTitle);
        return curMap;
    }

    /**
     * Renders the right-hand query panel of a report. It fills in the field list, the user
     * condition HTML, saved-query values, the summary type, chart presence and, for form type 1,
     * the current flow state filters.
     */
    public ModelAndView goIndexRight(HttpServletRequest request, HttpServletResponse response) throws Exception {

        logger.info("#report#进入表单统计菜单");
        ModelAndView mav = new ModelAndView(preUrl + "index_right");
        // 统计报表主键
        String reportId = ReqUtil.getString(request, "reportId");

        // 验证自定义统计查看权限
        if (!formReportViewManager.checkFormReportAuth(AppContext.currentUserId(), Long.valueOf(reportId), false)) {
            super.rendJavaScript(response, new StringBuilder("alert('").
                append(ResourceUtil.getString("bizconfig.use.authorize.forbidden")).
                append("');window.close();parent.window.history.back();").
                toString());

            return null;
        }

        mav.addObject("stateLabel", FormulaEnums.SystemDataField.approvalState);
        mav.addObject("ratifyLabel", FormulaEnums.SystemDataField.ratifyState);

        // 获取当前访问哪个菜单项：
        String type = ReqUtil.getString(request, "type");

        ReportCfg reportCfg = formReportViewManager.getReportCfg(Long.valueOf(reportId));
        // A ReportSave id is resolved to its definition here. reportId is rewritten to the
        // definition id and type is forced to "myQuery". The saved conditions, columns and summary
        // type are also exposed so the panel reopens in the saved state.
        if (reportCfg == null) {
            ReportSave reportSave = reportSaveManager.getReportSave(Long.valueOf(reportId));
            reportId = reportSave.getReportId().toString();
            reportCfg = formReportViewManager.getReportCfg(reportSave.getReportId());
            type = "myQuery";
            String[] strs = reportSave.getReportInfo().split("@");
            // Segment [1] is the state JSON object written by saveMyQuery. It is handed back as
            // ffstateTr to refill the state controls.
            Map<String, String> stateTr = (Map<String, String>) JSONUtil.parseJSONString(strs[1]);
            request.setAttribute("ffstateTr", stateTr);
            // Only the customCondition entry of the parsed statistics is used here, to rebuild the
            // condition rows.
            Map map = FormReportUtils.getStatistics(strs[1], strs[0], null, null, null);
            List<Map> userConditionList = (List<Map>) map.get("customCondition");

            request.setAttribute("userConditionList", userConditionList);

            mav.addObject("infoxml", reportSave.getReportInfo().split("@")[0]);

            mav.addObject("reportSave", reportSave);
            mav.addObject("saveShowDataList", reportSave.getReportInfo().split("@")[2]);
            // A save without a fourth segment has no row summary type, so "" is sent instead.
            mav.addObject("saveRowSumType", (strs.length == 4 ? strs[3] : ""));
        }
        mav.addObject("deeId", reportCfg.getDeeId());
        String productId = SystemProperties.getInstance().getProperty("system.ProductId");
        // The integration button appears only when the dee plugin is installed and the
        // product-edition check on system.ProductId is false.
        if (AppContext.hasPlugin("dee") && !ProductEditionUtil.isA6Verson(productId)) {
            mav.addObject("dee", true);
        }
        mav.addObject("type", type);
        mav.addObject("reportId", reportId);

        // 所有字段列表信息（用于数据查询）
        List<FormFieldBean> fields = formReportViewManager.findCustomReportListField(reportCfg);
        mav.addObject("fieldSize", fields.size());
        mav.addObject("fields", fields);
        Map<String, String> customSelfConditionMap = formReportViewManager.findCustomReportTrueNameField(reportCfg,
            fields);
        mav.addObject("customSelfConditionMap", customSelfConditionMap);

        FormBean formBean = formReportViewManager.getFormByReportCfg(reportCfg);
        mav.addObject("formBean", formBean);
        mav.addObject("formid", formBean.getId());
        // The user input formula XML is loaded into a formula bean so its referenced user fields
        // can be filtered. A load failure is only logged, and the bean is then used with whatever
        // it holds.
        FormFormulaBean ffb = new FormFormulaBean(formBean);
        if (reportCfg.getUserInputConditionCfg() != null && reportCfg.getUserInputConditionCfg().getFormulaXml() != null) {
            try {
                ffb.loadFromXml(reportCfg.getUserInputConditionCfg().getFormulaXml());
            }
            catch (Exception e) {
                logger.error("用户输入条件loadFormula对象失败！", e);
            }
        }
        // HTML for the user condition inputs is built only when some user fields remain after
        // filtering. Otherwise userFieldTable stays null.
        List<FormUserFieldBean> userFieldList = FormReportUtils.getFilterUserField(ffb.getFormulaBeanList(),
            reportCfg.getUserFieldList());
        String userFieldTable = null;
        if (!CollectionUtils.isEmpty(userFieldList)) {
            ComponentManager cm = (ComponentManager) AppContext.getBean("componentManager");
            userFieldTable = cm.getUserFormConditionHTML(formBean.getId(), userFieldList);
            // Removes the "comp " prefix from the "comp enumselect" class string in the generated
            // markup, leaving plain "enumselect".
            userFieldTable = userFieldTable.replaceAll("comp enumselect", "enumselect");
        }

        boolean hasFastCondition = false;
        // The fast condition area shows when the user input condition config does not report
        // itself empty through checkNull.
        if (!reportCfg.getUserInputConditionCfg().checkNull()) {
            hasFastCondition = true;
        }

        String rowSumType = "";
        // Scans every configured summary. When more than one has the row sum type, the calcType of
        // the last one wins.
        for (int i = 0; i < reportCfg.getSumDataList().size(); i++) {
            if (SumTypeEnum.row.getValue().equals(reportCfg.getSumDataList().get(i).getSumType())) {
                rowSumType = reportCfg.getSumDataList().get(i).getCalcType();
            }

        }

        mav.addObject("hasFastCondition", hasFastCondition);
        mav.addObject("userFieldTable", userFieldTable);
        mav.addObject("isAcross", reportCfg.getReportHeadCfg().isAcrossReport());
        mav.addObject("charts", reportCfg.getChartCfgList().size() == 0 ? null : reportCfg.getChartCfgList());
        mav.addObject("fromPortal", Strings.escapeNULL(request.getParameter("fromPortal"), "false"));
        mav.addObject("showDataList", JSONUtil.toJSONString(reportCfg.getShowDataList()));
        mav.addObject("rowSumType", rowSumType);
        
        // Only form type 1 gets state filters. Its system condition formula is turned into SQL,
        // and FormulaUtil extracts the finishedflag, state and ratifyflag value lists that the
        // three selectors below use.
        if (formBean.getFormType() == 1) {
            FormFormulaBean ffbsys = new FormFormulaBean(formBean);
            if (reportCfg.getSystemConditionCfg().getFormulaXml() != null) {
                ffbsys.loadFromXml(reportCfg.getSystemConditionCfg().getFormulaXml());
            }
            Map<String, String> stateMap = FormulaUtil.getFormDataState(ffbsys.getExecuteFormulaForSQL(false));
            mav.addObject("stateCon", JSONUtil.toJSONString(FormReportUtils.getFormProcessState(stateMap)));

            // 表单数据状态
            mav.addObject("finishedFlagValues",
                JSONUtil.toJSONString(FormReportUtils.getStateList(stateMap.get("finishedflag"))));
            mav.addObject("stateValues", JSONUtil.toJSONString(FormReportUtils.getStateList(stateMap.get("state"))));
            mav.addObject("ratifyFlagValues",
                JSONUtil.toJSONString(FormReportUtils.getStateList(stateMap.get("ratifyflag"))));
        }

        return mav;
    }

    // form单表 门户展现dataGrid
    public ModelAndView showReportGridFromPortal(HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        // Portal version of the grid. It always marks fromPortal "1", builds the report from the
        // definition's own defaults or from a saved query, and limits the grid to the first 50
        // rows.
        ModelAndView mav = new ModelAndView(preUrl + "index_right_grid");
        // 0表示不是从门户来的,1表示从门户来的
        mav.addObject("fromPortal", "1");

        String stateCon = null;
        String userCondition = null;
        String hasUserCondition = "false";
        String reportId = ReqUtil.getString(request, "reportId");

        // 门户统计图查看权限
        if (!formReportViewManager.checkFormReportAuth(AppContext.currentUserId(), Long.valueOf(reportId), false)) {
            // Unlike the other handlers, the portal failure script only closes the window and does
            // not navigate the parent back.
            super.rendJavaScript(response, new StringBuilder("alert('").
                append(ResourceUtil.getString("bizconfig.use.authorize.forbidden")).
                append("');window.close();").
                toString());

            return null;
        }

        ReportCfg reportCfg = formReportViewManager.getReportCfg(Long.valueOf(reportId));
        
        Report report = null;
        Map params = new HashMap();
        if (reportCfg != null) {
            FormBean formBean = formReportViewManager.getFormByReportCfg(reportCfg);
            stateCon = "";
            // formType is put here as the form's numeric type. The other grid handlers pass the
            // request's string value instead.
            params.put("formType", formBean.getFormType());
            // The master table config's name holds the form id, so it is parsed as a long.
            long formId = Long.valueOf(reportCfg.getQuerySourceCfg()
                .getTableListCfg()
                .getMasterFormTableCfg()
                .getName());
            // Detail view rights are joined as "viewId.displayId" pairs separated by "|". Example:
            // details (11,21) and (12,22) give "11.21|12.22". No details give an empty builder.
            StringBuilder rightId = new StringBuilder();
            List<ShowDetailCfg> listdetailCfg = reportCfg.getFormShowDetailCfg().getShowDetailList();
            for (int i = 0; i < listdetailCfg.size(); i++) {
                ShowDetailCfg showDetailCfg = listdetailCfg.get(i);
                rightId.append(showDetailCfg.getViewId().toString() + "." + showDetailCfg.getDisplayId().toString());
                if (i < listdetailCfg.size() - 1) {
                    rightId.append("|");
                }
            }
            params.put("rightId", rightId);
            params.put("formId", formId);
            if (formBean.getFormType() == 1) {
                //============== 统计条件（基本条件+系统条件）
                FormFormulaBean ffbsys = new FormFormulaBean(formBean);
                if (reportCfg.getSystemConditionCfg().getFormulaXml() != null) {
                    ffbsys.loadFromXml(reportCfg.getSystemConditionCfg().getFormulaXml());
                }
                Map<String, String> stateMap = FormulaUtil.getFormDataState(ffbsys.getExecuteFormulaForSQL(false));
                // A system condition that yields no state filter falls back to the same default
                // flag sets that showFormReportChart uses.
                if(stateMap.isEmpty()){
                    stateMap.put("state", "1,2,3");
                    stateMap.put("ratifyflag", "0,1,2");
                    stateMap.put("finishedflag", "0,1,3");
                }
                params.putAll(stateMap);
                report = formReportViewManager.getReport(Long.valueOf(reportId), params);
            }
            else if (formBean.getFormType() == 4) { // 离线表单
                // Offline forms (type 4) have formType replaced with the string "4" and get no
                // state filter.
                params.put("formType", "4");
                report = formReportViewManager.getReport(Long.valueOf(reportId), params);
            }
            else {
                // All other form types are counted only in states 1, 2 and 3.
                params.put("state", "1,2,3");
                report = formReportViewManager.getReport(Long.valueOf(reportId), params);
            }

        }
        else {
            // Saved-query branch: the id is swapped for the definition id. Full statistics are
            // rebuilt from every saved segment, including columns and summary type.
            // hasUserCondition becomes "true" so the page can offer to save the query again.
            ReportSave reportSave = reportSaveManager.getReportSave(Long.valueOf(reportId));
            reportId = reportSave.getReportId().toString();

            reportCfg = formReportViewManager.getReportCfg(reportSave.getReportId());
            String[] strs = reportSave.getReportInfo().split("@");
            hasUserCondition = "true";
            userCondition = strs[0];
            stateCon = strs[1];
            FormBean formBean = formReportViewManager.getFormByReportCfg(reportCfg);
            params = FormReportUtils.getStatistics(strs[1], strs[0], strs[2], strs.length == 4 ? strs[3] : null,
                reportCfg);
            params.put("formType", formBean.getFormType());
            try {
                report = formReportViewManager.getReport(Long.valueOf(reportId), params);
            }
            catch (BusinessException e) {
                logger.error("#report#获取单表统计数据异常!", e);
                mav.addObject("error", e.getLocalizedMessage());
                return mav;
            }
        }

        // Portal grids keep only the first 50 data object rows. subList is a view over the
        // original list, and it replaces that list on the data set.
        if (report.getDataSet().getDataObjectList().size() > 50) {
            List<List<DataObject>> resultList = report.getDataSet().getDataObjectList().subList(0, 50);
            report.getDataSet().setDataObjectList(resultList);
        }

        mav.addObject("headList", report.getDataSet().getDataHeadList());
        mav.addObject("dataList", report.getDataSet().getDataList());

        // 统计报表主键
        mav.addObject("reportId", reportId);
        mav.addObject("report", report);
        mav.addObject("chartList", JSONUtil.toJSONString(report.getChartList()));
        // 保存我的查询信息用
        mav.addObject("hasUserCondition", hasUserCondition);
        mav.addObject("userCondition", userCondition);
        mav.addObject("stateCon", stateCon);

        return mav;
    }

    /**
     * Main grid for the statistics page. Conditions come from a saved query, full user conditions,
     * fast conditions, a bare state condition or the defaults, in that order. Report errors are
     * turned into view messages, and the opened report is recorded as recently used.
     */
    public ModelAndView showReportGrid(HttpServletRequest request, HttpServletResponse response) throws Exception {

        ModelAndView mav = new ModelAndView(preUrl + "index_right_grid");
        // Missing fromPortal is treated as "0", meaning the request did not come from the portal.
        mav.addObject("fromPortal", Strings.escapeNULL(request.getParameter("fromPortal"), "0"));

        String userCondition = request.getParameter("userCondition");
        String userFastCondition = ReportUtils.replaceTag(ReqUtil.getString(request, "userFastCon"));
        String stateCon = request.getParameter("stateCon");
        String reportSaveId = request.getParameter("reportSaveId");
        // reportSaveId_ is used only at the end, to pick which id is recorded as recently used.
        // reportSaveId loads the saved conditions.
        String reportSaveId_ = request.getParameter("reportSaveId_");
        String reportIdStr = request.getParameter("reportId");
        String formMasterId = request.getParameter("formMasterId");// 任务编号
        Long reportId = Long.valueOf(reportIdStr);

        String[] newDataListStrs = request.getParameterValues("newDataList");
        String summaryType = request.getParameter("summaryType");
        List<ColumnCfg> newDataList = new ArrayList<ColumnCfg>();
        if (ArrayUtils.isNotEmpty(newDataListStrs)) {
            for (String str : newDataListStrs) {
                newDataList.add(JSONUtil.parseJSONString(str, ColumnCfg.class));
            }
        }
        
        if(StringUtils.isNotEmpty(formMasterId)){
            mav.addObject("formMasterId", formMasterId);
        }

        Map params = new HashMap();
        String isContinue = request.getParameter("isContinue");
        params.put("isContinue", isContinue);

        // The request source is passed to the manager unchanged in params.
        String source = ReqUtil.getString(request, "source");
        // 请求来源
        params.put("source", source);
        params.put("show_data_list", newDataList);
        params.put("sum_data", summaryType);
        if(StringUtils.isNotEmpty(formMasterId)){
            params.put("formMasterId", formMasterId);
        }
        // As in getReport, a saved query replaces userCondition and stateCon, so the userCondition
        // branch then runs.
        if (StringUtils.isNotEmpty(reportSaveId)) {

            String[] strs = reportSaveManager.getReportSave(Long.parseLong(reportSaveId)).getReportInfo().split("@");
            userCondition = strs[0];
            stateCon = strs[1];
        }

        Report report = null;
        String hasUserCondition = "false";
        boolean isError = false;
        // The specific report exceptions are caught before the general BusinessException so each
        // gets its own view key. An SQL failure gives "error" with a prefix, a count failure gives
        // "error", a too-many-columns failure gives "prompt", and others give a logged "error".
        if (userCondition != null) {
            hasUserCondition = "true";

            params.putAll(FormReportUtils.getStatistics(stateCon, userCondition, null, null, null));
            params.put("formType", ReqUtil.getString(request, "formType"));
            try {
                report = formReportViewManager.getReport(reportId, params);
            }
            catch (FormReportSQLException e) {
                mav.addObject("error", "表单统计异常：" + e.getLocalizedMessage());
                isError = true;
            }
            catch (FormReportCountException e) {
                mav.addObject("error", e.getLocalizedMessage());
                isError = true;
            }
            catch (FormReportColumnBigException e) {
                mav.addObject("prompt", e.getLocalizedMessage());
                isError = true;
            }
            catch (BusinessException e) {
                logger.error("#report#获取单表统计数据异常!", e);
                mav.addObject("error", e.getLocalizedMessage());
                isError = true;
            }
        }
        else if (userFastCondition != null) {

            // Same fast-condition mapping as getReport: "[field]" -> value. A parse failure leaves
            // an empty map.
            List<Map<String, Object>> userFastCon = new ArrayList<Map<String, Object>>();
            try {
                userFastCon = (List<Map<String, Object>>) JSONUtil.parseJSONString(userFastCondition);
            }
            catch (Exception e) {
            }
            if (userFastCon != null) {
                Map<String, String> m = new HashMap<String, String>();
                for (Map<String, Object> mo : userFastCon) {
                    m.put("[" + mo.get("user_fieldName").toString() + "]",
                        (String) Strings.escapeNULL(mo.get("fieldValue"), ""));
                }
                params.put("userFastCon", m);
            }
            
            // The field condition map is merged after userFastCon is set, so any same-named key it
            // returns overrides the earlier entry.
            params.putAll(ReportDesignUtils.getUserFieldConditionMap(userFastCondition, stateCon));
            params.put("formType", ReqUtil.getString(request, "formType"));
            try {
                report = formReportViewManager.getReport(reportId, params);
            }
            catch (FormReportSQLException e) {
                mav.addObject("error", "表单统计异常：" + e.getLocalizedMessage());
                isError = true;
            }
            catch (FormReportCountException e) {
                mav.addObject("error", e.getLocalizedMessage());
                isError = true;
            }
            catch (FormReportColumnBigException e) {
                mav.addObject("prompt", e.getLocalizedMessage());
                isError = true;
            }
            catch (BusinessException e) {
                logger.error("#report#获取单表统计数据异常!", e);
                mav.addObject("error", e.getLocalizedMessage());
                isError = true;
            }
        }
        else if (stateCon != null) {
	        // Only stateCon is given: its JSON object is merged straight into params as flag
	        // lists. getReport has no such branch.
	        params.putAll((Map) JSONUtil.parseJSONString(stateCon));
            params.put("formType", ReqUtil.getString(request, "formType"));
            report = formReportViewManager.getReport(reportId, params);
        }
        else {
            // With no conditions at all, the defaults are state "1,2,3" and the request's
            // formType.
            params.put("state", "1,2,3");
            params.put("formType", ReqUtil.getString(request, "formType"));
            report = formReportViewManager.getReport(reportId, params);
        }
        // Every caught exception leaves report null, so this returns the view with only the error
        // or prompt message in each error case.
        if (isError && (report == null || !Boolean.valueOf(isContinue))) {
            return mav;
        }
        mav.addObject("hasUserCondition", hasUserCondition);

        // Only formName and currentDate are taken from the sub-titles, for the grid header.
        for (Map<String, String> map : report.getSubTitles()) {
            for (Object entryObj : map.entrySet()) {
                if (entryObj instanceof Map.Entry) {
                    if ("formName".equals(((Map.Entry<String, String>) entryObj).getKey())) {
                        mav.addObject("formName", ((Map.Entry<String, String>) entryObj).getValue());
                    }
                    if ("currentDate".equals(((Map.Entry<String, String>) entryObj).getKey())) {
                        mav.addObject("currentDate", ((Map.Entry<String, String>) entryObj).getValue());
                    }
                }

            }
        }

        DataSet dataSet = report.getDataSet();
        mav.addObject("userFastCondition", userFastCondition);
        mav.addObject("userCondition", userCondition);

        mav.addObject("headList", dataSet.getDataHeadList());
        mav.addObject("dataList", dataSet.getDataList());

        // 统计报表主键
        mav.addObject("reportId", reportId);
        mav.addObject("reportSaveId", reportSaveId);
        mav.addObject("report", report);
        // The chart configs, charts and ECharts value objects are sent as JSON strings for the
        // client-side chart code.
        mav.addObject("chartCfgList", JSONUtil.toJSONString(report.getReportCfg().getChartCfgList()));
        mav.addObject("chartList", JSONUtil.toJSONString(report.getChartList()));
        mav.addObject("echartVoList", JSONUtil.toJSONString(report.getEchartVoList()));

        // 刷新常用统计
        if(StringUtils.isNotEmpty(reportSaveId_)){
            // The saved query id is recorded as recently used when the page sends one. Otherwise
            // the definition id is recorded.
            formReportViewManager.updateRecentReport(Long.valueOf(reportSaveId_));
        } else {
            formReportViewManager.updateRecentReport(reportId);
        }
        return mav;
    }

    /**
     * Preview page for a report definition. It loads the definition, its form and its ReportCfg to
     * show the names and layout without running the report.
     */
    public ModelAndView showReportPre(HttpServletRequest request, HttpServletResponse response) throws Exception {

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
     * Intro page for the right frame. reportSize is the count that index took from the trailing
     * tree node, and it is echoed unchanged.
     */
    public ModelAndView goIndexIntro(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // 当前分类下的总数：
        String str = request.getParameter("reportSize");
        String formType = request.getParameter("formType");
        ModelAndView mav = new ModelAndView(preUrl + "index_intro");
        mav.addObject("reportSize", str);
        if (StringUtils.isNotEmpty(formType)) {
            mav.addObject("formType", formType);
        }
        return mav;
    }

    /**
     * Opens the drill-down frame and passes only formMasterId on to it.
     */
    public ModelAndView openShowReportQueryPre(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView(preUrl + "openshowPre");
        String formMasterId = request.getParameter("formMasterId");
        mav.addObject("formMasterId", formMasterId);
        return mav;
    }

    /**
     * Drill-down into the records behind a statistic. The request conditions go to
     * getPenetrateData, which returns one page of detail rows and adds further keys to the same
     * params map.
     */
    public ModelAndView openShowReportQuery(HttpServletRequest request, HttpServletResponse response) throws Exception {

        ModelAndView mav = new ModelAndView(preUrl + "openshow");

        Map<String, Object> params = new HashMap<String, Object>();

        // The key is lower-case "reportid", unlike the "reportId" parameter used by the other
        // handlers.
        params.put("reportid", request.getParameter("reportid"));
        String formMasterId = request.getParameter("formMasterId");
        mav.addObject("formMasterId", formMasterId);
        params.put("mapinfo", request.getParameter("mapinfo"));
        params.put("title", request.getParameter("title"));


        params.put("userCondition", request.getParameter("userCondition"));
        params.put("stateCon", request.getParameter("stateCon"));
        params.put("reportSaveId", request.getParameter("reportSaveId"));
        params.put("userFastCondition", ReqUtil.getString(request, "userFastCondition"));

        // 明细表格数据的获取.
        FlipInfo freport = formReportPenetrateManager.getPenetrateData(new FlipInfo(), params);

        // After the call, params must hold curList (index 0 field names, index 1 display names),
        // rightId, formType and formId, because each is read below without a null check.
        request.setAttribute("ffmytjtable", freport);
        // 明细表格头
        List<String> curList = (List<String>) params.get("curList");

        // The whole params map, including the keys the manager added, goes to the view as "param".
        mav.addObject("param", params);
        mav.addObject("names", curList.get(0));
        mav.addObject("displays", curList.get(1));
        mav.addObject("rightId", params.get("rightId").toString());
        mav.addObject("formType", params.get("formType").toString());
        mav.addObject("countSize", freport.getTotal());

        mav.addObject("formId", Long.valueOf(params.get("formId").toString()));

        return mav;
    }

    /**
     * Shows the intro page for one form, passing through only the formId parameter.
     */
    public ModelAndView openInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView(preUrl + "open_intro");
        mav.addObject("formId", request.getParameter("formId"));
        return mav;
    }

    /**
     * Without imgId, builds an Excel workbook from the report that getReport produces. With imgId,
     * streams a PNG of the report image. Both write the response directly and return null, except
     * when an error view is returned.
     */
    public ModelAndView exportToExcel(HttpServletRequest request, HttpServletResponse response) throws Exception {

        String imgId = ReqUtil.getString(request, "imgId");
        if (imgId == null) {

            Map curMap = getReport(request);
            ModelAndView mav = (ModelAndView) curMap.get("mav");
            // A getReport error is shown on its carrier view instead of producing a file.
            if(curMap.get("error") != null && Strings.isNotBlank(curMap.get("error").toString())){
                mav.addObject("error", curMap.get("error"));
                return mav;
            }

            Report report = (Report) curMap.get("report");
            // subTitle is formName and currentDate joined by a line break, or "" when absent.
            String subTitle = curMap.get("subTitle") == null ? "": curMap.get("subTitle").toString();

            DataRecord dataRecord = new DataRecord();
            if (report != null) {
                DataSet ds = report.getDataSet();
                if (ds != null) {
                    // 导出表头
                    List<List<DataHead>> dataHeadList = ds.getDataHeadList();
                    if (!CollectionUtils.isEmpty(dataHeadList)) {
                        // Multi-row headers keep their row and column spans, one DataCell per
                        // DataHead. A single header row becomes plain column names instead.
                        if (dataHeadList.size() > 1) {// 如果是多级表头
                            for (List<DataHead> dataHeads : dataHeadList) {
                                List<DataCell> dataCells = new ArrayList<DataCell>();
                                for (DataHead dataHead : dataHeads) {
                                    DataCell dataCell = new DataCell();
                                    dataCell.setColSpan(dataHead.getColSpan());
                                    dataCell.setRowSpan(dataHead.getRowSpan());
                                    dataCell.setContent(dataHead.getTitle());
                                    dataCells.add(dataCell);
                                }
                                dataRecord.getDataHeadList().add(dataCells);
                            }
                        }
                        else {
                            List<DataHead> dhlist = dataHeadList.get(0);// 表头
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

                    // The form bean is looked up to decide, per cell, whether a column is a real
                    // form field or a derived value that needs number formatting.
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
                    dataRecord.setSheetName("sheet1");
                    List<List<DataObject>> dataObjList = ds.getDataObjectList();

                    if (!CollectionUtils.isEmpty(dataObjList)) {
                        // One DataRow per data object row. A row whose object list is empty leaves
                        // its array slot unset.
                        DataRow[] rows = new DataRow[dataObjList.size()];
                        for (int i = 0; i < dataObjList.size(); i++) {

                            if (!CollectionUtils.isEmpty(dataObjList)) {
                                List<DataObject> objList = dataObjList.get(i);
                                if (!CollectionUtils.isEmpty(objList)) {
                                    DataRow row = new DataRow();
                                    for (int j = 0; j < objList.size(); j++) {
                                        DataObject dataObj = objList.get(j);
                                        String str = dataObj.getValue();
                                        // 为空，默认为文本
                                        if (StringUtils.isBlank(str)) {
                                            // Blank values are written as empty text cells. Type 1
                                            // is used for text-like cells, and type 0 only for
                                            // cells that went through the numeric path.
                                            row.addDataCell("", 1);
                                        }
                                        else if (report.getReportCfg().isReportHead(dataObj.getTitle())) {
                                            // Report head columns (the grouping columns) export
                                            // their display text, not the stored value.
                                            str = dataObj.getDisplay();
                                            row.addDataCell(str, 1);
                                        }
                                        else {
                                            try {
                                                // No matching form field means the value is a
                                                // calculated or statistic column, or one of the
                                                // plain-text fields named in the original comment.
                                                // Its pattern is then applied through DecimalFormat.
                                                FormFieldBean fieldBean = formBean.getFieldBeanByDisplay(dataObj.getTitle());

                                                // 是否为流程状态或多级关联（单行文本类型），与普通文本一样。
                                                if (fieldBean == null) {

                                                    String format = dataObj.getFormat();// 如果format设置错误,会抛异常
                                                    // A pattern containing a comma loses its first
                                                    // character. Example: ",#" becomes "#", so the
                                                    // thousands marker is dropped.
                                                    if (format.indexOf(',') != -1) { // 只有千分号：',#'
                                                        format = format.substring(1, format.length());// ",#"逗号去掉
                                                    }
                                                    else if (format.indexOf('%') != -1) {// 千分号和百分号：'#.00%'或','#,百分号去掉
                                                        // A percent pattern loses its trailing "%" and gains
                                                        // two decimals, because the value is exported as the
                                                        // plain ratio. Example: "#.00%" becomes "#.0000",
                                                        // and "#%" becomes "#.00".
                                                        format = format.substring(0, format.length() - 1);// "#或者#.00"
                                                        if (format.indexOf('.') == -1) {// 无小数位
                                                            format = format + ".00";// "#.00",默认加两位小数
                                                        }
                                                        else {
                                                            format = format + "00";// "#.0000"
                                                        }
                                                    }
                                                    // The value is parsed as BigDecimal so it is
                                                    // formatted without binary rounding. A non-numeric
                                                    // value or an invalid pattern throws into the catch
                                                    // below.
                                                    DecimalFormat df = new DecimalFormat(format);
                                                    str = df.format(new BigDecimal(str));
                                                    row.addDataCell(str, 0);
                                                }
                                                else {
                                                    row.addDataCell(str, 0);
                                                }

                                            }
                                            catch (Exception e) {
                                                // Any formatting failure, including a null format,
                                                // exports the raw string as a text cell.
                                                row.addDataCell(str, 1);
                                            }
                                        }
                                    }
                                    rows[i] = row;
                                }
                            }
                        }
                        // All rows are added at once after the loop, in data set order.
                        dataRecord.addDataRow(rows);
                    }
                }
            }

            try {
                // The workbook is named after the report title. A write failure is logged and the
                // carrier view is returned.
                fileToExcelManager.save(response, dataRecord.getTitle(), new DataRecord[] { dataRecord });
            }
            catch (Exception e) {
                logger.error("为用户[id=]导出任务列表为Excel时出现异常:", e);
                return mav;
            }
        }
        else {
            // Image branch: the PNG bytes for imgId are streamed as an attachment named after the
            // report, with ".png" added.
            response.setCharacterEncoding("UTF-8");
            byte[] bytes = performanceQueryManager.toImageForIe(imgId);
            response.setContentType("image/png;charset=UTF-8");
            Long reportId = ReqUtil.getLong(request, "reportId");
            ReportCfg reportCfg = formReportViewManager.getReportCfg(reportId);
            // getDownloadFileName receives the current request so it can build the attachment file
            // name for that request.
            String fileName = "attachment;"
                    + FileUtil.getDownloadFileName(WebUtil.getRequest(), reportCfg.getName() + ".png");
            response.setHeader("Content-disposition", fileName);

            // The bytes are written and the stream is closed here, which is why the method then
            // returns null with no view.
            ServletOutputStream out = response.getOutputStream();
            out.write(bytes);
            out.flush();
            out.close();
        }
        return null;
    }

    /**
     * 导出图片（008 副本的成员）
     */
    public void exportToImage(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Reads a base64 string from the JSON request body, decodes it with RentedexChartUtils and
        // streams the bytes back as the attachment "Image.png".
        response.setCharacterEncoding("UTF-8");
        Map<String, Object> params = ParamUtil.getJsonParams();
        String base64 = ParamUtil.getString(params, "base64");
        byte[] bytes = RentedexChartUtils.decodeBase64(base64);
        response.setContentType("image/png;charset=UTF-8");
        String reportName = "Image.png";
        String fileName = "attachment;" + FileUtil.getDownloadFileName(WebUtil.getRequest(), reportName);
        response.setHeader("Content-disposition", fileName);
        ServletOutputStream out = response.getOutputStream();
        out.write(bytes);
        out.flush();
        out.close();
    }

    /**
     * Sends a report's HTML to collaboration. The title and content from the JSON body, the
     * collaboration module key and the current time go to CollaborationService.appToColl, and its
     * view is returned.
     */
    public ModelAndView reportForwardCol(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map params = ParamUtil.getJsonParams();
        String reportTitle = (String) params.get("reportTitle");
        String reportContent = (String) params.get("reportContent");
        // Every "onclick" in the content becomes "addAttr", so inline click handlers in the copied
        // HTML no longer act as event handlers. Missing content becomes "".
        reportContent = reportContent == null ? "" : reportContent.replaceAll("onclick", "addAttr");
        ModelAndView mav = CollaborationService.appToColl(reportTitle, ModuleType.collaboration.getKey(), new Date(),
            reportContent, null, false, null, null);

        return mav;
    }

    public ModelAndView saveMyQuery(HttpServletRequest request, HttpServletResponse response) throws Exception {
        StringBuilder strsb = new StringBuilder("[");
        List groups = ParamUtil.getJsonDomainGroup("userConditionDiv");
        // With several condition rows, each group becomes its own JSON object, separated by
        // commas. With one row or none, the single form domain is read instead, so the array
        // always holds exactly one object then.
        if (groups.size() > 1) {

            for (int i = 0; i < groups.size(); i++) {
                Map map = (Map) groups.get(i);
                strsb.append("{");
                int item = 1;
                for (Object entryObj : map.entrySet()) {
                    if (entryObj instanceof Map.Entry) {
                        Map.Entry entry = (Map.Entry) entryObj;
                        // The item counter puts a comma after every entry except the last.
                        // Example: a two-entry map gives "k1":"v1","k2":"v2".
                        strsb.append("\"" + entry.getKey() + "\":" + "\"" + entry.getValue() + "\"");
                        if (item != map.size()) {
                            strsb.append(",");
                        }
                        item++;
                    }
                }
                strsb.append("}");
                if( i != groups.size() -1) {
                    strsb.append(",");
                }
            }
        }
        else {
        	 Map map = ParamUtil.getJsonDomain("userConditionDiv");
             strsb.append("{");
             int item = 1;
             for (Object entryObj : map.entrySet()) {
                 if (entryObj instanceof Map.Entry) {
                     Map.Entry entry = (Map.Entry) entryObj;
                     strsb.append("\"" + entry.getKey() + "\":" + "\"" + entry.getValue() + "\"");
                     if (item != map.size()) {
                         strsb.append(",");
                     }
                     item++;
                 }
             }
             strsb.append("}");
        }
       
        // Closes segment [0] and starts segment [1], the state table, encoded the same way as an
        // object.
        strsb.append("]@");
        Map stateTr = ParamUtil.getJsonDomain("stateTr");
        strsb.append("{");
        int item = 1;
        for (Object entryObj : stateTr.entrySet()) {
            if (entryObj instanceof Map.Entry) {
                Map.Entry entry = (Map.Entry) entryObj;
                strsb.append("\"" + entry.getKey() + "\":" + "\"" + entry.getValue() + "\"");
                if (item != stateTr.size()) {
                    strsb.append(",");
                }
                item++;
            }
        }
        strsb.append("}");

        // myQueryTable holds the query name, its previous name (rportname) and the existing save
        // id (rSid). baseInfo holds reportId and formid.
        Map myQueryTable = ParamUtil.getJsonDomain("myQueryTable");

        Map baseInfo = ParamUtil.getJsonDomain("baseInfo");

        Long reportId = Long.valueOf(baseInfo.get("reportId").toString());

        ReportCfg reportCfg = formReportViewManager.getReportCfg(reportId);

        Map showDataListValue = ParamUtil.getJsonDomain("showDataList");
        // The submitted comma-separated titles are matched against the definition's display
        // columns. The first match per title is kept in submitted order, and titles with no match
        // are dropped. The result becomes segment [2].
        String[] showDatas = showDataListValue.get("showDataList").toString().split(",");
        List<ColumnCfg> columnList = new ArrayList<ColumnCfg>();
        for (String str : showDatas) {
            for (ColumnCfg columnCfg : reportCfg.getShowDataList()) {
                if (str.equals(columnCfg.getTitle())) {
                    columnList.add(columnCfg);
                    break;
                }
            }
        }
        strsb.append("@");
        strsb.append(JSONUtil.toJSONString(columnList));

        Map summaryWay = ParamUtil.getJsonDomain("summaryWay");
        strsb.append("@");
        // Segment [3] is the summary way. This is why readers treat a fourth segment as the row
        // summary type.
        strsb.append(summaryWay.get("summaryWay").toString());

        ReportSave reportSave = new ReportSave();
        // Saving under an unchanged name with an existing id updates that record. A renamed or new
        // query gets a fresh id, leaving the old save in place.
        if (myQueryTable.get("rportname").toString().equals(myQueryTable.get("name").toString())
                && myQueryTable.get("rSid") != null) {
            reportSave.setId(Long.parseLong(myQueryTable.get("rSid").toString()));
            reportSave.setUpdateDate(new Date());
            reportSave.setUpdateUser(AppContext.getCurrentUser().getId());
        }
        else {
            reportSave.setNewId();
        }
        reportSave.setName(myQueryTable.get("name").toString());
        reportSave.setReportId(reportId);
        reportSave.setUserId(AppContext.getCurrentUser().getId());
        reportSave.setReportInfo(strsb.toString());
        reportSave.setFormId(Long.parseLong(baseInfo.get("formid").toString()));
        // The creation date and user are set on every save, including updates of an existing
        // record.
        reportSave.setCreateDate(new Date());
        reportSave.setCreateUser(AppContext.getCurrentUser().getId());
        reportSave.setDeleteFlag(0);
        reportSaveManager.saveOrUpdateReportSave(reportSave);

        return null;
    }

    /**
     * Deletes one saved query by rsId. A missing or empty id is ignored, and the method returns
     * null without rendering a view.
     */
    public ModelAndView delMyQuery(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String str = request.getParameter("rsId");
        if(str != null && !"".equals(str)){
            reportSaveManager.deleteMyQuery(Long.parseLong(str));
        }
        return null;
    }

    public void setFormAuthManager(FormAuthManager formAuthManager) {
        this.formAuthManager = formAuthManager;
    }
}
