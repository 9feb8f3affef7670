package com.rentedex.ctp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentedex.ctp.common.authenticate.LockLoginInfoFactory;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.urlshortener.URLShortenerServlet;
import com.rentedex.ctp.rest.RestProgram;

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
        String f = "{\"formulaName\":\"mul\",\"formulaAlias\":\"mul\",\"formulaType\":2,\"dataType\":2,\"returnType\":2,"
                + "\"params\":[{\"name\":\"a\"},{\"name\":\"b\"}],\"sample\":\"mul(3,4)\",\"expectValue\":\"12\",\"state\":1,";
        MockHttpServletResponse ok = ajax("formulaManager", "validate", "[" + f + "\"formulaExpression\":\"return a*b\"},false]");
        assertEquals("true", ok.getContentAsString().trim());
        assertTrue(refused("formulaManager", "validate", "[" + f + "\"formulaExpression\":\"return a*\"},false]"));
        assertTrue(refused("formulaManager", "validate", "[" + f + "\"formulaExpression\":\"return a+b\"},false]"));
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
        assertEquals("ok", RestProgram.ok(RestProgram.get("/h5/form/lock/" + admin.getId() + "/" + record)).replace("\"", ""));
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
