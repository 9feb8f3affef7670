package com.rentedex.ctp.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.customize.manager.CustomizeManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPrincipal;
import com.rentedex.ctp.organization.manager.OrgManagerDirect;
import com.rentedex.ctp.portal.api.PortalApi;
import com.rentedex.ctp.portal.engine.model.VPortalObj;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.po.PortalGlobalConfig;
import com.rentedex.ctp.portal.po.PortalRelationShip;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.po.PortalPagePortlet;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalSpacePage;
import com.rentedex.ctp.portal.po.PortalSpaceSecurity;
import com.rentedex.ctp.portal.space.bo.PortalSpaceProperties;
import com.rentedex.ctp.portal.space.manager.PortletEntityPropertyManager;
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.UUIDLong;

/**
 * The space manager (spring-portal.xml) as the jobs reach it: the notices of a space (portalApi), the space designer and
 * the designer index (spaceManager), the BPM portal (portalApi).
 */
public class PortalSpaceManagerJobsTest {

    private static final long UNIT = 670869647114347L;

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private static PortalSpaceFix space(Constants.SpaceType type, long entityId) {
        PortalSpaceFix space = new PortalSpaceFix();
        space.setIdIfNew();
        space.setType(type.ordinal());
        space.setState(Constants.SpaceState.normal.ordinal());
        space.setSpacename("space " + space.getId());
        space.setPath("/space/" + space.getId() + ".psml");
        space.setAccountId(UNIT);
        space.setEntityId(entityId);
        space.setSortId(1L);
        DBAgent.save(space);
        return space;
    }

    private static void security(PortalSpaceFix space, Constants.SecurityType type, String entityType, long entityId) {
        PortalSpaceSecurity sec = new PortalSpaceSecurity();
        sec.setNewId();
        sec.setSpaceId(space.getId());
        sec.setSecurityType(type.ordinal());
        sec.setEntityType(entityType);
        sec.setEntityId(entityId);
        sec.setSort(1L);
        DBAgent.save(sec);
    }

    private static V3xOrgMember member(OrgManagerDirect org, V3xOrgDepartment dept) throws Exception {
        V3xOrgMember m = new V3xOrgMember();
        m.setName("m" + UUIDLong.longUUID());
        m.setOrgAccountId(UNIT);
        m.setOrgDepartmentId(dept.getId());
        m.setV3xOrgPrincipal(new V3xOrgPrincipal(null, m.getName(), "secret"));
        assertTrue(org.addMember(m).isSuccess());
        return m;
    }

    private static Set<Long> ids(Iterable<Long> ids) {
        Set<Long> set = new HashSet<Long>();
        for (Long id : ids) {
            set.add(id);
        }
        return set;
    }

    @Test
    public void aSpaceNoticeReachesTheSpaceUsersAndTheNoticeSectionKnowsItsManagers() throws Exception {
        RunningProgram.asAdmin();
        OrgManagerDirect org = RunningProgram.bean("orgManagerDirect");
        V3xOrgDepartment dept = new V3xOrgDepartment();
        dept.setName("d" + UUIDLong.longUUID());
        dept.setOrgAccountId(UNIT);
        assertTrue(org.addDepartment(dept).isSuccess());
        V3xOrgMember alice = member(org, dept), bob = member(org, dept);
        PortalSpaceFix space = space(Constants.SpaceType.custom, UNIT);
        security(space, Constants.SecurityType.used, "Department", dept.getId());
        security(space, Constants.SecurityType.manager, "Member", alice.getId());

        PortalApi portalApi = RunningProgram.bean("portalApi");
        assertEquals(ids(java.util.Arrays.asList(alice.getId(), bob.getId())), ids(portalApi.getSpaceMemberBySecurity(space.getId(), -1)));
        assertEquals(java.util.Collections.singletonList(alice.getId()), portalApi.getSpaceMemberBySecurity(space.getId(), 1));
        assertTrue(portalApi.getCanManagerSpace(alice.getId()).contains(space.getId()));
        assertFalse(portalApi.getCanManagerSpace(bob.getId()).contains(space.getId()));
    }

