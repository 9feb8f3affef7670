package com.rentedex.ctp.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.init.RunningProgram;

/** The workflow designer (/workflow/designer.do), served by the running program. */
public class WorkflowDesignerTest {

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

    @Test
    public void newTemplateDiagramOpensInEditMode() throws Exception {
        RunningProgram.asAdmin();
        // scene 0: the administrator designs a template; no process or case yet
        MockHttpServletRequest request = RunningProgram.request("GET", "/workflow/designer.do", "method", "showDiagram",
                "scene", "0", "appName", "collaboration");
        assertEquals(200, RunningProgram.call(request).getStatus());
        assertEquals(0, request.getAttribute("stepBackCount"));
        String args = (String) request.getAttribute("flash_args_xml");
        assertTrue(args, args.contains("<showMode><![CDATA[1]]>"));
    }

    @Test
    public void aStoredTemplateOpensWithItsProcess() throws Exception {
        RunningProgram.asAdmin();
        String processId = RunningProgram.<com.rentedex.ctp.workflow.dao.IProcessTemplateDao>bean("processTemplateDao")
                .insertProcessTemplate("请假", WorkflowJobsTest.leaveProcessXml(), "-7273032013234748168", 0L, 1);
        MockHttpServletRequest request = RunningProgram.request("GET", "/workflow/designer.do", "method", "showDiagram",
                "scene", "0", "appName", "collaboration", "processId", processId);
        assertEquals(200, RunningProgram.call(request).getStatus());
        String xml = (String) request.getAttribute("process_xml");
        assertTrue(xml, xml.contains("n1") && xml.contains("shenpi"));
    }

    @Test
    public void aTemplatesDiagramShowsItsSubProcessesWithTheirTriggerConditions() throws Exception {
        RunningProgram.asAdmin();
        com.rentedex.ctp.workflow.dao.IProcessTemplateDao dao = RunningProgram.bean("processTemplateDao");
        String processId = dao.insertProcessTemplate("请假", WorkflowJobsTest.leaveProcessXml(), "-7273032013234748168", 0L, 1);
        com.rentedex.ctp.workflow.po.SubProcessSetting sub = new com.rentedex.ctp.workflow.po.SubProcessSetting();
        sub.setIdIfNew();
        sub.setTempleteId(Long.valueOf(processId));
        sub.setNewflowTempleteId(Long.valueOf(dao.insertProcessTemplate("子流程", WorkflowJobsTest.leaveProcessXml(), "-7273032013234748168", 0L, 1)));
        sub.setNodeId("n1");
        sub.setNewflowSender("CurrentNode");
        sub.setTriggerCondition("compareField('==',{field0001},'1')");
        // a second one triggers on an org function: its title names the department
        com.rentedex.ctp.organization.bo.V3xOrgDepartment dept = new com.rentedex.ctp.organization.bo.V3xOrgDepartment();
        dept.setName("d" + com.rentedex.ctp.util.UUIDLong.longUUID());
        dept.setOrgAccountId(670869647114347L);
        assertTrue(RunningProgram.<com.rentedex.ctp.organization.manager.OrgManagerDirect>bean("orgManagerDirect").addDepartment(dept).isSuccess());
        com.rentedex.ctp.workflow.po.SubProcessSetting byDept = new com.rentedex.ctp.workflow.po.SubProcessSetting();
        byDept.setIdIfNew();
        byDept.setTempleteId(sub.getTempleteId());
        byDept.setNewflowTempleteId(sub.getNewflowTempleteId());
        byDept.setNodeId("n1");
        byDept.setNewflowSender("CurrentNode");
        byDept.setTriggerCondition("isDep(true,false,false,'" + dept.getId() + "|true')");
        RunningProgram.<com.rentedex.ctp.workflow.wapi.WorkflowApiManager>bean("wapi").saveSubProcessSetting(java.util.Arrays.asList(sub, byDept));
        MockHttpServletRequest request = RunningProgram.request("GET", "/workflow/designer.do", "method", "showDiagram",
                "scene", "0", "appName", "collaboration", "processId", processId);
        assertEquals(200, RunningProgram.call(request).getStatus());
        String json = (String) request.getAttribute("subProcessSettingJson");
        assertTrue(json, json.contains("n1") && json.contains("compareField"));
        assertTrue(json, json.contains(" == " + dept.getName()));
    }

    @Test
    public void aSendersDiagramExcludesNoUnitWhenAllAreAccessible() throws Exception {
        RunningProgram.asAdmin();
        // scene 1: a member sends; the units his unit may not see (data isolation) are excluded from the choice of people
        MockHttpServletRequest request = RunningProgram.request("GET", "/workflow/designer.do", "method", "showDiagram",
                "scene", "1", "appName", "collaboration");
        assertEquals(200, RunningProgram.call(request).getStatus());
        assertEquals("", request.getAttribute("accountExcludeElements"));
    }

    @Test
    public void theDiagramMarksANodeWhoseMemberIsGone() throws Exception {
        RunningProgram.asAdmin();
        com.rentedex.ctp.workflow.dao.IProcessTemplateDao dao = RunningProgram.bean("processTemplateDao");
        String[] approvers = { "-7273032013234748168", String.valueOf(com.rentedex.ctp.util.UUIDLong.longUUID()) };
        String[] states = { "normal", "delete" };
        for (int i = 0; i < 2; i++) {
            String processId = dao.insertProcessTemplate("请假", WorkflowJobsTest.leaveProcessXml(approvers[i]), approvers[0], 0L, 1);
            MockHttpServletRequest request = RunningProgram.request("GET", "/workflow/designer.do", "method", "showDiagram",
                    "scene", "0", "appName", "collaboration", "processId", processId);
            assertEquals(200, RunningProgram.call(request).getStatus());
            String xml = (String) request.getAttribute("process_xml");
            java.util.regex.Matcher node = java.util.regex.Pattern.compile("<[^<]* i=\\\\?\"n1\\\\?\"[^>]*").matcher(xml);
            assertTrue(xml, node.find());
            assertTrue(node.group(), node.group().matches(".* b=\\\\?\"" + states[i] + "\\\\?\".*"));
        }
    }
}
