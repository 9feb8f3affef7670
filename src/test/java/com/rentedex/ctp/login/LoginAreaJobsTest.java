package com.rentedex.ctp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.sql.DataSource;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

import com.rentedex.ctp.cluster.beans.NotificationOnlineUser;
import com.rentedex.ctp.cluster.listener.UserNotificationHandler;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.redis.RedisHandler;
import com.rentedex.ctp.common.constants.LoginResult;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumBindManager;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBind;
import com.rentedex.ctp.common.servlet.ConfigObtainServlet;
import com.rentedex.ctp.dubbo.filter.CurrentUserCustomerFilter;
import com.rentedex.ctp.login.online.OnlineManager;
import com.rentedex.ctp.m3.login.job.LoginTokenClearJob;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.plugin.sensor.controller.SensorInit;
import com.rentedex.ctp.plugin.sensor.domain.Dispatcher;
import com.rentedex.ctp.plugin.sensor.domain.Task;

/** The jobs of the login area as the program joins them: the login, enums, online users, logon log, tokens, pages. */
public class LoginAreaJobsTest {

    private static JdbcTemplate db;

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
        db = new JdbcTemplate(RunningProgram.<DataSource>bean("dataSource"));
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private static User systemAdmin() {
        User admin = RunningProgram.asAdmin();
        admin.setSystemAdmin(true);
        admin.setSessionId("s-" + System.nanoTime());
        admin.setLoginAccount(admin.getAccountId());
        admin.setDepartmentId(admin.getAccountId());
        admin.setUserAgentFrom("pc");
        return admin;
    }

    private static MockHttpServletResponse get(String url, String... params) throws Exception {
        MockHttpServletResponse response = RunningProgram.call(RunningProgram.request("GET", url, params));
        assertEquals(200, response.getStatus());
        return response;
    }

    @Test
    public void theLoginOpensPagesBehindItRefusesAWrongPasswordOrNoLicenceAndLogoutEndsIt() throws Exception {
        AppContext.clearThreadContext();
        MockHttpServletRequest wrong = RunningProgram.request("POST", "/main.do", "method", "login",
                "login_username", "system-admin", "login_password", "wrong");
        RunningProgram.call(wrong);
        assertEquals(LoginResult.ERROR_UNKNOWN_USER.getStatus(), wrong.getAttribute("loginResult"));
        assertNull(wrong.getSession().getAttribute("com.rentedex.current_user"));

        // a member who is no administrator: the licence allows no one online (no licence ships)
        db.update("INSERT IGNORE INTO ORG_MEMBER (ID, NAME, CODE, ORG_ACCOUNT_ID, ENABLED, DELETED, SORT_ID, CREATE_TIME, UPDATE_TIME,"
                + " STATUS, EXTERNAL_TYPE, IS_INTERNAL, TYPE, STATE, IS_LOGINABLE, IS_VIRTUAL, IS_ADMIN, IS_ASSIGNED)"
                + " VALUES (7300001, 'Clerk', 'clerk', 670869647114347, 1, 0, 9, NOW(), NOW(), 1, 0, 1, 1, 1, 1, 0, 0, 1)");
        db.update("INSERT IGNORE INTO ORG_PRINCIPAL (ID, MEMBER_ID, LOGIN_NAME, CREDENTIAL_VALUE) VALUES (7300001, 7300001, 'clerk', 'pw')");
        MockHttpServletRequest member = RunningProgram.request("POST", "/main.do", "method", "login",
                "login_username", "clerk", "login_password", "pw");
        try {
            RunningProgram.call(member);
        } finally {
            db.update("DELETE FROM ORG_PRINCIPAL WHERE ID = 7300001");
            db.update("DELETE FROM ORG_MEMBER WHERE ID = 7300001");
        }
        assertEquals(LoginResult.ERROR_EXCEED_MAXNUMBER.getStatus(), member.getAttribute("loginResult"));
        assertNull(member.getSession().getAttribute("com.rentedex.current_user"));

        MockHttpSession session = RunningProgram.login("system-admin", "123456");
        assertNotNull(OnlineRecorder.getOnlineAdmin("system-admin"));
        MockHttpServletRequest index = RunningProgram.request("GET", "/main.do");
        index.setSession(session);
        assertEquals("/WEB-INF/jsp/main/index.jsp", RunningProgram.call(index).getForwardedUrl());
        assertNotNull(index.getAttribute("spaces"));
        MockHttpServletRequest page = RunningProgram.request("GET", "/datai18n.do", "method", "singleSet");
        page.setSession(session);
        assertEquals("/WEB-INF/jsp/ctp/common/datai18n/singleSet.jsp", RunningProgram.call(page).getForwardedUrl());
        assertNull(AppContext.getCurrentUser()); // the request's user left the thread with it

        MockHttpServletRequest logout = RunningProgram.request("POST", "/main.do", "method", "logout");
        logout.setSession(session);
        RunningProgram.call(logout);
        assertTrue(session.isInvalid());
        assertNull(OnlineRecorder.getOnlineAdmin("system-admin"));
        MockHttpServletRequest after = RunningProgram.request("GET", "/datai18n.do", "method", "singleSet");
        after.setSession(session);
        try {
            RunningProgram.call(after);
            throw new AssertionError("a page after logout");
        } catch (ServletException e) {
            assertEquals("invalid_resource_code", ((BusinessException) e.getCause()).getCode());
        }
    }

