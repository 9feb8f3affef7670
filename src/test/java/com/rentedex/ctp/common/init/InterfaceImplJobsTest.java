package com.rentedex.ctp.common.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.PortalAffairManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.track.bo.TrackAjaxTranObj;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.manager.FormPermissionConfigManager;
import com.rentedex.ctp.form.po.FormPermissionConfig;
import com.rentedex.ctp.report.engine.dao.ReportDesignDao;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.util.JDBCAgent;

/** Jobs that reach the implementations of FormPermissionConfigDao, CapTemplateApi and CtpTrackMemberManager. */
public class InterfaceImplJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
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
}
