package com.rentedex.ctp.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletException;

import org.dom4j.io.SAXReader;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.filemanager.manager.FileSecurityManager;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.portal.hotspot.manager.PortalHotSpotManagerImpl;
import com.rentedex.ctp.portal.manager.MemorabiliaManagerImpl;
import com.rentedex.ctp.form.modules.business.BusinessManager;
import com.rentedex.ctp.portal.manager.PortalManager;
import com.rentedex.ctp.portal.po.MemorabiliaTypePO;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalResourceCategory;
import com.rentedex.ctp.portal.po.PortalTheme;
import com.rentedex.ctp.portal.portlet.ImagePortletLayout;
import com.rentedex.ctp.portal.portlet.manager.PortalQuotaContentManger;
import com.rentedex.ctp.portal.section.SectionRegisterManager;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.portal.quota.QuotaContextBo;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.v3x.notice.domain.Notice;
import com.rentedex.v3x.notice.manager.NoticeManager;

/** The portal controllers and managers as the program registers them (spring-portal2.xml). */
public class PortalJobsTest {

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

    @Test
    public void thePictureLibraryListsTheCategoriesThePortalManagerSaves() throws Exception {
        RunningProgram.asAdmin().setSystemAdmin(true);
        String name = "pictures" + UUIDLong.longUUID();
        PortalManager portalManager = RunningProgram.bean("portalManager");
        portalManager.transSaveResourceCategory(null, name, "image");

        List<PortalResourceCategory> custom = (List<PortalResourceCategory>) call("/portal/portalDesigner.do", "method",
                "pictureLibrary").getAttribute("customList");
        List<String> names = new ArrayList<String>();
        for (PortalResourceCategory c : custom) {
            names.add(c.getName());
        }
        assertTrue(names.contains(name));
    }

    @Test
    public void theNoticeViewShowsTheBoardNoticeWithLineBreaks() throws Exception {
        RunningProgram.asAdmin();
        long boardId = UUIDLong.longUUID();
        Notice notice = new Notice();
        notice.setIdIfNew();
        notice.setBoardId(boardId);
        notice.setParamValue("a\r\nb\nc");
        ((NoticeManager) RunningProgram.bean("noticeManager")).save(notice);

        Notice shown = (Notice) call("/notice.do", "method", "noticeView", "boardId", String.valueOf(boardId))
                .getAttribute("notice");
        assertEquals("a<br/>b<br/>c", shown.getParamValue());
    }

    @Test
    public void savedQuotaPropertiesAreReadBack() throws Exception {
        RunningProgram.asAdmin();
        long uuid = UUIDLong.longUUID();
        Map<String, Object> property = new java.util.HashMap<String, Object>();
        property.put("quotaId", "q1");
        property.put("categoryId", "vReportQuotaCategory");
        property.put("uuid", String.valueOf(uuid));
        PortalQuotaContentManger manager = RunningProgram.bean("portalQuotaContentManger");
        manager.saveQuotaProperty(java.util.Collections.singletonList(property));

        List<QuotaContextBo> read = manager.getByIds(java.util.Collections.singletonList(uuid));
        assertEquals("q1", read.get(0).getQuotaId());
        MockHttpServletRequest request = call("/portalQuotaContent.do", "method", "reportQuota", "spaceType", "0");
        assertEquals("0", request.getAttribute("spaceType"));
    }

    @Test
    public void thePluginSwitchPageStopsBehindTheLicence() throws Exception {
        RunningProgram.asAdmin().setSystemAdmin(true);
        try {
            call("/functionalModule.do", "method", "list");
            fail("no licence: no product edition");
        } catch (ServletException e) {
            assertTrue(String.valueOf(e.getCause().getMessage()).contains("当前产品版本未成功初始化"));
        }
    }

    @Test
    public void theHotspotInitializerOpensTheFilesOfImageHotspotsWithoutLogin() throws Exception {
        long fileId = UUIDLong.longUUID();
        PortalHotspot hotspot = new PortalHotspot();
        hotspot.setNewId();
        hotspot.setType(1);
        hotspot.setHotspotvalue("/fileUpload.do?method=showRTE&fileId=" + fileId + "&type=image");
        DBAgent.save(hotspot);

        ((PortalHotSpotManagerImpl) RunningProgram.bean("portalHotSpotManager")).initialize();
        assertTrue(((FileSecurityManager) RunningProgram.bean("fileSecurityManager")).isNeedlessLogin(fileId));
    }

