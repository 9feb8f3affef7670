package com.rentedex.ctp.common.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.processassets.manager.ProcessAssetsManager;
import com.rentedex.ctp.common.processassets.vo.ProcessSectionVO;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.common.template.quartz.TemplatePublishQuartz;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.portal.section.FormTemplateSection;
import com.rentedex.ctp.portal.section.templete.ChessboardTemplete;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** The jobs that use the templates: the form template section, the project's templates, the publish job, process assets, data relations. */
public class TemplateJobsTest {

    private static final long ACCOUNT = -1730833917365171641L;
    private static final long ADMIN = -7273032013234748168L;

    private long member;

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @Before
    public void login() {
        member = UUIDLong.longUUID();
        RunningProgram.asAdmin().setLoginAccount(ACCOUNT);
    }

    private static void administrator() {
        User user = RunningProgram.asAdmin();
        user.setLoginAccount(ACCOUNT);
        user.setAdministrator(true);
    }

    private static TemplateManager templates() {
        return RunningProgram.bean("templateManager");
    }

    private static void sql(String sql, Object... args) throws Exception {
        JDBCAgent agent = new JDBCAgent();
        try {
            agent.execute(sql, args);
        } finally {
            agent.close();
        }
    }

    private static CtpTemplate template(String subject, int module, boolean delete) throws Exception {
        CtpTemplate t = new CtpTemplate();
        t.setSubject(subject + " " + System.nanoTime());
        t.setModuleType(module);
        t.setType("template");
        t.setBodyType("20");
        t.setSystem(true);
        t.setDelete(delete);
        t.setState(0);
        t.setOrgAccountId(ACCOUNT);
        t.setMemberId(ADMIN);
        t.setWorkflowId(UUIDLong.longUUID());
        templates().saveCtpTemplate(t);
        return t;
    }

    private static void grant(CtpTemplate t, String type, long entity) throws Exception {
        sql("insert into ctp_template_auth (id, module_type, module_id, auth_type, auth_id, sort) values (?, ?, ?, ?, ?, 0)",
                UUIDLong.longUUID(), t.getModuleType(), t.getId(), type, entity);
    }

