package com.rentedex.ctp.common.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.permission.manager.CtpPermissionOperationManager;
import com.rentedex.ctp.common.permission.manager.PermissionLayoutManagerImpl;
import com.rentedex.ctp.common.permission.po.CtpPermissionOperation;
import com.rentedex.ctp.common.permission.po.PermissionLayout;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.processassets.manager.ProcessAssetsManager;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateCacheManager;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.common.template.po.CtpTemplateRecent;
import com.rentedex.ctp.common.template.quartz.TemplatePublishQuartz;
import com.rentedex.ctp.workflow.component.Manager.WorkflowComponentSystemInitializer;
import com.rentedex.ctp.common.detaillog.vo.ProcessLogVO;
import com.rentedex.ctp.common.processlog.po.ProcessLog;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.common.supervise.enums.SuperviseEnum;
import com.rentedex.ctp.common.supervise.manager.SuperviseManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.UUIDLong;

/** The jobs of the common services (spring-common2.xml) through the running program. */
public class CommonJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @AfterClass
    public static void stop() {
        RunningProgram.stop();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private static void admin() {
        RunningProgram.asAdmin().setLoginAccount(-1730833917365171641L);
    }

    private static MockHttpServletRequest page(String url, String... params) throws Exception {
        admin();
        MockHttpServletRequest request = RunningProgram.request("GET", url, params);
        MockHttpServletResponse response = RunningProgram.call(request);
        assertEquals(200, response.getStatus());
        request.setAttribute("forwardedUrl", response.getForwardedUrl());
        return request;
    }

    private static CtpTemplate template(int state) throws Exception {
        CtpTemplate t = new CtpTemplate();
        t.setSubject("Purchase " + state);
        t.setModuleType(ModuleType.collaboration.getKey());
        t.setSystem(true);
        t.setDelete(false);
        t.setState(state);
        t.setWorkflowId(77L);
        t.setCanTrackWorkflow(1);
        RunningProgram.<TemplateManager>bean("templateManager").saveCtpTemplate(t);
        return t;
    }

    @Test
    public void batchDealOffersOnlyTheKnownAttitudes() throws Exception {
        HttpServletRequest r = page("/batch.do", "method", "batch", "attitude", "agree,foo,disagree");
        assertEquals("/WEB-INF/jsp/apps/collaboration/batch/batchDeal.jsp", r.getAttribute("forwardedUrl"));
        List<Map<String, String>> list = (List<Map<String, String>>) r.getAttribute("attitudeList");
        assertEquals(2, list.size());
        assertEquals("disagree", list.get(1).get("value"));
    }

    @Test
    public void workflowComponentStartClearsTemplateUseOlderThanTwoYears() throws Exception {
        long member = UUIDLong.longUUID();
        for (int years : new int[] { 3, 1 }) {
            CtpTemplateRecent recent = new CtpTemplateRecent();
            recent.setIdIfNew();
            recent.setMemberId(member);
            recent.setCallDate(Datetimes.addYear(new Date(), -years));
            DBAgent.save(recent);
        }
        RunningProgram.<WorkflowComponentSystemInitializer>bean("workflowComponentSystemInitializer").initialize();
        List<CtpTemplateRecent> left = DBAgent.find("from CtpTemplateRecent where memberId = :m",
                java.util.Collections.singletonMap("m", member));
        assertEquals(1, left.size());
        assertTrue(left.get(0).getCallDate().after(Datetimes.addYear(new Date(), -2)));
    }

    @Test
    public void templateInsShowsTheTemplateAndItsSections() throws Exception {
        CtpTemplate t = template(0);
        HttpServletRequest r = page("/templateIns.do", "method", "templateIns", "id", String.valueOf(t.getId()), "process", "1");
        assertEquals(77L, r.getAttribute("workflowId"));
        assertEquals(Boolean.TRUE, r.getAttribute("showProcess"));
        assertEquals(null, r.getAttribute("showIns"));
    }

    @Test
    public void repealDialogReadsTheTemplateOfTheAffair() throws Exception {
        CtpTemplate t = template(0);
        CtpAffair affair = new CtpAffair();
        affair.setIdIfNew();
        affair.setTempleteId(t.getId());
        affair.setMemberId(1L);
        affair.setSubject("x");
        RunningProgram.<AffairManager>bean("affairManager").save(affair);
        HttpServletRequest r = page("/workflowManage.do", "method", "showRepealCommentDialog", "affairId", String.valueOf(affair.getId()),
                "openFromFlag", "infoFlag");
        assertEquals("/WEB-INF/jsp/common/workflowmanage/repealCommentDialog.jsp", r.getAttribute("forwardedUrl"));
        assertEquals(1, r.getAttribute("template"));
        assertEquals(Boolean.TRUE, r.getAttribute("isAdministrator"));
    }

    @Test
    public void hastenOffersTheMembersOfThePendingAffairs() throws Exception {
        CtpAffair affair = new CtpAffair();
        affair.setIdIfNew();
        affair.setObjectId(UUIDLong.longUUID());
        affair.setMemberId(-7273032013234748168L);
        affair.setState(StateEnum.col_pending.key());
        affair.setProcessId("p1");
        affair.setActivityId(9L);
        affair.setSubject("x");
        RunningProgram.<AffairManager>bean("affairManager").save(affair);
        HttpServletRequest r = page("/hasten.do", "method", "openHasten", "summaryId", String.valueOf(affair.getObjectId()));
        List<Map<String, String>> users = (List<Map<String, String>>) r.getAttribute("userList");
        assertEquals(1, users.size());
        assertEquals("System administrator", users.get(0).get("memberName"));
        assertEquals("9", users.get(0).get("activityId"));
    }

    @Test
    public void processLogCountsTheStepBacks() throws Exception {
        long processId = UUIDLong.longUUID();
        for (int i = 0; i < 2; i++) {
            ProcessLog log = new ProcessLog();
            log.setIdIfNew();
            log.setProcessId(processId);
            log.setActionId(i == 0 ? ProcessLogAction.stepBack.getKey() : ProcessLogAction.addNode.getKey());
            log.setActionUserId(-7273032013234748168L);
            log.setActionTime(new Date());
            DBAgent.save(log);
        }
        HttpServletRequest r = page("/detaillog.do", "method", "showProcessLog", "processId", String.valueOf(processId));
        assertEquals(2, r.getAttribute("allConut"));
        assertEquals(1, r.getAttribute("sborStop"));
        assertEquals(1, r.getAttribute("editWF"));
        ProcessLogVO first = (ProcessLogVO) ((FlipInfo) r.getAttribute("ffshowProcessInfo")).getData().get(0);
        assertEquals("System administrator", first.getHandler());
    }

    @Test
    public void newProcessAssetsAuthIsForTheUsersUnit() throws Exception {
        HttpServletRequest r = page("/processAssets.do", "method", "newProcessAssetsAuth");
        assertEquals("/WEB-INF/jsp/common/processassets/newProcessAssetsAuth.jsp", r.getAttribute("forwardedUrl"));
        assertEquals(-1730833917365171641L, r.getAttribute("accountId"));
    }

    @Test
    public void aProcessAssetsAuthIsSaved() throws Exception {
        admin();
        MockHttpServletRequest ajax = RunningProgram.request("POST", "/ajax.do", "managerName", "processAssetsManager",
                "managerMethod", "save", "arguments", "[{\"authId\":\"Member|-4401606663639775639\",\"authName\":\"a\","
                        + "\"scopeId\":\"-1730833917365171641\",\"scopeName\":\"Group\",\"scopeType\":\"Account\"}]");
        // the group-admin's grant ends in the process-assets role (ORG_ROLE ProcessAssets) given to the member
        assertEquals(200, RunningProgram.call(ajax).getStatus());
    }

    @Test
    public void processTreeLayoutIsKeptPerUser() throws Exception {
        admin();
        MockHttpServletRequest ajax = RunningProgram.request("POST", "/ajax.do", "managerName", "processAssetsManager",
                "managerMethod", "saveShowTreeTypeXustomize", "arguments", "[\"org\",\"horizontal\"]");
        assertEquals(200, RunningProgram.call(ajax).getStatus());
        ProcessAssetsManager m = RunningProgram.bean("processAssetsManager");
        assertEquals("horizontal", m.getShowTreeTypeXustomize("org"));
        assertEquals("horizontal", m.getShowTreeTypeXustomize("template"));
    }

    @Test
    public void superviseDescriptionShowsTheSupervision() throws Exception {
        SuperviseManager m = RunningProgram.bean("superviseManager");
        long entity = UUIDLong.longUUID();
        int template = SuperviseEnum.superviseType.template.ordinal();
        m.saveForTemplate("Watch", 1L, "A", Arrays.asList(2L), 5L, null, template, entity);
        Long id = m.getSupervise(template, entity).getId();
        HttpServletRequest r = page("/supervise/supervise.do", "method", "showDescription", "superviseId", String.valueOf(id));
        assertEquals("Watch", r.getAttribute("title"));
    }

    @Test
    public void anAttitudeSavedByAjaxOpensInTheNodeActionEditor() throws Exception {
        String name = "Agree " + UUIDLong.longUUID();
        admin();
        MockHttpServletRequest ajax = RunningProgram.request("POST", "/ajax.do", "managerName", "attitudeManager",
                "managerMethod", "saveAttitude", "arguments", "[{\"name\":\"" + name + "\"}]");
        assertEquals(200, RunningProgram.call(ajax).getStatus());
        CtpPermissionOperation saved = null;
        for (CtpPermissionOperation o : RunningProgram.<CtpPermissionOperationManager>bean("ctpPermissionOperationManager").getAll()) {
            if (name.equals(o.getLabel())) {
                saved = o;
            }
        }
        assertEquals("Attitude", saved.getOperationCode());
        RunningProgram.as("admin1"); // the node actions' editor is the unit administrator's (@CheckRoleAccess)
        MockHttpServletRequest r = RunningProgram.request("GET", "/ctpPermissionOperation.do", "method", "addpermissionOperation",
                "addType", "edit", "editId", String.valueOf(saved.getId()));
        RunningProgram.call(r);
        assertEquals(name, ((CtpPermissionOperation) r.getAttribute("perOper")).getLabel());
    }

    @Test
    public void approvalHistoryOfAWithdrawnApprovalClosesTheWindow() throws Exception {
        admin();
        MockHttpServletResponse response = RunningProgram.call(RunningProgram.request("GET", "/templateApprove.do",
                "method", "approveWorkFlowHistoryInfo", "objectId", String.valueOf(UUIDLong.longUUID())));
        assertTrue(response.getContentAsString().contains("window.close();"));
    }

    @Test
    public void chooseProjectSplitsTheChosenProjects() throws Exception {
        Long[] ids = new Long[2];
        for (int i = 0; i < 2; i++) {
            ProjectBO p = new ProjectBO();
            p.setId(ids[i] = UUIDLong.longUUID());
            p.setProjectName("Bridge " + i);
            p.setDomainId(-1730833917365171641L);
            p.setDeleted(false);
            p.setBeginTime(new Date());
            DBAgent.save(p);
        }
        HttpServletRequest r = page("/dataRelation.do", "method", "chooseProject", "selectedIds", String.valueOf(ids[1]));
        List<ProjectBO> chosen = (List<ProjectBO>) r.getAttribute("existData");
        assertEquals(1, chosen.size());
        assertEquals("Bridge 1", chosen.get(0).getProjectName());
    }

    @Test
    public void publishJobReleasesTheTemplate() throws Exception {
        CtpTemplate t = template(1);
        Map<String, String> data = new java.util.HashMap<String, String>();
        data.put("templateId", String.valueOf(t.getId()));
        data.put("dataType", "template");
        RunningProgram.<TemplatePublishQuartz>bean("templatePublishQuartz").execute(data);
        assertEquals(Integer.valueOf(0), RunningProgram.<TemplateManager>bean("templateManager").getCtpTemplate(t.getId()).getState());
    }

    @Test
    public void templateCacheInitializerLoadsTheTemplates() throws Exception {
        CtpTemplate t = template(0);
        TemplateCacheManager cache = RunningProgram.bean("templateCacheManager");
        cache.initialize();
        assertEquals("Purchase 0", cache.getCtpTemplate(t.getId()).getSubject());
    }

    @Test
    public void layoutInitializerReadsTheSavedLayouts() throws Exception {
        PermissionLayout layout = new PermissionLayout();
        layout.setId(UUIDLong.longUUID());
        layout.setFormAppId(UUIDLong.longUUID());
        layout.setLayout("Tabs");
        PermissionLayoutManagerImpl manager = RunningProgram.bean("permissionLayoutManager");
        manager.save(layout);
        PermissionLayoutManagerImpl fresh = new PermissionLayoutManagerImpl();
        fresh.setpermissionLayoutDao(manager.getpermissionLayoutDao());
        fresh.initialize();
        assertEquals("Tabs", fresh.getLayoutByFormAppId(String.valueOf(layout.getFormAppId())));
    }
}
