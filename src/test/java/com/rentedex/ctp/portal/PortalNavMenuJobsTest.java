package com.rentedex.ctp.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.customize.manager.CustomizeManager;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.form.modules.business.BusinessManager;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.manager.PortalNavManager;
import com.rentedex.ctp.portal.po.PortalGlobalConfig;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalSkinChoice;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalSpaceMenu;
import com.rentedex.ctp.portal.po.PortalTemplateSetting;
import com.rentedex.ctp.portal.space.bo.MenuTreeNode;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.rest.resources.BaseResource;
import com.rentedex.ctp.rest.resources.MobilePortalResource;
import com.rentedex.ctp.privilege.manager.PrivilegeManager;
import com.rentedex.ctp.privilege.po.PrivMenu;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

/** The portal designer's entry, its menu tree and the menus of a space, as the program serves them. */
public class PortalNavMenuJobsTest {

    private static final long GROUP = -1730833917365171641L;

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private static MockHttpServletRequest call(String url, String... params) throws Exception {
        MockHttpServletRequest request = RunningProgram.request("GET", url, params);
        MockHttpServletResponse response = RunningProgram.call(request);
        assertEquals(200, response.getStatus());
        return request;
    }

    private static PrivMenuBO[] menus(String... names) throws Exception {
        PrivMenuBO[] menus = new PrivMenuBO[names.length];
        for (int i = 0; i < names.length; i++) {
            menus[i] = new PrivMenuBO();
            menus[i].setId(UUIDLong.longUUID());
            menus[i].setName(names[i] + System.nanoTime());
            menus[i].setPath(String.valueOf(menus[i].getId()));
            menus[i].setUrl("/" + names[i] + ".do");
        }
        RunningProgram.<PrivilegeManager>bean("privilegeManager").insertMenus(Arrays.asList(menus),
                RunningProgram.<OrgManager>bean("orgManager").getRoleById(1001L), "");
        return menus;
    }

    @Test
    public void theConfigPlatformOpensOnTheMasterPortalOfTheLoginAccount() throws Exception {
        long account = UUIDLong.longUUID();
        PortalGlobalConfig config = new PortalGlobalConfig();
        config.setNewId();
        config.setItem("masterPortal");
        config.setValue("4711");
        config.setEntityId(account);
        config.setAccountId(account);
        config.setEntityType("account");
        DBAgent.save(config);

        RunningProgram.asAdmin().setLoginAccount(account);
        assertEquals("4711", call("/portal/portalDesigner.do", "method", "vPortalEngineIndex").getAttribute("masterPortalId"));
        RunningProgram.asAdmin().setLoginAccount(UUIDLong.longUUID());
        assertEquals("1", call("/portal/portalDesigner.do", "method", "vPortalEngineIndex").getAttribute("masterPortalId"));
    }

    @Test
    public void theMenuTreeOfAPortalChecksTheMenusThePortalShows() throws Exception {
        PrivMenuBO[] m = menus("Shown", "Other");
        long portalId = UUIDLong.longUUID();
        sql("insert into portal_nav (id, portal_id, nav_type, nav_value) values (?, ?, 'menu', ?)",
                UUIDLong.longUUID(), portalId, "[{\"menuId\":\"" + m[0].getId() + "\",\"checked\":1}]");
        User admin = RunningProgram.asAdmin();
        admin.setLoginAccount(GROUP);
        admin.setAdministrator(true);

        String json = (String) call("/portal/portalDesigner.do", "method", "menuSelect").getAttribute("nodes");
        List<Map<String, Object>> nodes = JSONUtil.parseJSONString(json, List.class);
        assertTrue(json, json.contains("menu_" + m[0].getId()));
        assertEquals("menu_0", nodes.get(nodes.size() - 1).get("idKey"));

        Map<String, Boolean> checked = new HashMap<String, Boolean>();
        for (MenuTreeNode node : RunningProgram.<PortalNavManager>bean("portalNavManager").getPortalMenuTree(portalId)) {
            checked.put(node.getIdKey(), node.getChecked());
        }
        assertTrue(checked.get("menu_" + m[0].getId()));
        assertFalse(checked.get("menu_" + m[1].getId()));
    }

