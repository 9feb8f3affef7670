package com.rentedex.ctp.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import org.springframework.web.context.ConfigurableWebApplicationContext;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.content.affair.constants.SubStateEnum;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.po.ProcessTemplete;
import com.rentedex.ctp.workflow.po.SubProcessRunning;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.common.init.FormDesigner;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.rest.RestProgram;
import com.rentedex.ctp.workflow.event.AbstractEventListener;
import com.rentedex.ctp.workflow.event.AbstractWorkflowEvent;
import com.rentedex.ctp.workflow.event.EventDataContext;
import com.rentedex.ctp.workflow.event.EventListenerManager;
import com.rentedex.ctp.workflow.event.IWorkflowEventListener;
import com.rentedex.ctp.workflow.event.WorkflowEventManager;
import com.rentedex.ctp.workflow.event.WorkflowEventTestA2;
import com.rentedex.ctp.workflow.simulation.constants.SimulationContstants;
import com.rentedex.ctp.workflow.simulation.dao.SimulationDao;
import com.rentedex.ctp.workflow.simulation.dao.SimulationReportDao;
import com.rentedex.ctp.workflow.simulation.po.Simulation;
import com.rentedex.ctp.workflow.simulation.po.SimulationReport;
import com.rentedex.ctp.workflow.vo.WFPropertyBean;
import com.rentedex.ctp.workflow.wapi.RunCaseResult;
import com.rentedex.ctp.workflow.manager.ProcessManager;
import com.rentedex.ctp.workflow.po.WorkitemDAO;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.workflow.dao.ICaseRunDao;
import com.rentedex.ctp.workflow.designer.manager.WorkFlowDesignerManager;
import com.rentedex.ctp.workflow.manager.CaseManager;
import com.rentedex.ctp.workflow.manager.MainProcessAwakenManager;
import com.rentedex.ctp.workflow.po.CaseRunDAO;
import com.rentedex.ctp.workflow.po.HistoryCaseRunDAO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.supernode.manager.WorkflowSuperNodeApi;
import com.rentedex.ctp.workflow.supernode.manager.WorkflowSuperNodeManager;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeControl;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMAndRouter;
import net.brirozo.bpm.definition.BPMEnd;
import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.definition.BPMParticipantType;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.definition.BPMRentedexPolicy;
import net.brirozo.bpm.definition.BPMStart;
import net.brirozo.bpm.definition.BPMTransition;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.execute.BPMCaseInfo;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;
import net.brirozo.bpm.task.BPMWorkItemList;