    @Test
    public void theFormTemplateSectionShowsTheRecentTemplatesTheUserMayStillUse() throws Exception {
        User user = RunningProgram.asAdmin();
        user.setId(member);
        user.setLoginAccount(ACCOUNT);
        CtpTemplate granted = template("Granted", ModuleType.form.getKey(), false);
        CtpTemplate revoked = template("Revoked", ModuleType.form.getKey(), false);
        grant(granted, "Member", member);
        for (CtpTemplate t : new CtpTemplate[] { granted, revoked }) {
            sql("insert into ctp_template_recent (id, member_id, module_type, templete_id, call_date, use_type) values (?, ?, ?, ?, now(), 0)",
                    UUIDLong.longUUID(), member, t.getModuleType(), t.getId());
        }
        ChessboardTemplete c = (ChessboardTemplete) RunningProgram.<FormTemplateSection>bean("formTemplateSection").projection(new HashMap<String, String>());
        assertEquals(1, c.getItems().size());
        assertEquals(granted.getSubject(), c.getItems().get(0).getName());
        assertEquals(Arrays.asList("lately_text_type_template_16"), c.getItems().get(0).getExtIcons());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theProjectPageListsItsChosenAndItsOwnTemplates() throws Exception {
        CtpTemplate chosen = template("Chosen", ModuleType.collaboration.getKey(), false);
        CtpTemplate own = template("Own", ModuleType.collaboration.getKey(), false);
        CtpTemplate deleted = template("Deleted", ModuleType.collaboration.getKey(), true);
        ProjectBO p = new ProjectBO();
        p.setId(UUIDLong.longUUID());
        p.setProjectName("Dam");
        p.setDomainId(ACCOUNT);
        p.setDeleted(false);
        p.setBeginTime(new Date());
        p.setProjectProcess(0);
        p.setTemplates(String.valueOf(chosen.getId()));
        DBAgent.save(p);
        sql("update ctp_template set project_id = ? where id in (?, ?)", p.getId(), own.getId(), deleted.getId());
        MockHttpServletRequest request = RunningProgram.request("GET", "/collaboration/collProjectController.do",
                "method", "moreProjectTemplete", "projectId", String.valueOf(p.getId()));
        assertEquals(200, RunningProgram.call(request).getStatus());
        List<String> subjects = new ArrayList<String>();
        for (CtpTemplate t : (List<CtpTemplate>) request.getAttribute("templeteList")) {
            subjects.add(t.getSubject());
        }
        assertEquals(Arrays.asList(chosen.getSubject(), own.getSubject()), subjects);
    }

    @Test
    public void thePublishJobLeavesAFormTemplateWhoseFormIsNotEnabled() throws Exception {
        CtpTemplate t = template("Form bound", ModuleType.form.getKey(), false);
        sql("update ctp_template set state = 1, form_app_id = ? where id = ?", UUIDLong.longUUID(), t.getId());
        Map<String, String> data = new HashMap<String, String>();
        data.put("templateId", String.valueOf(t.getId()));
        data.put("dataType", "template");
        RunningProgram.<TemplatePublishQuartz>bean("templatePublishQuartz").execute(data);
        assertEquals(Integer.valueOf(1), DBAgent.get(CtpTemplate.class, t.getId()).getState());
    }

    @Test
    public void theProcessAssetsSectionShowsTheTemplatesWithTheirResponsibles() throws Exception {
        CtpTemplateCategory category = new CtpTemplateCategory();
        category.setName("Purchasing");
        category.setOrgAccountId(ACCOUNT);
        templates().saveCtpTemplateCategory(category);
        CtpTemplate t = template("Asset", ModuleType.collaboration.getKey(), false);
        sql("update ctp_template set category_id = ? where id = ?", category.getId(), t.getId());
        for (String name : new String[] { "Alice", "Bob" }) {
            sql("insert into ctp_template_org (id, template_id, data_type, org_type, org_id, org_name) values (?, ?, 0, 'Member', ?, ?)",
                    UUIDLong.longUUID(), t.getId(), String.valueOf(UUIDLong.longUUID()), name);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("templateIds", String.valueOf(t.getId()));
        List<ProcessSectionVO> vos = RunningProgram.<ProcessAssetsManager>bean("processAssetsManager").showSection(params);
        assertEquals(1, vos.size());
        assertEquals(t.getSubject(), vos.get(0).getTemplateName());
        assertEquals("Purchasing", vos.get(0).getCategoryName());
        List<String> responsibles = Arrays.asList(vos.get(0).getResponsibleName().split(","));
        java.util.Collections.sort(responsibles);
        assertEquals(Arrays.asList("Alice", "Bob"), responsibles);
    }

    @Test
    public void theDataRelationCopyTreeOffersTheUnitsTemplatesWithSettings() throws Exception {
        CtpTemplate t = template("Relations", ModuleType.collaboration.getKey(), false);
        sql("update ctp_template set category_id = 1 where id = ?", t.getId()); // the collaboration templates' root category
        grant(t, "Account", ACCOUNT);
        sql("insert into ctp_data_relation (id, process_id, activity_id, title, account_id) values (?, ?, 'node1', 'Order lines', ?)",
                UUIDLong.longUUID(), t.getWorkflowId(), ACCOUNT);
        String out = RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", "dataRelationManager",
                "managerMethod", "findCopyConfigTree", "arguments", "[{\"condition\":\"templateName\",\"value\":\"Relations\"}]"))
                .getContentAsString();
        assertTrue(out, out.contains(t.getSubject()));
        assertTrue(out, out.contains("Order lines"));
    }

    @Test
    public void theFormDesignerTakesTheUnitsCategoryOfTheSameName() throws Exception {
        String name = "Finance " + System.nanoTime();
        CtpTemplateCategory[] categories = new CtpTemplateCategory[2];
        long unit = 670869647114347L;
        long[] units = { UUIDLong.longUUID(), unit };
        for (int i = 0; i < 2; i++) {
            categories[i] = new CtpTemplateCategory();
            categories[i].setName(name);
            categories[i].setType(ModuleType.form.getKey());
            categories[i].setOrgAccountId(units[i]);
            templates().saveCtpTemplateCategory(categories[i]);
        }
        FormBean form = new FormBean();
        form.setCategoryId(categories[0].getId());
        assertEquals(categories[1].getId().longValue(), RunningProgram.<FormManager>bean("formManager").getNewCategory(form, unit));
    }

