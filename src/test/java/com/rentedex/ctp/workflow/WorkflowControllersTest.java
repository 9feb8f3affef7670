package com.rentedex.ctp.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

import javax.servlet.ServletException;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.formula.enums.DataType;
import com.rentedex.ctp.common.formula.enums.FormulaType;
import com.rentedex.ctp.common.formula.manager.FormulaManager;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.po.formula.Formula;
import com.rentedex.ctp.common.po.formula.FormulaParam;
import com.rentedex.ctp.common.web.util.WebUtil;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.workflow.po.ProcessTemplete;
import com.rentedex.ctp.workflow.messageRule.bo.MessageRuleVO;

/** The workflow and formula controllers of spring-wf.xml, served by the running program. */
public class WorkflowControllersTest {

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

    private static MockHttpServletRequest served(String url, String... params) throws Exception {
        MockHttpServletRequest request = RunningProgram.request("GET", url, params);
        MockHttpServletResponse response = RunningProgram.call(request);
        assertEquals(200, response.getStatus());
        return request;
    }

    /** a constant "wfTest<n>" of text type, saved through the formula manager (table ctp_formula) */
    private static Formula constant(String value, String... params) throws Exception {
        return constant(DataType.String, "\"" + value + "\"", params);
    }

    private static Formula constant(DataType type, String expression, String... params) throws Exception {
        Formula f = new Formula();
        f.setFormulaName("wfTest" + System.nanoTime());
        f.setFormulaAlias(f.getFormulaName());
        f.setFormulaType(FormulaType.Constant.getKey());
        f.setDataType(type.getKey());
        f.setReturnType(type.getKey());
        f.setFormulaExpression(expression);
        f.setState(0);
        List<FormulaParam> list = new ArrayList<FormulaParam>();
        for (String p : params) {
            FormulaParam param = new FormulaParam();
            param.setName(p);
            list.add(param);
        }
        f.setParams(list);
        WebUtil.setRequest(RunningProgram.request("POST", "/ajax.do"));
        RunningProgram.<FormulaManager>bean("formulaManager").saveFormula(f);
        return f;
    }

    @Test
    public void formulaSetParamsShowsTheSavedFormulasParameters() throws Exception {
        Formula f = constant("x", "amount", "rate");
        MockHttpServletRequest request = served("/formula.do", "method", "setParams", "id", f.getId().toString());
        List<FormulaParam> params = (List<FormulaParam>) request.getAttribute("params");
        assertEquals(Arrays.asList("amount", "rate"), Arrays.asList(params.get(0).getName(), params.get(1).getName()));
        assertEquals(1, DBAgent.find("from Formula where id = :id", Collections.singletonMap("id", f.getId())).size());
    }

    @Test
    public void customFunctionListsTheSystemVariablesOfTheFieldType() throws Exception {
        Formula f = constant("y");
        List<Formula> vars = (List<Formula>) served("/customFunction.do", "method", "showSystemVariables", "fieldType", "text")
                .getAttribute("systemVariablesList");
        boolean found = false;
        for (Formula v : vars) {
            found |= v.getId().equals(f.getId());
            assertEquals(Integer.valueOf(DataType.String.getKey()), v.getReturnType());
        }
        assertTrue(found);
    }

    @Test
    public void customFunctionListsTheNumericSystemVariablesForANumberField() throws Exception {
        Formula f = constant(DataType.Numberic, "1");
        for (String fieldType : new String[] { "number", "number:field0001" }) {
            List<Formula> vars = (List<Formula>) served("/customFunction.do", "method", "showSystemVariables", "fieldType", fieldType)
                    .getAttribute("systemVariablesList");
            boolean found = false;
            for (Formula v : vars) {
                found |= v.getId().equals(f.getId());
            }
            assertTrue(fieldType, found);
        }
    }

