package com.rentedex.ctp.form;

import static com.rentedex.ctp.common.init.RunningProgram.call;
import static com.rentedex.ctp.common.init.RunningProgram.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.init.FormDesigner;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignInterface;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.rest.RestProgram;
import com.rentedex.ctp.workflow.WorkflowJobsTest;

/**
 * The jobs of a form made through the designer (FormDesigner: an InfoPath template uploaded, opened in the designer,
 * a flow template bound, saved): the form itself, its collaboration template, the form list's actions and the
 * designer's tabs on it.
 */
public class DesignedFormJobsTest {

    private static String name;
    private static String number;
    private static FormBean form;

    @BeforeClass
    public static void design() throws Exception {
        RunningProgram.start();
        String run = String.valueOf(System.currentTimeMillis() % 100000000L);
        name = "order" + run;
        number = "ORDER-" + run;
        form = FormDesigner.designFlowForm(name, number, WorkflowJobsTest.leaveProcessXml(), "title", "amount");
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    @Test
    public void theDesignerMakesTheFormOfTheTemplateWithItsTablesAndView() throws Exception {
        assertEquals(Enums.FormType.processesForm.getKey(), form.getFormType());
        assertEquals(Enums.FormStateEnum.published.getKey(), form.getState());
        assertEquals("title", form.getMasterTableBean().getFields().get(0).getDisplay());
        assertEquals(2, form.getMasterTableBean().getFields().size());
        assertEquals(1, form.getSubTableBean().size());
        assertEquals(2, form.getSubTableBean().get(0).getFields().size());
        assertEquals(1, form.getFormViewList().size());
        // the add, update and show authorities of the first view
        assertEquals(3, form.getFormViewList().get(0).getOperations().size());
        // kept in the database: loaded again from its definition
        FormCacheManager cache = RunningProgram.bean("formCacheManager");
        assertEquals(name, cache.initForm(form.getId()).getFormName());
    }

    @Test
    public void theBoundFlowTemplateIsACollaborationTemplateFoundByItsNumber() throws Exception {
        RestProgram.start();
        String answer = RestProgram.ok(RestProgram.get("/bpm/template/workfolwId?templateCode=" + number));
        assertTrue(answer, answer.matches("(?s).*\"processId\"\\s*:\\s*\"-?\\d+\".*"));
        answer = RestProgram.ok(RestProgram.get("/bpm/template/definition?templateCode=" + number));
        assertTrue(answer, answer.contains("shenpi"));
        CtpTemplate template = RunningProgram.<com.rentedex.ctp.common.template.manager.TemplateManager>bean("templateManager")
                .getTempleteByTemplateNumber(number);
        assertEquals(name, template.getSubject());
        assertEquals(Integer.valueOf(com.rentedex.ctp.common.ModuleType.collaboration.getKey()), template.getModuleType());
    }

    @Test
    public void theFormListDisablesAndEnablesTheForm() throws Exception {
        RunningProgram.asAdmin();
        FormCacheManager cache = RunningProgram.bean("formCacheManager");
        call(request("POST", "/form/formList.do", "method", "disableForm", "id", String.valueOf(form.getId())));
        assertEquals(Enums.FormUseFlagEnum.disabled.getKey(), cache.getForm(form.getId()).getUseFlag());
        call(request("POST", "/form/formList.do", "method", "ableForm", "id", String.valueOf(form.getId())));
        assertEquals(Enums.FormUseFlagEnum.enabled.getKey(), cache.getForm(form.getId()).getUseFlag());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theTriggerTabOffersTheMemberActionsOnlyWithTheAdvancedFormPlugin() throws Exception {
        RunningProgram.asAdmin();
        call(request("GET", "/form/formDesign.do", "method", "index", "formId", String.valueOf(form.getId())));
        MockHttpServletRequest tab = request("GET", "/form/triggerDesign.do", "method", "index");
        call(tab);
        boolean message = false;
        boolean member = false;
        for (FormTriggerActionDesignInterface action : (List<FormTriggerActionDesignInterface>) tab.getAttribute("actionList")) {
            message |= "message".equals(action.getId());
            member |= "createMember".equals(action.getId());
        }
        assertTrue(message);
        // no licence: the formAdvanced plugin is off
        assertFalse(member);
        assertNotNull(RunningProgram.bean("triggerCreateMemberAction"));
    }
}
