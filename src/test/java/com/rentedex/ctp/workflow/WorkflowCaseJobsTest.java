package com.rentedex.ctp.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.workflow.dao.ICaseRunDao;
import com.rentedex.ctp.workflow.designer.manager.WorkFlowDesignerManager;
import com.rentedex.ctp.workflow.manager.CaseManager;
import com.rentedex.ctp.workflow.po.CaseRunDAO;
import com.rentedex.ctp.workflow.po.HistoryCaseRunDAO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.supernode.manager.WorkflowSuperNodeApi;
import com.rentedex.ctp.workflow.supernode.manager.WorkflowSuperNodeManager;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeControl;

import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.definition.BPMParticipantType;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.execute.BPMCaseInfo;
import net.brirozo.bpm.engine.execute.ReadyNode;

/** Process cases (CaseRun.hbm.xml) and the workflow's org manager in the running program. */
public class WorkflowCaseJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @AfterClass
    public static void stop() {
        RunningProgram.stop();
    }

    @Before
    public void login() {
        RunningProgram.asAdmin();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private static CaseRunDAO runningCase(String name) throws Exception {
        CaseRunDAO theCase = new CaseRunDAO();
        theCase.setId(System.nanoTime());
        theCase.setName(name);
        theCase.setProcessId(String.valueOf(System.nanoTime()));
        theCase.setState(1);
        theCase.setStartUser("-7273032013234748168");
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("datamap", Collections.singletonMap("subject", name));
        theCase.setCaseObject(content);
        RunningProgram.<ICaseRunDao>bean("caseRunDao").addCase(theCase);
        return theCase;
    }

    @Test
    public void designerListsTheRunningCases() throws Exception {
        CaseRunDAO theCase = runningCase("请假");
        MockHttpServletRequest request = RunningProgram.request("GET", "/workflow/designer.do", "method", "showProcessCaseList");
        assertEquals(200, RunningProgram.call(request).getStatus());
        boolean listed = false;
        for (Object o : (List<?>) request.getAttribute("list")) {
            BPMCaseInfo info = (BPMCaseInfo) o;
            listed |= info.getId() == theCase.getId() && "请假".equals(info.getName());
        }
        assertTrue(listed);
    }

    @Test
    public void finishedCaseMovesToTheHistoryWithItsContent() throws Exception {
        CaseRunDAO theCase = runningCase("报销");
        ICaseRunDao dao = RunningProgram.bean("caseRunDao");
        CaseRunDAO loaded = dao.getCasebyId(theCase.getId());
        assertEquals("报销", loaded.getDataMap().get("subject"));
        loaded.setState(3);
        dao.save(loaded);

        assertNull(dao.getCasebyId(theCase.getId()));
        BPMCase finished = RunningProgram.<CaseManager>bean("caseManager").getCase(theCase.getId());
        assertTrue(finished instanceof HistoryCaseRunDAO);
        assertEquals(3, finished.getState());
        assertEquals("报销", finished.getDataMap().get("subject"));
    }

    @Test
    public void superNodeTaskReadsItsRunningCase() throws Exception {
        CaseRunDAO theCase = runningCase("外部系统");
        theCase.getReadyActivityList().add(new ReadyNode("2001", 2));
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("activity", theCase.getReadyActivityList());
        theCase.setCaseObject(content);
        RunningProgram.<ICaseRunDao>bean("caseRunDao").addCase(theCase);
        SuperNodeControl control = new SuperNodeControl();
        control.setIdIfNew();
        control.setProcessId(Long.valueOf(theCase.getProcessId()));
        control.setNodeId(2001L);
        control.setCaseId(theCase.getId());
        control.setSuperNodeId("noSuchAction");
        control.setPendingType(0);
        DBAgent.save(control);

        WorkflowSuperNodeManager manager = RunningProgram.bean("workflowSuperNodeManager");
        manager.executeSuperNode(control.getProcessId(), 2001L);
        // the node of the running case was ready, so the (missing) super node was called and failed;
        // the executor manager saves the control's new state in the background
        int pendingType = 0;
        for (int i = 0; i < 50 && pendingType == 0; i++) {
            Thread.sleep(100);
            pendingType = manager.getControl(control.getId()).getPendingType();
        }
        assertEquals(1, pendingType);
    }

    @Test
    public void superNodeApiRejectsABadTokenAndKeepsTakingRequests() {
        WorkflowSuperNodeApi api = RunningProgram.bean("workflowSuperNodeApi");
        // more calls than the five requests allowed at once: each rejected call is counted off again
        for (int i = 0; i < 7; i++) {
            try {
                api.operateWorkflowEngine("no-token", 2, "", null, null, "");
                fail("a token that is no number was taken");
            } catch (BPMException e) {
                assertTrue(e.getExceptionCode(), e.getExceptionCode().startsWith("ErrorCode:6"));
            }
        }
    }

    private static BPMHumenActivity nodeOf(String partyType, String partyId) {
        BPMHumenActivity node = new BPMHumenActivity("n1", "审批");
        node.addActor(new BPMActor(partyId, "", new BPMParticipantType(partyType), "", 0, false, "-1730833917365171641"));
        return node;
    }

    @Test
    public void templateValidationChecksTheParticipantsInTheOrganisation() throws Exception {
        WorkFlowDesignerManager designer = RunningProgram.bean("workFlowDesignerManager");
        assertEquals("true", designer.validateOrganisation(nodeOf("Member", "-7273032013234748168"), null)[0]);
        assertEquals("true", designer.validateOrganisation(nodeOf("Account", "670869647114347"), null)[0]);
        assertEquals("false", designer.validateOrganisation(nodeOf("Member", "42"), null)[0]);
        assertEquals("false", designer.validateOrganisation(nodeOf("Department_Post", "670869647114347_42"), null)[0]);
    }
}
