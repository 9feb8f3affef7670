package com.rentedex.ctp.common.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.PortalAffairManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.track.bo.TrackAjaxTranObj;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.manager.FormPermissionConfigManager;
import com.rentedex.ctp.form.po.FormPermissionConfig;
import com.rentedex.ctp.report.engine.dao.ReportDesignDao;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.rest.CTPRestApplication;
import com.rentedex.ctp.util.JDBCAgent;

/** Jobs that reach the implementations of FormPermissionConfigDao, CapTemplateApi, CtpTrackMemberManager and ColManager. */
public class InterfaceImplJobsTest {

    private static ServletContainer rest;

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
        MockServletConfig config = new MockServletConfig(RunningProgram.servletContext, "rest");
        config.addInitParameter("javax.ws.rs.Application", CTPRestApplication.class.getName());
        rest = new ServletContainer();
        rest.init(config);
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
        assertEquals(response.getContentAsString(), 200, response.getStatus());
        return response.getContentAsString();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private static User admin() {
        User admin = RunningProgram.asAdmin();
        admin.setLoginAccount(admin.getAccountId());
        return admin;
    }

    private static List<?> sql(String sql, Object... params) throws Exception {
        JDBCAgent agent = new JDBCAgent();
        try {
            agent.execute(sql, params);
            return sql.startsWith("select") ? agent.resultSetToList() : null;
        } finally {
            agent.close();
        }
    }

    @Test
    public void theRightSettingOverviewTakesTheConfigStoredForTheForm() throws Exception {
        FormPermissionConfig stored = new FormPermissionConfig();
        stored.setId(7352L);
        stored.setFormId(7351L);
        stored.setConfig("{}");
        RunningProgram.<FormPermissionConfigManager>bean("formPermissionConfigManager").saveOrUpdate(stored);
        FormBean form = new FormBean();
        form.setId(7351L);
        MockHttpServletRequest request = RunningProgram.request("GET", "/form/authDesign.do", "method", "rightSettingInfo");
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("CURRENT_EDIT_FORM_" + admin().getId(), form);
        request.setSession(session);
        AppContext.putThreadContext("THREAD_CONTEXT_SESSION_KEY", session);
        MockHttpServletResponse response = RunningProgram.call(request);
        assertEquals("/WEB-INF/jsp/ctp/form/design/rightDesign/designRight.jsp", response.getForwardedUrl());
        assertEquals(Long.valueOf(7352L), form.getFormPermissionConfig().getId());
    }

    @Test
    public void aBusinessReportWithACustomPcTemplateOpensThatTemplate() throws Exception {
        admin();
        ReportDesign design = new ReportDesign();
        design.setIdIfNew();
        design.setTitle("Orders " + System.nanoTime());
        design.setDesignType("QUERY");
        design.setCategory("cap4biz");
        design.setCategoryId("7361");
        design.setCreateMember(admin().getId());
        design.setCreateTime(new Date());
        design.setDeleteFlag(0);
        design.setReportInfo("{}");
        RunningProgram.<ReportDesignDao>bean("reportDesignDao").saveReportDesign(design);
        String url = "/common/cap4/template/display/pc/query/";
        MockHttpServletRequest request = RunningProgram.request("GET", "/result.do", "method", "showResult", "designId", String.valueOf(design.getId()));
        RunningProgram.call(request);
        assertTrue((String) request.getAttribute("url"), ((String) request.getAttribute("url")).startsWith(url + "0/"));
        sql("insert into CAP_BUSINESS_TEMPLATE (ID, TEMPLATE_TYPE, CLIENT, PATH_ID, STATE) values (?, 4, 1, ?, 1)", design.getId() + 1, design.getId());
        request = RunningProgram.request("GET", "/result.do", "method", "showResult", "designId", String.valueOf(design.getId()));
        RunningProgram.call(request);
        assertTrue((String) request.getAttribute("url"), ((String) request.getAttribute("url")).startsWith(url + design.getId() + "/"));
    }

    @Test
    public void cancellingATrackDeletesTheTrackedMembersOfThatAffairOnly() throws Exception {
        admin();
        sql("replace into ctp_track_member (ID, AFFAIR_ID, TRACK_MEMBER_ID) values (7371, 7370, 11), (7372, 7370, 12), (7373, 7379, 11)");
        TrackAjaxTranObj cancel = new TrackAjaxTranObj();
        cancel.setAffairId("7370");
        RunningProgram.<PortalAffairManager>bean("portalAffairManager").transCancelTrack(cancel);
        List<?> left = sql("select ID from ctp_track_member where ID in (7371, 7372, 7373)");
        assertEquals(1, left.size());
    }

    @Test
    public void theMobileFileListShowsTheAttachmentsOfTheTitleArea() throws Exception {
        admin();
        sql("replace into col_summary (id, subject, state) values (7381, 'trip', 0)");
        sql("replace into ctp_attachment (id, reference, sub_reference, category, type, filename, createdate, file_url, sort) values"
                + " (7382, 7381, 7381, 1, 0, 'plan.docx', '2026-03-04 10:00:00', 7383, 0), (7384, 7381, 7385, 1, 0, 'note.txt', '2026-03-04 10:00:00', 7386, 0)");
        String json = rest("GET", "/h5/fileList/7381/" + admin().getId(), null);
        assertTrue(json, json.contains("plan.docx&7383&2026-03-04"));
        assertTrue(json, !json.contains("note"));
    }

    @Test
    public void aPendingCollaborationSubmittedFromTheMobileIsDone() throws Exception {
        long me = admin().getId();
        sql("replace into col_summary (id, subject, state) values (7391, 'trip', 0)");
        sql("replace into ctp_affair (id, member_id, sender_id, subject, app, object_id, state, sub_state, is_delete) values (7392, ?, ?, 'trip', 1, 7391, 3, 11, 0)", me, me);
        String body = "{\"_json_params\":{\"context\":\"{\\\"affairId\\\":\\\"7392\\\"}\",\"contentType\":\"10\",\"viewState\":\"2\","
                + "\"contentData\":\"{\\\"workflow_definition\\\":{\\\"workflow_data_flag\\\":\\\"1\\\"}}\"}}";
        rest("POST", "/collaboration/submit", body);
        List<?> affair = sql("select state from ctp_affair where id = 7392");
        assertEquals("4", String.valueOf(((java.util.Map<?, ?>) affair.get(0)).get("state")));
    }
}