    @Test
    public void enumPageAndManagerSaveAnEnum() throws Exception {
        // the system enums' home is the group administrator's (009 EnumController.systemMetadataIndex)
        AppContext.clearThreadContext();
        MockHttpServletRequest home = RunningProgram.request("GET", "/enum.do", "method", "systemMetadataIndex");
        home.setSession(RunningProgram.login("group-admin", "123456"));
        assertEquals("/WEB-INF/jsp/ctp/common/enumnew/index.jsp", RunningProgram.call(home).getForwardedUrl());
        systemAdmin();
        assertNull(get("/enum.do", "method", "systemMetadataIndex").getForwardedUrl());

        EnumManager enums = RunningProgram.bean("enumManagerNew");
        CtpEnum e = new CtpEnum();
        e.setIdIfNew();
        e.setEnumname("login-test-enum");
        e.setEnumtype(0);
        e.setParentId(0L);
        enums.saveEnum(e);
        assertEquals("login-test-enum", enums.getEnum(e.getId()).getEnumname());
        assertEquals(String.valueOf(e.getId()), db.queryForObject("select PROGRAM_CODE from CTP_ENUM where ID=?", String.class, e.getId()));

        EnumBindManager binds = RunningProgram.bean("enumBindManager");
        CtpEnumBind bind = new CtpEnumBind();
        bind.setIdIfNew();
        bind.setEnumId(e.getId());
        bind.setModuleId(7L);
        binds.saveAllEnumBinds(Collections.singletonList(bind));
        assertEquals(Long.valueOf(7L), binds.selectAllEnumBinds(e.getId()).get(0).getModuleId());
    }

    @Test
    public void theOnlineManagerListsALoggedInAdminAndLogsTheLogin() throws Exception {
        User admin = systemAdmin();
        OnlineManager online = RunningProgram.bean("onlineManager");
        online.updateOnlineState(admin);
        assertNotNull(OnlineRecorder.getOnlineAdmin(admin.getLoginName()));
        assertTrue(online.isOnline(admin.getLoginName()));

        admin.setLoginLogId(null);
        online.createLog(admin);
        long deadline = System.currentTimeMillis() + 30000; // the logon log is written in batches every 8 s
        int rows = 0;
        while (rows == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            rows = db.queryForObject("select count(*) from logon_log where member_id=? and logon_time>=?", Integer.class,
                    admin.getId(), new Date(admin.getLoginTimestamp().getTime() - 1000));
        }
        assertTrue(rows > 0);
    }

