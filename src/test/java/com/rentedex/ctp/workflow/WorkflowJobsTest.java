package com.rentedex.ctp.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.common.quartz.QuartzJob;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.workflow.manager.MainProcessAwakenManager;
import com.rentedex.ctp.workflow.po.HistoryWorkitemDAO;
import com.rentedex.ctp.workflow.po.ProcessXmlTemp;
import com.rentedex.ctp.workflow.po.WorkflowSuperNodeControl;
import com.rentedex.ctp.workflow.po.WorkitemBLOBDAO;
import com.rentedex.ctp.workflow.po.WorkitemDAO;

/** The workflow engine start and the workflow Quartz jobs of the running program (spring-wf2.xml). */
public class WorkflowJobsTest {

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

    @Test
    public void startRunsTheEngineInitializer() {
        assertTrue(QuartzHolder.hasQuartzJob("t4_workflow", "WF_MoveWorkItemsToHistoryJob"));
        assertTrue(QuartzHolder.hasQuartzJob("t4_workflow", "WF_ProcessXmlTempJob"));
        assertTrue(QuartzHolder.hasQuartzJob("t4_workflow", "WF_SUPER_NODE_REINVOKE_JOB"));
        assertNull(RunningProgram.<MainProcessAwakenManager>bean("mainProcessAwakenManager").getCurrentSubProcessTotalFromMap("none"));
    }

    private static WorkitemBLOBDAO runningItem() {
        WorkitemBLOBDAO item = new WorkitemBLOBDAO();
        item.setId(System.nanoTime());
        item.setCaseId(42L);
        item.setState(1);
        item.setActivityId("n1");
        DBAgent.save(item);
        return item;
    }

    @Test
    public void moveWorkItemsToHistoryJobMovesTheRunningItems() {
        Long id = runningItem().getId();
        RunningProgram.<QuartzJob>bean("moveWorkItemsToHistoryJob").execute(null);
        assertNull(DBAgent.get(WorkitemDAO.class, id));
        assertEquals("n1", DBAgent.get(HistoryWorkitemDAO.class, id).getActivityId());
    }

    @Test
    public void superNodeRetriggerJobAnswersAnUnknownNodeInTolerantMode() throws Exception {
        WorkflowSuperNodeControl control = new WorkflowSuperNodeControl();
        control.setId(System.nanoTime());
        control.setSuperNodeId("none");
        control.setTolerantModel(1);
        control.setNodeId(1L);
        DBAgent.save(control);
        RunningProgram.<QuartzJob>bean("workflowSuperNodeRetriggerJob").execute(null);
        for (int i = 0; i < 50 && control.getReturnFlag() == 0; i++) {
            Thread.sleep(200);
            control = (WorkflowSuperNodeControl) DBAgent.find("from WorkflowSuperNodeControl where id = :id",
                    Collections.singletonMap("id", control.getId())).get(0);
        }
        assertEquals(1, control.getReturnFlag());
        assertEquals(1, control.getReturnCode());
    }

    @Test
    public void processXmlTempJobClearsTheTableAndSchedulesItsNextRun() {
        ProcessXmlTemp temp = new ProcessXmlTemp();
        temp.setIdIfNew();
        DBAgent.save(temp);
        QuartzHolder.deleteQuartzJobByGroupAndJobName("t4_workflow", "WF_ProcessXmlTempJob");
        RunningProgram.<QuartzJob>bean("processXmlTempJob").execute(null);
        assertEquals(0, DBAgent.find("from ProcessXmlTemp").size());
        assertTrue(QuartzHolder.hasQuartzJob("t4_workflow", "WF_ProcessXmlTempJob"));
    }

    @Test
    public void replaceNodePageShowsTheColumnsOfTheApp() throws Exception {
        org.springframework.mock.web.MockHttpServletRequest request = RunningProgram.request("GET", "/workFlowReplaceNode.do");
        assertEquals(200, RunningProgram.call(request).getStatus());
        assertEquals(Boolean.TRUE, request.getAttribute("canReplace"));
        assertEquals("collaboration", request.getAttribute("appName"));
    }

