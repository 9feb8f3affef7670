package com.rentedex.ctp.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

import com.rentedex.apps.collaboration.enums.CollaborationEnum;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.init.FormDesigner;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.rest.CTPRestApplication;
import com.rentedex.ctp.rest.RestProgram;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.workflow.WorkflowJobsTest;
import com.rentedex.ctp.workflow.supernode.enums.SuperNodeEnums;
import com.rentedex.ctp.workflow.supernode.manager.WorkflowSuperNodeApi;
import com.rentedex.ctp.workflow.supernode.po.SuperNodeControl;

import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMEnd;
import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.definition.BPMParticipantType;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.definition.BPMRentedexPolicy;
import net.brirozo.bpm.definition.BPMStart;
import net.brirozo.bpm.definition.BPMTransition;
import net.brirozo.bpm.engine.execute.BPMCase;

/**
 * A case of a flow form made through the designer (FormDesigner, its numbered collaboration template): the member
 * opens a new record of the template's form body (REST capForm/showFormData), fills and saves it (calculate,
 * saveOrUpdate), starts the template's flow with it (bpm/process/start, masterId), and the case runs to its end.
 */
public class DesignedFormCaseJobsTest {

    private static final String ADMIN = "-7273032013234748168";

    private static String number;
    private static FormBean form;
    private static CtpTemplate template;

