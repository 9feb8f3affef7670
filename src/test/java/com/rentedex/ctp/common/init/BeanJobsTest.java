package com.rentedex.ctp.common.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.constdef.ConstDefUtil;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.common.template.quartz.TemplatePublishQuartz;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.rest.CTPRestApplication;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.v3x.mail.manager.MessageMailManager;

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
        for (int i = 0; i < 150 && ((Number) saved.get("c")).intValue() == 0; i++) { // written by the app log's batch thread (every 8 s)
            Thread.sleep(200);
            saved = row("select count(*) c from ctp_app_log where action_id = ?", actionId);
        }
        assertTrue(((Number) saved.get("c")).intValue() > 0);
    }

    @Test
    public void theRestApplicationLogWithSevenValuesKeepsTheFirstSix() throws Exception {
        RunningProgram.asAdmin();
        int actionId = 905000000 + (int) (System.nanoTime() % 1000000); // a new one each run
        String answer = post("/applog", "{\"actionId\":" + actionId + ",\"params\":[\"a\",\"b\",\"c\",\"d\",\"e\",\"f\",\"g\"]}");
        assertTrue(answer, answer.replaceAll("\\s", "").contains("\"success\":true"));
        String sql = "select count(*) c, max(param0) p0, max(param5) p5 from ctp_app_log where action_id = ?";
        Map<String, Object> saved = row(sql, actionId);
        for (int i = 0; i < 150 && ((Number) saved.get("c")).intValue() == 0; i++) { // written by the app log's batch thread (every 8 s)
            Thread.sleep(200);
            saved = row(sql, actionId);
        }
        assertTrue(((Number) saved.get("c")).intValue() > 0);
        // values beyond the sixth are ignored; the first six are stored
        assertTrue(saved.toString(), saved.get("p0") != null && saved.get("p5") != null);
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
    public void addingAConstantAnswersItsJsonAloneWithNoPageAfterIt() throws Exception {
        RunningProgram.asAdmin();
        MockHttpServletResponse added = RunningProgram.call(RunningProgram.request("POST", "/constDef.do", "method",
                "newConstDef", "constKey", "beansmap.alone." + System.nanoTime(), "constDefine", "ALONE",
                "constDescription", "a constant of the test", "constType", "1"));
        assertTrue(added.getContentAsString(), added.getContentAsString().contains("ok"));
        assertNull(added.getForwardedUrl());
        assertNull(added.getIncludedUrl()); // a view after the written JSON is included into it
    }

    @Test
    public void aConstantsSearchWithABlankTextAnswersAnEmptyPage() throws Exception {
        RunningProgram.asAdmin();
        MockHttpServletResponse found = RunningProgram.call(RunningProgram.request("POST", "/constDef.do", "method",
                "listConstDef", "_search", "true", "searchField", "constKey", "searchString", ""));
        assertTrue(found.getContentAsString(), found.getContentAsString().contains("totalCount"));
    }

    @Test
    public void theConstantsPageAddsAConstantJoiningTwoConstantsWrittenBackToBack() throws Exception {
        RunningProgram.asAdmin();
        String n = String.valueOf(System.nanoTime());
        for (String k : new String[] { "left" + n, "right" + n }) {
            RunningProgram.call(RunningProgram.request("POST", "/constDef.do", "method", "newConstDef", "constKey", k,
                    "constDefine", k, "constDescription", "a part of the joined constant", "constType", "2"));
        }
        RunningProgram.call(RunningProgram.request("POST", "/constDef.do", "method", "newConstDef", "constKey", "joined" + n,
                "constDefine", "$left" + n + "$right" + n + " joined", "constDescription", "two constants back to back", "constType", "4"));
        assertEquals(1, ((Number) row("select count(*) c from ctp_const_def where CONST_KEY = ?", "joined" + n).get("c")).intValue());
    }

    @Test
    public void aStringConstantWithQuotesTakesTheValueItRefersTo() throws Exception {
        RunningProgram.asAdmin();
        String ref = "BEANSMAPREF" + System.nanoTime();
        String key = "BEANSMAPSAY" + System.nanoTime();
        RunningProgram.call(RunningProgram.request("POST", "/constDef.do", "method", "newConstDef", "constKey", ref,
                "constDefine", "Board", "constDescription", "a constant of the test", "constType", "2"));
        RunningProgram.call(RunningProgram.request("POST", "/constDef.do", "method", "newConstDef", "constKey", key,
                "constDefine", "Say \"hi\" to $" + ref, "constDescription", "a constant of the test", "constType", "4"));
        assertEquals("Say \"hi\" to Board", ConstDefUtil.getConstDefValue(key));
    }

    @Test
    public void aTokenAskedForAnUnknownRestUserIsLoggedAsAnAbnormalLogin() throws Exception {
        String name = "nobody" + System.nanoTime();
        rest("GET", "/token/" + name + "/secret1", null);
        Map<String, Object> log = row("select count(*) c, max(SAFETY_TYPE) t from ctp_safety_protection_log where LOGIN_NAME = ?", name);
        assertEquals(1, ((Number) log.get("c")).intValue());
        assertEquals(1, ((Number) log.get("t")).intValue());
    }

    @Test
    public void theMailBindingCodeIsSentThroughTheSystemMailbox() throws Exception {
        final BlockingQueue<String> mails = new ArrayBlockingQueue<String>(1);
        final ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread server = new Thread(() -> {
            try (Socket s = smtp.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                OutputStream out = s.getOutputStream();
                StringBuilder mail = new StringBuilder();
                out.write("220 localhost\r\n".getBytes());
                for (String line; (line = in.readLine()) != null;) {
                    mail.append(line).append('\n');
                    if (line.startsWith("DATA")) {
                        out.write("354 go on\r\n".getBytes());
                        while (!".".equals(line = in.readLine())) {
                            mail.append(line).append('\n');
                        }
                    }
                    out.write((line.startsWith("QUIT") ? "221 bye\r\n" : "250 ok\r\n").getBytes());
                    if (line.startsWith("QUIT")) {
                        break;
                    }
                }
                mails.offer(mail.toString());
            } catch (Exception e) {
                mails.offer(e.toString());
            }
        });
        server.start();
        try {
            RunningProgram.<MessageMailManager>bean("messageMailManager").saveSystemMailboxSetting("office@localhost", "127.0.0.1",
                    null, false, 24, null, null, 0, smtp.getLocalPort(), false);
            JDBCAgent agent = new JDBCAgent(true, true);
            try {
                agent.execute("update ORG_MEMBER set EMAIL_ADDRESS = ? where ID = ?", "admin@localhost", -7273032013234748168L);
            } finally {
                agent.close();
            }
            RunningProgram.asAdmin();
            String answer = rest("GET", "/password/bind/send", null);
            String mail = mails.poll(30, TimeUnit.SECONDS);
            assertTrue(answer, answer.replaceAll("\\s", "").contains("\"code\":0"));
            assertTrue(mail, mail != null && mail.contains("MAIL FROM:<office@localhost>") && mail.contains("RCPT TO:<admin@localhost>"));
        } finally {
            smtp.close();
        }
    }

    @Test
    public void aFileUploadedToTheAttachmentResourceIsStored() throws Exception {
        RunningProgram.asAdmin();
        String boundary = "beansmapBoundary";
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"beansmap.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nuploaded through the multipart resolver\r\n--" + boundary + "--\r\n";
        MockHttpServletRequest request = new MockHttpServletRequest(RunningProgram.servletContext, "POST", "/rentedex/rest/attachment");
        request.setContextPath("/rentedex");
        request.setServletPath("/rest");
        request.setPathInfo("/attachment");
        request.setContentType("multipart/form-data; boundary=" + boundary);
        request.setContent(body.getBytes("UTF-8"));
        request.addParameter("firstSave", "false");
        MockHttpServletResponse response = new MockHttpServletResponse();
        rest.service(request, response);
        String answer = response.getContentAsString();
        assertTrue(answer, answer.contains("beansmap.txt") && answer.replaceAll("\\s", "").contains("\"n_a_s\":1"));
    }

    @Test
    public void aTemplateVersionDueIsReleasedAndStaysOffWhileItsFormIsNotEnabled() throws Exception {
        CtpTemplate t = new CtpTemplate();
        t.setSubject("Released " + System.nanoTime());
        t.setModuleType(ModuleType.form.getKey());
        t.setType("template");
        t.setBodyType("20");
        t.setSystem(true);
        t.setDelete(false);
        t.setState(0);
        t.setOrgAccountId(670869647114347L);
        t.setWorkflowId(UUIDLong.longUUID());
        RunningProgram.<TemplateManager>bean("templateManager").saveCtpTemplate(t);
        long history = UUIDLong.longUUID();
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("insert into ctp_template_history (id, template_id, module_type, subject, state, substate, form_app_id) values (?, ?, ?, ?, 0, 3, ?)",
                    history, t.getId(), ModuleType.form.getKey(), t.getSubject(), UUIDLong.longUUID());
            agent.execute("insert into ctp_template_approve (id, template_id, type) values (?, ?, 3)", UUIDLong.longUUID(), history);
        } finally {
            agent.close();
        }
        Map<String, String> data = new java.util.HashMap<String, String>();
        data.put("templateId", String.valueOf(history));
        data.put("dataType", "history");
        RunningProgram.<TemplatePublishQuartz>bean("templatePublishQuartz").execute(data);
        Map<String, Object> released = row("select state, substate from ctp_template_history where id = ?", history);
        assertEquals(1, ((Number) released.get("state")).intValue());
        assertEquals(4, ((Number) released.get("substate")).intValue());
        assertEquals(4, ((Number) row("select type from ctp_template_approve where template_id = ?", history).get("type")).intValue());
    }
}
