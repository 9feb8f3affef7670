package com.rentedex.ctp.common.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.rest.CTPRestApplication;
import com.rentedex.ctp.util.JDBCAgent;

/**
 * Jobs whose code looks a bean up by a name (AppContext.getBean) that spring-beansmap.xml now defines.
 */
public class BeanJobsTest {

    private static ServletContainer rest;

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
        MockServletConfig config = new MockServletConfig(RunningProgram.servletContext, "rest");
        config.addInitParameter("javax.ws.rs.Application", CTPRestApplication.class.getName());
        rest = new ServletContainer();
        rest.init(config);
    }

    @AfterClass
    public static void stop() {
        rest.destroy();
        RunningProgram.stop();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private static String post(String path, String json) throws Exception {
        return rest("POST", path, json);
    }

    private static String rest(String method, String path, String json) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(RunningProgram.servletContext, method, "/rentedex/rest" + path);
        request.setContextPath("/rentedex");
        request.setServletPath("/rest");
        request.setPathInfo(path);
        if (json != null) {
            request.setContentType("application/json");
            request.setContent(json.getBytes("UTF-8"));
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        rest.service(request, response);
        return response.getContentAsString();
    }

    private static Map<String, Object> row(String sql, Object... args) throws Exception {
        JDBCAgent agent = new JDBCAgent(true, false);
        try {
            agent.execute(sql, args);
            return agent.resultSetToMap();
        } finally {
            agent.close();
        }
    }

    @Test
    public void theRestApplicationLogIsSavedThroughTheApplogManager() throws Exception {
        RunningProgram.asAdmin();
        int actionId = 904711;
        String answer = post("/applog", "{\"actionId\":" + actionId + ",\"params\":[\"beans\"]}");
        assertTrue(answer, answer.replaceAll("\\s", "").contains("\"success\":true"));
        Map<String, Object> saved = row("select count(*) c from ctp_app_log where action_id = ?", actionId);
        assertTrue(((Number) saved.get("c")).intValue() > 0);
    }

    @Test
    public void theConstantsPageAddsAConstantAndFindsItByItsKey() throws Exception {
        RunningProgram.asAdmin();
        String key = "beansmap.const." + System.nanoTime();
        RunningProgram.call(RunningProgram.request("POST", "/constDef.do", "method", "newConstDef", "constKey", key,
                "constDefine", "BEANSMAP", "constDescription", "a constant of the test", "constType", "1"));
        MockHttpServletResponse found = RunningProgram.call(RunningProgram.request("POST", "/constDef.do", "method",
                "listConstDef", "_search", "true", "searchField", "constKey", "searchString", key));
        String json = found.getContentAsString();
        assertTrue(json, json.contains(key) && json.contains("BEANSMAP"));
        assertEquals(1, ((Number) row("select count(*) c from ctp_const_def where CONST_KEY = ?", key).get("c")).intValue());
    }

    @Test
    public void aTokenAskedForAnUnknownRestUserIsLoggedAsAnAbnormalLogin() throws Exception {
        String name = "nobody" + System.nanoTime();
        rest("GET", "/token/" + name + "/secret1", null);
        Map<String, Object> log = row("select count(*) c, max(SAFETY_TYPE) t from ctp_safety_protection_log where LOGIN_NAME = ?", name);
        assertEquals(1, ((Number) log.get("c")).intValue());
        assertEquals(1, ((Number) log.get("t")).intValue());
    }
}