    @BeforeClass
    public static void design() throws Exception {
        RunningProgram.start();
        String run = String.valueOf(System.currentTimeMillis() % 100000000L);
        number = "BUY-" + run;
        String name = "purchase" + run;
        FormDesigner.open(name, 1, "title", "amount");
        FormDesigner.bindFlowTemplate(name, number, WorkflowJobsTest.leaveProcessXml(ADMIN));
        // a query of the form's records showing its first field, granted to the administrator
        FormBean editing = RunningProgram.<FormManager>bean("formManager").getEditingForm();
        String field = editing.getMasterTableBean().getFields().get(0).getName();
        RunningProgram.call(RunningProgram.request("POST", "/form/queryDesign.do", "method", "querySave", "_json_params",
                "{\"queryName\":\"orders\",\"showFieldNameList\":\"" + field + "\",\"showFieldList\":\"title\"}"));
        RunningProgram.call(RunningProgram.request("POST", "/form/queryDesign.do", "method", "queryAuthSave", "_json_params",
                "{\"selectedQueryId\":\"" + editing.getFormQueryList().get(0).getId() + "\",\"authTo\":\"Member|" + ADMIN + "\"}"));
        form = FormDesigner.save(name);
        template = RunningProgram.<TemplateManager>bean("templateManager").getTempleteByTemplateNumber(number);
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private static String id(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?(-?\\d+)").matcher(json);
        assertTrue(json, m.find());
        return m.group(1);
    }

    /** a new record of the template's form body, its first field filled (capForm showFormData, calculate, saveOrUpdate) */
    private static long newRecord(String value) throws Exception {
        return newRecord(form, template, value);
    }

    private static long newRecord(FormBean form, CtpTemplate template, String value) throws Exception {
        String opened = rest("/capForm/showFormData", "{\"isNew\":\"true\",\"moduleId\":\"" + template.getId()
                + "\",\"moduleType\":\"1\",\"contentType\":\"20\"}");
        long dataId = Long.parseLong(id(opened, "contentDataId"));
        String field = form.getMasterTableBean().getFields().get(0).getName();
        rest("/capForm/calculate", "{\"formId\":\"" + form.getId() + "\",\"formMasterId\":\"" + dataId + "\",\"rightId\":\"0\",\"fieldName\":\""
                + field + "\",\"recordId\":\"0\",\"moduleId\":\"0\",\"data\":{\"master\":{\"" + field + "\":\"" + value + "\"}}}");
        String saved = rest("/capForm/saveOrUpdate", "{\"content\":{\"moduleType\":1,\"moduleId\":\"" + dataId + "\",\"contentType\":20,\"contentTemplateId\":\""
                + form.getId() + "\",\"contentDataId\":\"" + dataId + "\",\"title\":\"\",\"sort\":0}}");
        assertTrue(saved, saved.replaceAll("\\s", "").contains("\"success\":\"true\""));
        return dataId;
    }

    /** a record sent with the template's flow (bpm/process/start with masterId) */
    private static synchronized long sentRecord() throws Exception {
        if (sentRecord == 0) {
            RunningProgram.asAdmin();
            long dataId = newRecord("inks");
            rest("/bpm/process/start", "{\"appName\":\"collaboration\",\"data\":{\"templateCode\":\"" + number + "\",\"masterId\":\"" + dataId + "\"}}");
            sentRecord = dataId;
        }
        return sentRecord;
    }

    private static long sentRecord;

    /** the prediction of a sent collaboration (workflowPrediction.do) runs a copy of its case on from the pending node */
    @Test
    public void thePredictionOfASentCollaborationRunsOnFromItsPendingNode() throws Exception {
        String run = "PRE-" + System.nanoTime() % 100000000L;
        // node ids of digits, as the designer makes them (the affair keeps its node as a number)
        FormBean flowForm = FormDesigner.designFlowForm(run, run, WorkflowJobsTest.leaveProcessXml(ADMIN).replace("\"n1\"", "\"14671001\""), "title");
        RunningProgram.asAdmin();
        long dataId = newRecord(flowForm, RunningProgram.<TemplateManager>bean("templateManager").getTempleteByTemplateNumber(run), "cups");
        rest("/bpm/process/start", "{\"appName\":\"collaboration\",\"data\":{\"templateCode\":\"" + run + "\",\"masterId\":\"" + dataId + "\"}}");
        List<ColSummary> sent = DBAgent.find("from ColSummary where formRecordid = :m", Collections.singletonMap("m", (Object) dataId));
        MockHttpServletRequest page = RunningProgram.request("GET", "/workflowPrediction.do", "method", "prediction",
                "summaryId", String.valueOf(sent.get(0).getId()), "currentNodeId", "14671001");
        assertEquals(200, RunningProgram.call(page).getStatus());
        String prediction = String.valueOf(page.getAttribute("predictionProcessVO"));
        assertTrue(prediction, prediction.contains("\"hasUnfinishNode\":true"));
    }

    @Test
    public void aMemberSendsTheTemplateWithANewRecordOfItsFormAndTheCaseRunsToItsEnd() throws Exception {
        RunningProgram.asAdmin();
        long dataId = newRecord("pens");
        String field = form.getMasterTableBean().getFields().get(0).getName();
        String started = rest("/bpm/process/start", "{\"appName\":\"collaboration\",\"data\":{\"templateCode\":\"" + number + "\",\"masterId\":\"" + dataId + "\"}}");
        List<ColSummary> sent = DBAgent.find("from ColSummary where formRecordid = :m", Collections.singletonMap("m", (Object) dataId));
        assertEquals(started, 1, sent.size());
        assertEquals(form.getId(), sent.get(0).getFormAppid());
        assertEquals(id(started, "caseId"), String.valueOf(sent.get(0).getCaseId()));
        List<CtpAffair> pending = DBAgent.find("from CtpAffair where objectId = :s and state = 3", Collections.singletonMap("s", (Object) sent.get(0).getId()));
        assertEquals(1, pending.size());
        assertEquals(Long.valueOf(dataId), pending.get(0).getFormRecordid());

        String finished = rest("/bpm/workitem/finish", "{\"appName\":\"collaboration\",\"workitemId\":\"" + id(started, "workitemId") + "\"}");
        assertTrue(finished, finished.replaceAll("\\s", "").contains("\"code\":0"));
        ColSummary ended = DBAgent.get(ColSummary.class, sent.get(0).getId());
        assertEquals(Integer.valueOf(CollaborationEnum.flowState.finish.ordinal()), ended.getState());
        // the record the member filled, in the form's master table
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("select " + field + ", state, finishedflag from " + form.getMasterTableBean().getTableName() + " where id = ?", dataId);
            Map<?, ?> row = (Map<?, ?>) agent.resultSetToList().get(0);
            assertEquals("pens", String.valueOf(row.get(field)));
            // sent (not yet audited), its flow ended
            assertEquals("1", String.valueOf(row.get("state")));
            assertEquals("1", String.valueOf(row.get("finishedflag")));
        } finally {
            agent.close();
        }
        // listed by the form's query
        MockHttpServletRequest request = RunningProgram.request("GET", "/form/queryResult.do", "method", "formQueryResultSection",
                "queryId", String.valueOf(form.getFormQueryList().get(0).getId()), "queryType", "query");
        RunningProgram.call(request);
        List<?> listed = (List<?>) request.getAttribute("queryResult");
        assertTrue(String.valueOf(listed), listed.toString().contains("value=pens}], id=" + dataId + "}"));
    }

