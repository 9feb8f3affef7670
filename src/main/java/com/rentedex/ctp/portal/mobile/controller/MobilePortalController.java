/*
 * Spring MVC handlers for the mobile portal designer: each takes the servlet request and response
 * and either returns a view with model values or writes JSON itself. Collaborating managers are
 * injected through setters and are read without null checks, so each one a handler uses must be
 * set before requests arrive. mobileDesigner does most of the work. It resolves the portal type
 * and owning account from request parameters and stored portal and space records, checks roles and
 * edit rights, and turns the result into display and disabled flags plus a prebuilt option list.
 * getSectionProperty and saveMobileNav write JSON to the response and return null, so no view is
 * rendered for them.
 */
package com.rentedex.ctp.portal.mobile.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.manager.PortalManager;
import com.rentedex.ctp.portal.manager.PortalNavManager;
import com.rentedex.ctp.portal.mobile.manager.MobilePortalManager;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalSpacePage;
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.portal.space.manager.SpaceSecurityManager;
import com.rentedex.ctp.portal.util.SpaceFixUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.HtmlUtils;

public class MobilePortalController extends BaseController {
    private SpaceManager spaceManager;
    private PortalManager portalManager;
    private SpaceSecurityManager spaceSecurityManager;
    private OrgManager orgManager;
    private PortalCacheManager portalCacheManager;
    private MobilePortalManager mobilePortalManager;
    private PortalNavManager portalNavManager;

    public PortalNavManager getPortalNavManager() {
        return portalNavManager;
    }

    public void setPortalNavManager(PortalNavManager portalNavManager) {
        this.portalNavManager = portalNavManager;
    }

    public MobilePortalManager getMobilePortalManager() {
        return mobilePortalManager;
    }

    public void setMobilePortalManager(MobilePortalManager mobilePortalManager) {
        this.mobilePortalManager = mobilePortalManager;
    }

    public PortalCacheManager getPortalCacheManager() {
        return portalCacheManager;
    }

