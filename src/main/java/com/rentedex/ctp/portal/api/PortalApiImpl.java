/*
 * Exposes portal, space, menu, section, link, hotspot, template and quota operations through the
 * PortalApi interface, mostly by forwarding each call to one of the manager objects held in its
 * fields. The managers arrive through setter injection, so every setter a method relies on must
 * run before that method. Otherwise the call dereferences a null field and throws
 * NullPointerException. Only a few methods do work of their own: two walk the cached page layout
 * tree of a space (one builds per-section property maps, one sorts portlets by row), one
 * dispatches property lookups by category, and three resolve a quota category from the quota
 * manager's map. Apart from these references and a shared logger, the instance holds no state.
 */
package com.rentedex.ctp.portal.api;

import com.google.common.collect.Lists;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.menu.manager.AdminMenuManager;
import com.rentedex.ctp.menu.manager.PortalMenuManager;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.portal.engine.model.VPortalObj;
import com.rentedex.ctp.portal.hotspot.manager.PortalHotSpotManager;
import com.rentedex.ctp.portal.link.manager.LinkSystemManager;
import com.rentedex.ctp.portal.magnettemplete.manager.MagnettempleteManager;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.manager.PortalCustomizeMenuManager;
import com.rentedex.ctp.portal.manager.PortalForeignManager;
import com.rentedex.ctp.portal.manager.PortalManager;
import com.rentedex.ctp.portal.manager.PortalNavManager;
import com.rentedex.ctp.portal.manager.PortalSectionStyleManager;
import com.rentedex.ctp.portal.mobile.manager.MobilePortalManager;
import com.rentedex.ctp.portal.nav.bo.PortalNavBo;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalIconStyle;
import com.rentedex.ctp.portal.po.PortalLinkSystem;
import com.rentedex.ctp.portal.po.PortalLoginTemplate;
import com.rentedex.ctp.portal.po.PortalPagePortlet;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalSpaceMenu;
import com.rentedex.ctp.portal.po.PortalSpacePage;
import com.rentedex.ctp.portal.po.PortalSpaceSecurity;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.portal.po.PortalTemplateSetting;
import com.rentedex.ctp.portal.portaltemplate.manager.PortalTemplateManager;
import com.rentedex.ctp.portal.portaltemplate.manager.PortalTemplateSettingManager;
import com.rentedex.ctp.portal.portlet.ImagePortletLayout;
import com.rentedex.ctp.portal.portlet.bo.ShortCutGroupBo;
import com.rentedex.ctp.portal.portlet.manager.PortalQuotaContentManger;
import com.rentedex.ctp.portal.portlet.manager.PortletManager;
import com.rentedex.ctp.portal.portlet.manager.ShortCutManager;
import com.rentedex.ctp.portal.quota.BaseQuotaCategory;
import com.rentedex.ctp.portal.quota.QuotaContextBo;
import com.rentedex.ctp.portal.section.BaseSection;
import com.rentedex.ctp.portal.section.SectionRegisterManager;
import com.rentedex.ctp.portal.section.util.SectionPortletFunction;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.portal.space.bo.MenuTreeNode;
import com.rentedex.ctp.portal.space.bo.SpaceBO;
import com.rentedex.ctp.portal.manager.PortalDecorationManager;
import com.rentedex.ctp.portal.space.manager.PortletEntityPropertyManager;
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.portal.space.manager.SpaceSecurityManager;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.portal.util.PortalCommonUtil;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.portal.weather.manager.WeatherAreaInfoManager;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.manager.PrivilegeMenuManager;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortalApiImpl implements PortalApi {
    /**
     * Shared logger, written to in two cases: a section id has no registered section, or a
     * shortcut property lookup throws.
     */
    private static Log log = LogFactory.getLog(PortalApiImpl.class);
    /**
     * The injected collaborators follow, and each one has a setter below. Only the quota content
     * manager and the navigation manager also have getters.
     */
    private PortletEntityPropertyManager portletEntityPropertyManager;
    private SectionRegisterManager sectionRegisterManager;
    /**
     * The cache manager is the busiest dependency. Page, portlet-property, portal-set, hotspot,
     * login-template and message-configuration reads go through it, and so do the cache-clearing
     * and portlet-property update calls.
     */
    private PortalCacheManager portalCacheManager;
    private LinkSystemManager linkSystemManager;
    /**
     * Backs the space queries that do not go through the cache, the security lists, space creation
     * and deletion, and the space-manager role checks.
     */
    private SpaceManager spaceManager;
    private PortalManager portalManager;
    private PortalForeignManager portalForeignManager;
    private PortalMenuManager portalMenuManager;
    private PortalHotSpotManager portalHotSpotManager;
    private PortalTemplateSettingManager portalTemplateSettingManager;
    private SpaceSecurityManager spaceSecurityManager;
    private PortalSectionStyleManager portalSectionStyleManager;
    private MobilePortalManager mobilePortalManager;
    private PortalTemplateManager portalTemplateManager;
    private AdminMenuManager adminMenuManager;
    private WeatherAreaInfoManager weatherAreaInfoManager;
    private PortletManager portletManager;
    private ShortCutManager shortCutManager;
    private MagnettempleteManager magnettempleteManager;
    private PortalCustomizeMenuManager portalCustomizeMenuManager;
    private PortalNavManager portalNavManager;
    private PrivilegeMenuManager privilegeMenuManager;
    private PortalQuotaContentManger portalQuotaContentManger;

    public PortalQuotaContentManger getPortalQuotaContentManger() {
        return portalQuotaContentManger;
    }

    public void setPortalQuotaContentManger(PortalQuotaContentManger portalQuotaContentManger) {
        this.portalQuotaContentManger = portalQuotaContentManger;
    }

    public void setPrivilegeMenuManager(PrivilegeMenuManager privilegeMenuManager) {
        this.privilegeMenuManager = privilegeMenuManager;
    }

    public void setPortletEntityPropertyManager(PortletEntityPropertyManager portletEntityPropertyManager) {
        this.portletEntityPropertyManager = portletEntityPropertyManager;
    }

    public void setSectionRegisterManager(SectionRegisterManager sectionRegisterManager) {
        this.sectionRegisterManager = sectionRegisterManager;
    }

    public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
        this.portalCacheManager = portalCacheManager;
    }

    public void setLinkSystemManager(LinkSystemManager linkSystemManager) {
        this.linkSystemManager = linkSystemManager;
    }

    public void setSpaceManager(SpaceManager spaceManager) {
        this.spaceManager = spaceManager;
    }

    public void setPortalManager(PortalManager portalManager) {
        this.portalManager = portalManager;
    }

    public void setPortalForeignManager(PortalForeignManager portalForeignManager) {
        this.portalForeignManager = portalForeignManager;
    }

    public void setPortalMenuManager(PortalMenuManager portalMenuManager) {
        this.portalMenuManager = portalMenuManager;
    }

    public void setPortalHotSpotManager(PortalHotSpotManager portalHotSpotManager) {
        this.portalHotSpotManager = portalHotSpotManager;
    }

    public void setPortalTemplateSettingManager(PortalTemplateSettingManager portalTemplateSettingManager) {
        this.portalTemplateSettingManager = portalTemplateSettingManager;
    }

    public void setSpaceSecurityManager(SpaceSecurityManager spaceSecurityManager) {
        this.spaceSecurityManager = spaceSecurityManager;
    }

    public void setPortalSectionStyleManager(PortalSectionStyleManager portalSectionStyleManager) {
        this.portalSectionStyleManager = portalSectionStyleManager;
    }

    public void setMobilePortalManager(MobilePortalManager mobilePortalManager) {
        this.mobilePortalManager = mobilePortalManager;
    }

    public void setPortalTemplateManager(PortalTemplateManager portalTemplateManager) {
        this.portalTemplateManager = portalTemplateManager;
    }

    public void setAdminMenuManager(AdminMenuManager adminMenuManager) {
        this.adminMenuManager = adminMenuManager;
    }

    public void setWeatherAreaInfoManager(WeatherAreaInfoManager weatherAreaInfoManager) {
        this.weatherAreaInfoManager = weatherAreaInfoManager;
    }

    public void setPortletManager(PortletManager portletManager) {
        this.portletManager = portletManager;
    }

    public void setShortCutManager(ShortCutManager shortCutManager) {
        this.shortCutManager = shortCutManager;
    }

    public void setMagnettempleteManager(MagnettempleteManager magnettempleteManager) {
        this.magnettempleteManager = magnettempleteManager;
    }

    public void setPortalCustomizeMenuManager(PortalCustomizeMenuManager portalCustomizeMenuManager) {
        this.portalCustomizeMenuManager = portalCustomizeMenuManager;
    }

    public boolean isCreateDepartmentSpace(Long departmentId) throws BusinessException {
        return spaceManager.isCreateDepartmentSpace(departmentId);
    }

    /**
     * Builds one property map for each permitted section placed on a space's page, reading from
     * the portal cache. The space record gives the page path, the page gives the root layout
     * portlet, and the root's children are the portlets whose section lists get expanded. A blank
     * querySectionId returns every section, while a non-blank one keeps only matching entries.
     * spaceId must be a decimal long, because Long.parseLong throws NumberFormatException
     * otherwise. When the page has no root, or the root has no children, the result is an empty
     * list, not null.
     */
    public List<Map<String, String>> getPortalPagePortletPorperties(String spaceId, String querySectionId) throws BusinessException {
        // The type in this space record is reused later as the space-type argument when asking
        // each section for its display name.
        PortalSpaceFix fix = portalCacheManager.getPageFixIdCacheByKey(Long.parseLong(spaceId));
        String pagePath = fix.getPath();
        PortalSpacePage page = portalCacheManager.getPageCacheByKey(pagePath);
        // "RootPagePortlet" and "ChildrenPortlets" are extra attributes attached to cached
        // objects. getPortalPagePortlets reads the same two keys, so renaming either key means
        // changing both methods.
        PortalPagePortlet root = (PortalPagePortlet) page.getExtraAttr("RootPagePortlet");
        List<PortalPagePortlet> childPortlets = null;
        if (root != null) {
            childPortlets = (List<PortalPagePortlet>) root.getExtraAttr("ChildrenPortlets");
        }

        List<Map<String, String>> result = new ArrayList<>();
        // Covers both cases: a missing root, and a root without a ChildrenPortlets attribute.
        if (childPortlets == null) {
            return result;
        }
        for (PortalPagePortlet childPortlet : childPortlets) {
            Long portletId = childPortlet.getId();
            portletEntityPropertyManager.getPropertys(portletId);
            // Per-section entries in this map use keys with ":" and the section index appended, as
            // in the singleBoardId lookup below.
            Map<String, String> childPortletProperties_DB = portalCacheManager.getPortletcacheByKey(portletId);
            // When a portlet fails this check, the whole portlet is skipped, so none of its
            // sections reach the result.
            if (!SectionPortletFunction.isAllowedUserUsed(childPortletProperties_DB)) {
                continue;
            }
            String sectionIds = childPortletProperties_DB.get(PortletPropertyContants.PropertyName.sections.name());
            // Splitting keeps each section at its position, and that position becomes the ordinal
            // for the fragment properties, the name lookup and the uuid. For example,
            // "news,bulletin" gives ordinals 0 and 1.
            String[] sections = sectionIds.split(",");
            for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
                String sectionId = sections[sectionIndex];
                // Proceeds when the entry is blank, when no query id was given, or when the entry
                // equals the query. Example: sections "news,bulletin" with querySectionId
                // "bulletin" keep only index 1, while a blank query keeps both indexes.
                if (!Strings.isNotBlank(sectionId) || !Strings.isNotBlank(querySectionId) || querySectionId.equals(sectionId)) {
                    // Each id is resolved to a registered section object. An id with no
                    // registration is logged and skipped, so the rest of the call still completes.
                    BaseSection sectionMgr = sectionRegisterManager.getSection(sectionId);
                    if (sectionMgr == null) {
                        log.warn("Spring Bean [" + sectionId + "]没有定义。");
                        continue;
                    }
                    // Example: for index 1 this reads the key "singleBoardId:1".
                    String singleBoardId = childPortletProperties_DB.get(PortletPropertyContants.PropertyName.singleBoardId.name() + ":" + sectionIndex);
                    // Pulls the properties of this one section ordinal out of the portlet-wide
                    // map, so each result entry describes a single section and not the whole
                    // portlet.
                    Map<String, String> myProps = SectionUtils.getFragmentProp(childPortletProperties_DB, String.valueOf(sectionIndex));
                    myProps.put(PortletPropertyContants.PropertyName.spaceId.name(), spaceId);
                    // The section is shown if either its single-board id or its full property map
                    // passes the section's own permission check.
                    if (sectionMgr.isAllowUserUsed(singleBoardId) || sectionMgr.isAllowUserUsed(myProps)) {
                        String spaceType = String.valueOf(fix.getType());
                        // The section supplies its own display name from the portlet id, ordinal,
                        // space type, an empty string and the space id.
                        String label = sectionMgr.doGetName(portletId.toString(), String.valueOf(sectionIndex), spaceType, "",
                                spaceId);
                        // Example: portlet 1001 at index 1 yields the uuid "1001_1", which keeps
                        // sections of the same portlet distinct.
                        String uuid = portletId + "_" + sectionIndex;
                        myProps.put("uuid", uuid);
                        myProps.put("columnsName", label);
                        // x holds the portlet's layout row and y its layout column, so all
                        // sections of one portlet share the same coordinates.
                        myProps.put("x", childPortlet.getLayoutRow() + "");
                        myProps.put("y", childPortlet.getLayoutColumn() + "");
                        myProps.put("spaceId", spaceId);

                        result.add(myProps);
                    }
                }
            }
        }
        return result;
    }

    public Long createPortal(Long portalId, String portalName, Long accountId, String imageId, int portalType)
            throws BusinessException {
        return portalManager.createPortal(portalId, portalName, accountId, imageId, portalType);
    }

    /**
     * A non-blank ordinal selects the ordinal-specific property lookup. A null or blank ordinal
     * falls back to the fragment-wide lookup.
     */
    @Override
    public Map<String, String> getPropertys(Long fragmentId, String ordinal) {
        if (Strings.isNotBlank(ordinal)) {
            return portletEntityPropertyManager.getPropertys(fragmentId, ordinal);
        } else {
            return portletEntityPropertyManager.getPropertys(fragmentId);
        }
    }

    /**
     * This overload identifies the portlet by an entity id string and returns the space record
     * from the cache manager. The overload below takes a numeric portlet id and returns nothing.
     */
    public PortalSpaceFix updatePortletProperty(User user, String spaceId, String entityId, String tabIndex, String x, String y,
            String propertyName, String propertyValue) throws BusinessException {
        return portalCacheManager.updatePortletProperty(user, spaceId, entityId, tabIndex, x, y, propertyName, propertyValue);
    }

    public void updatePortletProperty(User user, String spaceId, Long portletId, String tabIndex, String x, String y, String propertyName,
            String propertyValue) throws BusinessException {
        portalCacheManager.updatePortletProperty(user, spaceId, portletId, tabIndex, x, y, propertyName, propertyValue);
    }

    @Override
    public List<PortalSpaceFix> getSpacesOfSection(String sectionId, Long memberId, Long accountId) throws BusinessException {
        return spaceManager.getSpacesOfSection(sectionId, memberId, accountId);
    }

    /**
     * Returns the section catalogue for one space type as the section register manager builds it:
     * string keys mapped to lists of string arrays.
     */
    public Map<String, List<String[]>> getSections(Constants.SpaceType spaceType) throws BusinessException {
        return sectionRegisterManager.getSections(spaceType);
    }

    public BaseSection getSection(String sectionId) {
        return sectionRegisterManager.getSection(sectionId);
    }

    public String getTplTempleteBySectionIdAndStyleValue(String sectionId, String stylevalue, String spaceType) throws Exception {
        return portalSectionStyleManager.getTplTempleteBySectionIdAndStyleValue(sectionId, stylevalue, spaceType);
    }

    public String getAccountLogo(long currentAccountId) throws BusinessException {
        return portalCacheManager.getAccountLogo(currentAccountId);
    }

    public PortalLinkSystem selectLinkSystemWithOptions(Long linkSystemId) throws BusinessException {
        return linkSystemManager.selectLinkSystemWithOptions(linkSystemId);
    }

    public List<List<PortalLinkSystem>> findAllLinkSystem(int doType) throws BusinessException {
        return linkSystemManager.findAllLinkSystem(doType);
    }

    public List<PortalLinkSystem> findAllKnowledgeSystem(long userId, int size) throws BusinessException {
        return linkSystemManager.findAllKnowledgeSystem(userId, size);
    }

    /**
     * Goes through the cache-backed link-system lookup, unlike the other link-system methods here.
     */
    public List<PortalLinkSystem> findSysLinkSystem(long userId) throws BusinessException {
        return linkSystemManager.findSysLinkSystemByCache(userId);
    }

    /**
     * Returns the spaces the member may access, read from the portal cache and not from the space
     * manager.
     */
    public List<PortalSpaceFix> getAccessSpaceFromCache(Long memberId, Long accountId) throws BusinessException {
        return portalCacheManager.getAccessSpaceFromCache(memberId, accountId);
    }

    @Override
    public List<Long> getCanManagerSpace(Long memberId) throws BusinessException {
        return spaceManager.getCanManagerSpace(memberId);
    }

    /**
     * Asks the same question as getCanManagerSpace, but returns full space records instead of ids.
     */
    public List<PortalSpaceFix> getCanManagerSpaceByMemberId(Long memberId) throws BusinessException {
        return spaceManager.getCanManagerSpaceByMemberId(memberId);
    }

    @Override
    public boolean isManagerOfThisSpace(Long memberId, Long spaceId) throws BusinessException {
        return spaceManager.isManagerOfThisSpace(memberId, spaceId);
    }

    public List<PortalSpaceFix> getPortalSpaceFixByType(List<Integer> types, Long accountId) throws BusinessException {
        return spaceManager.getPortalSpaceFixByType(types, accountId);
    }

    /**
     * Served by the space manager's transSelectThemSpace, which receives the type, account and
     * user unchanged.
     */
    public PortalSpaceFix getPortalSpaceFixByTypeAndUser(Integer themType, Long accountId, Long userId) throws BusinessException {
        return spaceManager.transSelectThemSpace(themType, accountId, userId);
    }

    @Override
    public PortalSpaceFix getSpaceFix(Long spaceId) {
        return spaceManager.getSpaceFix(spaceId);
    }

    /**
     * Overload that finds the space by page path instead of by id.
     */
    public PortalSpaceFix getSpaceFix(String pagePath) {
        return spaceManager.getSpaceFix(pagePath);
    }

    /**
     * Pages come only from the cache manager, keyed by page path.
     */
    public PortalSpacePage getSpacePage(String pagePath) {
        return portalCacheManager.getPageCacheByKey(pagePath);
    }

    public PortalSpaceFix getDeptSpaceIdByDeptId(Long departmentId) throws BusinessException {
        return spaceManager.getDeptSpaceIdByDeptId(departmentId);
    }

    /**
     * The manager returns organisation member objects. OrgHelper reduces them to their ids, and
     * the ids are copied into a new ArrayList before being returned.
     */
    @Override
    public List<Long> getSpaceMemberBySecurity(Long spaceId, int securityType) throws BusinessException {
        List<V3xOrgMember> members = spaceManager.getSpaceMemberBySecurity(spaceId, securityType);
        return new ArrayList<>(OrgHelper.getEntityIds(members));
    }

    public List<Object[]> getSecuityOfSpace(Long spaceId) {
        return spaceManager.getSecuityOfSpace(spaceId);
    }

    @Override
    public List<Object[]> getSecuityOfDepartment(Long departmentId) {
        return spaceManager.getSecuityOfDepartment(departmentId);
    }

    /**
     * Overload that also passes a security type to the space manager.
     */
    public List<Object[]> getSecuityOfDepartment(Long departmentId, int securityType) {
        return spaceManager.getSecuityOfDepartment(departmentId, securityType);
    }

    public List<PortalSpaceSecurity> selectSecurityBySpaceId(Long spaceId) throws BusinessException {
        return spaceSecurityManager.selectSecurityBySpaceId(spaceId);
    }

    public List<String> selectSecurityBOBySpaceId(Long spaceId) throws BusinessException {
        return spaceSecurityManager.selectSecurityBOBySpaceId(spaceId);
    }

    /**
     * Saving goes through the space manager's transSavePorjectSecurity. The reads and the delete
     * on either side use the space security manager instead.
     */
    public void transSaveSpaceSecurity(List<PortalSpaceSecurity> spaceSecurities) throws BusinessException {
        spaceManager.transSavePorjectSecurity(spaceSecurities);
    }

    public void deleteSecurityBySpaceId(long spaceId) {
        spaceSecurityManager.deleteSecurityBySpaceId(spaceId);
    }

    /**
     * The caller supplies the accessible spaces and the isDefault flag, and both pass unchanged to
     * the space manager.
     */
    public List<String[]> getSpaceSort(Long memberId, Long accountId, Locale userLocale, boolean isDefault, List<PortalSpaceFix> accessSpaces)
            throws BusinessException {
        return spaceManager.getSpaceSort(memberId, accountId, userLocale, isDefault, accessSpaces);
    }

    /**
     * Returns the long produced by the space manager's updateSpace for this record.
     */
    public long updateSpace(PortalSpaceFix space) {
        return spaceManager.updateSpace(space);
    }

    public void deleteSpace(PortalSpaceFix space) throws BusinessException {
        spaceManager.deleteSpace(space);
    }

    /**
     * The ids arrive as strings along with the portal id and the openFrom value, and all of them
     * pass through unchanged.
     */
    public void deleteSpaceByIds(List<String> spaceIds, String portalId, String openFrom) throws BusinessException {
        spaceManager.deleteSpaceByIds(spaceIds, portalId, openFrom);
    }

    public PortalSpaceFix selectProjectSpace(Long projectId) throws BusinessException {
        return spaceManager.selectProjectSpace(projectId);
    }

    public PortalSpaceFix transCreateRelateProjectSpace(Long accountId, Long projectId) throws BusinessException {
        return spaceManager.transCreateRelateProjectSpace(accountId, projectId);
    }

    /**
     * The decoration manager is not an injected field. It is looked up from the application
     * context by the bean name "portalDecorationManager" on every call, so that bean must exist
     * under exactly that name.
     */
    public List<String> getAllLayoutType() {
        return ((PortalDecorationManager) AppContext.getBean("portalDecorationManager")).getAllLayoutType();
    }

    public PortalSpaceFix transCreateVjoinpcSpace(Long accountId) throws BusinessException {
        return spaceManager.transCreateVjoinpcSpace(accountId);
    }

    public PortalSpaceFix transCreateVjoinmobileSpace(Long accountId) throws BusinessException {
        return spaceManager.transCreateVjoinmobileSpace(accountId);
    }

    /**
     * Returns the mobile space map for the given access type and user, served by the mobile portal
     * manager.
     */
    public Map<String, Object> getSpaceMapByAccess(String type, Long userId) throws BusinessException {
        return mobilePortalManager.getSpaceMapByAccess(type, userId);
    }

    public List<PortalSpaceFix> getSpaceFixForVjoin(Long accountId, String nameSearch, boolean isMobile) {
        return spaceManager.getSpaceFixForVjoin(accountId, nameSearch, isMobile);
    }

    /**
     * The three role checks cover group, account and department scope. The account and department
     * checks also take the id of that scope.
     */
    public boolean isGroupSpaceManager(Long userId) throws BusinessException {
        return spaceManager.isGroupSpaceManager(userId);
    }

    public boolean isAccountSpaceManager(Long userId, Long accountId) throws BusinessException {
        return spaceManager.isAccountSpaceManager(userId, accountId);
    }

    public boolean isDeptSpaceManager(Long userId, Long deptId) throws BusinessException {
        return spaceManager.isDeptSpaceManager(userId, deptId);
    }

    /**
     * The capitalised name matches the space manager method it calls.
     */
    public List<PortalSpaceFix> IsPublishedFormBizSection(Long singleBoardId, String sectionId, Long memberId, Long accountId)
            throws BusinessException {
        return spaceManager.IsPublishedFormBizSection(singleBoardId, sectionId, memberId, accountId);
    }

    public boolean deletePersonalSpaceSection(Long memberId, Long accountId, String sectionId, String singleBoardId) throws BusinessException {
        return spaceManager.deletePersonalSpaceSection(memberId, accountId, sectionId, singleBoardId);
    }

    @Override
    public void clearPortalMenusCache() {
        portalCacheManager.clearPortalMenusCache();
    }

    /**
     * Both SMS login methods identify the account by login user name alone, and they return the
     * strings produced by the portal manager.
     */
    public String smsLoginEnabled(String loginUsername) throws BusinessException {
        return portalManager.smsLoginEnabled(loginUsername);
    }

    public String sendSMSLoginCode(String loginUsername) throws BusinessException {
        return portalManager.sendSMSLoginCode(loginUsername);
    }

    public PortalIconStyle getPortalIconStyleFromCache(Long styleId) {
        return portalCacheManager.getPortalIconStyleFromCache(styleId);
    }

    public List<Map<String, Map<String, String>>> getPendinPropertiesListForM3() throws BusinessException {
        return portalForeignManager.getPendinPropertiesListForM3();
    }

    /**
     * Passes the admin flag, the base menu list and the customised menu map unchanged to the menu
     * manager.
     */
    public List<MenuBO> getCustomizeMenus(Long userId, Long accountId, boolean isadmin, List<MenuBO> menus, Map<String, String> cmenus)
            throws BusinessException {
        return portalMenuManager.getCustomizeMenus(userId, accountId, isadmin, menus, cmenus);
    }

    public List<MenuBO> getMenusOfMember(User user) throws BusinessException {
        return portalMenuManager.getMenusOfMember(user);
    }

    public List<MenuBO> getCustomizeMenusOfMember(User user, List<MenuBO> menus) throws BusinessException {
        return portalMenuManager.getCustomizeMenusOfMember(user, menus);
    }

    public List<MenuBO> getUnselectedMenusOfMember(User user, List<MenuBO> allMenus, List<MenuBO> customizeMenus) throws BusinessException {
        return portalMenuManager.getUnselectedMenusOfMember(user, allMenus, customizeMenus);
    }

    public List<PortalSpaceMenu> findSpaceMenusBySpaceId(Long spaceId) {
        return portalMenuManager.findSpaceMenusBySpaceId(spaceId);
    }

    public void saveSpaceMenu(Long spaceId, List<Map<String, Object>> menus) {
        portalMenuManager.saveSpaceMenu(spaceId, menus);
    }

    public void deleteSpaceMenu(Long spaceId) {
        portalMenuManager.deleteSpaceMenu(spaceId);
    }

    public List<PortalSet> getPortalSets(User currentUser, String spaceCategory) throws BusinessException {
        return portalManager.getPortalSets(currentUser, spaceCategory);
    }

    public List<PortalSet> getPortalSetsByAccountId(Long accountId) throws BusinessException {
        return portalManager.getPortalSetsByAccountId(accountId);
    }

    public List<PortalHotspot> getHotSpotByTemplateId0(long templateId, long entityId) {
        return portalHotSpotManager.getHotSpotByTemplateId0(templateId, entityId);
    }

    /**
     * Reads through the cache manager. getHotSpotByTemplateId0 and deleteByEntityId go to the
     * hotspot manager directly.
     */
    public List<PortalHotspot> getHotSpotsBy(long templateId, String skinStyle, long entityId, long accountId) {
        return portalCacheManager.getHotSpotsBy(templateId, skinStyle, entityId, accountId);
    }

    public void deleteByEntityId(long templateId, long entityId) {
        portalHotSpotManager.deleteByEntityId(templateId, entityId);
    }

    /**
     * Reads the login setting from the cache. selectSetting below goes through the template
     * setting manager instead.
     */
    public PortalTemplateSetting getLoginSettingBy(long entityId, long currentAccountId) {
        return portalCacheManager.getLoginSettingBy(entityId, currentAccountId);
    }

    public PortalTemplateSetting selectSetting(int templateType, String entityType, long entityId, long currentAccountId) {
        return portalTemplateSettingManager.selectSetting(templateType, entityType, entityId, currentAccountId);
    }

    public List<MenuTreeNode> getShortcuts(User currentUser) throws BusinessException {
        return portalCacheManager.getShortcuts(currentUser);
    }

    public Long getCurrentUserDefaultPortalTemplateId() throws BusinessException {
        return portalTemplateManager.getCurrentUserDefaultPortalTemplateId();
    }

    /**
     * The manage and share authorisations each pass to the cache manager as a single string.
     */
    public void updatePortalManageAuth(Long portalId, String manageAuths) throws BusinessException {
        portalCacheManager.updatePortalManageAuth(portalId, manageAuths);
    }

    public void updatePortalShareAuth(Long portalId, String shareAuths) throws BusinessException {
        portalCacheManager.updatePortalShareAuth(portalId, shareAuths);
    }

    /**
     * Both this method and removeMasterPortalThirdPartyNav go through the cache manager. The
     * append passes the whole nav object plus a portal type, while the removal identifies the
     * entry only by its nav id string.
     */
    public void appendThirdPartyToMasterPortalNav(String portalType, PortalNavBo nav, List<Long> memberIds) throws BusinessException {
        portalCacheManager.appendThirdPartyToMasterPortalNav(portalType, nav, memberIds);
    }

    public void removeMasterPortalThirdPartyNav(String navId, List<Long> memberIds) throws BusinessException {
        portalCacheManager.removeMasterPortalThirdPartyNav(navId, memberIds);
    }

    public void transDeletePortalSet(String id) throws BusinessException {
        portalManager.transDeletePortalSet(id);
    }

    public boolean isLoginPortalOpened() {
        return portalCacheManager.isLoginPortalOpened();
    }

    public PortalLoginTemplate getLoginTemplate(Long templateId) {
        return portalCacheManager.getLoginTemplate(templateId);
    }

    public Map<String, String> getCurrentLoginImgSize(List<PortalHotspot> list) {
        return portalCacheManager.getCurrentLoginImgSize(list);
    }

    public String getDueRemind() {
        return portalCacheManager.getDueRemind();
    }

    public PortalSet getPortalSetFromCache(Long portalId) {
        return portalCacheManager.getPortalSetFromCache(portalId);
    }

    public VPortalObj getVPortalObj(User user) throws BusinessException {
        return portalCacheManager.getVPortalObj(user);
    }

    public VPortalObj getVPortalObj(User user, String portalIdStr) throws BusinessException {
        return portalCacheManager.getVPortalObj(user, portalIdStr);
    }

    /**
     * The three-argument form is served by getVPortalObjWithSpaceId, so the selected space id
     * reaches the cache manager under a different method name.
     */
    public VPortalObj getVPortalObj(User user, String portalIdStr, String selectedSpaceId) throws BusinessException {
        return portalCacheManager.getVPortalObjWithSpaceId(user, portalIdStr, selectedSpaceId);
    }

    public PortalTemplate getPortalTemplate(Long tid) {
        return portalCacheManager.getPortalTemplate(tid);
    }

    /**
     * Returns the space layout data as one string, which the cache manager builds from the space
     * id, path and type.
     */
    public String getSpaceFragmentsAndProperties(String spaceId, String spacePath, String spaceType) throws BusinessException {
        return portalCacheManager.getSpaceFragmentsAndProperties(spaceId, spacePath, spaceType);
    }

    public String getPageTitle() {
        return portalCacheManager.getPageTitle();
    }

    public String[] getCurrentOrgInfo() {
        return portalCacheManager.getCurrentOrgInfo();
    }

    public SpaceBO getSpaceBoById(String spaceId, String spacePath, Long accountId) throws BusinessException {
        return portalCacheManager.getSpaceBoById(spaceId, spacePath, accountId);
    }

    public List<SpaceBO> getSpaceBoList(User currentUser, String spaceCategory, String portalId) throws BusinessException {
        return portalCacheManager.getSpaceBoList(currentUser, spaceCategory, portalId);
    }

    /**
     * All three message-configuration reads go through the cache manager: two keyed by pipeline
     * and one by section panel id.
     */
    public String getMessageShowType(String pipeline) throws BusinessException {
        return portalCacheManager.getMessageShowType(pipeline);
    }

    public List<Map<String, String>> getMessageCustomConfig(String pipeline) throws BusinessException {
        return portalCacheManager.getMessageCustomConfig(pipeline);
    }

    public List<Map<String, String>> getMessageSectionConfig(String sectionPanelId) throws BusinessException {
        return portalCacheManager.getMessageSectionConfig(sectionPanelId);
    }

    public String getPortaLayoutDataTpls(Long layoutId) {
        return portalCacheManager.getPortaLayoutDataTpls(layoutId);
    }

    /**
     * The admin menus come back as a single string from the admin menu manager.
     */
    public String getAdminMenus() throws BusinessException {
        return adminMenuManager.getMenus();
    }

    public boolean isMasterPortal(PortalSet portal) throws BusinessException {
        return portalManager.isMasterPortal(portal);
    }

    public List<MenuBO> getPortalMenus(String portalId) throws BusinessException {
        return portalManager.getPortalMenus(portalId);
    }

    /**
     * Named create here, but served by the portal manager's generateAgentMenuBo.
     */
    public MenuBO createAgentMenuBo() {
        return portalManager.generateAgentMenuBo();
    }

    /**
     * The raw params map passes straight to the portlet manager. getDataCount below takes the same
     * kind of map.
     */
    @Override
    public ImagePortletLayout getData(Map params) throws BusinessException {
        return portletManager.getData(params);
    }

    @Override
    public int getDataCount(Map params) throws BusinessException {
        return portletManager.getDataCount(params);
    }

    /**
     * Both shortcut methods take the raw source value string. The layout list also needs the space
     * type.
     */
    @Override
    public List<ShortCutGroupBo> getSelectedPortletLayouts(String sourceValue, String spaceType) {
        return shortCutManager.getSelectedPortletLayouts(sourceValue, spaceType);
    }

    @Override
    public String getShortCutPropertyById(String sourceValue) {
        return shortCutManager.getShortCutPropertyById(sourceValue);
    }

    @Override
    public String getTpltemplte(String sectionId, String stylevalue) {
        return magnettempleteManager.getTpltemplte(sectionId, stylevalue);
    }

    /**
     * Returns the child portlets of the space's root layout portlet, ordered by layout row. The
     * space record is found by id and its page by path. A space without a root layout yields an
     * empty list.
     */
    public List<PortalPagePortlet> getPortalPagePortlets(Long spaceId) {
        List<PortalPagePortlet> childPortlets = new ArrayList<>();
        PortalSpaceFix portalSpaceFix = getSpaceFix(spaceId);
        PortalSpacePage spacePage = getSpacePage(portalSpaceFix.getPath());

        PortalPagePortlet rootPortlet = (PortalPagePortlet) spacePage.getExtraAttr("RootPagePortlet"); // 这里是所有布局Layout
        if (rootPortlet == null) {
            return childPortlets;
        }
        // If the root carries no ChildrenPortlets attribute, this assigns null, and that null is
        // returned as is because the emptiness check below fails.
        childPortlets = (List<PortalPagePortlet>) rootPortlet.getExtraAttr("ChildrenPortlets");

        if (CollectionUtils.isNotEmpty(childPortlets)) {
            // Sorting a fresh copy leaves the list held by the cached root portlet in its original
            // order.
            childPortlets = Lists.newArrayList(childPortlets);
            // Collections.sort is stable, so portlets in the same row keep their cached relative
            // order. Columns are not compared.
            Collections.sort(childPortlets, new Comparator<PortalPagePortlet>() {
                @Override
                public int compare(PortalPagePortlet o1, PortalPagePortlet o2) {
                    return o1.getLayoutRow().compareTo(o2.getLayoutRow());
                }
            });
        }
        return childPortlets;
    }

    /**
     * The user comes from AppContext.getCurrentUser() and is not a parameter.
     */
    public String getUserAcessMainPortalIdFromCache() {
        return portalCacheManager.getUserAcessMainPortalIdFromCache(AppContext.getCurrentUser());
    }

    public List<MenuBO> getMenuBoListByPortalId(Long portalId) throws BusinessException {
        return portalCustomizeMenuManager.getMenuBoListByPortalId(portalId);
    }

    /**
     * Paged query: the FlipInfo and the params map go to the customize-menu manager, and its
     * FlipInfo is returned.
     */
    public FlipInfo capCustomizeMenuList(FlipInfo fi, Map<String, Object> params) throws BusinessException {
        return portalCustomizeMenuManager.capCustomizeMenuList(fi, params);
    }

    public List<ImagePortletLayout> getImagePorletsByIds(List<String> idsList) throws BusinessException {
        return shortCutManager.getImagePorletsByIds(idsList);
    }

    /**
     * Named create here, but served by the navigation manager's generatePortalNavBoFromSpaceBO.
     */
    public PortalNavBo createPortalNavBoFromSpaceBO(SpaceBO space) {
        return portalNavManager.generatePortalNavBoFromSpaceBO(space);
    }

    /**
     * Two privilege queries: this one asks for all first-level business menus, and the next one
     * filters by a menu name.
     */
    public Set<PrivMenuBO> getAllBusinessMenusFirstLevel() throws BusinessException {
        return privilegeMenuManager.getAllBusinessMenusFirstLevel();
    }

    public Set<PrivMenuBO> getMemberBusinessMenusFirstLevel(String menuName) throws BusinessException {
        return privilegeMenuManager.getMemberBusinessMenusFirstLevel(menuName);
    }

    /**
     * Fetches quota contents for a list of ids through the quota content manager's getByIds.
     */
    public List<QuotaContextBo> getQuotaBoByIds(List<Long> ids) throws BusinessException {
        return portalQuotaContentManger.getByIds(ids);
    }

    public Map<String, BaseQuotaCategory> getQuotaCategoryMap() {
        return portalQuotaContentManger.getQuotaCategoryMap();
    }

    /**
     * Returns section-style properties for one item of the given category. Only "quota" and
     * "shortcut" are handled. Any other category, including null, gets back the empty map created
     * first.
     */
    public Map<String, String> getPropertyByCategoryAndId(String category, Long id) {
        Map<String, String> paramMap = new HashMap<>();// 参数Map
        if ("quota".equals(category)) { // 指标数据
            QuotaContextBo bo = portalQuotaContentManger.getById(id);
            // A quota item without an sp map leaves the empty map in place. Otherwise its map is
            // converted with transSectionPropertyMap.
            if (bo.getSpMap() != null) {
                paramMap = PortalCommonUtil.transSectionPropertyMap(bo.getSpMap());
            }
        } else if ("shortcut".equals(category)) { // 快捷图标
            // Any exception from the shortcut lookup is logged and swallowed, so the caller
            // receives the empty map instead of an error.
            try {
                paramMap = shortCutManager.getImagePorletsByPorletId(id);
            } catch (Exception e) {
                log.error("获取参数信息时出错", e);
            }
        }
        return paramMap;
    }

    public PortalNavManager getPortalNavManager() {
        return portalNavManager;
    }

    public void setPortalNavManager(PortalNavManager portalNavManager) {
        this.portalNavManager = portalNavManager;
    }

    /**
     * The parameterless updateSpace goes to the cache manager. The updateSpace(PortalSpaceFix)
     * overload above goes to the space manager and returns a long.
     */
    public void updateSpace() {
        portalCacheManager.updateSpace();
    }

    /**
     * Picks the category by id from the quota category map. An id missing from that map gives
     * null, and the call that follows then throws NullPointerException. The two methods below
     * resolve the category the same way.
     */
    public boolean isQuotaCategoryAllowUsed(String categoryId, Map<String, Object> param) {
        BaseQuotaCategory baseQuotaCategory = portalQuotaContentManger.getQuotaCategoryMap().get(categoryId);
        return baseQuotaCategory.isAllowUsed(param);
    }

    public QuotaContextBo getQuotaContentByProperty(String categoryId, Map<String, Object> queryMap) {
        BaseQuotaCategory baseQuotaCategory = portalQuotaContentManger.getQuotaCategoryMap().get(categoryId);
        return baseQuotaCategory.getQuotaContentByProperty(queryMap);
    }

    public List<Map<String, Object>> getShowQuotaData(String categoryId, Map<String, Object> showQuoDataMap) {
        BaseQuotaCategory baseQuotaCategory = portalQuotaContentManger.getQuotaCategoryMap().get(categoryId);
        return baseQuotaCategory.getShowQuotaData(showQuoDataMap);
    }

    public void updateLoginTemplate() {
        portalCacheManager.updateLoginTemplate();
    }

    public void cleanCurrentUserAuthedPortletIdsFromCache() {
        portalCacheManager.cleanCurrentUserAuthedPortletIdsFromCache();
    }

    /**
     * This overload passes the portal id. isMasterPortal(PortalSet) above passes a portal record.
     */
    public boolean isMasterPortal(Long portalId) throws BusinessException {
        return this.portalManager.isMasterPortal(portalId);
    }

    /**
     * Unlike isMasterPortal(Long), this method first loads the portal set from the cache and hands
     * that record to the portal manager. For an id the cache does not hold, the manager receives
     * whatever the cache returns.
     */
    public boolean isMobileMasterPortal(Long portalId) throws BusinessException {
        PortalSet portalSet = portalCacheManager.getPortalSetFromCache(portalId);
        return this.portalManager.isMobileMasterPortal(portalSet);
    }

}
