package com.rentedex.ctp.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.portal.api.PortalApi;
import com.rentedex.ctp.portal.manager.PortalDecorationManager;
import com.rentedex.ctp.portal.mobile.manager.MobilePortalManager;
import com.rentedex.ctp.portal.po.PortalDecoration;
import com.rentedex.ctp.portal.po.PortalPagePortlet;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalSpacePage;
import com.rentedex.ctp.portal.po.PortalSpaceSecurity;
import com.rentedex.ctp.portal.space.manager.PortletEntityPropertyManager;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.UUIDLong;

/**
 * The pages of the spaces (pageManager) as the mobile portal's "restore default" reaches them, and the layout
 * decorations (portalDecorationManager over vPortalEngineManager) as the portal API and the designer reach them.
 */
public class PortalPageJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private static PortalSpacePage page(String path, Long parentId, String decoration, int... rows) {
        PortalSpacePage page = new PortalSpacePage();
        page.setNewId();
        page.setPath(path);
        page.setParentId(parentId);
        page.setDefaultLayoutDecorator(decoration);
        DBAgent.save(page);
        PortalPagePortlet root = new PortalPagePortlet();
        root.setIdIfNew();
        root.setPageId(page.getId());
        DBAgent.save(root);
        for (int row : rows) {
            PortalPagePortlet p = new PortalPagePortlet();
            p.setIdIfNew();
            p.setParentId(root.getId());
            p.setLayoutRow(row);
            p.setLayoutColumn(0);
            DBAgent.save(p);
            PortletEntityPropertyManager props = RunningProgram.bean("portletEntityPropertyManager");
            props.save(p.getId(), Collections.singletonMap("sections", "s" + row));
        }
        return page;
    }

    @Test
    public void restoringAMobileSpaceCopiesTheSectionsOfItsParentPage() throws Exception {
        User admin = RunningProgram.asAdmin();
        long unit = UUIDLong.longUUID();
        admin.setLoginAccount(unit);
        PortalSpacePage parent = page("/p/" + UUIDLong.longUUID() + ".psml", null, null, 3, 5);
        String path = "/c/" + UUIDLong.longUUID() + ".psml";
        page(path, parent.getId(), null, 9);
        PortalSpaceFix space = new PortalSpaceFix();
        space.setIdIfNew();
        space.setPath(path);
        space.setEntityId(unit);
        space.setAccountId(unit);
        space.setType(Constants.SpaceType.m3mobile_custom.ordinal());
        DBAgent.save(space);
        PortalSpaceSecurity sec = new PortalSpaceSecurity();
        sec.setNewId();
        sec.setSpaceId(space.getId());
        sec.setSecurityType(Constants.SecurityType.manager.ordinal());
        sec.setEntityType("Member");
        sec.setEntityId(admin.getId());
        DBAgent.save(sec);

        MobilePortalManager mobile = RunningProgram.bean("mobilePortalManager");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("path", path);
        mobile.resetSpace(params);

        PortalSpacePage page = (PortalSpacePage) DBAgent.find("from PortalSpacePage where path = '" + path + "'").get(0);
        List<PortalPagePortlet> root = DBAgent.find("from PortalPagePortlet where pageId = " + page.getId());
        List<PortalPagePortlet> children = DBAgent.find("from PortalPagePortlet where parentId = " + root.get(0).getId() + " order by layoutRow");
        assertEquals(2, children.size());
        assertEquals(Integer.valueOf(3), children.get(0).getLayoutRow());
        assertEquals(Integer.valueOf(5), children.get(1).getLayoutRow());
        PortletEntityPropertyManager props = RunningProgram.bean("portletEntityPropertyManager");
        assertEquals("s5", props.getPropertys(children.get(1).getId()).get("sections"));
    }

    @Test
    public void aDecorationInUseByAPageCannotBeDeleted() throws Exception {
        RunningProgram.asAdmin();
        PortalDecorationManager decorations = RunningProgram.bean("decorationManager");
        PortalDecoration used = decoration("stype" + UUIDLong.longUUID());
        PortalDecoration free = decoration("free");
        decorations.save(used);
        decorations.save(free);
        PortalApi portalApi = RunningProgram.bean("portalApi");
        assertTrue(portalApi.getAllLayoutType().contains(used.getStype()));
        page("/d/" + UUIDLong.longUUID() + ".psml", null, used.getCode());

        try {
            decorations.deleteById(used.getId());
            fail();
        } catch (BusinessException e) {
            assertTrue(portalApi.getAllLayoutType().contains(used.getStype()));
        }
        decorations.deleteById(free.getId());
        assertEquals(null, DBAgent.get(PortalDecoration.class, free.getId()));
        assertFalse(DBAgent.get(PortalDecoration.class, used.getId()) == null);
    }

    @Test
    public void aUserSettingTheWeatherOfASharedSpaceGetsHisOwnCopyOfItsSections() throws Exception {
        User admin = RunningProgram.asAdmin();
        String path = "/w/" + UUIDLong.longUUID() + ".psml";
        PortalSpacePage shared = page(path, null, null, 2);
        PortalSpaceFix space = new PortalSpaceFix();
        space.setIdIfNew();
        space.setPath(path);
        space.setType(Constants.SpaceType.corporation.ordinal());
        DBAgent.save(space);
        PortalPagePortlet weather = (PortalPagePortlet) DBAgent.find("from PortalPagePortlet where layoutRow = 2 and parentId = "
                + ((PortalPagePortlet) DBAgent.find("from PortalPagePortlet where pageId = " + shared.getId()).get(0)).getId()).get(0);

        String out = RunningProgram.call(RunningProgram.request("POST", "/weather.do", "method", "updateProperty", "entityId",
                weather.getId().toString(), "city", "Hangzhou", "prov", "Zhejiang", "spaceId", space.getId().toString(),
                "x", "2", "y", "0")).getContentAsString();

        assertTrue(out, out.contains("customed"));
        PortalSpaceFix own = (PortalSpaceFix) DBAgent.find("from PortalSpaceFix where parentId = " + space.getId() + " and entityId = " + admin.getId()).get(0);
        assertTrue(out, out.contains(own.getPath()));
        PortletEntityPropertyManager props = RunningProgram.bean("portletEntityPropertyManager");
        PortalPagePortlet copy = ((com.rentedex.ctp.portal.space.manager.SpaceManager) RunningProgram.bean("spaceManager")).getFragments(own.getPath()).get("0").get("2");
        assertFalse(copy.getId().equals(weather.getId()));
        assertEquals("s2", props.getPropertys(copy.getId()).get("sections"));
        assertEquals("Hangzhou", props.getPropertys(copy.getId(), "0").get("city"));
    }

    @Test
    public void aFormSectionPublishedToThePersonalSpaceShowsSoAndDeletingItTakesItOffTheSpace() throws Exception {
        User admin = RunningProgram.asAdmin();
        long sectionId = UUIDLong.longUUID();
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("insert into form_section (ID, SECTION_NAME, CREATE_USER, SECTION_TYPE) values (?, 'orders', ?, 1)", sectionId, admin.getId());
        } finally {
            agent.close();
        }
        String path = "/f/" + UUIDLong.longUUID() + ".psml";
        PortalSpacePage page = page(path, null, null, 0, 1);
        PortalSpaceFix space = new PortalSpaceFix();
        space.setIdIfNew();
        space.setPath(path);
        space.setType(Constants.SpaceType.personal.ordinal());
        space.setEntityId(admin.getId());
        DBAgent.save(space);
        List<PortalPagePortlet> portlets = DBAgent.find("from PortalPagePortlet where parentId = "
                + ((PortalPagePortlet) DBAgent.find("from PortalPagePortlet where pageId = " + page.getId()).get(0)).getId() + " order by layoutRow");
        PortletEntityPropertyManager props = RunningProgram.bean("portletEntityPropertyManager");
        Map<String, String> alone = new HashMap<String, String>(), shared = new HashMap<String, String>();
        alone.put("sections", "singleBoardFormBizConfigSection");
        alone.put("singleBoardId:0", String.valueOf(sectionId));
        props.save(portlets.get(0).getId(), alone);
        shared.put("sections", "singleBoardFormBizConfigSection,weatherSection");
        shared.put("singleBoardId:0", String.valueOf(sectionId));
        shared.put("city:1", "Hangzhou");
        props.save(portlets.get(1).getId(), shared);

        MockHttpServletRequest request = RunningProgram.request("GET", "/form/formSection.do", "method", "changeConfig", "sectionId", String.valueOf(sectionId));
        RunningProgram.call(request);
        assertEquals(Boolean.TRUE, request.getAttribute("isPublish"));

        RunningProgram.call(RunningProgram.request("POST", "/form/formSection.do", "method", "delete", "ids", String.valueOf(sectionId)));
        assertEquals(null, DBAgent.get(PortalPagePortlet.class, portlets.get(0).getId()));
        assertEquals("weatherSection", props.getPropertys(portlets.get(1).getId()).get("sections"));
        assertEquals("Hangzhou", props.getPropertys(portlets.get(1).getId(), "0").get("city"));
        assertFalse(props.getPropertys(portlets.get(1).getId()).containsKey("singleBoardId:0"));
        assertTrue(((PortalApi) RunningProgram.bean("portalApi")).IsPublishedFormBizSection(sectionId, "singleBoardFormBizConfigSection", admin.getId(), admin.getLoginAccount()).isEmpty());
    }

    private static PortalDecoration decoration(String stype) {
        PortalDecoration d = new PortalDecoration();
        d.setIdIfNew();
        d.setCode("code" + d.getId());
        d.setName("n");
        d.setPath("/portal/layout.html");
        d.setStype(stype);
        return d;
    }
}
