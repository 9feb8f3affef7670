package com.rentedex.ctp.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.authenticate.sso.SSOTicketManager;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.portal.space.bo.DefaultSpaceSetting;
import com.rentedex.ctp.portal.sso.SSOPlatformStandIn;
import com.rentedex.ctp.rest.RestProgram;
import com.rentedex.ctp.common.po.customize.CtpCustomize;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.json.JSONUtil;

/**
 * The portal jobs of spring-portal4.xml through the started program: a mobile portal and its space made through ajax,
 * the sections answering the mobile projection, the default spaces' root layout, shortcut tiles, the collaboration
 * quotas, the event of a deleted space, the SSO ticket login, the product edition and the theme categories, the portal
 * templates' upload, export, scan and delete.
 */
public class PortalMadeJobsTest {

    private static final String UNIT = "670869647114347";

    @BeforeClass
    public static void start() throws Exception {
        RestProgram.start();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private static String ajax(String manager, String method, String arguments) throws Exception {
        return RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName", manager,
                "managerMethod", method, "arguments", arguments)).getContentAsString();
    }

    private static String page(String url, String... params) throws Exception {
        return RunningProgram.call(RunningProgram.request("GET", url, params)).getContentAsString();
    }

    private static void as(String loginName) throws Exception {
        MockHttpSession session = RunningProgram.login(loginName, "123456");
        AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", session.getAttribute("com.rentedex.current_user"));
        AppContext.putThreadContext("THREAD_CONTEXT_SESSION_KEY", session);
    }

    private static String unquote(String json) {
        return json.replace("\"", "");
    }

    /** a mobile portal (portal type 1) of the administrator */
    private static String mobilePortal(String name) throws Exception {
        Map<?, ?> portal = JSONUtil.parseJSONString(ajax("portalManager", "transSavePortal", "[{\"portalName\":\"" + name
                + "\",\"portalType\":\"1\",\"pcPortal\":\"0\",\"m3Portal\":\"1\",\"state\":\"1\",\"sortId\":\"1\",\"canshare\":\"Account|"
                + UNIT + "\",\"canmanage\":\"\"}]"), Map.class);
        return String.valueOf(portal.get("id"));
    }

    /** a mobile space (type m3mobile_custom) of the portal with one section container per section */
    private static String mobileSpace(String portalId, String name, String... sections) throws Exception {
        StringBuilder fragments = new StringBuilder();
        for (int i = 0; i < sections.length; i++) {
            fragments.append(i == 0 ? "" : ",").append("{\"id\":\"\",\"x\":").append(i)
                    .append(",\"y\":0,\"properties\":{\"sections\":\"").append(sections[i]).append("\"}}");
        }
        return unquote(ajax("mobilePortalManager", "saveSpace", "[{\"basicParam\":{\"isNew\":\"new\",\"spaceName\":\"" + name
                + "\",\"spaceType\":\"36\",\"spaceCategory\":\"mobile\",\"spaceEnable\":true,\"state\":\"0\",\"canshare\":\"Account|"
                + UNIT + "\",\"canmanage\":\"\"},\"path\":\"\",\"portalId\":\"" + portalId + "\",\"fragments\":[" + fragments + "]}]"));
    }

    private static String spacePath(String spaceId) throws Exception {
        return RunningProgram.<com.rentedex.ctp.portal.space.manager.SpaceManager>bean("spaceManager")
                .getSpaceFix(Long.valueOf(spaceId)).getPath();
    }

    @Test
    public void aMobilePortalIsMadeAndItsNewSpaceShowsItsSections() throws Exception {
        RunningProgram.asAdmin();
        String portalId = mobilePortal("Mobile portal " + System.nanoTime());
        String spaceId = mobileSpace(portalId, "Mobile space " + System.nanoTime(), "guestbookSection", "pendingSection");
        assertEquals("/rentedex/m3mobile_custom/" + spaceId + ".psml", spacePath(spaceId));
        String space = ajax("mobilePortalManager", "getSpace", "[\"" + spacePath(spaceId) + "\",\"1\"]").replace("\\", "");
        assertTrue(space, space.contains("\"spaceId\":\"" + spaceId + "\""));
        assertTrue(space, space.contains("\"sectionId\":\"guestbookSection\"") && space.contains("\"sectionId\":\"pendingSection\""));
        // the portal of the same name again is refused
        String name = "Twice " + System.nanoTime();
        mobilePortal(name);
        try {
            mobilePortal(name);
            throw new AssertionError("a second portal of the same name was saved");
        } catch (Exception e) {
            assertTrue(String.valueOf(e), String.valueOf(e).contains("该门户名称已存在"));
        }
    }

    @Test
    public void theRightsSavedOnAMobilePortalReachItsSpaces() throws Exception {
        RunningProgram.asAdmin();
        long admin = AppContext.currentUserId();
        String name, portalId;
        do { // transSavePortal takes only an id of digits for the portal to save again (Strings.isDigits)
            name = "Rights portal " + System.nanoTime();
            portalId = mobilePortal(name);
        } while (portalId.startsWith("-"));
        String spaceId = mobileSpace(portalId, "Rights space " + System.nanoTime(), "guestbookSection");
        ajax("portalManager", "transSavePortal", "[{\"id\":\"" + portalId + "\",\"portalName\":\"" + name
                + "\",\"portalType\":\"1\",\"pcPortal\":\"0\",\"m3Portal\":\"1\",\"state\":\"1\",\"sortId\":\"1\",\"canshare\":\"Member|"
                + admin + "\",\"canmanage\":\"\"}]");
        List<?> users = DBAgent.find("select s.entityId from PortalSpaceSecurity s where s.spaceId = :id and s.securityType = 0",
                Collections.singletonMap("id", (Object) Long.valueOf(spaceId)));
        assertEquals(Collections.singletonList(admin), users);
    }

    @Test
    public void aMemberSavesHisOwnCopyOfAMobileSpace() throws Exception {
        RunningProgram.asAdmin();
        String portalId = mobilePortal("Own copy portal " + System.nanoTime());
        String spaceId = mobileSpace(portalId, "Own copy space " + System.nanoTime(), "demoSection");
        String saved = RestProgram.ok(RestProgram.call("POST", "/mobilePortal/saveCustomSpace", "{\"portalId\":\"" + portalId
                + "\",\"spaceId\":\"" + spaceId + "\",\"fragments\":[{\"id\":\"\",\"x\":0,\"y\":0,\"properties\":{\"sections\":\"guestbookSection\"}}]}"));
        assertTrue(saved, saved.contains("/rentedex/m3mobile_custom/" + spaceId + "_"));
        RunningProgram.asAdmin();
        String space = ajax("mobilePortalManager", "getSpace", "[\"" + JSONUtil.parseJSONString(saved, Map.class).get("data") + "\",\"1\"]");
        assertTrue(space, space.replace("\\", "").contains("\"sectionId\":\"guestbookSection\""));
    }

    @Test
    public void theManagerOfAMobileSpaceSetsTheBannerOfItsSectionOnlyThere() throws Exception {
        RunningProgram.asAdmin();
        String portalId = mobilePortal("Banner portal " + System.nanoTime());
        String own = unquote(ajax("mobilePortalManager", "saveSpace", "[{\"basicParam\":{\"isNew\":\"new\",\"spaceName\":\"Banner space "
                + System.nanoTime() + "\",\"spaceType\":\"36\",\"spaceCategory\":\"mobile\",\"spaceEnable\":true,\"state\":\"0\",\"spaceManage\":\"Member|"
                + RestProgram.memberId + "\"},\"path\":\"\",\"portalId\":\"" + portalId
                + "\",\"fragments\":[{\"id\":\"\",\"x\":0,\"y\":0,\"properties\":{\"sections\":\"guestbookSection\"}}]}]"));
        String other = mobileSpace(portalId, "Other banner space " + System.nanoTime(), "guestbookSection");
        com.rentedex.ctp.portal.space.manager.SpaceManager spaces = RunningProgram.bean("spaceManager");
        Long ownFragment = spaces.getFragments(spacePath(own)).get("0").get("0").getId();
        Long otherFragment = spaces.getFragments(spacePath(other)).get("0").get("0").getId();
        com.rentedex.ctp.portal.space.manager.PortletEntityPropertyManager properties = RunningProgram.bean("portletEntityPropertyManager");
        String banner = "{\"spaceId\":\"" + own + "\",\"tabIndex\":\"0\",\"bannerImageDataJson\":\"[]\",\"fragmentId\":\"";
        String refused = RestProgram.ok(RestProgram.call("POST", "/mobilePortal/saveBannerImage", banner + otherFragment + "\"}"));
        assertTrue(refused, refused.contains("没有空间管理权限"));
        assertNull(properties.getPropertys(otherFragment).get("source_value:0"));
        String saved = RestProgram.ok(RestProgram.call("POST", "/mobilePortal/saveBannerImage", banner + ownFragment + "\"}"));
        assertTrue(saved, saved.contains("保存成功"));
        assertEquals("[]", properties.getPropertys(ownFragment).get("source_value:0"));
    }

    @Test
    public void theSpaceManagersBannerSaveOnThePageTakesOnlyAFragmentOfHisSpace() throws Exception {
        User admin = RunningProgram.asAdmin();
        String portalId = mobilePortal("Page banner portal " + System.nanoTime());
        String own = unquote(ajax("mobilePortalManager", "saveSpace", "[{\"basicParam\":{\"isNew\":\"new\",\"spaceName\":\"Page banner space "
                + System.nanoTime() + "\",\"spaceType\":\"36\",\"spaceCategory\":\"mobile\",\"spaceEnable\":true,\"state\":\"0\",\"spaceManage\":\"Member|"
                + admin.getId() + "\"},\"path\":\"\",\"portalId\":\"" + portalId
                + "\",\"fragments\":[{\"id\":\"\",\"x\":0,\"y\":0,\"properties\":{\"sections\":\"guestbookSection\"}}]}]"));
        String other = mobileSpace(portalId, "Other page banner space " + System.nanoTime(), "guestbookSection");
        com.rentedex.ctp.portal.space.manager.SpaceManager spaces = RunningProgram.bean("spaceManager");
        Long ownFragment = spaces.getFragments(spacePath(own)).get("0").get("0").getId();
        Long otherFragment = spaces.getFragments(spacePath(other)).get("0").get("0").getId();
        com.rentedex.ctp.portal.space.manager.PortletEntityPropertyManager properties = RunningProgram.bean("portletEntityPropertyManager");
        ajax("portalManager", "saveBannerImage", "[\"" + own + "\",\"" + otherFragment + "\",\"0\",\"[]\"]");
        assertNull(properties.getPropertys(otherFragment).get("source_value:0"));
        ajax("portalManager", "saveBannerImage", "[\"" + own + "\",\"" + ownFragment + "\",\"0\",\"[]\"]");
        assertEquals("[]", properties.getPropertys(ownFragment).get("source_value:0"));
    }

    @Test
    public void onlyTheAdministratorsOfAMobilePortalChangeItsHeadColumn() throws Exception {
        User admin = RunningProgram.asAdmin();
        String managed, other;
        do { // the head column takes only a portal id of digits (Strings.isDigits)
            managed = String.valueOf(JSONUtil.parseJSONString(ajax("portalManager", "transSavePortal", "[{\"portalName\":\"Head portal "
                    + System.nanoTime() + "\",\"portalType\":\"1\",\"pcPortal\":\"0\",\"m3Portal\":\"1\",\"state\":\"1\",\"sortId\":\"1\",\"canshare\":\"Account|"
                    + UNIT + "\",\"canmanage\":\"Member|" + RestProgram.memberId + "\"}]"), Map.class).get("id"));
        } while (managed.startsWith("-"));
        do {
            other = mobilePortal("Other head portal " + System.nanoTime());
        } while (other.startsWith("-"));
        String head = "{\\\"sections\\\":\\\"bannerImageSection\\\",\\\"columnsName:0\\\":\\\"Head\\\"}";
        assertEquals("\"" + other + "\"", ajax("mobilePortalManager", "savePortalHeadColumnElement", "[\"\",\"" + other + "\",\"" + head + "\"]"));
        User member = new User();
        member.setId(Long.valueOf(RestProgram.memberId));
        member.setLoginAccount(Long.valueOf(UNIT));
        AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", member);
        try {
            assertEquals("\"" + managed + "\"", ajax("mobilePortalManager", "savePortalHeadColumnElement", "[\"\",\"" + managed + "\",\"" + head + "\"]"));
            for (String method : new String[] { "savePortalHeadColumnElement", "deletePortalHeadColumnElementData" }) {
                try {
                    ajax("mobilePortalManager", method, method.startsWith("save") ? "[\"\",\"" + other + "\",\"{}\"]" : "[\"" + other + "\"]");
                    throw new AssertionError(method + " changed the head column of a portal the member does not manage");
                } catch (Exception e) {
                    assertTrue(String.valueOf(e), String.valueOf(e).contains("非法访问"));
                }
            }
        } finally {
            AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", admin);
        }
        com.rentedex.ctp.portal.space.manager.PortletEntityPropertyManager properties = RunningProgram.bean("portletEntityPropertyManager");
        assertEquals("Head", properties.getPropertys(Long.valueOf(other)).get("columnsName:0"));
        assertEquals("Head", properties.getPropertys(Long.valueOf(managed)).get("columnsName:0"));
    }

    @Test
    public void theSectionsAnswerTheMobileProjection() throws Exception {
        for (String section : new String[] { "guestbookSection", "memorabiliaSection", "demoSection", "loginSection",
                "messageSection", "departmentTempleteSection", "waitSendSection", "processInformationSection", "memberLoginInfoSection",
                "shortCutSection", "richMediaSection", "newLinkSystemSection", "shortCutIconSection", "indexSearchSection",
                "mobileIndexSearchSection", "demoOneSummaryAndMultiListSection", "demoOnePictureSection", "demoOneItemUseTwoRowSection",
                "demoOneImageAndListSection", "noticeSection|1", "singleBoardLinkSection|1" }) {
            String[] idAndBoard = section.split("\\|");
            String body = RestProgram.ok(RestProgram.call("POST", "/mobilePortal/projection", "{\"sectionBeanId\":\"" + idAndBoard[0]
                    + "\",\"spaceId\":\"1\",\"spaceType\":\"2\",\"entityId\":\"9100000000000000081\""
                    + (idAndBoard.length > 1 ? ",\"singleBoardId\":\"" + idAndBoard[1] + "\"" : "") + "}"));
            assertTrue(body, body.contains("\"sectionBeanId\" : \"" + idAndBoard[0] + "\""));
        }
        String unknown = RestProgram.call("POST", "/mobilePortal/projection", "{\"sectionBeanId\":\"noSuchSection\"}")
                .getContentAsString();
        assertTrue(unknown, unknown.contains("no section noSuchSection"));
    }

    @Test
    public void theRichMediaSectionShowsNoVideoForACloudAddressWithoutItsSize() throws Exception {
        String video = "{\"sectionBeanId\":\"richMediaSection\",\"columnsUrl\":\"<iframe src=\\\"https://a.vod2.myqcloud.com/p/tcplayer.html?";
        String sized = RestProgram.ok(RestProgram.call("POST", "/mobilePortal/projection", video
                + "autoplay=false&width=1920&height=1080\\\" frameborder=\\\"0\\\" allowfullscreen></iframe>\"}"));
        assertTrue(sized, sized.contains("\"url\" : \"<iframe src="));
        for (String address : new String[] { "autoplay=false", "width=1920" }) {
            String body = RestProgram.ok(RestProgram.call("POST", "/mobilePortal/projection", video + address
                    + "\\\" frameborder=\\\"0\\\" allowfullscreen></iframe>\"}"));
            assertTrue(body, body.contains("\"url\" : \"\""));
        }
    }

    @Test
    public void theUnitSpaceHasItsRootLayoutAndTakesAShortcut() throws Exception {
        RunningProgram.asAdmin();
        String path = "/rentedex/corporation/" + UNIT + ".psml";
        String spaceId = String.valueOf(RunningProgram.<com.rentedex.ctp.portal.space.manager.SpaceManager>bean("spaceManager")
                .getSpaceFix(path).getId());
        String space = RestProgram.ok(RestProgram.call("POST", "/mobilePortal/space",
                "{\"spaceId\":\"" + spaceId + "\",\"path\":\"" + path + "\"}"));
        assertTrue(space, space.contains("\"spaceId\":\"" + spaceId + "\"") && space.contains("\"portlets\":["));
        String shortcut = unquote(ajax("shortCutManager", "saveShortCutConfig", "[\"\",\"m3mobile\",[{\"groupName\":\"G\",\"groupType\":\"0\",\"portlets\":[]}],{}]"));
        String saved = RestProgram.ok(RestProgram.call("POST", "/shortcut/saveShortCut", "{\"spaceId\":\"" + spaceId
                + "\",\"entityId\":\"9100000000000000071\",\"sourceValue\":\"" + shortcut
                + "\",\"groupList\":[{\"groupName\":\"G1\",\"groupType\":\"0\",\"portlets\":[]}]}"));
        assertTrue(saved, saved.contains("\"code\" : 200"));
    }

    @Test
    public void aSavedSpaceTileComesBackInItsShortcutGroup() throws Exception {
        RunningProgram.asAdmin();
        String portalId = mobilePortal("Tile portal " + System.nanoTime());
        String spaceId = mobileSpace(portalId, "Tile space " + System.nanoTime(), "demoSection");
        as("admin1");
        List<?> tiles = JSONUtil.parseJSONString(ajax("shortCutManager", "getImagePortletLayoutList", "[{\"categoryKey\":\"SpaceAppCategory\",\"subCategoryKey\":\""
                + portalId + "\",\"spaceType\":\"m3mobile\"}]"), List.class);
        assertEquals(1, tiles.size());
        String shortcut = unquote(ajax("shortCutManager", "saveShortCutConfig", "[\"\",\"m3mobile\",[{\"groupName\":\"Tiles\",\"groupType\":\"0\",\"portlets\":["
                + JSONUtil.toJSONString(tiles.get(0)) + "]}],{\"style\":\"2\"}]"));
        String groups = ajax("shortCutManager", "getSelectedPortletLayouts", "[\"" + shortcut + "\",\"m3mobile\"]");
        assertTrue(groups, groups.contains("\"groupName\":\"Tiles\"") && groups.contains("\"portletId\":\"" + spaceId + "\""));
    }

    @Test
    public void theCollaborationQuotasAreOfferedAndASavedQuotaIsReadBack() throws Exception {
        RunningProgram.asAdmin();
        String offered = page("/portalQuotaContent.do", "method", "getQuotaBySub", "categoryId", "collaborationQuotaCategory",
                "subCategoryId", "processMyAuthority", "spaceType", "2");
        assertTrue(offered, offered.contains("processMyAuthorityDealQuota"));
        MockHttpServletRequest report = RunningProgram.request("GET", "/portalQuotaContent.do", "method", "reportQuota");
        RunningProgram.call(report);
        String categories = String.valueOf(report.getAttribute("metroCategoryListStr"));
        assertTrue(categories, categories.contains("[\"pendingData\",\"待办事项\"]"));
        long uuid = System.nanoTime();
        ajax("portalQuotaContentManger", "saveQuotaProperty", "[[{\"uuid\":\"" + uuid + "\",\"quotaId\":\"processMyAuthorityDealQuota\","
                + "\"categoryId\":\"collaborationQuotaCategory\",\"subCategoryId\":\"processMyAuthority\"}]]");
        String quota = ajax("portalQuotaContentManger", "getById", "[" + uuid + "]");
        assertTrue(quota, quota.contains("\"quotaName\":\"待办\""));
        // a quota its sub-category does not offer
        long other = uuid + 1;
        ajax("portalQuotaContentManger", "saveQuotaProperty", "[[{\"uuid\":\"" + other + "\",\"quotaId\":\"pendingDataQuota\","
                + "\"categoryId\":\"collaborationQuotaCategory\",\"subCategoryId\":\"processMyAuthority\"}]]");
        assertEquals("null", ajax("portalQuotaContentManger", "getById", "[" + other + "]"));
    }

    @Test
    public void deletingASpaceDropsTheDefaultSpaceSettingNamingIt() throws Exception {
        User admin = RunningProgram.asAdmin();
        String portalId = mobilePortal("Deleted space portal " + System.nanoTime());
        String spaceId = mobileSpace(portalId, "Deleted space " + System.nanoTime(), "demoSection");
        String keptId = mobileSpace(portalId, "Kept space " + System.nanoTime(), "demoSection");
        DefaultSpaceSetting setting = new DefaultSpaceSetting();
        setting.setUserId(admin.getLoginAccount());
        setting.setDefaultSpace(spaceId);
        setting.save(portalId);
        assertEquals("\"success\"", ajax("mobilePortalManager", "delSpace", "[[\"" + keptId + "\"]]"));
        Long settingId = DefaultSpaceSetting.getDefaultSpaceCtpCustomizeByUserId(admin.getLoginAccount(), portalId).getId();
        assertNotNull(DBAgent.get(CtpCustomize.class, settingId));
        assertEquals("\"success\"", ajax("mobilePortalManager", "delSpace", "[[\"" + spaceId + "\"]]"));
        assertNull(DBAgent.get(CtpCustomize.class, settingId));
    }

    @Test
    public void aTicketOfTheSsoPlatformLogsItsUserIn() throws Exception {
        String ticket = RunningProgram.<SSOPlatformStandIn>bean("ssoPlatformStandIn").issueTicket("admin1");
        assertEquals("admin1", ticketLogin(ticket).getLoginName());
        assertNull(ticketLogin("no-such-ticket"));
    }

    @Test
    public void theLogoutOfAnSsoUserEndsEveryTicketOfHim() throws Exception {
        SSOPlatformStandIn platform = RunningProgram.bean("ssoPlatformStandIn");
        String first = platform.issueTicket("admin1");
        String second = platform.issueTicket("admin1");
        SSOTicketManager.getInstance().removeTicketInfo("admin1");
        assertNull(ticketLogin(second));
        assertNull(ticketLogin(first));
    }

    private static User ticketLogin(String ticket) throws Exception {
        MockHttpServletRequest request = RunningProgram.request("POST", "/main.do", "method", "login", "ticket", ticket);
        MockHttpSession session = new MockHttpSession(RunningProgram.servletContext, java.util.UUID.randomUUID().toString());
        request.setSession(session);
        RunningProgram.call(request);
        return (User) session.getAttribute("com.rentedex.current_user");
    }

    @Test
    public void theProductEditionAndThePresetThemesAndLayoutAreRead() throws Exception {
        as("group-admin"); // the portal templates are the group's or a unit's administrator's (@CheckRoleAccess)
        MockHttpServletRequest main = RunningProgram.request("GET", "/portalTemplate.do", "method", "portalTemplateMain");
        RunningProgram.call(main);
        assertEquals("a8group", main.getAttribute("productVersion"));
        String categories = ajax("portalThemeManager", "getThemeCategorys", "[]");
        assertTrue(categories, categories.contains("\"code\":\"1\""));
        String pcThemes = ajax("portalThemeManager", "findAllBaseThemes", "[{\"type\":\"0\",\"category\":\"1\"}]");
        assertTrue(pcThemes, pcThemes.contains("\"id\":\"2000000005\"") && !pcThemes.contains("2100000001"));
        MockHttpServletRequest layout = RunningProgram.request("GET", "/portal/portalDesigner.do", "method", "layoutShow", "tId", "1");
        RunningProgram.call(layout);
        assertEquals("<div id=\"wrapper\"></div>", layout.getAttribute("pageLayoutHtmlContent"));
        assertFalse(ajax("portalManager", "smsLoginEnabled", "[\"system-admin\"]").contains("Exception"));
    }

    @Test
    public void theSmsLoginAnswersTheMembersPhoneNumberMasked() throws Exception {
        com.rentedex.ctp.organization.bo.V3xOrgMember member = RunningProgram.<com.rentedex.ctp.organization.manager.OrgManager>bean("orgManager")
                .getMemberByLoginName(RestProgram.loginName);
        member.setTelNumber("13812345678");
        RunningProgram.<com.rentedex.ctp.organization.manager.OrgManagerDirect>bean("orgManagerDirect").updateMember(member);
        RunningProgram.<com.rentedex.ctp.common.customize.manager.CustomizeManager>bean("customizeManager")
                .saveOrUpdateCustomize(member.getId(), "smsLoginEnabled", "true");
        String answer = ajax("portalManager", "smsLoginEnabled", "[\"" + RestProgram.loginName + "\"]");
        assertTrue(answer, answer.contains("138****5678") && !answer.contains("13812345678"));
    }

    @Test
    public void thePresetSkinSetShowsInTheThemePreviewAndItsSectionFrameIsRead() throws Exception {
        RunningProgram.asAdmin();
        MockHttpServletRequest show = RunningProgram.request("GET", "/portal/portalDesigner.do", "method", "themeShow",
                "themeId", "2000000005", "skin_set_id", "3100000001");
        RunningProgram.call(show);
        com.rentedex.ctp.portal.engine.model.VPortalObj preview = (com.rentedex.ctp.portal.engine.model.VPortalObj) show.getAttribute("vPortalObj");
        assertEquals("/portal/pagelayout/skin/default.css", preview.getMsPath());
        assertEquals("/portal/sections/skin/default.css", preview.getSsPath());
        String frame = ajax("portalThemeManager", "getSectionFrameHotspot", "[\"3000000002\"]");
        assertTrue(frame, frame.contains("\"sectionBodyLineHeight\":\"29px\""));
        assertEquals("{}", ajax("portalThemeManager", "getSectionFrameHotspot", "[\"3000000001\"]"));
    }

    @Test
    public void theSkinSwitchAndItsDataStopBehindTheLicence() throws Exception {
        RunningProgram.asAdmin();
        String[][] calls = { { "transSwitchSkinStyle", "[2000000005,\"3100000001\"]" }, { "getSkinDatas", "[2000000005]" },
                { "getCurrentLogo", "[]" }, { "transReSetToDefault", "[2000000005,\"3100000001\"]" } };
        for (String[] call : calls) {
            String chain = "";
            try {
                chain = ajax("portalTemplateManager", call[0], call[1]);
            } catch (Exception e) {
                for (Throwable t = e; t != null; t = t.getCause()) {
                    chain += t + "\n";
                }
            }
            assertTrue(call[0] + ": " + chain, chain.contains("SysFlag") || chain.contains("当前产品版本未成功初始化"));
        }
    }

    @Test
    public void theMobileFrameFindsThePresetThemeAndStopsBehindTheLicence() throws Exception {
        String chain = "";
        try {
            chain = RestProgram.get("/mobilePortal/getVPortalFrameInfo").getContentAsString();
        } catch (Exception e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                chain += t + "\n";
            }
        }
        // the theme's skin choice is looked up for the edition's entity (PortalCommonUtil reads SysFlag)
        assertTrue(chain, (chain.contains("SysFlag") || chain.contains("当前产品版本未成功初始化")) && !chain.contains("theme"));
    }

    @Test
    public void aSpaceManagerIsOfferedTheSpaceDesignMenu() throws Exception {
        as("admin1");
        String portalId = mobilePortal("Managed portal " + System.nanoTime());
        String spaceId = unquote(ajax("mobilePortalManager", "saveSpace", "[{\"basicParam\":{\"isNew\":\"new\",\"spaceName\":\"Managed "
                + System.nanoTime() + "\",\"spaceType\":\"36\",\"spaceCategory\":\"mobile\",\"spaceEnable\":true,\"spaceManage\":\"Member|"
                + AppContext.currentUserId() + "\"},\"path\":\"\",\"portalId\":\"" + portalId + "\",\"fragments\":[]}]"));
        String arguments = "[\"" + portalId + "\",\"" + spaceId + "\",\"2\"]";
        String menus = ajax("portalManager", "getPortalMenus", arguments);
        assertTrue(menus, menus.contains("\"url\":\"/showDepartmentSpaceDesigner.do?spaceId=" + spaceId + "\""));
        // not a manager of the space
        RunningProgram.asAdmin();
        assertEquals("[]", ajax("portalManager", "getPortalMenus", arguments));
    }

    @Test
    public void theReportShowSectionFramesTheReportOfItsTemplate() throws Exception {
        RunningProgram.asAdmin();
        String subject = "Shown " + System.nanoTime();
        ajax("rentedexReportTemplateManager", "saveReportTemplateForAjax", "[{\"categoryId\":\"1\",\"subject\":\"" + subject + "\"}]");
        Object id = DBAgent.find("select id from ReportTemplate where subject = :s", Collections.singletonMap("s", subject)).get(0);
        String body = RestProgram.ok(RestProgram.call("POST", "/mobilePortal/projection",
                "{\"sectionBeanId\":\"rentedexReportShowSection\",\"singleBoardId\":\"" + id + "\",\"width\":\"8\"}"));
        // the frame hands on to the outside report server's controller
        assertTrue(body, body.contains("rentedexReportController.do?method=redirectRentedexReport&templateId=" + id + "&srcFrom=showSection")
                && body.contains(subject));
    }

    /** the chain of what a request threw, or its answer */
    private static String chain(java.util.concurrent.Callable<String> request) {
        String chain = "";
        try {
            chain = request.call();
        } catch (Exception e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                chain += t + "\n";
            }
        }
        return chain;
    }

    @Test
    public void aPcPortalTheMobileDesignerAndTheSectionFramePagesStopBehindTheLicence() throws Exception {
        RunningProgram.asAdmin();
        String portalId = mobilePortal("Designed portal " + System.nanoTime());
        String[] chains = { chain(() -> ajax("portalManager", "transSavePortal",
                "[{\"portalName\":\"PC portal " + System.nanoTime() + "\",\"portalType\":\"0\",\"pcPortal\":\"1\",\"m3Portal\":\"0\","
                        + "\"state\":\"1\",\"sortId\":\"1\",\"canshare\":\"Account|" + UNIT + "\",\"canmanage\":\"\"}]")),
                chain(() -> page("/mobilePortal.do", "method", "mobileDesigner", "portalId", portalId, "type", "new", "spaceCategory", "mobile")),
                chain(() -> page("/portal/portalDesigner.do", "method", "sectionFrameShow", "id", "3000000002")),
                chain(() -> page("/portal/portalDesigner.do", "method", "sectionFrameEdit", "id", "3000000002")) };
        for (String chain : chains) {
            assertTrue(chain, chain.contains("SysFlag") || chain.contains("当前产品版本未成功初始化"));
        }
    }

    @Test
    public void anOverdueAffairsTileComesBackInItsShortcutGroup() throws Exception {
        as("admin1");
        List<?> tiles = JSONUtil.parseJSONString(ajax("shortCutManager", "getImagePortletLayoutList",
                "[{\"categoryKey\":\"PortletCategory\",\"subCategoryKey\":\"common\",\"spaceType\":\"personal\"}]"), List.class);
        Object overdue = null;
        for (Object tile : tiles) {
            overdue = "OverAffair".equals(((Map<?, ?>) tile).get("portletId")) ? tile : overdue;
        }
        assertNotNull(String.valueOf(tiles), overdue);
        String shortcut = unquote(ajax("shortCutManager", "saveShortCutConfig", "[\"\",\"personal\",[{\"groupName\":\"Desk\",\"groupType\":\"0\",\"portlets\":["
                + JSONUtil.toJSONString(overdue) + "]}],{\"style\":\"2\"}]"));
        String groups = ajax("shortCutManager", "getSelectedPortletLayouts", "[\"" + shortcut + "\",\"personal\"]");
        assertTrue(groups, groups.contains("\"groupName\":\"Desk\"") && groups.contains("\"portletId\":\"OverAffair\""));
    }

    @Test
    public void aTemplateLeftInTheFramesFolderIsImportedByTheScanAndDeleted() throws Exception {
        RunningProgram.asAdmin();
        String name = "scan" + System.nanoTime();
        File folder = new File(SystemEnvironment.getApplicationFolder(), "main/frames/" + name);
        File definition = new File(folder, "portalTemplateDef.xml");
        FileUtils.writeStringToFile(new File(folder, "index.html"), "<div></div>", "UTF-8");
        FileUtils.writeStringToFile(definition, "<portalTemplate><name>" + name + "</name><path>" + name
                + "/index.html</path><preset>0</preset><sort>1</sort></portalTemplate>", "UTF-8");
        ajax("portalTemplateManager", "transScan", "[]");
        assertFalse(definition.exists());
        List<?> ids = DBAgent.find("select id from PortalTemplate where name = :name", Collections.singletonMap("name", name));
        assertEquals(1, ids.size());
        ajax("portalTemplateManager", "deletePortalTemplateByIds", "[[\"" + ids.get(0) + "\"]]");
        assertFalse(folder.exists());
        assertTrue(DBAgent.find("select id from PortalTemplate where name = :name", Collections.singletonMap("name", name)).isEmpty());
    }

    @Test
    public void aScannedTemplateWhoseHotspotSortIsNotANumberIsNotSaved() throws Exception {
        RunningProgram.asAdmin();
        String name = "badsort" + System.nanoTime();
        File folder = new File(SystemEnvironment.getApplicationFolder(), "main/frames/" + name);
        FileUtils.writeStringToFile(new File(folder, "index.html"), "<div></div>", "UTF-8");
        FileUtils.writeStringToFile(new File(folder, "portalTemplateDef.xml"), "<portalTemplate><name>" + name + "</name><path>" + name
                + "/index.html</path><preset>0</preset><sort>1</sort><hotspots><hotspot><hotspotName>title</hotspotName><key>title</key>"
                + "<value>v</value><type>0</type><tiling>0</tiling><display>1</display><showdisplay>1</showdisplay><sort>abc</sort>"
                + "<readonly>0</readonly></hotspot></hotspots></portalTemplate>", "UTF-8");
        try {
            ajax("portalTemplateManager", "transScan", "[]");
            List<?> ids = DBAgent.find("select id from PortalTemplate where name = :name", Collections.singletonMap("name", name));
            for (Object id : ids) {
                ajax("portalTemplateManager", "deletePortalTemplateByIds", "[[\"" + id + "\"]]");
            }
            assertTrue(String.valueOf(ids), ids.isEmpty());
        } finally {
            FileUtils.deleteQuietly(folder);
        }
    }

    /** a template zip uploaded (REST attachment) as the system administrator: its file id */
    private static String uploadedTemplate(String name) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
        String[][] entries = { { name + "/index.html", "<div></div>" }, { name + "/portalTemplateDef.xml", "<portalTemplate><name>"
                + name + "</name><path>" + name + "/index.html</path><preset>0</preset><sort>2</sort></portalTemplate>" } };
        for (String[] entry : entries) {
            zip.putNextEntry(new java.util.zip.ZipEntry(entry[0]));
            zip.write(entry[1].getBytes("UTF-8"));
        }
        zip.close();
        String fileId = com.rentedex.ctp.common.init.FormDesigner.upload(name + ".zip", bytes.toByteArray());
        as("group-admin"); // the portal templates are the group's or a unit's administrator's (@CheckRoleAccess)
        String answer = page("/portalTemplate.do", "method", "uploadPortalTemplate", "fileid", fileId);
        assertTrue(answer, answer.contains("导入成功"));
        return fileId;
    }

    @Test
    public void theTemplateListAndTheUnitLogoReadTheStartsTemplateChoice() throws Exception {
        String name = "chosen" + System.nanoTime();
        uploadedTemplate(name);
        String id = String.valueOf(DBAgent.find("select id from PortalTemplate where name = :name", Collections.singletonMap("name", name)).get(0));
        as("admin1");
        Map<?, ?> list = JSONUtil.parseJSONString(ajax("portalTemplateManager", "selectPortalTemplate",
                "[{\"page\":1,\"size\":20},{\"entityId\":\"" + UNIT + "\"}]"), Map.class);
        for (Object template : (List<?>) list.get("data")) {
            // the uploaded template is not the chosen one (the preset template 1 of portal/config)
            assertEquals(String.valueOf(template), 0, ((Number) ((Map<?, ?>) template).get("sdefault")).intValue());
        }
        assertEquals("\"\"", ajax("portalTemplateManager", "getAccountLogo", "[" + UNIT + "]"));
        RunningProgram.asAdmin();
        ajax("portalTemplateManager", "deletePortalTemplateByIds", "[[\"" + id + "\"]]");
    }

    @Test
    public void anUploadedTemplateIsSavedExportedAndDeleted() throws Exception {
        String name = "up" + System.nanoTime();
        String fileId = uploadedTemplate(name);
        assertTrue(new File(SystemEnvironment.getApplicationFolder(), "main/frames/" + name + "/index.html").exists());
        // the same template again: its name is taken
        String answer = page("/portalTemplate.do", "method", "uploadPortalTemplate", "fileid", fileId);
        assertTrue(answer, answer.contains("导入失败"));
        String id = String.valueOf(DBAgent.find("select id from PortalTemplate where name = :name", Collections.singletonMap("name", name)).get(0));
        java.util.zip.ZipInputStream exported = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(RunningProgram.call(
                RunningProgram.request("GET", "/portalTemplate.do", "method", "exportPortalTemplate", "portalTemplateIds", id)).getContentAsByteArray()));
        java.util.Set<String> names = new java.util.HashSet<String>();
        for (java.util.zip.ZipEntry e = exported.getNextEntry(); e != null; e = exported.getNextEntry()) {
            names.add(e.getName());
        }
        assertTrue(names.toString(), names.contains(name + "/portalTemplateDef.xml") && names.contains(name + "/index.html"));
        ajax("portalTemplateManager", "deletePortalTemplateByIds", "[[\"" + id + "\"]]");
        assertFalse(new File(SystemEnvironment.getApplicationFolder(), "main/frames/" + name).exists());
    }

    @Test
    public void aTemplateZipWhoseFolderIsAlreadyImportedIsRefused() throws Exception {
        String name = "dir" + System.nanoTime();
        uploadedTemplate(name);
        // another template in the same root folder (the zip lists the folder, as zip tools write it)
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
        String[][] entries = { { name + "/", null }, { name + "/main.html", "<p></p>" }, { name + "/portalTemplateDef.xml", "<portalTemplate><name>"
                + name + "b</name><path>" + name + "/main.html</path><preset>0</preset><sort>3</sort></portalTemplate>" } };
        for (String[] entry : entries) {
            zip.putNextEntry(new java.util.zip.ZipEntry(entry[0]));
            if (entry[1] != null) {
                zip.write(entry[1].getBytes("UTF-8"));
            }
        }
        zip.close();
        String fileId = com.rentedex.ctp.common.init.FormDesigner.upload(name + "b.zip", bytes.toByteArray());
        as("group-admin");
        String answer = page("/portalTemplate.do", "method", "uploadPortalTemplate", "fileid", fileId);
        assertTrue(answer, answer.contains("导入失败") && answer.contains("模板已经导入过"));
        assertTrue(DBAgent.find("select id from PortalTemplate where name = :name", Collections.singletonMap("name", name + "b")).isEmpty());
        String id = String.valueOf(DBAgent.find("select id from PortalTemplate where name = :name", Collections.singletonMap("name", name)).get(0));
        RunningProgram.asAdmin();
        ajax("portalTemplateManager", "deletePortalTemplateByIds", "[[\"" + id + "\"]]");
    }
}