    @Test
    public void theNavigationSelectionFillsBackThePortalsSavedNavAndTheMenuSelectionReadsItsMenus() throws Exception {
        PrivMenuBO[] m = menus("PortalMenu");
        long portalId = UUIDLong.longUUID();
        sql("insert into portal_nav (id, portal_id, nav_type, nav_value) values (?, ?, 'nav', ?)",
                UUIDLong.longUUID(), portalId, "[{\"id\":\"4711\",\"navName\":\"Saved nav\",\"navType\":\"space\"}]");
        sql("insert into portal_nav (id, portal_id, nav_type, nav_value) values (?, ?, 'menu', ?)",
                UUIDLong.longUUID(), portalId, "[{\"menuId\":\"" + m[0].getId() + "\",\"checked\":1}]");
        User admin = RunningProgram.asAdmin();
        admin.setLoginAccount(GROUP);
        admin.setAdministrator(true);

        MockHttpServletRequest nav = call("/portal/portalDesigner.do", "method", "navigationSelect", "portalId", String.valueOf(portalId));
        List<Map<String, Object>> navs = JSONUtil.parseJSONString((String) nav.getAttribute("navs"), List.class);
        assertEquals(1, navs.size());
        assertEquals("Saved nav", navs.get(0).get("navName"));
        assertTrue(((String) nav.getAttribute("spaces")).startsWith("["));

        String nodes = (String) call("/portal/portalDesigner.do", "method", "menuSelect", "portalId", String.valueOf(portalId)).getAttribute("nodes");
        assertTrue(nodes, nodes.contains("menu_" + m[0].getId()));
    }

    @Test
    public void onlyAManagerOfThePortalMayAddCustomMenusInTheMenuSelection() throws Exception {
        long portalId = UUIDLong.longUUID();
        sql("insert into portal_set (id, isdelete, portal_name, portal_type) values (?, 0, 'Sub portal', 2)", portalId);
        User admin = RunningProgram.asAdmin();
        assertEquals(Boolean.FALSE, call("/portal/portalDesigner.do", "method", "menuSelect", "portalId",
                String.valueOf(portalId)).getAttribute("canAddPortalCustomize"));

        sql("insert into portal_set_security (id, entity_id, security_type, entity_type, portal_id) values (?, ?, 1, 'Member', ?)",
                UUIDLong.longUUID(), admin.getId(), portalId);
        assertEquals(Boolean.TRUE, call("/portal/portalDesigner.do", "method", "menuSelect", "portalId",
                String.valueOf(portalId)).getAttribute("canAddPortalCustomize"));
    }

