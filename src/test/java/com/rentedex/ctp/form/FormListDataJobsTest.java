package com.rentedex.ctp.form;

import static com.rentedex.ctp.common.init.RunningProgram.call;
import static com.rentedex.ctp.common.init.RunningProgram.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.glassfish.jersey.servlet.ServletContainer;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateCategoryManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.modules.engin.trigger.FormTriggerBaseDesignInterface;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormConditionActionBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.common.lock.manager.LockManager;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.rest.CTPRestApplication;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;

/** The jobs that reach formListManager and formDataManager: designer pages and the unflow REST resource, as the administrator. */
public class FormListDataJobsTest {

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

    @Test
    @SuppressWarnings("unchecked")
    public void theUnitFormListOffersTheFormCategoriesOfTheUnit() throws Exception {
        CtpTemplateCategory category = new CtpTemplateCategory();
        category.setIdIfNew();
        category.setParentId(1L);
        category.setType(ModuleType.collaboration.getKey());
        category.setName("finance");
        // the form list is the unit administrator's (@CheckRoleAccess)
        category.setOrgAccountId(RunningProgram.as("admin1").getAccountId());
        TemplateCategoryManager categories = RunningProgram.bean("templateCategoryManager");
        categories.save(category);
        MockHttpServletRequest request = request("GET", "/form/formList.do", "property", "accountForm");
        try {
            call(request);
        } finally {
            categories.delete(category.getId()); // not the category the designer gives the unit's next forms
        }
        Map<String, Object> finance = null;
        for (Map<String, Object> node : (List<Map<String, Object>>) request.getAttribute("fftree")) {
            finance = String.valueOf(category.getId()).equals(node.get("id")) ? node : finance;
        }
        assertEquals("finance", finance.get("name"));
        assertEquals("1", finance.get("pId"));
    }

    @Test
    public void theBaseInfoPageShowsTheCheckRuleOfTheForm() throws Exception {
        User designer = RunningProgram.as("admin1"); // the field designer is the unit administrator's (@CheckRoleAccess)
        FormBean form = new FormBean();
        form.setId(7411L);
        form.setFormName("expense");
        form.setFormType(Enums.FormType.processesForm.getKey());
        form.setOwnerId(designer.getId());
        FormTableBean table = new FormTableBean();
        table.setTableName("formmain_7411");
        form.addTable(table);
        FormConditionActionBean rule = new FormConditionActionBean();
        rule.setKeyword("if");
        rule.setSortNumber(0);
        rule.setActionType(Enums.FormulaConditionType.FORM_CHECK.getKey());
        rule.putExtraAttr("conditionFormula", "{amount} > \"500\"");
        rule.putExtraAttr("resultFormula", "false");
        List<FormConditionActionBean> rules = new ArrayList<FormConditionActionBean>();
        rules.add(rule);
        form.setCheckRuleList(rules);

        MockHttpServletRequest request = request("GET", "/form/fieldDesign.do", "method", "baseInfo");
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("CURRENT_EDIT_FORM_" + designer.getId(), form);
        request.setSession(session);
        AppContext.putThreadContext("THREAD_CONTEXT_SESSION_KEY", session);
        call(request);
        assertEquals("{amount} > &quot;500&quot;", form.getExtraAttr("checkRule"));
        String data = (String) form.getExtraAttr("checkRuleData");
        assertTrue(data, data.contains("\"condition\":\"{amount} > &quot;500&quot;\""));
    }

    @Test
    public void theUnflowResourceDeletesTheRowsWithTheirSubRows() throws Exception {
        long me = admin().getId();
        FormBean form = new FormBean();
        form.setId(7421L);
        form.setFormType(Enums.FormType.manageInfo.getKey());
        form.addTable(table("formmain_7421", Enums.TableType.MASTER.getKey()));
        form.addTable(table("formson_7422", Enums.TableType.SLAVE.getKey()));
        RunningProgram.<FormCacheManager>bean("formCacheManager").getForms().put(7421L, form);
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("create table if not exists formmain_7421 (id bigint primary key)");
            agent.execute("create table if not exists formson_7422 (id bigint primary key, formmain_id bigint)");
            agent.execute("replace into formmain_7421 (id) values (1), (2), (3)");
            agent.execute("replace into formson_7422 (id, formmain_id) values (11, 1), (12, 2), (13, 3)");
        } finally {
            agent.close();
        }
        RunningProgram.<LockManager>bean("lockManager").lock(me, 1L);

        MockHttpServletRequest request = new MockHttpServletRequest(RunningProgram.servletContext, "POST", "/rentedex/rest/unflowForm/deleteFormData");
        request.setContextPath("/rentedex");
        request.setServletPath("/rest");
        request.setPathInfo("/unflowForm/deleteFormData");
        request.setContentType("application/json");
        request.setContent("{\"formId\":\"7421\",\"ids\":\"1,2\"}".getBytes("UTF-8"));
        MockHttpServletResponse response = new MockHttpServletResponse();
        rest().service(request, response);

