package com.rentedex.ctp.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.util.JDBCAgent;

import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ajax managers of the forms, business packages and reports as a page calls them: /ajax.do of the
 * started program, logged in as the administrator; each answers its white-listed method and refuses
 * one off the list.
 */
public class AjaxFormReportManagersTest {

    private static final String FLIP = "{\"page\":1,\"size\":20}";

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @Before
    public void asAdmin() {
        User admin = RunningProgram.asAdmin();
        admin.setLoginAccount(admin.getAccountId());
    }

    @AfterClass
    public static void stop() {
        RunningProgram.stop();
    }

    private static String ajax(String manager, String method, String arguments) throws Exception {
        return RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", manager,
                "managerMethod", method, "arguments", arguments)).getContentAsString();
    }

    /** a method on no white list: the controller refuses it before the bean is asked */
    private static void refused(String manager, String method) throws Exception {
        try {
            ajax(manager, method, "[null]");
            fail(manager + "." + method + " is on no white list");
        } catch (Exception e) {
            Throwable t = e;
            while (t != null && !(t instanceof BusinessException)) {
                t = t.getCause();
            }
            assertEquals("invalid_resource_code", ((BusinessException) t).getCode());
        }
    }

    @Test
    public void bizDashboardManager() throws Exception {
        assertTrue(ajax("bizDashboardManager", "listBizDashboard", "[" + FLIP + ",{}]").contains("\"page\":1"));
        refused("bizDashboardManager", "setBizDashboardDao");
    }

    @Test
    public void businessManager() throws Exception {
        assertEquals("{}", ajax("businessManager", "getIndicatorByQueryId", "[1,1]"));
        refused("businessManager", "setBizMapItemManager");
    }

    @Test
    public void chartBaseImgManager() throws Exception {
        assertTrue(ajax("chartBaseImgManager", "saveImage", "[\"\",1]").matches("\\[\"-?\\d+\"\\]"));
        refused("chartBaseImgManager", "setChartBaseImgDao");
    }

    @Test
    public void designAjaxManager() throws Exception {
        assertTrue(ajax("designAjaxManager", "findFormulaVar", "[{}]").contains("\"success\":true"));
        assertTrue(ajax("designAjaxManager", "getDesign", "[1]").contains("\"msg\":\"reportengine.design.has.not.exist\""));
        refused("designAjaxManager", "setDataSourceManager");
    }

    @Test
    public void formFieldDesignManager() throws Exception {
        assertEquals("false", ajax("formFieldDesignManager", "validatePhoneConfig4Bind", "[\"1\"]"));
        refused("formFieldDesignManager", "setAttachmentManager");
    }

    @Test
    public void formTriggerManager() throws Exception {
        assertTrue(ajax("formTriggerManager", "getFormTriggerEventList", "[" + FLIP + ",{}]").contains("\"page\":1"));
        refused("formTriggerManager", "setFormDataDAO");
    }

    @Test
    public void deeDataManager() throws Exception {
        assertTrue(ajax("deeDataManager", "getDeeMasterDataListByMasterId", "[" + FLIP + ",{}]").contains("\"total\":0"));
        refused("deeDataManager", "toString");
    }

    @Test
    public void rentedexReportAdminManager() throws Exception {
        RunningProgram.as("admin1"); // the report administrators' manager is the unit administrator's (@CheckRoleAccess)
        assertEquals("true", ajax("rentedexReportAdminManager", "checkReportAdminExists", "[\"\"]"));
        refused("rentedexReportAdminManager", "setOrgManager");
    }

    @Test
    public void aUnitAdministratorLeavesAnotherUnitsReportAdminUnchanged() throws Exception {
        RunningProgram.as("admin1");
        long id = System.nanoTime();
        JDBCAgent agent = new JDBCAgent();
        try {
            agent.execute("INSERT INTO SEEYON_REPORT_ADMIN (ID, NAME, LOGIN_NAME, ORG_ACCOUNT_ID, STATE, IS_DELETE) VALUES (?, 'Other', ?, ?, 1, 0)",
                    id, "other" + id, AppContext.currentAccountId() + 1);
        } finally {
            agent.close();
        }
        try {
            ajax("rentedexReportAdminManager", "updateReportAdminForAjax", "[{\"id\":\"" + id + "\",\"name\":\"Renamed\"}]");
        } catch (Exception refused) {
            // the other unit's report admin is refused
        }
        agent = new JDBCAgent();
        try {
            agent.execute("SELECT NAME FROM SEEYON_REPORT_ADMIN WHERE ID = ?", id);
            assertEquals("Other", agent.resultSetToMap().values().iterator().next());
        } finally {
            agent.close();
        }
    }

    @Test
    public void rentedexReportTemplateManager() throws Exception {
        assertEquals("\"\"", ajax("rentedexReportTemplateManager", "checkTargetHasDupName", "[[],1]"));
        String subject = "ajax report " + System.nanoTime();
        ajax("rentedexReportTemplateManager", "saveReportTemplateForAjax", "[{\"categoryId\":\"1\",\"subject\":\"" + subject + "\",\"conditionInfoJson\":\"[]\"}]");
        assertEquals("true", ajax("rentedexReportTemplateManager", "getReportTemplateExists", "[{\"categoryId\":\"1\",\"subject\":\"" + subject + "\"}]"));
        refused("rentedexReportTemplateManager", "setMenuCacheManager");
    }

    @Test
    public void reportApi() throws Exception {
        // the indexes of the designs granted to the member, by design (FormReportJobsTest may have saved one)
        String indexs = ajax("reportApi", "findDesignIndexs", "[{}]");
        assertTrue(indexs, indexs.startsWith("{") && indexs.endsWith("}"));
        refused("reportApi", "setDataSourceManager");
    }

    @Test
    public void reportIndexManager() throws Exception {
        assertTrue(ajax("reportIndexManager", "findReportIndexs", "[" + FLIP + ",{}]").contains("\"page\":1"));
        refused("reportIndexManager", "setDesignManager");
    }

    @Test
    public void reportTplManager() throws Exception {
        assertTrue(ajax("reportTplManager", "findTpl", "[{}]").contains("\"success\":true"));
        refused("reportTplManager", "setFileManager");
    }

    @Test
    public void rptCollectorControlManager() throws Exception {
        assertTrue(ajax("rptCollectorControlManager", "deleteCollectorLogs", "[{}]").contains("\"success\":false"));
        // the online peaks of the last 7 days averaged by hour; the one of a month ago is left out
        sql("replace into RPT_ONLINE_PEAK (ID, PEAK_VALUE, TIME_QUANTUM, RECORD_DATE) values (1, 10, 9, now() - interval 1 day),"
                + " (2, 15, 9, now() - interval 2 day), (3, 40, 9, now() - interval 30 day)");
        assertEquals("{\"categorys\":[9],\"data\":[12]}", ajax("rptCollectorControlManager", "loadOnlineData", "[7]"));
        refused("rptCollectorControlManager", "loadRuntime"); // no @AjaxAccess on it
    }

    @Test
    public void formListManager() throws Exception {
        sql("replace into form_definition (ID, NAME, FORM_TYPE, STATE, CATEGORY_ID, USE_FLAG, DELETE_FLAG, CREATE_ID, CREATE_TIME, MODIFY_TIME)"
                + " values (7381, 'lines', 2, 2, 1, 0, 0, ?, now(), now())", AppContext.currentUserId());
        sql("replace into form_owner (ID, FORM_ID, OWNER_ID, ORG_ACCOUNT_ID) values (7381, 7381, ?, 1)", AppContext.currentUserId());
        try {
            FormCacheManager forms = RunningProgram.bean("formCacheManager");
            ajax("formListManager", "updateFormCache", "[\"7381\"]");
            assertEquals("lines", forms.getForm(7381L).getFormName());
            assertTrue(ajax("formListManager", "setOnceShowSubLineSize", "[\"7381\",\"30\"]").contains("\"size\":30"));
            forms.getForm(7381L).setOnceShowSubLineSize(20);
            ajax("formListManager", "updateFormCache", "[\"7381\"]"); // the size kept in the form's definition
            assertEquals(30, forms.getForm(7381L).getOnceShowSubLineSize());
        } finally { // a form without tables, which the next start of the program would load
            sql("delete from form_owner where ID = 7381");
            sql("delete from form_definition where ID = 7381");
        }
        refused("formListManager", "setFormDefinitionDAO");
    }

    private static void sql(String sql, Object... args) throws Exception {
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute(sql, args);
        } finally {
            agent.close();
        }
    }

    @Test
    public void formBindDesignManager() throws Exception {
        FormBean form = new FormBean();
        form.setBind(new FormBindBean());
        FormBindAuthBean auth = new FormBindAuthBean();
        auth.setIdIfNew();
        auth.setName("leave list");
        form.getBind().addFormBeanAuthBean(auth);
        HttpSession session = (HttpSession) AppContext.getThreadContext("THREAD_CONTEXT_SESSION_KEY");
        session.setAttribute("CURRENT_EDIT_FORM_" + AppContext.currentUserId(), form);
        assertEquals("\"leave list\"", ajax("formBindDesignManager", "getBindAuthName", "[\"" + auth.getId() + "\"]"));
        assertEquals("\"\"", ajax("formBindDesignManager", "getBindAuthName", "[\"1\"]"));
        // the two show lists: the auth's and its phone one
        ajax("formBindDesignManager", "mergeShowList", "[\"" + auth.getId() + "\",{\"showFieldNameList\":\"formmain_1.field0001,formmain_1.field0002\","
                + "\"showFieldList\":\"name,date\",\"phoneShowFields\":\"formmain_1.field0002\",\"phoneShow\":\"date\"}]");
        assertEquals(2, auth.getShowFieldList().size());
        assertEquals("date", auth.getShowFieldList().get(1).getValue());
        assertEquals("formmain_1.field0002", auth.getFormBindAuthBean4Phone().getShowFieldList().get(0).getName());
        refused("formBindDesignManager", "setFormManager");
    }

    @Test
    public void formBindDesignManagerPhone() throws Exception {
        FormBean form = new FormBean();
        form.setBind(new FormBindBean());
        FormBindAuthBean auth = new FormBindAuthBean();
        auth.setIdIfNew();
        auth.getAuthList().add(new SimpleObjectBean(0L, "auth", "add", "1.2", "new"));
        auth.getAuthList().add(new SimpleObjectBean(0L, "auth", "allowdelete", "true"));
        form.getBind().addFormBeanAuthBean(auth);
        HttpSession session = (HttpSession) AppContext.getThreadContext("THREAD_CONTEXT_SESSION_KEY");
        session.setAttribute("CURRENT_EDIT_FORM_" + AppContext.currentUserId(), form);
        assertEquals("\"\"", ajax("formBindDesignManager", "getPhoneConfig", "[\"" + auth.getId() + "\"]"));
        String saved = ajax("formBindDesignManager", "saveBind4Phone", "[\"" + auth.getId() + "\",{\"phoneShowFields\":"
                + "\"formmain_1.field0001\",\"phoneShow\":\"name\",\"providedOperations\":\"phoneadd\"}]");
        assertTrue(saved, saved.contains("\\\"message\\\":true"));
        // only the operation the page ticked is kept, and the show field with it
        assertEquals(1, auth.getFormBindAuthBean4Phone().getOperationList().size());
        assertEquals("add", auth.getFormBindAuthBean4Phone().getOperationList().get(0).getName());
        String config = ajax("formBindDesignManager", "getPhoneConfig", "[\"" + auth.getId() + "\"]");
        assertTrue(config, config.contains("formmain_1.field0001") && config.contains("operationList"));
        saved = ajax("formBindDesignManager", "saveBind4Phone", "[\"1\",{}]");
        assertTrue(saved, saved.contains("\\\"message\\\":false"));
    }

    @Test
    public void resultAjaxManager() throws Exception {
        refused("resultAjaxManager", "setReportApi");
    }
}
