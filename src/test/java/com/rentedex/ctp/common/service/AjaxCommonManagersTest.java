package com.rentedex.ctp.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.init.RunningProgram;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * The ajax managers of the common services and the workflow as a page calls them: /ajax.do of the
 * started program, logged in as the administrator; each answers its white-listed method and refuses
 * one off the list.
 */
public class AjaxCommonManagersTest {

    private static final String FLIP = "{\"page\":1,\"size\":20}";

    private static User admin;

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
        admin = RunningProgram.asAdmin();
        admin.setLoginAccount(admin.getAccountId());
    }

    @Before
    public void asAdmin() {
        admin = RunningProgram.asAdmin();
        admin.setLoginAccount(admin.getAccountId());
    }

    @AfterClass
    public static void stop() {
        RunningProgram.stop();
    }

    static String ajax(String manager, String method, String arguments) throws Exception {
        return RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", manager,
                "managerMethod", method, "arguments", arguments)).getContentAsString();
    }

    /** a method on no white list: the controller refuses it before the bean is asked */
    static void refused(String manager, String method) throws Exception {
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
    public void dataI18nManager() throws Exception {
        assertTrue(ajax("dataI18nManager", "getDataI18nInfo", "[\"\"]").contains("\"internationalized\":false"));
        refused("dataI18nManager", "setDataI18nDao");
    }

    @Test
    public void dataRelationManager() throws Exception {
        assertTrue(ajax("dataRelationManager", "findCopyConfigTree", "[{}]").contains("\"id\":\"99\""));
        // a form (not a CAP4 one, capFormManager) whose record is not being filled in the session pushes no values
        assertEquals("{}", ajax("dataRelationManager", "findFormCalcData", "[[\"field0001\"],1,2]"));
        refused("dataRelationManager", "setAffairManager");
    }

    @Test
    public void hastenManager() throws Exception {
        assertEquals("\"common.portal.section.affair.remind.success\"", ajax("hastenManager", "hasten", "[[]]"));
        refused("hastenManager", "setHastenDao");
    }

    @Test
    public void formulaManager() throws Exception {
        RunningProgram.as("group-admin"); // the formulas' roles (@CheckRoleAccess): group or unit administrator, form administrator
        assertTrue(ajax("formulaManager", "showFormulaList", "[" + FLIP + ",{}]").contains("\"total\":"));
        assertEquals("{\"1\":false}", ajax("formulaManager", "hasFormulaByIds", "[\"1\"]"));
        // constants of the unit: only the enabled one is offered for use
        String name = "ajaxConst" + System.nanoTime();
        for (String state : new String[] { "a\",\"state\":1}", "b\",\"state\":0}" }) {
            ajax("formulaManager", "saveFormula", "[{\"formulaType\":0,\"dataType\":2,\"returnType\":2,\"category\":0,\"formulaExpression\":\"5\","
                    + "\"formulaAlias\":\"" + name + "\",\"formulaName\":\"" + name + state + "]");
        }
        String query = "{\"formulaType\":\"0\",\"formulaName\":\"" + name + "\"}";
        // the administrator's list says of each formula whether he may edit it (the group administrator: every one)
        String list = ajax("formulaManager", "showFormulaList", "[" + FLIP + "," + query + "]");
        assertTrue(list, list.contains("\"modifyFlag\":\"1\"") && !list.contains("\"modifyFlag\":\"0\""));
        assertTrue(ajax("formulaManager", "getFormulaList4Use", "[" + FLIP + "," + query + "]").contains("\"total\":1"));
        String forUse = ajax("formulaManager", "filterFormula4Use", "[" + query + "]");
        assertTrue(forUse.contains(name + "a") && !forUse.contains(name + "b"));
        refused("formulaManager", "setFormulasDao");
    }

    @Test
    public void i18nResourceManager() throws Exception {
        assertTrue(ajax("i18nResourceManager", "findALLResource", "[" + FLIP + ",{}]").contains("\"page\":1"));
        refused("i18nResourceManager", "setConfigManager");
    }

    @Test
    public void officeTransManager() throws Exception {
        assertEquals("false", ajax("officeTransManager", "isExistPrintCache", "[1,\"2026-01-01\"]"));
        refused("officeTransManager", "clean");
    }

    @Test
    public void processLogManager() throws Exception {
        assertEquals("[]", ajax("processLogManager", "getLogsByProcessIdAndActionId", "[{\"processId\":-7273032013234748168}]"));
        refused("processLogManager", "setProcessLogDAO");
    }

    @Test
    public void messageRuleManager() throws Exception {
        assertTrue(ajax("messageRuleManager", "getRuleList", "[" + FLIP + ",{}]").contains("\"page\":1"));
        refused("messageRuleManager", "setMessageRuleDao");
    }

    @Test
    public void templateApproveManager() throws Exception {
        assertEquals("null", ajax("templateApproveManager", "getTemplateApproveWorkFlow", "[1]"));
        refused("templateApproveManager", "setAffairDao");
    }

    @Test
    public void componentManager() throws Exception {
        assertEquals("[[]]", ajax("componentManager", "getFormConditionHTML4Workflow", "[1,[],[],[]]"));
        refused("componentManager", "setFormCacheManager");
    }

    @Test
    public void simulationManager() throws Exception {
        assertTrue(ajax("simulationManager", "concurrentAccount", "[" + admin.getId() + "]").contains("\"code\":\"group\""));
        // the record being filled goes from the session (form id, record id); the form manager logs the session id's first 10 characters
        AppContext.putThreadContext("THREAD_CONTEXT_SESSION_KEY", new MockHttpSession(RunningProgram.servletContext, "simulation-session"));
        AppContext.putSessionContext(admin.getId() + "_7382", "record");
        ajax("simulationManager", "removeFormBeanCache", "[\"1\",\"7382\"]");
        assertNull(AppContext.getSessionContext(admin.getId() + "_7382"));
        refused("simulationManager", "setCtpMainbodyManager");
    }

    @Test
    public void theSimulationListWithNoStateChosenListsAsWithoutTheField() throws Exception {
        String all = ajax("simulationManager", "getSimulationVOByCondtion", "[" + FLIP + ",{}]");
        assertEquals(all, ajax("simulationManager", "getSimulationVOByCondtion", "[" + FLIP + ",{\"recentState\":\"\"}]"));
    }

    @Test
    public void simulationReportManager() throws Exception {
        assertEquals("null", ajax("simulationReportManager", "getReferReportVOBySimulationId", "[1]"));
        assertTrue(ajax("simulationReportManager", "listReports", "[" + FLIP + ",{\"simulationId\":\"1\"}]").contains("\"total\":0"));
        refused("simulationReportManager", "setSimulationReportDao");
    }

    @Test
    public void myProcessInformationManager() throws Exception {
        assertTrue(ajax("myProcessInformationManager", "findTemplateRACIMe", "[" + FLIP + ",{}]").contains("\"page\":1"));
        refused("myProcessInformationManager", "setMyProcessInformationDao");
    }

    @Test
    public void wFDynamicFormManager() throws Exception {
        assertEquals("[]", ajax("wFDynamicFormManager", "findFormField", "[{\"dynamicFlag\":\"1\",\"formDefId\":\"1\"}]"));
        refused("wFDynamicFormManager", "setOrgManager");
    }

    @Test
    public void workflowPredictionManager() throws Exception {
        refused("workflowPredictionManager", "setAffairManager");
    }

    @Test
    public void menuBasicSettingManager() throws Exception {
        // the menus other test classes made through insertMenus carry no ext4 (the preset flag this method reads)
        new org.springframework.jdbc.core.JdbcTemplate(RunningProgram.<javax.sql.DataSource>bean("dataSource"))
                .update("delete from priv_menu where ext4 is null");
        assertEquals("\"[]\"", ajax("menuBasicSettingManager", "getAllSysPresetMenu", "[]"));
        refused("menuBasicSettingManager", "setPortalApi");
    }

    @Test
    public void microServiceConfigManager() throws Exception {
        assertEquals("false", ajax("microServiceConfigManager", "isEncodeInfo", "[\"\"]"));
        refused("microServiceConfigManager", "setMicroServiceManager");
    }

    @Test
    public void permissionLayoutManager() throws Exception {
        assertEquals("\"Classic\"", ajax("permissionLayoutManager", "getLayoutByFormAppId", "[\"\"]"));
        refused("permissionLayoutManager", "setPermissionManager");
    }

    @Test
    public void permissionLayoutManagerDefaultsToClassic() throws Exception {
        // a form whose handling layout was never changed opens in the Classic layout
        assertEquals("\"Classic\"", ajax("permissionLayoutManager", "getLayoutByFormAppId", "[\"4242\"]"));
    }

    @Test
    public void performanceConfigManager() throws Exception {
        assertEquals("\"success\"", ajax("performanceConfigManager", "saveConfig", "[{}]"));
        refused("performanceConfigManager", "setMessageDelsetManager");
    }

    @Test
    public void functionalModuleManager() throws Exception {
        assertTrue(ajax("functionalModuleManager", "showList", "[]").startsWith("{"));
        try {
            ajax("functionalModuleManager", "showList", "[1]"); // every method is open ("*"), but none takes one argument
            fail("showList takes no argument");
        } catch (Exception e) {
            Throwable t = e;
            while (t != null && !(t instanceof BusinessException)) {
                t = t.getCause();
            }
            assertTrue(t.getMessage().startsWith("No such method: showList"));
        }
    }

    @Test
    public void weatherAreaInfoManager() throws Exception {
        assertEquals("null", ajax("weatherAreaInfoManager", "getWeatherByCityName", "[\"\"]"));
        refused("weatherAreaInfoManager", "setHour");
    }
}