    @Test
    public void processWrittenByTheCodeIsReadBackWithItsNodes() {
        net.brirozo.bpm.definition.BPMProcess process = new net.brirozo.bpm.definition.BPMProcess("p1", "流程");
        net.brirozo.bpm.definition.BPMStart start = new net.brirozo.bpm.definition.BPMStart("start", "发起者");
        net.brirozo.bpm.definition.BPMHumenActivity node = new net.brirozo.bpm.definition.BPMHumenActivity("n1", "审批");
        net.brirozo.bpm.definition.BPMEnd end = new net.brirozo.bpm.definition.BPMEnd("end", "end");
        node.setRentedexPolicy(new net.brirozo.bpm.definition.BPMRentedexPolicy("shenpi", "审批"));
        node.addActor(new net.brirozo.bpm.definition.BPMActor("-1", "admin",
                new net.brirozo.bpm.definition.BPMParticipantType("user"), "roleadmin", 0, false, "1"));
        process.addChild(start);
        process.addChild(node);
        process.addChild(end);
        process.addLink(new net.brirozo.bpm.definition.BPMTransition(start, node));
        process.addLink(new net.brirozo.bpm.definition.BPMTransition(node, end));

        net.brirozo.bpm.definition.BPMProcess read = net.brirozo.bpm.definition.BPMProcess.fromXML(process.toDBXML((net.brirozo.bpm.engine.execute.BPMCase) null, false));
        assertEquals("p1", read.getId());
        net.brirozo.bpm.definition.BPMAbstractNode n1 = read.getActivityById("n1");
        assertEquals("审批", n1.getName());
        assertEquals("shenpi", n1.getRentedexPolicy().getId());
        assertEquals("roleadmin", ((net.brirozo.bpm.definition.BPMActor) n1.getActorList().get(0)).getRoleId());
        assertEquals("end", ((net.brirozo.bpm.definition.BPMTransition) n1.getDownTransitions().get(0)).getTo().getId());
        assertEquals(2, read.getLinks().size());
    }

    @Test
    public void branchNodeKeepsBothLinksWhenTheirOrderDiffersFromTheirAdding() {
        net.brirozo.bpm.definition.BPMProcess process = new net.brirozo.bpm.definition.BPMProcess("p2", "分支");
        net.brirozo.bpm.definition.BPMHumenActivity node = new net.brirozo.bpm.definition.BPMHumenActivity("n1", "审批");
        net.brirozo.bpm.definition.BPMHumenActivity left = new net.brirozo.bpm.definition.BPMHumenActivity("n2", "左");
        net.brirozo.bpm.definition.BPMHumenActivity right = new net.brirozo.bpm.definition.BPMHumenActivity("n3", "右");
        process.addChild(node);
        process.addChild(left);
        process.addChild(right);
        net.brirozo.bpm.definition.BPMTransition toLeft = new net.brirozo.bpm.definition.BPMTransition(node, left);
        net.brirozo.bpm.definition.BPMTransition toRight = new net.brirozo.bpm.definition.BPMTransition(node, right);
        toLeft.setSortIndex(2);
        toRight.setSortIndex(1);
        process.addLink(toLeft);
        process.addLink(toRight);

        java.util.List down = node.getDownTransitions();
        assertEquals(2, down.size());
        assertEquals("n3", ((net.brirozo.bpm.definition.BPMTransition) down.get(0)).getTo().getId());
        assertEquals("n2", ((net.brirozo.bpm.definition.BPMTransition) down.get(1)).getTo().getId());
    }

