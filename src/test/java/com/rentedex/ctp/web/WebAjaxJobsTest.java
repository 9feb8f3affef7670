package com.rentedex.ctp.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.lock.manager.LockManager;
import com.rentedex.ctp.util.JDBCAgent;

import java.util.Map;

import javax.servlet.ServletException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/** The ajax managers of the web area as /ajax.do calls them. */
public class WebAjaxJobsTest {

    private static User admin;

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
        admin = RunningProgram.asAdmin();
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

    private static void sql(String sql, Object... args) throws Exception {
        JDBCAgent agent = new JDBCAgent();
        try {
            agent.execute(sql, args);
        } finally {
            agent.close();
        }
    }

    private static long count(String sql, Object... args) throws Exception {
        JDBCAgent agent = new JDBCAgent();
        try {
            agent.execute(sql, args);
            return ((Number) ((Map<?, ?>) agent.resultSetToList().get(0)).values().iterator().next()).longValue();
        } finally {
            agent.close();
        }
    }

    @Test
    public void anAttendanceSignInIsSaved() throws Exception {
        long memberId = System.nanoTime();
        String addr = "Street " + memberId;
        sql("insert into ORG_MEMBER (ID, NAME, ORG_ACCOUNT_ID, ORG_DEPARTMENT_ID, ORG_LEVEL_ID, ENABLED, DELETED) values (?, 'Signer', ?, 1, 2, 1, 0)",
                memberId, admin.getAccountId());
        User signer = RunningProgram.asAdmin();
        signer.setId(memberId);
        try {
            ajax("lbsManager", "transSaveAttendanceInfo", "[{\"lbsAddr\":\"" + addr + "\",\"category\":\"1\",\"lbsLongitude\":\"116.4\"}]");
        } finally {
            admin = RunningProgram.asAdmin();
            admin.setLoginAccount(admin.getAccountId());
        }
        assertEquals(1, count("select count(*) from cmp_lbs_base where LBS_ADDR = ? and OWNER_ID = ? and LEVEL_ID = 2", addr, memberId));
    }

    @Test
    public void anAttendanceSignInIsChangedByItsMemberOnly() throws Exception {
        long memberId = System.nanoTime();
        String addr = "Street " + memberId;
        sql("insert into ORG_MEMBER (ID, NAME, ORG_ACCOUNT_ID, ORG_DEPARTMENT_ID, ORG_LEVEL_ID, ENABLED, DELETED) values (?, 'Signer', ?, 1, 2, 1, 0)",
                memberId, admin.getAccountId());
        User signer = RunningProgram.asAdmin();
        signer.setId(memberId);
        long id;
        try {
            ajax("lbsManager", "transSaveAttendanceInfo", "[{\"lbsAddr\":\"Signed " + memberId + "\",\"category\":\"1\"}]");
            id = count("select ID from cmp_lbs_base where LBS_ADDR = ?", "Signed " + memberId); // the item answered carries no id
            ajax("lbsManager", "modifyAttendanceInfo", "[{\"id\":\"" + id + "\",\"lbsAddr\":\"" + addr + "\"}]");
        } finally {
            admin = RunningProgram.asAdmin();
            admin.setLoginAccount(admin.getAccountId());
        }
        ajax("lbsManager", "modifyAttendanceInfo", "[{\"id\":\"" + id + "\",\"lbsAddr\":\"Elsewhere\"}]");
        assertEquals(1, count("select count(*) from cmp_lbs_base where ID = ? and LBS_ADDR = ?", id, addr));
    }

    @Test
    public void theWaterMarkSettingIsStored() throws Exception {
        String v = String.valueOf(System.nanoTime() % 2 == 0);
        String out = ajax("waterMarkSettingManager", "saveWaterMarkSetting", "[{\"watermark_enable\":\"" + v
                + "\",\"watermark_name_enable\":\"true\",\"watermark_deptname_enable\":\"true\",\"watermark_time_enable\":\"true\","
                + "\"watermark_switch_info\":\"\",\"watermark_style_diy\":\"\"}]");
        assertTrue(out, out.contains("1"));
        ConfigManager configManager = RunningProgram.bean("configManager");
        assertEquals(v, configManager.getConfigItem("watermark_switch", "watermark_enable").getConfigValue());
    }

