package com.rentedex.ctp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentedex.ctp.common.authenticate.LockLoginInfoFactory;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.common.content.mainbody.handler.impl.HtmlMainbodyHandler;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.thread.ThreadManager;
import com.rentedex.ctp.common.urlshortener.URLShortenerServlet;
import com.rentedex.ctp.rest.RestProgram;
import com.rentedex.ctp.util.JDBCAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * The core jobs of the started program: multi-language values, formulas, short links, the view
 * interceptor, metadata, the H5 form lock, the login's trusted addresses and failed-login record.
 */
public class CoreJobsTest {

    private static User admin;

    @BeforeClass
    public static void start() throws Exception {
        RestProgram.start();
        admin = RunningProgram.asAdmin();
    }

    @AfterClass
    public static void stop() {
        RunningProgram.stop();
    }

    private static MockHttpServletResponse ajax(String manager, String method, String arguments) throws Exception {
        return RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "method", "ajaxAction", "managerName", manager,
                "managerMethod", method, "arguments", arguments));
    }

    /** an ajax call the manager refuses (its BusinessException) */
    private static boolean refused(String manager, String method, String arguments) throws Exception {
        try {
            return ajax(manager, method, arguments).getStatus() >= 500;
        } catch (Exception e) {
            return true;
        }
    }

    private static String utf8(MockHttpServletResponse response) {
        return new String(response.getContentAsByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }

    @Test
    public void aSavedLanguageValueIsShownAgainAndSavedOverOnce() throws Exception {
        long id = -7100000000000L - System.nanoTime() % 1000000000L;
        String item = "{\\\"id\\\":\\\"" + id + "\\\",\\\"name\\\":\\\"n1\\\",\\\"category\\\":\\\"100\\\",\\\"text\\\":\\\"A\\\",\\\"zh_CN\\\":\\\"";
        assertEquals(200, ajax("dataI18nManager", "batchSave", "[\"[" + item + "first\\\"}]\"]").getStatus());
        assertEquals(200, ajax("dataI18nManager", "batchSave", "[\"[" + item + "second\\\"}]\"]").getStatus());
        MockHttpServletRequest singleSet = RunningProgram.request("GET", "/datai18n.do", "method", "singleSet",
                "dataI18nID", String.valueOf(id), "ctp_dump_modelAndView", "1");
        MockHttpServletResponse page = RunningProgram.call(singleSet);
        assertEquals("{\"zh_CN\":\"second\"}", singleSet.getAttribute("existedLocales"));
        assertEquals("ctp/common/datai18n/singleSet", page.getHeader("ModelAndView.name"));
    }

    @Test
    public void aGroovyFunctionValidatesAgainstItsSampleAndABrokenOneIsRefused() throws Exception {
        RunningProgram.as("group-admin"); // the formulas' roles (@CheckRoleAccess): group or unit administrator, form administrator
        String f = "{\"formulaName\":\"mul\",\"formulaAlias\":\"mul\",\"formulaType\":2,\"dataType\":2,\"returnType\":2,"
                + "\"params\":[{\"name\":\"a\"},{\"name\":\"b\"}],\"sample\":\"mul(3,4)\",\"expectValue\":\"12\",\"state\":1,";
        MockHttpServletResponse ok = ajax("formulaManager", "validate", "[" + f + "\"formulaExpression\":\"return a*b\"},false]");
        assertEquals("true", ok.getContentAsString().trim());
        assertTrue(refused("formulaManager", "validate", "[" + f + "\"formulaExpression\":\"return a*\"},false]"));
        assertTrue(refused("formulaManager", "validate", "[" + f + "\"formulaExpression\":\"return a+b\"},false]"));
    }

    @Test
    public void aSavedGroovyFunctionIsCalledByAVariableFormula() throws Exception {
        RunningProgram.as("group-admin"); // the formulas are refused without a user of their roles
        String name = "mul" + System.nanoTime();
        assertEquals(200, ajax("formulaManager", "saveFormula", "[{\"formulaName\":\"" + name + "\",\"formulaAlias\":\"" + name
                + "\",\"formulaType\":2,\"dataType\":2,\"returnType\":2,\"category\":0,\"params\":[{\"name\":\"a\"},{\"name\":\"b\"}],"
                + "\"sample\":\"" + name + "(3,4)\",\"expectValue\":\"12\",\"state\":1,\"formulaExpression\":\"return a*b\"}]").getStatus());
        // the saved function is compiled into the formulas' class, which a variable formula calls
        String variable = "{\"formulaName\":\"v" + name + "\",\"formulaAlias\":\"v" + name + "\",\"formulaType\":1,\"dataType\":2,"
                + "\"returnType\":2,\"category\":0,\"sample\":\"v" + name + "()\",\"expectValue\":\"10\",\"state\":1,\"formulaExpression\":\"return "
                + name + "(2,5)\"}";
        assertEquals("true", ajax("formulaManager", "validate", "[" + variable + ",false]").getContentAsString().trim());
    }

    @Test
    public void theGroovyPreCompileThreadIsStartedByTheStartTasks() {
        // cfgHome/startup/tasks.properties: GroovyPreCompileInit, run by the dispatcher servlet's start
        assertTrue(ThreadManager.getInstance().getPort("GroovyPreCompileThread") != null);
    }

    private static long quartzCount(String job, String day) throws Exception {
        JDBCAgent agent = new JDBCAgent();
        try {
            agent.execute("select f_count from quartz_log where f_name = ? and f_date = ?", job, day);
            Map<?, ?> row = agent.resultSetToMap();
            return row == null || row.get("f_count") == null ? 0 : ((Number) row.get("f_count")).longValue();
        } finally {
            agent.close();
        }
    }

    @Test
    public void everySixteenRunsOfAJobAreAddedToTheQuartzStatistics() throws Exception {
        String job = "loginTokenClearJob", day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        long before = quartzCount(job, day);
        assertTrue(QuartzHolder.newQuartzJob("quartzLog" + System.nanoTime(), new Date(), 15, 10L, job, new HashMap<String, String>()));
        long deadline = System.currentTimeMillis() + 30000;
        while (quartzCount(job, day) < before + 16 && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        assertTrue(before + " -> " + quartzCount(job, day), quartzCount(job, day) >= before + 16);
    }

    @Test
    public void aQuarterlyJobBegunInNovemberRunsAgainInFebruary() throws Exception {
        java.util.Calendar begin = java.util.Calendar.getInstance();
        begin.set(begin.get(java.util.Calendar.YEAR) + 1, java.util.Calendar.NOVEMBER, 15, 10, 0, 0);
        String name = "quarterly" + System.nanoTime();
        assertTrue(QuartzHolder.newQuartzJobPerSeason(null, name, begin.getTime(), "loginTokenClearJob", new HashMap<String, String>()));
        try {
            Date next = com.rentedex.ctp.common.quartz.QuartzListener.getScheduler()
                    .getTriggersOfJob(name, org.quartz.Scheduler.DEFAULT_GROUP)[0].getFireTimeAfter(begin.getTime());
            assertEquals((begin.get(java.util.Calendar.YEAR) + 1) + "-02-15 10:00", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(next));
        } finally {
            QuartzHolder.deleteQuartzJob(name);
        }
    }

    @Test
    public void anUnknownShortLinkIsNotFound() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(RunningProgram.servletContext, "GET", "/rentedex/s/zzzz");
        request.setContextPath("/rentedex");
        request.setServletPath("/s");
        request.setPathInfo("/zzzz");
        MockHttpServletResponse response = new MockHttpServletResponse();
        new URLShortenerServlet().service(request, response);
        assertEquals(404, response.getStatus());
    }

    @Test
    public void theFreeExtensionColumnsOfATableAreOffered() throws Exception {
        String out = ajax("metadataManager", "getAvailableColumns", "[\"1\"]").getContentAsString();
        assertTrue(out, out.contains("\"EXT_ATTR_1\"") && out.contains("\"EXT_ATTR_51\""));
    }

    @Test
    public void aFormLockedOnTheH5PageIsRefusedToASecondMember() throws Exception {
        long record = System.nanoTime();
        assertEquals("ok", RestProgram.ok(RestProgram.call("GET", "/h5/form/lock/" + admin.getId() + "/" + record,
                RestProgram.token(admin.getLoginName()), null, null)).replace("\"", ""));
        String second = utf8(RestProgram.get("/h5/form/lock/" + RestProgram.memberId + "/" + record));
        assertTrue(second, second.contains("正在对表单进行编辑"));
    }

    @Test
    public void theOperatingSystemSnapshotIsWrittenThroughSigar() throws Exception {
        java.io.File folder = new java.io.File(com.rentedex.ctp.actuator.common.ApmType.monitorFilePath);
        RestProgram.ok(RestProgram.get("/apm/health/start"));
        long since = System.currentTimeMillis();
        String snapshot = "";
        try {
            RestProgram.ok(RestProgram.get("/apm/health/OS_BASE_INDEX/1"));
            for (int i = 0; i < 60 && !snapshot.contains("\"CPU_Tota\""); i++, Thread.sleep(200)) { // the monitor's timer writes a file a second
                java.io.File[] written = folder.listFiles(f -> f.getName().startsWith("OS_BASE_INDEX_") && f.lastModified() >= since - 1000);
                snapshot = written == null || written.length == 0 ? ""
                        : new String(java.nio.file.Files.readAllBytes(written[0].toPath()), java.nio.charset.StandardCharsets.UTF_8);
            }
        } finally {
            RestProgram.ok(RestProgram.get("/apm/health/stop"));
        }
        assertTrue(snapshot, snapshot.contains("\"CPU_Tota\""));
    }

    @Test
    public void monitoringTasksRunningAtOnceReadTheFileSystemsThroughOneSigarHandle() throws Exception {
        // the tasks share each indicator and its handle (HealthIndicatorFactory); first reads of a handle at once
        // crashed the JVM in FileSystemUsage.gather
        java.util.concurrent.ExecutorService tasks = java.util.concurrent.Executors.newFixedThreadPool(4);
        try {
            for (int round = 0; round < 200; round++) {
                com.rentedex.ctp.actuator.core.health.FileHealthIndicator files = new com.rentedex.ctp.actuator.core.health.FileHealthIndicator();
                java.util.concurrent.CyclicBarrier together = new java.util.concurrent.CyclicBarrier(4);
                java.util.concurrent.Callable<com.rentedex.ctp.actuator.core.health.Health> check = () -> {
                    together.await();
                    return files.health();
                };
                for (java.util.concurrent.Future<com.rentedex.ctp.actuator.core.health.Health> done : tasks.invokeAll(java.util.Collections.nCopies(4, check))) {
                    assertTrue(done.get().isUp() && done.get().getDetails().containsKey("File_DevName"));
                }
            }
        } finally {
            tasks.shutdown();
        }
    }

    @Test
    public void aLoginFromAnAddressOutsideTheTrustedOnesIsRefused() throws Exception {
        // src/test/base/conf/iptrust turns the trusted addresses on: 10.1.*.*
        MockHttpServletRequest outside = RunningProgram.request("POST", "/main.do", "method", "login",
                "login_username", "audit-admin", "login_password", "123456");
        outside.setRemoteAddr("10.2.3.4");
        outside.setSession(new MockHttpSession(RunningProgram.servletContext));
        assertNull(RunningProgram.call(outside).getRedirectedUrl());
        assertEquals(12, outside.getAttribute("loginResult"));
        MockHttpServletRequest inside = RunningProgram.request("POST", "/main.do", "method", "login",
                "login_username", "audit-admin", "login_password", "123456");
        inside.setRemoteAddr("10.1.5.6");
        inside.setSession(new MockHttpSession(RunningProgram.servletContext));
        assertEquals("/rentedex/main.do", RunningProgram.call(inside).getRedirectedUrl());
    }

    @Test
    public void aDollarAmountInAnHtmlBodyIsShownAsWritten() throws Exception {
        HtmlMainbodyHandler html = RunningProgram.bean("htmlMainbodyHandler");
        // a plain body, and one of a form (its field ids start with formmain_)
        for (String before : new String[] { "", "<p id=\"formmain_0001\"></p>" }) {
            CtpContentAllBean body = new CtpContentAllBean();
            body.setContent(before + "<span><pre>Total: $100</span></pre>");
            html.handleContentView(body);
            assertEquals(before + "<span>Total: $100</span>", body.getContentHtml());
        }
    }

    @Test
    public void aScriptInAnHtmlBodyIsNotShownWhateverTheCaseOfItsTag() throws Exception {
        HtmlMainbodyHandler html = RunningProgram.bean("htmlMainbodyHandler");
        // a plain body, and one of a form (its field ids start with formmain_)
        for (String before : new String[] { "", "<p id=\"formmain_0001\"></p>" }) {
            CtpContentAllBean body = new CtpContentAllBean();
            body.setContent(before + "<p>Total: 100</p><SCRIPT>var total = 100;</SCRIPT>");
            html.handleContentView(body);
            assertEquals(before + "<p>Total: 100</p>", body.getContentHtml());
        }
    }

    @Test
    public void failedLoginsAreCountedUntilTheNameLogsIn() throws Exception {
        int pc = Constants.login_sign.pc.value();
        LockLoginInfoFactory locks = LockLoginInfoFactory.getInstance();
        RunningProgram.login("audit-admin", "wrong");
        RunningProgram.login("audit-admin", "wrong");
        assertEquals(2, locks.get("audit-admin", pc).getCount());
        assertTrue(RunningProgram.login("audit-admin", "123456").getAttribute("com.rentedex.current_user") != null);
        assertNull(locks.get("audit-admin", pc));
    }
}
