package com.rentedex.ctp.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateCategoryManager;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.common.quartz.QuartzJob;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.report.chart2.manager.ChartManager;
import com.rentedex.ctp.report.engine.dao.ReportDesignDao;
import com.rentedex.ctp.report.engine.dao.SQLDao;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.sql.JoinTable;
import com.rentedex.ctp.report.engine.sql.SQLCriterion;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.seeyonreport.dao.RentedexReportAdminDao;
import com.rentedex.ctp.seeyonreport.manager.RentedexReportTemplateManager;
import com.rentedex.ctp.seeyonreport.po.ReportAdmin;
import com.rentedex.ctp.util.JDBCAgent;

/** The report jobs as the program joins them: chart page, categories, engine design/result, collector job, SQL runner. */
public class ReportJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
        User admin = RunningProgram.asAdmin();
        admin.setLoginAccount(admin.getAccountId());
    }

    @AfterClass
    public static void stop() {
        RunningProgram.stop();
    }

    private static MockHttpServletRequest get(String url, String... params) {
        return RunningProgram.request("GET", url, params);
    }

    @Test
    public void chartPageCarriesTheChart() throws Exception {
        MockHttpServletRequest request = get("/reportChart.do", "method", "showChart", "title", "Sales",
                "dataList", "[[\"1\",\"2\"]]", "indexNames", "[\"a\",\"b\"]", "seriesNames", "[\"s\"]", "width", "300");
        MockHttpServletResponse response = RunningProgram.call(request);
        assertEquals("/WEB-INF/jsp/ctp/report/chart/showChart.jsp", response.getForwardedUrl());
        assertTrue((String) request.getAttribute("chart"), ((String) request.getAttribute("chart")).contains("Sales"));
        assertEquals("300", request.getAttribute("width"));
    }

    @Test
    public void aCategorySavedByAjaxIsOfferedAsParent() throws Exception {
        String name = "Quarterly" + System.nanoTime();
        RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", "reportCategoryManager",
                "managerMethod", "saveOrUpdateReportCategory", "arguments", "[{\"name\":\"" + name + "\",\"parentId\":0,\"sort\":1}]"));
        JDBCAgent agent = new JDBCAgent();
        try {
            agent.execute("select count(*) from REPORT_CATEGORY where NAME = ?", name);
            assertEquals(1, ((Number) ((Map<?, ?>) agent.resultSetToList().get(0)).values().iterator().next()).intValue());
        } finally {
            agent.close();
        }
        MockHttpServletRequest request = get("/reportCategory.do", "method", "newReportCategory");
        assertEquals("/WEB-INF/jsp/ctp/report/category/reportCategory.jsp", RunningProgram.call(request).getForwardedUrl());
        assertTrue(((String) request.getAttribute("options")).contains(name));
    }

    private static ReportDesign design(String title) {
        ReportDesign design = new ReportDesign();
        design.setIdIfNew();
        design.setTitle(title);
        design.setDesignType("QUERY");
        design.setCategory("cap4biz");
        design.setCreateMember(-1L);
        design.setCreateTime(new Date());
        design.setDeleteFlag(0);
        design.setReportInfo("{}");
        ((ReportDesignDao) RunningProgram.bean("reportDesignDao")).saveReportDesign(design);
        return design;
    }

    @Test
    public void designExportsTheSystemReportXml() throws Exception {
        ReportDesign design = design("Orders by month");
        MockHttpServletResponse response = RunningProgram.call(get("/design.do", "method", "systemReportXML",
                "designId", String.valueOf(design.getId())));
        assertTrue(response.getContentAsString(), response.getContentAsString().contains("Orders by month"));
    }

    @Test
    public void resultRefusesAUserWithoutAuthority() throws Exception {
        ReportDesign design = design("Hidden");
        MockHttpServletResponse response = RunningProgram.call(get("/result.do", "method", "showResult",
                "designId", String.valueOf(design.getId())));
        assertEquals("/WEB-INF/jsp/ctp/report/engine/result/showReportNoAuth.jsp", response.getForwardedUrl());
    }

    @Test
    public void aReportSqlTakesAParameterValueAsWritten() {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("price", "$5");
        assertEquals("select * from orders where price = '$5'",
                ReportUtils.replaceString4ReportSql(values, "select * from orders where price = ':price'"));
    }

    @Test
    public void chartImageSavedIsServedBack() throws Exception {
        Long id = ((ChartManager) RunningProgram.bean("chartManager")).saveImage("data:image/png;base64,aGVsbG8=", 1);
        MockHttpServletResponse response = RunningProgram.call(get("/chart.do", "method", "toImage", "imageId", String.valueOf(id)));
        assertEquals("hello", response.getContentAsString());
    }

    @Test
    public void formReportDesignPicksTheFieldDialogByOrigin() throws Exception {
        MockHttpServletRequest request = get("/report/reportDesign.do", "method", "goSelectFormField", "from", "sumDataFieldSet");
        assertEquals("/WEB-INF/jsp/ctp/form/formreport/form/design/reportDesign/set_sum_form_field.jsp",
                RunningProgram.call(request).getForwardedUrl());
    }

    @Test
    public void formReportDesignOpensItsChartAndSortDialogs() throws Exception {
        for (String[] dialog : new String[][] {{"goSetReportChartDialog", "set_reportChart_dialog"}, {"goSortColumnInfo", "set_sort_info"}}) {
            String view = "/WEB-INF/jsp/ctp/form/formreport/form/design/reportDesign/" + dialog[1] + ".jsp";
            assertEquals(view, RunningProgram.call(get("/report/reportDesign.do", "method", dialog[0])).getForwardedUrl());
            assertTrue(view, new java.io.File("src/main/webapp" + view).isFile());
        }
    }

    @Test
    public void formReportViewListsTheReportTree() throws Exception {
        JDBCAgent agent = new JDBCAgent();
        try {
            agent.execute("insert ignore into ctp_template_category (id, parent_id, type, name) values (4711, 0, 4, 'Forms')");
        } finally {
            agent.close();
        }
        MockHttpServletRequest request = get("/report/queryReport.do", "method", "index", "templateCategoryId", "4711");
        assertEquals("/WEB-INF/jsp/ctp/form/formreport/form/queryReport/index.jsp", RunningProgram.call(request).getForwardedUrl());
        assertEquals("0", request.getAttribute("reportSize"));
        assertEquals(1, ((List<?>) request.getAttribute("ffleftTree")).size());
    }

    @Test
    public void reportServerAskingForAnAdministratorIsAnswered() throws Exception {
        ReportAdmin admin = new ReportAdmin();
        admin.setIdIfNew();
        admin.setMemberId(4242L);
        admin.setLoginName("rpt");
        ((RentedexReportAdminDao) RunningProgram.bean("rentedexReportAdminDao")).saveReportAdmin(admin);
        assertEquals("true", RunningProgram.call(get("/rentedexReport/checkReportController.do", "method", "checkUser",
                "templateId", "1", "memberId", "4242")).getContentAsString());
        assertEquals("false", RunningProgram.call(get("/rentedexReport/checkReportController.do", "method", "checkUser",
                "templateId", "1", "memberId", "4343", "serviceType", "OTHER")).getContentAsString());
        assertEquals("false", RunningProgram.call(get("/rentedexReport/checkReportController.do", "method", "checkUser",
                "templateId", "1", "memberId", "4343", "serviceType", "CHECKUSER")).getContentAsString());
    }

    @Test
    public void collectorJobIsScheduledAtStart() {
        assertTrue(QuartzHolder.hasQuartzJob("F08_Quartz", "doRptCollectorJob"));
    }

    @Test
    public void scheduledStatisticsJobLogsARunMissedByMoreThanHalfAnHour() throws Exception {
        ReportDesign design = design("Nightly");
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("designId", String.valueOf(design.getId()));
        parameters.put("scheduleTitle", "Nightly");
        parameters.put("startTime", "2020-01-01 00:00:00");
        ((QuartzJob) RunningProgram.bean("schStatsManager")).execute(parameters);
        JDBCAgent agent = new JDBCAgent();
        try {
            agent.execute("select SUCCESS, ERROR_LOGS from SCHEDULE_STATS_LOG where DESIGN_ID = ?", design.getId());
            Map<?, ?> row = (Map<?, ?>) agent.resultSetToList().get(0);
            assertEquals(Boolean.FALSE, Boolean.valueOf(String.valueOf(row.get("success")).matches("1|true")));
            assertTrue(String.valueOf(row.get("error_logs")).contains("30"));
        } finally {
            agent.close();
        }
    }

    @Test
    public void sqlDaoRunsACriterionWithNamedParameters() {
        design("Joined");
        SQLCriterion c = new SQLCriterion();
        JoinTable t = new JoinTable();
        t.setTableName("REPORT_DESIGN");
        t.setAliasTableName("d");
        c.addJoinTable(t);
        c.addSelect("d_title", "d.TITLE");
        c.getWhereSql().append("d.TITLE = :t").addParam("t", "Joined").commitTemp(true);
        List<Map<String, Object>> rows = ((SQLDao) RunningProgram.bean("sqlDao")).findBy(c);
        assertTrue(rows.size() >= 1);
        assertEquals("Joined", rows.get(0).get("d_title"));
    }

    @Test
    public void sqlDaoJoinsAConditionEndingInAPlaceholderNamedLikeOr() {
        design("Authored");
        SQLCriterion c = new SQLCriterion();
        JoinTable t = new JoinTable();
        t.setTableName("REPORT_DESIGN");
        t.setAliasTableName("d");
        c.addJoinTable(t);
        c.addSelect("d_title", "d.TITLE");
        c.getWhereSql().append("d.TITLE = :author").addParam("author", "Authored").commitTemp(true);
        c.getWhereSql().append("d.ID is not null").commitTemp(true);
        List<Map<String, Object>> rows = ((SQLDao) RunningProgram.bean("sqlDao")).findBy(c);
        assertTrue(rows.size() >= 1);
        assertEquals("Authored", rows.get(0).get("d_title"));
    }

    @Test
    public void sqlDaoRunsACloneOfADistinctCriterionDistinct() {
        design("Twice");
        design("Twice");
        SQLCriterion c = new SQLCriterion();
        JoinTable t = new JoinTable();
        t.setTableName("REPORT_DESIGN");
        t.setAliasTableName("d");
        c.addJoinTable(t);
        c.addSelect("d_title", "d.TITLE");
        c.getWhereSql().append("d.TITLE = :t").addParam("t", "Twice").commitTemp(true);
        c.setDistinct(true);
        assertEquals(1, ((SQLDao) RunningProgram.bean("sqlDao")).findBy(c.clone()).size());
    }

    private static String ajax(String manager, String method, String arguments) throws Exception {
        return RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", manager,
                "managerMethod", method, "arguments", arguments)).getContentAsString();
    }

    @Test
    public void drawChartAjaxBuildsTheChartXml() throws Exception {
        String chart = "{\"title\":\"Turnover\",\"seriesNames\":[\"s\"],\"indexNames\":[\"a\",\"b\"],\"dataList\":[[\"1\",\"2\"]]";
        String xml = ajax("drawChartManager", "parseToXML", "[false," + chart + "}]");
        assertTrue(xml, xml.contains("Turnover"));
        try {
            ajax("drawChartManager", "parseToXML", "[false," + chart + ",\"dataList\":[[\"1\"],[\"2\"]]}]");
            fail("two data rows for one series");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("seriesNames"));
        }
    }

    @Test
    public void designIndexOffersTheBusinessFormCategory() throws Exception {
        MockHttpServletRequest request = get("/design.do", "method", "index", "category", "cap4biz", "categoryId", "1");
        assertEquals("/WEB-INF/jsp/ctp/report/engine/design/index.jsp", RunningProgram.call(request).getForwardedUrl());
        assertEquals(Boolean.TRUE, request.getAttribute("useCap4Tpl"));
        assertEquals(Boolean.TRUE, ((Map<?, ?>) request.getAttribute("showModules")).get("setCategory"));
        request = get("/design.do", "method", "queryDataSource", "category", "cap4biz", "categoryId", "-4242");
        assertEquals("/WEB-INF/jsp/ctp/report/engine/design/query/queryDataSource.jsp", RunningProgram.call(request).getForwardedUrl());
        assertEquals("[]", request.getAttribute("tables"));
        assertEquals(1, ((List<?>) request.getAttribute("sourceTypes")).size());
    }

    @Test
    public void reportDataSetsAreListedByAjax() throws Exception {
        String subject = "Stock" + System.nanoTime();
        JDBCAgent agent = new JDBCAgent();
        try {
            agent.execute("insert into SEEYON_REPORT_DATASET (ID, SUBJECT, TYPE, IS_DELETE, STATE) values (?, ?, 0, 0, 1)",
                    System.nanoTime(), subject);
        } finally {
            agent.close();
        }
        String page = ajax("rentedexReportManager", "getReportDataset", "[{\"page\":1,\"size\":20},{\"subject\":\"" + subject + "\"}]");
        assertTrue(page, page.contains(subject));
    }

    @Test
    public void reportTemplateCategoriesAreTheFormAndFlowCategories() throws Exception {
        long account = System.nanoTime();
        for (int type : new int[] {2, 4}) {
            CtpTemplateCategory c = new CtpTemplateCategory();
            c.setIdIfNew();
            c.setParentId(0L);
            c.setType(type);
            c.setName("Reports" + type);
            c.setOrgAccountId(account);
            ((TemplateCategoryManager) RunningProgram.bean("templateCategoryManager")).save(c);
        }
        List<CtpTemplateCategory> categories = ((RentedexReportTemplateManager) RunningProgram.bean("rentedexReportTemplateManager"))
                .getReportTemplateCategoryByAccountId(account);
        assertEquals(1, categories.size());
        assertEquals("Reports2", categories.get(0).getName());
    }
}