    /** a method marked @CheckRoleAccess, reached by ajax or by page, is refused to a user holding none of its roles */
    @Test
    public void theWaterMarkSettingIsRefusedToTheGroupAdministratorWhoLacksItsRole() throws Exception {
        MockHttpSession group = RunningProgram.login("group-admin", "123456");
        AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", group.getAttribute("com.rentedex.current_user"));
        AppContext.putThreadContext("THREAD_CONTEXT_SESSION_KEY", group);
        try {
            for (MockHttpServletRequest request : new MockHttpServletRequest[] {
                    RunningProgram.request("POST", "/ajax.do", "managerName", "waterMarkSettingManager", "managerMethod",
                            "saveWaterMarkSetting", "arguments", "[{\"watermark_enable\":\"true\",\"watermark_name_enable\":\"true\","
                            + "\"watermark_deptname_enable\":\"true\",\"watermark_time_enable\":\"true\",\"watermark_switch_info\":\"\","
                            + "\"watermark_style_diy\":\"\"}]"),
                    RunningProgram.request("GET", "/waterMark.do", "method", "index") }) {
                try {
                    RunningProgram.call(request);
                    fail(request.getRequestURI() + " ran for the group administrator");
                } catch (ServletException e) {
                    assertEquals("invalid_resource_code", ((BusinessException) e.getCause()).getCode());
                }
            }
        } finally {
            admin = RunningProgram.asAdmin();
            admin.setLoginAccount(admin.getAccountId());
        }
    }

    @Test
    public void theLockHolderOfAProcessIsNamed() throws Exception {
        long processId = System.nanoTime();
        LockManager lockManager = RunningProgram.bean("lockManager");
        lockManager.lock(admin.getId(), processId);
        try {
            String out = ajax("workflowBugReportManager", "getLockMember", "[{\"processId\":\"" + processId + "\"}]");
            assertTrue(out, out.contains(admin.getName()));
        } finally {
            lockManager.unlock(processId);
        }
    }

    @Test
    public void anUnknownAffairIsReportedInvalid() throws Exception {
        String out = ajax("portalAffairManager", "checkAffairValid", "[\"" + System.nanoTime() + "\"]");
        assertFalse(out, out.replace("\"", "").trim().isEmpty());
    }

    @Test
    public void aReportAuthIsDeleted() throws Exception {
        long id = System.nanoTime();
        sql("insert into REPORT_AUTH (ID, REPORT_ID, AUTH_TYPE, CREATE_ORG) values (?, 1, 1, 1)", id);
        ajax("reportAuth4PerformanceApi", "deleteReportAuthAjax", "[{\"authIds\":[\"" + id + "\"]}]");
        assertEquals(0, count("select count(*) from REPORT_AUTH where ID = ?", id));
    }

    @Test
    public void theOwnPendingBugReportsAreListed() throws Exception {
        long id = System.nanoTime();
        sql("insert into wf_workflow_bug_report (id, bug_type, state, member_id, subject, bug_report_date) values (?, 1, 0, -1, ?, now())", id, "Bug " + id);
        RunningProgram.asAdmin().setGroupAdmin(true);
        String out;
        try {
            out = ajax("workflowBugReportManager", "workflowBugList", "[{\"page\":1,\"size\":20},{\"subject\":\"Bug " + id + "\"}]");
        } finally {
            admin = RunningProgram.asAdmin();
            admin.setLoginAccount(admin.getAccountId());
        }
        assertTrue(out, out.contains(String.valueOf(id)) && out.contains("bugTypeName"));
    }
}