/** Process cases (CaseRun.hbm.xml) and the workflow's org manager in the running program. */
public class WorkflowCaseJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @AfterClass
    public static void stop() {
        AppContext.clearBeansOfType(AbstractWorkflowEvent.class);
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

    private static final String ADMIN = "-7273032013234748168";

    private static BPMHumenActivity human(String id, String member) {
        BPMHumenActivity node = new BPMHumenActivity(id, id);
        node.setRentedexPolicy(new BPMRentedexPolicy("shenpi", "审批"));
        node.addActor(new BPMActor(member, "", new BPMParticipantType("user"), "roleadmin", 0, false, "1"));
        return node;
    }

    private static BPMStart startNode() {
        BPMStart start = new BPMStart("start", "发起者");
        start.addActor(new BPMActor("-1", "sender", new BPMParticipantType("user"), "roleadmin", 0, false, "1"));
        return start;
    }

    /** the process of the links, given as pairs of nodes (from, to) */
    private static BPMProcess process(BPMAbstractNode... links) {
        BPMProcess process = new BPMProcess("p1", "审批流");
        java.util.Set<BPMAbstractNode> added = new java.util.HashSet<BPMAbstractNode>();
        for (BPMAbstractNode node : links) {
            if (added.add(node)) {
                process.addChild(node);
            }
        }
        for (int i = 0; i + 1 < links.length; i += 2) {
            process.addLink(new BPMTransition(links[i], links[i + 1]));
        }
        return process;
    }

    /** start, the human nodes ("nodeId:memberId") in a row, end */
    private static BPMProcess flow(String... nodes) {
        List<BPMAbstractNode> links = new java.util.ArrayList<BPMAbstractNode>();
        BPMAbstractNode last = startNode();
        for (String n : nodes) {
            BPMAbstractNode node = human(n.split(":")[0], n.split(":")[1]);
            links.add(last);
            links.add(node);
            last = node;
        }
        links.add(last);
        links.add(new BPMEnd("end", "end"));
        return process(links.toArray(new BPMAbstractNode[0]));
    }

    private static String xml(BPMProcess process) {
        return process.toDBXML((BPMCase) null, false);
    }

    /** the open work items of the case */
    private static List<WorkitemDAO> open(long caseId) throws Exception {
        List<WorkitemDAO> items = RunningProgram.<BPMWorkItemList>bean("itemlist").getWorkItemList(null, caseId, null, null, new Integer[] { 7, 41, 6 });
        return items == null ? new java.util.ArrayList<WorkitemDAO>() : items;
    }

    private static WorkitemDAO onlyOpen(long caseId, String nodeId) throws Exception {
        List<WorkitemDAO> items = open(caseId);
        assertEquals(String.valueOf(items), 1, items.size());
        assertEquals(nodeId, items.get(0).getActivityId());
        return items.get(0);
    }

    private static WorkflowBpmContext item(WorkitemDAO item) {
        WorkflowBpmContext ctx = new WorkflowBpmContext();
        ctx.setCurrentWorkitemId(item.getId());
        ctx.setCurrentUserId(item.getPerformer());
        return ctx;
    }

    private static long run(BPMProcess process, String conditions) throws Exception {
        WorkflowBpmContext ctx = new WorkflowBpmContext();
        ctx.setStartUserId(ADMIN);
        ctx.setProcessXml(xml(process));
        ctx.setConditionsOfNodes(conditions);
        ctx.setCaseId(-1L);
        return Long.parseLong(RunningProgram.<WorkflowApiManager>bean("wapi").transRunCase(ctx).getCaseId());
    }

    @Test
    public void theDesignerSendsAFlowAndFinishingItsItemsEndsTheCase() throws Exception {
        String processId = String.valueOf(System.nanoTime());
        MockHttpServletRequest send = RunningProgram.request("POST", "/workflow/designer.do", "method", "sendWorkFlow",
                "process_xml", xml(flow("n1:" + ADMIN, "n2:" + ADMIN)), "processId", processId);
        assertEquals(302, RunningProgram.call(send).getStatus());
        long caseId = RunningProgram.<CaseManager>bean("caseManager").getCaseOrHistoryCaseByProcessId(processId).getId();
        for (String node : new String[] { "n1", "n2" }) {
            WorkitemDAO item = onlyOpen(caseId, node);
            assertEquals(ADMIN, item.getPerformer());
            MockHttpServletRequest finish = RunningProgram.request("POST", "/workflow/designer.do", "method", "doWorkItemFinish",
                    "workitemId", String.valueOf(item.getId()), "caseId", String.valueOf(caseId), "processId", processId,
                    "currentUserId", ADMIN, "appName", "collaboration");
            assertEquals(302, RunningProgram.call(finish).getStatus());
        }
        assertTrue(open(caseId).isEmpty());
        BPMCase finished = RunningProgram.<CaseManager>bean("caseManager").getCase(caseId);
        assertTrue(finished instanceof HistoryCaseRunDAO);
        assertTrue(finished.isFinished());
        assertEquals(1, RunningProgram.<ProcessManager>bean("processManager").getProcessState(processId, false));
    }

    @Test
    public void aFinisherTakesBackUntilTheNextNodeActsAndStepBacksReopenTheNodeBefore() throws Exception {
        WorkflowApiManager wapi = RunningProgram.bean("wapi");
        long caseId = run(flow("n1:" + ADMIN, "n2:" + ADMIN, "n3:" + ADMIN), null);
        WorkitemDAO n1 = onlyOpen(caseId, "n1");
        String n2 = RunningProgram.<ProcessManager>bean("processManager").getRunningProcess(n1.getProcessId()).getActivityById("n2").getName();
        assertEquals(n2 + "(shenpi)", wapi.finishWorkItem(item(n1))[0]);
        assertEquals(0, wapi.takeBack(item(n1)));
        assertEquals(n1.getId(), onlyOpen(caseId, "n1").getId());
        wapi.finishWorkItem(item(n1));
        wapi.finishWorkItem(item(onlyOpen(caseId, "n2")));
        assertEquals(1, wapi.takeBack(item(n1))); // n2 has acted

        WorkitemDAO n3 = onlyOpen(caseId, "n3");
        MockHttpServletRequest back = RunningProgram.request("POST", "/workflow/designer.do", "method", "stepBack",
                "workitemId", String.valueOf(n3.getId()), "caseId", String.valueOf(caseId), "processId", n3.getProcessId(),
                "activityId", "n3", "currentUserId", ADMIN, "appName", "collaboration");
        assertEquals(302, RunningProgram.call(back).getStatus());
        onlyOpen(caseId, "n2");
        wapi.stepBack(item(onlyOpen(caseId, "n2")));
        // back at the first node, a step back goes to the sender, who sends the case again
        assertEquals("1", wapi.stepBack(item(onlyOpen(caseId, "n1")))[0]);
        assertTrue(open(caseId).isEmpty());
        assertNotNull(RunningProgram.<ICaseRunDao>bean("caseRunDao").getCasebyId(caseId));
        MockHttpServletRequest resend = RunningProgram.request("POST", "/workflow/designer.do", "method", "sendWorkFlow",
                "caseId", String.valueOf(caseId), "processId", n3.getProcessId());
        assertEquals(302, RunningProgram.call(resend).getStatus());
        onlyOpen(caseId, "n1");
    }

    @Test
    public void theJoinWaitsForTheOtherBranchUnlessAConditionLeavesItOut() throws Exception {
        WorkflowApiManager wapi = RunningProgram.bean("wapi");
        for (boolean leaveOutB : new boolean[] { false, true }) {
            BPMAndRouter split = new BPMAndRouter("split", "split");
            BPMAndRouter join = new BPMAndRouter("join", "join");
            join.setStartAnd(false);
            BPMHumenActivity a = human("a", ADMIN), b = human("b", ADMIN), c = human("c", ADMIN);
            BPMProcess process = process(startNode(), split, split, a, split, b, a, join, b, join, join, c, c, new BPMEnd("end", "end"));
            long caseId = run(process, leaveOutB ? "{\"condition\":[{\"nodeId\":\"b\",\"isDelete\":\"true\"}]}" : null);
            assertEquals(leaveOutB ? 1 : 2, open(caseId).size());
            for (WorkitemDAO i : open(caseId)) {
                if ("a".equals(i.getActivityId())) {
                    wapi.finishWorkItem(item(i));
                }
            }
            if (!leaveOutB) {
                onlyOpen(caseId, "b");
                wapi.finishWorkItem(item(onlyOpen(caseId, "b")));
            }
            onlyOpen(caseId, "c");
        }
    }

    @Test
    public void aStepBackOverAConditionLeavingOutABranchReopensTheBranchThatRanAndTheCaseStillEnds() throws Exception {
        WorkflowApiManager wapi = RunningProgram.bean("wapi");
        BPMAndRouter split = new BPMAndRouter("split", "split");
        BPMAndRouter join = new BPMAndRouter("join", "join");
        join.setStartAnd(false);
        BPMHumenActivity a = human("a", ADMIN), b = human("b", ADMIN), c = human("c", ADMIN);
        BPMProcess process = process(startNode(), split, split, a, split, b, a, join, b, join, join, c, c, new BPMEnd("end", "end"));
        long caseId = run(process, "{\"condition\":[{\"nodeId\":\"b\",\"isDelete\":\"true\"}]}");
        wapi.finishWorkItem(item(onlyOpen(caseId, "a")));
        wapi.stepBack(item(onlyOpen(caseId, "c")));
        wapi.finishWorkItem(item(onlyOpen(caseId, "a")));
        wapi.finishWorkItem(item(onlyOpen(caseId, "c")));
        assertNull(RunningProgram.<ICaseRunDao>bean("caseRunDao").getCasebyId(caseId));
    }

    @Test
    public void aNodeForAllItsMembersGoesOnWhenTheLastOfThemFinishes() throws Exception {
        BPMHumenActivity both = forBoth("both");
        BPMHumenActivity next = human("next", ADMIN);
        long caseId = run(process(startNode(), both, both, next, next, new BPMEnd("end", "end")), null);
        assertEquals(2, open(caseId).size());
        WorkflowApiManager wapi = RunningProgram.bean("wapi");
        wapi.finishWorkItem(item(open(caseId).get(0)));
        onlyOpen(caseId, "both");
        wapi.finishWorkItem(item(open(caseId).get(0)));
        onlyOpen(caseId, "next");
    }

    @Test
    public void theMainProcessMonitorTakesTheCaseOnOnceTheNodesSubProcessesAreDone() throws Exception {
        long caseId = run(flow("n1:" + ADMIN, "n2:" + ADMIN), null);
        WorkitemDAO n1 = onlyOpen(caseId, "n1");
        MainProcessAwakenManager awaken = RunningProgram.bean("mainProcessAwakenManager");
        // n1 waits for one sub-process, and one has ended; the monitor thread of the program's start wakes the case
        awaken.saveMainProcessAwakenRequest(n1.getProcessId(), caseId, n1.getId(), Long.valueOf(ADMIN), 670869647114347L, "n1", null, null, "", 1);
        awaken.saveMainProcessAwakenRequest(n1.getProcessId(), caseId, n1.getId(), Long.valueOf(ADMIN), 670869647114347L, "n1", null, null, "42", 0);
        List<WorkitemDAO> items = open(caseId);
        for (int i = 0; i < 200 && (items.size() != 1 || !"n2".equals(items.get(0).getActivityId())); i++) {
            Thread.sleep(500);
            items = open(caseId);
        }
        onlyOpen(caseId, "n2");
    }

    @Test
    public void aPendingItemStaysOpenAndStoppingTheCaseStopsItsItemsAndEndsIt() throws Exception {
        long caseId = run(flow("n1:" + ADMIN), null);
        WorkitemDAO n1 = onlyOpen(caseId, "n1");
        RunningProgram.<WorkflowApiManager>bean("wapi").temporaryPending(item(n1));
        onlyOpen(caseId, "n1");
        RunningProgram.<WorkflowApiManager>bean("wapi").stopCase(item(n1));
        assertTrue(open(caseId).isEmpty());
        assertEquals(6, RunningProgram.<CaseManager>bean("caseManager").getCase(caseId).getState());
    }

    /** a super node (a node handed to an outside system, WF_SUPER_NODE) that no outside system answers */
    private static BPMHumenActivity superNode(String id) {
        BPMHumenActivity node = new BPMHumenActivity(id, "外部系统节点");
        node.setRentedexPolicy(new BPMRentedexPolicy("superNode", "超级节点"));
        node.getRentedexPolicy().setProcessMode("1");
        node.addActor(new BPMActor("noSuchAction", "外部系统", new BPMParticipantType("WF_SUPER_NODE"), "", 0, false, "1"));
        return node;
    }

    @Test
    public void theDesignerSendsAFlowToASuperNodeWhoseDispatcherMakesItsItemAndControlAndHoldsItWhileItWaits() throws Exception {
        String processId = String.valueOf(System.nanoTime());
        BPMHumenActivity superNode = superNode("1001");
        BPMHumenActivity n1 = human("n1", ADMIN);
        MockHttpServletRequest send = RunningProgram.request("POST", "/workflow/designer.do", "method", "sendWorkFlow", "process_xml",
                xml(process(startNode(), n1, n1, superNode, superNode, new BPMEnd("end", "end"))), "processId", processId);
        assertEquals(302, RunningProgram.call(send).getStatus());
        long caseId = RunningProgram.<CaseManager>bean("caseManager").getCaseOrHistoryCaseByProcessId(processId).getId();
        MockHttpServletRequest finish = RunningProgram.request("POST", "/workflow/designer.do", "method", "doWorkItemFinish",
                "workitemId", String.valueOf(onlyOpen(caseId, "n1").getId()), "caseId", String.valueOf(caseId), "processId", processId,
                "currentUserId", ADMIN, "appName", "collaboration");
        assertEquals(302, RunningProgram.call(finish).getStatus());
        SuperNodeControl control = RunningProgram.<WorkflowSuperNodeManager>bean("workflowSuperNodeManager").getControl(Long.valueOf(processId), 1001L);
        assertEquals(caseId, control.getCaseId().longValue());
        WorkitemDAO item = onlyOpen(caseId, "1001");
        assertEquals(item.getId(), control.getWorkitemId());
        assertEquals("noSuchAction", control.getSuperNodeId());
        // once its queued task has run (no outside system answers) and the save pool has written its result on the control,
        // while it waits for a task the node may not finish
        Map<String, Object> byControl = Collections.singletonMap("id", (Object) control.getId());
        WorkflowSuperNodeManager nodes = RunningProgram.bean("workflowSuperNodeManager");
        for (int i = 0; i < 150 && (!DBAgent.find("from SuperNodeTask where controlId = :id", byControl).isEmpty()
                || nodes.getControl(control.getId()).getPendingType() == 0); i++, Thread.sleep(200)) {
        }
        control = RunningProgram.<WorkflowSuperNodeManager>bean("workflowSuperNodeManager").getControl(control.getId());
        assertEquals(1, control.getPendingType()); // its task read the running case, called the missing action and failed
        control.setPendingType(3);
        RunningProgram.<WorkflowSuperNodeManager>bean("workflowSuperNodeManager").updateSuperNodeControl(control);
        try {
            RunningProgram.<WorkflowApiManager>bean("wapi").finishWorkItem(item(item));
            fail("a waiting super node finished");
        } catch (BPMException e) {
            assertEquals("超级节点当前状态为等待任务返回， 暂不能提交。", e.getExceptionCode());
            onlyOpen(caseId, "1001");
        }
    }

    /** the process property event bean testa2 (its before-events alert) among the program's events */
    private static void eventTestA2() {
        ConfigurableWebApplicationContext spring = (ConfigurableWebApplicationContext) RunningProgram.servlet.getWebApplicationContext();
        if (!spring.getBeanFactory().containsSingleton("workflowEventTestA2")) {
            spring.getBeanFactory().registerSingleton("workflowEventTestA2", new WorkflowEventTestA2());
        }
        AppContext.clearBeansOfType(AbstractWorkflowEvent.class);
        WorkflowEventManager.init();
    }

    @Test
    public void aCaseFromATemplateRunsItsStartEventAndTellsTheModuleOfItsWorkItems() throws Exception {
        final List<EventDataContext> assigned = new java.util.ArrayList<EventDataContext>();
        IWorkflowEventListener probe = new AbstractEventListener() {
            public String getModuleName() {
                return "collaboration";
            }

            public boolean onWorkitemAssigned(EventDataContext context) {
                return assigned.add(context);
            }
        };
        EventListenerManager.getEventListenerMap().get("collaboration").add(probe);
        eventTestA2();
        String templateId = String.valueOf(evented().getWorkflowId());
        WorkflowBpmContext ctx = new WorkflowBpmContext();
        ctx.setStartUserId(ADMIN);
        ctx.setAppName("collaboration");
        ctx.setProcessTemplateId(templateId);
        ctx.setCaseId(-1L);
        RunCaseResult result = RunningProgram.<WorkflowApiManager>bean("wapi").transRunCaseFromTemplate(ctx);
        List<?> copies = DBAgent.find("from WFProcessProperty where processId = :id and type = 1",
                Collections.singletonMap("id", (Object) Long.valueOf(result.getProcessId())));
        assertEquals(1, copies.size());
        EventListenerManager.getEventListenerMap().get("collaboration").remove(probe);
        assertEquals(1, assigned.size());
        assertEquals("n1", assigned.get(0).getNodeId());
        assertEquals(Long.parseLong(result.getCaseId()), assigned.get(0).getCaseId());
    }

    @Test
    public void anAsynchronousListenerHearsTheAssignmentOfTheSentFlowsWorkItems() throws Exception {
        final java.util.concurrent.BlockingQueue<List<EventDataContext>> heard = new java.util.concurrent.LinkedBlockingQueue<List<EventDataContext>>();
        AbstractEventListener probe = new AbstractEventListener() {
            public String getModuleName() {
                return "collaboration";
            }

            public boolean onWorkflowAssigned(List<EventDataContext> contexts) {
                return heard.add(contexts);
            }
        };
        probe.setIsAsynchronous(true);
        EventListenerManager.getEventListenerMap().get("collaboration").add(probe);
        try {
            MockHttpServletRequest send = RunningProgram.request("POST", "/workflow/designer.do", "method", "sendWorkFlow",
                    "process_xml", xml(flow("n1:" + ADMIN)), "processId", String.valueOf(System.nanoTime()));
            assertEquals(302, RunningProgram.call(send).getStatus());
        } finally {
            EventListenerManager.getEventListenerMap().get("collaboration").remove(probe);
        }
        List<EventDataContext> contexts = heard.poll(10, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull(contexts);
        assertEquals("n1", contexts.get(0).getNodeId());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> rest(String path, String body) throws Exception {
        return new ObjectMapper().readValue(RestProgram.ok(RestProgram.call("POST", path, body)), Map.class);
    }

    @SuppressWarnings("unchecked")
    private static String firstItem(Map<String, Object> answer) {
        Map<String, Object> data = (Map<String, Object>) answer.get("data");
        return String.valueOf(((List<Map<String, Object>>) data.get("workitems")).get(0).get("workitemId"));
    }

    @Test
    public void theBpmRestResourceRunsATemplatesFlowForItsMember() throws Exception {
        CtpTemplate t = numbered();
        Map<String, Object> started = rest("/bpm/process/start", "{\"appName\":\"collaboration\",\"data\":{\"templateCode\":\"" + t.getTempleteNumber() + "\"}}");
        assertTrue(started.toString(), started.toString().contains("n1") && started.toString().contains(RestProgram.memberId));
        String n1 = firstItem(started);
        String item = "{\"appName\":\"collaboration\",\"workitemId\":\"";
        String n2 = firstItem(rest("/bpm/workitem/finish", item + n1 + "\"}"));
        // the second node is the administrator's: the member may not finish it, but takes his own back
        assertEquals(1, rest("/bpm/workitem/finish", item + n2 + "\"}").get("code"));
        assertEquals(0, rest("/bpm/workitem/takeback", item + n1 + "\"}").get("code"));
        long caseId = Long.parseLong(String.valueOf(((Map<?, ?>) started.get("data")).get("caseId")));
        assertEquals(n1, String.valueOf(onlyOpen(caseId, "n1").getId()));
        Map<String, Object> back = rest("/bpm/workitem/stepBack", item + n1 + "\"}");
        assertEquals(0, back.get("code"));
    }

    @Test
    public void theMemberStepsBackToTheNodeHeNamesWhichMustBeInTheFlow() throws Exception {
        RestProgram.start();
        RunningProgram.asAdmin();
        long caseId = run(flow("n1:" + ADMIN, "n2:" + ADMIN, "n3:" + RestProgram.memberId), null);
        WorkflowApiManager wapi = RunningProgram.bean("wapi");
        wapi.finishWorkItem(item(onlyOpen(caseId, "n1")));
        wapi.finishWorkItem(item(onlyOpen(caseId, "n2")));
        String item = "{\"appName\":\"collaboration\",\"workitemId\":\"" + onlyOpen(caseId, "n3").getId() + "\",\"targetNodeId\":\"";
        assertEquals(1, rest("/bpm/workitem/specifyback", item + "nowhere\"}").get("code"));
        assertEquals(0, rest("/bpm/workitem/specifyback", item + "n1\"}").get("code"));
        assertEquals(ADMIN, onlyOpen(caseId, "n1").getPerformer());
    }

    /** a case whose first node n1 is the REST member's, then the administrator's nodes given */
    private static long restCase(String... next) throws Exception {
        RestProgram.start();
        RunningProgram.asAdmin();
        List<String> nodes = new java.util.ArrayList<String>(java.util.Arrays.asList("n1:" + RestProgram.memberId));
        for (String n : next) {
            nodes.add(n + ":" + ADMIN);
        }
        return run(flow(nodes.toArray(new String[0])), null);
    }

    private static String people(String nodeId, String member) {
        return "\"workflow_node_peoples_input\":\"{\\\"nodeAdditon\\\":[{\\\"nodeId\\\":\\\"" + nodeId + "\\\",\\\"pepole\\\":\\\"" + member + "\\\"}]}\"";
    }

    @Test
    public void theRestNodeChangesAddDeleteAndReplaceTheNodesStillToCome() throws Exception {
        long caseId = restCase("n2", "n3");
        String n1 = String.valueOf(onlyOpen(caseId, "n1").getId());
        String item = "{\"appName\":\"collaboration\",\"workitemId\":\"" + n1 + "\"";
        // a node reached is not deleted; one still to come is passed over
        assertEquals(1, rest("/bpm/process/deleteNode", item + ",\"activityIdList\":\"n1\"}").get("code"));
        assertEquals(0, rest("/bpm/process/deleteNode", item + ",\"activityIdList\":\"n2\"}").get("code"));
        // a node in a row after the member's own, for the administrator
        assertEquals(0, rest("/bpm/process/addNode", item + ",\"changeType\":\"1\",\"data\":{" + people("x1", ADMIN) + "}}").get("code"));
        WorkflowApiManager wapi = RunningProgram.bean("wapi");
        WorkitemDAO first = onlyOpen(caseId, "n1");
        wapi.finishWorkItem(item(first));
        WorkitemDAO x1 = onlyOpen(caseId, "x1");
        assertEquals(ADMIN, x1.getPerformer());
        // the node reached is handed to the member
        assertEquals(0, rest("/bpm/process/freeReplaceNode", "{\"appName\":\"collaboration\",\"activityId\":\"x1\",\"caseId\":\"" + caseId
                + "\",\"processId\":\"" + x1.getProcessId() + "\",\"data\":{" + people("x1", RestProgram.memberId) + "}}").get("code"));
        assertEquals(RestProgram.memberId, onlyOpen(caseId, "x1").getPerformer());
        wapi.finishWorkItem(item(onlyOpen(caseId, "x1")));
        onlyOpen(caseId, "n3");
    }

    @Test
    public void nodesAddedBeforeTheMembersOwnTakeTheirTurnsFirstInTheOrderGiven() throws Exception {
        long caseId = restCase("n2");
        String n1 = String.valueOf(onlyOpen(caseId, "n1").getId());
        String two = people("b", ADMIN).replace("}]}", "},{\\\"nodeId\\\":\\\"a\\\",\\\"pepole\\\":\\\"" + ADMIN + "\\\"}]}");
        assertEquals(0, rest("/bpm/process/addNode", "{\"appName\":\"collaboration\",\"workitemId\":\"" + n1 + "\",\"changeType\":\"2\",\"data\":{"
                + two + "}}").get("code"));
        WorkflowApiManager wapi = RunningProgram.bean("wapi");
        wapi.finishWorkItem(item(onlyOpen(caseId, "b")));
        wapi.finishWorkItem(item(onlyOpen(caseId, "a")));
        assertEquals(RestProgram.memberId, onlyOpen(caseId, "n1").getPerformer());
    }

    @Test
    public void nodesAddedSideBySideAreJoinedBeforeTheNextNode() throws Exception {
        long caseId = restCase("n2");
        WorkitemDAO n1 = onlyOpen(caseId, "n1");
        String two = people("p1", ADMIN).replace("}]}", "},{\\\"nodeId\\\":\\\"p2\\\",\\\"pepole\\\":\\\"" + ADMIN + "\\\"}]}");
        assertEquals(0, rest("/bpm/process/addNode", "{\"appName\":\"collaboration\",\"workitemId\":\"" + n1.getId() + "\",\"changeType\":\"0\",\"data\":{"
                + two + "}}").get("code"));
        WorkflowApiManager wapi = RunningProgram.bean("wapi");
        wapi.finishWorkItem(item(n1));
        assertEquals(2, open(caseId).size());
        wapi.finishWorkItem(item(open(caseId).get(0)));
        // the other added node is still to finish: the join waits for it
        assertTrue(open(caseId).get(0).getActivityId().startsWith("p"));
        wapi.finishWorkItem(item(onlyOpen(caseId, open(caseId).get(0).getActivityId())));
        onlyOpen(caseId, "n2");
    }

    /** the numbered collaboration template of a flow form of the nodes, made by the form bind designer; more: its further settings */
    private static CtpTemplate template(BPMProcess process, String... more) throws Exception {
        String number = "LEAVE-" + System.nanoTime() % 100000000L;
        FormDesigner.open(number, 1, "title");
        FormDesigner.bindFlowTemplate(number, number, xml(process), more);
        FormDesigner.save(number);
        RunningProgram.asAdmin();
        return RunningProgram.<TemplateManager>bean("templateManager").getTempleteByTemplateNumber(number);
    }

    private static CtpTemplate evented;

    /** a template (n1 the REST member's, n2 the administrator's) whose events (process_event) are testa2's Start and n1's before-finish */
    private static synchronized CtpTemplate evented() throws Exception {
        if (evented == null) {
            RestProgram.start();
            evented = template(flow("n1:" + RestProgram.memberId, "n2:" + ADMIN), "process_event", new WFPropertyBean(0L)
                    .add("WorkflowEvent", "{\"testa2\":\"Start\"}").add("n1", "WorkflowEvent", "{\"testa2\":\"BeforeFinishWorkitem\"}").toJson());
        }
        RunningProgram.asAdmin();
        return evented;
    }

    /** the node for all its members: the administrator and the REST member */
    private static BPMHumenActivity forBoth(String id) throws Exception {
        RestProgram.start();
        RunningProgram.asAdmin();
        BPMHumenActivity both = human(id, ADMIN);
        both.getRentedexPolicy().setProcessMode("all");
        both.getActorList().clear();
        for (String member : new String[] { ADMIN, RestProgram.memberId }) {
            both.addActor(new BPMActor(member, "", new BPMParticipantType("Member"), "roleadmin", 0, false, "1"));
        }
        return both;
    }

    @Test
    public void theSimulationRunsATemplatesFlowThroughANodeOfTwoMembersAndReportsItsPath() throws Exception {
        BPMHumenActivity both = forBoth("both"), next = human("next", ADMIN);
        CtpTemplate t = template(process(startNode(), both, both, next, next, new BPMEnd("end", "end")));
        Map<String, String> saved = new HashMap<String, String>();
        saved.put("formObj", "{\"templateId\":\"" + t.getId() + "\",\"code\":\"sim\",\"startMemberId\":\"" + ADMIN + "\",\"startAccountId\":\"" + RestProgram.ACCOUNT + "\"}");
        for (String fields : new String[] { "branchFieldObj", "repeatFieldObj", "dynamicFieldObj" }) {
            saved.put(fields, "[]");
        }
        RunningProgram.call(RunningProgram.request("POST", "/simulation.do", "method", "save", "_json_params", JSONUtil.toJSONString(saved)));
        Simulation s = (Simulation) DBAgent.find("from Simulation where templateId = :t", Collections.singletonMap("t", (Object) t.getId())).get(0);
        MockHttpServletRequest execute = RunningProgram.request("POST", "/simulation.do", "method", "execute", "id", String.valueOf(s.getId()));
        assertEquals(200, RunningProgram.call(execute).getStatus());
        SimulationDao simulations = RunningProgram.bean("simulationDao");
        SimulationReportDao reports = RunningProgram.bean("simulationReportDao");
        // the save's draft report, until the run's report has its status
        SimulationReport report = reports.getSimulationReport(simulations.getSimulation(s.getId()).getReportId());
        for (long end = System.currentTimeMillis() + 12000; report.getStatus() == null && System.currentTimeMillis() < end; Thread.sleep(200)) {
            report = reports.getSimulationReport(simulations.getSimulation(s.getId()).getReportId());
        }
        assertEquals(report.getResult(), SimulationContstants.SimulationReportStatusEnum.REPORT_STATUS_SUCCESS.getKey(), report.getStatus().intValue());
        // both members of the node in either order, then the next node's
        String path = report.getActivityPath();
        assertTrue(path, path.startsWith("-1,both#") && path.contains(RestProgram.memberId + "|") && path.endsWith("|,next#" + ADMIN + "|"));
    }

    /** the case the REST member starts of the template (bpm/process/start) */
    private static long started(CtpTemplate t) throws Exception {
        Map<String, Object> started = rest("/bpm/process/start", "{\"appName\":\"collaboration\",\"data\":{\"templateCode\":\"" + t.getTempleteNumber() + "\"}}");
        return Long.parseLong(String.valueOf(((Map<?, ?>) started.get("data")).get("caseId")));
    }

    @Test
    public void theRestPresubmitOfAPendingAffairRunsItsNodesBeforeEventAndMatchesTheNextNodes() throws Exception {
        eventTestA2();
        long caseId = started(evented());
        WorkitemDAO n1 = onlyOpen(caseId, "n1");
        CtpAffair affair = affairOf(n1);
        ObjectMapper json = new ObjectMapper();
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("affairId", String.valueOf(affair.getId()));
        context.put("processId", n1.getProcessId());
        context.put("caseId", String.valueOf(caseId));
        context.put("currentActivityId", "n1");
        context.put("appName", "collaboration");
        context.put("contentType", "10");
        context.put("event", "BeforeFinishWorkitem");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cpMatchResult", "{}");
        params.put("context", json.writeValueAsString(context));
        // step 0 runs the node's before-event, which alerts: the submit stops; step 1 matches the next nodes
        for (String step : new String[] { "0", "1" }) {
            params.put("step", step);
            Map<?, ?> answer = json.readValue(RestProgram.ok(RestProgram.call("POST", "/collaboration/presubmit",
                    json.writeValueAsString(Collections.singletonMap("_json_params", params)))), Map.class);
            boolean match = "1".equals(step);
            assertEquals(answer.toString(), match, answer.get("errorMsg") == null);
            assertEquals(match ? Collections.singletonList("n2") : null, match ? ((Map<?, ?>) answer.get("cpMatchResult")).get("allSelectNodes") : null);
        }
    }

    @Test
    public void theRestPresubmitsBranchCheckIsDoneOnceEachNextNodeIsChosenOrLeftOut() throws Exception {
        RestProgram.start();
        RunningProgram.asAdmin();
        BPMAndRouter split = new BPMAndRouter("split", "split");
        BPMHumenActivity n1 = human("n1", RestProgram.memberId), n2 = human("n2", ADMIN), n3 = human("n3", ADMIN);
        BPMEnd end = new BPMEnd("end", "end");
        long caseId = started(template(process(startNode(), n1, n1, split, split, n2, split, n3, n2, end, n3, end)));
        WorkitemDAO item = onlyOpen(caseId, "n1");
        CtpAffair affair = affairOf(item);
        ObjectMapper json = new ObjectMapper();
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("affairId", String.valueOf(affair.getId()));
        context.put("processId", item.getProcessId());
        context.put("caseId", String.valueOf(caseId));
        context.put("currentActivityId", "n1");
        context.put("appName", "collaboration");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("step", "2");
        params.put("cpMatchResult", "{}");
        params.put("context", json.writeValueAsString(context));
        params.put("allNotSelectNodes", "[]");
        params.put("allSelectInformNodes", "[]");
        params.put("currentSelectInformNodes", "[]");
        String[][] checks = { { "n2", "[]", "false" }, { "n2", "[\"n3\"]", "true" }, { "n3", "[\"n2\"]", "true" }, { "nowhere", "[\"n2\",\"n3\"]", null } };
        for (String[] check : checks) {
            params.put("checkedNodeId", check[0]);
            params.put("allSelectNodes", check[1]);
            String answer = RestProgram.call("POST", "/collaboration/presubmit", json.writeValueAsString(Collections.singletonMap("_json_params", params))).getContentAsString();
            if (check[2] == null) {
                assertTrue(answer, answer.contains("does not follow"));
            } else {
                assertEquals(answer, check[2], json.readValue(answer, Map.class).get("step2Result"));
            }
        }
    }

    @Test
    public void theMemberHandsHisItemToAnotherMemberWhoMustExist() throws Exception {
        long caseId = restCase("n2");
        String item = "{\"appName\":\"collaboration\",\"workitemId\":\"" + onlyOpen(caseId, "n1").getId() + "\",\"nextMemberId\":\"";
        assertEquals(1, rest("/bpm/process/replaceItem", item + "42\"}").get("code"));
        assertEquals(0, rest("/bpm/process/replaceItem", item + ADMIN + "\"}").get("code"));
        WorkitemDAO n1 = onlyOpen(caseId, "n1");
        assertEquals(ADMIN, n1.getPerformer());
        RunningProgram.<WorkflowApiManager>bean("wapi").finishWorkItem(item(n1));
        onlyOpen(caseId, "n2");
    }

    /** a collaboration case (the app whose listener keeps its affairs) of the nodes, sent by the administrator */
    private static long colCase(String... nodes) throws Exception {
        WorkflowBpmContext ctx = new WorkflowBpmContext();
        ctx.setAppName("collaboration");
        ctx.setStartUserId(ADMIN);
        ctx.setProcessXml(xml(flow(nodes)));
        ctx.setCaseId(-1L);
        return Long.parseLong(RunningProgram.<WorkflowApiManager>bean("wapi").transRunCase(ctx).getCaseId());
    }

    private static ColSummary summaryOf(long caseId) {
        List<?> found = DBAgent.find("from ColSummary where caseId = :c", Collections.singletonMap("c", (Object) caseId));
        assertEquals(1, found.size());
        return (ColSummary) found.get(0);
    }

    private static CtpAffair affairOf(WorkitemDAO item) throws Exception {
        return RunningProgram.<AffairManager>bean("affairManager").getAffairBySubObjectId(item.getId());
    }

    private static void designerFinish(WorkitemDAO item) throws Exception {
        assertEquals(302, RunningProgram.call(RunningProgram.request("POST", "/workflow/designer.do", "method", "doWorkItemFinish",
                "workitemId", String.valueOf(item.getId()), "caseId", String.valueOf(item.getCaseId()), "processId", item.getProcessId(),
                "currentUserId", item.getPerformer(), "appName", "collaboration")).getStatus());
    }

    @Test
    public void anotherUserFinishesNoItemOfTheDesignersCaseAsItsMember() throws Exception {
        String processId = String.valueOf(System.nanoTime());
        assertEquals(302, RunningProgram.call(RunningProgram.request("POST", "/workflow/designer.do", "method", "sendWorkFlow",
                "process_xml", xml(flow("n1:" + ADMIN)), "processId", processId)).getStatus());
        long caseId = RunningProgram.<CaseManager>bean("caseManager").getCaseOrHistoryCaseByProcessId(processId).getId();
        WorkitemDAO n1 = onlyOpen(caseId, "n1");
        RunningProgram.asFormAdmin();
        try {
            designerFinish(n1);
            fail("admin1 finished the administrator's item");
        } catch (Exception e) {
            // refused: neither his item nor a case he sent
        }
        assertEquals(n1.getId(), onlyOpen(caseId, "n1").getId());
    }

    @Test
    public void theDesignersCaseGivesEachMemberHisAffairsFromTheSendToTheEnd() throws Exception {
        RestProgram.start();
        RunningProgram.asAdmin();
        int pending = RunningProgram.<com.rentedex.ctp.portal.section.PendingSection>bean("pendingSection").getTotal(new HashMap<String, String>());
        String processId = String.valueOf(System.nanoTime());
        assertEquals(302, RunningProgram.call(RunningProgram.request("POST", "/workflow/designer.do", "method", "sendWorkFlow",
                "process_xml", xml(flow("n1:" + ADMIN, "n2:" + RestProgram.memberId)), "processId", processId)).getStatus());
        long caseId = RunningProgram.<CaseManager>bean("caseManager").getCaseOrHistoryCaseByProcessId(processId).getId();
        ColSummary summary = summaryOf(caseId);
        assertEquals("审批流", summary.getSubject());
        AffairManager affairs = RunningProgram.bean("affairManager");
        assertEquals(1, affairs.getAffairs(summary.getId(), StateEnum.col_sent).size());
        WorkitemDAO n1 = onlyOpen(caseId, "n1");
        assertEquals(Integer.valueOf(StateEnum.col_pending.key()), affairOf(n1).getState());
        assertEquals(Long.valueOf(ADMIN), affairOf(n1).getMemberId());
        assertEquals(pending + 1, RunningProgram.<com.rentedex.ctp.portal.section.PendingSection>bean("pendingSection").getTotal(new HashMap<String, String>()).intValue());
        designerFinish(n1);
        assertEquals(Integer.valueOf(StateEnum.col_done.key()), affairOf(n1).getState());
        WorkitemDAO n2 = onlyOpen(caseId, "n2");
        assertEquals(Long.valueOf(RestProgram.memberId), affairOf(n2).getMemberId());
        // taken back: his affair is pending again, the next member's is gone
        WorkflowBpmContext back = item(n1);
        assertEquals(0, RunningProgram.<WorkflowApiManager>bean("wapi").takeBack(back));
        assertEquals(Integer.valueOf(StateEnum.col_pending.key()), affairOf(n1).getState());
        assertTrue(affairOf(n2).isDelete());
        designerFinish(onlyOpen(caseId, "n1"));
        designerFinish(onlyOpen(caseId, "n2"));
        assertEquals(Integer.valueOf(3), summaryOf(caseId).getState());
        for (CtpAffair a : affairs.getAffairsByAppAndObjectId(ApplicationCategoryEnum.collaboration, summary.getId())) {
            assertTrue(a.isFinish());
        }
        assertEquals(pending, RunningProgram.<com.rentedex.ctp.portal.section.PendingSection>bean("pendingSection").getTotal(new HashMap<String, String>()).intValue());
    }

    @Test
    public void aNodesDeadlineTimesItsOvertimeJobWhichMarksTheAffairOverdueAndSkipsTheNode() throws Exception {
        String processId = String.valueOf(System.nanoTime());
        BPMProcess process = flow("n1:" + ADMIN, "n2:" + ADMIN);
        BPMRentedexPolicy policy = ((BPMHumenActivity) process.getActivityById("n1")).getRentedexPolicy();
        policy.setdealTerm("30");
        policy.setDealTermType("2");
        assertEquals(302, RunningProgram.call(RunningProgram.request("POST", "/workflow/designer.do", "method", "sendWorkFlow",
                "process_xml", xml(process), "processId", processId)).getStatus());
        long caseId = RunningProgram.<CaseManager>bean("caseManager").getCaseOrHistoryCaseByProcessId(processId).getId();
        CtpAffair affair = affairOf(onlyOpen(caseId, "n1"));
        assertEquals(30L * 60000L, affair.getExpectedProcessTime().getTime() - affair.getReceiveTime().getTime());
        // its deadline comes now: the job Quartz holds for it runs
        com.rentedex.ctp.common.quartz.QuartzListener.getScheduler().triggerJob("DeadLine" + affair.getId(), org.quartz.Scheduler.DEFAULT_GROUP);
        long end = System.currentTimeMillis() + 20000;
        // until the next node's item is there (n1 finished first, n2's item then)
        for (List<WorkitemDAO> items = open(caseId); (items.isEmpty() || "n1".equals(items.get(0).getActivityId()))
                && System.currentTimeMillis() < end; items = open(caseId)) {
            Thread.sleep(200);
        }
        onlyOpen(caseId, "n2");
        affair = RunningProgram.<AffairManager>bean("affairManager").get(affair.getId());
        assertEquals(Boolean.TRUE, affair.isCoverTime());
        assertEquals(Integer.valueOf(StateEnum.col_done.key()), affair.getState());
    }

    /** the rows of the workflow management's export of the app (condition) */
    private static List<String> exported(int app) throws Exception {
        AppContext.putThreadContext("THREAD_CONTEXT_JSONSTR_KEY", "{\"condition\":\"" + app + "\"}");
        byte[] xlsx = RunningProgram.call(RunningProgram.request("GET", "/workflowManage.do", "method", "workflowDataToExcel")).getContentAsByteArray();
        List<String> rows = new java.util.ArrayList<String>();
        for (org.apache.poi.ss.usermodel.Row r : new org.apache.poi.xssf.usermodel.XSSFWorkbook(new java.io.ByteArrayInputStream(xlsx)).getSheetAt(0)) {
            StringBuilder cells = new StringBuilder();
            for (org.apache.poi.ss.usermodel.Cell c : r) {
                cells.append(c.toString()).append('|');
            }
            rows.add(cells.toString());
        }
        return rows;
    }

    @Test
    public void theManagementExportListsTheUnitsCollaborationsNewestFirstWithTheirPendingMembers() throws Exception {
        RestProgram.start();
        RunningProgram.asAdmin();
        int col = ApplicationCategoryEnum.collaboration.key(), form = ApplicationCategoryEnum.form.key();
        int before = exported(col).size(), forms = exported(form).size();
        // the export orders by the summary's create date, which the database keeps to the second
        Thread.sleep(1100);
        String processId = String.valueOf(System.nanoTime());
        assertEquals(302, RunningProgram.call(RunningProgram.request("POST", "/workflow/designer.do", "method", "sendWorkFlow",
                "process_xml", xml(flow("n1:" + ADMIN, "n2:" + RestProgram.memberId)), "processId", processId)).getStatus());
        long caseId = RunningProgram.<CaseManager>bean("caseManager").getCaseOrHistoryCaseByProcessId(processId).getId();
        designerFinish(onlyOpen(caseId, "n1"));
        List<String> rows = exported(col);
        assertEquals(before + 1, rows.size());
        // under the title and the column names: app, subject, sender, send time, the pending member, deadline, not ended
        String[] newest = rows.get(2).split("\\|");
        assertEquals(rows.get(2), "审批流", newest[1]);
        assertEquals(rows.get(2), "System administrator", newest[2]);
        assertEquals(rows.get(2), Functions.showMemberName(Long.valueOf(RestProgram.memberId)), newest[4]);
        assertEquals(forms, exported(form).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theMobileFlowOfAPendingCollaborationShowsEachNodesState() throws Exception {
        RestProgram.start();
        RunningProgram.asAdmin();
        String processId = String.valueOf(System.nanoTime());
        assertEquals(302, RunningProgram.call(RunningProgram.request("POST", "/workflow/designer.do", "method", "sendWorkFlow",
                "process_xml", xml(flow("n1:" + ADMIN, "n2:" + RestProgram.memberId, "n3:" + ADMIN)), "processId", processId)).getStatus());
        long caseId = RunningProgram.<CaseManager>bean("caseManager").getCaseOrHistoryCaseByProcessId(processId).getId();
        designerFinish(onlyOpen(caseId, "n1"));
        WorkitemDAO n2 = onlyOpen(caseId, "n2");
        ObjectMapper json = new ObjectMapper();
        Object answer = json.readValue(RestProgram.ok(RestProgram.call("POST", "/h5/workFlow/2/" + affairOf(n2).getId() + "/" + summaryOf(caseId).getId(), "{}")), Object.class);
        Map<String, Object> flow = (Map<String, Object>) (answer instanceof String ? json.readValue((String) answer, Map.class) : answer);
        Map<String, Object> states = new HashMap<String, Object>();
        for (Map<String, Object> node : (List<Map<String, Object>>) flow.get("nodes")) {
            states.put(String.valueOf(node.get("id")), node.get("state"));
        }
        // done, open, not reached
        assertEquals(flow.toString(), "2", states.get("n1"));
        assertEquals(flow.toString(), String.valueOf(n2.getState()), states.get("n2"));
        assertNull(flow.toString(), states.get("n3"));
    }

    @Test
    public void theBindDesignersFlowTemplateShowsItsNodesWithTheirPolicies() throws Exception {
        String name = "Flow info " + System.nanoTime();
        com.rentedex.ctp.common.init.FormDesigner.open(name, 1, "title");
        com.rentedex.ctp.common.init.FormDesigner.bindFlowTemplate(name, "INFO-" + System.nanoTime(), WorkflowJobsTest.leaveProcessXml(ADMIN));
        CtpTemplate bound = RunningProgram.<com.rentedex.ctp.form.service.FormManager>bean("formManager").getEditingForm().getBind().getFlowTemplateList().get(0);
        String edited = RunningProgram.call(RunningProgram.request("GET", "/form/bindDesign.do", "method", "editFlowTemplate",
                "id", String.valueOf(bound.getId()))).getContentAsString();
        assertEquals(edited, "发起者、System administrator(shenpi)", new ObjectMapper().readValue(edited, Map.class).get("process_info"));
    }

    @Test
    public void theMemberStopsOrRepealsTheCaseOfHisOwnOpenItemThroughRest() throws Exception {
        RestProgram.start();
        RunningProgram.asAdmin();
        long stopped = colCase("n1:" + RestProgram.memberId, "n2:" + ADMIN);
        WorkitemDAO n1 = onlyOpen(stopped, "n1");
        String body = "{\"appName\":\"collaboration\",\"workitemId\":\"";
        String refused = RestProgram.call("POST", "/bpm/process/stop", body + colCaseItem() + "\"}").getContentAsString();
        assertTrue(refused, refused.contains("no open work item of the member"));
        assertEquals(0, rest("/bpm/process/stop", body + n1.getId() + "\"}").get("code"));
        assertTrue(open(stopped).isEmpty());
        assertEquals(Integer.valueOf(StateEnum.col_done.key()), affairOf(n1).getState());
        assertEquals(Integer.valueOf(SubStateEnum.col_done_stepStop.key()), affairOf(n1).getSubState());
        assertEquals(Integer.valueOf(1), summaryOf(stopped).getState());

        long repealed = colCase("n1:" + RestProgram.memberId);
        WorkitemDAO item = onlyOpen(repealed, "n1");
        assertEquals(0, rest("/bpm/process/repeal", body + item.getId() + "\"}").get("code"));
        assertNull(RunningProgram.<CaseManager>bean("caseManager").getCase(repealed));
        assertNull(affairOf(item));
        List<CtpAffair> left = RunningProgram.<AffairManager>bean("affairManager").getAffairsByAppAndObjectId(ApplicationCategoryEnum.collaboration, summaryOf(repealed).getId());
        assertEquals(1, left.size());
        assertEquals(Integer.valueOf(StateEnum.col_waitSend.key()), left.get(0).getState());
    }

    @Test
    public void stopOrRepealForAnAppWithoutBpmHandlerIsReportedAsFailedAndLeavesTheCaseRunning() throws Exception {
        RestProgram.start();
        RunningProgram.asAdmin();
        long caseId = colCase("n1:" + RestProgram.memberId);
        String body = "{\"appName\":\"noSuchApp\",\"workitemId\":\"" + onlyOpen(caseId, "n1").getId() + "\"}";
        assertEquals(1, rest("/bpm/process/stop", body).get("code"));
        assertEquals(1, rest("/bpm/process/repeal", body).get("code"));
        assertEquals(1, open(caseId).size());
    }

    /** an open item of the administrator's */
    private static long colCaseItem() throws Exception {
        return onlyOpen(colCase("n1:" + ADMIN), "n1").getId();
    }

    @Test
    public void theDesignerMarksAnItemReadAndTheRepairPageMarksANodeDeletedOrNot() throws Exception {
        long caseId = colCase("n1:" + ADMIN, "n2:" + ADMIN);
        WorkitemDAO n1 = onlyOpen(caseId, "n1");
        assertEquals(302, RunningProgram.call(RunningProgram.request("POST", "/workflow/designer.do", "method", "readWorkItem",
                "workitemId", String.valueOf(n1.getId()), "caseId", String.valueOf(caseId), "processId", n1.getProcessId())).getStatus());
        assertTrue(onlyOpen(caseId, "n1").getActionState().contains("26"));
        // n2 marked deleted and repaired: the case goes on to n2; another case's n2 stays deleted: it ends after n1
        long other = colCase("n1:" + ADMIN, "n2:" + ADMIN);
        String[][] repairs = { { n1.getProcessId(), "true" }, { n1.getProcessId(), "" }, { onlyOpen(other, "n1").getProcessId(), "true" } };
        for (String[] r : repairs) {
            MockHttpServletRequest repair = RunningProgram.request("GET", "/workflowUpgrade.do", "method", "repairNodeDeleteState",
                    "processId", r[0], "nodeId", "n2", "type", r[1]);
            assertEquals(200, RunningProgram.call(repair).getStatus());
            assertTrue(String.valueOf(repair.getAttribute("processXml")).contains("n2"));
        }
        WorkflowApiManager wapi = RunningProgram.bean("wapi");
        wapi.finishWorkItem(item(onlyOpen(caseId, "n1")));
        onlyOpen(caseId, "n2");
        wapi.finishWorkItem(item(onlyOpen(other, "n1")));
        assertTrue(open(other).isEmpty());
        assertTrue(RunningProgram.<CaseManager>bean("caseManager").getCase(other).isFinished());
        MockHttpServletRequest unknown = RunningProgram.request("GET", "/workflowUpgrade.do", "method", "repairNodeDeleteState", "processId", "42");
        RunningProgram.call(unknown);
        assertEquals("", unknown.getAttribute("processXml"));
    }

    @Test
    public void theDesignerValidatesATemplatesNodePoliciesAgainstTheCollaborationsPermissionsAndOffersItsPanels() throws Exception {
        String templateId = String.valueOf(designed("validate" + System.nanoTime(), "", xml(flow("n1:" + ADMIN, "n2:42"))));
        MockHttpServletRequest show = RunningProgram.request("GET", "/workflow/designer.do", "method", "showDiagram", "processId", templateId,
                "isTemplate", "true", "scene", "0", "isvalidate", "true", "appName", "collaboration");
        assertEquals(200, RunningProgram.call(show).getStatus());
        // the node of the administrator passes; the one of no member (42) does not
        String verified = String.valueOf(show.getAttribute("verifyResultXml")).replace("\\\"", "\"");
        assertTrue(verified, verified.contains("<n id=\"n1\" s=\"true\">") && verified.contains("<n id=\"n2\" s=\"false\">"));
        assertEquals("Department,Team,Post,Level,Node,WF_SUPER_NODE", show.getAttribute("selectPeoplePanels"));
    }

    private static String ajax(String manager, String method, String arguments) throws Exception {
        return RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "method", "ajaxAction", "managerName", manager,
                "managerMethod", method, "arguments", arguments)).getContentAsString().replace("\\\"", "\"");
    }

    @Test
    public void aFinishedCollaborationComesBackToLifeAtItsLastNodeAndTheProcessLogTellsIt() throws Exception {
        long caseId = colCase("n1:" + ADMIN, "n2:" + ADMIN);
        String processId = onlyOpen(caseId, "n1").getProcessId();
        String args = "[{\"processId\":\"" + processId + "\",\"caseId\":\"" + caseId + "\",\"appName\":\"collaboration\",\"summaryId\":\"-1\"}]";
        // a running collaboration is refused
        assertTrue(ajax("workflowManageManager", "beforeReliveProcess", args).contains("\"success\":\"false\""));
        WorkflowApiManager wapi = RunningProgram.bean("wapi");
        wapi.finishWorkItem(item(onlyOpen(caseId, "n1")));
        wapi.finishWorkItem(item(onlyOpen(caseId, "n2")));
        String before = ajax("workflowManageManager", "beforeReliveProcess", args);
        assertTrue(before, before.contains("\"success\":\"true\""));
        assertTrue(ajax("workflowManageManager", "reliveProcess", args).contains("\"success\":\"true\""));
        WorkitemDAO n2 = onlyOpen(caseId, "n2");
        assertEquals(Integer.valueOf(StateEnum.col_pending.key()), affairOf(n2).getState());
        assertEquals(Integer.valueOf(0), summaryOf(caseId).getState());
        String log = "";
        for (int i = 0; i < 150 && !log.contains(processId); i++, Thread.sleep(200)) { // the process log is written in batches every 8 s
            log = ajax("processLogManager", "getLogsByProcessIdAndActionId", "[{\"processId\":" + processId + "}]");
        }
        assertTrue(log, log.contains(processId));
        wapi.finishWorkItem(item(n2));
        assertEquals(Integer.valueOf(3), summaryOf(caseId).getState());
    }

    @Test
    public void theDesignersSuperNodePageFindsItsActionAndStopsAtTheLicenceAsTheNodePagesDo() throws Exception {
        MockHttpServletRequest page = RunningProgram.request("GET", "/workflow/designer.do", "method", "showNodeProperty",
                "partyType", "WF_SUPER_NODE", "partyId", "dev_node_groovy", "processId", "42", "nodeId", "1009");
        try {
            RunningProgram.call(page);
            fail("the node property page needs the product edition");
        } catch (Exception e) {
            // the action and its own settings page are found first (an action not loaded fails there with a NullPointerException)
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof NoClassDefFoundError);
        }
    }

    @Test
    public void theBindDesignersSubProcessSettingOfANodeIsKeptWithItsFlowAndShownInTheDesigner() throws Exception {
        String run = String.valueOf(System.nanoTime() % 100000000L);
        FormDesigner.open("orders" + run, 1, "title");
        FormDesigner.bindFlowTemplate("delivery" + run, "DLV-" + run, WorkflowJobsTest.leaveProcessXml(ADMIN));
        // the flows of the form that a node may start (the sub-process setting's choice of templates)
        long formId = RunningProgram.<FormManager>bean("formManager").getEditingForm().getId();
        MockHttpServletRequest choice = RunningProgram.request("GET", "/subProcess.do", "method", "selectTemplate", "formId", String.valueOf(formId));
        RunningProgram.call(choice);
        List<?> offered = (List<?>) choice.getAttribute("templateList");
        assertEquals(1, offered.size());
        Long delivery = ((ProcessTemplete) offered.get(0)).getId();
        Map<String, String> set = new HashMap<String, String>();
        set.put("subject", "order" + run);
        set.put("templateNumber", "ORD-" + run);
        set.put("process_xml", WorkflowJobsTest.leaveProcessXml(ADMIN));
        set.put("process_subsetting", "{\"n1\":[{\"newflowTempleteId\":\"" + delivery + "\",\"newflowSender\":\"CurrentNode\",\"isForce\":\"true\",\"isCanViewByMainFlow\":\"true\"}]}");
        RunningProgram.call(RunningProgram.request("POST", "/form/bindDesign.do", "method", "saveFlowTemplate",
                "_json_params", JSONUtil.toJSONString(Collections.singletonMap("templateNameSet", set))));
        FormDesigner.save("orders" + run);
        CtpTemplate order = RunningProgram.<TemplateManager>bean("templateManager").getTempleteByTemplateNumber("ORD-" + run);
        MockHttpServletRequest show = RunningProgram.request("GET", "/workflow/designer.do", "method", "showDiagram", "scene", "0",
                "appName", "collaboration", "processId", String.valueOf(order.getWorkflowId()));
        RunningProgram.call(show);
        Map<?, ?> byNode = JSONUtil.parseJSONString((String) show.getAttribute("subProcessSettingJson"), Map.class);
        Map<?, ?> sub = (Map<?, ?>) ((List<?>) byNode.get("n1")).get(0);
        assertEquals(String.valueOf(delivery), String.valueOf(sub.get("newflowTempleteId")));
        assertEquals(Boolean.TRUE, sub.get("isForce"));
        assertEquals("CurrentNode", sub.get("senderName"));
    }

    private static Long designed(String name, String subProcessSetting, String... processXml) throws Exception {
        Map<String, String> set = new HashMap<String, String>();
        set.put("process_name", name);
        set.put("process_xml", processXml.length > 0 ? processXml[0] : WorkflowJobsTest.leaveProcessXml(ADMIN));
        set.put("process_subsetting", subProcessSetting);
        RunningProgram.call(RunningProgram.request("POST", "/workflow/designer.do", "method", "addProcessTemplate", "_json_params", JSONUtil.toJSONString(set)));
        MockHttpServletRequest list = RunningProgram.request("GET", "/workflow/designer.do", "method", "showProcessTemplateList");
        RunningProgram.call(list);
        for (Object o : (List<?>) list.getAttribute("list")) {
            if (name.equals(((ProcessTemplete) o).getProcessName())) {
                return ((ProcessTemplete) o).getId();
            }
        }
        throw new AssertionError("no template " + name);
    }

    @Test
    public void theDesignersOwnSaveKeepsTheSubProcessSettingsOfItsNodes() throws Exception {
        String run = String.valueOf(System.nanoTime());
        Long child = designed("child" + run, "");
        Long main = designed("main" + run, "{\"n1\":[{\"newflowTempleteId\":" + child + ",\"newflowSender\":\"CurrentSender\",\"triggerCondition\":\"\"}]}");
        MockHttpServletRequest show = RunningProgram.request("GET", "/workflow/designer.do", "method", "showDiagram", "scene", "0",
                "appName", "collaboration", "processId", String.valueOf(main));
        RunningProgram.call(show);
        String json = (String) show.getAttribute("subProcessSettingJson");
        assertTrue(json, json.contains("\"n1\"") && json.contains(String.valueOf(child)) && json.contains("CurrentSender"));
        MockHttpServletRequest none = RunningProgram.request("GET", "/workflow/designer.do", "method", "showDiagram", "scene", "0",
                "appName", "collaboration", "processId", String.valueOf(child));
        RunningProgram.call(none);
        assertEquals("{}", none.getAttribute("subProcessSettingJson"));
    }

    /** the numbered collaboration template of a flow form, made by the form bind designer: n1 the REST member's, n2 the administrator's */
    private static CtpTemplate numbered;

    private static synchronized CtpTemplate numbered() throws Exception {
        if (numbered == null) {
            RestProgram.start();
            RunningProgram.asAdmin();
            String number = "NUM-" + System.nanoTime() % 100000000L;
            FormDesigner.designFlowForm(number, number, xml(flow("n1:" + RestProgram.memberId, "n2:" + ADMIN)), "title");
            numbered = RunningProgram.<TemplateManager>bean("templateManager").getTempleteByTemplateNumber(number);
        }
        RunningProgram.asAdmin();
        return numbered;
    }

    /** the REST member's section (the mobile portal's projection) */
    private static String membersSection(String section) throws Exception {
        return RestProgram.ok(RestProgram.call("POST", "/mobilePortal/projection", "{\"sectionBeanId\":\"" + section + "\",\"spaceType\":\"personal\",\"entityId\":\"1\"}"));
    }

    /** the case the REST member starts of the numbered template (bpm/process/start), at its open n1 */
    private static long restStart() throws Exception {
        Map<String, Object> started = rest("/bpm/process/start", "{\"appName\":\"collaboration\",\"data\":{\"templateCode\":\"" + numbered().getTempleteNumber() + "\"}}");
        long caseId = Long.parseLong(String.valueOf(((Map<?, ?>) started.get("data")).get("caseId")));
        assertEquals(firstItem(started), String.valueOf(onlyOpen(caseId, "n1").getId()));
        assertEquals(numbered().getId(), summaryOf(caseId).getTempleteId());
        return caseId;
    }

    private static final String ITEM = "{\"appName\":\"collaboration\",\"workitemId\":\"";

    @Test
    public void theDesignerSendsTheNumberedTemplateItsMembersFindItPendingThenDoneAndTheEndedCaseComesBackToLife() throws Exception {
        CtpTemplate t = numbered();
        String processId = String.valueOf(System.nanoTime());
        assertEquals(302, RunningProgram.call(RunningProgram.request("POST", "/workflow/designer.do", "method", "sendWorkFlow",
                "processTemplateId", String.valueOf(t.getWorkflowId()), "processId", processId)).getStatus());
        long caseId = RunningProgram.<CaseManager>bean("caseManager").getCaseOrHistoryCaseByProcessId(processId).getId();
        assertEquals(t.getSubject(), summaryOf(caseId).getSubject());
        WorkitemDAO n1 = onlyOpen(caseId, "n1");
        String link = "affairId=" + affairOf(n1).getId();
        assertTrue(membersSection("pendingSection").contains(link));
        assertEquals(0, rest("/bpm/workitem/finish", ITEM + n1.getId() + "\"}").get("code"));
        assertTrue(membersSection("doneSection").contains(link));
        assertTrue(!membersSection("pendingSection").contains(link));
        RunningProgram.asAdmin();
        designerFinish(onlyOpen(caseId, "n2"));
        assertEquals(Integer.valueOf(3), summaryOf(caseId).getState());
        String args = "[{\"processId\":\"" + processId + "\",\"caseId\":\"" + caseId + "\",\"appName\":\"collaboration\",\"summaryId\":\"-1\"}]";
        assertTrue(ajax("workflowManageManager", "beforeReliveProcess", args).contains("\"success\":\"true\""));
        assertTrue(ajax("workflowManageManager", "reliveProcess", args).contains("\"success\":\"true\""));
        assertEquals(Integer.valueOf(StateEnum.col_pending.key()), affairOf(onlyOpen(caseId, "n2")).getState());
        String log = "";
        for (long end = System.currentTimeMillis() + 30000; !log.contains(processId) && System.currentTimeMillis() < end; Thread.sleep(200)) {
            log = ajax("processLogManager", "getLogsByProcessIdAndActionId", "[{\"processId\":" + processId + "}]");
        }
        assertTrue(log, log.contains(processId));
    }

    @Test
    public void theMemberTakesBackHisItemOfTheNumberedTemplatesCaseAndTheNextOneStepsBackToHim() throws Exception {
        long caseId = restStart();
        String n1 = String.valueOf(onlyOpen(caseId, "n1").getId());
        rest("/bpm/workitem/finish", ITEM + n1 + "\"}");
        onlyOpen(caseId, "n2");
        assertEquals(0, rest("/bpm/workitem/takeback", ITEM + n1 + "\"}").get("code"));
        assertEquals(n1, String.valueOf(onlyOpen(caseId, "n1").getId()));
        rest("/bpm/workitem/finish", ITEM + n1 + "\"}");
        WorkitemDAO n2 = onlyOpen(caseId, "n2");
        RunningProgram.asAdmin();
        assertEquals(302, RunningProgram.call(RunningProgram.request("POST", "/workflow/designer.do", "method", "stepBack",
                "workitemId", String.valueOf(n2.getId()), "caseId", String.valueOf(caseId), "processId", n2.getProcessId(),
                "activityId", "n2", "currentUserId", ADMIN, "appName", "collaboration")).getStatus());
        assertTrue(membersSection("pendingSection").contains("affairId=" + affairOf(onlyOpen(caseId, "n1")).getId()));
    }

    @Test
    public void theMemberStopsOneCaseOfTheNumberedTemplateAndRepealsAnother() throws Exception {
        long stopped = restStart();
        WorkitemDAO n1 = onlyOpen(stopped, "n1");
        assertEquals(0, rest("/bpm/process/stop", ITEM + n1.getId() + "\"}").get("code"));
        assertTrue(open(stopped).isEmpty());
        assertEquals(Integer.valueOf(SubStateEnum.col_done_stepStop.key()), affairOf(n1).getSubState());
        long repealed = restStart();
        WorkitemDAO item = onlyOpen(repealed, "n1");
        assertEquals(0, rest("/bpm/process/repeal", ITEM + item.getId() + "\"}").get("code"));
        assertNull(RunningProgram.<CaseManager>bean("caseManager").getCase(repealed));
        assertNull(affairOf(item));
    }

    @Test
    public void aNodesForcedSubProcessSendsTheChildFlowAndTheMainCaseWaitsUntilTheChildEnds() throws Exception {
        String run = String.valueOf(System.nanoTime());
        Long child = designed("child" + run, "");
        Long main = designed("main" + run, "{\"n1\":[{\"newflowTempleteId\":" + child
                + ",\"newflowSender\":\"CurrentNode\",\"isForce\":\"true\",\"isCanViewByMainFlow\":\"true\",\"triggerCondition\":\"\"}]}");
        String processId = String.valueOf(System.nanoTime());
        assertEquals(302, RunningProgram.call(RunningProgram.request("POST", "/workflow/designer.do", "method", "sendWorkFlow",
                "processTemplateId", String.valueOf(main), "processId", processId)).getStatus());
        CaseManager cases = RunningProgram.bean("caseManager");
        long caseId = cases.getCaseOrHistoryCaseByProcessId(processId).getId();
        designerFinish(onlyOpen(caseId, "n1"));
        // n1 is done, and the case waits there for its forced sub-process, which the node's page lists with its case
        assertTrue(open(caseId).isEmpty());
        assertFalse(cases.getCase(caseId).isFinished());
        MockHttpServletRequest related = RunningProgram.request("GET", "/subProcess.do", "method", "viewRelateFlow",
                "processId", processId, "nodeId", "n1", "appName", "collaboration");
        RunningProgram.call(related);
        List<?> subs = (List<?>) related.getAttribute("subList");
        assertEquals(1, subs.size());
        SubProcessRunning sub = (SubProcessRunning) subs.get(0);
        assertEquals(child, sub.getSubProcessTempleteId());
        assertEquals(Long.valueOf(ADMIN), sub.getSubProcessSenderId());
        // the child case runs its template's flow; its end wakes the main case (the monitor thread), which goes on to its end
        designerFinish(onlyOpen(sub.getSubProcessCaseId(), "n1"));
        assertTrue(cases.getCase(sub.getSubProcessCaseId()).isFinished());
        for (int i = 0; i < 300 && !cases.getCase(caseId).isFinished(); i++) {
            Thread.sleep(500);
        }
        assertTrue(cases.getCase(caseId).isFinished());
    }
}