    @Test
    public void theAvatarSettingOpensOnlyTheMembersOwnPictureWithoutLogin() throws Exception {
        FileManager files = RunningProgram.bean("fileManager");
        RunningProgram.as("group-admin");
        V3XFile others = files.save("picture", ApplicationCategoryEnum.global, "d-others.png", null, true);
        RunningProgram.as("admin1");
        V3XFile own = files.save("picture", ApplicationCategoryEnum.global, "d-own.png", null, true);
        PortalManager portalManager = RunningProgram.bean("portalManager");
        FileSecurityManager security = RunningProgram.bean("fileSecurityManager");
        portalManager.setCurrentUserCustomize(Collections.singletonMap("avatar", "fileId=" + others.getId() + "&createDate=2026-12-21"));
        assertFalse(security.isNeedlessLogin(others.getId()));
        portalManager.setCurrentUserCustomize(Collections.singletonMap("avatar", "fileId=" + own.getId() + "&createDate=2026-12-21"));
        assertTrue(security.isNeedlessLogin(own.getId()));
        portalManager.setCurrentUserCustomize(Collections.singletonMap("avatar", ""));
    }

    @Test
    public void theMemorabiliaInitializerCachesTheEventTypes() throws Exception {
        MemorabiliaTypePO type = new MemorabiliaTypePO();
        type.setNewId();
        type.setEventTypeName("milestones");
        DBAgent.save(type);

        MemorabiliaManagerImpl manager = RunningProgram.bean("memorabiliaManager");
        manager.initialize();
        assertEquals("milestones", manager.getMemorabiliaTypeCathe().get(type.getId()).getEventTypeName());
    }

    @Test
    public void theProjectCollaborationSectionFillsItsRowsForAProjectWithoutAffairs() throws Exception {
        RunningProgram.asAdmin();
        String projectId = String.valueOf(UUIDLong.longUUID());
        MockHttpServletRequest request = call("/collaboration/collProjectController.do", "method",
                "initProjectCollaboration", "projectId", projectId, "phaseId", "1", "columnsStyle", "2",
                "columnsCount", "3", "columnProperty", "subject");
        assertEquals(3, ((List<?>) request.getAttribute("leftAffairList")).size());
        assertEquals(Boolean.FALSE, request.getAttribute("sfyData"));
        assertEquals(projectId, request.getAttribute("projectId"));
    }

    @Test
    public void thePortalStartTaskPresetsTheUnitSpaceAndRegistersTheSections() throws Exception {
        assertNotNull(((SectionRegisterManager) RunningProgram.bean("sectionRegisterManager")).getSection("pendingSection"));
        Map<String, Object> params = new java.util.HashMap<String, Object>();
        params.put("entityId", 670869647114347L);
        params.put("type", com.rentedex.ctp.portal.util.Constants.SpaceType.corporation.ordinal());
        assertFalse(DBAgent.find("from PortalSpaceFix where entityId = :entityId and type = :type", params).isEmpty());
    }

    @Test
    public void aBusinessDirectoryMenuBecomesAShortcutWithoutAPermissionCheck() throws Exception {
        RunningProgram.asAdmin();
        PrivMenuBO menu = new PrivMenuBO();
        menu.setId(UUIDLong.longUUID());
        menu.setName("orders");
        menu.setParentId(0L);
        menu.setExt12(1);
        menu.setTarget("newWindow");
        Map<String, List<PrivMenuBO>> roleMenus = java.util.Collections.singletonMap("42", java.util.Collections.singletonList(menu));

        Map<String, ImagePortletLayout> layouts = ((BusinessManager) RunningProgram.bean("businessManager"))
                .checkMenuAuthBatch(new java.util.HashSet<Integer>(), roleMenus);
        ImagePortletLayout layout = layouts.get(String.valueOf(menu.getId()));
        assertEquals(menu.getId() + "|42|BusinessAppCategory", layout.getId());
        assertEquals("open", layout.getPortletUrlType());
        assertEquals("vp-newaffair", layout.getImageLayouts().get(0).getImageUrl());
    }