    @Test
    public void theProcessAssetsTreeByOrganisationHoldsTheTemplatesOfTheUnit() throws Exception {
        administrator();
        CtpTemplate t = template("Unit process", ModuleType.collaboration.getKey(), false);
        sql("update ctp_template set belong_org = 670869647114347 where id = ?", t.getId());
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "org");
        params.put("isLeaf", "true");
        String tree = JSONUtil.toJSONString(RunningProgram.<ProcessAssetsManager>bean("processAssetsManager").getTree(params));
        assertTrue(tree, tree.contains(t.getSubject()));
    }

    @Test
    public void theProcessAssetsTreeByCategoryHoldsTheTemplatesUnderTheirCategory() throws Exception {
        administrator();
        CtpTemplateCategory category = new CtpTemplateCategory();
        category.setName("Logistics " + System.nanoTime());
        category.setOrgAccountId(ACCOUNT);
        templates().saveCtpTemplateCategory(category);
        CtpTemplate t = template("Shipping", ModuleType.collaboration.getKey(), false);
        sql("update ctp_template set category_id = ? where id = ?", category.getId(), t.getId());
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "template");
        params.put("isLeaf", "true");
        params.put("c_categoryName", category.getName());
        String tree = JSONUtil.toJSONString(RunningProgram.<ProcessAssetsManager>bean("processAssetsManager").getTree(params));
        assertTrue(tree, tree.contains(category.getName()));
        assertTrue(tree, tree.contains(t.getSubject()));
    }

    @Test
    public void theProcessAssetsGrantsNameTheirTemplates() throws Exception {
        administrator();
        CtpTemplate t = template("Granted process", ModuleType.collaboration.getKey(), false);
        long id = UUIDLong.longUUID();
        sql("insert into ctp_process_assets (id, scope_type, scope_id, auth_ids, account_id, create_user_id, update_user_id, create_date, update_date)"
                + " values (?, 'category', ?, ?, ?, ?, ?, now(), now())", id, String.valueOf(t.getId()), "Member|" + ADMIN, ACCOUNT, ADMIN, ADMIN);
        String out = RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", "processAssetsManager",
                "managerMethod", "getProcessAssets", "arguments", "[{}, {\"id\":\"" + id + "\"}]")).getContentAsString();
        assertTrue(out, out.contains(t.getSubject()));
    }

    @Test
    public void myProcessInformationCountsTheNodesAndRolesTheMemberHasInTemplates() throws Exception {
        String processId = RunningProgram.<com.rentedex.ctp.workflow.dao.IProcessTemplateDao>bean("processTemplateDao")
                .insertProcessTemplate("请假", com.rentedex.ctp.workflow.WorkflowJobsTest.leaveProcessXml(String.valueOf(ADMIN)),
                        String.valueOf(ADMIN), 0L, 1);
        CtpTemplate t = template("Leave", ModuleType.collaboration.getKey(), false);
        sql("update ctp_template set workflow_id = ? where id = ?", Long.valueOf(processId), t.getId());
        sql("insert into ctp_template_org (id, template_id, data_type, org_type, org_id, org_name) values (?, ?, 0, 'Member', ?, 'admin')",
                UUIDLong.longUUID(), t.getId(), String.valueOf(ADMIN));
        MockHttpServletRequest request = RunningProgram.request("GET", "/myProcessInformationController.do", "method", "myProcessInformation");
        assertEquals(200, RunningProgram.call(request).getStatus());
        assertTrue(String.valueOf(request.getAttribute("auditCount")), ((Integer) request.getAttribute("auditCount")) >= 1);
        assertTrue(String.valueOf(request.getAttribute("RCount")), ((Integer) request.getAttribute("RCount")) >= 1);
    }

    @Test
    public void theSimulationRunsTheNewestVersionOfATemplate() throws Exception {
        // the simulation page (/simulation.do?method=simulationMain) is behind the workflowAdvanced plugin: its manager is asked directly
        CtpTemplate t = template("Simulated", ModuleType.collaboration.getKey(), false);
        for (int v = 1; v <= 2; v++) {
            sql("insert into ctp_template_history (id, template_id, subject, version, module_type, is_system, is_delete, state, org_account_id)"
                    + " values (?, ?, ?, ?, 1, 1, 0, 0, ?)", UUIDLong.longUUID(), t.getId(), "Version " + v, v, ACCOUNT);
        }
        CtpTemplate simulated = RunningProgram.<com.rentedex.ctp.workflow.simulation.manager.SimulationManager>bean("simulationManager").trans2History(t);
        assertEquals("Version 2", simulated.getSubject());
        assertEquals(t.getId(), simulated.getId());
    }

    @Test
    public void theSimulationRatiosListTheFormTemplatesTheUserMayUse() throws Exception {
        String name = "Ratio " + System.nanoTime();
        CtpTemplate granted = template(name + " granted", ModuleType.collaboration.getKey(), false);
        CtpTemplate other = template(name + " other", ModuleType.collaboration.getKey(), false);
        template(name + " deleted", ModuleType.collaboration.getKey(), true);
        grant(granted, "Member", member);
        String args = "[{}, {\"subject\":\"" + name + "\"}]";
        String all = RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", "simulationManager",
                "managerMethod", "getTemplateExecuteRatios", "arguments", args)).getContentAsString();
        assertTrue(all, all.contains(granted.getSubject()) && all.contains(other.getSubject()) && !all.contains(name + " deleted"));
        User user = RunningProgram.asAdmin();
        user.setId(member);
        user.setLoginAccount(ACCOUNT);
        user.setSystemAdmin(false);
        String mine = RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", "simulationManager",
                "managerMethod", "getTemplateExecuteRatios", "arguments", args)).getContentAsString();
        assertTrue(mine, mine.contains(granted.getSubject()) && !mine.contains(other.getSubject()));
    }

}