    @Test
    public void aSpaceShowsOnlyTheMenusItChecks() throws Exception {
        PrivMenuBO[] m = menus("SpaceShown", "SpaceHidden");
        PortalSpaceFix space = new PortalSpaceFix();
        space.setIdIfNew();
        space.setAccountId(GROUP);
        space.setType(1);
        space.setSortId(1L);
        space.setSpacename("corporation");
        DBAgent.save(space);
        for (int i = 0; i < m.length; i++) {
            PortalSpaceMenu row = new PortalSpaceMenu(UUIDLong.longUUID());
            row.setSpaceId(space.getId());
            row.setMenuId(m[i].getId());
            row.setSortId(i);
            row.setMenuChecked(i == 0 ? 1 : 0);
            DBAgent.save(row);
        }
        RunningProgram.asAdmin().setLoginAccount(GROUP);
        String out = RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", "portalManager",
                "managerMethod", "getPortalMenus", "arguments",
                "[\"" + UUIDLong.longUUID() + "\", \"" + space.getId() + "\", \"2\"]")).getContentAsString();
        assertTrue(out, out.contains(m[0].getName()));
        assertFalse(out, out.contains(m[1].getName()));
    }

    @Test
    public void theLogoOfAnAccountIsTheLogoHotspotOfItsTemplateAndSkin() throws Exception {
        long account = UUIDLong.longUUID(), template = UUIDLong.longUUID();
        PortalTemplateSetting setting = new PortalTemplateSetting(UUIDLong.longUUID());
        setting.setTemplateId(template);
        setting.setTemplateType(1);
        setting.setEntityType("account");
        setting.setEntityId(account);
        setting.setCurrentAccountid(account);
        DBAgent.save(setting);
        PortalSkinChoice choice = new PortalSkinChoice();
        choice.setNewId();
        choice.setTemplateId(template);
        choice.setEntityId(account);
        choice.setCurrentAccountid(account);
        choice.setSkinStyle("blue");
        DBAgent.save(choice);
        for (String skin : new String[] { "red", "blue" }) {
            PortalHotspot logo = new PortalHotspot();
            logo.setNewId();
            logo.setTemplateid(template);
            logo.setExt10(skin);
            logo.setEntityId(account);
            logo.setExt4(String.valueOf(account));
            logo.setHotspotkey("logoImg");
            logo.setHotspotvalue("images/" + skin + ".png");
            DBAgent.save(logo);
        }
        RunningProgram.asAdmin();
        String out = RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", "portalTemplateManager",
                "managerMethod", "getAccountLogo", "arguments", "[\"" + account + "\"]")).getContentAsString();
        assertTrue(out, out.contains("/images/blue.png"));
    }

    @Test
    public void theMobileFrontLeavesOutTheDeletedNavItems() throws Exception {
        long portalId = UUIDLong.longUUID();
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (String[] item : new String[][] { { "Home", "0" }, { "Gone", "1" } }) {
            Map<String, String> nav = new HashMap<String, String>();
            nav.put("id", String.valueOf(UUIDLong.longUUID()));
            nav.put("navName", item[0]);
            nav.put("isDelete", item[1]);
            items.add(nav);
        }
        User user = RunningProgram.asAdmin();
        user.setExternalType(0);
        user.setLoginAccount(GROUP);
        RunningProgram.<PortalNavManager>bean("portalNavManager").saveMobilePortalNav(String.valueOf(portalId), "mBottomNav", items);

        MobilePortalResource resource = new MobilePortalResource();
        Field req = BaseResource.class.getDeclaredField("req");
        req.setAccessible(true);
        req.set(resource, new MockHttpServletRequest());
        String json = JSONUtil.toJSONString(resource.getPortalNav(portalId).getEntity());
        assertTrue(json, json.contains("Home"));
        assertFalse(json, json.contains("Gone"));
    }

    @Test
    public void aNewMobileSpaceComesOnceIntoTheTopNavOfItsPortal() throws Exception {
        long portalId = UUIDLong.longUUID(), spaceId = UUIDLong.longUUID();
        User user = RunningProgram.asAdmin();
        user.setExternalType(0);
        user.setLoginAccount(GROUP);
        PortalNavManager navs = RunningProgram.bean("portalNavManager");
        navs.appendMobileSpaceToMobileNav(spaceId, "News", portalId);
        navs.appendMobileSpaceToMobileNav(spaceId, "News", portalId);

        MobilePortalResource resource = new MobilePortalResource();
        Field req = BaseResource.class.getDeclaredField("req");
        req.setAccessible(true);
        req.set(resource, new MockHttpServletRequest());
        String json = JSONUtil.toJSONString(resource.getPortalNav(portalId).getEntity());
        assertEquals(json, json.indexOf("spaceId|" + spaceId), json.lastIndexOf("spaceId|" + spaceId));
        assertTrue(json, json.contains("News"));
    }

    @Test
    public void resettingASkinChoiceWithoutPortalKeepsThePortalsOwnChoice() throws Exception {
        long template = UUIDLong.longUUID(), portalId = UUIDLong.longUUID();
        PortalCacheManager cache = RunningProgram.bean("portalCacheManager");
        for (Long portal : new Long[] { null, portalId }) {
            PortalSkinChoice choice = new PortalSkinChoice();
            choice.setIdIfNew();
            choice.setTemplateId(template);
            choice.setEntityId(7L);
            choice.setCurrentAccountid(8L);
            choice.setPortalId(portal);
            cache.saveOrUpdatePortalSkinChoiceToCache(choice);
        }
        cache.deletePortalSkinChoiceFromCache(template, null, 7L, 8L);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("templateId", template);
        List<PortalSkinChoice> left = DBAgent.find("from PortalSkinChoice where templateId = :templateId", params);
        assertEquals(1, left.size());
        assertEquals(Long.valueOf(portalId), left.get(0).getPortalId());
    }

    @Test
    public void savingABusinessConfigurationPutsItsMenuIntoTheMenuOrderOfTheMembersItIsSharedWith() throws Exception {
        User admin = RunningProgram.asAdmin();
        CustomizeManager customize = RunningProgram.bean("customizeManager");
        String account = String.valueOf(admin.getLoginAccount());
        customize.saveOrUpdateCustomize(admin.getId(), "menu_order", JSONUtil.toJSONString(
                java.util.Collections.singletonMap(account, JSONUtil.toJSONString(Arrays.asList("111")))));
        CtpBizConfig config = new CtpBizConfig();
        config.setNewId();
        config.setName("biz " + config.getId());
        config.setCreateUser(admin.getId());
        config.putExtraAttr("isNew", "true");
        config.putExtraAttr("BIZ_AUTHORITY_VALUE", "Member|" + admin.getId());

        ((BusinessManager) RunningProgram.bean("businessManager")).doSaveOrUpdateBizConfig(config);

        Map<String, String> order = (Map<String, String>) JSONUtil.parseJSONString(customize.getCustomizeValue(admin.getId(), "menu_order"), Map.class);
        List<String> menus = (List<String>) JSONUtil.parseJSONString(order.get(account), List.class);
        assertEquals(2, menus.size());
        assertEquals(config.getName(), ((PrivMenu) DBAgent.get(PrivMenu.class, Long.valueOf(menus.get(1)))).getName());
    }

    private static void sql(String sql, Object... args) throws Exception {
        com.rentedex.ctp.util.JDBCAgent agent = new com.rentedex.ctp.util.JDBCAgent();
        try {
            agent.execute(sql, args);
        } finally {
            agent.close();
        }
    }
}
