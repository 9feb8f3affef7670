package com.rentedex.ctp.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.init.RunningProgram;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ajax managers of the portal as its pages call them: /ajax.do of the started program, logged in
 * as the administrator; each answers its white-listed method and refuses one off the list.
 */
public class AjaxPortalManagersTest {

    private static final String FLIP = "{\"page\":1,\"size\":20}";

    private static User admin;

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
        admin = RunningProgram.asAdmin();
        admin.setLoginAccount(admin.getAccountId());
    }

    @AfterClass
    public static void stop() {
        RunningProgram.stop();
    }

    private static String ajax(String manager, String method, String arguments) throws Exception {
        return RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", manager,
                "managerMethod", method, "arguments", arguments)).getContentAsString();
    }

    /** a method on no white list: the controller refuses it before the bean is asked */
    private static void refused(String manager, String method) throws Exception {
        try {
            ajax(manager, method, "[null]");
            fail(manager + "." + method + " is on no white list");
        } catch (Exception e) {
            Throwable t = e;
            while (t != null && !(t instanceof BusinessException)) {
                t = t.getCause();
            }
            assertEquals("invalid_resource_code", ((BusinessException) t).getCode());
        }
    }

    @Test
    public void memorabiliaManager() throws Exception {
        assertTrue(ajax("memorabiliaManager", "getEventThingList", "[" + FLIP + ",{\"eventTypeId\":\"1\"}]").contains("\"total\":0"));
        refused("memorabiliaManager", "setMemorabiliaDao");
    }

    @Test
    public void mobilePortalManager() throws Exception {
        assertTrue(ajax("mobilePortalManager", "getSectionProperties", "[\"\",\"\",\"\"]").contains("sectionId"));
        refused("mobilePortalManager", "setOrgManager");
    }

    @Test
    public void portalIconManager() throws Exception {
        assertTrue(ajax("portalIconManager", "getPortalIconList", "[" + FLIP + ",{\"iconClassification\":\"1\",\"style\":\"1\"}]").contains("\"page\":1"));
        // by a label (the icon's label ids) and the icons with a picture (url)
        assertTrue(ajax("portalIconManager", "getPortalIconList", "[" + FLIP + ",{\"iconClassification\":\"0\",\"labelId\":\"20\",\"style\":\"1\"}]").contains("\"page\":1"));
        assertTrue(ajax("portalIconManager", "getPortalIconList", "[" + FLIP + ",{\"iconClassification\":\"4\",\"style\":\"1\"}]").contains("\"page\":1"));
        refused("portalIconManager", "setFileManager");
    }

    @Test
    public void portalManager() throws Exception {
        // no licence: the concurrent-user type is none, so no login limit is exceeded
        assertEquals("false", ajax("portalManager", "isExceedMaxLoginNumberServerInAccount", "[\"" + admin.getAccountId() + "\"]"));
        assertEquals("\"用户登录名为空\"", ajax("portalManager", "sendSMSLoginCode", "[\"\"]"));
        refused("portalManager", "setAllowUserChooseTheme");
    }

    @Test
    public void portalQuotaContentManger() throws Exception {
        assertEquals("null", ajax("portalQuotaContentManger", "getById", "[1]"));
        refused("portalQuotaContentManger", "setPortalQuotaContentDao");
    }

    @Test
    public void portalResourceCategoryManager() throws Exception {
        assertEquals("false", ajax("portalResourceCategoryManager", "isExistSameName", "[\"\",\"\"]"));
        refused("portalResourceCategoryManager", "setPortalResourceCategoryDao");
    }

    @Test
    public void portalSkinChoiceManager() throws Exception {
        // the start's system-level skin choice of the preset template 1 (sql/portalx.sql)
        assertTrue(ajax("portalSkinChoiceManager", "getPortalSkinChoiceBy", "[1,1,1]").contains("\"skinStyle\":\"default\""));
        refused("portalSkinChoiceManager", "setPortalPresetDataManager");
    }

    @Test
    public void portalTemplateManager() throws Exception {
        assertTrue(ajax("portalTemplateManager", "selectPortalTemplate", "[" + FLIP + ",{\"entityId\":\"" + admin.getAccountId() + "\"}]").contains("\"sortField\":\"pt.sort\""));
        refused("portalTemplateManager", "setFileManager");
    }

    @Test
    public void portalThemeManager() throws Exception {
        assertTrue(ajax("portalThemeManager", "findAllBaseThemes", "[{\"type\":\"0\",\"category\":\"1\"}]").startsWith("["));
        refused("portalThemeManager", "setPortalCssManager");
    }

    @Test
    public void shortCutManager() throws Exception {
        assertTrue(ajax("shortCutManager", "getSelectedPortletLayouts", "[\"\",\"\"]").contains("\"groupId\""));
        refused("shortCutManager", "setPortletShortCutDao");
        // a shortcut portlet's groups are saved and shown again by its layout id
        String layoutId = ajax("shortCutManager", "saveShortCutConfig", "[\"\",\"person\",[{\"groupName\":\"daily\",\"portlets\":[]}],{}]").replace("\"", "");
        assertTrue(ajax("shortCutManager", "getSelectedPortletLayouts", "[\"" + layoutId + "\",\"person\"]").contains("daily"));
        // the form categories are found by type among the beans, like SpaceAppCategory
        assertTrue(ajax("shortCutManager", "getSubCategory4Ajax", "[\"formSearchCategory\",\"\"]").contains("displayType"));
        assertEquals("[]", ajax("shortCutManager", "getImagePortletLayoutList",
                "[{\"categoryKey\":\"formStatsCategory\",\"subCategoryKey\":\"0\"}]"));
        assertEquals("[]", ajax("shortCutManager", "getImagePortletLayoutList",
                "[{\"categoryKey\":\"templateCategory\",\"subCategoryKey\":\"1\",\"spaceType\":\"person\"}]"));
        assertTrue(ajax("shortCutManager", "getSubCategory4Ajax", "[\"templateCategory\",\"person\"]").contains("displayType"));
        // the business menus' category (MenuCategory), for a member without business menus
        User member = new User();
        member.setId(com.rentedex.ctp.util.UUIDLong.longUUID());
        member.setLoginAccount(admin.getAccountId());
        AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", member);
        try {
            assertTrue(ajax("shortCutManager", "getSubCategory4Ajax", "[\"BusinessAppCategory\",\"person\"]").contains("\\\"subCategorys\\\":[]"));
        } finally {
            AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", admin);
        }
    }

    @Test
    public void slideVPortalManager() throws Exception {
        assertEquals("\"\"", ajax("slideVPortalManager", "getImageFilesWidthHeight", "[\"\"]"));
        refused("slideVPortalManager", "setPortalManager");
    }
}
