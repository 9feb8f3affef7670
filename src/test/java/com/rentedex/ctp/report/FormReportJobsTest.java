package com.rentedex.ctp.report;

import static com.rentedex.ctp.common.init.RunningProgram.call;
import static com.rentedex.ctp.common.init.RunningProgram.request;
import static com.rentedex.ctp.form.DesignedFormCaseJobsTest.rest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.init.FormDesigner;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.rest.RestProgram;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.WorkflowJobsTest;

/**
 * The form statistics reports of a flow form made through the designer (FormDesigner): the report "by dept" (sum of
 * amount per dept) is designed in the designer's report tab (/report/reportDesign.do) and granted before the form is
 * saved; three records are sent as the form's collaboration (REST capForm and bpm/process/start); the report is then
 * listed, shown, exported, penetrated and saved as one's own query (/report/queryReport.do, ajax, REST).
 */
public class FormReportJobsTest {

    private static final String ADMIN = "-7273032013234748168";

    private static FormBean form;
    private static long reportId;

    @BeforeClass
    public static void design() throws Exception {
        RestProgram.start();
        // the start-up task that names the database to the statistics' SQL, with the data source the host names in JNDI
        SimpleNamingContextBuilder jndi = new SimpleNamingContextBuilder();
        jndi.bind("java:comp/env/jdbc/ctpDataSource", RunningProgram.bean("dataSource"));
        jndi.activate();
        try {
            RunningProgram.<SystemInitializer>bean("startupSQLSystemInitializer").initialize();
        } finally {
            jndi.deactivate();
        }
        String run = String.valueOf(System.currentTimeMillis() % 100000000L);
        String name = "orders" + run;
        String number = "ORD-" + run;
        FormDesigner.open(name, 1, "dept", "amount");
        FormDesigner.bindFlowTemplate(name, number, WorkflowJobsTest.leaveProcessXml(ADMIN));
        // the base information tab gives the form the unit's category of form templates
        call(request("GET", "/form/fieldDesign.do", "method", "baseInfo"));
        // the report tab: "by dept" with its chart "amounts", whose cells open the records in the form's view (gent,
        // view0, showAuth0), then its grant to the administrator and the REST member
        FormViewBean view = RunningProgram.<FormManager>bean("formManager").getEditingForm().getFormViewList().get(0);
        String show = null;
        for (FormAuthViewBean auth : view.getOperations()) {
            show = "readonly".equals(auth.getType()) ? String.valueOf(auth.getId()) : show;
        }
        MockHttpServletResponse saved = call(request("POST", "/report/reportDesign.do", "method", "reportSave", "_json_params",
                "{\"reportName\":\"by dept\",\"modifyIndex\":\"-1\",\"ccount\":\"0\",\"gent\":\"1\",\"view0\":\"" + view.getId()
                + "\",\"showAuth0\":\"" + show + "\",\"chartName\":\"amounts\",\"chartHeadHidden\":\"dept\",\"chartDataHidden\":\"amount\",\"reportHeadHidden\":\"field0001\","
                + "\"reportHeadNewTitleHidden\":\"dept\",\"reportHeadDateTypeHidden\":\"\",\"showDataListHidden\":\"field0002\","
                + "\"showDataListNewTitleHidden\":\"amount\",\"showDataListStaticsTypeHidden\":\"sum\",\"columntype\":\" \","
                + "\"formattype\":\" \",\"formulastr\":\" \",\"enumchange\":\" \"}"));
        assertEquals("/rentedex/report/reportDesign.do?method=index", saved.getRedirectedUrl());
        call(request("POST", "/report/reportDesign.do", "method", "reportSave", "_json_params", "{\"selectedReportId\":\"0\","
                + "\"selectedAuthId\":\"1\",\"authTo\":\"Member|" + ADMIN + ",Member|" + RestProgram.memberId + "\"}"));
        form = FormDesigner.save(name);
        reportId = form.getFormReportList().get(0).getReportDefinition().getId();
        CtpTemplate template = RunningProgram.<TemplateManager>bean("templateManager").getTempleteByTemplateNumber(number);
        send(template, "sales", "10");
        send(template, "sales", "5");
        send(template, "hr", "7");
    }

