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

    private static String ajax(String manager, String method, String arguments) throws Exception {
        return call(request("POST", "/ajax.do", "method", "ajaxAction", "managerName", manager, "managerMethod", method,
                "arguments", arguments)).getContentAsString();
    }

    private static CtpTemplate template() throws Exception {
        return RunningProgram.<com.rentedex.ctp.common.template.manager.TemplateManager>bean("templateManager")
                .getTempleteByTemplateNumber(number);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFormSectionShowsTheTemplateOfTheForm() throws Exception {
        RunningProgram.asAdmin();
        CtpTemplate template = template();
        String section = "{\"myform\":{\"sectionName\":\"" + name + " section\",\"column\":\"\",\"templateId\":\"" + template.getId()
                + "\",\"authValue\":\"Member|" + RunningProgram.asAdmin().getId() + "\"}}";
        call(request("POST", "/form/formSection.do", "method", "save", "_json_params", section));
        List<com.rentedex.ctp.form.po.FormSection> sections = RunningProgram
                .<com.rentedex.ctp.form.modules.formSection.FormSectionManager>bean("formSectionManager").getFormSection4Column(template.getId());
        assertEquals(1, sections.size());
        MockHttpServletRequest page = request("GET", "/form/formSection.do", "method", "formTemplate", "sectionId",
                String.valueOf(sections.get(0).getId()), "templateId", String.valueOf(template.getId()));
        call(page);
        List<java.util.Map<String, String>> shown = (List<java.util.Map<String, String>>) page.getAttribute("templateList");
        assertEquals(1, shown.size());
        assertEquals(name, shown.get(0).get("formName"));
        assertEquals(String.valueOf(template.getId()), page.getAttribute("templateId"));
    }

    @Test
    public void aBusinessMapLinkingTheTemplateIsSavedThroughAjax() throws Exception {
        RunningProgram.asAdmin();
        String map = name + " map";
        assertEquals("false", ajax("bizMapManager", "checkExistsNameForAjax", "[\"" + map + "\"]"));
        ajax("bizMapManager", "saveBizMapForAjax", "[{\"name\":\"" + map + "\",\"layoutType\":\"1\",\"canvas\":{\"width\":\"800\",\"height\":\"600\"},"
                + "\"croopArray\":[{\"x1\":\"0\",\"y1\":\"0\",\"x2\":\"100\",\"y2\":\"50\",\"w\":\"100\",\"h\":\"50\","
                + "\"extendParam\":{\"linkType\":\"1\",\"linkId\":\"" + template().getId() + "\"}}]}]");
        assertEquals("true", ajax("bizMapManager", "checkExistsNameForAjax", "[\"" + map + "\"]"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theFieldDesignerListsTheOfficialDocumentElementsByName() throws Exception {
        RunningProgram.asAdmin();
        call(request("GET", "/form/formDesign.do", "method", "index", "formId", String.valueOf(form.getId())));
        MockHttpServletRequest page = request("GET", "/form/fieldDesign.do", "method", "designMappingField",
                "conditionType", "elementfieldName", "conditionValue", "subject");
        call(page);
        List<com.rentedex.ctp.form.util.infopath.ElementUtil.GovDocElement> lists =
                (List<com.rentedex.ctp.form.util.infopath.ElementUtil.GovDocElement>) page.getAttribute("lists");
        assertFalse(lists.isEmpty());
        assertTrue(lists.get(0).getCode().contains("subject"));
        assertNotNull(lists.get(0).getName());
    }
}
