package com.rentedex.ctp.form;

import static com.rentedex.ctp.common.init.RunningProgram.call;
import static com.rentedex.ctp.common.init.RunningProgram.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;

import java.util.List;

import javax.servlet.ServletException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormSerialNumberBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.modules.serialNumber.SerialNumberManager;
import com.rentedex.ctp.form.po.FormSerialNumber;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.JDBCAgent;

/** The form controllers as the program registers them (spring-form.xml), asked as the form administrator (the unit
 *  administrator holding FormAdmin: the roles of the designer's and form list's pages, @CheckRoleAccess). */
public class FormControllersTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private static User admin() throws Exception {
        User admin = RunningProgram.asFormAdmin();
        admin.setLoginAccount(admin.getAccountId());
        return admin;
    }

    private static MockHttpServletResponse get(MockHttpServletRequest request, String view) throws Exception {
        admin();
        MockHttpServletResponse response = call(request);
        assertEquals(200, response.getStatus());
        assertEquals("/WEB-INF/jsp/" + view + ".jsp", response.getForwardedUrl());
        return response;
    }

    @Test
    public void triggerSettingPagesCarryTheForm() throws Exception {
        String[][] pages = { { "/form/formTriggerCreateMember.do", "createMember", "ctp/form/trigger/createMember/createMember" },
                { "/form/formTriggerUpdateMember.do", "updateMember", "ctp/form/trigger/updateMember/updateMember" },
                { "/form/formTriggerCreateVjoin.do", "createVjoin", "ctp/form/trigger/vjoin/create/createVjoin" },
                { "/form/formTriggerCreateVjoinMember.do", "createMember", "ctp/form/trigger/vjoin/createMember/createMember" },
                { "/form/formTriggerUpdateVjoinAccount.do", "updateAccount", "ctp/form/trigger/vjoin/updateAccount/updateAccount" } };
        for (String[] page : pages) {
            MockHttpServletRequest request = request("GET", page[0], "method", page[1], "formId", "42");
            get(request, page[2]);
            assertEquals("42", request.getAttribute("formId"));
        }
        MockHttpServletRequest request = request("GET", "/form/formTriggerVjoin4CAP4.do", "method",
                "triggerFillCreateVjoin4MemberBack", "formId", "42", "createMemberFillBackValue", "");
        get(request, "ctp/form/trigger/vjoin/create/fillMemberBackSet");
        assertEquals("", request.getAttribute("oldFillBackValue"));
    }

    @Test
    public void staticAndUpgradePages() throws Exception {
        get(request("GET", "/staticFile.do", "method", "getUnflowSearchHelp"), "ctp/form/staticFile/unflowSearchHelp");
        get(request("GET", "/formUpdate.do", "method", "customName"), "ctp/form/upgrade/formCustomNameUpdate");
        MockHttpServletRequest request = request("GET", "/formUpgrade.do", "method", "toUpgrade");
        get(request, "ctp/form/upgrade/formUpgrade");
        assertEquals(Boolean.FALSE, request.getAttribute("viewUpgradeing"));
    }

    @Test
    public void aSavedSerialNumberIsShown() throws Exception {
        FormSerialNumberBean bean = new FormSerialNumberBean();
        bean.setId(System.currentTimeMillis());
        bean.setVariableName("order no");
        bean.setPrefix("PO-");
        bean.setAccountId(-1730833917365171641L);
        bean.setValue(1L);
        // as saveSerialNumberInfo does: the row, then the cache
        SerialNumberManager manager = RunningProgram.bean("serialNumberManager");
        manager.saveOrUpdate(bean);
        RunningProgram.<FormCacheManager>bean("formCacheManager").addFormSerialNumberBean(bean.getId(), bean);

        MockHttpServletRequest request = request("GET", "/serialNumber.do", "method", "showSerialNumberView",
                "id", bean.getId().toString(), "type", "edit");
        get(request, "/ctp/form/serial/showSerialNumberShow");
        FormSerialNumber shown = (FormSerialNumber) request.getAttribute("ffmyfrm");
        assertEquals("order no", shown.getVariableName());
        assertEquals("PO-", shown.getPrefix());

        admin();
        call(request("POST", "/serialNumber.do", "method", "deleteSerialNumber", "id", bean.getId().toString()));
        assertNull(manager.querySerialNumberById(bean.getId()));
    }

    @Test
    public void aSectionOfAnotherUserIsNotDeleted() throws Exception {
        get(request("GET", "/form/formSection.do", "method", "desc"), "/ctp/form/section/desc");
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("replace into form_section (ID, SECTION_NAME, CREATE_USER, SECTION_TYPE) values (7201, 'orders', 99, 0)");
        } finally {
            agent.close();
        }
        try {
            admin();
            call(request("POST", "/form/formSection.do", "method", "delete", "ids", "7201"));
            fail("deleted a section of another user");
        } catch (ServletException e) {
            assertTrue(e.getCause() instanceof BusinessException);
        }
        agent = new JDBCAgent(true, true);
        try {
            agent.execute("select ID from form_section where ID = 7201");
            assertEquals(1, agent.resultSetToList().size());
        } finally {
            agent.close();
        }
    }

    /** the form the designer has open: kept in the session, as the filter binds it to the thread */
    private static MockHttpServletRequest editing(FormBean form, MockHttpServletRequest request) throws Exception {
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("CURRENT_EDIT_FORM_" + admin().getId(), form);
        request.setSession(session);
        AppContext.putThreadContext("THREAD_CONTEXT_SESSION_KEY", session);
        return request;
    }

    private static FormBean form(long id) {
        FormBean form = new FormBean();
        form.setId(id);
        form.setFormType(Enums.FormType.processesForm.getKey());
        return form;
    }

    @Test
    public void designPagesShowTheEditedForm() throws Exception {
        FormBean form = form(7001L);
        MockHttpServletRequest request = editing(form, request("GET", "/form/formDesign.do", "method", "design"));
        get(request, "ctp/form/design/formDesign");
        assertSame(form, request.getAttribute("formBean"));
        assertEquals(0, request.getAttribute("subTableSize"));

        request = editing(form, request("GET", "/form/queryDesign.do", "method", "queryIndex", "type", "1"));
        get(request, "ctp/form/design/queryDesign/queryDesign");
        assertSame(form, request.getAttribute("formBean"));
        assertEquals("1", request.getAttribute("formType"));

        request = editing(form, request("GET", "/form/authDesign.do", "method", "formDesignHighAuthSlave"));
        get(request, "ctp/form/design/authDesign/designHighAuthSlave");
        assertSame(form, request.getAttribute("fb"));
    }

    @Test
    public void triggerTimeStartsAtTheWorkDay() throws Exception {
        MockHttpServletRequest request = request("GET", "/form/triggerDesign.do", "method", "triggerDateTimeSet");
        get(request, "ctp/form/design/triggerDesign/timeset");
        String time = (String) request.getAttribute("timeQuartz");
        assertFalse(time, time.startsWith("0"));
        request = request("GET", "/formRelationView.do", "method", "triggerDateTimeSet");
        get(request, "ctp/form/design/triggerDesign/timeset");
        assertEquals(time, request.getAttribute("timeQuartz"));
    }

    @Test
    public void aCustomConditionFunctionReturnsBoolean() throws Exception {
        MockHttpServletRequest request = request("GET", "/formFormula.do", "method", "formulaFunctionDesign",
                "componentType", "componentType_condition", "fieldName", "field0001");
        get(request, "ctp/form/formula/editCustomFunction");
        assertEquals(FormulaEnums.CustomFunctionType.BOOLEAN.getKey(), request.getAttribute("formulaType"));
        assertEquals(0L, request.getAttribute("formId"));
    }

    @Test
    public void subLineSizeOutOfRangeFallsBackTo20() throws Exception {
        FormBean form = form(7002L);
        form.setOnceShowSubLineSize(5000);
        RunningProgram.<FormCacheManager>bean("formCacheManager").getForms().put(form.getId(), form);
        MockHttpServletRequest request = request("GET", "/form/formList.do", "method", "setOnceShowSubLineSize", "formId", "7002");
        get(request, "ctp/form/design/onceShowSubLineSize");
        assertEquals(20, request.getAttribute("subLineSize"));
        assertEquals(20, form.getOnceShowSubLineSize());
    }

    @Test
    public void dateVariablesForADateField() throws Exception {
        MockHttpServletRequest request = request("GET", "/component.do", "method", "dateTimeFieldSetting", "inputType", "date");
        get(request, "ctp/form/component/dateTimeFieldSetting");
        List<?> vars = (List<?>) request.getAttribute("dateVarList");
        assertFalse(vars.isEmpty());
        request = request("GET", "/lightForm.do", "method", "formDataDetail", "moduleId", "12", "moduleType", "37");
        get(request, "ctp/form/lightForm/lightContentData");
        assertEquals(12L, request.getAttribute("moduleId"));
        assertEquals(-1L, request.getAttribute("rightId"));
    }

    @Test
    public void formListOfAFormType() throws Exception {
        MockHttpServletRequest request = request("GET", "/form/formList.do", "formType", "2", "name", "order");
        get(request, "ctp/form/design/formListShow");
        assertEquals(2, request.getAttribute("formType"));
        assertEquals("customerForm", request.getAttribute("property"));
        assertEquals("order", request.getAttribute("name"));
        assertNotNull(request.getAttribute("formTemplateCategorysJson"));
    }

    @Test
    public void helpInfoCountsMyFormsOfAType() throws Exception {
        long me = admin().getId();
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("delete from form_owner where FORM_ID in (7101, 7102)");
            agent.execute("delete from form_definition where ID in (7101, 7102)");
        } finally {
            agent.close();
        }
        // the flow forms of mine made before (by the designer's tests)
        MockHttpServletRequest before = request("GET", "/form/formList.do", "method", "helpInfo", "formType", "1");
        get(before, "ctp/form/design/helpinfo");
        agent = new JDBCAgent(true, true);
        try {
            agent.execute("replace into form_definition (ID, NAME, FORM_TYPE, STATE, MODIFY_TIME) values (7101, 'leave', 1, 2, now()), (7102, 'stock', 2, 2, now())");
            agent.execute("insert into form_owner (ID, FORM_ID, OWNER_ID, ORG_ACCOUNT_ID) values (7101, 7101, " + me + ", 1), (7102, 7102, " + me + ", 1)");
        } finally {
            agent.close();
        }
        MockHttpServletRequest request = request("GET", "/form/formList.do", "method", "helpInfo", "formType", "1");
        get(request, "ctp/form/design/helpinfo");
        assertEquals("1", request.getAttribute("formtype"));
        assertEquals((Integer) before.getAttribute("size") + 1, request.getAttribute("size"));
    }

    @Test
    public void ajaxTellsNobodyEditsAForm() throws Exception {
        admin();
        MockHttpServletResponse response = call(request("POST", "/ajax.do", "managerName", "formDesignManager",
                "managerMethod", "getEditFormMember", "arguments", "[7003]"));
        assertEquals("\"0\"", response.getContentAsString());
    }

    private static String lock(String ids) throws Exception {
        return call(request("POST", "/ajax.do", "managerName", "formManager", "managerMethod", "setLockReturnString",
                "arguments", "[7001, \"" + ids + "\", 0]")).getContentAsString();
    }

    @Test
    public void aRowLockedByOneUserIsRefusedToAnother() throws Exception {
        long adminId = admin().getId();
        assertEquals("\"1\"", lock("9101"));

        User other = new User();
        other.setId(123L);
        other.setLoginAccount(admin().getAccountId());
        AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", other);
        String holder = RunningProgram.<OrgManager>bean("orgManager").getMemberById(adminId).getName();
        assertEquals("\"" + holder + "\"", lock("9102,9101"));

        admin();
        assertEquals("\"1\"", lock("9102"));
        RunningProgram.<FormManager>bean("formManager").unLock(7001L, "9101,9102", 0L);
    }

    @Test
    public void aFlowTemplateSavedInTheBindDesignerKeepsItsProcessInTheEditingBatch() throws Exception {
        FormBean form = form(System.nanoTime());
        long batch = System.nanoTime();
        form.getBind().putExtraAttr("batchId", batch);
        java.util.Map<String, String> set = new java.util.HashMap<String, String>();
        set.put("subject", "Leave");
        set.put("process_xml", com.rentedex.ctp.workflow.WorkflowJobsTest.leaveProcessXml());
        MockHttpServletRequest request = editing(form, request("POST", "/form/bindDesign.do", "method", "saveFlowTemplate", "_json_params",
                com.rentedex.ctp.util.json.JSONUtil.toJSONString(java.util.Collections.singletonMap("templateNameSet", set))));
        call(request);
        List<com.rentedex.ctp.common.po.template.CtpTemplate> templates = form.getBind().getFlowTemplateList();
        assertEquals(1, templates.size());
        com.rentedex.ctp.workflow.po.ProcessTemplete process = com.rentedex.ctp.util.DBAgent.get(
                com.rentedex.ctp.workflow.po.ProcessTemplete.class, templates.get(0).getWorkflowId());
        assertEquals(Long.valueOf(batch), process.getBatchId());
        assertTrue(process.getWorkflow(), process.getWorkflow().contains("shenpi"));
    }
}
