package com.rentedex.ctp.form;

import static com.rentedex.ctp.common.init.RunningProgram.call;
import static com.rentedex.ctp.common.init.RunningProgram.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.po.FormRelationRecord;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.JDBCAgent;

/** The form managers of form3 as the designer controllers reach them (spring-form3.xml), asked as the administrator. */
public class FormManagersTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private static User admin() {
        User admin = RunningProgram.asAdmin();
        admin.setLoginAccount(admin.getAccountId());
        return admin;
    }

    private static FormBean form(long id, String name, FormFieldBean field) {
        FormBean form = new FormBean();
        form.setId(id);
        form.setFormName(name);
        form.setFormType(Enums.FormType.processesForm.getKey());
        form.setCategoryId(7301L);
        form.setOwnerId(admin().getId());
        FormTableBean table = new FormTableBean();
        table.setTableName("formmain_" + id);
        if (field != null) {
            table.addFormField(field);
        }
        form.addTable(table);
        return form;
    }

    @Test
    public void aDateFieldOffersSystemDatesAsDefault() throws Exception {
        FormBean form = form(7311L, "leave", new FormFieldBean("field0001", "start", "TIMESTAMP", "date"));
        MockHttpServletRequest request = editing(form, request("GET", "/form/authDesign.do", "method", "formDesignAuthDefault", "fieldName", "field0001"));
        MockHttpServletResponse response = call(request);
        assertEquals("/WEB-INF/jsp/ctp/form/design/authDesign/designAuthDefaultValue.jsp", response.getForwardedUrl());
        List<?> system = (List<?>) request.getAttribute("data_system");
        assertEquals("date_systemDate", ((String[]) system.get(0))[0]);
        assertEquals("", ((Map<?, ?>) request.getAttribute("disableMap")).get("handWork"));
        assertEquals(Boolean.FALSE, request.getAttribute("isAllDisableMap"));
    }

    @Test
    public void theRelationTableShowsTheFormARelationFieldPointsTo() throws Exception {
        category();
        FormRelation relation = new FormRelation();
        relation.setToRelationObj(7322L);
        relation.setToRelationAttrType(FormRelationEnums.ToRelationAttrType.form_relation_field.getKey());
        FormFieldBean field = new FormFieldBean("field0001", "order", "VARCHAR", "relation");
        field.setFormRelation(relation);
        FormCacheManager cache = RunningProgram.bean("formCacheManager");
        cache.getForms().put(7321L, form(7321L, "invoice", field));
        cache.getForms().put(7322L, form(7322L, "order", null));
        RunningProgram.asFormAdmin(); // the relation view's role (@CheckRoleAccess)
        MockHttpServletResponse response = call(request("GET", "/formRelationView.do", "method", "loadTableViewData",
                "formId", "7321", "limit", "10", "offset", "0"));
        String json = response.getContentAsString();
        assertTrue(json, json.contains("\"total\":1") || json.contains("\"total\":\"1\""));
        assertTrue(json, json.contains("order") && json.contains("relation"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theTriggerTemplateTreeListsTheFormTemplatesGrantedToTheUser() throws Exception {
        // a flow form designed by the unit administrator, its template granted to him (bind designer auth)
        String name = "leave" + System.nanoTime() % 100000000L;
        long me = RunningProgram.as("admin1").getId();
        com.rentedex.ctp.common.init.FormDesigner.openAs("admin1", name, 1, "title");
        call(request("GET", "/form/fieldDesign.do", "method", "baseInfo"));
        com.rentedex.ctp.common.init.FormDesigner.bindFlowTemplate(name + " request", "LR-" + name,
                com.rentedex.ctp.workflow.WorkflowJobsTest.leaveProcessXml(), "auth", "Member|" + me);
        com.rentedex.ctp.common.init.FormDesigner.save(name);
        com.rentedex.ctp.common.template.manager.TemplateManager templates = RunningProgram.bean("templateManager");
        com.rentedex.ctp.common.po.template.CtpTemplate granted = templates.getTempleteByTemplateNumber("LR-" + name);
        MockHttpServletRequest request = request("GET", "/form/triggerDesign.do", "method", "triggerTemplateTree");
        MockHttpServletResponse response = call(request);
        assertEquals("/WEB-INF/jsp/ctp/form/design/triggerDesign/triggerTemplateTree.jsp", response.getForwardedUrl());
        List<Map<String, String>> tree = (List<Map<String, String>>) request.getAttribute("ffformColumnTree");
        Map<String, String> template = null;
        for (Map<String, String> node : tree) {
            template = String.valueOf(granted.getId()).equals(node.get("value")) ? node : template;
        }
        assertEquals(name + " request", template.get("name"));
        assertEquals(templates.getCtpTemplateCategory(granted.getCategoryId()).getName(), template.get("parentValue"));
    }

    @Test
    public void aSavedTriggerIsKeptInTheEditedForm() throws Exception {
        FormBean form = form(7341L, "purchase", null);
        MockHttpServletRequest request = editing(form, request("POST", "/form/triggerDesign.do", "method", "saveTrigger"));
        AppContext.putThreadContext("THREAD_CONTEXT_JSONSTR_KEY",
                "{\"triggerSet\":{\"name\":\"notify\",\"triggerType\":\"3\"},\"actionTable\":[]}");
        MockHttpServletResponse response = call(request);
        assertTrue(response.getRedirectedUrl(), response.getRedirectedUrl().startsWith("../form/triggerDesign.do?method=linkage"));
        FormTriggerBean trigger = form.getTriggerList().get(0);
        assertEquals("notify", trigger.getName());
        assertEquals(3, trigger.getType());
        assertEquals(7341L, trigger.getFormId());
    }

    private static FormRelationRecord record(String field, long toMasterDataId) {
        FormRelationRecord r = new FormRelationRecord();
        r.setFieldName(field);
        r.setFromSubdataId(0L);
        r.setToMasterDataId(toMasterDataId);
        return r;
    }

    @Test
    public void savedFormDataKeepsTheRelationRecordsItHoldsNow() throws Exception {
        admin();
        FormBean form = form(7351L, "contract", null);
        form.getTableList().get(0).setTableType(Enums.TableType.MASTER.getKey());
        RunningProgram.<FormCacheManager>bean("formCacheManager").getForms().put(7351L, form);
        FormDataMasterBean data = new FormDataMasterBean(new HashMap<String, Object>(), form.getMasterTableBean(), new boolean[] { false });
        data.setId(7352L);
        Map<String, FormRelationRecord> records = new HashMap<String, FormRelationRecord>();
        records.put("a", record("field0001", 7353L));
        records.put("b", record("field0002", 7354L));
        data.setFormRelationRecordMap(records);
        FormService.saveOrUpdateFormData(data, 7351L, false);
        records = new HashMap<String, FormRelationRecord>();
        records.put("b", record("field0002", 7355L));
        data.setFormRelationRecordMap(records);
        FormService.saveOrUpdateFormData(data, 7351L, false);

        Map<String, FormRelationRecord> stored = RunningProgram.<FormRelationManager>bean("formRelationManager").getFormRelationMap(7352L);
        assertEquals(1, stored.size());
        assertEquals(Long.valueOf(7355L), stored.get("7352_field0002_0").getToMasterDataId());
    }

    private static MockHttpServletRequest editing(FormBean form, MockHttpServletRequest request) {
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("CURRENT_EDIT_FORM_" + admin().getId(), form);
        request.setSession(session);
        AppContext.putThreadContext("THREAD_CONTEXT_SESSION_KEY", session);
        return request;
    }

    private static void category() throws Exception {
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("replace into ctp_template_category (id, parent_id, type, name, state, is_delete) values (7301, 0, 4, 'hr', 0, 0)");
        } finally {
            agent.close();
        }
    }
}
