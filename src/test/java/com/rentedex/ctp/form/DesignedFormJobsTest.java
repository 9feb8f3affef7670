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
import org.springframework.mock.web.MockHttpSession;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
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
        FormDesigner.open(name, 1, "title", "amount");
        FormDesigner.bindFlowTemplate(name, number, WorkflowJobsTest.leaveProcessXml());
        // the query tab: a query showing both master fields, granted to the administrator
        call(request("POST", "/form/queryDesign.do", "method", "querySave", "_json_params",
                "{\"queryName\":\"all orders\",\"showFieldNameList\":\"field0001,field0002\",\"showFieldList\":\"title,amount\"}"));
        FormBean editing = RunningProgram.<com.rentedex.ctp.form.service.FormManager>bean("formManager").getEditingForm();
        call(request("POST", "/form/queryDesign.do", "method", "queryAuthSave", "_json_params", "{\"selectedQueryId\":\""
                + editing.getFormQueryList().get(0).getId() + "\",\"authTo\":\"Member|" + AppContext.currentUserId() + "\"}"));
        // its phone settings: the first field shown, a count of the records as indicator
        call(request("POST", "/form/queryDesign.do", "method", "savePhoneQuerySet", "_json_params", "{\"queryIdForPhone\":\""
                + editing.getFormQueryList().get(0).getId() + "\",\"showFieldList4Phone\":\"title\",\"showFieldNameList4Phone\":\"field0001\","
                + "\"jsonData\":\"{\\\"indicatorList\\\":[{\\\"type\\\":\\\"IndicatorCount\\\",\\\"title\\\":\\\"orders\\\"}]}\",\"deleteFlag\":\"\"}"));
        form = FormDesigner.save(name);
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    /** the dynamic form settings of a flow form (wfDynamicForm.do saveDynamicFormMatchData) are kept when the form is saved, and shown */
    @Test
    public void theDynamicFormSettingsMadeWhileDesigningAreKeptWithTheSavedFormAndShown() throws Exception {
        String other = "dyn" + System.nanoTime() % 100000000L;
        FormDesigner.open(other, 1, "title");
        long editing = RunningProgram.<com.rentedex.ctp.form.service.FormManager>bean("formManager").getEditingForm().getId();
        call(request("POST", "/wfDynamicForm.do", "method", "saveDynamicFormMatchData", "_json_params", "{\"flowFormDataId\":[{\"dynamicField\":\""
                + form.getId() + "|field0001\",\"curFormField\":\"" + editing + "|field0001\",\"oper\":\"=\",\"rowOper\":\"\"}]}"));
        FormDesigner.save(other);
        // stored with the form (the designer's settings wait in a cache until then)
        List<?> kept = com.rentedex.ctp.util.DBAgent.find("from WFDynamicFormPO where currentFormDefinitionId = :f",
                java.util.Collections.singletonMap("f", (Object) editing));
        assertEquals(1, kept.size());
        // shown on the settings page (flowDynamicFormSet): every value its view prints is one the action sets
        MockHttpServletRequest page = request("GET", "/wfDynamicForm.do", "method", "flowDynamicFormSet", "formDefId", String.valueOf(editing));
        call(page);
        com.rentedex.ctp.workflow.dynamicform.bo.FIllbackVO setting = (com.rentedex.ctp.workflow.dynamicform.bo.FIllbackVO) ((List<?>) page.getAttribute("fv")).get(0);
        assertEquals(name, setting.getdFname());
        java.util.regex.Matcher printed = java.util.regex.Pattern.compile("\\$\\{(item|o)\\.(\\w+)\\}").matcher(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("src/main/webapp/WEB-INF/jsp/ctp/workflow/dynamicform/flowDynamicFormSet.jsp")), "UTF-8"));
        while (printed.find()) {
            assertNotNull(printed.group(), new org.springframework.beans.BeanWrapperImpl("item".equals(printed.group(1)) ? setting
                    : setting.getdFcurOption().get(0)).getPropertyValue(printed.group(2)));
        }
        // and deleted with the form from the form list (the unit administrator's, @CheckRoleAccess)
        RunningProgram.as("admin1");
        call(request("POST", "/form/formList.do", "method", "deleteForm", "id", String.valueOf(editing)));
        assertTrue(com.rentedex.ctp.util.DBAgent.find("from WFDynamicFormPO where currentFormDefinitionId = :f",
                java.util.Collections.singletonMap("f", (Object) editing)).isEmpty());
    }

    /** the dynamic form example (wfDynamicForm.do downdynamicTemplate) downloads, and the designer opens it as a form */
    @Test
    public void theDynamicFormExampleDownloadsAndOpensInTheDesigner() throws Exception {
        RestProgram.start();
        RunningProgram.as("admin1");
        MockHttpServletRequest download = request("GET", "/wfDynamicForm.do", "method", "downdynamicTemplate");
        download.addHeader("User-Agent", "Mozilla/5.0");
        byte[] example = call(download).getContentAsByteArray();
        String fileId = FormDesigner.upload("dynamicFormExample.xsn", example);
        RunningProgram.as("admin1"); // the designer is the unit administrator's
        assertTrue(call(request("GET", "/form/formDesign.do", "method", "index", "fileId", fileId, "formType", "1"))
                .getForwardedUrl().endsWith("formDesign.jsp"));
        FormBean opened = RunningProgram.<com.rentedex.ctp.form.service.FormManager>bean("formManager").getEditingForm();
        assertEquals("dynamicFormExample", opened.getFormName());
        assertEquals("department", opened.getMasterTableBean().getFields().get(0).getDisplay());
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
        // the view keeps the template's layout: the field boxes and the sub table's rows
        String view = form.getFormViewList().get(0).getFormViewContent();
        assertTrue(view, view.contains("@field0001@") && view.contains("<table class=\"xdRepeatingTable\" isGrid=\"true\" id=\""
                + form.getSubTableBean().get(0).getTableName() + "\"") && view.contains("<td>@field0003@</td>"));
        // the add, update and show authorities of the first view
        assertEquals(3, form.getFormViewList().get(0).getOperations().size());
        // kept in the database: loaded again from its definition
        FormCacheManager cache = RunningProgram.bean("formCacheManager");
        assertEquals(name, cache.initForm(form.getId()).getFormName());
    }

    /** a template bound with a grant to the member is among his form templates (REST template/formTemplates) and found by its subject */
    @Test
    public void theTemplateGrantedToTheMemberIsAmongHisFormTemplatesAndFoundByItsSubject() throws Exception {
        String granted = "granted" + System.nanoTime() % 100000000L;
        FormDesigner.openAs("admin1", granted, 1, "title"); // the designer's tabs are the unit administrator's (@CheckRoleAccess)
        call(request("GET", "/form/fieldDesign.do", "method", "baseInfo"));
        FormDesigner.bindFlowTemplate(granted, "GR-" + granted, WorkflowJobsTest.leaveProcessXml(), "auth", "Member|" + RestProgram.memberId);
        FormDesigner.save(granted);
        long category = RunningProgram.<com.rentedex.ctp.common.template.manager.TemplateManager>bean("templateManager")
                .getTempleteByTemplateNumber("GR-" + granted).getCategoryId();
        String offered = RestProgram.ok(RestProgram.get("/template/formTemplates?parentId=" + category)).replaceAll("\\s", "");
        assertTrue(offered, offered.contains("\"subject\":\"" + granted));
        String found = RestProgram.ok(RestProgram.call("POST", "/template/searchTemplates", "{\"subject\":\"" + granted + "\"}"));
        assertTrue(found, found.replaceAll("\\s", "").contains("\"subject\":\"" + granted));
        // the form's own template is granted to nobody
        assertFalse(RestProgram.ok(RestProgram.call("POST", "/template/searchTemplates", "{\"subject\":\"" + name + "\"}")).contains(name));
    }

    /** a template bound before its form has a category (saved with 0) takes the category the base info tab gives the reopened form, at its save */
    @Test
    public void aTemplateBoundBeforeTheFormHasItsCategoryFollowsTheCategoryOfTheSavedForm() throws Exception {
        String later = "later" + System.nanoTime() % 100000000L;
        FormDesigner.openAs("admin1", later, 1, "title");
        FormDesigner.bindFlowTemplate(later, "LT-" + later, WorkflowJobsTest.leaveProcessXml(), "auth", "Member|" + RestProgram.memberId);
        FormBean saved = FormDesigner.save(later);
        assertEquals(0, saved.getCategoryId());
        nameTheDatabase();
        call(request("GET", "/form/formDesign.do", "method", "index", "formId", String.valueOf(saved.getId())));
        call(request("GET", "/form/fieldDesign.do", "method", "baseInfo"));
        long category = FormDesigner.save(later).getCategoryId();
        String offered = RestProgram.ok(RestProgram.get("/template/formTemplates?parentId=" + category)).replaceAll("\\s", "");
        assertTrue(offered, category != 0 && offered.contains("\"subject\":\"" + later));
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

    /** the form list's disable and enable set the state of the form's bound template; its delete drops the form with
     *  its template (the form's templates, found by their body) */
    @Test
    public void theFormListDisablesAndDeletesTheFormWithItsTemplate() throws Exception {
        String run = String.valueOf(System.nanoTime() % 100000000L);
        FormBean doomed = FormDesigner.designFlowForm("doomed" + run, "DOOM-" + run, WorkflowJobsTest.leaveProcessXml(), "title");
        com.rentedex.ctp.common.template.manager.TemplateManager templates = RunningProgram.bean("templateManager");
        assertNotNull(templates.getTempleteByTemplateNumber("DOOM-" + run));
        RunningProgram.as("admin1"); // the form list is the unit administrator's (@CheckRoleAccess)
        call(request("POST", "/form/formList.do", "method", "disableForm", "id", String.valueOf(doomed.getId())));
        assertEquals(Integer.valueOf(com.rentedex.ctp.common.template.enums.TemplateEnum.State.invalidation.ordinal()),
                templates.getTempleteByTemplateNumber("DOOM-" + run).getState());
        call(request("POST", "/form/formList.do", "method", "ableForm", "id", String.valueOf(doomed.getId())));
        assertEquals(Integer.valueOf(0), templates.getTempleteByTemplateNumber("DOOM-" + run).getState());
        call(request("POST", "/form/formList.do", "method", "deleteForm", "id", String.valueOf(doomed.getId())));
        assertEquals(null, templates.getTempleteByTemplateNumber("DOOM-" + run));
    }

    /** a flow form saved as a draft (save4design state 0) has its bound template disabled; opened again and saved
     *  published (state 2), its template is enabled */
    @Test
    public void aDraftFlowFormPublishedInTheDesignerEnablesItsTemplate() throws Exception {
        String run = String.valueOf(System.nanoTime() % 100000000L);
        FormDesigner.open("draft" + run, 1, "title");
        FormDesigner.bindFlowTemplate("draft" + run, "DRAFT-" + run, WorkflowJobsTest.leaveProcessXml());
        call(request("POST", "/form/formDesign.do", "method", "save4design", "state", "0"));
        com.rentedex.ctp.common.template.manager.TemplateManager templates = RunningProgram.bean("templateManager");
        CtpTemplate template = templates.getTempleteByTemplateNumber("DRAFT-" + run);
        assertEquals(Integer.valueOf(com.rentedex.ctp.common.template.enums.TemplateEnum.State.invalidation.ordinal()), template.getState());
        long id = 0;
        for (FormBean saved : RunningProgram.<FormCacheManager>bean("formCacheManager").getForms().values()) {
            id = ("draft" + run).equals(saved.getFormName()) ? saved.getId() : id;
        }
        nameTheDatabase();
        call(request("GET", "/form/formDesign.do", "method", "index", "formId", String.valueOf(id)));
        FormDesigner.save("draft" + run);
        assertEquals(Integer.valueOf(com.rentedex.ctp.common.template.enums.TemplateEnum.State.normal.ordinal()),
                templates.getTempleteByTemplateNumber("DRAFT-" + run).getState());
    }

    @Test
    public void theFormListDisablesAndEnablesTheForm() throws Exception {
        RunningProgram.as("admin1");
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

    @Test
    public void theFieldDesignerGivesAFieldOfARoleFormTheRoleControlWhichTheSavedFormKeepsAndShowsAsTheRolesName() throws Exception {
        String role = "roles" + System.nanoTime() % 100000000L;
        FormDesigner.openAs("admin1", role, 1, "role"); // the field designer is the unit administrator's (@CheckRoleAccess)
        String field = RunningProgram.<com.rentedex.ctp.form.service.FormManager>bean("formManager").getEditingForm()
                .getMasterTableBean().getFields().get(0).getName();
        // the custom controls a role form (type 5) offers: the role control alone
        MockHttpServletRequest page = request("GET", "/form/fieldDesign.do", "method", "setCustomControl", "formType", "5", "fieldName", field);
        call(page);
        java.util.Map<?, ?> offered = (java.util.Map<?, ?>) page.getAttribute("allCustomExtend");
        assertTrue(String.valueOf(offered), offered.containsKey("34999"));
        ajax("formFieldCustomExtendManager", "saveOrUpdateCustomControl", "[{\"fieldName\":\"" + field + "\",\"select\":\"34999\"}]");
        FormBean saved = RunningProgram.<FormCacheManager>bean("formCacheManager").initForm(FormDesigner.save(role).getId());
        com.rentedex.ctp.form.bean.FormFieldExtendBean control = saved.getFieldBeanByName(field).getFormFieldExtend();
        assertEquals("34999", control.getKey());
        String manager = RunningProgram.<com.rentedex.ctp.organization.manager.OrgManager>bean("orgManager")
                .getRoleByName("DepManager", null).getShowName();
        assertEquals(manager + ",nobody", control.getCustomManager().getShowVal("DepManager,nobody"));
    }

    @Test
    public void theDataRelationCachedForANodeOfTheBoundFlowIsKeptWithItsProcessWhenTheTemplateIsSaved() throws Exception {
        String run = String.valueOf(System.nanoTime() % 100000000L);
        FormDesigner.open("related" + run, 1, "title");
        // the node's data relation page caches its relation (a document list) under a new key
        String cached = ajax("dataRelationManager", "cacheConfigs", "[{\"title\":\"docs\",\"objectId\":\"-1\",\"processId\":\"0\",\"activityId\":\"n1\"},"
                + "[{\"dataType\":5,\"dataTypeName\":\"doc\",\"title\":\"docs\"}]]");
        java.util.regex.Matcher key = java.util.regex.Pattern.compile("\"activityDataId\"\\s*:\\s*\"?(-?\\d+)").matcher(cached);
        assertTrue(cached, key.find());
        // which the designer names as the node's DR
        net.brirozo.bpm.definition.BPMProcess process = net.brirozo.bpm.definition.BPMProcess.fromXML(WorkflowJobsTest.leaveProcessXml());
        ((net.brirozo.bpm.definition.BPMHumenActivity) process.getActivityById("n1")).getRentedexPolicy().setDR(key.group(1) + "," + key.group(1));
        FormDesigner.bindFlowTemplate("related" + run, "REL-" + run, process.toDBXML((net.brirozo.bpm.engine.execute.BPMCase) null, false));
        FormDesigner.save("related" + run);
        Long workflowId = RunningProgram.<com.rentedex.ctp.common.template.manager.TemplateManager>bean("templateManager")
                .getTempleteByTemplateNumber("REL-" + run).getWorkflowId();
        List<?> kept = com.rentedex.ctp.util.DBAgent.find("select processId, activityId, title from DataRelationPO where activityDataId = :k",
                java.util.Collections.singletonMap("k", (Object) key.group(1)));
        assertEquals(1, kept.size());
        assertEquals(java.util.Arrays.asList(workflowId, "n1", "docs"), java.util.Arrays.asList((Object[]) kept.get(0)));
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
        // the administrator's sections (he made it)
        com.rentedex.ctp.form.po.FormSection made = null;
        for (com.rentedex.ctp.form.po.FormSection one : RunningProgram.<com.rentedex.ctp.form.modules.formSection.FormSectionManager>bean(
                "formSectionManager").getFormSection4Column(AppContext.currentUserId())) {
            made = (name + " section").equals(one.getSectionName()) ? one : made;
        }
        assertNotNull(made);
        MockHttpServletRequest page = request("GET", "/form/formSection.do", "method", "formTemplate", "sectionId",
                String.valueOf(made.getId()), "templateId", String.valueOf(template.getId()));
        call(page);
        List<java.util.Map<String, String>> shown = (List<java.util.Map<String, String>>) page.getAttribute("templateList");
        assertEquals(1, shown.size());
        assertEquals(name, shown.get(0).get("formName"));
        assertEquals(String.valueOf(template.getId()), page.getAttribute("templateId"));
    }

    @Test
    public void aBusinessMapLinkingTheTemplateIsSavedThroughAjax() throws Exception {
        RunningProgram.asFormAdmin(); // the business maps' role (@CheckRoleAccess)
        String map = name + " map";
        assertEquals("false", ajax("bizMapManager", "checkExistsNameForAjax", "[\"" + map + "\"]"));
        ajax("bizMapManager", "saveBizMapForAjax", "[{\"name\":\"" + map + "\",\"layoutType\":\"1\",\"canvas\":{\"width\":\"800\",\"height\":\"600\"},"
                + "\"croopArray\":[{\"x1\":\"0\",\"y1\":\"0\",\"x2\":\"100\",\"y2\":\"50\",\"w\":\"100\",\"h\":\"50\","
                + "\"extendParam\":{\"linkType\":\"1\",\"linkId\":\"" + template().getId() + "\"}}]}]");
        assertEquals("true", ajax("bizMapManager", "checkExistsNameForAjax", "[\"" + map + "\"]"));
    }

    /** a saved business map is renamed (updateBizMapForAjax), granted to a member (saveBizMapAuthForAjax) and deleted */
    @Test
    public void aSavedBusinessMapIsRenamedGrantedAndDeletedThroughAjax() throws Exception {
        long admin = RunningProgram.asFormAdmin().getId();
        String map = name + " plan" + System.nanoTime() % 100000L;
        String items = "\"canvas\":{\"width\":\"800\",\"height\":\"600\"},\"croopArray\":[{\"x1\":\"0\",\"y1\":\"0\",\"x2\":\"100\","
                + "\"y2\":\"50\",\"w\":\"100\",\"h\":\"50\",\"extendParam\":{\"linkType\":\"1\",\"linkId\":\"" + template().getId() + "\"}}]";
        ajax("bizMapManager", "saveBizMapForAjax", "[{\"name\":\"" + map + "\",\"layoutType\":\"1\"," + items + "}]");
        List<?> ids = com.rentedex.ctp.util.DBAgent.find("select id from CtpBizMap where name = :n", java.util.Collections.singletonMap("n", (Object) map));
        assertEquals(1, ids.size());
        String id = String.valueOf(ids.get(0));
        ajax("bizMapManager", "updateBizMapForAjax", "[{\"id\":\"" + id + "\",\"name\":\"" + map + " 2\",\"layoutType\":\"1\"," + items + "}]");
        assertEquals("false", ajax("bizMapManager", "checkExistsNameForAjax", "[\"" + map + "\"]"));
        assertEquals("true", ajax("bizMapManager", "checkExistsNameForAjax", "[\"" + map + " 2\"]"));
        ajax("bizMapManager", "saveBizMapAuthForAjax", "[{\"ids\":[\"" + id + "\"],\"member\":[\"Member|" + admin + "\"]}]");
        String auth = ajax("bizMapManager", "getBizMapAuthForAjax", "[\"" + id + "\"]");
        assertTrue(auth, auth.contains("Member|" + admin));
        ajax("bizMapManager", "deleteBizMapForAjax", "[[\"" + id + "\"]]");
        assertEquals("false", ajax("bizMapManager", "checkExistsNameForAjax", "[\"" + map + " 2\"]"));
    }

    /** the form query and statistics portlet categories (formSearchCategory, formStatsCategory) offer a unit's administrator the query and the report of a form he designed (in the unit's form category) */
    @Test
    public void theFormQueryAndStatisticsPortletCategoriesOfferTheFormsQueryAndReport() throws Exception {
        String other = "desk" + System.nanoTime() % 100000000L;
        RestProgram.start();
        String fileId = FormDesigner.upload(other + ".xsn", FormDesigner.template("title", "amount"));
        org.springframework.mock.web.MockHttpSession unit = RunningProgram.login("admin1", "123456");
        AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", unit.getAttribute("com.rentedex.current_user"));
        AppContext.putThreadContext("THREAD_CONTEXT_SESSION_KEY", unit);
        call(request("GET", "/form/formDesign.do", "method", "index", "fileId", fileId, "formType", "1"));
        call(request("POST", "/form/queryDesign.do", "method", "querySave", "_json_params",
                "{\"queryName\":\"" + other + " query\",\"showFieldNameList\":\"field0001\",\"showFieldList\":\"title\"}"));
        String queryId = String.valueOf(RunningProgram.<com.rentedex.ctp.form.service.FormManager>bean("formManager").getEditingForm()
                .getFormQueryList().get(0).getId());
        call(request("POST", "/form/queryDesign.do", "method", "queryAuthSave", "_json_params", "{\"selectedQueryId\":\"" + queryId
                + "\",\"authTo\":\"Member|" + AppContext.currentUserId() + "\"}"));
        // the report tab: a statistics of amount by title, granted to admin1
        designReport(other + " stats", 0);
        // the base information tab gives the form the unit's form category
        call(request("GET", "/form/fieldDesign.do", "method", "baseInfo"));
        long reportId = FormDesigner.save(other).getFormReportList().get(0).getReportDefinition().getId();
        String offered = ajax("shortCutManager", "getImagePortletLayoutList",
                "[{\"categoryKey\":\"formSearchCategory\",\"subCategoryKey\":\"Default unit forms\",\"spaceType\":\"person\"}]");
        assertTrue(offered, offered.contains("\"portletName\":\"" + other + " query\"")
                && offered.contains("queryResult.do?method=queryExc&hidelocation=false&type=query&queryId=" + queryId));
        offered = ajax("shortCutManager", "getImagePortletLayoutList",
                "[{\"categoryKey\":\"formStatsCategory\",\"subCategoryKey\":\"Default unit formsreport1\",\"spaceType\":\"person\"}]");
        assertTrue(offered, offered.contains("\"portletName\":\"" + other + " stats\"")
                && offered.contains("/report/queryReport.do?method=goIndexRight&type=query&reportId=" + reportId));
    }

    /** the report tab (/report/reportDesign.do index, reportSave) of the form being designed: a statistics of amount by title with its
     *  chart, as FormReportJobsTest designs it, the index-th of the form's reports, granted to the current user */
    private static void designReport(String reportName, int index) throws Exception {
        MockHttpServletRequest page = request("GET", "/report/reportDesign.do", "method", "index");
        call(page);
        java.util.regex.Matcher view = java.util.regex.Pattern.compile("id='view0' value='(-?\\d+)'.*?<option value='(-?\\d+)'")
                .matcher(String.valueOf(page.getAttribute("content")));
        assertTrue(view.find());
        call(request("POST", "/report/reportDesign.do", "method", "reportSave", "_json_params", "[{\"reportName\":\"" + reportName
                + "\",\"modifyIndex\":\"-1\",\"ccount\":\"0\",\"gent\":\"1\",\"view0\":\"" + view.group(1) + "\",\"showAuth0\":\""
                + view.group(2) + "\",\"reportHeadHidden\":\"field0001\",\"reportHeadNewTitleHidden\":\"title\",\"reportHeadDateTypeHidden\":\"\","
                + "\"showDataListHidden\":\"field0002\",\"showDataListNewTitleHidden\":\"amount\",\"showDataListStaticsTypeHidden\":\"sum\","
                + "\"columntype\":\" \",\"formattype\":\" \",\"formulastr\":\" \",\"enumchange\":\" \"},"
                + "{\"chartName\":\"amounts\",\"chartHeadHidden\":\"title\",\"chartDataHidden\":\"amount\"}]"));
        call(request("POST", "/report/reportDesign.do", "method", "reportSave", "_json_params", "{\"selectedReportId\":\"" + index + "\","
                + "\"selectedAuthId\":\"1\",\"authTo\":\"Member|" + AppContext.currentUserId() + "\"}"));
    }

    /** a field added to a saved form from a template with one more field (fieldDesign.do changeFormField, then the save) leaves its report
     *  under its own id */
    @Test
    public void aFieldAddedFromANewTemplateLeavesTheFormsReportUnderItsId() throws Exception {
        String other = "grown" + System.nanoTime() % 100000000L;
        FormDesigner.openAs("admin1", other, 1, "title", "amount");
        designReport(other + " by title", 0);
        call(request("GET", "/form/fieldDesign.do", "method", "baseInfo"));
        FormBean saved = FormDesigner.save(other);
        long report = saved.getFormReportList().get(0).getReportDefinition().getId();
        nameTheDatabase();
        String fileId = FormDesigner.upload(other + "2.xsn", FormDesigner.template("title", "amount", "region"));
        RunningProgram.as("admin1");
        call(request("GET", "/form/formDesign.do", "method", "index", "formId", String.valueOf(saved.getId())));
        call(request("POST", "/form/fieldDesign.do", "method", "changeFormField", "_json_params", "{\"formId\":\"" + saved.getId()
                + "\",\"fileId\":\"" + fileId + "\",\"noequalvalue\":\"\",\"addvalue\":\"" + saved.getMasterTableBean().getTableName() + "\u2197region\"}"));
        assertEquals("region", FormDesigner.save(other).getMasterTableBean().getFields().get(2).getDisplay());
        assertEquals(java.util.Arrays.asList(report), com.rentedex.ctp.util.DBAgent.find("select id from ReportDefinition where formId = :f",
                java.util.Collections.singletonMap("f", (Object) saved.getId())));
    }

    /** the start-up task that names the database (by which the save of a changed form finds its tables' indexes), with the
     *  data source the host names in JNDI, as FormReportJobsTest runs it */
    private static void nameTheDatabase() throws Exception {
        org.springframework.mock.jndi.SimpleNamingContextBuilder jndi = new org.springframework.mock.jndi.SimpleNamingContextBuilder();
        jndi.bind("java:comp/env/jdbc/ctpDataSource", RunningProgram.bean("dataSource"));
        jndi.activate();
        try {
            RunningProgram.<com.rentedex.ctp.common.SystemInitializer>bean("startupSQLSystemInitializer").initialize();
        } finally {
            jndi.deactivate();
        }
    }

    /** the field picker of the component page (component.do selectFormField) lists the fields of the designed form being edited */
    @Test
    public void theFieldPickerListsTheFieldsOfTheFormBeingDesigned() throws Exception {
        FormDesigner.open("picked" + System.nanoTime() % 100000000L, 1, "title", "amount");
        MockHttpServletRequest page = request("GET", "/component.do", "method", "selectFormField", "selectType", "showItem");
        call(page);
        List<String> names = new java.util.ArrayList<String>();
        for (Object vo : (List<?>) page.getAttribute("fieldList")) {
            names.add(((com.rentedex.ctp.form.modules.component.Left2RightVO) vo).getName());
        }
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("title", "amount")));
    }

    /** a phone view made from the form's view (lightForm.do saveFastMaking) is saved with the form, linked to that view */
    @Test
    public void aPhoneViewMadeFromTheViewIsSavedWithTheForm() throws Exception {
        String other = "phone" + System.nanoTime() % 100000000L;
        FormDesigner.open(other, 1, "title");
        FormBean editing = RunningProgram.<com.rentedex.ctp.form.service.FormManager>bean("formManager").getEditingForm();
        long viewId = editing.getFormViewList().get(0).getId();
        String answer = call(request("POST", "/lightForm.do", "method", "saveFastMaking", "formId", String.valueOf(editing.getId()),
                "viewId", String.valueOf(viewId), "showType", "1", "fields", "[{\"key\":\"" + editing.getMasterTableBean().getTableName()
                        + ".field0001\",\"text\":\"[main]title\",\"inputType\":\"text\"}]")).getContentAsString();
        assertTrue(answer, answer.replaceAll("\\s", "").contains("\"success\":true"));
        FormBean saved = RunningProgram.<FormCacheManager>bean("formCacheManager").initForm(FormDesigner.save(other).getId());
        com.rentedex.ctp.form.bean.FormViewBean phone = null;
        for (com.rentedex.ctp.form.bean.FormViewBean view : saved.getAllViewList()) {
            phone = view.isPhone() ? view : phone;
        }
        assertNotNull(phone);
        assertEquals(Long.valueOf(viewId), phone.getRelViewId());
    }

    /** a form saved as a draft (save4design state 0) is published from the form list (releaseForm) */
    @Test
    public void theFormListReleasesADraftForm() throws Exception {
        String draft = "draft" + System.nanoTime() % 100000000L;
        FormDesigner.open(draft, 1, "title");
        call(request("POST", "/form/formDesign.do", "method", "save4design", "state", String.valueOf(Enums.FormStateEnum.draft.getKey())));
        FormBean saved = null;
        for (FormBean one : RunningProgram.<FormCacheManager>bean("formCacheManager").getForms().values()) {
            saved = draft.equals(one.getFormName()) ? one : saved;
        }
        assertEquals(Enums.FormStateEnum.draft.getKey(), saved.getState());
        RunningProgram.as("admin1");
        call(request("POST", "/form/formList.do", "method", "releaseForm", "id", String.valueOf(saved.getId())));
        assertEquals(Enums.FormStateEnum.published.getKey(), RunningProgram.<FormCacheManager>bean("formCacheManager").getForm(saved.getId()).getState());
    }

    /** a business map saved as a first-level menu by the form administrator and granted to a member (the unit administrator) is among his menus */
    @Test
    public void aBusinessMapSavedAsAMenuAndGrantedToAMemberIsAmongHisMenus() throws Exception {
        MockHttpSession member = RunningProgram.login("admin1", "123456");
        User admin1 = (User) member.getAttribute("com.rentedex.current_user");
        RunningProgram.asFormAdmin(); // the business maps' role (@CheckRoleAccess)
        String map = name + " menu";
        ajax("bizMapManager", "saveBizMapForAjax", "[{\"name\":\"" + map + "\",\"layoutType\":\"1\",\"layoutTypeVal\":[\"0\"],"
                + "\"canvas\":{\"width\":\"800\",\"height\":\"600\"},\"croopArray\":[]}]");
        String id = ajax("bizMapManager", "listBizMap", "[{},{\"searchName\":\"name\",\"searchVal\":\"" + map + "\"}]")
                .replaceFirst("(?s)^.*?\"id\":\"(-?\\d+)\".*$", "$1");
        ajax("bizMapManager", "saveBizMapAuthForAjax", "[{\"ids\":[\"" + id + "\"],\"member\":[\"Member|" + admin1.getId() + "\"]}]");
        AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", admin1);
        AppContext.putThreadContext("THREAD_CONTEXT_SESSION_KEY", member);
        String menus = ajax("portalManager", "getPortalMenus", "[\"\"]");
        assertTrue(menus, menus.contains("/form/bizMap.do?method=viewBizMap&srcFrom=bizconfig&mapId=" + id));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theFieldDesignerListsTheOfficialDocumentElementsByName() throws Exception {
        // a form the unit administrator designs: the field designer is his (@CheckRoleAccess)
        FormDesigner.openAs("admin1", "doc" + System.nanoTime() % 100000000L, 1, "title");
        MockHttpServletRequest page = request("GET", "/form/fieldDesign.do", "method", "designMappingField",
                "conditionType", "elementfieldName", "conditionValue", "subject");
        call(page);
        List<com.rentedex.ctp.form.util.infopath.ElementUtil.GovDocElement> lists =
                (List<com.rentedex.ctp.form.util.infopath.ElementUtil.GovDocElement>) page.getAttribute("lists");
        assertFalse(lists.isEmpty());
        assertTrue(lists.get(0).getCode().contains("subject"));
        assertNotNull(lists.get(0).getName());
    }

    @Test
    public void theQueryDesignedWithTheFormOpensForTheMemberItIsGrantedTo() throws Exception {
        RunningProgram.asAdmin();
        assertEquals(1, form.getFormQueryList().size());
        String queryId = String.valueOf(form.getFormQueryList().get(0).getId());
        MockHttpServletRequest page = request("GET", "/form/queryResult.do", "method", "queryExc", "type", "query", "queryId", queryId);
        call(page);
        assertEquals("all orders", ((com.rentedex.ctp.form.bean.FormQueryBean) page.getAttribute("queryBean")).getName());
        assertTrue(String.valueOf(page.getAttribute("showFieldObjs")), String.valueOf(page.getAttribute("showFieldObjs")).contains("title"));
    }

    /** the query's phone settings (savePhoneQuerySet) are kept with the saved form: its phone page shows them when the form is opened again */
    @Test
    public void theQuerysPhoneSettingsAreKeptWithTheSavedForm() throws Exception {
        RunningProgram.asAdmin();
        call(request("GET", "/form/formDesign.do", "method", "index", "formId", String.valueOf(form.getId())));
        MockHttpServletRequest page = request("GET", "/form/queryDesign.do", "method", "queryDesign4Phone", "queryId",
                String.valueOf(form.getFormQueryList().get(0).getId()));
        call(page);
        assertEquals("title", page.getAttribute("showFieldList4Phone"));
        assertEquals(1, page.getAttribute("indicatorCount"));
    }

    @Test
    public void anAuthorityAddedInTheAuthorityTabGoesIntoTheFormBeingEdited() throws Exception {
        // a form the unit administrator designs: the authority tab is his (@CheckRoleAccess)
        FormDesigner.openAs("admin1", "auth" + System.nanoTime() % 100000000L, 1, "title", "amount");
        FormBean form = RunningProgram.<com.rentedex.ctp.form.service.FormManager>bean("formManager").getEditingForm();
        MockHttpServletRequest tab = request("GET", "/form/authDesign.do", "method", "formDesignAuth");
        assertEquals("/WEB-INF/jsp/ctp/form/design/authDesign/designAuth.jsp", call(tab).getForwardedUrl());
        assertEquals(Boolean.TRUE, tab.getAttribute("isFirstView"));
        long viewId = form.getFormViewList().get(0).getId();
        call(request("POST", "/form/authDesign.do", "method", "formDesignSaveAuth", "_json_params",
                "{\"authFieldMap\":{\"field0001\":{\"access\":\"edit\",\"isNotNull\":\"1\"}},\"form\":{\"viewId\":\"" + viewId
                        + "\",\"name\":\"approve\",\"type\":\"update\"}}"));
        // in the form being edited, which save4design saves
        FormBean editing = RunningProgram.<com.rentedex.ctp.form.service.FormManager>bean("formManager").getEditingForm();
        com.rentedex.ctp.form.bean.FormAuthViewBean approve = null;
        for (com.rentedex.ctp.form.bean.FormAuthViewBean auth : editing.getFormView(viewId).getOperations()) {
            approve = "approve".equals(auth.getName()) ? auth : approve;
        }
        assertNotNull(approve);
        assertEquals("edit", approve.getFormAuthorizationField("field0001").getAccess());
        assertEquals("browse", approve.getFormAuthorizationField("field0002").getAccess());
    }

    /** a check rule saved on the base-info tab (saveBaseInfo) whose description holds a double quote and a line break comes
     *  back on the tab as check-rule data (checkRuleData) that reads as JSON, with the description as written */
    @Test
    @SuppressWarnings("unchecked")
    public void aCheckRuleWhoseDescriptionHoldsAQuoteComesBackOnTheBaseInfoTabAsReadableData() throws Exception {
        String rule = "rule" + System.nanoTime() % 100000000L;
        FormDesigner.openAs("admin1", rule, 1, "title", "amount");
        call(request("GET", "/form/fieldDesign.do", "method", "baseInfo"));
        com.rentedex.ctp.form.service.FormManager forms = RunningProgram.bean("formManager");
        FormBean editing = forms.getEditingForm();
        StringBuilder base = new StringBuilder("{\"formName\":\"" + rule + "\",\"categoryId\":\"" + editing.getCategoryId() + "\"");
        List<com.rentedex.ctp.form.bean.FormFieldBean> fields = editing.getAllFieldBeans();
        for (int k = 0; k < fields.size(); k++) {
            boolean number = "amount".equals(fields.get(k).getDisplay());
            base.append(",\"inputType" + k + "\":\"text\",\"fieldType" + k + "\":\"" + (number ? "DECIMAL" : "VARCHAR") + "\",\"fieldLength" + k
                    + "\":\"" + (number ? "20" : "255") + "\",\"digitNum" + k + "\":\"0\",\"bindSetAttr" + k + "\":\"{}\"");
        }
        base.append(",\"checkRule\":\"1\",\"checkRuleData\":\"{\\\"data\\\":[{\\\"condition\\\":\\\"{amount}>5\\\",\\\"result\\\":\\\"\\\"}]}\","
                + "\"checkRuleDescription\":\"say \\\"no\\\"\\nthen stop\"}");
        call(request("POST", "/formDesign.do", "method", "saveBaseInfo", "designSaveManagerID", "formSaveManager",
                "source", "/rentedex/form/fieldDesign.do?method=baseInfo", "_json_params", base.toString()));
        call(request("GET", "/form/fieldDesign.do", "method", "baseInfo"));
        String data = (String) forms.getEditingForm().getExtraAttr("checkRuleData");
        java.util.Map<String, Object> read = (java.util.Map<String, Object>) com.rentedex.ctp.util.json.JSONUtil.parseJSONString(data);
        assertNotNull(data, read);
        assertEquals("say \"no\"\nthen stop", ((java.util.Map<String, Object>) ((List<Object>) read.get("data")).get(0)).get("desc"));
    }

    /** the base-info tab saved with its values as plain request parameters (no _json_params) renames the form */
    @Test
    public void theBaseInfoSavedAsPlainParametersRenamesTheForm() throws Exception {
        String plain = "plain" + System.nanoTime() % 100000000L;
        FormDesigner.openAs("admin1", plain, 1, "title");
        call(request("GET", "/form/fieldDesign.do", "method", "baseInfo"));
        com.rentedex.ctp.form.service.FormManager forms = RunningProgram.bean("formManager");
        MockHttpServletRequest save = request("POST", "/formDesign.do", "method", "saveBaseInfo", "designSaveManagerID", "formSaveManager",
                "source", "/rentedex/form/fieldDesign.do?method=baseInfo", "formName", plain + "b", "categoryId", String.valueOf(forms.getEditingForm().getCategoryId()));
        for (int k = 0; k < forms.getEditingForm().getAllFieldBeans().size(); k++) {
            save.addParameter("inputType" + k, "text");
            save.addParameter("fieldType" + k, "VARCHAR");
            save.addParameter("fieldLength" + k, "255");
            save.addParameter("bindSetAttr" + k, "{}");
        }
        call(save);
        assertEquals(plain + "b", forms.getEditingForm().getFormName());
    }

    @Test
    public void aTemplateBoundWithACycleSendingIsEditedAgainFromTheBindPageAndScheduledWhenTheFormIsSaved() throws Exception {
        String run = String.valueOf(System.nanoTime() % 100000000L);
        FormDesigner.openAs("admin1", "cycle" + run, 1, "title");
        call(request("GET", "/form/fieldDesign.do", "method", "baseInfo"));
        call(request("GET", "/form/bindDesign.do", "method", "index"));
        java.util.Map<String, String> set = new java.util.LinkedHashMap<String, String>();
        set.put("subject", "cycle" + run);
        set.put("templateNumber", "CYC-" + run);
        // its start node shows the form's first view with the add authority, as the bind's flow designer sets it
        FormBean editing = RunningProgram.<com.rentedex.ctp.form.service.FormManager>bean("formManager").getEditingForm();
        String fv = "";
        for (com.rentedex.ctp.form.bean.FormAuthViewBean auth : editing.getFormViewList().get(0).getOperations()) {
            fv = "add".equals(auth.getType()) ? editing.getFormViewList().get(0).getId() + "." + auth.getId() : fv;
        }
        net.brirozo.bpm.definition.BPMProcess process = net.brirozo.bpm.definition.BPMProcess.fromXML(WorkflowJobsTest.leaveProcessXml(String.valueOf(AppContext.currentUserId())));
        net.brirozo.bpm.definition.BPMRentedexPolicy start = new net.brirozo.bpm.definition.BPMRentedexPolicy("collaboration", "协同");
        start.setFormViewOperation(fv);
        process.getStart().setRentedexPolicy(start);
        set.put("process_xml", process.toDBXML((net.brirozo.bpm.engine.execute.BPMCase) null, false));
        for (String[] kv : new String[][] {{"cycleState", "1"}, {"cycleSender", "Member|" + AppContext.currentUserId()}, {"cycleType", "day"},
                {"cycleMonth", "1"}, {"cycleOrder", "1"}, {"cycleDay", "1"}, {"cycleWeek", "1"}, {"cycleHour", "9"}, {"cycleStartDate", ""}, {"cycleEndDate", ""},
                {"auth", "Member|" + AppContext.currentUserId()}}) {
            set.put(kv[0], kv[1]);
        }
        call(request("POST", "/form/bindDesign.do", "method", "saveFlowTemplate", "_json_params",
                com.rentedex.ctp.util.json.JSONUtil.toJSONString(java.util.Collections.singletonMap("templateNameSet", set))));
        // the bind page links each template's edit by its id
        MockHttpServletRequest bind = request("GET", "/form/bindDesign.do", "method", "index");
        call(bind);
        long id = ((FormBean) bind.getAttribute("formBean")).getBind().getFlowTemplateList().get(0).getId();
        String edited = call(request("GET", "/form/bindDesign.do", "method", "editFlowTemplate", "id", String.valueOf(id))).getContentAsString();
        assertTrue(edited, edited.replaceAll("\\s", "").contains("\"cycleState\":\"1\"") && edited.matches("(?s).*\"process_info\"\\s*:\\s*\"[^\"]+.*"));
        FormDesigner.save("cycle" + run);
        assertTrue(com.rentedex.ctp.common.quartz.QuartzHolder.hasQuartzJob("FormBind_GroupName", "FormBind_JobName_" + id));
        // its hour comes now: the job Quartz holds sends the template's collaboration as the cycle's sender
        com.rentedex.ctp.common.quartz.QuartzListener.getScheduler().triggerJob("FormBind_JobName_" + id, "FormBind_GroupName");
        List<?> sent = java.util.Collections.emptyList();
        for (long end = System.currentTimeMillis() + 20000; sent.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(200)) {
            sent = com.rentedex.ctp.util.DBAgent.find("from ColSummary where templeteId = :t and caseId is not null", java.util.Collections.singletonMap("t", id));
        }
        assertEquals(1, sent.size());
    }

    /** the field designer asks whether a field of the saved form already holds data (formFieldDesignManager.validateFormFieldData2):
     *  a field of its sub table is looked up in the sub table, which holds none */
    @Test
    public void theFieldDesignerFindsNoDataInASubTableFieldOfASavedForm() throws Exception {
        String lines = "lines" + System.nanoTime() % 100000000L;
        FormDesigner.openAs("admin1", lines, 1, "title");
        FormBean saved = FormDesigner.save(lines);
        call(request("GET", "/form/formDesign.do", "method", "index", "formId", String.valueOf(saved.getId())));
        com.rentedex.ctp.form.bean.FormFieldBean qty = saved.getSubTableBean().get(0).getFields().get(1);
        assertEquals("qty", qty.getDisplay());
        org.springframework.mock.web.MockHttpServletResponse answer = call(request("POST", "/ajax.do", "method", "ajaxAction",
                "managerName", "formFieldDesignManager", "managerMethod", "validateFormFieldData2",
                "arguments", "[{\"fieldName\":\"" + qty.getName() + "\",\"display\":\"qty\"}]"));
        assertEquals(answer.getContentAsString(), 200, answer.getStatus());
        assertEquals("0", answer.getContentAsString().replace("\"", "").trim());
    }

    @Test
    public void anInformationFormIsRefusedForWantOfLicensedFormCapacityAndNothingIsSaved() throws Exception {
        String info = "stock" + System.currentTimeMillis() % 100000000L;
        FormDesigner.open(info, Enums.FormType.manageInfo.getKey(), "item", "count");
        org.springframework.mock.web.MockHttpServletResponse refused = call(request("POST", "/form/formDesign.do", "method", "save4design", "state", "2"));
        assertEquals(null, refused.getRedirectedUrl());
        assertTrue(refused.getContentAsString(), refused.getContentAsString().contains("alert('" + com.rentedex.ctp.common.i18n.ResourceUtil.getString(
                www.seeyon.com.biz.enums.BizOperationEnum.create_form_save.getErrorCode()) + "')"));
        for (FormBean saved : RunningProgram.<FormCacheManager>bean("formCacheManager").getForms().values()) {
            assertFalse(info.equals(saved.getFormName()));
        }
    }
}