    @Test
    public void aClusterLoginNotificationPutsTheUserOnline() throws Exception {
        User admin = systemAdmin();
        OnlineRecorder.removeAdmin(admin.getLoginName());
        UserNotificationHandler handler = RunningProgram.bean("userNotificationHandler");
        handler.userlogin(new NotificationOnlineUser(admin));
        assertNotNull(OnlineRecorder.getOnlineAdmin(admin.getLoginName()));
    }

    @Test
    public void aLoginTokenIsKeptUntilTheClearJobFindsItExpired() throws Exception {
        LoginTokenManager tokens = RunningProgram.bean("loginTokenManager");
        LoginToken token = new LoginToken("token-user");
        token.setExpired(System.currentTimeMillis() + 60000);
        tokens.save(token);
        tokens.save(new LoginToken("token-user"));
        assertNotNull(tokens.getByLoginName("token-user"));
        assertEquals(Integer.valueOf(1), db.queryForObject("select count(*) from ctp_login_token where login_name='token-user'", Integer.class));

        LoginToken old = new LoginToken("expired-token-user");
        old.setExpired(System.currentTimeMillis() - 60000);
        tokens.save(old);
        RunningProgram.<LoginTokenClearJob>bean("loginTokenClearJob").execute(null);
        assertEquals(Integer.valueOf(0), db.queryForObject("select count(*) from ctp_login_token where login_name='expired-token-user'", Integer.class));
        assertEquals(Integer.valueOf(1), db.queryForObject("select count(*) from ctp_login_token where login_name='token-user'", Integer.class));
    }

    @Test
    public void aLoginTokenFoundExpiredOnReadLeavesTheTable() throws Exception {
        LoginTokenManager tokens = RunningProgram.bean("loginTokenManager");
        LoginToken token = new LoginToken("read-expired-token-user");
        token.setExpired(System.currentTimeMillis() - 60000);
        tokens.save(token);
        assertNull(tokens.get(token.getId()));
        assertEquals(Integer.valueOf(0), db.queryForObject("select count(*) from ctp_login_token where login_name='read-expired-token-user'", Integer.class));
    }

    @Test
    public void configObtainAddsNoMethodToTheRequestFilterOnASingleServer() throws Exception {
        ConfigObtainServlet servlet = new ConfigObtainServlet();
        servlet.init(new MockServletConfig(RunningProgram.servletContext));
        MockHttpServletRequest request = RunningProgram.request("GET", "/configObtain", "methodName", "loginTestMethod");
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.doGet(request, response);
        assertEquals(404, response.getStatus());
        assertFalse(CurrentUserCustomerFilter.getRequestFilterMethods().contains("loginTestMethod"));
    }

    @Test
    public void configObtainAddsNoCacheEventOnASingleServer() throws Exception {
        ConfigObtainServlet servlet = new ConfigObtainServlet();
        servlet.init(new MockServletConfig(RunningProgram.servletContext));
        MockHttpServletRequest request = RunningProgram.request("GET", "/configObtain", "eventName", "LoginTestEvent");
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.doGet(request, response);
        assertEquals(404, response.getStatus());
        assertFalse(RedisHandler.getNeedPassReqEvents().contains("LoginTestEvent"));
    }