    /** the flow of a bound template changed in the bind designer of the reopened form (saveFlowTemplate with its id) and
     *  the form saved: the template is sent and runs the changed flow */
    @Test
    public void aTemplateWhoseFlowIsChangedIsSentAndRunsTheChangedFlow() throws Exception {
        String run = "CHG-" + System.nanoTime() % 100000000L;
        String admin1 = "4002346617519522301";
        FormBean flowForm = FormDesigner.designFlowForm(run, run, WorkflowJobsTest.leaveProcessXml(ADMIN), "title");
        String bound = String.valueOf(RunningProgram.<TemplateManager>bean("templateManager").getTempleteByTemplateNumber(run).getId());
        // the start-up task that names the database (by which the save of a saved form finds its tables' indexes), with the
        // data source the host names in JNDI, as DesignedFormJobsTest runs it
        org.springframework.mock.jndi.SimpleNamingContextBuilder jndi = new org.springframework.mock.jndi.SimpleNamingContextBuilder();
        jndi.bind("java:comp/env/jdbc/ctpDataSource", RunningProgram.bean("dataSource"));
        jndi.activate();
        try {
            RunningProgram.<com.rentedex.ctp.common.SystemInitializer>bean("startupSQLSystemInitializer").initialize();
        } finally {
            jndi.deactivate();
        }
        RunningProgram.call(RunningProgram.request("GET", "/form/formDesign.do", "method", "index", "formId", String.valueOf(flowForm.getId())));
        FormDesigner.bindFlowTemplate(run, run, WorkflowJobsTest.leaveProcessXml(admin1).replace("\"n1\"", "\"n2\""), "id", bound);
        FormDesigner.save(run);
        RunningProgram.asAdmin();
        String started = rest("/bpm/process/start", "{\"appName\":\"collaboration\",\"data\":{\"templateCode\":\"" + run + "\"}}");
        assertTrue(started, started.replaceAll("\\s", "").contains("\"nodeId\":\"n2\",\"memberId\":\"" + admin1 + "\""));
    }

    /** a flow form whose numbered template (SN-nodeId) runs start, the super node of the action (block mode), the further nodes, end */
    private static FormBean superNodeForm(String nodeId, String action, BPMHumenActivity... then) throws Exception {
        BPMProcess process = new BPMProcess("p1", action);
        BPMStart start = new BPMStart("start", "发起者");
        start.addActor(new BPMActor("-1", "sender", new BPMParticipantType("user"), "roleadmin", 0, false, "1"));
        BPMHumenActivity node = new BPMHumenActivity(nodeId, action);
        node.setRentedexPolicy(new BPMRentedexPolicy("superNode", "超级节点"));
        node.getRentedexPolicy().setProcessMode("1");
        node.addActor(new BPMActor(action, action, new BPMParticipantType("WF_SUPER_NODE"), "", 0, false, "1"));
        process.addChild(start);
        process.addChild(node);
        process.addLink(new BPMTransition(start, node));
        for (BPMHumenActivity next : then) {
            process.addChild(next);
            process.addLink(new BPMTransition(node, next));
            node = next;
        }
        BPMEnd end = new BPMEnd("end", "end");
        process.addChild(end);
        process.addLink(new BPMTransition(node, end));
        return FormDesigner.designFlowForm(action + nodeId, "SN-" + nodeId, process.toDBXML((BPMCase) null, false), "title");
    }

