package com.rentedex.ctp.common.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.trace.dao.TraceDao;
import com.rentedex.ctp.common.trace.enums.WorkflowTraceEnums;
import com.rentedex.ctp.form.modules.query.FormQueryPlanDAO;
import com.rentedex.ctp.form.modules.query.FormQueryResultManager;
import com.rentedex.ctp.form.po.FormQueryPlan;
import com.rentedex.ctp.portal.manager.PortalIconLabelManager;
import com.rentedex.ctp.portal.po.PortalIconLabel;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.workflow.manager.ProcessManager;

/**
 * Jobs whose DAOs query entities that the mappings beside the classes declare (without them: "not mapped").
 */
public class MappingJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @AfterClass
    public static void stop() {
        RunningProgram.stop();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private static void sql(String sql, Object... args) throws Exception {
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute(sql, args);
        } finally {
            agent.close();
        }
    }

    @Test
    public void aSavedQueryPlanIsFoundForItsOwner() throws Exception {
        RunningProgram.asAdmin();
        FormQueryPlan plan = new FormQueryPlan();
        plan.setIdIfNew();
        plan.setFormId(1L);
        plan.setPlanName("beansmap plan " + System.nanoTime());
        plan.setPlanType(1);
        plan.setQueryId(2L);
        plan.setUserId(AppContext.currentUserId());
        RunningProgram.<FormQueryPlanDAO>bean("formQueryPlanDAO").saveFormQueryPlan(plan);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", String.valueOf(AppContext.currentUserId()));
        params.put("planName", plan.getPlanName());
        assertTrue(RunningProgram.<FormQueryResultManager>bean("formQueryResultManager").existsMyQuery(params));
    }

    @Test
    public void thePortalIconLabelsOfAStyleAreListedInUse() throws Exception {
        sql("replace into portal_icon_label (ID, LABEL_NAME, LABEL_STYLE, LABEL_SORT, IS_INUSE) values (?, ?, ?, ?, ?)",
                90471101L, "in use", 9047, 1, 0);
        sql("replace into portal_icon_label (ID, LABEL_NAME, LABEL_STYLE, LABEL_SORT, IS_INUSE) values (?, ?, ?, ?, ?)",
                90471102L, "removed", 9047, 2, 1);
        List<PortalIconLabel> labels = RunningProgram.<PortalIconLabelManager>bean("portalIconLabelManager").findByPortalIconStyleId(9047);
        assertEquals(1, labels.size());
        assertEquals("in use", labels.get(0).getLabelName());
    }

    @Test
    public void theStateOfARunningProcessIsRead() throws Exception {
        sql("replace into wf_process_run (id, `state`, `create_date`) values (?, ?, ?)", "9047110", 2, System.currentTimeMillis());
        assertEquals(2, RunningProgram.<ProcessManager>bean("processManager").getProcessState("9047110", false));
    }

    @Test
    public void theFormListTellsAFormThatIsTheQuickSendDefault() throws Exception {
        RunningProgram.as("admin1"); // the form list is the unit administrator's (@CheckRoleAccess)
        sql("replace into govdoc_form_default (ID, FORM_ID, FORM_TYPE, OWNER_UNIT, IS_QUICK_SEND) values (?, ?, ?, ?, ?)",
                90471201L, 90471202L, 0, 1L, 1);
        MockHttpServletResponse response = RunningProgram.call(RunningProgram.request("POST", "/form/formList.do",
                "method", "isTheDefaultForm", "ids", "90471202,90471203"));
        assertEquals("isQuickDefault", response.getContentAsString());
    }

    @Test
    public void theRedHeadFrameOfABoundFormShowsItsStoredContent() throws Exception {
        RunningProgram.asAdmin();
        sql("replace into ctp_content_all (ID, MODULE_ID, CONTENT_TYPE, CONTENT, CREATE_DATE) values (?, ?, ?, ?, now())",
                90471301L, 90471302L, 42, "90471303");
        MockHttpServletRequest request = RunningProgram.request("GET", "/form/bindDesign.do", "method", "editFrame", "fbid", "90471302");
        RunningProgram.call(request);
        assertEquals("OfficeExcel", request.getAttribute("contentType"));
        assertEquals("90471303", request.getAttribute("content"));
    }

    @Test
    public void anAffairTheUserSteppedBackHasATrace() throws Exception {
        RunningProgram.asAdmin();
        sql("replace into ctp_workflow_trace (ID, AFFAIR_ID, TRACK_TYPE, MEMBER_ID) values (?, ?, ?, ?)", 90471401L, 90471402L,
                WorkflowTraceEnums.workflowTrackType.step_back_normal.getKey(), AppContext.currentUserId());
        TraceDao traceDao = RunningProgram.bean("traceDao");
        assertTrue(traceDao.getTraceWorkflowsByAffairId(90471402L));
        assertTrue(!traceDao.getTraceWorkflowsByAffairId(90471403L));
    }
}