    /** a record of the form filled and sent as its collaboration, as DesignedFormCaseJobsTest does */
    private static void send(CtpTemplate template, String dept, String amount) throws Exception {
        RunningProgram.asAdmin();
        String opened = rest("/capForm/showFormData", "{\"isNew\":\"true\",\"moduleId\":\"" + template.getId()
                + "\",\"moduleType\":\"1\",\"contentType\":\"20\"}");
        Matcher m = Pattern.compile("\"contentDataId\"\\s*:\\s*\"?(-?\\d+)").matcher(opened);
        assertTrue(opened, m.find());
        String dataId = m.group(1);
        rest("/capForm/calculate", "{\"formId\":\"" + form.getId() + "\",\"formMasterId\":\"" + dataId + "\",\"rightId\":\"0\",\"fieldName\":\""
                + "field0002\",\"recordId\":\"0\",\"moduleId\":\"0\",\"data\":{\"master\":{\"field0001\":\"" + dept + "\",\"field0002\":\"" + amount + "\"}}}");
        rest("/capForm/saveOrUpdate", "{\"content\":{\"moduleType\":1,\"moduleId\":\"" + dataId + "\",\"contentType\":20,\"contentTemplateId\":\""
                + form.getId() + "\",\"contentDataId\":\"" + dataId + "\",\"title\":\"\",\"sort\":0}}");
        String started = rest("/bpm/process/start", "{\"appName\":\"collaboration\",\"data\":{\"templateCode\":\""
                + template.getTempleteNumber() + "\",\"masterId\":\"" + dataId + "\"}}");
        assertTrue(started, started.contains("caseId"));
    }

    @After
    public void keepAdmin() {
        RunningProgram.asAdmin();
    }

    private static String ajax(String manager, String method, String arguments) throws Exception {
        return call(request("POST", "/ajax.do", "managerName", manager, "managerMethod", method, "arguments", arguments)).getContentAsString();
    }

    @Test
    public void theDesignerShowsTheReportsOfTheSavedForm() throws Exception {
        call(request("GET", "/form/formDesign.do", "method", "index", "formId", String.valueOf(form.getId())));
        MockHttpServletRequest request = request("GET", "/report/reportDesign.do", "method", "index");
        assertEquals("/WEB-INF/jsp/ctp/form/formreport/form/design/reportDesign/reportDesign.jsp", call(request).getForwardedUrl());
        assertEquals("by dept", ((FormBean) request.getAttribute("formBean")).getFormReportList().get(0).getReportDefinition().getName());
    }

    @Test
    public void theReportIsListedShownExportedAndPenetrated() throws Exception {
        MockHttpServletRequest request = request("GET", "/report/queryReport.do", "method", "index");
        assertEquals("/WEB-INF/jsp/ctp/form/formreport/form/queryReport/index.jsp", call(request).getForwardedUrl());
        assertTrue(JSONUtil.toJSONString(request.getAttribute("ffleftTree")).contains("by dept"));

        request = request("GET", "/report/queryReport.do", "method", "showReportGrid", "reportId", String.valueOf(reportId));
        assertEquals("/WEB-INF/jsp/ctp/form/formreport/form/queryReport/index_right_grid.jsp", call(request).getForwardedUrl());
        String rows = String.valueOf(request.getAttribute("dataList"));
        assertTrue(rows, rows.contains("sales") && rows.contains("15") && rows.contains("hr") && rows.contains("7"));

        String records = ajax("formReportPenetrateManager", "getPenetrateData", "[{\"page\":1,\"size\":20},"
                + "{\"reportid\":\"" + reportId + "\",\"title\":\"amount\",\"dept\":\"sales\",\"stateCon\":\"\"}]");
        assertTrue(records, records.replaceAll("\\s", "").contains("\"total\":2"));

        MockHttpServletResponse excel = call(request("GET", "/report/queryReport.do", "method", "exportToExcel", "reportId", String.valueOf(reportId)));
        assertTrue(excel.getHeader("Content-disposition"), excel.getContentAsByteArray().length > 0);
    }

