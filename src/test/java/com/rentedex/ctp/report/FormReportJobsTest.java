package com.rentedex.ctp.report;

import static com.rentedex.ctp.common.init.RunningProgram.call;
import static com.rentedex.ctp.common.init.RunningProgram.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockHttpSession;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateCategoryManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.manager.FormReportDesignManager;
import com.rentedex.ctp.form.formreport.manager.FormReportViewManager;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.rest.RestProgram;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.json.JSONUtil;

/**
 * The form statistics reports: designed on the form being edited (/report/reportDesign.do), stored with the form and
 * loaded with it, then listed, shown, exported and saved as one's own query (/report/queryReport.do). The form is made
 * as the form tests make it (a form bean in the cache and in the editing session, its table made by SQL): the form
 * designer's save, which stores the reports (formReportDesignManager.saveReportSet) and loads them back
 * (FormReportInitManagerImpl), is another job's; the test runs those two steps of it.
 */
public class FormReportJobsTest {

    private static final long FORM = 9311L;

    private static User admin;

    /** the form's category, under the forms' root category 2 */
    private static long category;

    @BeforeClass
    public static void start() throws Exception {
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
        admin = RunningProgram.asAdmin();
        admin.setLoginAccount(admin.getAccountId());
        CtpTemplateCategory c = new CtpTemplateCategory();
        c.setIdIfNew();
        c.setParentId(2L);
        c.setType(ModuleType.form.getKey());
        c.setName("sales forms");
        c.setOrgAccountId(admin.getAccountId());
        RunningProgram.<TemplateCategoryManager>bean("templateCategoryManager").save(c);
        category = c.getId();
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("delete from REPORT_DEFINITION where FORM_ID = ?", FORM);
            agent.execute("delete from REPORT_SAVE where FORM_ID = ?", FORM);
            agent.execute("drop table if exists formmain_" + FORM);
            agent.execute("create table formmain_" + FORM + " (id bigint primary key, state int, start_member_id varchar(20), start_date datetime,"
                    + " approve_member_id varchar(20), approve_date datetime, finishedflag int, ratifyflag int, ratify_member_id varchar(20),"
                    + " ratify_date datetime, sort int, modify_member_id varchar(20), modify_date datetime, field0001 varchar(100), field0002 decimal(20,2))");
            agent.execute("insert into formmain_" + FORM + " (id, state, start_member_id, field0001, field0002) values"
                    + " (1, 1, '" + admin.getId() + "', 'sales', 10), (2, 1, '" + admin.getId() + "', 'sales', 5), (3, 1, '" + admin.getId() + "', 'hr', 7)");
        } finally {
            agent.close();
        }
    }

    @After
    public void keepAdmin() {
        AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", admin);
    }

    /** A published form of one master table: field0001 "dept" (text), field0002 "amount" (decimal). */
    private static FormBean form() {
        FormBean form = new FormBean();
        form.setId(FORM);
        form.setFormName("orders" + FORM);
        form.setFormType(Enums.FormType.manageInfo.getKey());
        form.setState(Enums.FormStateEnum.published.getKey());
        form.setUseFlag(Enums.FormUseFlagEnum.enabled.getKey());
        form.setOwnerId(admin.getId());
        form.setCategoryId(category);
        FormTableBean table = new FormTableBean();
        table.setTableName("formmain_" + FORM);
        table.setTableType(Enums.TableType.MASTER.getKey());
        table.setFormId(FORM);
        for (FormFieldBean field : new FormFieldBean[] {new FormFieldBean("field0001", "dept", "VARCHAR", "text"),
                new FormFieldBean("field0002", "amount", "DECIMAL", "text")}) {
            field.setOwnerTableName(table.getTableName());
            table.addFormField(field);
        }
        form.addTable(table);
        FormViewBean view = new FormViewBean();
        view.setId(FORM + 1);
        form.addFormView(view);
        RunningProgram.<FormCacheManager>bean("formCacheManager").getForms().put(FORM, form);
        return form;
    }

    private static MockHttpServletResponse editing(FormBean form, MockHttpServletRequest request) throws Exception {
        MockHttpSession session = (MockHttpSession) AppContext.getThreadContext("THREAD_CONTEXT_SESSION_KEY");
        session.setAttribute("CURRENT_EDIT_FORM_" + admin.getId(), form);
        request.setSession(session);
        return call(request);
    }

    private static MockHttpServletResponse designSave(FormBean form, String json) throws Exception {
        return editing(form, request("POST", "/report/reportDesign.do", "method", "reportSave", "_json_params", json));
    }

    /** Designs "by dept" (sum of amount per dept), grants it to the administrator, saves and loads it with the form. */
    private static long designedReport() throws Exception {
        FormBean form = form();
        MockHttpServletResponse response = designSave(form, "{\"reportName\":\"by dept\",\"modifyIndex\":\"-1\",\"ccount\":\"0\","
                + "\"reportHeadHidden\":\"field0001\",\"reportHeadNewTitleHidden\":\"dept\",\"reportHeadDateTypeHidden\":\"\","
                + "\"showDataListHidden\":\"field0002\",\"showDataListNewTitleHidden\":\"amount\",\"showDataListStaticsTypeHidden\":\"sum\","
                + "\"columntype\":\" \",\"formattype\":\" \",\"formulastr\":\" \",\"enumchange\":\" \"}");
        assertEquals("/rentedex/report/reportDesign.do?method=index", response.getRedirectedUrl());
        assertEquals(1, form.getFormReportList().size());
        FormReportBean report = form.getFormReportList().get(0);
        designSave(form, "{\"selectedReportId\":\"0\",\"selectedAuthId\":\"" + (FORM + 9) + "\",\"authTo\":\"Member|" + admin.getId() + ",Member|" + RestProgram.memberId + "\"}");
        Map<String, Object> save = new HashMap<String, Object>();
        save.put("formBean", form);
        RunningProgram.<FormReportDesignManager>bean("formReportDesignManager").saveReportSet(save);
        for (FormReportBean loaded : RunningProgram.<FormReportViewManager>bean("formReportViewManager").findFormReportBeanByFormId(FORM)) {
            RunningProgram.<FormCacheManager>bean("formCacheManager").addFormReportBean(loaded);
        }
        return report.getReportDefinition().getId();
    }

    @Test
    public void theDesignerShowsTheReportsOfTheEditedForm() throws Exception {
        FormBean form = form();
        designSave(form, "{\"reportName\":\"count\",\"modifyIndex\":\"-1\",\"ccount\":\"0\",\"reportHeadHidden\":\"field0001\","
                + "\"reportHeadNewTitleHidden\":\"dept\",\"reportHeadDateTypeHidden\":\"\"}");
        MockHttpServletRequest request = request("GET", "/report/reportDesign.do", "method", "index");
        assertEquals("/WEB-INF/jsp/ctp/form/formreport/form/design/reportDesign/reportDesign.jsp", editing(form, request).getForwardedUrl());
        assertEquals("count", ((FormBean) request.getAttribute("formBean")).getFormReportList().get(0).getReportDefinition().getName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aDesignedReportIsListedShownAndExported() throws Exception {
        long reportId = designedReport();
        MockHttpServletRequest request = request("GET", "/report/queryReport.do", "method", "index");
        assertEquals("/WEB-INF/jsp/ctp/form/formreport/form/queryReport/index.jsp", call(request).getForwardedUrl());
        assertEquals("1", request.getAttribute("reportSize"));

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

    private static String ajax(String manager, String method, String arguments) throws Exception {
        return call(request("POST", "/ajax.do", "managerName", manager, "managerMethod", method, "arguments", arguments)).getContentAsString();
    }

    @Test
    public void aUserSavesTheReportWithHisConditionsAsHisOwnQuery() throws Exception {
        long reportId = designedReport();
        String exists = "[{\"myname\":\"my sales\",\"userId\":\"" + admin.getId() + "\",\"reportId\":\"" + reportId + "\",\"status\":\"0\"}]";
        assertEquals("false", ajax("reportSaveManager", "existsMyReport", exists));
        call(request("POST", "/report/queryReport.do", "method", "saveMyQuery", "_json_params", "{\"userConditionDiv\":{},\"stateTr\":{\"state\":\"1\"},"
                + "\"myQueryTable\":{\"rportname\":\"by dept\",\"name\":\"my sales\"},\"baseInfo\":{\"reportId\":\"" + reportId + "\",\"formid\":\"" + FORM + "\"},"
                + "\"showDataList\":{\"showDataList\":\"amount\"},\"summaryWay\":{\"summaryWay\":\"0\"}}"));
        assertEquals("true", ajax("reportSaveManager", "existsMyReport", exists));

        MockHttpServletRequest request = request("GET", "/report/queryReport.do", "method", "index");
        call(request);
        String tree = JSONUtil.toJSONString(request.getAttribute("ffleftTree"));
        assertTrue(tree, tree.contains("my sales"));

        JDBCAgent agent = new JDBCAgent();
        long saved;
        try {
            agent.execute("select ID from REPORT_SAVE where FORM_ID = ? and NAME = ?", FORM, "my sales");
            saved = ((Number) agent.resultSetToMap().get("id")).longValue();
        } finally {
            agent.close();
        }
        ajax("reportSaveManager", "deleteMyQuery", "[\"" + saved + "\"]");
        assertEquals("false", ajax("reportSaveManager", "existsMyReport", exists));
    }

    @Test
    public void theRestTreeOfFormReportsListsTheReportsGrantedToTheMember() throws Exception {
        designedReport();
        String tree = RestProgram.ok(RestProgram.call("POST", "/capForm/getFormQueryTree", "{}"));
        assertTrue(tree, tree.contains("sales forms"));
        tree = RestProgram.ok(RestProgram.call("POST", "/capForm/getFormQueryTree", "{\"aId\":\"" + category + "\"}"));
        assertTrue(tree, tree.contains("by dept"));
    }
}