        assertTrue(response.getContentAsString(), response.getContentAsString().replaceAll("\\s", "").contains("\"success\":true"));
        agent = new JDBCAgent(true, true);
        try {
            agent.execute("select count(*) c from formmain_7421");
            assertEquals(1, ((Number) agent.resultSetToMap().get("c")).intValue());
            agent.execute("select formmain_id from formson_7422");
            assertEquals(3, ((Number) agent.resultSetToMap().get("formmain_id")).intValue());
        } finally {
            agent.close();
        }
        assertTrue(Strings.isEmpty(RunningProgram.<LockManager>bean("lockManager").getLocks(1L)));
    }

    @Test
    public void theUnflowResourceReportsSuccessForARowWithoutSubRows() throws Exception {
        admin();
        FormBean form = new FormBean();
        form.setId(7941L);
        form.setFormType(Enums.FormType.manageInfo.getKey());
        form.addTable(table("formmain_7941", Enums.TableType.MASTER.getKey()));
        form.addTable(table("formson_7942", Enums.TableType.SLAVE.getKey()));
        RunningProgram.<FormCacheManager>bean("formCacheManager").getForms().put(7941L, form);
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("create table if not exists formmain_7941 (id bigint primary key)");
            agent.execute("create table if not exists formson_7942 (id bigint primary key, formmain_id bigint)");
            agent.execute("replace into formmain_7941 (id) values (1)");
        } finally {
            agent.close();
        }

        MockHttpServletRequest request = new MockHttpServletRequest(RunningProgram.servletContext, "POST", "/rentedex/rest/unflowForm/deleteFormData");
        request.setContextPath("/rentedex");
        request.setServletPath("/rest");
        request.setPathInfo("/unflowForm/deleteFormData");
        request.setContentType("application/json");
        request.setContent("{\"formId\":\"7941\",\"ids\":\"1\"}".getBytes("UTF-8"));
        MockHttpServletResponse response = new MockHttpServletResponse();
        rest().service(request, response);

        assertTrue(response.getContentAsString(), response.getContentAsString().replaceAll("\\s", "").contains("\"success\":true"));
        agent = new JDBCAgent(true, true);
        try {
            agent.execute("select count(*) c from formmain_7941");
            assertEquals(0, ((Number) agent.resultSetToMap().get("c")).intValue());
        } finally {
            agent.close();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theHiddenFieldRefreshWritesTheDefaultOfAHiddenFieldButNotIntoARowLockedByAnother() throws Exception {
        admin();
        FormBean form = new FormBean();
        form.setId(7591L);
        form.setFormType(Enums.FormType.manageInfo.getKey());
        FormTableBean master = table("formmain_7591", Enums.TableType.MASTER.getKey());
        master.setFormId(7591L);
        FormFieldBean unit = new FormFieldBean("field0001", "unit", "VARCHAR", "text");
        unit.setOwnerTableName("formmain_7591");
        master.addFormField(unit);
        form.addTable(master);
        com.rentedex.ctp.form.bean.FormViewBean view = new com.rentedex.ctp.form.bean.FormViewBean();
        view.setId(7592L);
        form.addFormView(view);
        com.rentedex.ctp.form.bean.FormAuthViewBean auth = new com.rentedex.ctp.form.bean.FormAuthViewBean();
        auth.setId(7593L);
        com.rentedex.ctp.form.bean.FormAuthViewFieldBean hidden = new com.rentedex.ctp.form.bean.FormAuthViewFieldBean(unit, Enums.FieldAccessType.hide);
        hidden.setDefaultValue("HQ");
        auth.addFormAuthorizationField("field0001", hidden);
        view.getOperations().add(auth);
        RunningProgram.<FormCacheManager>bean("formCacheManager").getForms().put(7591L, form);
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("drop table if exists formmain_7591");
            agent.execute("create table formmain_7591 (id bigint primary key, state int, start_member_id varchar(20), start_date datetime,"
                    + " approve_member_id varchar(20), approve_date datetime, finishedflag int, ratifyflag int, ratify_member_id varchar(20),"
                    + " ratify_date datetime, sort int, modify_member_id varchar(20), modify_date datetime, field0001 varchar(100))");
            agent.execute("insert into formmain_7591 (id, state) values (1, 1), (2, 1)");
        } finally {
            agent.close();
        }
        LockManager locks = RunningProgram.bean("lockManager");
        locks.lock(1L, 2L);
        String body;
        try {
            body = rest("/unflowForm/doHideRefresh", "{\"formId\":\"7591\",\"rightId\":\"7592.7593\",\"ids\":\"1,2\"}").replaceAll("\\s", "");
        } finally {
            locks.unlock(2L);
        }
        assertTrue(body, body.contains("\"errorSize\":1") && body.contains("\"success\":false"));
        agent = new JDBCAgent(true, true);
        try {
            agent.execute("select field0001 from formmain_7591 order by id");
            List<Map<String, Object>> rows = (List<Map<String, Object>>) agent.resultSetToList();
            assertEquals("HQ", rows.get(0).get("field0001"));
            assertEquals(null, rows.get(1).get("field0001"));
        } finally {
            agent.close();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theFillBackRepairWritesBackEndedFlowsAndRefusesAValueTheTargetHoldsAlready() throws Exception {
        admin();
        FormCacheManager cache = RunningProgram.bean("formCacheManager");
        FormBean source = fillBackForm(7601L, Enums.FormType.processesForm.getKey());
        FormBean target = fillBackForm(7611L, Enums.FormType.manageInfo.getKey());
        target.getFieldBeanByName("field0002").setUnique(true);
        target.setUniqueFieldList(new ArrayList<List<String>>(Arrays.asList(Arrays.asList("field0001", "field0005"))));
        FormFieldBean code = new FormFieldBean("field0003", "qr", "VARCHAR", "barcode");
        FormFieldBean place = new FormFieldBean("field0004", "place", "VARCHAR", "mapmarked");
        for (FormFieldBean field : new FormFieldBean[] {code, place}) {
            field.setOwnerTableName("formmain_7611");
            target.getMasterTableBean().addFormField(field);
        }
        code.setFormatType("urlPage");
        com.rentedex.ctp.form.bean.FormTriggerBean trigger = new com.rentedex.ctp.form.bean.FormTriggerBean(source);
        trigger.setId(7621L);
        trigger.setName("stock");
        trigger.setType(com.rentedex.ctp.form.bean.FormTriggerBean.TriggerType.fillBackSet.getKey());
        trigger.setState(Enums.FormUseFlagEnum.enabled.getKey());
        trigger.setFlowState(com.rentedex.ctp.form.bean.FormTriggerBean.TriggerConditionState.FlowState_Finished.getKey());
        com.rentedex.ctp.form.bean.FormTriggerConditionBean condition = new com.rentedex.ctp.form.bean.FormTriggerConditionBean(trigger);
        condition.setType(com.rentedex.ctp.form.bean.FormTriggerBean.ConditionType.form.getKey());
        condition.setParam("7611");
        condition.setRelationConditionMap(java.util.Collections.singletonMap("field0001", "field0001"));
        trigger.getConditions().add(condition);
        com.rentedex.ctp.form.bean.FormTriggerActionBean action = new com.rentedex.ctp.form.bean.FormTriggerActionBean(trigger);
        action.setId(7622L);
        action.setType("calculate");
        Map<String, Object> copy = new java.util.HashMap<String, Object>();
        copy.put("type", "copy");
        copy.put("key", "formmain_7611.field0002");
        copy.put("value", "formmain_7601.field0002");
        action.addParam(com.rentedex.ctp.form.bean.FormTriggerBean.ParamType.FillInBack.getKey(), new ArrayList<Map<String, Object>>(Arrays.asList(copy)));
        trigger.getActions().add(action);
        source.addTriggerBean(trigger);
        cache.getForms().put(7601L, source);
        cache.getForms().put(7611L, target);
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("insert into formmain_7601 (id, state, finishedflag, field0001, field0002) values (1, 1, 1, 'A1', '5'), (2, 1, 1, 'B2', '5')");
            agent.execute("insert into formmain_7611 (id, state, field0001, field0002, field0004, field0005) values (11, 1, 'A1', '0', '9001', 'kg'), (12, 1, 'B2', '0', null, 'kg')");
            agent.execute("delete from form_trigger_record where FORM_ID = 7601");
            agent.execute("delete from ctp_process_log where param0 = ?", "stock7611");
            agent.execute("delete from cmp_lbs_base where REFERENCE_FORMMASTERDATA_ID = 11");
            agent.execute("insert into cmp_lbs_base (ID, REFERENCE_FORMMASTERDATA_ID) values (9001, 11), (9002, 11)");
            for (long row = 1; row <= 2; row++) {
                agent.execute("replace into ctp_content_all (ID, MODULE_TYPE, MODULE_ID, CONTENT_TYPE, CONTENT_DATA_ID, CONTENT_TEMPLATE_ID, CREATE_DATE, SORT)"
                        + " values (?, 1, ?, 20, ?, 7601, now(), 0)", 7630L + row, 7640L + row, row);
                agent.execute("replace into col_summary (id, subject, process_id, form_appid, form_recordid, state) values (?, 'stock', ?, 7601, ?, 3)",
                        7640L + row, String.valueOf(7650L + row), row);
            }
        } finally {
            agent.close();
        }
        AttachmentManager attachments = RunningProgram.bean("attachmentManager");
        int codes = attachments.getByReference(11L).size();
        RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", "formTriggerManager", "managerMethod", "doFillBackDataFix",
                "arguments", "[\"7601\",\"7611\",false]"));
        agent = new JDBCAgent(true, true);
        try {
            agent.execute("select id, field0002, field0003 from formmain_7611 order by id");
            List<Map<String, Object>> rows = (List<Map<String, Object>>) agent.resultSetToList();
            assertEquals("5", rows.get(0).get("field0002"));
            assertEquals("0", rows.get(1).get("field0002"));
            assertEquals(codes + 1, attachments.getByReference(11L).size());
            assertTrue(String.valueOf(rows.get(0).get("field0003")).matches("-?\\d+"));
            agent.execute("select ID from cmp_lbs_base where REFERENCE_FORMMASTERDATA_ID = 11");
            String kept = agent.resultSetToList().toString();
            assertTrue(kept, kept.contains("9001") && !kept.contains("9002"));
            int logs = 0;
            for (int i = 0; i < 150 && logs == 0; i++, Thread.sleep(200)) { // the process log is written in batches every 8 s
                agent.execute("select id from ctp_process_log where param0 = ?", "stock7611");
                logs = agent.resultSetToList().size();
            }
            assertEquals("the fill-back is logged on the flow", 1, logs);
        } finally {
            agent.close();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFlowTriggeredAgainFromTheRepairListFillsBackThroughTheTriggerQueueOnlyWhenItHasEnded() throws Exception {
        User admin = admin();
        FormCacheManager cache = RunningProgram.bean("formCacheManager");
        FormBean source = fillBackForm(7701L, Enums.FormType.processesForm.getKey());
        FormBean target = fillBackForm(7711L, Enums.FormType.manageInfo.getKey());
        target.setUniqueFieldList(new ArrayList<List<String>>(Arrays.asList(Arrays.asList("field0001"))));
        com.rentedex.ctp.form.bean.FormTriggerBean trigger = new com.rentedex.ctp.form.bean.FormTriggerBean(source);
        trigger.setId(7721L);
        trigger.setName("stock");
        trigger.setFormId(7701L);
        trigger.setCreator(admin.getId());
        trigger.setCreateTime("2026-01-01 00:00");
        trigger.setModifyTime("2026-01-01 00:00");
        trigger.setType(com.rentedex.ctp.form.bean.FormTriggerBean.TriggerType.fillBackSet.getKey());
        trigger.setState(Enums.FormUseFlagEnum.enabled.getKey());
        trigger.setFlowState(com.rentedex.ctp.form.bean.FormTriggerBean.TriggerConditionState.FlowState_Finished.getKey());
        com.rentedex.ctp.form.bean.FormTriggerConditionBean condition = new com.rentedex.ctp.form.bean.FormTriggerConditionBean(trigger);
        condition.setType(com.rentedex.ctp.form.bean.FormTriggerBean.ConditionType.form.getKey());
        condition.setParam("7711");
        FormFormulaBean relation = new FormFormulaBean(source);
        relation.loadFromFormula("{code}={code}");
        condition.setFormulaId(String.valueOf(relation.getFormulaId()));
        trigger.getConditions().add(condition);
        com.rentedex.ctp.form.bean.FormTriggerActionBean action = new com.rentedex.ctp.form.bean.FormTriggerActionBean(trigger);
        action.setId(7722L);
        action.setType("calculate");
        Map<String, Object> copy = new java.util.HashMap<String, Object>();
        copy.put("type", "copy");
        copy.put("key", "formmain_7711.field0002");
        copy.put("value", "formmain_7701.field0002");
        action.addParam(com.rentedex.ctp.form.bean.FormTriggerBean.ParamType.FillInBack.getKey(), new ArrayList<Map<String, Object>>(Arrays.asList(copy)));
        trigger.getActions().add(action);
        source.addTriggerBean(trigger);
        cache.getForms().put(7701L, source);
        cache.getForms().put(7711L, target);
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("insert into formmain_7701 (id, state, finishedflag, field0001, field0002) values (1, 1, 1, 'A1', '5'), (2, 1, 0, 'B2', '5')");
            agent.execute("insert into formmain_7711 (id, state, field0001, field0002) values (11, 1, 'A1', '0'), (12, 1, 'B2', '0')");
            agent.execute("delete from form_trigger_record where FORM_ID = 7701");
            agent.execute("replace into form_formula (ID, FORMULA_TYPE, EXPRESSION_XML) values (?, 1, ?)", relation.getFormulaId(), relation.getXmlString(0));
            for (long row = 1; row <= 2; row++) {
                agent.execute("replace into ctp_content_all (ID, MODULE_TYPE, MODULE_ID, CONTENT_TYPE, CONTENT_DATA_ID, CONTENT_TEMPLATE_ID, CREATE_DATE, SORT)"
                        + " values (?, 1, ?, 20, ?, 7701, now(), 0)", 7730L + row, 7740L + row, row);
                agent.execute("replace into col_summary (id, subject, process_id, form_appid, form_recordid, state) values (?, 'stock', ?, 7701, ?, 3)",
                        7740L + row, String.valueOf(7760L + row), row);
                agent.execute("replace into ctp_affair (id, object_id, state, app, member_id, sender_id, subject, form_app_id, form_recordid, create_date, is_delete)"
                        + " values (?, ?, 2, 1, ?, ?, 'stock', 7701, ?, now(), 0)", 7750L + row, 7740L + row, admin.getId(), admin.getId(), row);
            }
        } finally {
            agent.close();
        }
        RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", "formTriggerManager", "managerMethod", "addFixData2List",
                "arguments", "[\"7701\",\"7741,7742\"]"));
        List<Map<String, Object>> rows = null;
        String waiting = null;
        for (int i = 0; i < 100 && !("[{form_master_id=2}]".equals(waiting) && "5".equals(rows.get(0).get("field0002"))); i++) {
            Thread.sleep(200);
            agent = new JDBCAgent(true, true);
            try {
                agent.execute("select field0002 from formmain_7711 order by id");
                rows = (List<Map<String, Object>>) agent.resultSetToList();
                agent.execute("select FORM_MASTER_ID from form_trigger_record where FORM_ID = 7701 and TRIGGER_STATE = ?", Enums.TriggerState.TRIGGER.getKey());
                waiting = agent.resultSetToList().toString().toLowerCase();
            } finally {
                agent.close();
            }
        }
        assertEquals("5", rows.get(0).get("field0002"));
        assertEquals("0", rows.get(1).get("field0002"));
        assertEquals("[{form_master_id=2}]", waiting);
    }

    @Test
    public void aFlowTriggeredAgainFromTheRepairListArchivesARowIntoAnInformationFormOnlyWhenItHasEnded() throws Exception {
        assertEquals("only the ended flow archives a row, with its content record; the other waits",
                "[{field0001=a1, module_template_id=7814}] waiting [{form_master_id=2}]", archive("7814", "[{field0001=a1, module_template_id=7814}] waiting [{form_master_id=2}]"));
    }

    @Test
    public void anArchiveToATemplateTheInformationFormLacksMakesNoRowAndIsLoggedOnTheFlow() throws Exception {
        assertEquals("[] waiting [{form_master_id=1}, {form_master_id=2}]", archive("7815", "[] waiting [{form_master_id=1}, {form_master_id=2}]"));
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            int logs = 0;
            for (int i = 0; i < 150 && logs == 0; i++, Thread.sleep(200)) { // the process log is written in batches every 8 s
                // the failure's own entry: the archive test's success on the same flow may reach the log after this test's delete
                agent.execute("select id from ctp_process_log where process_id = 7861 and param0 = 'stock7811' and action_id = ?",
                        com.rentedex.ctp.common.processlog.ProcessLogAction.triggerUnflowFail.getKey());
                logs = agent.resultSetToList().size();
            }
            assertEquals(1, logs);
        } finally {
            agent.close();
        }
    }

    /** an ended (1) and a sent (2) flow of a flow form triggered again, whose trigger archives field0001 into the template given of an information form; its rows with their content's template, and the flows waiting */
    private static String archive(String templateId, String expected) throws Exception {
        User admin = admin();
        FormBean source = fillBackForm(7801L, Enums.FormType.processesForm.getKey());
        FormBean target = fillBackForm(7811L, Enums.FormType.manageInfo.getKey());
        com.rentedex.ctp.form.bean.FormViewBean view = new com.rentedex.ctp.form.bean.FormViewBean();
        view.setId(7812L);
        target.addFormView(view);
        com.rentedex.ctp.form.bean.FormAuthViewBean add = new com.rentedex.ctp.form.bean.FormAuthViewBean();
        add.setId(7813L);
        add.setType(Enums.FormAuthorizationType.add.getKey());
        view.getOperations().add(add);
        FormBindAuthBean template = new FormBindAuthBean();
        template.setId(7814L);
        template.setAuthList(new ArrayList<SimpleObjectBean>(Arrays.asList(new SimpleObjectBean(1L, "auth", "add", "7812.7813"))));
        FormBindBean bind = new FormBindBean();
        bind.addFormBeanAuthBean(template);
        target.setBind(bind);
        com.rentedex.ctp.form.bean.FormTriggerBean trigger = new com.rentedex.ctp.form.bean.FormTriggerBean(source);
        trigger.setId(7821L);
        trigger.setName("archive");
        trigger.setFormId(7801L);
        trigger.setCreator(admin.getId());
        trigger.setCreateTime("2026-01-01 00:00");
        trigger.setModifyTime("2026-01-01 00:00");
        trigger.setType(com.rentedex.ctp.form.bean.FormTriggerBean.TriggerType.triggerSet.getKey());
        trigger.setState(Enums.FormUseFlagEnum.enabled.getKey());
        trigger.setFlowState(com.rentedex.ctp.form.bean.FormTriggerBean.TriggerConditionState.FlowState_Finished.getKey());
        com.rentedex.ctp.form.bean.FormTriggerConditionBean condition = new com.rentedex.ctp.form.bean.FormTriggerConditionBean(trigger);
        condition.setType(com.rentedex.ctp.form.bean.FormTriggerBean.ConditionType.form.getKey());
        trigger.getConditions().add(condition);
        Map<String, String> page = new java.util.HashMap<String, String>();
        page.put("actionId", "7822");
        page.put("formId", "7811");
        page.put("templateId", templateId);
        page.put("flowMem", "Role|Sender");
        page.put("fillBackType", "copy");
        page.put("fillBackKey", "formmain_7801.field0001");
        page.put("fillBackValue", "formmain_7811.field0001");
        com.rentedex.ctp.form.bean.FormTriggerActionBean action = RunningProgram
                .<com.rentedex.ctp.form.modules.trigger.action.FormTriggerFlowDesign>bean("formTriggerFlowDesign").getActionFromMap(page);
        action.setFormTriggerBean(trigger);
        trigger.getActions().add(action);
        source.addTriggerBean(trigger);
        FormCacheManager cache = RunningProgram.bean("formCacheManager");
        cache.getForms().put(7801L, source);
        cache.getForms().put(7811L, target);
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("insert into formmain_7801 (id, state, finishedflag, start_member_id, field0001) values (1, 1, 1, ?, 'A1'), (2, 1, 0, ?, 'B2')",
                    admin.getId(), admin.getId());
            agent.execute("delete from form_trigger_record where FORM_ID = 7801");
            agent.execute("delete from ctp_content_all where CONTENT_TEMPLATE_ID = 7811");
            agent.execute("delete from ctp_process_log where process_id = 7861");
            for (long row = 1; row <= 2; row++) {
                agent.execute("replace into ctp_content_all (ID, MODULE_TYPE, MODULE_ID, CONTENT_TYPE, CONTENT_DATA_ID, CONTENT_TEMPLATE_ID, CREATE_DATE, SORT)"
                        + " values (?, 1, ?, 20, ?, 7801, now(), 0)", 7830L + row, 7840L + row, row);
                agent.execute("replace into col_summary (id, subject, process_id, form_appid, form_recordid, state) values (?, 'order', ?, 7801, ?, 3)",
                        7840L + row, String.valueOf(7860L + row), row);
                agent.execute("replace into ctp_affair (id, object_id, state, app, member_id, sender_id, subject, form_app_id, form_recordid, create_date, is_delete)"
                        + " values (?, ?, 2, 1, ?, ?, 'order', 7801, ?, now(), 0)", 7850L + row, 7840L + row, admin.getId(), admin.getId(), row);
            }
        } finally {
            agent.close();
        }
        RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", "formTriggerManager", "managerMethod", "addFixData2List",
                "arguments", "[\"7801\",\"7841,7842\"]"));
        String rows = null;
        String waiting = null;
        for (int i = 0; i < 100 && !(rows + " waiting " + waiting).equals(expected); i++) { // the queue takes the rows in either order
            Thread.sleep(200);
            agent = new JDBCAgent(true, true);
            try {
                agent.execute("select FORM_MASTER_ID from form_trigger_record where FORM_ID = 7801 and TRIGGER_STATE = ? order by FORM_MASTER_ID",
                        Enums.TriggerState.TRIGGER.getKey());
                waiting = agent.resultSetToList().toString().toLowerCase();
                agent.execute("select m.field0001, c.MODULE_TEMPLATE_ID from formmain_7811 m left join ctp_content_all c on c.MODULE_ID = m.id"
                        + " and c.CONTENT_DATA_ID = m.id and c.CONTENT_TEMPLATE_ID = 7811");
                rows = agent.resultSetToList().toString().toLowerCase();
            } finally {
                agent.close();
            }
        }
        return rows + " waiting " + waiting;
    }

    /** form id of master table formmain_id (with its system columns, empty) of field0001 "code", field0002 "qty", field0005 "unit" */
    private static FormBean fillBackForm(long id, int formType) throws Exception {
        FormBean form = new FormBean();
        form.setId(id);
        form.setFormName("stock" + id);
        form.setFormType(formType);
        form.setOwnerId(admin().getId());
        form.setState(Enums.FormStateEnum.published.getKey());
        form.setUseFlag(Enums.FormUseFlagEnum.enabled.getKey());
        FormTableBean master = table("formmain_" + id, Enums.TableType.MASTER.getKey());
        master.setFormId(id);
        for (String[] f : new String[][] {{"field0001", "code"}, {"field0002", "qty"}, {"field0005", "unit"}}) {
            FormFieldBean field = new FormFieldBean(f[0], f[1], "VARCHAR", "text");
            field.setOwnerTableName(master.getTableName());
            master.addFormField(field);
        }
        form.addTable(master);
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("drop table if exists formmain_" + id);
            agent.execute("create table formmain_" + id + " (id bigint primary key, state int, start_member_id varchar(20), start_date datetime,"
                    + " approve_member_id varchar(20), approve_date datetime, finishedflag int, ratifyflag int, ratify_member_id varchar(20),"
                    + " ratify_date datetime, sort int, modify_member_id varchar(20), modify_date datetime, field0001 varchar(100),"
                    + " field0002 varchar(100), field0003 varchar(100), field0004 varchar(100), field0005 varchar(100))");
        } finally {
            agent.close();
        }
        return form;
    }

    @Test
    public void theQueryResultSectionListsTheRowsOfTheQuery() throws Exception {
        List<Map<String, Object>> rows = queryResult(7431L, Enums.FormType.manageInfo.getKey(), "(1, 'acme', 0, 0, 0)");
        assertEquals(1, rows.size());
        assertTrue(rows.toString(), rows.toString().contains("acme"));
    }

    @Test
    public void aFlowFormQueryListsOnlySentRows() throws Exception {
        List<Map<String, Object>> rows = queryResult(7441L, Enums.FormType.processesForm.getKey(),
                "(1, 'draft', 0, 0, 0), (2, 'sent', 1, 0, 0), (3, 'ended', 1, 1, 0), (4, 'stopped', 1, 2, 0)");
        assertEquals(rows.toString(), 2, rows.size());
        assertTrue(rows.toString(), rows.toString().contains("sent") && rows.toString().contains("ended"));
    }

    @Test
    public void aQueryConditionWithAFormulaFunctionSelectsItsRows() throws Exception {
        List<Map<String, Object>> rows = queryResult(7491L, Enums.FormType.manageInfo.getKey(),
                "(1, 'acme', 0, 0, 0), (2, 'zeta', 0, 0, 0), (3, 'macro', 0, 0, 0)", "like({supplier},'ac')");
        assertEquals(rows.toString(), 2, rows.size());
        assertTrue(rows.toString(), rows.toString().contains("acme") && rows.toString().contains("macro"));
    }

    @Test
    public void theQueryResultIsExportedToExcel() throws Exception {
        queryResult(7451L, Enums.FormType.manageInfo.getKey(), "(1, 'acme', 0, 0, 0)");
        admin();
        MockHttpServletRequest request = request("POST", "/form/queryResult.do", "method", "exportQueryResult", "page", "1", "size", "20");
        AppContext.putThreadContext("THREAD_CONTEXT_JSONSTR_KEY", "{\"queryExportName\":\"suppliers\",\"queryInfo\":\""
                + "{\\\"baseInfo\\\":{\\\"type\\\":\\\"query\\\",\\\"queryId\\\":\\\"7452\\\",\\\"formId\\\":\\\"7451\\\",\\\"queryModuleType\\\":\\\"2\\\"},"
                + "\\\"show\\\":{\\\"currentShowFields\\\":\\\"field0001\\\",\\\"currentShowFieldNames\\\":\\\"supplier\\\"},\\\"userCondition\\\":[]}\"}");
        MockHttpServletResponse response = call(request);
        ZipInputStream xlsx = new ZipInputStream(new ByteArrayInputStream(response.getContentAsByteArray()));
        String strings = "";
        for (ZipEntry e = xlsx.getNextEntry(); e != null; e = xlsx.getNextEntry()) {
            strings = "xl/sharedStrings.xml".equals(e.getName()) ? IOUtils.toString(xlsx, "UTF-8") : strings;
        }
        assertTrue(strings, strings.contains("acme") && strings.contains("supplier"));
    }

    /** a query whose system condition is "from a time on" (>=) lists, with a condition the user gives, the rows from then on */
    @Test
    public void aQueryWithASystemConditionFromATimeOnAndAUserConditionListsTheRowsFromThen() throws Exception {
        query(7661L, Enums.FormType.manageInfo.getKey(), "(1, '2024-01-01 09:00', 0, 0, 0), (2, '2024-01-01 11:00', 0, 0, 0), (3, '2024-02-03 08:00', 0, 0, 0)",
                "{supplier}>='2024-01-01 10:00'");
        admin();
        String info = "{\"baseInfo\":{\"type\":\"query\",\"queryId\":\"7662\",\"formId\":\"7661\",\"queryModuleType\":\"2\"},"
                + "\"show\":{\"currentShowFields\":\"field0001\",\"currentShowFieldNames\":\"supplier\"},"
                + "\"userCondition\":[{\"fieldName\":\"field0001\",\"operation\":\"like\",\"fieldValue\":\"2024\"}]}";
        String rows = call(request("POST", "/ajax.do", "method", "ajaxAction", "managerName", "formQueryResultManager", "managerMethod",
                "getQueryResult", "arguments", "[{\"page\":1,\"size\":20}," + com.rentedex.ctp.util.json.JSONUtil.toJSONString(
                        java.util.Collections.singletonMap("queryInfo", info)) + "]")).getContentAsString();
        assertTrue(rows, rows.contains("2024-01-01 11:00") && rows.contains("2024-02-03 08:00") && !rows.contains("2024-01-01 09:00"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theUnflowListShowsTheRowsOfTheTemplateInItsOrder() throws Exception {
        admin();
        FormBean form = new FormBean();
        form.setId(7461L);
        form.setFormType(Enums.FormType.manageInfo.getKey());
        FormTableBean table = table("formmain_7461", Enums.TableType.MASTER.getKey());
        table.addFormField(new FormFieldBean("field0001", "supplier", "VARCHAR", "text"));
        form.addTable(table);
        FormBindAuthBean template = new FormBindAuthBean();
        template.setId(7462L);
        List<SimpleObjectBean> show = new ArrayList<SimpleObjectBean>();
        show.add(new SimpleObjectBean(1L, "show", "field0001", "supplier"));
        template.setShowFieldList(show);
        List<SimpleObjectBean> order = new ArrayList<SimpleObjectBean>();
        order.add(new SimpleObjectBean(2L, "order", "field0001", "desc"));
        template.setOrderByList(order);
        FormBindBean bind = new FormBindBean();
        bind.addFormBeanAuthBean(template);
        form.setBind(bind);
        RunningProgram.<FormCacheManager>bean("formCacheManager").getForms().put(7461L, form);
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("drop table if exists formmain_7461");
            agent.execute("create table formmain_7461 (id bigint primary key, field0001 varchar(100), state int)");
            agent.execute("insert into formmain_7461 (id, field0001, state) values (1, 'acme', 1), (2, 'zeta', 1), (3, 'beta', 1)");
        } finally {
            agent.close();
        }
        String body = rest("/unflowForm/getFormMasterDataListByFormId", "{\"formId\":\"7461\",\"formTemplateId\":\"7462\",\"pageNo\":1,\"pageSize\":2}");
        String rows = body.replaceAll("\\s", "");
        assertTrue(body, rows.indexOf("zeta") > 0 && rows.indexOf("zeta") < rows.indexOf("beta"));
        assertTrue(body, !rows.contains("acme") && rows.contains("\"total\":3"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theCap4MemberTriggerPageOffersTheMemberActionsOfAFlowForm() throws Exception {
        admin();
        com.rentedex.cap4.form.bean.FormBean form = new com.rentedex.cap4.form.bean.FormBean();
        form.setId(7471L);
        form.setFormType(Enums.FormType.processesForm.getKey());
        RunningProgram.<FormApi4Cap4>bean("formApi4Cap4").saveOrUpdateFormBean(form);

        MockHttpServletRequest request = request("GET", "/form/formTriggerV5Member4CAP4.do", "method", "v5Member4CAP4", "formId", "7471");
        call(request);
        List<String> actions = new ArrayList<String>();
        for (FormTriggerBaseDesignInterface action : (List<FormTriggerBaseDesignInterface>) request.getAttribute("actionList")) {
            actions.add(action.getId());
        }
        assertEquals(java.util.Arrays.asList(com.rentedex.cap4.form.bean.FormTriggerBean.TriggerType.CreateMember.getKey(),
                com.rentedex.cap4.form.bean.FormTriggerBean.TriggerType.UpdateMember.getKey()), actions);
    }

    @Test
    public void theQrCodeOfAFieldIsSavedAsAnAttachmentOfTheRow() throws Exception {
        admin();
        FormBean form = new FormBean();
        form.setId(7481L);
        form.setFormType(Enums.FormType.manageInfo.getKey());
        FormTableBean table = table("formmain_7481", Enums.TableType.MASTER.getKey());
        FormFieldBean code = new FormFieldBean("field0001", "code", "VARCHAR", "barcode");
        code.setFormatType("urlPage");
        table.addFormField(code);
        form.addTable(table);
        RunningProgram.<FormCacheManager>bean("formCacheManager").getForms().put(7481L, form);

        long dataId = System.currentTimeMillis();
        String body = rest("/capForm/generateBarCode", "{\"formId\":\"7481\",\"fieldName\":\"field0001\",\"dataId\":\"" + dataId + "\"}");
        assertTrue(body, body.replaceAll("\\s", "").contains("\"success\":true"));
        List<Attachment> attachments = RunningProgram.<AttachmentManager>bean("attachmentManager").getByReference(dataId);
        assertEquals(1, attachments.size());
        assertTrue(attachments.get(0).getFilename(), attachments.get(0).getFilename().endsWith(".png"));
    }

    @Test
    public void theMobileFormCalculatesTheFieldsThatUseTheChangedField() throws Exception {
        FormDataMasterBean cached = calcForm(7501L, "formmain_7501", Enums.TableType.MASTER.getKey());
        String body = rest("/capForm/calculate", "{\"formId\":\"7501\",\"formMasterId\":\"7502\",\"rightId\":\"0\",\"fieldName\":\"field0001\","
                + "\"recordId\":\"0\",\"moduleId\":\"0\",\"data\":{\"master\":{\"field0001\":{\"value\":\"21\"}}}}");
        assertTrue(body, body.replaceAll("\\s", "").contains("\"value\":\"42\""));
        assertEquals("21", String.valueOf(cached.getFieldValue("field0001")));
    }

    @Test
    public void aSubRowAddedOnTheMobileFormIsCalculated() throws Exception {
        FormDataMasterBean cached = calcForm(7521L, "formson_7521", Enums.TableType.SLAVE.getKey());
        String body = rest("/capForm/addOrDelDataSubBean", "{\"formId\":\"7521\",\"formMasterId\":\"7522\",\"rightId\":\"0\",\"tableName\":\"formson_7521\","
                + "\"type\":\"add\",\"recordId\":\"0\",\"data\":{\"field0001\":\"3\"}}");
        assertTrue(body, body.replaceAll("\\s", "").contains("\"value\":\"6\""));
        assertEquals(1, cached.getSubData("formson_7521").size());
    }

    @Test
    public void aMemberChosenOnTheMobileFormFillsItsRelatedFields() throws Exception {
        User me = admin();
        FormBean form = new FormBean();
        form.setId(7531L);
        form.setFormType(Enums.FormType.manageInfo.getKey());
        FormTableBean master = table("formmain_7531", Enums.TableType.MASTER.getKey());
        master.setFormId(7531L);
        FormFieldBean member = new FormFieldBean("field0001", "applicant", "VARCHAR", "member");
        FormFieldBean unit = new FormFieldBean("field0002", "unit", "VARCHAR", "text");
        com.rentedex.ctp.form.po.FormRelation relation = new com.rentedex.ctp.form.po.FormRelation();
        relation.setToRelationAttrType(com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.ToRelationAttrType.data_relation_member.getKey());
        relation.setToRelationAttr("field0001");
        relation.setViewAttr("account");
        unit.setFormRelation(relation);
        for (FormFieldBean field : new FormFieldBean[] {member, unit}) {
            field.setOwnerTableName("formmain_7531");
            master.addFormField(field);
        }
        form.addTable(master);
        RunningProgram.<FormCacheManager>bean("formCacheManager").getForms().put(7531L, form);
        Map<String, Object> row = new java.util.HashMap<String, Object>();
        row.put("id", 7532L);
        FormDataMasterBean cached = new FormDataMasterBean(row, master);
        RunningProgram.<FormManager>bean("formManager").putSessioMasterDataBean(form, cached, false, false);

        String body = rest("/capForm/dealOrgFieldRelation", "{\"formId\":\"7531\",\"formDataId\":\"7532\",\"rightId\":\"0\",\"fieldName\":\"field0001\","
                + "\"recordId\":\"0\",\"moduleId\":\"0\",\"data\":{\"master\":{\"field0001\":\"" + me.getId() + "\"}}}");
        assertTrue(body, body.replaceAll("\\s", "").contains("\"value\":\"" + me.getAccountId() + "\""));
        assertEquals(String.valueOf(me.getAccountId()), String.valueOf(cached.getFieldValue("field0002")));
    }

    @Test
    public void clearingASubTableOnTheMobileFormLeavesOneEmptyRow() throws Exception {
        FormDataMasterBean cached = calcForm(7561L, "formson_7561", Enums.TableType.SLAVE.getKey());
        FormTableBean table = RunningProgram.<FormCacheManager>bean("formCacheManager").getForm(7561L).getTableByTableName("formson_7561");
        for (long id = 7563L; id < 7565L; id++) {
            Map<String, Object> row = new java.util.HashMap<String, Object>();
            row.put("id", id);
            row.put("field0001", "5");
            cached.addSubData("formson_7561", new com.rentedex.ctp.form.bean.FormDataSubBean(row, table, cached));
        }
        String body = rest("/capForm/delAllRepeat", "{\"formId\":\"7561\",\"formMasterId\":\"7562\",\"rightId\":\"0\",\"tableName\":\"formson_7561\",\"remainId\":\"0\"}");
        assertEquals(body, 1, cached.getSubData("formson_7561").size());
        assertEquals(null, cached.getSubData("formson_7561").get(0).getFieldValue("field0001"));
    }

    @Test
    public void theMobileFormSumsASubTableColumnIntoAMasterField() throws Exception {
        FormDataMasterBean cached = calcForm(7601L, "formson_7601", Enums.TableType.SLAVE.getKey());
        FormBean form = RunningProgram.<FormCacheManager>bean("formCacheManager").getForm(7601L);
        FormTableBean master = form.getTableByTableName("formmain_7601");
        String[][] fields = {{"field0003", "total", "sum({amount})"}, {"field0004", "big", "sumif({amount},{amount}>2)"},
            {"field0005", "rounded", "getInt(aver({amount}))"}};
        for (String[] f : fields) {
            FormFieldBean field = new FormFieldBean(f[0], f[1], "DECIMAL", "text");
            field.setOwnerTableName("formmain_7601");
            master.addFormField(field);
            FormFormulaBean formula = new FormFormulaBean(form);
            formula.loadFromFormula(f[2]);
            FormConditionActionBean branch = new FormConditionActionBean();
            branch.setKeyword("if");
            branch.setActionType(Enums.FormulaConditionType.FORM_CACULATE.getKey());
            branch.setActionId(formula.getFormulaId());
            branch.setActionFormulaBean(formula);
            field.setFormConditionList(new ArrayList<FormConditionActionBean>(Arrays.asList(branch)));
        }
        for (long id = 7603L; id < 7605L; id++) {
            Map<String, Object> row = new java.util.HashMap<String, Object>();
            row.put("id", id);
            row.put("field0001", id - 7601L);
            cached.addSubData("formson_7601", new com.rentedex.ctp.form.bean.FormDataSubBean(row, form.getTableByTableName("formson_7601"), cached));
        }
        String body = rest("/capForm/calculate", "{\"formId\":\"7601\",\"formMasterId\":\"7602\",\"rightId\":\"0\",\"fieldName\":\"field0001\","
                + "\"recordId\":\"7604\",\"moduleId\":\"0\",\"data\":{\"master\":{}}}");
        assertEquals(body, "5", String.valueOf(cached.getFieldValue("field0003")));
        assertEquals(body, "3", String.valueOf(cached.getFieldValue("field0004")));
        assertEquals(body, "3", String.valueOf(cached.getFieldValue("field0005")));
    }

    /**
     * A form id with table tableName (besides the master formmain_id when it is a sub table) of field0001 "amount"
     * and field0002 "twice" = {amount}*2; its row id+1 in the session cache, as the form page leaves it.
     */
    private static FormDataMasterBean calcForm(long id, String tableName, String tableType) throws Exception {
        admin();
        FormBean form = new FormBean();
        form.setId(id);
        form.setFormType(Enums.FormType.manageInfo.getKey());
        FormTableBean master = table("formmain_" + id, Enums.TableType.MASTER.getKey());
        FormTableBean table = tableName.equals(master.getTableName()) ? master : table(tableName, tableType);
        for (FormTableBean t : new java.util.LinkedHashSet<FormTableBean>(Arrays.asList(master, table))) {
            t.setFormId(id);
            form.addTable(t);
        }
        FormFieldBean amount = new FormFieldBean("field0001", "amount", "DECIMAL", "text");
        amount.setInCalculate(true);
        FormFieldBean twice = new FormFieldBean("field0002", "twice", "DECIMAL", "text");
        for (FormFieldBean field : new FormFieldBean[] {amount, twice}) {
            field.setOwnerTableName(tableName);
            table.addFormField(field);
        }
        FormFormulaBean formula = new FormFormulaBean(form);
        formula.loadFromFormula("{amount}*2");
        FormConditionActionBean branch = new FormConditionActionBean();
        branch.setKeyword("if");
        branch.setSortNumber(0);
        branch.setActionType(Enums.FormulaConditionType.FORM_CACULATE.getKey());
        branch.setActionId(formula.getFormulaId());
        branch.setActionFormulaBean(formula);
        twice.setFormConditionList(new ArrayList<FormConditionActionBean>(Arrays.asList(branch)));
        RunningProgram.<FormCacheManager>bean("formCacheManager").getForms().put(id, form);
        Map<String, Object> row = new java.util.HashMap<String, Object>();
        row.put("id", id + 1);
        FormDataMasterBean cached = new FormDataMasterBean(row, master);
        RunningProgram.<FormManager>bean("formManager").putSessioMasterDataBean(form, cached, false, false);
        return cached;
    }

    @Test
    public void theRelationFlowListShowsTheEndedFlowsOfTheFormGrantedToTheUser() throws Exception {
        long me = admin().getId();
        FormBean form = new FormBean();
        form.setId(7511L);
        form.setFormType(Enums.FormType.processesForm.getKey());
        form.addTable(table("formmain_7511", Enums.TableType.MASTER.getKey()));
        form.setBind(new FormBindBean());
        RunningProgram.<FormCacheManager>bean("formCacheManager").getForms().put(7511L, form);
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("delete from form_relation_authority where FORM_ID = 7511");
            String insert = "insert into form_relation_authority (ID, MODULE_ID, USER_ID, SUMMARY_START_MEMBER_ID, SUMMARY_SUBJECT, SUMMARY_START_DATE, FORM_ID,"
                    + " IMPORTANT_LEVEL, SUMMARY_STATE, SUMMARY_VOUCH_STATE) values (?, ?, ?, ?, ?, now(), 7511, 1, ?, 0)";
            agent.execute(insert, 7512L, 7512L, me, 1L, "ended purchase", 3);
            agent.execute(insert, 7513L, 7513L, me, 1L, "running purchase", 0);
            agent.execute(insert, 7514L, 7514L, me, me, "my own purchase", 3);
            agent.execute(insert, 7515L, 7515L, 1L, 1L, "purchase of another", 3);
        } finally {
            agent.close();
        }
        String body = rest("/capForm/flowFormList", "{\"formId\":\"7511\",\"pageNo\":1,\"pageSize\":20}");
        assertTrue(body, body.contains("ended purchase") && body.replaceAll("\\s", "").contains("\"total\":1"));
    }

    @Test
    public void theMobileQueryListShowsTheRowsOfTheQuery() throws Exception {
        long queryId = query(7551L, Enums.FormType.manageInfo.getKey(), "(1, 'acme', 0, 0, 0), (2, 'zeta', 0, 0, 0)", null);
        String body = rest("/capForm/searchForm", "{\"aId\":\"" + queryId + "\",\"aListType\":\"1\",\"pageNo\":1,\"pageSize\":20}");
        assertTrue(body, body.contains("acme") && body.contains("zeta") && body.contains("supplier"));
    }

    @Test
    public void theMobileQueryListShowsItsRowsWhenAColumnTitleHasAnUnclosedBracket() throws Exception {
        long queryId = query(7631L, Enums.FormType.manageInfo.getKey(), "(1, 'acme', 0, 0, 0)", null);
        RunningProgram.<FormCacheManager>bean("formCacheManager").getQuery(queryId).getShowFieldList().get(0).setValue("supplier (main");
        String body = rest("/capForm/searchForm", "{\"aId\":\"" + queryId + "\",\"aListType\":\"1\",\"pageNo\":1,\"pageSize\":20}");
        assertTrue(body, body.contains("acme") && body.contains("supplier (main"));
    }

    @Test
    public void theMobileDashboardQuerySectionShowsTheRowsOfItsQueryAndItsIndicator() throws Exception {
        long queryId = query(7581L, Enums.FormType.manageInfo.getKey(), "(1, 'acme', 0, 0, 0), (2, 'zeta', 0, 0, 0), (3, null, 0, 0, 0)", null);
        FormCacheManager cache = RunningProgram.bean("formCacheManager");
        FormQueryBean query = cache.getQuery(queryId);
        cache.getForm(7581L).getFormQueryList().add(query);
        com.rentedex.ctp.form.bean.FormQueryBean4Phone phoneView = new com.rentedex.ctp.form.bean.FormQueryBean4Phone(query);
        phoneView.setShowFieldList(query.getShowFieldList());
        com.rentedex.ctp.form.bean.FormQueryIndicatorBean suppliers = new com.rentedex.ctp.form.bean.FormQueryIndicatorBean("count", "field0001", "supplier", "suppliers");
        suppliers.setId(7585L);
        suppliers.setQueryBeanId(queryId);
        phoneView.setIndicatorList(new ArrayList<com.rentedex.ctp.form.bean.FormQueryIndicatorBean>(Arrays.asList(suppliers)));
        query.setPhoneViewBean(phoneView);
        com.rentedex.ctp.form.modules.bizDashboard.SectionBean4FormQuery section = new com.rentedex.ctp.form.modules.bizDashboard.SectionBean4FormQuery();
        section.setId(7583L);
        section.setSectionName("suppliers");
        section.setSourceType(Enums.SourceType.SOURCE_TYPE_QUERY.getKey());
        section.setSourceId(queryId);
        section.setFormId(7581L);
        section.setShowType("sectionDetailInd");
        section.setIndicator(suppliers);
        section.setRows(5);
        com.rentedex.ctp.form.modules.bizDashboard.BizDashboardBean dashboard = new com.rentedex.ctp.form.modules.bizDashboard.BizDashboardBean();
        dashboard.setSections(new ArrayList<com.rentedex.ctp.form.modules.bizDashboard.SectionBaseBean>(Arrays.asList(section)));
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("replace into CAP_BIZ_DASHBOARD (ID, NAME, STATE, SORT, SECTION) values (7584, 'purchase', 1, 1, ?)", dashboard.toXML4DB());
        } finally {
            agent.close();
        }
        String body;
        try {
            body = rest("/capForm/searchDashboardData4QuerySection", "{\"dashboardId\":\"7584\",\"sectionId\":\"7583\"}");
        } finally {
            agent = new JDBCAgent(true, true);
            try {
                agent.execute("delete from CAP_BIZ_DASHBOARD where ID = 7584");
            } finally {
                agent.close();
            }
        }
        assertTrue(body, body.contains("acme") && body.replaceAll("\\s", "").contains("\"error\":\"0\""));
        assertTrue(body, body.replaceAll("\\s", "").matches(".*\"indicator\":\\{[^}]*\"value\":2[,}].*"));
    }

    /** the body of the answer of the REST resource at path (under /rest) to a JSON POST */
    private static String rest(String path, String json) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(RunningProgram.servletContext, "POST", "/rentedex/rest" + path);
        request.setContextPath("/rentedex");
        request.setServletPath("/rest");
        request.setPathInfo(path);
        request.setContentType("application/json");
        request.setContent(json.getBytes("UTF-8"));
        MockHttpServletResponse response = new MockHttpServletResponse();
        rest().service(request, response);
        return response.getContentAsString();
    }

    /** the rows that /form/queryResult.do?method=formQueryResultSection shows of a query over form formId's master table */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> queryResult(long formId, int formType, String rows) throws Exception {
        return queryResult(formId, formType, rows, null);
    }

    /** the same, the query's system condition being the formula condition (null: none) */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> queryResult(long formId, int formType, String rows, String condition) throws Exception {
        long queryId = query(formId, formType, rows, condition);
        MockHttpServletRequest request = request("GET", "/form/queryResult.do", "method", "formQueryResultSection",
                "queryId", String.valueOf(queryId), "queryType", "query");
        call(request);
        return (List<Map<String, Object>>) request.getAttribute("queryResult");
    }

    /** query formId+1 showing field0001 "supplier" of form formId's master table, of the rows given, granted to me */
    private static long query(long formId, int formType, String rows, String condition) throws Exception {
        long me = admin().getId();
        long queryId = formId + 1;
        FormBean form = new FormBean();
        form.setId(formId);
        form.setFormType(formType);
        form.setState(Enums.FormStateEnum.published.getKey());
        form.setUseFlag(Enums.FormUseFlagEnum.enabled.getKey());
        FormTableBean table = table("formmain_" + formId, Enums.TableType.MASTER.getKey());
        FormFieldBean supplier = new FormFieldBean("field0001", "supplier", "VARCHAR", "text");
        supplier.setOwnerTableName("formmain_" + formId);
        table.addFormField(supplier);
        form.addTable(table);
        FormQueryBean query = new FormQueryBean();
        query.setId(queryId);
        query.setFormId(formId);
        query.setFormBean(form);
        List<SimpleObjectBean> show = new ArrayList<SimpleObjectBean>();
        show.add(new SimpleObjectBean(1L, "show", "field0001", "supplier"));
        query.setShowFieldList(show);
        if (condition != null) {
            FormFormulaBean systemCondition = new FormFormulaBean(form);
            systemCondition.loadFromFormula(condition);
            query.setSystemCondition(systemCondition);
        }
        FormCacheManager cache = RunningProgram.bean("formCacheManager");
        cache.getForms().put(formId, form);
        cache.addQuery(queryId, query);
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("drop table if exists formmain_" + formId);
            agent.execute("create table formmain_" + formId + " (id bigint primary key, field0001 varchar(100), state int, finishedflag int, ratifyflag int)");
            agent.execute("insert into formmain_" + formId + " (id, field0001, state, finishedflag, ratifyflag) values " + rows);
            agent.execute("replace into form_module_auth (ID, FORM_ID, MODULE_TYPE, MODULE_ID, ORG_TYPE, ORG_ID) values (?, ?, ?, ?, 1, ?)",
                    queryId + 1, formId, Enums.FormModuleAuthModuleType.Query.getKey(), queryId, me);
        } finally {
            agent.close();
        }
        return queryId;
    }

    /** a sub row as the mobile form content hands it (FormSubBeanRestVO) carries only the fields its view shows */
    @Test
    public void aSubRowOfTheMobileFormCarriesOnlyTheFieldsOfItsView() {
        FormBean form = new FormBean();
        FormTableBean sub = table("formson_7601", Enums.TableType.SLAVE.getKey());
        List<com.rentedex.ctp.rest.resources.vo.FormFieldValueBaseRestVO> values = new ArrayList<com.rentedex.ctp.rest.resources.vo.FormFieldValueBaseRestVO>();
        for (String name : new String[] { "field0002", "field0003" }) {
            FormFieldBean field = new FormFieldBean(name, name, "VARCHAR", "text");
            field.setOwnerTableName("formson_7601");
            sub.addFormField(field);
            com.rentedex.ctp.rest.resources.vo.FormFieldValueBaseRestVO value = com.rentedex.ctp.rest.resources.vo.FormFieldValueBaseRestVO
                    .getInstance(com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum.TEXT);
            value.setFieldName(name);
            value.setValue("value of " + name);
            values.add(value);
        }
        form.addTable(sub);
        com.rentedex.ctp.form.bean.FormViewBean view = new com.rentedex.ctp.form.bean.FormViewBean();
        view.setFormViewType(Enums.ViewType.RentedexForm.getText());
        view.setFormViewContent("<table><tr><td>@field0002@</td></tr></table>");
        com.rentedex.ctp.rest.resources.vo.FormSubBeanRestVO row = new com.rentedex.ctp.rest.resources.vo.FormSubBeanRestVO(1L, values);
        row.setTableName("formson_7601");
        assertEquals(new java.util.HashSet<String>(Arrays.asList("__id", "field0002")), row.toJsonMap(form, view).keySet());
    }

    private static FormTableBean table(String name, String type) {
        FormTableBean table = new FormTableBean();
        table.setTableName(name);
        table.setTableType(type);
        return table;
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