    @Test
    public void theSpaceDesignerReadsTheSpaceWithItsManagers() throws Exception {
        User admin = RunningProgram.asAdmin();
        PortalSpaceFix space = space(Constants.SpaceType.corporation, UNIT);
        security(space, Constants.SecurityType.manager, "Member", admin.getId());

        SpaceManager spaceManager = RunningProgram.bean("spaceManager");
        PortalSpaceProperties props = spaceManager.getPortalSpaceProperties(admin, "", space.getId().toString(), null);
        assertEquals("Member|" + admin.getId(), props.getCanManageValue());
        assertEquals("corporation", props.getSpaceType());
        assertEquals(null, spaceManager.getPortalSpaceProperties(admin, "", "1", null));
    }

    @Test
    public void theDesignerKnowsWhoManagesPcAndMobileSpaces() throws Exception {
        long userId = UUIDLong.longUUID();
        RunningProgram.asAdmin().setId(userId);
        PortalSet portal = new PortalSet();
        portal.setId(UUIDLong.longUUID());
        portal.setPortalType(0);
        DBAgent.save(portal);
        PortalSpaceFix space = space(Constants.SpaceType.m3mobile_custom, UNIT);
        PortalRelationShip rel = new PortalRelationShip();
        rel.setId(UUIDLong.longUUID());
        rel.setSourceId(portal.getId());
        rel.setObjectiveId(space.getId());
        rel.setReltype("portal_space");
        DBAgent.save(rel);
        SpaceManager spaceManager = RunningProgram.bean("spaceManager");
        assertFalse(spaceManager.haveManagementSpace("mobile"));
        security(space, Constants.SecurityType.manager, "Member", userId);
        assertTrue(spaceManager.haveManagementSpace("mobile"));
        assertFalse(spaceManager.haveManagementSpace("pc"));
    }

    @Test
    public void theBpmPortalFindsTheCooperationSpaceOfTheUnit() throws Exception {
        User admin = RunningProgram.asAdmin();
        long account = UUIDLong.longUUID();
        PortalSpaceFix space = space(Constants.SpaceType.cooperation_work, account);
        PortalApi portalApi = RunningProgram.bean("portalApi");
        assertEquals(space.getId(), portalApi.getPortalSpaceFixByTypeAndUser(Constants.SpaceType.cooperation_work.ordinal(), account, admin.getId()).getId());
    }

    @Test
    public void aMemberReachesTheSpacesOfHisDepartmentAndHisOwnButNotInvalidOnes() throws Exception {
        RunningProgram.asAdmin();
        OrgManagerDirect org = RunningProgram.bean("orgManagerDirect");
        V3xOrgDepartment dept = new V3xOrgDepartment();
        dept.setName("d" + UUIDLong.longUUID());
        dept.setOrgAccountId(UNIT);
        assertTrue(org.addDepartment(dept).isSuccess());
        V3xOrgMember alice = member(org, dept), bob = member(org, dept);
        PortalSpaceFix deptSpace = space(Constants.SpaceType.department, dept.getId());
        security(deptSpace, Constants.SecurityType.used, "Department", dept.getId());
        PortalSpaceFix closed = space(Constants.SpaceType.custom, UNIT);
        closed.setState(Constants.SpaceState.invalidation.ordinal());
        DBAgent.update(closed);
        security(closed, Constants.SecurityType.used, "Department", dept.getId());
        PortalSpaceFix own = space(Constants.SpaceType.personal, alice.getId());

        PortalApi portalApi = RunningProgram.bean("portalApi");
        Set<Long> ofAlice = new HashSet<Long>();
        for (PortalSpaceFix fix : portalApi.getAccessSpaceFromCache(UNIT, alice.getId())) {
            ofAlice.add(fix.getId());
        }
        assertEquals(ids(java.util.Arrays.asList(deptSpace.getId(), own.getId())), ofAlice);
        assertEquals(1, portalApi.getAccessSpaceFromCache(UNIT, bob.getId()).size());
    }

