package com.rentedex.ctp.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.init.RunningProgram;

import org.junit.AfterClass;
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
        assertEquals("true", ajax("rentedexReportAdminManager", "checkReportAdminExists", "[\"\"]"));
        refused("rentedexReportAdminManager", "setOrgManager");
    }

    @Test
    public void rentedexReportTemplateManager() throws Exception {
        assertEquals("\"\"", ajax("rentedexReportTemplateManager", "checkTargetHasDupName", "[[],1]"));
        refused("rentedexReportTemplateManager", "setMenuCacheManager");
    }

    @Test
    public void reportApi() throws Exception {
        assertEquals("{}", ajax("reportApi", "findDesignIndexs", "[{}]"));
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
        refused("rptCollectorControlManager", "loadRuntime"); // no @AjaxAccess on it
    }

    @Test
    public void resultAjaxManager() throws Exception {
        refused("resultAjaxManager", "setReportApi");
    }
}