    @Test
    public void aSuperNodeOfTheFlowRunsItsScriptOnTheSentRecordAndTheCaseGoesOnToItsEnd() throws Exception {
        RunningProgram.asAdmin();
        String nodeId = String.valueOf(System.nanoTime() % 1000000000L);
        // the script node's script (its configuration page's save), reading the record's fields
        RunningProgram.call(RunningProgram.request("POST", "/workflow/groovyNodeController.do", "method", "save", "name", "pay",
                "activityId", nodeId, "script", "'paid ' + CTP_FORM_DATA['title']"));
        FormBean payForm = superNodeForm(nodeId, "dev_node_groovy");
        CtpTemplate payTemplate = RunningProgram.<TemplateManager>bean("templateManager").getTempleteByTemplateNumber("SN-" + nodeId);
        long dataId = newRecord(payForm, payTemplate, "pens");
        rest("/bpm/process/start", "{\"appName\":\"collaboration\",\"data\":{\"templateCode\":\"SN-" + nodeId + "\",\"masterId\":\"" + dataId + "\"}}");
        ColSummary sent = (ColSummary) DBAgent.find("from ColSummary where formRecordid = :m", Collections.singletonMap("m", (Object) dataId)).get(0);
        // the node's task runs in the background (the script node takes 10 s), then hands the case on to its end;
        // its call is kept (the detail, saved in the background too)
        int finish = CollaborationEnum.flowState.finish.ordinal();
        List<?> details = Collections.emptyList();
        for (long deadline = System.currentTimeMillis() + 60000; System.currentTimeMillis() < deadline && (details.isEmpty()
                || !Integer.valueOf(finish).equals(DBAgent.get(ColSummary.class, sent.getId()).getState()));) {
            Thread.sleep(500);
            details = DBAgent.find("select d.msg from SuperNodeControlDetail d, SuperNodeControl c where d.controlId = c.id and c.masterId = :m",
                    Collections.singletonMap("m", (Object) dataId));
        }
        assertEquals(Integer.valueOf(finish), DBAgent.get(ColSummary.class, sent.getId()).getState());
        assertTrue(String.valueOf(details), details.contains("执行成功：paid pens"));
    }

    /** a super node whose action answers 0 (the ticket node's "等待确认") waits for its confirmation; the outside answer
     *  given with the action's token (workflowSuperNodeApi) hands the case on to the next node */
    @Test
    public void aTicketNodeWaitsForItsConfirmationAndTheConfirmedCaseGoesOn() throws Exception {
        RunningProgram.asAdmin();
        String nodeId = String.valueOf(System.nanoTime() % 1000000000L);
        BPMHumenActivity approval = new BPMHumenActivity(String.valueOf(Long.parseLong(nodeId) + 1), "审批");
        approval.setRentedexPolicy(new BPMRentedexPolicy("shenpi", "审批"));
        approval.addActor(new BPMActor(ADMIN, "admin", new BPMParticipantType("user"), "roleadmin", 0, false, "1"));
        FormBean ticketForm = superNodeForm(nodeId, "dev_node_ticket", approval);
        long dataId = newRecord(ticketForm, RunningProgram.<TemplateManager>bean("templateManager").getTempleteByTemplateNumber("SN-" + nodeId), "flight");
        rest("/bpm/process/start", "{\"appName\":\"collaboration\",\"data\":{\"templateCode\":\"SN-" + nodeId + "\",\"masterId\":\"" + dataId + "\"}}");
        Map<String, Object> record = Collections.singletonMap("m", (Object) dataId);
        int waiting = SuperNodeEnums.PendingType.WAIT.key();
        List<SuperNodeControl> control = Collections.emptyList();
        for (long deadline = System.currentTimeMillis() + 60000; System.currentTimeMillis() < deadline
                && (control.isEmpty() || control.get(0).getPendingType() != waiting);) {
            Thread.sleep(500);
            control = DBAgent.find("from SuperNodeControl where masterId = :m", record);
        }
        assertEquals(waiting, control.get(0).getPendingType());
        RunningProgram.<WorkflowSuperNodeApi>bean("workflowSuperNodeApi").operateWorkflowEngine(String.valueOf(control.get(0).getId()),
                SuperNodeEnums.RunAction.FORWARD.getKey(), "", null, null, "confirmed");
        ColSummary sent = (ColSummary) DBAgent.find("from ColSummary where formRecordid = :m", record).get(0);
        List<CtpAffair> pending = DBAgent.find("from CtpAffair where objectId = :s and state = 3", Collections.singletonMap("s", (Object) sent.getId()));
        assertEquals(1, pending.size());
        assertEquals(Long.valueOf(ADMIN), pending.get(0).getMemberId());
    }