    @Test
    public void theBpmPortalAndTheThemePreviewShowTheirPortalWithTheUsersFirstSpaceInIt() throws Exception {
        long userId = UUIDLong.longUUID();
        User user = RunningProgram.asAdmin();
        user.setId(userId);
        user.setLoginAccount(UNIT);
        PortalSpaceFix own = space(Constants.SpaceType.personal, userId);
        PortalSet portal = new PortalSet();
        portal.setId(UUIDLong.longUUID());
        portal.setPortalType(1);
        portal.setPortalName("portal " + portal.getId());
        DBAgent.save(portal);
        PortalSpaceFix inPortal = space(Constants.SpaceType.personal_custom, userId);
        PortalRelationShip rel = new PortalRelationShip();
        rel.setId(UUIDLong.longUUID());
        rel.setSourceId(portal.getId());
        rel.setObjectiveId(inPortal.getId());
        rel.setReltype("portal_space");
        DBAgent.save(rel);

        PortalGlobalConfig theme = new PortalGlobalConfig();
        theme.setNewId();
        theme.setItem(portal.getId() + "_defaultTheme");
        theme.setValue("4712");
        theme.setEntityId(userId);
        theme.setAccountId(UNIT);
        DBAgent.save(theme);

        VPortalObj bpm = (VPortalObj) call("/bpmPortal.do").getAttribute("vPortalObj");
        assertEquals(RunningProgram.<PortalCacheManager>bean("portalCacheManager").getUserAcessMainPortalIdFromCache(user), bpm.getPortalId());
        assertEquals(own.getId().toString(), bpm.getFirstSpaceId());

        VPortalObj preview = (VPortalObj) call("/portal/portalDesigner.do", "method", "themeShow", "portalId", portal.getId().toString())
                .getAttribute("vPortalObj");
        assertEquals(portal.getPortalName(), preview.getShowName());
        assertEquals("4712", preview.getThemeId());
        assertEquals(inPortal.getId().toString(), preview.getFirstSpaceId());
        assertEquals(inPortal.getPath(), preview.getFirstSpacePath());
    }