    @Test
    public void signinControllerStoresALinkedSystem() throws Exception {
        systemAdmin();
        String name = "sso-" + System.nanoTime();
        get("/signin.do", "method", "insertSignin", "url", "http://127.0.0.1/check", "name", name,
                "loginpar", "u", "targetUrl", "http://127.0.0.1/", "sort", "3");
        assertEquals(Integer.valueOf(3), db.queryForObject("select sort from ctp_signin where sname=?", Integer.class, name));
        // the list of the sign-in page (/signin.do?method=index) is the sign-in manager's ajax findAll
        String list = RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "method", "ajaxAction", "managerName",
                "signInManager", "managerMethod", "findAll", "arguments", "[{\"page\":1,\"size\":100},{}]")).getContentAsString();
        assertTrue(list, list.contains(name));
    }

    @Test
    public void sensorControlQueuesTheUploadAndChecksTheLogDay() throws Exception {
        systemAdmin();
        new File(SystemEnvironment.getLogsFolder()).mkdirs(); // an installation's log folder (empty here)
        MockHttpServletRequest upload = RunningProgram.request("GET", "/sensorControl.do", "method", "uploadLog", "logDateStr", "1999-01-01");
        RunningProgram.call(upload);
        assertEquals("The upload task has been sent!", upload.getAttribute("msg"));

        MockHttpServletRequest check = RunningProgram.request("GET", "/sensorControl.do", "method", "checkLog", "logDateStr", "1999-01-01");
        RunningProgram.call(check);
        assertTrue(String.valueOf(check.getAttribute("msg")).startsWith("Sorry"));
    }

    @Test
    public void sensorInitStartsTheSensorJobsWhenTheMonitorIsOn() throws Exception {
        SystemProperties.getInstance().put("monitor.enable", "on");
        try {
            RunningProgram.<SensorInit>bean("sensorInit").initialize();
            assertTrue(Task.getInstance().getCollectMap().get("1800").containsKey("customerNameAndDogSensor"));
            // the collect and send jobs of the sensors' interval keep running (the send goes to the outside collector)
            Thread.sleep(500);
            java.util.Set<String> running = new java.util.HashSet<String>();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                running.add(t.getName());
            }
            assertTrue(running.toString(), running.contains("sensor-collect-1800") && running.contains("sensor-sent-1800"));
        } finally {
            Dispatcher.getInstance().stop();
            SystemProperties.getInstance().put("monitor.enable", "off");
        }
    }

    @Test
    public void adminPagesOfLogsAndRestUsers() throws Exception {
        systemAdmin();
        MockHttpServletRequest logs = RunningProgram.request("GET", "/systemLogsManage.do", "method", "index");
        RunningProgram.call(logs);
        assertTrue(!((List<?>) logs.getAttribute("fftree")).isEmpty());
        assertEquals("/WEB-INF/jsp/apps/usersystem/restLog.jsp", get("/restLog.do", "method", "restLogList").getForwardedUrl());
        assertEquals("/WEB-INF/jsp/apps/usersystem/restUserList.jsp", get("/restUser.do").getForwardedUrl());
        MockHttpServletRequest custom = RunningProgram.request("GET", "/customization.do");
        RunningProgram.call(custom);
        assertNotNull(custom.getAttribute("key"));
    }

    @Test
    public void exportedLogPackGivesItsFilesRwRR() throws Exception {
        systemAdmin();
        File logs = new File(SystemEnvironment.getApplicationFolder() + "/logs");
        logs.mkdirs();
        File log = new File(logs, "export-mode.log");
        org.apache.commons.io.FileUtils.writeStringToFile(log, "a line\n", "UTF-8");
        File pack = File.createTempFile("RentedexLogPack", ".zip");
        try {
            MockHttpServletResponse export = get("/systemLogsManage.do", "method", "exportLogs", "filename", log.getPath());
            org.apache.commons.io.FileUtils.writeByteArrayToFile(pack, export.getContentAsByteArray());
            org.apache.tools.zip.ZipFile zip = new org.apache.tools.zip.ZipFile(pack);
            try {
                assertEquals(0644, zip.getEntry("export-mode.log").getUnixMode()); // rw-r--r--
            } finally {
                zip.close();
            }
        } finally {
            log.delete();
            pack.delete();
            new File(logs, "RentedexLogPack.zip").delete(); // the program's pack
        }
    }

    @Test
    public void theRestLogPageOpensForAStartDayAlone() throws Exception {
        systemAdmin();
        MockHttpServletResponse page = get("/restLog.do", "method", "restLogList", "startDay", "2020-01-01");
        assertEquals("/WEB-INF/jsp/apps/usersystem/restLog.jsp", page.getForwardedUrl());
    }
}