    @Test
    public void theDesignerExportsAThemeAsThePackageTheImportReads() throws Exception {
        RunningProgram.asAdmin();
        PortalTheme theme = new PortalTheme();
        theme.setIdIfNew();
        theme.setName("Blue");
        theme.setSysinit(0);
        theme.setType(0);
        DBAgent.save(theme);
        PortalHotspot hotspot = new PortalHotspot();
        hotspot.setNewId();
        hotspot.setTemplateid(theme.getId());
        hotspot.setHotspotkey("page");
        hotspot.setHotspotvalue("{\"pageBgc\":\"#fff\"}");
        hotspot.setEntityId(0L);
        hotspot.setExt4("0");
        DBAgent.save(hotspot);

        MockHttpServletResponse response = RunningProgram.call(RunningProgram.request("GET", "/portal/portalDesigner.do",
                "method", "exportTheme", "id", String.valueOf(theme.getId()), "exportType", "theme", "type", "0"));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.getContentAsByteArray()));
        assertEquals("import.xml", zip.getNextEntry().getName());
        org.dom4j.Element root = new SAXReader().read(zip).getRootElement();
        assertEquals("0", root.attributeValue("type"));
        assertEquals("Blue", root.selectSingleNode("/portal/theme/name").getText());
        assertEquals("page", root.selectSingleNode("/portal/theme/hotspots/hotspot/key").getText());
        try {
            call("/portal/portalDesigner.do", "method", "exportTheme", "id", "1", "exportType", "theme", "type", "0");
            fail("no theme 1");
        } catch (ServletException e) {
            assertTrue(String.valueOf(e.getCause().getMessage()).contains("门户资源不存在"));
        }
    }

    /** the designer's import: the engine, started with the program, saves the package's layout and loads it again */
    @Test
    public void theImportedThemeShowsItsLayoutInThePortalView() throws Exception {
        RunningProgram.asAdmin();
        String name = "Plain" + UUIDLong.longUUID();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
        String[][] entries = { { "import.xml", "<portal type=\"0\"><theme><name>" + name + "</name><icon>p.png</icon>"
                + "<layout><code>plain</code><styleCode>plain</styleCode><name>plain</name><icon/></layout>"
                + "<skinSet><name>plain</name><icon/><iconSkin><code>0</code></iconSkin><echartStyle><code>0</code></echartStyle>"
                + "</skinSet></theme></portal>" }, { "portal/images/p.png", "png" },
                { "portal/pagelayout/layout/plain/plain.html", "<html><body><div id=\"wrapper\">" + name + "</div></body></html>" } };
        for (String[] entry : entries) {
            zip.putNextEntry(new java.util.zip.ZipEntry(entry[0]));
            zip.write(entry[1].getBytes("UTF-8"));
        }
        zip.close();
        com.rentedex.ctp.common.po.filemanager.V3XFile file = ((com.rentedex.ctp.common.filemanager.manager.FileManager) RunningProgram
                .bean("fileManager")).save(new ByteArrayInputStream(bytes.toByteArray()),
                        com.rentedex.ctp.common.constants.ApplicationCategoryEnum.global, "plain.zip", new java.util.Date(), true);
        ((PortalManager) RunningProgram.bean("portalManager")).localImportPortalPackge(null, String.valueOf(file.getId()), "theme", "0", null);

        PortalTheme theme = (PortalTheme) DBAgent.find("from PortalTheme where name=:name", java.util.Collections.singletonMap("name", name)).get(0);
        com.rentedex.ctp.portal.engine.model.VPortalObj view = (com.rentedex.ctp.portal.engine.model.VPortalObj) call("/portal/portalDesigner.do",
                "method", "themeShow", "themeId", String.valueOf(theme.getId())).getAttribute("vPortalObj");
        assertTrue(view.gettHtmlContent().contains(name));
        // the template selection (portalTemplateManager) lists every template: leave none behind
        DBAgent.delete(DBAgent.get(com.rentedex.ctp.portal.po.PortalTemplate.class, theme.getTid()));
        DBAgent.delete(theme);
    }

    /** the desk's collaboration portlet counts the pending affairs of the user as its panel narrows them (pendingManager) */
    @Test
    public void theCollaborationPortletCountsThePendingAffairsOfItsPanel() throws Exception {
        long me = RunningProgram.asAdmin().getId();
        com.rentedex.ctp.portal.portlet.manager.BasePortletCategory desk = RunningProgram.bean("collaborationCategory");
        Map<String, Object> portlet = new java.util.HashMap<String, Object>();
        portlet.put("portletId", "colPortlet");
        portlet.put("panel:0", "importLevel");
        portlet.put("importLevel_value:0", "3");
        int before = desk.getPortletTipNumber(portlet);
        for (int[] levelAndState : new int[][] { { 3, 3 }, { 1, 3 }, { 3, 4 } }) { // pending level 3 counts; level 1, done do not
            com.rentedex.ctp.common.po.affair.CtpAffair a = new com.rentedex.ctp.common.po.affair.CtpAffair();
            a.setIdIfNew();
            a.setObjectId(1L);
            a.setMemberId(me);
            a.setSubject("pending " + levelAndState[0]);
            a.setApp(1);
            a.setImportantLevel(levelAndState[0]);
            a.setState(levelAndState[1]);
            a.setCreateDate(new java.util.Date());
            a.setReceiveTime(new java.util.Date());
            a.setDelete(false);
            DBAgent.save(a);
        }
        assertEquals(before + 1, desk.getPortletTipNumber(portlet));
    }

    /** a panel whose portlet is no longer published by any portlet creator asks for its tip number: none, not a failure */
    @Test
    public void theTipNumberOfAPortletNoCreatorPublishesIsNone() throws Exception {
        RunningProgram.asAdmin();
        com.rentedex.ctp.portal.portlet.manager.BasePortletCategory desk = RunningProgram.bean("collaborationCategory");
        assertEquals(-1, desk.getPortletTipNumber("removedPortlet"));
    }
}
