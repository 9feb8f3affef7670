package com.rentedex.ctp.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.ConfigurableWebApplicationContext;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.workflow.event.AbstractWorkflowEvent;
import com.rentedex.ctp.workflow.event.WorkflowEventExecute;
import com.rentedex.ctp.workflow.event.WorkflowEventManager;
import com.rentedex.ctp.workflow.event.WorkflowEventTestA2;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.po.WFProcessProperty;
import com.rentedex.ctp.workflow.po.WorkitemDAO;
import com.rentedex.ctp.workflow.supernode.manager.SuperNodeDispatcher;
import com.rentedex.ctp.workflow.supernode.manager.WorkflowSuperNodeManager;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeControl;
import com.rentedex.ctp.workflow.vo.BPMChangeMessageVO;
import com.rentedex.ctp.workflow.vo.WFPropertyBean;

import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.definition.BPMParticipantType;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.definition.BPMRentedexPolicy;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

/** The workflow event executor and the super node engine listener of the running program (spring-wf2.xml). */
public class WorkflowListenersJobsTest {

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

    /** a process property whose process-level events name the program's test event testa2 */
    private static long processWithEvents(int type, String events) {
        long processId = System.nanoTime();
        WFProcessProperty property = new WFProcessProperty();
        property.setIdIfNew();
        property.setType(type);
        property.setProcessId(processId);
        property.setValue(new WFPropertyBean(processId).add("WorkflowEvent", "{\"testa2\":\"" + events + "\"}").toJson());
        DBAgent.save(property);
        return processId;
    }

    private static void registerTestEvent() {
        ConfigurableWebApplicationContext spring = (ConfigurableWebApplicationContext) RunningProgram.servlet.getWebApplicationContext();
        if (!spring.getBeanFactory().containsSingleton("workflowEventTestA2")) {
            spring.getBeanFactory().registerSingleton("workflowEventTestA2", new WorkflowEventTestA2());
        }
        AppContext.clearBeansOfType(AbstractWorkflowEvent.class);
        WorkflowEventManager.init();
    }

    @Test
    public void eventExecutorAnswersTheAlertOfTheConfiguredEvent() {
        registerTestEvent();
        WorkflowBpmContext context = new WorkflowBpmContext();
        context.setProcessId(String.valueOf(processWithEvents(1, "BeforeStop,Stop")));
        assertEquals("模拟测试终止前失败", WorkflowEventExecute.execute("BeforeStop", context));
        assertEquals("", WorkflowEventExecute.execute("BeforeCancel", context));
    }

    @Test
    public void eventExecutorCopiesTheTemplatePropertyToTheCaseAtStart() {
        registerTestEvent();
        long templateId = processWithEvents(0, "Start");
        long caseProcessId = System.nanoTime();
        WorkflowBpmContext context = new WorkflowBpmContext();
        context.setProcessTemplateId(String.valueOf(templateId));
        context.setProcessId(String.valueOf(caseProcessId));
        WorkflowEventExecute.execute("Start", context);
        List<?> copies = DBAgent.find("from WFProcessProperty where processId = :id and type = 1",
                Collections.singletonMap("id", (Object) caseProcessId));
        assertEquals(1, copies.size());
    }

    private static BPMHumenActivity superNode(BPMProcess process, String nodeId) {
        BPMHumenActivity node = new BPMHumenActivity(nodeId, "外部系统节点");
        BPMRentedexPolicy policy = new BPMRentedexPolicy("superNode", "超级节点");
        policy.setProcessMode("1");
        node.setRentedexPolicy(policy);
        node.addActor(new BPMActor("noSuchAction", "外部系统", new BPMParticipantType("WF_SUPER_NODE"), "", 0, false, "1"));
        process.addChild(node);
        return node;
    }

    private static WorkflowBpmContext contextAt(BPMProcess process, BPMHumenActivity node) {
        WorkflowBpmContext context = new WorkflowBpmContext();
        context.setProcess(process);
        context.setProcessId(process.getId());
        context.setActivateNode(node);
        context.setAppName("collaboration");
        context.setStartUserId("-7273032013234748168");
        context.setBussinessId("42");
        context.setCaseId(-1L);
        return context;
    }

    @Test
    public void superNodeReadyMakesItsWorkItemAndControl() throws Exception {
        BPMProcess process = new BPMProcess(String.valueOf(System.nanoTime()), "流程");
        BPMHumenActivity node = superNode(process, "1001");
        BPMCase theCase = new BPMCase();
        theCase.setId(System.nanoTime());
        WorkflowBpmContext context = contextAt(process, node);
        context.setTheCase(theCase);

        assertTrue(RunningProgram.<SuperNodeDispatcher>bean("superNodeDispatcher").onActivityReady("Engine_1", context, false));

        assertEquals(Long.valueOf(theCase.getId()), context.getCaseId());
        SuperNodeControl control = RunningProgram.<WorkflowSuperNodeManager>bean("workflowSuperNodeManager")
                .getControl(Long.valueOf(process.getId()), 1001L);
        assertNotNull(control);
        assertEquals("noSuchAction", control.getSuperNodeId());
        assertEquals("-7273032013234748168", control.getDesignatedMemberId());
        assertEquals("1001", DBAgent.get(WorkitemDAO.class, control.getWorkitemId()).getActivityId());
    }

    @Test
    public void superNodeWaitingForItsTaskKeepsTheNodeFromFinishing() {
        BPMProcess process = new BPMProcess(String.valueOf(System.nanoTime()), "流程");
        BPMHumenActivity node = superNode(process, "1002");
        SuperNodeControl control = new SuperNodeControl();
        control.setIdIfNew();
        control.setProcessId(Long.valueOf(process.getId()));
        control.setNodeId(1002L);
        control.setPendingType(3);
        DBAgent.save(control);
        try {
            RunningProgram.<SuperNodeDispatcher>bean("superNodeDispatcher").onActivityFinished("Engine_1", contextAt(process, node));
            fail("a waiting super node let its node finish");
        } catch (BPMException e) {
            assertEquals("超级节点当前状态为等待任务返回， 暂不能提交。", e.getExceptionCode());
        }
    }

    @Test
    public void changeMessageDropsANodeAddedAndDeletedInOneChange() {
        BPMHumenActivity added = new BPMHumenActivity("n2", "加签");
        BPMChangeMessageVO message = new BPMChangeMessageVO();
        message.addAddedNode(added);
        message.addAddedNode(new BPMHumenActivity("n3", "会签"));
        message.addDeleteNode(added);
        message.addDeleteNode(new BPMHumenActivity("n1", "审批"));
        assertEquals(1, message.getCeMevo().getNodes().size());
        assertEquals("n3", message.getCeMevo().getNodes().get(0).getId());
        assertEquals(Collections.singletonList("n1"), message.getCeMevo().getDelNIds());
    }
}