    @Test
    public void aUserSavesTheReportWithHisConditionsAsHisOwnQuery() throws Exception {
        String exists = "[{\"myname\":\"my sales\",\"userId\":\"" + ADMIN + "\",\"reportId\":\"" + reportId + "\",\"status\":\"0\"}]";
        assertEquals("false", ajax("reportSaveManager", "existsMyReport", exists));
        call(request("POST", "/report/queryReport.do", "method", "saveMyQuery", "_json_params", "{\"userConditionDiv\":{},\"stateTr\":{\"state\":\"1\"},"
                + "\"myQueryTable\":{\"rportname\":\"by dept\",\"name\":\"my sales\"},\"baseInfo\":{\"reportId\":\"" + reportId + "\",\"formid\":\"" + form.getId() + "\"},"
                + "\"showDataList\":{\"showDataList\":\"amount\"},\"summaryWay\":{\"summaryWay\":\"0\"}}"));
        assertEquals("true", ajax("reportSaveManager", "existsMyReport", exists));

        MockHttpServletRequest request = request("GET", "/report/queryReport.do", "method", "index");
        call(request);
        String tree = JSONUtil.toJSONString(request.getAttribute("ffleftTree"));
        assertTrue(tree, tree.contains("my sales"));

        JDBCAgent agent = new JDBCAgent();
        long saved;
        try {
            agent.execute("select ID from REPORT_SAVE where FORM_ID = ? and NAME = ?", form.getId(), "my sales");
            saved = ((Number) agent.resultSetToMap().get("id")).longValue();
        } finally {
            agent.close();
        }
        ajax("reportSaveManager", "deleteMyQuery", "[\"" + saved + "\"]");
        assertEquals("false", ajax("reportSaveManager", "existsMyReport", exists));
    }

    @Test
    public void theRestTreeOfFormReportsListsTheReportsGrantedToTheMember() throws Exception {
        String tree = RestProgram.ok(RestProgram.call("POST", "/capForm/getFormQueryTree", "{\"aId\":\"" + form.getCategoryId() + "\"}"));
        assertTrue(tree, tree.contains("by dept"));
    }

    @Test
    public void theReportListSectionOfThePortalLinksTheReport() throws Exception {
        String list = rest("/mobilePortal/projection", "{\"sectionBeanId\":\"singleBoardFormReportListSection\"}");
        assertTrue(list, list.contains("by dept") && list.contains("method=goIndexRight&&type=query&fromPortal=true&reportId=" + reportId));
        MockHttpServletRequest right = request("GET", "/report/queryReport.do", "method", "goIndexRight", "type", "query",
                "fromPortal", "true", "reportId", String.valueOf(reportId));
        call(right);
        assertEquals(String.valueOf(form.getId()), String.valueOf(right.getAttribute("formid")));
    }

    @Test
    public void theChartSectionFramesTheReportsChartOfTheSentRecords() throws Exception {
        long chartId = form.getFormReportList().get(0).getReportCfg().getChartCfgList().get(0).getChartId();
        String section = rest("/mobilePortal/projection", "{\"sectionBeanId\":\"singleBoardFormReportResultChartSection\",\"singleBoardId\":\""
                + reportId + "|" + chartId + "\"}");
        Matcher frame = Pattern.compile("/report/queryReport\\.do\\?method=showFormReportChart&reportId=" + reportId + "&chartId=" + chartId + "&chartType=(\\d+)").matcher(section);
        assertTrue(section, frame.find());
        MockHttpServletRequest chart = request("GET", "/report/queryReport.do", "method", "showFormReportChart", "reportId",
                String.valueOf(reportId), "chartId", String.valueOf(chartId), "chartType", frame.group(1));
        assertEquals("/WEB-INF/jsp/ctp/form/formreport/form/section/formStatisticsChartSection.jsp", call(chart).getForwardedUrl());
        String echart = String.valueOf(chart.getAttribute("echartVo"));
        assertTrue(echart, echart.contains("sales") && echart.contains("15") && echart.contains("hr") && echart.contains("7"));
    }

    @Test
    public void theBusinessMapOffersTheReportAsALink() throws Exception {
        MockHttpServletRequest tree = request("GET", "/form/bizMap.do", "method", "linkTree", "linkType", "formReport", "_json_params", "{}");
        call(tree);
        String reports = JSONUtil.toJSONString(tree.getAttribute("fflinkTree"));
        assertTrue(reports, reports.contains("by dept"));
    }
}
