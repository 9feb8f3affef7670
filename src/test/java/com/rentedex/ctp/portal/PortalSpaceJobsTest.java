package com.rentedex.ctp.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.portal.po.PortalLinkAcl;
import com.rentedex.ctp.portal.po.PortalLinkSystem;
import com.rentedex.ctp.portal.po.PortalPagePortlet;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalSpacePage;
import com.rentedex.ctp.portal.portlet.BasePortlet;
import com.rentedex.ctp.portal.space.dao.SpaceDao;
import com.rentedex.ctp.portal.space.manager.PortletEntityPropertyManager;
import com.rentedex.ctp.portal.util.Constants.SpaceType;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.rest.RestProgram;

/** The space DAO, the mobile portal and the shortcut (magnet) jobs as spring-portal3.xml registers them. */
public class PortalSpaceJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private static String call(String url, String... params) throws Exception {
        MockHttpServletResponse response = RunningProgram.call(RunningProgram.request("GET", url, params));
        assertEquals(200, response.getStatus());
        return response.getContentAsString();
    }

    @Test
    public void theSpaceTypesStandWhereTheCodeStoresThem() {
        assertEquals(6, SpaceType.Default_department.ordinal());
        assertEquals(27, SpaceType.vjoinpc.ordinal());
        assertEquals(30, SpaceType.vjoinmobile_custom.ordinal());
        assertEquals(32, SpaceType.weixinmobile_custom.ordinal());
        assertEquals(36, SpaceType.m3mobile_custom.ordinal());
    }

    @Test
    public void theVjoinSpacesOfAnAccountAreSplitIntoPcAndMobile() {
        long accountId = UUIDLong.longUUID();
        PortalSpaceFix space = new PortalSpaceFix();
        space.setIdIfNew();
        space.setAccountId(accountId);
        space.setType(29);
        space.setSortId(1L);
        space.setSpacename("vjoin");
        DBAgent.save(space);

        SpaceDao spaceDao = RunningProgram.bean("spaceDao");
        List<PortalSpaceFix> pc = spaceDao.getSpaceFixForVjoin(accountId, null, false);
        assertEquals(1, pc.size());
        assertEquals(space.getId(), pc.get(0).getId());
        assertTrue(spaceDao.getSpaceFixForVjoin(accountId, null, true).isEmpty());
    }

    @Test
    public void theMobileDesignerGetsThePropertiesOfEachSection() throws Exception {
        RunningProgram.asAdmin();
        Map<String, Map<String, Object>> result = (Map) JSONUtil.parseJSONString(call("/mobilePortal.do", "method",
                "getSectionProperty", "entityId", "1", "sectionIds", "noSuchSection", "spaceType", "35", "sectionUUIds", "u1"), Map.class);
        assertEquals("noSuchSection", result.get("u1").get("sectionId"));
    }

    @Test
    public void theShortcutTemplatesAreEmptyWithoutMagnetTemplateFiles() throws Exception {
        RunningProgram.asAdmin();
        assertEquals("{\"result\":\"{}\"}", call("/shortCut.do", "method", "getTplTemplete").replace(" ", ""));
    }

    @Test
    public void theSpacePortletShowsAnAdminTheLinkedSystemAsATile() {
        long userId = RunningProgram.asAdmin().getId();
        RunningProgram.asAdmin().setSystemAdmin(true);
        PortalLinkSystem link = new PortalLinkSystem(UUIDLong.longUUID());
        link.setLname("Mail");
        link.setOrderNum(1L);
        link.setSystem(true);
        DBAgent.save(link);
        PortalLinkAcl acl = new PortalLinkAcl();
        acl.setId(UUIDLong.longUUID());
        acl.setLinkSystemId(link.getId());
        acl.setUserId(userId);
        acl.setUserType("Member");
        DBAgent.save(acl);

        BasePortlet portlet = AppContext.getBeansOfType(BasePortlet.class).get("spacePortlet");
        assertEquals("/portal/linkSystemController.do?method=linkConnect&linkId=" + link.getId(),
                portlet.getPortlet(link.getId().toString()).getPortletUrl());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theMobileAppReadsTheSectionsPlacedOnASpaceInTheirOrder() throws Exception {
        RestProgram.start();
        String path = "/rentedex/m3mobile/" + UUIDLong.longUUID() + ".psml";
        PortalSpaceFix space = new PortalSpaceFix();
        space.setIdIfNew();
        space.setPath(path);
        space.setType(SpaceType.m3mobile_custom.ordinal());
        DBAgent.save(space);
        PortalSpacePage page = new PortalSpacePage();
        page.setNewId();
        page.setPath(path);
        DBAgent.save(page);
        PortalPagePortlet root = new PortalPagePortlet();
        root.setIdIfNew();
        root.setPageId(page.getId());
        DBAgent.save(root);
        PortletEntityPropertyManager props = RunningProgram.bean("portletEntityPropertyManager");
        String[] sections = { "doneSection", "pendingSection,noSuchSection" };
        for (int row = 0; row < sections.length; row++) {
            PortalPagePortlet p = new PortalPagePortlet();
            p.setIdIfNew();
            p.setParentId(root.getId());
            p.setLayoutRow(1 - row);
            p.setLayoutColumn(0);
            DBAgent.save(p);
            props.save(p.getId(), java.util.Collections.singletonMap("sections", sections[row]));
        }

        List<Map<String, String>> data = (List<Map<String, String>>) ((Map<String, Object>) JSONUtil.parseJSONString(
                RestProgram.ok(RestProgram.call("POST", "/mobilePortal/getSelectedSection", "{\"spaceId\":\"" + space.getId() + "\"}")),
                Map.class)).get("data");
        assertEquals(2, data.size());
        assertEquals("pendingSection", data.get(0).get("sectionName"));
        assertEquals("doneSection", data.get(1).get("sectionName"));
        assertEquals("1", data.get(1).get("sort"));
        assertTrue(RestProgram.ok(RestProgram.call("POST", "/mobilePortal/getSelectedSection", "{\"spaceId\":\"1\"}"))
                .replace(" ", "").contains("\"data\":[]"));
    }
}