    @Test
    public void constantsSavedInABatchAreListedAsVariablesOfTheirType() throws Exception {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("formulaName", "wfBatch" + System.nanoTime());
        row.put("formulaAlias", row.get("formulaName"));
        row.put("dataType", String.valueOf(DataType.String.getKey()));
        row.put("formulaExpression", "\"z\"");
        row.put("state", "0");
        row.put("creator", "admin");
        ObjectMapper json = new ObjectMapper();
        RunningProgram.as("group-admin"); // the formulas' roles (@CheckRoleAccess): group or unit administrator, form administrator
        RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "method", "ajaxAction", "managerName", "formulaManager",
                "managerMethod", "saveConstantBatch", "arguments", json.writeValueAsString(Collections.singletonList(json.writeValueAsString(Collections.singletonList(row))))));
        List<Formula> vars = (List<Formula>) served("/customFunction.do", "method", "showSystemVariables", "fieldType", "text")
                .getAttribute("systemVariablesList");
        boolean found = false;
        for (Formula v : vars) {
            found |= v.getFormulaName().equals(row.get("formulaName"));
        }
        assertTrue(found);
    }

    @Test
    public void aBatchOfConstantsWithARowMissingItsExpressionSavesNoneOfThem() throws Exception {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (String expression : new String[] { "\"x\"", "", "\"y\"" }) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("formulaName", "wfBatch" + System.nanoTime());
            row.put("formulaAlias", row.get("formulaName"));
            row.put("dataType", String.valueOf(DataType.String.getKey()));
            row.put("formulaExpression", expression);
            row.put("state", "0");
            row.put("creator", "admin");
            rows.add(row);
        }
        ObjectMapper json = new ObjectMapper();
        RunningProgram.as("group-admin"); // the formulas' roles (@CheckRoleAccess)
        boolean refused;
        try {
            refused = RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "method", "ajaxAction", "managerName", "formulaManager",
                    "managerMethod", "saveConstantBatch", "arguments", json.writeValueAsString(Collections.singletonList(json.writeValueAsString(rows)))))
                    .getStatus() >= 500;
        } catch (Exception e) {
            refused = true;
        }
        assertTrue(refused);
        List<Formula> vars = (List<Formula>) served("/customFunction.do", "method", "showSystemVariables", "fieldType", "text")
                .getAttribute("systemVariablesList");
        for (Formula v : vars) {
            for (Map<String, Object> row : rows) {
                assertTrue(v.getFormulaName(), !v.getFormulaName().equals(row.get("formulaName")));
            }
        }
    }

    @Test
    public void functionPagesListTheAnnotatedFunctions() throws Exception {
        // no bean of the build carries @Function: both pages list none
        assertEquals(0, ((List<?>) served("/function.do").getAttribute("functions")).size());
        assertEquals(0, ((List<?>) served("/customFunction.do").getAttribute("functions")).size());
    }

    @Test
    public void messageRuleIsSavedAndShown() throws Exception {
        String subject = "wf rule " + System.nanoTime();
        RunningProgram.call(RunningProgram.request("POST", "/messageRule.do", "method", "saveOrUpdate", "_json_params",
                "{\"messageRule\":{\"messageSubject\":\"" + subject + "\",\"messageType\":\"1\",\"receivers\":\"currentNode\",\"messageMode\":\"pc\"}}"));
        List<?> ids = DBAgent.find("select id from MessageRule where messageSubject = :s", Collections.singletonMap("s", subject));
        assertEquals(1, ids.size());

        MockHttpServletRequest request = served("/messageRule.do", "method", "messageRuleDetail", "ruleId", ids.get(0).toString());
        assertEquals(subject, ((MessageRuleVO) request.getAttribute("rule")).getMessageSubject());
        assertEquals(Boolean.FALSE, request.getAttribute("hasSms"));
    }

    @Test
    public void dynamicFormConfigTellsWhetherTheUserIsFormAdmin() throws Exception {
        assertEquals("0", served("/wfDynamicForm.do").getAttribute("isFormManager"));
    }

    @Test
    public void simulationStopsAtTheLicenceCheck() throws Exception {
        // the workflow plugin and system flags need a licence; the program has none
        try {
            RunningProgram.call(RunningProgram.request("GET", "/simulation.do", "method", "list"));
            fail("simulation without a licence");
        } catch (ServletException e) {
            // the first use of SysFlag fails in its licence read; later uses find the class not initialised
            String chain = "";
            for (Throwable t = e; t != null; t = t.getCause()) {
                chain += t + "\n";
            }
            assertTrue(chain, chain.contains(InfrastructureException.class.getName()));
        }
    }

    @Test
    public void formulaManagerAnswersTheAjaxWhiteList() throws Exception {
        Formula f = constant("z");
        RunningProgram.as("group-admin"); // the formulas' roles (@CheckRoleAccess)
        MockHttpServletResponse response = RunningProgram.call(RunningProgram.request("POST", "/ajax.do",
                "managerName", "formulaManager", "managerMethod", "getFormula", "arguments", "[" + f.getId() + "]"));
        assertTrue(response.getContentAsString().contains(f.getFormulaName()));
    }

    @Test
    public void enumBranchRepairOfAllEndsAndIsNotLeftRunning() throws Exception {
        assertEquals(Boolean.FALSE, served("/workflowUpgrade.do", "method", "upgradeEnumBranch", "action", "doUpgrade").getAttribute("isRuning"));
    }

    @Test
    public void subProcessSettingCountsTheTemplatesOfTheForm() throws Exception {
        long formId = System.nanoTime();
        for (int i = 0; i < 2; i++) {
            ProcessTemplete t = new ProcessTemplete();
            t.setIdIfNew();
            t.setAppId(formId);
            t.setProcessName("wf test " + i);
            t.setWorkflow("<ps/>");
            t.setState(0);
            DBAgent.save(t);
        }
        assertEquals(2, served("/subProcess.do", "method", "editSubProcessSetting", "formId", String.valueOf(formId)).getAttribute("maxNewflowNum"));
    }

    @Test
    public void enumBranchUpgradeRewritesAnOldEnumValueOfARunningProcessToItsItem() throws Exception {
        com.rentedex.ctp.common.ctpenumnew.manager.EnumManager enums = RunningProgram.bean("enumManagerNew");
        com.rentedex.ctp.common.po.ctpenumnew.CtpEnum e = new com.rentedex.ctp.common.po.ctpenumnew.CtpEnum();
        e.setIdIfNew();
        e.setEnumname("wf-upgrade-enum");
        e.setEnumtype(0);
        e.setParentId(0L);
        enums.saveEnum(e);
        com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem item = new com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem();
        item.setIdIfNew();
        item.setEnumvalue("2");
        item.setShowvalue("outside");
        enums.saveEnumItem(e.getId(), com.rentedex.ctp.common.ctpenumnew.Enums.EnumTreeNodeType.ENUMNODE.getKey(), item);

        long formId = System.nanoTime();
        com.rentedex.ctp.form.bean.FormFieldBean field = new com.rentedex.ctp.form.bean.FormFieldBean("field0001", "kind", "VARCHAR", "select");
        field.setEnumId(e.getId());
        com.rentedex.ctp.form.bean.FormTableBean table = new com.rentedex.ctp.form.bean.FormTableBean();
        table.setTableName("formmain_" + formId);
        table.setTableType(com.rentedex.ctp.form.util.Enums.TableType.MASTER.getKey());
        field.setOwnerTableName(table.getTableName());
        table.addFormField(field);
        com.rentedex.ctp.form.bean.FormBean form = new com.rentedex.ctp.form.bean.FormBean();
        form.setId(formId);
        form.setFormName("kinds");
        form.addTable(table);
        RunningProgram.<com.rentedex.ctp.form.service.FormCacheManager>bean("formCacheManager").getForms().put(formId, form);

        String processId = String.valueOf(System.nanoTime());
        net.brirozo.bpm.definition.BPMProcess process = net.brirozo.bpm.definition.BPMProcess.fromXML(WorkflowJobsTest.leaveProcessXml());
        process.setId(processId);
        process.setIndex(processId);
        process.getStart().setRentedexPolicy(new net.brirozo.bpm.definition.BPMRentedexPolicy("collaboration", "发起"));
        process.getStart().getRentedexPolicy().setFormApp(String.valueOf(formId));
        ((net.brirozo.bpm.definition.BPMTransition) process.getLinks().get(0)).setFormCondition("compareField('==',field0001,'2')");
        com.rentedex.ctp.workflow.dao.IProcessRunningDao running = RunningProgram.bean("processRunningDao");
        running.addProcess(process, null);

        served("/workflowUpgrade.do", "method", "upgradeEnumBranch", "action", "doUpgrade", "processId", processId);
        net.brirozo.bpm.definition.BPMTransition link = (net.brirozo.bpm.definition.BPMTransition) running.getProcess(processId).getLinks().get(0);
        assertEquals("compareField('==',field0001,'" + item.getId() + "')", link.getFormCondition());
    }
}
