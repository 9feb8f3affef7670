package com.rentedex.ctp.form;

import static com.rentedex.ctp.form.DesignedFormCaseJobsTest.rest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.init.FormDesigner;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.rest.RestProgram;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.WorkflowJobsTest;
import com.rentedex.ctp.workflow.simulation.po.Simulation;

/** The workflow simulation of a designed form's template run on a saved record of the form (capFormManager's record JSON). */
public class FormRecordSimulationJobsTest {

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private static String id(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?(-?\\d+)").matcher(json);
        assertTrue(json, m.find());
        return m.group(1);
    }

    @Test
    public void aSimulationOnARecordOfTheFormKeepsTheRecordsValues() throws Exception {
        RunningProgram.start();
        String run = String.valueOf(System.nanoTime() % 100000000L);
        FormDesigner.open("sim" + run, 1, "title", "amount");
        FormDesigner.bindFlowTemplate("sim" + run, "SIM-" + run, WorkflowJobsTest.leaveProcessXml());
        FormBean form = FormDesigner.save("sim" + run);
        CtpTemplate template = RunningProgram.<TemplateManager>bean("templateManager").getTempleteByTemplateNumber("SIM-" + run);
        RunningProgram.asAdmin();
        // a record of the template's body, its first field filled; the simulation takes a record id of digits alone
        // (Strings.isDigits), so new records are opened until one has a positive id
        long dataId = -1;
        for (int i = 0; i < 40 && dataId < 0; i++) {
            dataId = Long.parseLong(id(rest("/capForm/showFormData", "{\"isNew\":\"true\",\"moduleId\":\"" + template.getId()
                    + "\",\"moduleType\":\"1\",\"contentType\":\"20\"}"), "contentDataId"));
        }
        String field = form.getMasterTableBean().getFields().get(0).getName();
        rest("/capForm/calculate", "{\"formId\":\"" + form.getId() + "\",\"formMasterId\":\"" + dataId + "\",\"rightId\":\"0\",\"fieldName\":\""
                + field + "\",\"recordId\":\"0\",\"moduleId\":\"0\",\"data\":{\"master\":{\"" + field + "\":\"ink" + run + "\"}}}");
        rest("/capForm/saveOrUpdate", "{\"content\":{\"moduleType\":1,\"moduleId\":\"" + dataId + "\",\"contentType\":20,\"contentTemplateId\":\""
                + form.getId() + "\",\"contentDataId\":\"" + dataId + "\",\"title\":\"\",\"sort\":0}}");
        // the simulation page saves and runs a simulation of the template on the record
        String formObj = "{\"name\":\"sim" + run + "\",\"templateId\":\"" + template.getId() + "\",\"formId\":\"" + form.getId()
                + "\",\"startMemberId\":\"" + AppContext.currentUserId() + "\",\"startAccountId\":\"" + RestProgram.ACCOUNT + "\"}";
        java.util.Map<String, String> param = new java.util.HashMap<String, String>();
        param.put("formObj", formObj);
        param.put("formDataId", String.valueOf(dataId));
        String answer = RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "method", "ajaxAction", "managerName", "simulationManager",
                "managerMethod", "runAndSave", "arguments", "[" + JSONUtil.toJSONString(param) + "]")).getContentAsString();
        java.util.List<Simulation> saved = DBAgent.find("from Simulation where templateId = :t", Collections.singletonMap("t", (Object) template.getId()));
        assertEquals(answer, 1, saved.size());
        // the record's own JSON, as the simulation's getFormBeanData reads it
        String record = ((com.rentedex.ctp.workflow.simulation.vo.ConditionValueVO) JSONUtil.parseJSONString(saved.get(0).getConditionValue(),
                com.rentedex.ctp.workflow.simulation.vo.ConditionValueVO.class)).getFormBeanDatas();
        assertTrue(saved.get(0).getConditionValue(), record != null && record.contains("\"" + field + "\":\"ink" + run + "\""));
    }
}
