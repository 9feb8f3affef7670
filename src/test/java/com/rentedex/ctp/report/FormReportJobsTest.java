package com.rentedex.ctp.report;

import static com.rentedex.ctp.common.init.RunningProgram.call;
import static com.rentedex.ctp.common.init.RunningProgram.request;
import static com.rentedex.ctp.form.DesignedFormCaseJobsTest.rest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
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
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.rest.RestProgram;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.UUIDLong;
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
    /** the unit administrator admin1, who designs the form (the designer's tabs are his, @CheckRoleAccess): the engine's
     *  category of his forms */
    private static final String DESIGNER = "4002346617519522301";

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
        FormDesigner.openAs("admin1", name, 1, "dept", "amount");
        FormDesigner.bindFlowTemplate(name, number, WorkflowJobsTest.leaveProcessXml(ADMIN));
        // the base information tab gives the form the unit's category of form templates
        call(request("GET", "/form/fieldDesign.do", "method", "baseInfo"));
        // the report tab: "by dept" with its chart "amounts", a cell showing the form's records in the view the page
        // offers (gent), then its grant to the administrator and the REST member
        MockHttpServletRequest page = request("GET", "/report/reportDesign.do", "method", "index");
        call(page);
        Matcher view = Pattern.compile("id='view0' value='(-?\\d+)'.*?<option value='(-?\\d+)'").matcher(String.valueOf(page.getAttribute("content")));
        assertTrue(view.find());
        MockHttpServletResponse saved = call(request("POST", "/report/reportDesign.do", "method", "reportSave", "_json_params",
                "[{\"reportName\":\"by dept\",\"modifyIndex\":\"-1\",\"ccount\":\"0\",\"gent\":\"1\",\"view0\":\"" + view.group(1)
                + "\",\"showAuth0\":\"" + view.group(2) + "\",\"reportHeadHidden\":\"field0001\","
                + "\"reportHeadNewTitleHidden\":\"dept\",\"reportHeadDateTypeHidden\":\"\",\"showDataListHidden\":\"field0002\","
                + "\"showDataListNewTitleHidden\":\"amount\",\"showDataListStaticsTypeHidden\":\"sum\",\"columntype\":\" \","
                + "\"formattype\":\" \",\"formulastr\":\" \",\"enumchange\":\" \"},"
                + "{\"chartName\":\"amounts\",\"chartHeadHidden\":\"dept\",\"chartDataHidden\":\"amount\"}]"));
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
        send(form, template, dept, amount);
    }

    /** the same, a record of the given form */
    private static void send(FormBean form, CtpTemplate template, String dept, String amount) throws Exception {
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
        RunningProgram.as("admin1");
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

        // the chart's cell of sales opens the records it counts (its link: the cell's conditions, values as byte codes)
        Matcher cell = Pattern.compile("\"([^\"]*dept=sepiratior=115\\.97\\.108\\.101\\.115[^\"]*)\"").matcher(String.valueOf(request.getAttribute("chartList")));
        assertTrue(String.valueOf(request.getAttribute("chartList")), cell.find());
        MockHttpServletRequest opened = request("GET", "/report/queryReport.do", "method", "openShowReportQuery", "reportid", String.valueOf(reportId),
                "title", "amount", "mapinfo", cell.group(1));
        call(opened);
        assertEquals("2", String.valueOf(opened.getAttribute("countSize")));

        String records = ajax("formReportPenetrateManager", "getPenetrateData", "[{\"page\":1,\"size\":20},"
                + "{\"reportid\":\"" + reportId + "\",\"title\":\"amount\",\"dept\":\"sales\",\"stateCon\":\"\"}]");
        assertTrue(records, records.replaceAll("\\s", "").contains("\"total\":2"));

        MockHttpServletResponse excel = call(request("GET", "/report/queryReport.do", "method", "exportToExcel", "reportId", String.valueOf(reportId)));
        assertTrue(excel.getHeader("Content-disposition"), excel.getContentAsByteArray().length > 0);
    }

    /** a report of another form whose rows are sorted by its column total (column type, code sum; sort: sum, desc, calc type
     *  column): each dept keeps its own sum, sales (10 + 5) first, then hr (7) */
    @Test
    public void aReportSortedByItsTotalShowsEachDeptWithItsOwnSum() throws Exception {
        String run = String.valueOf(System.nanoTime() % 100000000L);
        String name = "sorted" + run;
        String number = "SRT-" + run;
        FormDesigner.openAs("admin1", name, 1, "dept", "amount");
        FormDesigner.bindFlowTemplate(name, number, WorkflowJobsTest.leaveProcessXml(ADMIN));
        call(request("GET", "/form/fieldDesign.do", "method", "baseInfo"));
        MockHttpServletRequest page = request("GET", "/report/reportDesign.do", "method", "index");
        call(page);
        Matcher view = Pattern.compile("id='view0' value='(-?\\d+)'.*?<option value='(-?\\d+)'").matcher(String.valueOf(page.getAttribute("content")));
        assertTrue(view.find());
        call(request("POST", "/report/reportDesign.do", "method", "reportSave", "_json_params",
                "[{\"reportName\":\"by dept sorted\",\"modifyIndex\":\"-1\",\"ccount\":\"0\",\"gent\":\"1\",\"view0\":\"" + view.group(1)
                + "\",\"showAuth0\":\"" + view.group(2) + "\",\"reportHeadHidden\":\"field0001\","
                + "\"reportHeadNewTitleHidden\":\"dept\",\"reportHeadDateTypeHidden\":\"\",\"showDataListHidden\":\"field0002,sum\","
                + "\"showDataListNewTitleHidden\":\"amount,total\",\"showDataListStaticsTypeHidden\":\"sum,sum\",\"columntype\":\" ,column\","
                + "\"formattype\":\" , \",\"formulastr\":\" , \",\"enumchange\":\" , \",\"sortColumnVal\":\"sum|desc||column\",\"sortColumn\":\"total\"}]"));
        call(request("POST", "/report/reportDesign.do", "method", "reportSave", "_json_params", "{\"selectedReportId\":\"0\","
                + "\"selectedAuthId\":\"1\",\"authTo\":\"Member|" + ADMIN + "\"}"));
        FormBean sorted = FormDesigner.save(name);
        CtpTemplate template = RunningProgram.<TemplateManager>bean("templateManager").getTempleteByTemplateNumber(number);
        send(sorted, template, "sales", "10");
        send(sorted, template, "sales", "5");
        send(sorted, template, "hr", "7");
        RunningProgram.asAdmin();

        MockHttpServletRequest request = request("GET", "/report/queryReport.do", "method", "showReportGrid", "reportId",
                String.valueOf(sorted.getFormReportList().get(0).getReportDefinition().getId()));
        assertEquals("/WEB-INF/jsp/ctp/form/formreport/form/queryReport/index_right_grid.jsp", call(request).getForwardedUrl());
        String shown = "";
        for (Object row : (List<?>) request.getAttribute("dataList")) {
            List<?> cells = (List<?>) row;
            shown += cells.get(0) + " " + new java.math.BigDecimal(String.valueOf(cells.get(1))).stripTrailingZeros().toPlainString() + ",";
        }
        assertEquals("sales 15,hr 7,", shown);
    }

    /** the report shown with an empty list of user conditions (userCondition "[]") sums all the records */
    @Test
    public void theReportShownWithNoUserConditionsSumsAllTheRecords() throws Exception {
        MockHttpServletRequest request = request("GET", "/report/queryReport.do", "method", "showReportGrid", "reportId", String.valueOf(reportId),
                "userCondition", "[]", "stateCon", "");
        call(request);
        String rows = String.valueOf(request.getAttribute("dataList"));
        assertTrue(rows, rows.contains("sales") && rows.contains("15") && rows.contains("hr") && rows.contains("7"));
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
    public void theStatisticsSectionsFrameTheReportsGridAndDrawItsChart() throws Exception {
        String grid = rest("/mobilePortal/projection", "{\"sectionBeanId\":\"singleBoardFormReportResultTableSection\",\"singleBoardId\":\"" + reportId + "\"}");
        assertTrue(grid, grid.contains("method=showReportGridFromPortal&reportId=" + reportId));
        MockHttpServletRequest request = request("GET", "/report/queryReport.do", "method", "showReportGridFromPortal", "reportId", String.valueOf(reportId), "fromPortal", "1");
        call(request);
        String rows = String.valueOf(request.getAttribute("dataList"));
        assertTrue(rows, rows.contains("sales") && rows.contains("15"));

        long chartId = form.getFormReportList().get(0).getReportCfg().getChartCfgList().get(0).getChartId();
        String section = rest("/mobilePortal/projection", "{\"sectionBeanId\":\"singleBoardFormReportResultChartSection\",\"singleBoardId\":\"" + reportId + "|" + chartId + "\"}");
        Matcher frame = Pattern.compile("method=showFormReportChart&reportId=(-?\\d+)&chartId=(-?\\d+)&chartType=(\\w+)").matcher(section);
        assertTrue(section, section.contains("amounts") && frame.find());
        request = request("GET", "/report/queryReport.do", "method", "showFormReportChart", "reportId", frame.group(1), "chartId", frame.group(2), "chartType", frame.group(3));
        call(request);
        String chart = String.valueOf(request.getAttribute("echartVo"));
        assertTrue(chart, chart.contains("sales") && chart.contains("15"));
    }

    /** a grid board stored with its label ("id|label", as the section's name shows it) frames the report of its id */
    @Test
    public void theGridSectionOfALabelledBoardFramesItsReport() throws Exception {
        String grid = rest("/mobilePortal/projection", "{\"sectionBeanId\":\"singleBoardFormReportResultTableSection\",\"singleBoardId\":\"" + reportId + "|Q1\"}");
        assertTrue(grid, grid.contains("method=showReportGridFromPortal&reportId=" + reportId + "&"));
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

    private static String field(String name, String display) {
        return "{\"aliasTableName\":\"t1\",\"name\":\"" + name + "\",\"display\":\"" + display + "\",\"aliasDisplay\":\"" + display
                + "\",\"dbType\":\"VARCHAR\",\"fieldComType\":\"text\",\"category\":\"form\",\"tableName\":\"" + form.getMasterTableBean().getTableName() + "\"}";
    }

    /** The form's master table (as t1) as the design's data source page offers it (its creator's forms). */
    private static String masterTable() throws Exception {
        MockHttpServletRequest page = request("GET", "/design.do", "method", "queryDataSource", "category", "cap4biz", "categoryId", DESIGNER);
        call(page);
        String master = null;
        for (Object each : JSONUtil.parseJSONString(String.valueOf(page.getAttribute("tables")), List.class)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> table = (Map<String, Object>) each;
            if (String.valueOf(form.getId()).equals(table.get("entityId")) && Boolean.TRUE.equals(table.get("master"))) {
                table.put("aliasTableName", "t1");
                master = JSONUtil.toJSONString(table);
            }
        }
        assertTrue(String.valueOf(page.getAttribute("tables")), master != null);
        return master;
    }

    /** Saves a design of the report engine of the given type on the form's master table (as t1); answers its id. */
    private static String engineDesign(String type, String title, String config) throws Exception {
        String master = masterTable();
        String name = title + " by " + form.getId();
        ajax("reportCategoryManager", "saveOrUpdateReportCategory", "[{\"id\":\"-1\",\"name\":\"" + name + "\",\"parentId\":\"0\",\"sort\":\"1\"}]");
        JDBCAgent agent = new JDBCAgent();
        Object category;
        try {
            agent.execute("select ID from REPORT_CATEGORY where NAME = ?", name);
            category = agent.resultSetToMap().get("id");
        } finally {
            agent.close();
        }
        String saved = ajax("designAjaxManager", "saveDesign", "[{\"isNew\":\"true\",\"title\":\"" + title + " " + form.getId() + "\",\"designType\":\"" + type + "\","
                + "\"category\":\"cap4biz\",\"categoryId\":\"" + DESIGNER + "\",\"hideAuth\":\"Member|" + ADMIN + "\",\"formmainIds\":\"" + form.getId() + "\",\"reportCategory\":\"" + category + "\","
                + "\"reportConfig\":{\"tables\":[" + master + "]," + config.replace("$MASTER", master.replace("\"", "\\\"")) + ",\"sysCondition\":{},\"joinRelation\":{}}}]");
        Matcher id = Pattern.compile("\"id\":\"(-?\\d+)\"").matcher(saved);
        assertTrue(saved, id.find());
        return id.group(1);
    }

    @Test
    public void theReportEngineQueriesTheFormsTableAndExportsIt() throws Exception {
        String fields = field("field0001", "dept") + "," + field("field0002", "amount");
        String id = engineDesign("QUERY", "orders", "\"displayFields\":[" + fields + "],\"fieldInfos\":[" + fields + "]");
        String rows = rest("/report/result/query", "{\"designId\":\"" + id + "\",\"page\":1,\"size\":20,\"needTotal\":true}").replaceAll("\\s", "");
        assertTrue(rows, rows.contains("\"total\":3") && rows.contains("{\"v\":\"hr\"},\"1\":{\"v\":\"7\"}"));
        MockHttpServletResponse excel = call(request("POST", "/result.do", "method", "exportExcel", "_json_params", "{\"designId\":\"" + id + "\"}"));
        Sheet sheet = WorkbookFactory.create(new ByteArrayInputStream(excel.getContentAsByteArray())).getSheetAt(0);
        String depts = "";
        for (int r = 3; r <= sheet.getLastRowNum(); r++) {
            depts += sheet.getRow(r).getCell(0).getStringCellValue() + sheet.getRow(r).getCell(1).getStringCellValue() + ",";
        }
        assertTrue(depts, depts.length() == 19 && depts.contains("hr7,") && depts.contains("sales10,") && depts.contains("sales5,"));
    }

    /** a query whose condition style colours hr's amount red with bold set off: that cell is red, not bold */
    @Test
    public void aConditionStyleWithBoldOffColoursTheCellWithoutBold() throws Exception {
        String fields = field("field0001", "dept") + "," + field("field0002", "amount");
        String id = engineDesign("QUERY", "styled", "\"displayFields\":[" + fields + "],\"fieldInfos\":[" + fields + "],\"enableConStyle\":true,"
                + "\"conStyles\":[{\"enable\":true,\"styleCondition\":{\"exps\":[{\"expressType\":\"field\",\"field\":[\"{t1.field0001}\"]},"
                + "{\"expressType\":\"compareOperator\",\"field\":[\"=\"]},{\"expressType\":\"string\",\"field\":[\"'hr'\"]}],\"useFields\":[]},"
                + "\"styleSets\":[{\"enable\":true,\"fields\":[\"t1.field0002\"],\"styles\":{\"fontBold\":false,\"color\":\"red\"}}]}]");
        String rows = rest("/report/result/query", "{\"designId\":\"" + id + "\",\"page\":1,\"size\":20}").replaceAll("\\s", "");
        assertTrue(rows, rows.contains("\"css\":\"color:red;\"") && !rows.contains("font-weight"));
    }

    private static String statsConfig() {
        return "\"fields\":[" + field("field0001", "dept") + "," + field("field0002", "amount") + "],\"rowHeaders\":["
                + field("field0001", "dept") + "],\"statisticItems\":[" + field("field0002", "amount").replace("{", "{\"calcType\":\"sum\",\"digitNum\":0,") + "]";
    }

    @Test
    public void theReportEngineSumsTheFormsTableByARowHeaderAndItsIndexGivesTheTotal() throws Exception {
        String id = engineDesign("STATISTICS", "sums", statsConfig());
        String result = rest("/report/result", "{\"designId\":\"" + id + "\"}").replaceAll("\\s", "");
        assertTrue(result, result.contains("_field0002\":[\"15\",15.0") && result.contains("_field0002\":[\"7\",7.0"));
        MockHttpServletRequest page = request("GET", "/result.do", "method", "showResult", "designId", id);
        call(page);
        assertTrue(String.valueOf(page.getAttribute("url")).contains("appId=" + id));
        String index = ajax("reportIndexManager", "saveReportIndexs", "[[{\"designId\":\"" + id + "\",\"title\":\"total\",\"indexFieldInfo\":\"t1|field0002\"}]]");
        assertTrue(index, index.contains("true"));
        String indexes = ajax("reportIndexManager", "findReportIndexs", "[{\"page\":1,\"size\":20},{\"designTitle\":\"sums " + form.getId() + "\"}]");
        Matcher saved = Pattern.compile("\"id\":\"?(-?\\d+)").matcher(indexes);
        assertTrue(indexes, saved.find());
        String total = rest("/report/indexsResult", "{\"indexIds\":[\"" + saved.group(1) + "\"]}").replaceAll("\\s", "");
        assertTrue(total, total.contains("\"display\":\"22\"") && total.contains("\"realValue\":22.0"));
        // the index's edit page in the designer
        page = request("GET", "/design.do", "method", "updateSummary", "rptIndexId", saved.group(1));
        call(page);
        assertEquals("total|t1|field0002", page.getAttribute("indexTitle") + "|" + page.getAttribute("indexFieldInfo"));
    }

    @Test
    public void theReportEngineJoinsStatisticsByTheirRowHeaders() throws Exception {
        String sub = "{\"tables\":[$MASTER]," + statsConfig() + ",\"sysCondition\":{}}";
        String id = engineDesign("MULTSTATS", "multi", "\"stats\":[{\"uuid\":\"s1\",\"id\":\"1\",\"title\":\"sums\",\"category\":\"cap4biz\",\"categoryId\":\""
                + ADMIN + "\",\"reportConfig\":\"" + sub.replace("\"", "\\\"") + "\"}],\"rowHeaders\":[{\"aliasTableName\":\"s1\",\"name\":\"t1_field0001\",\"aliasDisplay\":\"dept\"}],"
                + "\"statisticItems\":[{\"aliasTableName\":\"s1\",\"name\":\"t1_field0002\",\"aliasDisplay\":\"amount\"}]");
        String result = rest("/report/result", "{\"designId\":\"" + id + "\"}").replaceAll("\\s", "");
        assertTrue(result, result.contains("_field0002\":[\"15\",15.0") && result.contains("_field0002\":[\"7\",7.0"));
    }

    /** a statistics design whose cells drill through to the form's records (the table's views, as the designer offers them) */
    private static String drillingStatistics(String title) throws Exception {
        String table = ajax("designAjaxManager", "getTablePenetrate", "[" + masterTable() + "]");
        return engineDesign("STATISTICS", title, statsConfig() + ",\"penetrate\":{\"enable\":true,\"mode\":\"cell\",\"tablePenets\":[" + table + "]}");
    }

    @Test
    public void aStatisticsCellDrillsThroughToItsRecordsAndTheirCollaboration() throws Exception {
        String id = drillingStatistics("drill");
        String records = rest("/report/result/stats/penetrate", "{\"designId\":\"" + id + "\",\"statsField\":\"t1_field0002\","
                + "\"fieldValues\":{\"t1_field0001\":\"sales\"},\"page\":1,\"size\":20}").replaceAll("\\s", "");
        Matcher record = Pattern.compile("\"t1_id\":(-?\\d+)").matcher(records);
        assertTrue(records, records.contains("\"total\":2") && records.contains("method=summary") && record.find());
        String content = rest("/report/result/penetrate/content", "{\"dataId\":\"" + record.group(1) + "\",\"formType\":1}");
        assertTrue(content, content.contains("moduleId"));
        MockHttpServletRequest page = request("GET", "/result.do", "method", "statsPenetrate", "designId", id, "statsField", "t1_field0002");
        assertEquals("/WEB-INF/jsp/ctp/report/engine/result/statsPenetrate2.jsp", call(page).getForwardedUrl());
        assertTrue(String.valueOf(page.getAttribute("showFields")), String.valueOf(page.getAttribute("showFields")).contains("t1_field0001"));
    }

    @Test
    public void aStatisticsCellDrillsIntoAQueryDesignByItsRowHeader() throws Exception {
        String fields = field("field0001", "dept") + "," + field("field0002", "amount");
        String query = engineDesign("QUERY", "drilled", "\"displayFields\":[" + fields + "],\"fieldInfos\":[" + fields + "]");
        String id = engineDesign("STATISTICS", "drilling", statsConfig() + ",\"penetrate\":{\"enable\":true,\"mode\":\"query\",\"toReportSet\":{"
                + "\"selectedReport\":{\"designId\":\"" + query + "\"},\"headFieldMap\":[{\"currentFieldATName\":\"t1\",\"currentFieldName\":\"field0001\","
                + "\"toFieldATName\":\"t1\",\"toFieldName\":\"field0001\"}],\"filterFieldMap\":[]}}");
        MockHttpServletRequest page = request("GET", "/result.do", "method", "statsPenetrate", "designId", id, "statsField", "t1_field0002");
        assertEquals("/WEB-INF/jsp/ctp/report/engine/result/statsPenetrateQuery.jsp", call(page).getForwardedUrl());
        assertEquals(query, String.valueOf(page.getAttribute("designId")));
        assertTrue(String.valueOf(page.getAttribute("headFieldMaps")), String.valueOf(page.getAttribute("headFieldMaps")).contains("\"toFieldName\":\"field0001\""));
    }

    @Test
    public void theChartsOfAStatisticsDrawItsSums() throws Exception {
        String id = drillingStatistics("charts");
        for (String chart : new String[] {"statsbar", "statspie", "statsfunnel"}) {
            String drawn = rest("/report/result/" + chart, "{\"designId\":\"" + id + "\"}").replaceAll("\\s", "");
            assertTrue(drawn, drawn.contains("{\"0\":{\"d\":\"sales\",\"v\":\"sales\"},\"1\":{\"v\":15.0}}"));
        }
    }

    @Test
    public void theDesignersPagesOfAStatisticsShowAndCheckIt() throws Exception {
        String id = drillingStatistics("pages");
        MockHttpServletRequest page = request("GET", "/design.do", "method", "bridge", "module", "stats", "page", "statsDesign", "designId", id);
        assertEquals("/WEB-INF/jsp/ctp/report/engine/design/stats/statsDesign.jsp", call(page).getForwardedUrl());
        assertTrue(ajax("designAjaxManager", "getDesign", "[\"" + id + "\"]").contains("pages " + form.getId()));
        page = request("GET", "/design.do", "method", "performanceReport", "designId", id);
        call(page);
        assertEquals("2|2|false", page.getAttribute("rows") + "|" + page.getAttribute("columns") + "|" + page.getAttribute("alert"));
        page = request("GET", "/design.do", "method", "newSummaryBatch", "category", "cap4biz", "categoryId", DESIGNER);
        call(page);
        assertTrue(String.valueOf(page.getAttribute("result")), String.valueOf(page.getAttribute("result")).contains("pages " + form.getId()));
        String sql = call(request("GET", "/design.do", "method", "exportSQL", "designId", id)).getContentAsString();
        assertTrue(sql, sql.contains("sum(t1.field0002)"));
    }

    @Test
    public void aChartPictureOfTheReportIsDownloaded() throws Exception {
        String png = "data:image/png;base64,iVBORw0KGgo=";
        Matcher saved = Pattern.compile("(-?\\d{6,})").matcher(ajax("chartBaseImgManager", "saveImage", "[\"" + png + "\",1]"));
        assertTrue(saved.find());
        MockHttpServletResponse picture = call(request("GET", "/report/queryReport.do", "method", "exportToExcel", "imgId", saved.group(1),
                "reportId", String.valueOf(reportId)));
        assertTrue(picture.getHeader("Content-disposition"), picture.getHeader("Content-disposition").contains("by dept.png"));
        assertEquals("PNG", new String(picture.getContentAsByteArray(), 1, 3, "ISO-8859-1"));
        picture = call(request("POST", "/report/queryReport.do", "method", "exportToImage", "_json_params", "{\"base64\":\"" + png + "\"}"));
        assertEquals("PNG", new String(picture.getContentAsByteArray(), 1, 3, "ISO-8859-1"));
    }

    @Test
    public void aNewUnitGetsTheCategoryOfFormTemplatesThatTheDesignerGivesItsForms() throws Exception {
        String unit = String.valueOf(UUIDLong.longUUID()), run = unit.substring(unit.length() - 8);
        RestProgram.ok(RestProgram.call("POST", "/orgAccount", "{\"id\":\"" + unit + "\",\"name\":\"Unit " + run + "\",\"shortName\":\"U"
                + run + "\",\"code\":\"U" + run + "\",\"admin\":[{\"loginName\":\"ua" + run + "\",\"password\":\"123456\",\"name\":\"Admin " + run + "\"}]}"));
        // saved by the unit's listener, which runs asynchronously (AddAccountEvent)
        FormManager forms = RunningProgram.bean("formManager");
        long category = 0, deadline = System.currentTimeMillis() + 30000;
        while ((category = forms.getOneCtpTemplateCategoryId(0, Long.valueOf(unit))) == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        assertEquals(Long.valueOf(unit), RunningProgram.<TemplateManager>bean("templateManager").getCtpTemplateCategory(category).getOrgAccountId());
    }

    @Test
    public void theRestTreeOfFormReportsListsTheReportsGrantedToTheMember() throws Exception {
        String roots = RestProgram.ok(RestProgram.call("POST", "/capForm/getFormQueryTree", "{}")).replaceAll("\\s", "");
        assertTrue(roots, roots.contains("\"id\":\"" + form.getCategoryId() + "\""));
        String tree = RestProgram.ok(RestProgram.call("POST", "/capForm/getFormQueryTree", "{\"aId\":\"" + form.getCategoryId() + "\"}"));
        assertTrue(tree, tree.contains("by dept"));
    }

    @Test
    public void anImportedTemplateOfTheReportEngineIsListed() throws Exception {
        // a template package as ReportTplUtils reads it: meta-info.json naming its script, style and cover
        String name = "tpl" + System.nanoTime();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        String[][] files = {{"meta-info.json", "{\"templateName\":\"" + name + "\",\"templateCategory\":\"tableList\",\"templatePlatform\":\"pc\","
                + "\"templateType\":\"query\",\"templateCover\":\"c.png\",\"templateJavascripts\":[\"a.js\"],\"templateStyles\":[\"a.css\"]}"},
                {"a.js", "var a;"}, {"a.css", "p{}"}, {"c.png", "png"}};
        for (String[] file : files) {
            out.putNextEntry(new ZipEntry(file[0]));
            out.write(file[1].getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        String fileId = FormDesigner.upload(name + ".zip", zip.toByteArray());
        String imported = ajax("reportTplManager", "importTemplate", "[{\"fileId\":\"" + fileId + "\"}]");
        assertTrue(imported, imported.contains("\"success\":true"));
        String listed = ajax("reportTplManager", "findTpl", "[{\"type\":\"query\",\"platform\":\"pc\"}]");
        assertTrue(listed, listed.contains("\"name\":\"" + name + "\""));
        assertTrue(ajax("reportTplManager", "importTemplate", "[{\"fileId\":\"1\"}]").contains("\"success\":false"));
    }

    @Test
    public void aTemplateOfTheReportEngineIsDeletedOnlyByTheOneWhoImportedIt() throws Exception {
        String name = "own" + System.nanoTime();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        String[][] files = {{"meta-info.json", "{\"templateName\":\"" + name + "\",\"templateCategory\":\"tableList\",\"templatePlatform\":\"pc\","
                + "\"templateType\":\"query\",\"templateCover\":\"c.png\",\"templateJavascripts\":[\"a.js\"],\"templateStyles\":[\"a.css\"]}"},
                {"a.js", "var a;"}, {"a.css", "p{}"}, {"c.png", "png"}};
        for (String[] file : files) {
            out.putNextEntry(new ZipEntry(file[0]));
            out.write(file[1].getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        String fileId = FormDesigner.upload(name + ".zip", zip.toByteArray());
        RunningProgram.as("group-admin"); // the REST upload leaves no user on the thread
        assertTrue(ajax("reportTplManager", "importTemplate", "[{\"fileId\":\"" + fileId + "\"}]").contains("\"success\":true"));
        Matcher tpl = Pattern.compile("\\{[^{}]*\"name\":\"" + name + "\"[^{}]*\\}").matcher(ajax("reportTplManager", "findTpl", "[{\"type\":\"query\"}]"));
        assertTrue(tpl.find());
        Matcher id = Pattern.compile("\"id\":\"?(-?\\d+)").matcher(tpl.group());
        assertTrue(tpl.group(), id.find());
        RunningProgram.as("admin1");
        String refused = ajax("reportTplManager", "deleteTemplate", "[{\"templateId\":\"" + id.group(1) + "\"}]");
        assertTrue(refused, refused.contains("\"success\":false"));
        assertTrue(ajax("reportTplManager", "findTpl", "[{\"type\":\"query\"}]").contains("\"name\":\"" + name + "\""));
        RunningProgram.as("group-admin");
        assertTrue(ajax("reportTplManager", "deleteTemplate", "[{\"templateId\":\"" + id.group(1) + "\"}]").contains("\"success\":true"));
    }

    /** the business map offers the report as a link (linkTree formReport); a map holding that link opens (viewBizMap) with the report's address */
    @Test
    public void theBusinessMapOffersTheReportAsALinkAndAMapHoldingItOpens() throws Exception {
        RunningProgram.asFormAdmin(); // the business maps' role (@CheckRoleAccess)
        MockHttpServletRequest tree = request("GET", "/form/bizMap.do", "method", "linkTree", "linkType", "formReport", "_json_params", "{}");
        call(tree);
        String reports = JSONUtil.toJSONString(tree.getAttribute("fflinkTree"));
        assertTrue(reports, reports.contains("by dept"));
        String map = "map" + System.nanoTime();
        ajax("bizMapManager", "saveBizMapForAjax", "[{\"name\":\"" + map + "\",\"layoutType\":\"1\",\"canvas\":{\"width\":\"800\",\"height\":\"600\"},"
                + "\"croopArray\":[{\"x1\":\"0\",\"y1\":\"0\",\"x2\":\"100\",\"y2\":\"50\",\"w\":\"100\",\"h\":\"50\",\"extendParam\":{\"linkType\":\"formReport\","
                + "\"linkShowType\":\"0\",\"sourceType\":\"5\",\"sourceValue\":\"" + reportId + "\",\"formAppmainId\":\"" + form.getId() + "\"}}]}]");
        RunningProgram.asAdmin(); // a map opens for anyone (Role_NAME.NULL); the report is granted to the administrator
        MockHttpServletRequest view = request("GET", "/form/bizMap.do", "method", "viewBizMap", "mapId", String.valueOf(com.rentedex.ctp.util.DBAgent.find(
                "select id from CtpBizMap where name = :n", java.util.Collections.singletonMap("n", (Object) map)).get(0)));
        call(view);
        String shown = String.valueOf(view.getAttribute("bizMapAndItem"));
        assertTrue(shown, shown.contains("\"url\":\"/report/queryReport.do?method=goIndexRight&type=query&reportId=" + reportId + "\""));
    }

    /** a map holding the govdoc templates' root entry (edocTemplate, view) opens with the list of templates as its address */
    @Test
    public void aMapHoldingTheGovdocTemplatesRootOpens() throws Exception {
        RunningProgram.asFormAdmin();
        String map = "edoc" + System.nanoTime();
        ajax("bizMapManager", "saveBizMapForAjax", "[{\"name\":\"" + map + "\",\"layoutType\":\"1\",\"canvas\":{\"width\":\"800\",\"height\":\"600\"},"
                + "\"croopArray\":[{\"x1\":\"0\",\"y1\":\"0\",\"x2\":\"100\",\"y2\":\"50\",\"w\":\"100\",\"h\":\"50\",\"extendParam\":{\"linkType\":\"edocTemplate\","
                + "\"linkShowType\":\"0\",\"sourceType\":\"-1\",\"sourceValue\":\"0\",\"formAppmainId\":\"0\"}}]}]");
        MockHttpServletRequest view = request("GET", "/form/bizMap.do", "method", "viewBizMap", "mapId", String.valueOf(com.rentedex.ctp.util.DBAgent.find(
                "select id from CtpBizMap where name = :n", java.util.Collections.singletonMap("n", (Object) map)).get(0)));
        call(view);
        String shown = String.valueOf(view.getAttribute("bizMapAndItem"));
        assertTrue(shown, shown.contains("\"url\":\"/form/formSection.do?method=moreTemplate&moduleType=400\""));
    }
}
