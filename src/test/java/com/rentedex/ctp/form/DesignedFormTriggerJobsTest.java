package com.rentedex.ctp.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.init.FormDesigner;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.workflow.WorkflowJobsTest;

/**
 * A trigger designed on a flow form through the designer's trigger tab (/form/triggerDesign.do index, saveTrigger):
 * its condition on the record's first field, its message action to the sender. A record sent with the form's flow
 * (capForm showFormData/calculate/saveOrUpdate, bpm/process/start) runs it from the trigger queue.
 */
public class DesignedFormTriggerJobsTest {

    private static final String ADMIN = "-7273032013234748168";

    private static String number;
    private static String run;
    private static FormBean form;
    private static CtpTemplate template;
    private static MockHttpServletRequest triggerPage;

    @BeforeClass
    public static void design() throws Exception {
        RunningProgram.start();
        run = String.valueOf(System.currentTimeMillis() % 100000000L);
        number = "TRG-" + run;
        String name = "notice" + run;
        FormDesigner.open(name, 1, "title", "amount");
        FormDesigner.bindFlowTemplate(name, number, WorkflowJobsTest.leaveProcessXml(ADMIN));
        triggerPage = RunningProgram.request("GET", "/form/triggerDesign.do", "method", "index");
        RunningProgram.call(triggerPage);
        MockHttpServletResponse saved = RunningProgram.call(RunningProgram.request("POST", "/form/triggerDesign.do", "method", "saveTrigger",
                "_json_params", "{\"triggerSet\":{\"id\":\"\",\"name\":\"inks notice\",\"state\":\"1\",\"triggerType\":\"1\","
                        + "\"conditionState\":\"22\",\"condition\":\"{title}='inks'\"},"
                        + "\"actionTable\":[{\"actionType\":\"message\",\"msgContent\":\"inks ordered " + run + "\",\"messageMem\":\"Role|Sender\"},"
                        + "{\"actionType\":\"createMember\"}]}"));
        assertTrue(String.valueOf(saved.getRedirectedUrl()), String.valueOf(saved.getRedirectedUrl()).contains("method=index"));
        // a second trigger, set to run at the flow's end (flowState 1) for a record meeting its condition
        RunningProgram.call(RunningProgram.request("POST", "/form/triggerDesign.do", "method", "saveTrigger",
                "_json_params", "{\"triggerSet\":{\"id\":\"\",\"name\":\"pens done\",\"state\":\"1\",\"triggerType\":\"1\","
                        + "\"flowState\":\"1\",\"conditionState\":\"22\",\"condition\":\"{title}='pens'\"},"
                        + "\"actionTable\":[{\"actionType\":\"message\",\"msgContent\":\"pens done " + run + "\",\"messageMem\":\"Role|Sender\"}]}"));
        form = FormDesigner.save(name);
        template = RunningProgram.<TemplateManager>bean("templateManager").getTempleteByTemplateNumber(number);
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    /** the trigger runs for a sent record meeting its condition (and not for another): its message is sent and its action recorded as triggered */
    @Test
    public void aSentRecordMeetingTheConditionRunsTheTrigger() throws Exception {
        FormTriggerBean trigger = form.getTriggerList().get(0);
        assertEquals("inks notice", trigger.getName());
        RunningProgram.asAdmin();
        long other = send("pens");
        long met = send("inks");
        long deadline = System.currentTimeMillis() + 60000;
        List<?> rows = records(trigger.getId(), met);
        while (rows.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(500);
            rows = records(trigger.getId(), met);
        }
        assertEquals(1, rows.size());
        // its message reaches the sender (the messages are written in their own thread)
        List<?> messages = messages();
        while (messages.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(500);
            messages = messages();
        }
        assertEquals(ADMIN, String.valueOf(((java.util.Map<?, ?>) messages.get(0)).get("user_id")));
        assertTrue(records(trigger.getId(), other).isEmpty());
    }

    /** a trigger set to run at the flow's end waits while the case runs and runs when the member finishes it */
    @Test
    public void aTriggerAtTheFlowsEndRunsWhenTheCaseIsFinished() throws Exception {
        FormTriggerBean trigger = form.getTriggerList().get(1);
        assertEquals("pens done", trigger.getName());
        RunningProgram.asAdmin();
        long dataId = record("pens");
        String started = start(dataId);
        String finished = DesignedFormCaseJobsTest.rest("/bpm/workitem/finish", "{\"appName\":\"collaboration\",\"workitemId\":\""
                + id(started, "workitemId") + "\"}");
        assertTrue(finished, finished.replaceAll("\\s", "").contains("\"code\":0"));
        List<?> rows = records(trigger.getId(), dataId);
        for (long deadline = System.currentTimeMillis() + 60000; rows.isEmpty() && System.currentTimeMillis() < deadline;) {
            Thread.sleep(500);
            rows = records(trigger.getId(), dataId);
        }
        assertEquals(1, rows.size());
    }

    /**
     * a formula field designed on the designer's base-info page (/formDesign.do saveBaseInfo, the InfoPath form's formSaveManager) is
     * computed by capForm/calculate; getMod and getInt judge a query's system condition (their SQL form) and a trigger's condition
     */
    @Test
    public void aDesignedFormulaFieldIsComputedAndGetModAndGetIntJudgeConditions() throws Exception {
        String name = "calc" + run;
        FormDesigner.openAs("admin1", name, 1, "title", "amount", "twice"); // the designer's tabs are the unit administrator's
        RunningProgram.call(RunningProgram.request("GET", "/form/fieldDesign.do", "method", "baseInfo"));
        FormBean editing = RunningProgram.<com.rentedex.ctp.form.service.FormManager>bean("formManager").getEditingForm();
        StringBuilder base = new StringBuilder("{\"formName\":\"" + name + "\",\"categoryId\":\"" + editing.getCategoryId() + "\"");
        List<com.rentedex.ctp.form.bean.FormFieldBean> fields = editing.getAllFieldBeans();
        for (int k = 0; k < fields.size(); k++) {
            boolean number = k == 1 || k == 2;
            base.append(",\"inputType" + k + "\":\"text\",\"fieldType" + k + "\":\"" + (number ? "DECIMAL" : "VARCHAR") + "\",\"fieldLength" + k
                    + "\":\"" + (number ? "20" : "255") + "\",\"digitNum" + k + "\":\"" + (number ? "1" : "0") + "\",\"bindSetAttr" + k + "\":\"{}\"");
        }
        base.append(",\"formulaData2\":\"{\\\"data\\\":[{\\\"result\\\":\\\"{amount}*2\\\"}]}\"}");
        MockHttpServletResponse saved = RunningProgram.call(RunningProgram.request("POST", "/formDesign.do", "method", "saveBaseInfo",
                "designSaveManagerID", "formSaveManager", "source", "/rentedex/form/fieldDesign.do?method=baseInfo", "_json_params", base.toString()));
        assertEquals("/WEB-INF/jsp/common/redirect.jsp", saved.getForwardedUrl());
        FormDesigner.bindFlowTemplate(name, "CALC-" + run, WorkflowJobsTest.leaveProcessXml(ADMIN));
        RunningProgram.call(RunningProgram.request("POST", "/form/queryDesign.do", "method", "querySave", "_json_params", "{\"queryName\":\"odd\","
                + "\"showFieldNameList\":\"field0002\",\"showFieldList\":\"amount\",\"systemCondition\":\"getMod({amount},2)=1\"}"));
        RunningProgram.call(RunningProgram.request("POST", "/form/queryDesign.do", "method", "queryAuthSave", "_json_params", "{\"selectedQueryId\":\""
                + editing.getFormQueryList().get(0).getId() + "\",\"authTo\":\"Member|" + ADMIN + "\"}"));
        RunningProgram.call(RunningProgram.request("POST", "/form/triggerDesign.do", "method", "saveTrigger", "_json_params", "{\"triggerSet\":{\"id\":\"\","
                + "\"name\":\"over 5\",\"state\":\"1\",\"triggerType\":\"1\",\"conditionState\":\"22\",\"condition\":\"getInt({amount})>5\"},"
                + "\"actionTable\":[{\"actionType\":\"message\",\"msgContent\":\"over 5 " + run + "\",\"messageMem\":\"Role|Sender\"}]}"));
        FormBean calc = FormDesigner.save(name);
        CtpTemplate calcTemplate = RunningProgram.<TemplateManager>bean("templateManager").getTempleteByTemplateNumber("CALC-" + run);
        RunningProgram.asAdmin();
        String[] answer = new String[1];
        long seven = record(calc, calcTemplate, "field0002", "7", answer);
        String computed = answer[0].replaceAll("\\s", "");
        assertTrue(computed, computed.contains("\"fieldName\":\"field0003\"") && computed.contains("\"value\":\"14.0\""));
        long round = record(calc, calcTemplate, "field0002", "5.4", answer);
        start("CALC-" + run, round);
        start("CALC-" + run, seven);
        long trigger = calc.getTriggerList().get(0).getId();
        List<?> rows = records(trigger, seven);
        for (long deadline = System.currentTimeMillis() + 60000; rows.isEmpty() && System.currentTimeMillis() < deadline;) {
            Thread.sleep(500);
            rows = records(trigger, seven);
        }
        assertEquals(1, rows.size());
        assertTrue(records(trigger, round).isEmpty());
        MockHttpServletRequest query = RunningProgram.request("GET", "/form/queryResult.do", "method", "formQueryResultSection",
                "queryId", String.valueOf(calc.getFormQueryList().get(0).getId()), "queryType", "query");
        RunningProgram.call(query);
        assertEquals(1, ((List<?>) query.getAttribute("queryResult")).size());
    }

    /** without the formAdvanced plugin the designer offers no member action and keeps none given to it */
    @Test
    public void theMemberActionStopsAtTheLicence() {
        assertEquals(Boolean.FALSE, triggerPage.getAttribute("isAdvanced"));
        String offered = "";
        for (Object design : (List<?>) triggerPage.getAttribute("actionList")) {
            offered += ((com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignInterface) design).getId() + " ";
        }
        assertTrue(offered, offered.contains("message "));
        assertFalse(offered, offered.contains("createMember"));
        FormTriggerBean trigger = form.getTriggerList().get(0);
        assertEquals(1, trigger.getActions().size());
        assertEquals("message", trigger.getActions().get(0).getType());
    }

    private static long send(String title) throws Exception {
        long dataId = record(title);
        start(dataId);
        return dataId;
    }

    /** a new record of the template's form, its first field filled and saved (capForm showFormData, calculate, saveOrUpdate) */
    private static long record(String title) throws Exception {
        return record(form, template, form.getMasterTableBean().getFields().get(0).getName(), title, new String[1]);
    }

    /** a new record of the template's form, its field filled (calculate's answer in answer[0]) and saved */
    private static long record(FormBean form, CtpTemplate template, String field, String value, String[] answer) throws Exception {
        String opened = DesignedFormCaseJobsTest.rest("/capForm/showFormData", "{\"isNew\":\"true\",\"moduleId\":\"" + template.getId()
                + "\",\"moduleType\":\"1\",\"contentType\":\"20\"}");
        long dataId = Long.parseLong(id(opened, "contentDataId"));
        answer[0] = DesignedFormCaseJobsTest.rest("/capForm/calculate", "{\"formId\":\"" + form.getId() + "\",\"formMasterId\":\"" + dataId
                + "\",\"rightId\":\"0\",\"fieldName\":\"" + field + "\",\"recordId\":\"0\",\"moduleId\":\"0\",\"data\":{\"master\":{\""
                + field + "\":\"" + value + "\"}}}");
        DesignedFormCaseJobsTest.rest("/capForm/saveOrUpdate", "{\"content\":{\"moduleType\":1,\"moduleId\":\"" + dataId
                + "\",\"contentType\":20,\"contentTemplateId\":\"" + form.getId() + "\",\"contentDataId\":\"" + dataId + "\",\"title\":\"\",\"sort\":0}}");
        return dataId;
    }

    /** the record sent with the template's flow (bpm/process/start): the start's answer */
    private static String start(long dataId) throws Exception {
        return start(number, dataId);
    }

    private static String start(String number, long dataId) throws Exception {
        return DesignedFormCaseJobsTest.rest("/bpm/process/start", "{\"appName\":\"collaboration\",\"data\":{\"templateCode\":\"" + number
                + "\",\"masterId\":\"" + dataId + "\"}}");
    }

    private static String id(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?(-?\\d+)").matcher(json);
        assertTrue(json, m.find());
        return m.group(1);
    }

    private static List<?> messages() throws Exception {
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("select user_id from ctp_user_message where message_content = ?", "inks ordered " + run);
            return agent.resultSetToList();
        } finally {
            agent.close();
        }
    }

    private static List<?> records(long triggerId, long dataId) throws Exception {
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("select trigger_content_desc from form_trigger_record where trigger_id = ? and form_master_id = ? and trigger_state = 1",
                    triggerId, dataId);
            return agent.resultSetToList();
        } finally {
            agent.close();
        }
    }
}