    /** a REST client holding its token alone (no web login) fills and sends a record: the session the program answers
     *  its first call, sent back as a client sends its cookie, keeps the record between its calls */
    @Test
    public void aRestClientWithItsTokenAndTheSessionItIsAnsweredFillsAndSendsARecord() throws Exception {
        clientToken = RestProgram.token("system-admin");
        String started;
        long dataId;
        try {
            dataId = newRecord("cups");
            started = rest("/bpm/process/start", "{\"appName\":\"collaboration\",\"data\":{\"templateCode\":\"" + number + "\",\"masterId\":\"" + dataId + "\"}}");
        } finally {
            clientToken = null;
            client[0] = null;
        }
        assertTrue(started, started.replaceAll("\\s", "").contains("\"code\":0"));
        String field = form.getMasterTableBean().getFields().get(0).getName();
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("select " + field + " from " + form.getMasterTableBean().getTableName() + " where id = ?", dataId);
            assertEquals("cups", String.valueOf(((Map<?, ?>) agent.resultSetToList().get(0)).get(field)));
        } finally {
            agent.close();
        }
    }

    private static String ajax(String manager, String method, String arguments) throws Exception {
        return RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "method", "ajaxAction", "managerName", manager,
                "managerMethod", method, "arguments", arguments)).getContentAsString();
    }

    @Test
    public void theSentRecordIsLockedForItsEditorAndRefusedToAnotherMember() throws Exception {
        long dataId = sentRecord();
        String lock = "[" + form.getId() + ",\"" + dataId + "\"," + template.getId() + "]";
        assertEquals("\"1\"", ajax("formManager", "setLockReturnString", lock));
        MockHttpSession other = RunningProgram.login("group-admin", "123456");
        AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", other.getAttribute("com.rentedex.current_user"));
        AppContext.putThreadContext("THREAD_CONTEXT_SESSION_KEY", other);
        String holder = RunningProgram.<OrgManager>bean("orgManager").getMemberById(Long.valueOf(ADMIN)).getName();
        assertEquals("\"" + holder + "\"", ajax("formManager", "setLockReturnString", lock));
        RunningProgram.<FormManager>bean("formManager").unLock(form.getId(), String.valueOf(dataId), template.getId());
    }

    @Test
    public void theQuerysResultPageListsAndExportsTheSentRecord() throws Exception {
        long dataId = sentRecord();
        RunningProgram.asAdmin();
        String query = String.valueOf(form.getFormQueryList().get(0).getId());
        String field = form.getMasterTableBean().getFields().get(0).getName();
        String info = "{\"baseInfo\":{\"type\":\"query\",\"queryId\":\"" + query + "\",\"formId\":\"" + form.getId()
                + "\",\"queryModuleType\":\"1\"},\"show\":{\"currentShowFieldNames\":\"title\",\"currentShowFields\":\"" + field + "\"},\"stateCon\":{}}";
        // the rows the result page asks a page at a time
        String rows = ajax("formQueryResultManager", "getQueryResult", "[{\"page\":1,\"size\":20}," + JSONUtil.toJSONString(
                Collections.singletonMap("queryInfo", info)) + "]");
        assertTrue(rows, rows.contains(String.valueOf(dataId)) && rows.contains("inks"));
        // its export, an Excel sheet
        Map<String, String> export = new java.util.HashMap<String, String>();
        export.put("queryInfo", info);
        export.put("queryExportName", "orders");
        MockHttpServletResponse sheet = RunningProgram.call(RunningProgram.request("POST", "/form/queryResult.do", "method",
                "exportQueryResult", "page", "1", "size", "20", "_json_params", JSONUtil.toJSONString(export)));
        assertEquals("attachment; filename=\"orders_1.xlsx\"; filename*=UTF-8''orders_1.xlsx", sheet.getHeader("Content-Disposition"));
    }

    @Test
    public void thePortalSectionOfTheQueryShowsTheSentRecord() throws Exception {
        long dataId = sentRecord();
        RunningProgram.asAdmin();
        String query = String.valueOf(form.getFormQueryList().get(0).getId());
        String shown = rest("/mobilePortal/projection",
                "{\"sectionBeanId\":\"singleBoardformqueryResultSection\",\"singleBoardId\":\"" + query + "\"}").replaceAll("\\s", "");
        assertTrue(shown, shown.contains("{\"data\":[{\"isImage\":false,\"isUrl\":false,\"value\":\"inks\"}],\"id\":\"" + dataId + "\"}"));
        // the section of the queries the member may open names it
        String queries = rest("/mobilePortal/projection", "{\"sectionBeanId\":\"singleBoardFormQueryListSection\"}");
        assertTrue(queries, queries.contains("queryId=" + query));
    }

    @Test
    public void aBusinessDashboardWithASectionOfTheQueryShowsTheSentRecord() throws Exception {
        long dataId = sentRecord();
        RunningProgram.asFormAdmin(); // the business dashboards' role (@CheckRoleAccess)
        MockHttpServletRequest page = RunningProgram.request("GET", "/form/bizDashboard.do", "method", "newDashboard");
        RunningProgram.call(page);
        String dashboard = String.valueOf(((com.rentedex.ctp.form.modules.bizDashboard.BizDashboardBean) page.getAttribute("bizDashboard")).getId());
        String query = String.valueOf(form.getFormQueryList().get(0).getId());
        RunningProgram.call(RunningProgram.request("POST", "/form/bizDashboard.do", "method", "saveBizDashboard", "_json_params",
                "{\"domain1\":{\"bizDashboardId\":\"" + dashboard + "\",\"bizDashBoardName\":\"purchases\",\"ownerId\":\"" + ADMIN
                        + "\",\"type\":\"new\",\"shareScopeIds\":\"Member|" + ADMIN + "\"},\"domain2\":[{\"sourceType\":\"4\",\"sourceId\":\""
                        + query + "\",\"formId\":\"" + form.getId() + "\",\"sectionId\":\"\",\"sectionContent\":\"{\\\"sectionName\\\":\\\"orders\\\",\\\"showType\\\":\\\"1\\\",\\\"rows\\\":\\\"5\\\"}\"}]}"));
        // opened again for editing, with its section
        page = RunningProgram.request("GET", "/form/bizDashboard.do", "method", "editDashboard", "boardId", dashboard);
        RunningProgram.call(page);
        List<?> sections = (List<?>) page.getAttribute("sectionList");
        assertEquals(1, sections.size());
        String section = String.valueOf(((com.rentedex.ctp.form.modules.bizDashboard.SectionBaseBean) sections.get(0)).getId());
        RunningProgram.asAdmin(); // the member it is shared with
        String shown = rest("/capForm/searchDashboardData4QuerySection", "{\"dashboardId\":\"" + dashboard + "\",\"sectionId\":\"" + section + "\"}");
        assertTrue(shown, shown.replaceAll("\\s", "").contains("{\"id\":" + dataId + ",\"" + form.getMasterTableBean().getFields().get(0).getName() + "\":\"inks\"}"));
    }

    /** set: rest() calls as a REST client does, through RestFilter with this token and the session it was answered (client[0]) */
    private static String clientToken;
    private static final MockHttpSession[] client = new MockHttpSession[1];

    /** a REST call (/rest + path, JSON body) as the member logged in on this thread */
    public static String rest(String path, String json) throws Exception {
        if (clientToken != null) {
            return RestProgram.post(path, clientToken, json, client).getContentAsString();
        }
        MockHttpServletRequest request = new MockHttpServletRequest(RunningProgram.servletContext, "POST", "/rentedex/rest" + path);
        request.setContextPath("/rentedex");
        request.setServletPath("/rest");
        request.setPathInfo(path);
        request.setContentType("application/json");
        request.setContent(json.getBytes("UTF-8"));
        MockHttpServletResponse response = new MockHttpServletResponse();
        // the request on the thread, as RestFilter puts it
        AppContext.putThreadContext(com.rentedex.ctp.common.GlobalNames.THREAD_CONTEXT_REQUEST_KEY, request);
        rest().service(request, response);
        return response.getContentAsString();
    }

    private static ServletContainer rest;

    private static synchronized ServletContainer rest() throws Exception {
        if (rest == null) {
            MockServletConfig config = new MockServletConfig(RunningProgram.servletContext, "rest");
            config.addInitParameter("javax.ws.rs.Application", CTPRestApplication.class.getName());
            rest = new ServletContainer();
            rest.init(config);
        }
        return rest;
    }
}
