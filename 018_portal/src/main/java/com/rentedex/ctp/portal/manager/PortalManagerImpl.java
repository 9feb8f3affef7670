/*
 * Serves the portal front end for the signed-in user: the menus of a space, the space owner's menu
 * tree, the page title, group and account names, custom menu icons and menu order, and SMS login
 * codes. Most methods read the current user from AppContext and delegate to injected managers,
 * which must all be set through the setters before any call. getSpaceMenusForPortal ties the menu
 * paths together: it loads the member's menus once, filters and orders them by the space's checked
 * menu records, and adds the owner menu. The SMS login path first stores a fresh per-user seed in
 * a PortalSMSLogin row, then sends a code built from that seed and a time seed. The class keeps no
 * per-request fields; all state lives in the collaborators.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.permission.manager.LicensePermissionManager;
import com.rentedex.ctp.common.customize.manager.CustomizeManager;
import com.rentedex.ctp.portal.hotspot.manager.PortalHotSpotManager;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalSMSLogin;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalSpaceMenu;
import com.rentedex.ctp.portal.po.PortalTemplateSetting;
import com.rentedex.ctp.portal.portaltemplate.manager.PortalTemplateSettingManager;
import com.rentedex.ctp.portal.smslogin.authenticator.Coder;
import com.rentedex.ctp.portal.smslogin.authenticator.SeedUtil;
import com.rentedex.ctp.portal.space.bo.MenuTreeNode;
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.dao.PrivilegeCache;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.EnumUtil;
import com.rentedex.ctp.util.LightWeightEncoder;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.annotation.NeedlessCheckLogin;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.v3x.mobile.message.manager.MobileMessageManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nc.vo.jcom.io.FileUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortalManagerImpl implements PortalManager {
    private static final Log      logger = LogFactory.getLog(PortalManagerImpl.class);

    private SpaceManager          spaceManager;
    /**
     * Supplies, per space type name, the selectors whose menus are merged under one root in
     * getSpaceOwnerMenus.
     */
    private SpaceOwnerMenuFactory spaceOwnerMenuFactory;
    private PortalTemplateSettingManager portalTemplateSettingManager;
    private PortalHotSpotManager  portalHotSpotManager;
    private OrgManager            orgManager;
    private LicensePermissionManager licensePermissionManager;
    private CustomizeManager customizeManager;
    private MobileMessageManager mobileMessageManager;
    /**
     * Looked up per menu id in getCheckedAndSortedSpaceMenu to read the parent id and ext12 that
     * can keep an unchecked menu visible.
     */
    private PrivilegeCache privilegeCache;

    public void setLicensePermissionManager(LicensePermissionManager licensePermissionManager) {
		this.licensePermissionManager = licensePermissionManager;
	}

	public void setPortalHotSpotManager(PortalHotSpotManager portalHotSpotManager) {
        this.portalHotSpotManager = portalHotSpotManager;
    }

    public void setPortalTemplateSettingManager(PortalTemplateSettingManager portalTemplateSettingManager) {
        this.portalTemplateSettingManager = portalTemplateSettingManager;
    }

    public void setSpaceOwnerMenuFactory(SpaceOwnerMenuFactory spaceOwnerMenuFactory) {
        this.spaceOwnerMenuFactory = spaceOwnerMenuFactory;
    }

    public void setSpaceManager(SpaceManager spaceManager) {
        this.spaceManager = spaceManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setCustomizeManager(CustomizeManager customizeManager) {
        this.customizeManager = customizeManager;
    }

    public void setMobileMessageManager(MobileMessageManager mobileMessageManager) {
        this.mobileMessageManager = mobileMessageManager;
    }

    public void setPrivilegeCache(PrivilegeCache privilegeCache) {
        this.privilegeCache = privilegeCache;
    }


    @Override
    public List<MenuBO> getSpaceMenus(Long spaceId) throws BusinessException {
        // Passing null makes the private overload load the member's menus itself.
        return getSpaceMenus(spaceId, null);
    }

    /**
     * Returns null rather than an empty list when the member has no menus, the space has no menu
     * records, or none of its records is checked. When a list is passed in, the filter below
     * replaces child lists on those same MenuBO objects, so the caller's objects end up with
     * pruned children.
     */
    private List<MenuBO> getSpaceMenus(Long spaceId, List<MenuBO>menus) throws BusinessException {
        final User user = AppContext.getCurrentUser();
        if (CollectionUtils.isEmpty(menus)) {
            menus = spaceManager.getMenusOfMember(user);
        }
        if (CollectionUtils.isEmpty(menus)) {
            return null;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("spaceId", spaceId);
        List<PortalSpaceMenu> portalSpaceMenus = DBAgent.findByNamedQuery(
                "space_findSpaceMenusBySpaceId", params);
        if (CollectionUtils.isEmpty(portalSpaceMenus)) {
            return null;
        }
        // 排序
        Collections.sort(portalSpaceMenus, new Comparator<PortalSpaceMenu>() {
            @Override
            public int compare(PortalSpaceMenu o1, PortalSpaceMenu o2) {
                if (o1.getSortId() == null && o2.getSortId() == null) {
                    return 0;
                } else if (o1.getSortId() == null) {
                    return -1;
                } else if (o2.getSortId() == null) {
                    return 1;
                }

                return o1.getSortId().intValue() - o2.getSortId().intValue();
            }
        });

        // Only records with menuChecked equal to 1 are kept, as strings so they can be matched
        // against String.valueOf(MenuBO id). Example: sortIds 2, 5, 7 for menus 10, 20, 30 with
        // checked flags 1, 0, 1 give ["10", "30"].
        List<String> spaceMenuIds = new ArrayList<String>();
        for (PortalSpaceMenu spaceMenu : portalSpaceMenus) {
            String spaceMenuId = String.valueOf(spaceMenu.getMenuId());
            if (spaceMenu.getMenuChecked().intValue() == 1) {
                spaceMenuIds.add(spaceMenuId);
            }
        }
        menus = getCheckedAndSortedSpaceMenu(menus, spaceMenuIds);
        return menus;
    }


    /**
     * 功能：排序一级目录
     * 规则：取checedMenuIds里的值，忽略在checedMenuIds里没有的值
     * @param menus
     * @param checedMenuIds
     * @return
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private List<MenuBO> getCheckedAndSortedSpaceMenu(List<MenuBO> menus, List<String> checedMenuIds) {
        if (CollectionUtils.isEmpty(menus))
            return null;
        if (CollectionUtils.isEmpty(checedMenuIds))
            return null;
        List<MenuBO> m = new ArrayList<MenuBO>();
        for (MenuBO bo : menus){
            boolean toNextStep = false;
            PrivMenuBO privMenuBO = privilegeCache.getMenuById(bo.getId());
            if(privMenuBO!=null){
                // 有父节点且ext12不为0和-3的菜单保留
                Long parentId = privMenuBO.getParentId();
                Integer ext12 = privMenuBO.getExt12();
                // Example: parentId 0 keeps nothing here, whatever ext12 is; parentId 8 with ext12
                // -3 is also not kept by this rule, but the checked list below can still keep it.
                if(parentId!=null && parentId!=0 && ext12!=null && ext12!=0 && ext12!=-3) {
                    toNextStep = true;
                }
            }
            //如果在选中的菜单中，直接显示
            if(checedMenuIds.indexOf(String.valueOf(bo.getId())) >= 0){
                toNextStep = true;
            }

            if(toNextStep){
                List<MenuBO> items = bo.getItems();
                if (CollectionUtils.isNotEmpty(items)) {
                    // The recursive call gets a non-empty list and a non-empty id list, so it
                    // returns a list, possibly empty, and never null here.
                    items = getCheckedAndSortedSpaceMenu(items, checedMenuIds);
                    bo.setItems(items);
                    // Marks the children as already ordered by this method.
                    bo.setSorted(true);
                }
                // A menu with no URL whose children were all filtered out has nothing to open, so
                // it is dropped.
                if (Strings.isNotBlank(bo.getUrl()) || CollectionUtils.isNotEmpty(items)) {
                    m.add(bo);
                }
            }
        }

        final List<String> cmenuIds = checedMenuIds;

        // Starts from the difference of privSortid values, then lets the checked list override it.
        // If both menus are checked, their positions in the list decide; if only one is checked,
        // it goes first. Example with list ["10", "30"]: 10 before 30, and 30 before an unchecked
        // menu 99 whatever their privSortid values.
        Comparator<MenuBO> comparator = new Comparator<MenuBO>() {
            @Override
            public int compare(MenuBO o1, MenuBO o2) {
                int r = o1.privSortid() - o2.privSortid();
                if(cmenuIds !=null){
                    String id1 = String.valueOf(o1.getId());
                    String id2 = String.valueOf(o2.getId());
                    int idx1 = cmenuIds.indexOf(id1);
                    int idx2 = cmenuIds.indexOf(id2);
                    if(idx1!=-1 && idx2 != -1){
                        r = idx1 - idx2;
                    }else if(idx1!=-1){
                        r = -1;
                    }else if(idx2!=-1){
                        r = 1;
                    }
                }
                return r;
            }
        };

        Collections.sort(m, comparator);

        return m;
    }

    @Override
    public MenuBO getSpaceOwnerMenus(Long spaceId) throws BusinessException {
    	// Start time for the duration logged once the menu tree is built.
    	long t1 = new Date().getTime();
        PortalSpaceFix spaceFix = spaceManager.getSpaceFix(spaceId);
        if (spaceFix == null) {
            return null;
        }
        // The stored type is an ordinal, mapped to the enum and then normalized; the normalized
        // name drives both selector lookup and the icon file name.
        Constants.SpaceType spaceType = (Constants.SpaceType) EnumUtil.getEnumByOrdinal(
                Constants.SpaceType.class, spaceFix.getType());
        spaceType = Constants.parseDefaultSpaceType(spaceType);

        String typeStr = spaceType.name();
        ArrayList<SpaceOwnerMenuSelector> selectors = spaceOwnerMenuFactory
                .getSelectorsBySpaceType(typeStr);
        if (CollectionUtils.isEmpty(selectors)) {
            return null;
        }

        // Synthetic root whose label wraps the localized space name; setIdIfNew gives it an id so
        // the front end can address it like any other menu.
        PrivMenuBO rootBo = new PrivMenuBO();
        rootBo.setName(ResourceUtil.getString("space.owner.menu.label",
                ResourceUtil.getString(spaceFix.getSpacename())));
        rootBo.setIdIfNew();
        rootBo.setIcon("/spacehover/menu_" + spaceType.name() + ".png");
        MenuBO rootMenu = new MenuBO(rootBo);
        // Each selector's menus are appended in the order the factory returns the selectors.
        for (SpaceOwnerMenuSelector selector : selectors) {
            List<MenuBO> menus = selector.getSpaceOwnerMenus(String.valueOf(spaceId), typeStr);
            if (CollectionUtils.isNotEmpty(menus)) {
                for (MenuBO menu : menus) {
                    rootMenu.addItem(menu);
                }
            }
        }
        // Null when no selector contributed anything; the timing log is written only on the path
        // that returns a menu.
        if (CollectionUtils.isEmpty(rootMenu.getItems())) {
            return null;
        }
        logger.info("获取空间菜单时间记录，getSpaceOwnerMenus :"+(new Date().getTime()-t1)+"ms");
        return rootMenu;
    }


    @Override
    public String getPageTitle() throws BusinessException {
        final boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
        User user = AppContext.getCurrentUser();
        long entityId = user.getId();
        long accountId = user.getLoginAccount();

        // Chooses whose login template supplies the title. Group administrators, and in a
        // non-group version account or system administrators, use the group id for both entity and
        // account. Otherwise administrators use their login account and everyone else uses their
        // own id. Example: in a group version an account administrator uses the login account, not
        // the group.
        if (!user.isGroupAdmin() && (isGroupVer
                || (!user.isAdministrator() && !user.isSystemAdmin()))) {
            if (user.isAdministrator()) {
                entityId = user.getLoginAccount();
                accountId = user.getLoginAccount();
            }
        } else {
            entityId = OrgConstants.GROUPID;
            accountId = OrgConstants.GROUPID;
        }

        PortalTemplateSetting setting = portalTemplateSettingManager.getLoginSettingBy(entityId,
                accountId);

        // The first hotspot's value is treated as a resource key; a null value becomes an empty
        // key before lookup.
        List<PortalHotspot> portalHotspots = portalHotSpotManager.getHotSpotsBy(
                setting.getTemplateId(), null, entityId, accountId);
        String title = null;
        if (CollectionUtils.isNotEmpty(portalHotspots)) {
            title = portalHotspots.get(0).getHotspotvalue();
            if (title == null) {
                title = "";
            }
            title = ResourceUtil.getString(title);
        }

        // Fallback when the template has no hotspots: the key is built from the OEM suffix and the
        // general suffix.
        if (title == null) {
            title = ResourceUtil.getString("common.page.title" + Functions.oemSuffix()
                    + Functions.suffix());
        }
        // 增加版本号
        title = title + " " + Functions.getVersion();

        // 追加欢迎语
        if (AppContext.getCurrentUser() != null) {
            title = title
                    + ", "
                    + ResourceUtil.getString("welcome.label", AppContext.getCurrentUser().getName());
        }
        return title;
    }

    @Override
    public List<MenuBO> getCustomizeMenusOfMember() throws BusinessException {
        return spaceManager.getCustomizeMenusOfMember(AppContext.getCurrentUser(), null);
    }

    @Override
    public List<MenuTreeNode> getCustomizeShortcutsOfMember() throws BusinessException {
        return spaceManager.getCustomizeShortcutsOfMember(AppContext.getCurrentUser(), null);
    }

    @Override
    public List<String[]> getSpaceSort() throws BusinessException {
        User user = AppContext.getCurrentUser();
        List<String[]> spaces = spaceManager.getSpaceSort(user.getId(), user.getLoginAccount(), user
                .getLocale(), false, null);
        // Stores the sorted spaces on the User object as well as returning them.
        user.setSpaces(spaces);
        return spaces;
    }

    @Override
    public String getGroupShortName() throws BusinessException {
        // The returned name is JavaScript-escaped, and getGroupAndAccountNameInfo places it inside
        // double quotes in its JSON text.
        String name = orgManager.getAccountById(OrgConstants.GROUPID).getShortName();
        if (name == null) {
            return "";
        }
        return Strings.escapeJavascript(name);
    }

    @Override
    public String getGroupSecondName() throws BusinessException {
        String name = orgManager.getAccountById(OrgConstants.GROUPID).getSecondName();
        if (name == null) {
            return "";
        }
        return Strings.escapeJavascript(name);
    }

    @Override
    public String getAccountName() throws BusinessException {
        String name = null;
        boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();

        // In a non-group version the first account in getAllAccounts order that is not the group
        // is used; in a group version the current account is read.
        if (!isGroupVer) {
            List<V3xOrgAccount> accountsList = orgManager.getAllAccounts();
            for (V3xOrgAccount theAccount : accountsList) {
                if (!theAccount.isGroup()) {
                    name = theAccount.getName();
                    break;
                }
            }
        } else {
            name = orgManager.getAccountById(AppContext.currentAccountId()).getName();
        }

        if (name == null) {
            return "";
        }
        return Strings.escapeJavascript(name);
    }

    @Override
    public String getAccountSecondName() throws BusinessException {
        String name = null;
        boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();

        // Same account choice as getAccountName, reading the second name instead.
        if (!isGroupVer) {
            List<V3xOrgAccount> accountsList = orgManager.getAllAccounts();
            for (V3xOrgAccount theAccount : accountsList) {
                if (!theAccount.isGroup()) {
                    name = theAccount.getSecondName();
                    break;
                }
            }
        } else {
            name = orgManager.getAccountById(AppContext.currentAccountId()).getSecondName();
        }
        if (name == null) {
            return "";
        }
        return Strings.escapeJavascript(name);
    }

    /**
     * 获取产品ID
     */
    @Override
    public Integer getProductId() throws BusinessException {
        // Read from the system properties, not from the database.
        return SystemProperties.getInstance().getIntegerProperty("system.ProductId");
    }

    @Override
    public Map<String, Object> getSpaceMenusForPortal(Long spaceId) throws BusinessException {
        Map<String, Object> map = new HashMap<String, Object>();
        // Loaded once and passed on, so getSpaceMenus does not query the member's menus a second
        // time.
        List<MenuBO> memberMenus = getMenusOfMember();
        List<MenuBO> menus = getSpaceMenus(spaceId, memberMenus);
        MenuBO menu = getSpaceOwnerMenus(spaceId);
        map.put("memberMenus", memberMenus);
        map.put("menus", menus);
        map.put("ownerMenu", menu);
        return map;
    }

    @Override
    public List<MenuBO> getMenusOfMember() throws BusinessException {
        User user = AppContext.getCurrentUser();
        return spaceManager.getMenusOfMember(user);
    }

    /**
     * Copies the uploaded file into the menuIcon folder of five skin directories under the
     * application root, with the same target name in each. The name is the original file name plus
     * "_" and a long UUID, so two uploads with the same file name do not overwrite each other.
     * That generated name is returned for the caller to store.
     */
    @Override
    public String saveCustomMenuIcon(File file) throws BusinessException {
        String fileName = file.getName();
        String desFileName = fileName + "_" + UUIDLong.longUUID();
        String desPath1 = AppContext.getSystemProperty("ApplicationRoot") + File.separator + "main"
                + File.separator + "skin" + File.separator + "frame" + File.separator + "harmony"
                + File.separator + "menuIcon" + File.separator;
        String desPath2 = AppContext.getSystemProperty("ApplicationRoot") + File.separator + "main"
                + File.separator + "skin" + File.separator + "frame" + File.separator + "peaceful"
                + File.separator + "menuIcon" + File.separator;
        String desPath3 = AppContext.getSystemProperty("ApplicationRoot") + File.separator + "main"
                + File.separator + "skin" + File.separator + "frame" + File.separator + "wisdom"
                + File.separator + "menuIcon" + File.separator;
        String desPath4 = AppContext.getSystemProperty("ApplicationRoot") + File.separator + "main"
                + File.separator + "skin" + File.separator + "frame" + File.separator + "GOV_blue"
                + File.separator + "menuIcon" + File.separator;
        String desPath5 = AppContext.getSystemProperty("ApplicationRoot") + File.separator + "main"
                + File.separator + "skin" + File.separator + "frame" + File.separator + "GOV_red"
                + File.separator + "menuIcon" + File.separator;

        // An IOException is rethrown as BusinessException; copies made before the failing one stay
        // on disk.
        try {
            FileUtil.copy(file, new File(desPath1), desFileName);
            FileUtil.copy(file, new File(desPath2), desFileName);
            FileUtil.copy(file, new File(desPath3), desFileName);
            FileUtil.copy(file, new File(desPath4), desFileName);
            FileUtil.copy(file, new File(desPath5), desFileName);
        } catch (IOException e) {
            throw new BusinessException("保存自定义菜单的图片出错：" + e);
        }
        return desFileName;
    }

    @Override
    @AjaxAccess
	public boolean isExceedMaxLoginNumberServerInAccount(String accountId)
			throws BusinessException {
    	// The per-account online-user limit is checked only when the server permission type is the
    	// string "2"; every other type reports false.
    	String serverPermissionType = licensePermissionManager.getServerPermissionType();
    	if("2".equals(serverPermissionType)){
    		return OnlineRecorder.isExceedMaxLoginNumberServerInAccount(Long.valueOf(accountId));
    	}else{
    		return false;
    	}
	}

    /**
     * 将参数逐项写入当前用户的个性化设置。
     * @param param
     * @throws BusinessException
     */
	@Override
	public void setCurrentUserCustomize(Map<String, String> param)
			throws BusinessException {
		// A null or empty map is a no-op; otherwise each entry is written with its own
		// setCustomize call on the current user.
		if (param == null || param.size() <= 0) {
			return;
		}
		Set keySet = param.keySet();
		for (Object key : keySet) {
			String fk = (String) key;
			String fv = param.get(key);

			AppContext.getCurrentUser().setCustomize(fk, fv);
		}
	}


    @Override
    @AjaxAccess
    @NeedlessCheckLogin
    public String smsLoginEnabled(String loginUserName) throws BusinessException {
        if(loginUserName == null || loginUserName.trim().length()==0){
            return "";
        }

        V3xOrgMember member = orgManager.getMemberByLoginName(loginUserName);
        V3xOrgAccount account = orgManager.getAccountByLoginName(loginUserName);
        if(member == null || account == null){
            return "";
        }

        // 检查单位是否开启短信功能
        if(!mobileMessageManager.isAccountOfCanUseSMS(account.getId())){
            return "";
        }

        String smsLoginEnabled = customizeManager.getCustomizeValue(member.getId(), "smsLoginEnabled");
        // Any stored value other than null or "false" counts as enabled.
        if (smsLoginEnabled == null || smsLoginEnabled.equals("false")){
            return "";
        }

        return maskTelNumber(member.getTelNumber());
    }

    /**
     * Blank input is returned as is; 7 characters or fewer become "****"; longer numbers keep the
     * first 3 and last 4 characters. Example: "12345678901" has length 11 and becomes
     * "123****8901".
     */
    private static String maskTelNumber(String telNumber) {
        if (Strings.isBlank(telNumber)) {
            return telNumber;
        }
        int len = telNumber.length();
        if (len <= 7) {
            return "****";
        }
        return telNumber.substring(0, 3) + "****" + telNumber.substring(len - 4);
    }

    @Override
    @AjaxAccess
    @NeedlessCheckLogin
    public String sendSMSLoginCode(String loginUserName) throws BusinessException {
        if(loginUserName == null || loginUserName.trim().length()==0){
            logger.error("发送短信验证码时出错，loginUserName为空");
            return "用户登录名为空";
        }

        V3xOrgMember member = orgManager.getMemberByLoginName(loginUserName);
        if(member == null){
            logger.error("发送短信验证码时出错，loginUserName:" + loginUserName);
            return "无效的用户:" + loginUserName;
        }


        V3xOrgAccount account = orgManager.getAccountByLoginName(loginUserName);
        if(account == null){
            logger.error("发送短信验证码时出错，loginUserName:" + loginUserName);
            return "无效的用户:" + loginUserName;
        }
        Long currentAccountId = account.getId();
        Long userId = member.getId();


        String hql = "from PortalSMSLogin where userId = :userId";
        Map<String, Object> params = new HashMap<String, Object>();  
        params.put("userId", userId);  
        // Only the first matching row is used when updating.
        List<PortalSMSLogin> portalSMSLogins = DBAgent.find(hql, params);

        // A new seed is drawn on every call and replaces the stored one; the row holds the seed
        // encoded with LightWeightEncoder, while the raw seed goes into the code.
        String userSeed = SeedUtil.IDSeed();
        if(portalSMSLogins.size() == 0){ //新增
            PortalSMSLogin smsLogin = new PortalSMSLogin();
            smsLogin.setNewId();
            smsLogin.setUserId(userId);
            smsLogin.setUserSeed(LightWeightEncoder.encodeString(userSeed));
            DBAgent.save(smsLogin);
        }else{ //更新
            PortalSMSLogin smsLogin = portalSMSLogins.get(0);
            smsLogin.setUserSeed(LightWeightEncoder.encodeString(userSeed));
            DBAgent.update(smsLogin);
        }

        try {
            String timeSeed = SeedUtil.TimeSeed();
            // The verification code combines the time seed and the raw user seed and is sent as
            // the whole message text.
            String vs = Coder.generateVerifyCode(timeSeed, userSeed);

            // 检查单位是否开启短信功能
            if(!mobileMessageManager.isAccountOfCanUseSMS(currentAccountId)){
                return "用户所在单位没有短信应用授权";
            }else{
                int app = ApplicationCategoryEnum.global.key();
                String content = vs;
                // Sent in the name of the system administrator to the single member who asked for
                // the code.
                Long senderId = OrgConstants.SYSTEM_ADMIN_ID;
                List<Long> receiverIds = new ArrayList<Long>();
                Date time = new Date();

                receiverIds.add(userId);

                mobileMessageManager.sendMobileMessage(app, content, senderId, time, receiverIds);
            }

        } catch (Exception e) {
            logger.error("发送短信验证码时出错:" + e);
            return "发送短信验证码时出错，请联系管理员";
        }

        return "success";
    }

    @Override
    public boolean saveCustomMemberMenu(Long memberId, Long accountId, List<String> menuIds) throws BusinessException {
        if(memberId==null || accountId==null || CollectionUtils.isEmpty(menuIds)){
            return false;
        }

        String menuOrderString = customizeManager.getCustomizeValue(memberId, "menu_order");

        if(Strings.isBlank(menuOrderString)){
            return true;
        }

        Map<String, String> menuOrderMap = (Map<String, String>) JSONUtil.parseJSONString(menuOrderString, Map.class);
        if(menuOrderMap==null || menuOrderMap.isEmpty()){
            return true;
        }

        String menuOrder = menuOrderMap.get(String.valueOf(accountId));
        if(Strings.isNotBlank(menuOrder)){
            List<String> menus = (List<String>) JSONUtil.parseJSONString(menuOrder, List.class);
            if(CollectionUtils.isEmpty(menus))
                return false;
            for(String menuId : menuIds){
                if(!menus.contains(menuId)){
                    menus.add(menuId);
                }
            }
            // The list is encoded to a string before being put back, matching the nested-string
            // form that was parsed above.
            menuOrderMap.put(String.valueOf(accountId), JSONUtil.toJSONString(menus));
            customizeManager.saveOrUpdateCustomize(memberId, "menu_order", JSONUtil.toJSONString(menuOrderMap));

            return true;
        }else{
            return false;
        }
    }

    @Override
    @AjaxAccess
    public String getGroupAndAccountNameInfo() throws BusinessException {
        // Builds the JSON text by hand with four keys; each value comes already escaped from its
        // getter.
        StringBuilder strs = new StringBuilder();
        strs.append("{");

        strs.append("\"groupShortName\":").append("\"").append(getGroupShortName()).append("\",");
        strs.append("\"groupSecondName\":").append("\"").append(getGroupSecondName()).append("\",");
        strs.append("\"accountName\":").append("\"").append(getAccountName()).append("\",");
        strs.append("\"accountSecondName\":").append("\"").append(getAccountSecondName()).append("\"");

        strs.append("}");

        return strs.toString();
    }

    @Override
    @AjaxAccess
    public String checkTelNumber(final String msg) throws BusinessException {
        long currentAccountId = AppContext.currentAccountId();
        long currentUserId = AppContext.currentUserId();

        // 检查单位是否开启短信功能
        if(!mobileMessageManager.isAccountOfCanUseSMS(currentAccountId)){
            return "用户所在单位没有短信应用授权";
        }

        int app = ApplicationCategoryEnum.global.key();
        Long senderId = OrgConstants.SYSTEM_ADMIN_ID;
        List<Long> receiverIds = new ArrayList<Long>();
        Date time = new Date();

        receiverIds.add(currentUserId);

        mobileMessageManager.sendMobileMessage(app, msg, senderId, time, receiverIds);

        return "success";
    }
}