    public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
        this.portalCacheManager = portalCacheManager;
    }

    public void setSpaceManager(SpaceManager spaceManager) {
        this.spaceManager = spaceManager;
    }

    /**
     * Passes portletId and sectionId through unchanged, possibly null, with a fixed spaceType of
     * "36", the same value mobileDesigner assigns to new "m3" or "mobile" spaces.
     */
    public ModelAndView setPortalElementProperty(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        ModelAndView mav = new ModelAndView("ctp/portal/mobile/setPortalElementProperty");
        String portletId = request.getParameter("portletId");
        String sectionId = request.getParameter("sectionId");
        String spaceType = "36";
        mav.addObject("portletId", portletId);
        mav.addObject("sectionId", sectionId);
        mav.addObject("spaceType", spaceType);
        return mav;
    }

    public ModelAndView panelSet(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        ModelAndView mav = new ModelAndView("ctp/portal/mobile/panelSet");
        User user = AppContext.getCurrentUser();
        Long accountId = user.getLoginAccount();
        // Users who are not V5 members get the account from OrgHelper.getVJoinAllowAccount()
        // instead of their login account.
        if (!user.isV5Member()) {
            accountId = OrgHelper.getVJoinAllowAccount();
        }
        mav.addObject("accountId", accountId);
        return mav;
    }

    /**
     * 跳转到移动门户设计界面
     */
    public ModelAndView mobileDesigner(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        ModelAndView mav = new ModelAndView("ctp/portal/mobile/mobileSpaceDesigner");
        User user = AppContext.getCurrentUser();
        Long entityId = user.getLoginAccount();
        String securityType = request.getParameter("securityType");
        String type = request.getParameter("type");
        String spaceCategory = request.getParameter("spaceCategory");
        String spaceId = request.getParameter("spaceId");
        String spaceName = "";
        String portalId = request.getParameter("portalId");
        String portalSelectedDisabled = "";
        String selectedPortalsOptionHtml = "";
        String canManageValue = "";
        String canManageText = "";
        PortalSpaceFix space = null;
        // A non-numeric portalId makes Long.parseLong throw NumberFormatException before any other
        // work.
        Long myPortalId = Strings.isNotBlank(portalId) ? Long.valueOf(Long.parseLong(portalId)) : null;
        String portalTypeStr = request.getParameter("portalType");
        int portalType = 0;
        String displayPortal = "";
        // These flags start hidden or disabled, and the portalType branches below open them.
        // Display flags hold "none", "" or "block", and disabled flags hold "disabled" or "".
        String manageDivDisplay = "none";
        String manageDivDisabled = "disabled";
        String canPersonalDivDisplay = "none";
        String canPushDivDisplay = "none";
        String accessDisabled = "disabled";
        String accessDivDisplay = "none";
        String spaceType = "";
        String basicInfoDisplay = "block";
        String defaultspace = "0";
        boolean accessOnlyLoginAccount = false;
        boolean manageOnlyLoginAccount = true;
        // True only when the user holds VReportAdmin, FormAdmin or BusinessDesigner in the login
        // account and securityType is absent: blank, or the literal text "null" or "undefined".
        // For example, a FormAdmin with securityType "1" gets false.
        boolean isVReportAdmin = (orgManager.isRole(user.getId(), user
                .getLoginAccount(), OrgConstants.Role_NAME.VReportAdmin.name(), new OrgConstants.MemberPostType[0]) || orgManager.isRole(
                user.getId(), user.getLoginAccount(), OrgConstants.Role_NAME.FormAdmin.name(), new OrgConstants.MemberPostType[0]) ||
                orgManager.isRole(user.getId(), user.getLoginAccount(), OrgConstants.Role_NAME.BusinessDesigner.name(),
                        new OrgConstants.MemberPostType[0])) &&
                (Strings.isBlank(securityType) || "null".equals(securityType) || "undefined".equals(securityType));
        if ((Strings.isNotBlank(securityType)) && ("0".equals(securityType))) {
            basicInfoDisplay = "none";
        }
        // Defaults to the login account and is replaced by the account of any portal record loaded
        // below.
        Long portalAccountId = user.getLoginAccount();
        // Without a portalType parameter the type comes from the stored portal; otherwise a
        // numeric parameter is parsed. A non-digit portalType such as "abc" leaves portalType at
        // 0.
        if ((Strings.isBlank(portalTypeStr)) && (Strings.isNotBlank(portalId))) {
            PortalSet ps = this.portalManager.getPortalById(myPortalId);
            portalType = ps.getPortalType().intValue();
            portalAccountId = ps.getAccountId();
        } else if ((Strings.isNotBlank(portalTypeStr)) && (Strings.isDigits(portalTypeStr))) {
            portalType = Integer.parseInt(portalTypeStr);
        }
        if (Strings.isNotBlank(portalId)) {
            portalSelectedDisabled = "disabled";
            if ((Strings.isBlank(spaceId)) && (portalType != 4)) {
            }
            if ((Strings.isBlank(spaceId)) && (portalType == 5)) {
            }
        } else if ((Strings.isBlank(portalTypeStr)) && ("mobile".equals(spaceCategory))) {
            portalType = 1;
        }
        if (Strings.isNotBlank(spaceId)) {
            // space is still null here, so any non-blank spaceId loads the fix record from
            // spaceManager.
            if (null == space) {
                space = this.spaceManager.getSpaceFix(Long.valueOf(spaceId));
            }
            spaceName = space.getSpacename();
            // When only spaceId is given, the owning portal is looked up and portalId is
            // rewritten, so every later check sees a portal.
            if (Strings.isBlank(portalId)) {
                myPortalId = this.portalManager.getSpaceBelongedPortalId(Long.valueOf(spaceId));
                portalId = myPortalId.toString();
            }
        }
        String errorMsg = "";
        // A view is built only when spaceCategory is given; otherwise the handler returns null.
        if (Strings.isNotBlank(spaceCategory)) {
            boolean isPortalAdminstrator = false;
            // The portal administrator check runs only for portalType 1, with securityType null or
            // "1" and a numeric portalId.
            if ((portalType == 1) && ((securityType == null) || ("1".equals(securityType))) && (Strings.isNotBlank(portalId)) &&
                    (Strings.isDigits(portalId))) {
                isPortalAdminstrator = this.portalManager.isPortalAdministrator(user, Long.parseLong(portalId));
            }
            // For a new space, creation needs system admin, one of the roles above, or portal
            // administration. Refusal only sets errorMsg, and the page still renders. Categories
            // other than "weixin" and "m3"/"mobile" leave spaceType blank.
            if ((Strings.isNotBlank(type)) && ("new".equals(type))) {
                if ((!user.isAdmin()) && (!isVReportAdmin) && (!isPortalAdminstrator)) {
                    errorMsg = ResourceUtil.getString("space.forbiddendefined.label");
                } else if ("weixin".equals(spaceCategory)) {
                    spaceType = "32";
                } else if (("m3".equals(spaceCategory)) || ("mobile".equals(spaceCategory))) {
                    spaceType = "36";
                }
            } else if (space != null) {
                boolean canEdit = true;
                // Admins and the role holders skip the per-space edit check; everyone else is
                // checked against this space and securityType.
                if ((!user.isAdmin()) && (!isVReportAdmin)) {
                    canEdit = this.spaceManager.canEditThisSpace(Long.valueOf(Long.parseLong(spaceId)), securityType);
                }
                if (!canEdit) {
                    errorMsg = ResourceUtil.getString("space.forbiddendefined.label");
                } else {
                    Map spacePage = this.spaceManager.selectSpaceById(Long.valueOf(spaceId));
                    if (null == spacePage) {
                        errorMsg = ResourceUtil.getString("space.forbiddendefined.label");
                    } else {
                        // The stored Integer is concatenated into text, so a stored 0 becomes "0".
                        defaultspace = (Integer) spacePage.get("defaultspace") + "";
                        spaceType = space.getType().toString();
                        // extAttributes is blanked so the JSON sent to the view leaves it out,
                        // then restored so the SpaceFixUtil check in the portalType 1 branch still
                        // reads the real value. spacename is replaced by its localized text on the
                        // same object.
                        String extAttr = space.getExtAttributes();
                        space.setExtAttributes("");
                        space.setSpacename(ResourceUtil.getString(space.getSpacename()));
                        mav.addObject("space", JSONUtil.toJSONString4Ajax(space));
                        SpaceFixUtil spaceFixUtil = new SpaceFixUtil(extAttr);
                        mav.addObject("allowDefined", Boolean.valueOf(spaceFixUtil.isAllowdefined()));
                        mav.addObject("allowPushed", Boolean.valueOf(spaceFixUtil.isAllowpushed()));
                        space.setExtAttributes(extAttr);
                        // The security list is read by position: 0 and 1 are share ids and text,
                        // and 2 and 3 are manage ids and text. A list with fewer than four entries
                        // throws IndexOutOfBoundsException.
                        List<String> list = this.spaceSecurityManager.selectSecurityBOBySpaceId(space.getId());
                        canManageValue = list.get(2);
                        canManageText = list.get(3);
                        String canShareValue = list.get(0);
                        String canShareText = list.get(1);
                        mav.addObject("accessStr", canShareText);
                        mav.addObject("accessIds", canShareValue);
                        // A space with a parent is always treated as a default space, whatever the
                        // stored value says.
                        if (space.getParentId() != null) {
                            defaultspace = "1";
                        }
                    }
                }
            }
            mav.addObject("errorMsg", errorMsg);
            mav.addObject("defaultspace", defaultspace);
            mav.addObject("decorationId", "D1-M_T");
            mav.addObject("entityId", entityId);
            mav.addObject("isNew", type);
            mav.addObject("spaceCategory", spaceCategory);
            mav.addObject("spaceId", spaceId);
            mav.addObject("portalId", portalId);
            mav.addObject("mobileSpacePath", space == null ? "" : space.getPath());
            // One past the current maximum sort, so a maximum of 7 gives 8.
            mav.addObject("sortNum", Long.valueOf(this.spaceManager.selectMaxSort() + 1L));
            PortalSet myPortalSet = null;
            // Reloading the portal here picks up a portalId derived from the space. Its stored
            // type then overrides any portalType request parameter.
            if (null != myPortalId) {
                myPortalSet = this.portalManager.getPortalById(myPortalId);
                if (null != myPortalSet) {
                    portalType = myPortalSet.getPortalType().intValue();
                    portalAccountId = myPortalSet.getAccountId();
                }
            }
            // The push panel is shown only for spaceType "33" or "37".
            if ((Strings.isNotBlank(spaceType)) && (
                    ("33".equals(spaceType)) || ("37".equals(spaceType)))) {
                canPushDivDisplay = "";
            }
            // Type 4 hides the portal selector and offers only the current portal. Without stored
            // managers, the current user becomes the manager, for example "Member|1001" with that
            // user's name.
            if (portalType == 4) {
                displayPortal = "none";
                accessOnlyLoginAccount = false;
                if (Strings.isBlank(canManageValue)) {
                    canManageValue = "Member|" + user.getId();
                    canManageText = user.getName();
                }
                selectedPortalsOptionHtml = selectedPortalsOptionHtml + "<option value='" + myPortalId + "' selected >" +
                        (myPortalSet == null ? "" : HtmlUtils.htmlEscape(myPortalSet.getPortalName())) + "</option>";
                accessDisabled = "";
                accessDivDisplay = "";
            } else if (portalType == 1) {
                if (("new".equals(type)) && (null == space) && (null != myPortalSet)) {
                }
                // Builds one option per qualifying mobile portal, with names localized and
                // HTML-escaped.
                List<PortalSet> mobilePortalSets = this.portalManager.getMobilePortalSets();
                for (PortalSet portalSet : mobilePortalSets) {
                    Long setId = portalSet.getId();
                    // list the current portal plus every portal whose state is not 0
                    if (((myPortalId != null) && ((myPortalId == null) || (setId == null) || (myPortalId.longValue() == setId.longValue()))) ||
                            (portalSet.getState().intValue() != 0)) {
                        String setName = HtmlUtils.htmlEscape(ResourceUtil.getString(portalSet.getPortalName()));
                        // The current portal is emitted as the selected option, and continue keeps
                        // it from being appended a second time unselected.
                        if ((setId != null) && (myPortalId != null) && (setId.longValue() == myPortalId.longValue())) {
                            selectedPortalsOptionHtml =
                                    selectedPortalsOptionHtml + "<option value='" + myPortalId + "' selected >" + setName + "</option>";
                            continue;
                        }
                        selectedPortalsOptionHtml = selectedPortalsOptionHtml + "<option value='" + setId + "'>" + setName + "</option>";
                    }
                }
                // If no portal qualified but a portalId exists, a single selected option for the
                // current portal is used instead.
                if ((Strings.isBlank(selectedPortalsOptionHtml)) && (Strings.isNotBlank(portalId))) {
                    selectedPortalsOptionHtml = selectedPortalsOptionHtml + "<option value='" + myPortalId +
                            "' selected >" + HtmlUtils.htmlEscape(ResourceUtil.getString(myPortalSet.getPortalName())) + "</option>";
                }
                // Type 1 opens the access, manage and personal panels. The checks that follow may
                // close some of them again for an existing space.
                accessDisabled = "";
                accessDivDisplay = "";
                manageDivDisplay = "";
                manageDivDisabled = "";
                canPersonalDivDisplay = "";
                // Mirrors allowdefined as "1" or "0". It reaches the view only for an existing
                // space, together with state and spaceBelongPortalDisabled.
                String userCustomSpace = "1";
                if (space != null) {
                    SpaceFixUtil spaceFixUtil = new SpaceFixUtil(space.getExtAttributes());
                    boolean allowdefined = spaceFixUtil.isAllowdefined();
                    if (allowdefined) {
                        userCustomSpace = "1";
                    } else {
                        userCustomSpace = "0";
                    }
                    Integer state = space.getState();
                    String spaceBelongPortalDisabled = "";
                    if ("1".equals(defaultspace)) {
                    }
                    // A default space whose type is "42" hides the personal panel again.
                    if (("1".equals(defaultspace)) && ("42".equals(spaceType))) {
                        canPersonalDivDisplay = "none";
                    }
                    mav.addObject("userCustomSpace", userCustomSpace);
                    mav.addObject("state", state == null ? "" : state.toString());
                    mav.addObject("spaceBelongPortalDisabled", spaceBelongPortalDisabled);
                    String spacePath = space.getPath();
                    PortalSpacePage page = this.spaceManager.getSpacePage(spacePath);
                    // A page whose canshare is 0 disables the access picker.
                    if (page.getCanshare().intValue() == 0) {
                        accessDisabled = "disabled";
                    }
                }
            } else if (portalType == 5) {
                String selectedPortalName = "";
                if (myPortalSet != null) {
                    selectedPortalName = HtmlUtils.htmlEscape(ResourceUtil.getString(myPortalSet.getPortalName()));
                }
                if (Strings.isBlank(spaceType)) {
                    spaceType = "36";
                }
                selectedPortalsOptionHtml =
                        selectedPortalsOptionHtml + "<option value='" + myPortalId + "' selected >" + selectedPortalName + "</option>";
                accessDisabled = "";
                accessDivDisplay = "";
                manageDivDisplay = "";
                manageDivDisabled = "";
            } else {
                // Other types list the account's portals of the same type, counting a null type as
                // 0, and mark the current portal as selected.
                List<PortalSet> allPortals = this.portalManager.findAllPortals(portalAccountId);
                for (PortalSet portalSet : allPortals) {
                    Long portalIdTemp = portalSet.getId();
                    String portalNameTemp = HtmlUtils.htmlEscape(portalSet.getPortalName());
                    int portalType1 = portalSet.getPortalType() == null ? 0 : portalSet.getPortalType().intValue();
                    if (portalType1 == portalType) {
                        String selected = " ";
                        if ((null != myPortalId) && (myPortalId.longValue() == portalIdTemp.longValue())) {
                            selected = " selected ";
                        }
                        selectedPortalsOptionHtml = selectedPortalsOptionHtml + "<option value='" + portalIdTemp + "' " + selected + " >" +
                                portalNameTemp + "</option>";
                    }
                }
                canPersonalDivDisplay = "block";
            }
            // Group admins are not limited to the login account in either the access picker or the
            // manage picker.
            if (user.isGroupAdmin()) {
                accessOnlyLoginAccount = false;
                manageOnlyLoginAccount = false;
            }
            mav.addObject("accessDivDisplay", accessDivDisplay);
            mav.addObject("accessDisabled", accessDisabled);
            mav.addObject("canPushDivDisplay", canPushDivDisplay);
            mav.addObject("manageStr", canManageText);
            mav.addObject("manageIds", canManageValue);
            mav.addObject("manageDivDisabled", manageDivDisabled);
            mav.addObject("canPersonalDivDisplay", canPersonalDivDisplay);
            mav.addObject("manageDivDisplay", manageDivDisplay);
            mav.addObject("displayPortal", displayPortal);
            mav.addObject("portalSelectedDisabled", portalSelectedDisabled);
            mav.addObject("selectedPortalsOptionHtml", selectedPortalsOptionHtml);
            mav.addObject("spaceType", spaceType);
            mav.addObject("basicInfoDisplay", basicInfoDisplay);
            mav.addObject("securityType", securityType);
            mav.addObject("accessOnlyLoginAccount", Boolean.valueOf(accessOnlyLoginAccount));
            mav.addObject("manageOnlyLoginAccount", Boolean.valueOf(manageOnlyLoginAccount));
            mav.addObject("spaceName", spaceName);
            return mav;
        }
        return null;
    }

    public void setPortalManager(PortalManager portalManager) {
        this.portalManager = portalManager;
    }

    public void setSpaceSecurityManager(SpaceSecurityManager spaceSecurityManager) {
        this.spaceSecurityManager = spaceSecurityManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public ModelAndView selectMobileSection(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        return new ModelAndView("ctp/portal/mobile/selectSection");
    }

    public ModelAndView toMobileSectionDialog(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        return new ModelAndView("ctp/portal/mobile/SelectSection4Mobile");
    }

    /**
     * sectionIds and sectionUUIds are parallel comma lists, and each section's properties are
     * stored under the UUID at the same position. For example, "a,,b" with "u1,u2,u3" yields
     * entries only for u1 and u3. The UUID list needs at least as many entries as the section
     * list.
     */
    public ModelAndView getSectionProperty(HttpServletRequest request, HttpServletResponse response) throws BusinessException, Exception {
        String entityId = request.getParameter("entityId");
        String sectionIds = request.getParameter("sectionIds");
        String spaceType = request.getParameter("spaceType");
        String uuids = request.getParameter("sectionUUIds");
        Map<String, Map> sectionIdMap = new HashMap();
        if (Strings.isNotBlank(sectionIds)) {
            String[] sectionIdsArray = sectionIds.split(",");
            String[] uuidArray = uuids.split(",");
            for (int i = 0; i < sectionIdsArray.length; i++) {
                String sectionId = sectionIdsArray[i];
                String uuid = uuidArray[i];
                if (Strings.isNotBlank(sectionId)) {
                    String sectionProperties = this.mobilePortalManager.getSectionProperties(entityId, sectionId, spaceType);
                    // Each section's JSON text is parsed back into a Map so that the whole result
                    // is serialized once as a single object keyed by UUID.
                    Map map = JSONUtil.parseJSONString(sectionProperties, Map.class);
                    sectionIdMap.put(uuid, map);
                }
            }
        }
        // Writes the JSON map directly and returns null, so no view is rendered.
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        out.write(JSONUtil.toJSONString(sectionIdMap));
        out.flush();
        out.close();
        return null;
    }

    public ModelAndView saveMobileNav(HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject obj = new JSONObject();
        String portalId = request.getParameter("portalId");
        String mobileNavType = request.getParameter("mobileNavType");
        String navsstr = request.getParameter("navsString");
        // navsString must be a JSON array of objects. A parse or save failure throws before
        // anything is written, so {"result":true} is sent only after saveMobilePortalNav returns.
        List<Map<String, String>> mobileNavList = JSONUtil.parseJSONString(navsstr, List.class);
        this.portalNavManager.saveMobilePortalNav(portalId, mobileNavType, mobileNavList);
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        obj.put("result", Boolean.valueOf(true));
        out.write(obj.toString());
        out.flush();
        out.close();
        return null;
    }
}