    @Test
    public void aCircleLinkRemovedFromTheProcessLeavesItsNodes() {
        net.brirozo.bpm.definition.BPMProcess read = net.brirozo.bpm.definition.BPMProcess.fromXML(
                leaveProcessXml().replace("</p>", "<cl i=\"c1\" t=\"18\" k=\"n1\" j=\"start\" h=\"3\"/></p>"));
        net.brirozo.bpm.definition.BPMAbstractNode n1 = read.getActivityById("n1");
        assertEquals(1, n1.getDownCirlcleTransitions().size());
        net.brirozo.bpm.definition.BPMCircleTransition back = read.getClinks().get(0);
        read.removeClink(back);
        assertTrue(read.getClinks().isEmpty());
        assertNull(n1.getDownCirlcleTransitions());
        assertNull(back.getTo().getUpCircleTransitions());
    }

    /** a process of one approval node ("n1"), with the sender on its start node, as the designer stores it */
    public static String leaveProcessXml() {
        return leaveProcessXml("-1");
    }

    /** the same, its approval node handled by the given member */
    public static String leaveProcessXml(String approver) {
        net.brirozo.bpm.definition.BPMProcess process = new net.brirozo.bpm.definition.BPMProcess("p1", "请假");
        net.brirozo.bpm.definition.BPMStart start = new net.brirozo.bpm.definition.BPMStart("start", "发起者");
        net.brirozo.bpm.definition.BPMHumenActivity node = new net.brirozo.bpm.definition.BPMHumenActivity("n1", "审批");
        net.brirozo.bpm.definition.BPMEnd end = new net.brirozo.bpm.definition.BPMEnd("end", "end");
        start.addActor(new net.brirozo.bpm.definition.BPMActor("-1", "sender",
                new net.brirozo.bpm.definition.BPMParticipantType("user"), "roleadmin", 0, false, "1"));
        node.setRentedexPolicy(new net.brirozo.bpm.definition.BPMRentedexPolicy("shenpi", "审批"));
        node.addActor(new net.brirozo.bpm.definition.BPMActor(approver, "admin",
                new net.brirozo.bpm.definition.BPMParticipantType("user"), "roleadmin", 0, false, "1"));
        process.addChild(start);
        process.addChild(node);
        process.addChild(end);
        process.addLink(new net.brirozo.bpm.definition.BPMTransition(start, node));
        process.addLink(new net.brirozo.bpm.definition.BPMTransition(node, end));
        return process.toDBXML((net.brirozo.bpm.engine.execute.BPMCase) null, false);
    }

    @Test
    public void theBpmRestResourceHandsTheProcessOfATemplateByItsNumber() throws Exception {
        String processId = RunningProgram.<com.rentedex.ctp.workflow.dao.IProcessTemplateDao>bean("processTemplateDao")
                .insertProcessTemplate("请假", leaveProcessXml(), "-7273032013234748168", 0L, 1);
        com.rentedex.ctp.common.po.template.CtpTemplate t = new com.rentedex.ctp.common.po.template.CtpTemplate();
        t.setIdIfNew();
        t.setSubject("Leave");
        t.setTempleteNumber("LEAVE-" + System.nanoTime());
        t.setModuleType(1);
        t.setDelete(false);
        t.setWorkflowId(Long.valueOf(processId));
        DBAgent.save(t);
        org.springframework.mock.web.MockHttpServletRequest request = new org.springframework.mock.web.MockHttpServletRequest(
                RunningProgram.servletContext, "GET", "/rentedex/rest/bpm/template/definition");
        request.setContextPath("/rentedex");
        request.setServletPath("/rest");
        request.setPathInfo("/bpm/template/definition");
        request.setQueryString("templateCode=" + t.getTempleteNumber());
        request.addParameter("templateCode", t.getTempleteNumber());
        org.springframework.mock.web.MockHttpServletResponse response = new org.springframework.mock.web.MockHttpServletResponse();
        rest().service(request, response);
        String out = response.getContentAsString();
        assertTrue(out, out.contains("n1") && out.contains("shenpi"));
    }