    @Test
    public void deletingAMobileSpaceDropsItsPersonalCopiesAndGrants() throws Exception {
        RunningProgram.asAdmin();
        PortalSpaceFix space = space(Constants.SpaceType.m3mobile, UNIT);
        security(space, Constants.SecurityType.used, "Account", UNIT);
        PortalSpaceFix copy = space(Constants.SpaceType.m3mobile_custom, UUIDLong.longUUID());
        copy.setParentId(space.getId());
        DBAgent.update(copy);

        MockHttpServletResponse response = RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName",
                "mobilePortalManager", "managerMethod", "delSpace", "arguments", "[[\"" + space.getId() + "\"]]"));
        assertTrue(response.getContentAsString(), response.getContentAsString().contains("success"));
        assertEquals(null, DBAgent.get(PortalSpaceFix.class, space.getId()));
        assertEquals(null, DBAgent.get(PortalSpaceFix.class, copy.getId()));
        assertEquals(null, RunningProgram.<SpaceManager>bean("spaceManager").getSpaceFix(space.getId()));
        java.util.Map<String, Object> params = new java.util.HashMap<String, Object>();
        params.put("id", space.getId());
        assertFalse(DBAgent.exists("select s.id from PortalSpaceSecurity s where s.spaceId = :id", params));
    }

    private static String ajax(String method, String arguments) throws Exception {
        return RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", "mobilePortalManager",
                "managerMethod", method, "arguments", arguments)).getContentAsString();
    }

    /** a mobile space of the portal with one portlet holding the pending section */
    private static PortalSpaceFix mobileSpace(Constants.SpaceType type, PortalSet portal) {
        PortalSpaceFix space = space(type, UNIT);
        space.setSpacename("mobile " + space.getId());
        space.setAccountId(AppContext.currentAccountId());
        DBAgent.update(space);
        PortalRelationShip rel = new PortalRelationShip();
        rel.setId(UUIDLong.longUUID());
        rel.setSourceId(portal.getId());
        rel.setObjectiveId(space.getId());
        rel.setReltype("portal_space");
        DBAgent.save(rel);
        PortalSpacePage page = new PortalSpacePage();
        page.setNewId();
        page.setPath(space.getPath());
        DBAgent.save(page);
        PortalPagePortlet root = new PortalPagePortlet();
        root.setIdIfNew();
        root.setPageId(page.getId());
        DBAgent.save(root);
        PortalPagePortlet portlet = new PortalPagePortlet();
        portlet.setIdIfNew();
        portlet.setParentId(root.getId());
        portlet.setLayoutRow(0);
        portlet.setLayoutColumn(0);
        DBAgent.save(portlet);
        RunningProgram.<PortletEntityPropertyManager>bean("portletEntityPropertyManager").save(portlet.getId(),
                java.util.Collections.singletonMap("sections", "pendingSection"));
        return space;
    }

    private static PortalSet mobilePortal() {
        PortalSet portal = new PortalSet();
        portal.setId(UUIDLong.longUUID());
        portal.setPortalType(1);
        portal.setAccountId(UNIT);
        DBAgent.save(portal);
        return portal;
    }

    @Test
    public void theMobilePortalShowsTheSectionsOfASpace() throws Exception {
        RunningProgram.asAdmin();
        PortalSpaceFix space = mobileSpace(Constants.SpaceType.m3mobile, mobilePortal());
        String out = ajax("getSpace", "[\"" + space.getPath() + "\",\"show\"]");
        assertTrue(out, out.contains("\\\"spaceId\\\":\\\"" + space.getId()));
        assertTrue(out, out.contains("\\\"sectionId\\\":\\\"pendingSection"));
    }

    @Test
    public void savingAPushedMobileLeaderSpaceGivesItsUsersTheirCopyAndAPlaceInTheirSpaceOrder() throws Exception {
        RunningProgram.asAdmin();
        OrgManagerDirect org = RunningProgram.bean("orgManagerDirect");
        V3xOrgDepartment dept = new V3xOrgDepartment();
        dept.setName("d" + UUIDLong.longUUID());
        dept.setOrgAccountId(UNIT);
        assertTrue(org.addDepartment(dept).isSuccess());
        V3xOrgMember alice = member(org, dept);
        PortalSet portal = mobilePortal();
        PortalSpaceFix space = mobileSpace(Constants.SpaceType.m3mobile_leader, portal);
        CustomizeManager customize = RunningProgram.bean("customizeManager");
        customize.saveOrUpdateCustomize(alice.getId(), "member_mobile_space_" + portal.getId(), "[]");
        String save = "[{\"path\":\"" + space.getPath() + "\",\"portalId\":\"" + portal.getId() + "\",\"basicParam\":{\"isNew\":\"\","
                + "\"spaceName\":\"%s\",\"spaceType\":\"37\",\"spaceCategory\":\"mobile\",\"spaceEnable\":true,\"spaceAccess\":\"Member|"
                + alice.getId() + "\",\"spaceManage\":\"\",\"sortId\":\"3\",\"canPersonal\":\"1\",\"canPush\":\"1\"},\"fragments\":[]}]";

        assertTrue(ajax("saveSpace", String.format(save, space.getSpacename())).contains(space.getId().toString()));
        java.util.Map<String, Object> params = new java.util.HashMap<String, Object>();
        params.put("id", space.getId());
        params.put("alice", alice.getId());
        assertTrue(DBAgent.exists("select f.id from PortalSpaceFix f where f.parentId = :id and f.entityId = :alice", params));
        assertTrue(customize.getCustomizeValue(alice.getId(), "member_mobile_space_" + portal.getId()).contains("\"spaceId\":\"" + space.getId() + "\""));

        PortalSpaceFix other = mobileSpace(Constants.SpaceType.m3mobile_leader, portal);
        try {
            ajax("saveSpace", String.format(save, other.getSpacename()));
            fail("a second mobile space of that name");
        } catch (Exception e) {
            assertEquals(space.getSpacename(), RunningProgram.<SpaceManager>bean("spaceManager").getSpaceFix(space.getId()).getSpacename());
        }
    }

    private static MockHttpServletRequest call(String url, String... params) throws Exception {
        MockHttpServletRequest request = RunningProgram.request("GET", url, params);
        MockHttpServletResponse response = RunningProgram.call(request);
        assertEquals(200, response.getStatus());
        return request;
    }
}
