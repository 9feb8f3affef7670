package com.rentedex.apps.collaboration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.rentedex.ctp.common.init.FormDesigner;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.DesignedFormCaseJobsTest;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.workflow.WorkflowJobsTest;

import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.definition.BPMProcess;

/**
 * The data relations of a sent collaboration (ajax dataRelationManager.findByDataRelationIds) read the collaboration
 * through colDataRelationHandler: an outside link's address takes the value of the case's form record.
 */
public class ColDataRelationJobsTest {

    private static final String ADMIN = "-7273032013234748168";

    private static String id(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?(-?\\d+)").matcher(json);
        assertTrue(json, m.find());
        return m.group(1);
    }

    private static String ajax(String manager, String method, String arguments) throws Exception {
        return RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "method", "ajaxAction", "managerName", manager,
                "managerMethod", method, "arguments", arguments)).getContentAsString();
    }

    @Test
    public void anOutsideLinkOfTheNodeIsFilledWithTheFieldOfTheCasesRecord() throws Exception {
        String run = String.valueOf(System.nanoTime() % 100000000L);
        FormDesigner.open("linked" + run, 1, "title");
        String field = RunningProgram.<FormManager>bean("formManager").getEditingForm().getMasterTableBean().getFields().get(0).getName();
        String key = id(ajax("dataRelationManager", "cacheConfigs", "[{\"title\":\"shop\",\"objectId\":\"-1\",\"processId\":\"0\",\"activityId\":\"n1\"},"
                + "[{\"dataType\":4,\"dataTypeName\":\"outSystem\",\"title\":\"shop\",\"url\":\"http://127.0.0.1:1/p?t={" + field + "}\"}]]"), "activityDataId");
        BPMProcess process = BPMProcess.fromXML(WorkflowJobsTest.leaveProcessXml(ADMIN));
        ((BPMHumenActivity) process.getActivityById("n1")).getRentedexPolicy().setDR(key + "," + key);
        FormDesigner.bindFlowTemplate("linked" + run, "LNK-" + run, process.toDBXML((net.brirozo.bpm.engine.execute.BPMCase) null, false));
        FormBean form = FormDesigner.save("linked" + run);
        CtpTemplate template = RunningProgram.<TemplateManager>bean("templateManager").getTempleteByTemplateNumber("LNK-" + run);
        Object poId = DBAgent.find("select id from DataRelationPO where activityDataId = :k", Collections.singletonMap("k", (Object) key)).get(0);

        // a record of the form, sent with the template's flow (as DesignedFormCaseJobsTest sends one)
        RunningProgram.asAdmin();
        long dataId = Long.parseLong(id(DesignedFormCaseJobsTest.rest("/capForm/showFormData", "{\"isNew\":\"true\",\"moduleId\":\""
                + template.getId() + "\",\"moduleType\":\"1\",\"contentType\":\"20\"}"), "contentDataId"));
        DesignedFormCaseJobsTest.rest("/capForm/calculate", "{\"formId\":\"" + form.getId() + "\",\"formMasterId\":\"" + dataId + "\",\"rightId\":\"0\",\"fieldName\":\""
                + field + "\",\"recordId\":\"0\",\"moduleId\":\"0\",\"data\":{\"master\":{\"" + field + "\":\"ink pens\"}}}");
        DesignedFormCaseJobsTest.rest("/capForm/saveOrUpdate", "{\"content\":{\"moduleType\":1,\"moduleId\":\"" + dataId + "\",\"contentType\":20,\"contentTemplateId\":\""
                + form.getId() + "\",\"contentDataId\":\"" + dataId + "\",\"title\":\"\",\"sort\":0}}");
        DesignedFormCaseJobsTest.rest("/bpm/process/start", "{\"appName\":\"collaboration\",\"data\":{\"templateCode\":\"LNK-" + run + "\",\"masterId\":\"" + dataId + "\"}}");
        List<CtpAffair> pending = DBAgent.find("from CtpAffair where formRecordid = :r and state = 3", Collections.singletonMap("r", (Object) dataId));
        assertEquals(1, pending.size());

        String found = ajax("dataRelationManager", "findByDataRelationIds", "[{\"affairId\":\"" + pending.get(0).getId()
                + "\",\"activityId\":\"n1\",\"poIds\":[\"" + poId + "\"]}]");
        assertTrue(found, found.contains("http://127.0.0.1:1/p?t=ink+pens"));
    }
}