    @Test
    public void theBpmRestResourceDrawsTheDiagramOfAProcessAndRefusesAnUnknownOne() throws Exception {
        String processId = RunningProgram.<com.rentedex.ctp.workflow.dao.IProcessTemplateDao>bean("processTemplateDao")
                .insertProcessTemplate("请假", leaveProcessXml(), "-7273032013234748168", 0L, 1);
        org.springframework.mock.web.MockHttpServletResponse response = restGet("/bpm/process/diagramImg", "processId", processId);
        byte[] png = response.getContentAsByteArray();
        assertTrue(png.length > 8 && png[1] == 'P' && png[2] == 'N' && png[3] == 'G');
        String out = restGet("/bpm/process/diagramImg", "processId", "1").getContentAsString();
        assertTrue(out, out.replace(" ", "").contains("\"code\":1")); // compact or indented JSON
    }

    @Test
    public void theBpmRestResourceDrawsTheDiagramOnlyIntoTheTempFolder() throws Exception {
        java.util.Map<String, Object> body = new java.util.HashMap<String, Object>();
        body.put("processId", "1");
        body.put("isRunning", "false");
        body.put("processXml", leaveProcessXml());
        java.io.File outside = new java.io.File(System.getProperty("java.io.tmpdir"), "diagram-" + System.nanoTime() + ".png");
        body.put("path", outside.getPath());
        String out = restPost("/bpm/process/diagramImg2", com.rentedex.ctp.util.json.JSONUtil.toJSONString(body)).getContentAsString();
        assertTrue(out, out.replace(" ", "").contains("\"code\":1") && !outside.exists());
        java.io.File inside = new java.io.File("temp", "diagram-" + System.nanoTime() + ".png");
        inside.getParentFile().mkdirs();
        body.put("path", inside.getPath());
        restPost("/bpm/process/diagramImg2", com.rentedex.ctp.util.json.JSONUtil.toJSONString(body));
        assertTrue(inside.delete());
    }

    private static org.springframework.mock.web.MockHttpServletResponse restPost(String path, String json) throws Exception {
        org.springframework.mock.web.MockHttpServletRequest request = new org.springframework.mock.web.MockHttpServletRequest(
                RunningProgram.servletContext, "POST", "/rentedex/rest" + path);
        request.setContextPath("/rentedex");
        request.setServletPath("/rest");
        request.setPathInfo(path);
        request.setContentType("application/json");
        request.setContent(json.getBytes("UTF-8"));
        org.springframework.mock.web.MockHttpServletResponse response = new org.springframework.mock.web.MockHttpServletResponse();
        rest().service(request, response);
        return response;
    }

    private static org.springframework.mock.web.MockHttpServletResponse restGet(String path, String name, String value) throws Exception {
        org.springframework.mock.web.MockHttpServletRequest request = new org.springframework.mock.web.MockHttpServletRequest(
                RunningProgram.servletContext, "GET", "/rentedex/rest" + path);
        request.setContextPath("/rentedex");
        request.setServletPath("/rest");
        request.setPathInfo(path);
        request.setQueryString(name + "=" + value);
        request.addParameter(name, value);
        org.springframework.mock.web.MockHttpServletResponse response = new org.springframework.mock.web.MockHttpServletResponse();
        rest().service(request, response);
        return response;
    }

    @Test
    public void nodeOvertimeJobEndsQuietlyForAnAffairGoneMeanwhile() {
        java.util.Map<String, String> params = new java.util.HashMap<String, String>();
        params.put("affairId", String.valueOf(System.nanoTime()));
        RunningProgram.<QuartzJob>bean("affairIsOvertopTimeJob").execute(params);
    }

    private static org.glassfish.jersey.servlet.ServletContainer rest;

    private static synchronized org.glassfish.jersey.servlet.ServletContainer rest() throws Exception {
        if (rest == null) {
            org.springframework.mock.web.MockServletConfig config = new org.springframework.mock.web.MockServletConfig(RunningProgram.servletContext, "rest");
            config.addInitParameter("javax.ws.rs.Application", com.rentedex.ctp.rest.CTPRestApplication.class.getName());
            rest = new org.glassfish.jersey.servlet.ServletContainer();
            rest.init(config);
        }
        return rest;
    }
}
