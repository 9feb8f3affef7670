/*
 * Manages business configurations, each a top-level privilege menu that has child menus and is
 * granted through a role whose id equals the menu id. Two static caches hold the same
 * BizConfigBean objects, one keyed by config id and one by menu id. init fills them from the DAO,
 * and lookups that miss load the entry and cache it. Saving rebuilds the child menus from request
 * arrays, writes menus and role grants, persists the config, reloads it into the caches and fires
 * a change event after commit. Other methods gather forms reachable from a config, build
 * category-grouped template lists, check menu authority, transfer owners and delete configs
 * together with their roles.
 */
package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormQueryBean4Phone;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapItemManager;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapManager;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormDefinitionDAO;
import com.rentedex.ctp.form.modules.engin.design.FormDesignManager;
import com.rentedex.ctp.form.modules.event.CtpBizConfigChangeEvent;
import com.rentedex.ctp.form.modules.formlist.FormListManager;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.po.CtpBizMapItem;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.service.FormCache;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.BizUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.MemberRole;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.manager.OrgManagerDirect;
import com.rentedex.ctp.organization.manager.RoleManager;
import com.rentedex.ctp.portal.portlet.ImagePortletLayout;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.manager.PrivilegeManager;
import com.rentedex.ctp.privilege.manager.PrivilegeMenuManager;
import com.rentedex.ctp.privilege.po.PrivMenu;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

import www.seeyon.com.biz.BizEgg;

/**
 * Collaborators are assigned through the setters below. init must run before any cache method,
 * because CONFIG_MAP and MENU_MAP are only assigned there.
 */
public class BusinessManagerImpl implements BusinessManager {

    private final Log   logger  = CtpLogFactory.getLog(BusinessManagerImpl.class);

    private OrgManager orgManager;

    private BusinessDAO businessDAO;

    private TemplateManager templateManager;

    private FormCacheManager formCacheManager;

    private PrivilegeManager privilegeManager;

    private RoleManager roleManager;

    private PrivilegeMenuManager privilegeMenuManager;

    private FormAuthModuleDAO formAuthModuleDAO;

    private OrgManagerDirect orgManagerDirect;

    private AppLogManager appLogManager;

    private UserMessageManager userMessageManager;

    private FormListManager formListManager;

    private EnumManager enumManagerNew;

    private BizMapItemManager bizMapItemManager;

    private BizMapManager bizMapManager;

    private FormDesignManager formDesignManager;

    private FormDefinitionDAO formDefinitionDAO;

    private FormManager formManager;

    private ShortCutMenuAuthCheckManager shortCutMenuAuthCheckManager;

    public void setUserMessageManager(UserMessageManager userMessageManager) {
        this.userMessageManager = userMessageManager;
    }

    public void setOrgManagerDirect(OrgManagerDirect orgManagerDirect) {
        this.orgManagerDirect = orgManagerDirect;
    }

    public void setFormAuthModuleDAO(FormAuthModuleDAO formAuthModuleDAO) {
        this.formAuthModuleDAO = formAuthModuleDAO;
    }

    public void setPrivilegeMenuManager(PrivilegeMenuManager privilegeMenuManager) {
        this.privilegeMenuManager = privilegeMenuManager;
    }

    public void setRoleManager(RoleManager roleManager) {
        this.roleManager = roleManager;
    }

    public void setPrivilegeManager(PrivilegeManager privilegeManager) {
        this.privilegeManager = privilegeManager;
    }

    /**
     * Id of the privilege menu that init renames when the formBizModify plugin is present without
     * formBiz.
     */
    private static final Long                BIZ_MENU_ID   = 2345991731884477998L;

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public void setBusinessDAO(BusinessDAO businessDAO) {
        this.businessDAO = businessDAO;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    /**
     * Static cache shared by every instance, keyed by config id. It holds the same bean objects as
     * MENU_MAP, so a change made to a bean fetched from one map is seen through the other.
     */
    private static CacheMap<Long, BizConfigBean> CONFIG_MAP;

    /**
     * Static cache keyed by a config's top-level menu id. checkBizConfigMenuId reads only this map
     * and never loads from the DAO, so entries missing here are reported as absent.
     */
    private static CacheMap<Long, BizConfigBean> MENU_MAP;

    /**
     * The order matters: the DAO account setup runs first, the two maps are then created, and only
     * after that can initConfigMap fill them.
     */
    public void init() throws BusinessException {
        businessDAO.initOrgAccocunt();
        CacheAccessable cacheFactory = CacheFactory.getInstance(BusinessManagerImpl.class);
        CONFIG_MAP = cacheFactory.createMap("CONFIG_MAP");
        MENU_MAP = cacheFactory.createMap("MENU_MAP");
        // The rename goes only to the object that privilegeMenuManager returns. No save call
        // follows here.
        if (!AppContext.hasPlugin("formBiz") && AppContext.hasPlugin("formBizModify")) {
            PrivMenuBO menuBO = privilegeMenuManager.findById(BIZ_MENU_ID);
            if (menuBO != null) {
                menuBO.setName(ResourceUtil.getString("system.menuname.BusinessSolutionsModifyer"));//业务解决方案-修改器
            }
        }
        initConfigMap();
    }

    /**
     * When the cache factory reports that data filling is skipped, the maps stay empty and every
     * lookup falls through to the DAO on first use.
     */
    private void initConfigMap() throws BusinessException {
        if (CacheFactory.isSkipFillData()) {
            return;
        }
        // Both maps are cleared together so they never hold configs from different loads.
        CONFIG_MAP.clear();
        MENU_MAP.clear();
        List<CtpBizConfig> configs = businessDAO.getAllCtpBizConfig();
        for (CtpBizConfig config : configs) {
            BizConfigBean configBean = initConfigBean(config);
            addCache(configBean);
        }
    }

    /**
     * A null bean is ignored, so callers can pass an initConfigBean result directly even when the
     * row was not found. Both maps are written, which keeps id and menu-id lookups consistent.
     */
    private void addCache(BizConfigBean configBean) {
        if (configBean == null) {
            return;
        }
        CONFIG_MAP.put(configBean.getId(), configBean);
        MENU_MAP.put(configBean.getMenuId(), configBean);
    }

    //根据主键ID初始化配置缓存对象
    private BizConfigBean initConfigBean(Long configId) throws BusinessException {
        CtpBizConfig config = businessDAO.findBizConfigById(configId);
        if (config == null) {
            return null;
        }
        return initConfigBean(config);
    }

    /**
     * Builds the cached view of a stored config. It reads the menus granted to the role (the role
     * id is the config's menuId), turns them into items, adds the authority strings and parses the
     * mobile XML.
     */
    private BizConfigBean initConfigBean(CtpBizConfig config) throws BusinessException {
        BizConfigBean configBean = new BizConfigBean(config);
        // A config stored without a sort number takes the DAO's current maximum sort.
        if (configBean.getBizSort() == null) {
            configBean.setBizSort(businessDAO.findMaxSort());
        }
        // Configs use their menu id as the role id, so asking for the menus of that role yields
        // the root menu and all its children.
        List<PrivMenuBO> list = privilegeMenuManager.getListByRole(new Long[] { configBean.getMenuId() });
        List<CtpBizConfigItem> items = getConfigItem(list, config);
        configBean.setItems(items);
        configBean.setMenuList(list);
        // auth[0] is the machine-readable list, such as "A|12,B|34". auth[1] is the display text,
        // such as "Sales、Finance". getAuthIds later parses the first form.
        String[] auth = getAuthName(config.getMenuId());
        configBean.setAuthValue(auth[0]);
        configBean.setAuthText(auth[1]);
        //解析移动端配置
        configBean.loadFromXml(config.getMobileBizConfig());
        return configBean;
    }

    @Override
    @CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.AccountAdministrator })
    public FlipInfo listBusiness(FlipInfo fi, Map<String, Object> params) throws BusinessException {
        List<MemberRole> roles = orgManager.getMemberRoles(AppContext.currentUserId(), null);
        List<Long> rolesIds = new ArrayList<Long>();
        // The value 0 is always added first, so the role id list is never empty, even for a user
        // who has no roles.
        rolesIds.add(0l);
        for (MemberRole memberRole : roles) {
            if (memberRole.getRole() == null) {
                continue;
            }
            rolesIds.add(memberRole.getRole().getId());
        }
        params.put("roleids", rolesIds);
        List<Map<String, Object>> listMap = businessDAO.findAllByCondition(fi, params);
        try {
            if (listMap != null) {
                for (Map<String, Object> map : listMap) {
                    // Only the display text of the authority is shown in the list. The machine
                    // form is not put into the row.
                    String authName = getAuthName((Long) map.get("menuId"))[1];
                    map.put("authName", authName);

                    // The raw state is kept as stateValue before state is overwritten with its
                    // display name. A key with no matching BizState shows as the Activated name.
                    map.put("stateValue", map.get("state"));
                    BizEnums.BizState bizState = BizEnums.BizState.getStateByKey(Integer.parseInt(map.get("state").toString()));
                    map.put("state", bizState == null ? BizEnums.BizState.Activated.getName() : bizState.getName());
                }
            }
            fi.setData(listMap);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return fi;
    }

    /**
     * Builds the two authority strings from the entities that hold the role. For entities of types
     * A and B with ids 12 and 34 named Sales and Finance, the result is value "A|12,B|34" and text
     * "Sales、Finance". Null entities are skipped.
     */
    private String[] getAuthName(Long roleId) throws BusinessException {
        List<V3xOrgEntity> authList = orgManager.getEntitysByRole(null, roleId);
        String value = "";
        String text = "";
        for (V3xOrgEntity auth : authList) {
            if (auth == null) {
                continue;
            }
            value += auth.getEntityType() + "|" + auth.getId() + ",";
            text += auth.getName() + "、";
        }
        // The trailing "," and "、" are each one character, so one character is cut from each
        // string. With no entities, both strings stay empty.
        if(Strings.isNotBlank(value)){
            value = value.substring(0, value.length()-1);
            text = text.substring(0, text.length()-1);
        }
        return new String[] { value, text };
    }

    /**
     * 根据主键ID查找对应的业务配置
     */
    public BizConfigBean findBizConfigById(Long bizConfigId) throws BusinessException {
        // Cache first, then the DAO. An id with no row returns null and caches nothing, so
        // repeated misses query the DAO each time.
        BizConfigBean configBean = CONFIG_MAP.get(bizConfigId);
        if (configBean == null) {
            configBean = initConfigBean(bizConfigId);
            addCache(configBean);
        }
        return configBean;
    }

    /**
     * Turns the role's menus into config items. Menus generated for merged entries and the
     * top-level root menu are dropped, and items whose source no longer exists are dropped too.
     * Each kept item gets a hover title.
     */
    private List<CtpBizConfigItem> getConfigItem(List<PrivMenuBO> menus, CtpBizConfig biz) throws BusinessException {
        List<CtpBizConfigItem> list = new ArrayList<CtpBizConfigItem>();
        for (PrivMenuBO privMenuBO : menus) {
            //合并后生成的流程菜单不作为配置项
            if(biz.getBizMerge()!=null&&biz.getBizMerge().intValue() == 1 && privMenuBO.getExt12()==Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey() 
                    && privMenuBO.getExt14()==2&&  privMenuBO.getExt17() == 0){
                continue;
            }else if(biz.getBizEdocMerge()!=null&&privMenuBO.getExt14() != null&& privMenuBO.getExt17() != null
                    && biz.getBizEdocMerge()==1 && privMenuBO.getExt12()!= Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey() 
                    && privMenuBO.getExt14()==2&&  privMenuBO.getExt17() == 0){
                continue;
            }else{
               //过滤顶级菜单
                if (privMenuBO.getParentId() == 0) {
                    continue;
                }
            }
            CtpBizConfigItem configItem = new CtpBizConfigItem(privMenuBO, biz);
            BusinessSourceTypeManager sourceTypeManager = BizUtil.getSourceTypeByCode(privMenuBO.getExt12() + "");
            // An item is kept only when a source type manager is registered for its ext12 code and
            // that manager confirms the source still exists.
            if (sourceTypeManager != null && sourceTypeManager.checkExist(configItem, biz)) {
                if (null != configItem.getFormAppmainId() && configItem.getFormAppmainId() != 0l) {
                    // Title rules: if the form is missing or disabled, or the item has no form,
                    // the title is the plain menu name. An enabled form gets a three-line title
                    // with menu name, form name and creator.
                    if (null == formCacheManager.getForm(configItem.getFormAppmainId())) {//数据不完整时有此情况
                        //依旧显示
                        configItem.setTitle(configItem.getName());
                    } else if (formCacheManager.isEnabled(configItem.getFormAppmainId())) {
                        StringBuilder title = new StringBuilder();
                        // "&#13;" is the HTML character reference for a carriage return, which
                        // splits the title attribute into lines.
                        title.append(ResourceUtil.getString("form.business.menuname.label") + " : ").append(configItem.getName())
                                .append("&#13;" + ResourceUtil.getString("form.business.formname.label") + " : "); //菜单名称//表单名称
                        FormBean formBean = formCacheManager.getForm(configItem.getFormAppmainId());
                        title.append(formBean.getFormName()).append("&#13;" + ResourceUtil.getString("form.business.creator.label") + " : ");//创建人
                        V3xOrgMember member = orgManager.getMemberById(formBean.getOwnerId());
                        // If the owner is not found, the creator label stays in the title with no
                        // name after it.
                        if (member != null) {
                            title.append(member.getName());
                        }
                        configItem.setTitle(title.toString());
                    } else {
                        //已停用
                        configItem.setTitle(configItem.getName());
                    }
                } else {
                    configItem.setTitle(configItem.getName());
                }
                configItem.setPrivMenuBO(privMenuBO);
                list.add(configItem);
            }
        }
        return list;
    }

    /**
     * 根据菜单ID查找对应的业务配置
     */
    public BizConfigBean findBizConfigByMenuId(Long menuId) throws BusinessException {
        // Same cache-then-DAO pattern as findBizConfigById, but keyed by menu id. A miss with no
        // row returns null without caching.
        BizConfigBean configBean = MENU_MAP.get(menuId);
        if (configBean == null) {
            CtpBizConfig bizConfig = businessDAO.findBizConfigByMenuId(menuId);
            if (bizConfig == null) {
                return null;
            }
            configBean = initConfigBean(bizConfig);
            addCache(configBean);
        }
        return configBean;
    }

    public List<CtpBizConfigItem> findBizConfigItemByBizConfigId(Long bizConfigId) throws BusinessException {
        BizConfigBean c = findBizConfigById(bizConfigId);
        // An unknown config id gives a new empty list instead of null.
        return c == null ? new ArrayList<CtpBizConfigItem>(0) : c.getItems();
    }

    @SuppressWarnings("unchecked")
    public void doSaveOrUpdateBizConfig(CtpBizConfig ctpBizConfig) throws Exception {
        String isNew = (String) ctpBizConfig.getExtraAttr("isNew");
        BizConfigBean config;
        V3xOrgRole orgRole;
        // Only the exact string "true" creates a config. Anything else, including a missing
        // attribute, updates the config whose id is on ctpBizConfig.
        if ("true".equals(isNew)) {
            //新建
            config = new BizConfigBean(ctpBizConfig);
            // The new menu id also becomes the role id and the role code below. This is what lets
            // initConfigBean find the menus by role.
            config.setMenuId(UUIDLong.longUUID());
            config.setCreateDate(DateUtil.currentDate());
            config.setUpdateDate(DateUtil.currentDate());
            // A new config sorts after the existing ones by taking the DAO's current maximum sort.
            config.setBizSort(businessDAO.findMaxSort());
            config.setBizImageId(ctpBizConfig.getBizImageId());
            config.setBizCreateType(BizEnums.BizCreateSourceType.SelfCreate.getKey());
            config.setBizVersion(1);
            //蓝蛋数据
            config.setBizSourceInfo(BizEgg.encodeEggId(AppContext.currentUserId(), AppContext.currentUserName(), config.getName(),
                    config.getId().toString()));
            orgRole = new V3xOrgRole();
            orgRole.setId(config.getMenuId());
            orgRole.setName(config.getRoleName());
            orgRole.setCode(config.getMenuId().toString());
            orgRole.setCreateTime(DateUtil.currentTimestamp());
            appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Biz_New, AppContext.currentUserName(), config.getName());
            logger.info(ResourceUtil.getString("appLog.action.211", AppContext.currentUserName(), config.getName()));
        } else {
            //修改
            config = findBizConfigById(ctpBizConfig.getId());
            config.setUpdateDate(DateUtil.currentDate());
            config.setName(ctpBizConfig.getName());
            config.setBizMerge(ctpBizConfig.getBizMerge());
            config.setBizMergeName(ctpBizConfig.getBizMergeName());
            config.setBizEdocMerge(ctpBizConfig.getBizEdocMerge());
            config.setBizEdocMergeName(ctpBizConfig.getBizEdocMergeName());
            config.setBizImageId(ctpBizConfig.getBizImageId());
            
            config.setCreateUser(ctpBizConfig.getCreateUser());
            // The role is found by the menu id, because the role was created with that id.
            orgRole = orgManager.getRoleById(config.getMenuId());
            orgRole.setName(config.getRoleName());

            orgRole.setUpdateTime(DateUtil.currentTimestamp());
            appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Biz_Edit, AppContext.currentUserName(), config.getName());
            logger.info(ResourceUtil.getString("appLog.action.212", AppContext.currentUserName(), config.getName()));
        }
        // These three assignments apply to both paths. Saving always sets the state to Activated
        // and moves the config into the current user's account.
        config.setMobileBizConfig(ctpBizConfig.getMobileBizConfig());
        config.setBizState(BizEnums.BizState.Activated.getKey());
        config.setOrgAccountId(AppContext.currentAccountId());
        FileManager fileManager = (FileManager) AppContext.getBean("fileManager");
        orgRole.setBond(OrgConstants.ROLE_BOND.BUSINESS.ordinal());
        // The root menu has parentId 0, which getConfigItem uses to exclude it from the items.
        // ext2 is "1" here and "2" on every child menu built below.
        PrivMenuBO menuBO = new PrivMenuBO();
        menuBO.setId(config.getMenuId());
        menuBO.setName(config.getName());
        menuBO.setParentId(0l);
        menuBO.setCreatedate(DateUtil.currentTimestamp());
        menuBO.setExt2("1");
        menuBO.setExt12(-1);
        menuBO.setSortid(config.getBizSort());
        // With an image, the icon URL points at the uploaded file and includes its create date.
        // Otherwise the common icon is used.
        if (config.getBizImageId() != null) {
            Date date = fileManager.getV3XFile(config.getBizImageId()).getCreateDate();
            menuBO.setIcon("/fileUpload.do?method=showRTE&fileId=" + config.getBizImageId()
                    + "&createDate=" + DateUtil.format(date) + "&type=image ");
        } else {
            menuBO.setIcon("common.png");
        }

        getConfigItem(config, ctpBizConfig);
        
        //排序
        sortMobileMenu(config, ctpBizConfig);

        // The root menu goes first, followed by the children in the order getConfigItem produced.
        List<PrivMenuBO> list = new ArrayList<PrivMenuBO>();
        list.add(menuBO);
        List<PrivMenuBO> bos = config.getMenuList();
        list.addAll(bos);
        // sendMsg reads the previous authority value from config. It must run before the reload at
        // the end, which replaces that value with the new grants.
        sendMsg(ctpBizConfig, config);
        // The same authority string is used for both the role grants and the customised menus of
        // the root menu id.
        privilegeManager.insertMenus(list, orgRole, (String) ctpBizConfig.getExtraAttr("BIZ_AUTHORITY_VALUE"), true);
        privilegeManager.insertCustomizeMenus((String) ctpBizConfig.getExtraAttr("BIZ_AUTHORITY_VALUE"), config.getMenuId());

        businessDAO.saveOrUpdateBizConfig(config.getConfig());
        
        // The config is reloaded from the DAO so that its items come from the stored menus rather
        // than the request. The bean from the cache is then used for the notifications below.
        addCache(initConfigBean(config.getId()));
        config = findBizConfigById(config.getId());
        formCacheManager.sendNotification(config.getId(), FormCache.FormCacheType.FromBizConfig_Reload);
        String auth = config.getAuthText();
        // An empty grant list is logged as the localised "none" label.
        if (Strings.isBlank(auth)) {
            auth = ResourceUtil.getString("common.none");//"无"
        }
        logger.info(ResourceUtil.getString("appLog.action.214", config.getName(), auth));
        appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Biz_Auth, config.getName(), auth);
        privilegeMenuManager.updateBiz();
        
        // The event carries only this config. The handle type tells listeners whether it was
        // created or updated, and it is dispatched only after the transaction commits.
        List<BizConfigBean> eventConfigList = new ArrayList<BizConfigBean>();
        eventConfigList.add(config);
        //业务配置修改事件
        CtpBizConfigChangeEvent changeEvent = new CtpBizConfigChangeEvent(this);
        changeEvent.setBizConfigBeanList(eventConfigList);
        changeEvent.setHandleType("true".equals(isNew) ? "new" : "update");
        EventDispatcher.fireEventAfterCommit(changeEvent);
    }
    
    /**
     * Reorders the submitted mobile menu list to follow the item order that getConfigItem built
     * from the PC page. It then writes the result back as mobile XML.
     */
    private void sortMobileMenu(BizConfigBean config, CtpBizConfig ctpBizConfig)
            throws BusinessException {

        // 保存分级目录顺序
        BizConfigMobileBean bizConfigMobileBean = (BizConfigMobileBean) ctpBizConfig
                .getExtraAttr("bizConfigMobileBean");

        // Without a submitted mobile bean, or with an empty menu list, the mobile XML set earlier
        // in the save stays as it was.
        if (bizConfigMobileBean != null) {
            List<BizConfigMobileMenuBean> mobileMenus = bizConfigMobileBean.getMenuList();

            if (mobileMenus != null && !mobileMenus.isEmpty()) {
                //生成新的顺序，此顺序PC端已经都排好了，所以挨个取出来就可以了。
                LinkedList<BizConfigMobileMenuBean> newMobileMenus = new LinkedList<BizConfigMobileMenuBean>();
                BizConfigBean tempBizConfig = new BizConfigBean();
                tempBizConfig.setId(config.getId());
                tempBizConfig.setBizConfigMobileBean(bizConfigMobileBean);
                List<CtpBizConfigItem> items = config.getItems();
                // The outer loop runs over items, so the new list follows item order. Each item
                // takes the first mobile menu with a matching menu id, and mobile menus that match
                // no item are left out.
                for (CtpBizConfigItem item : items) {
                    for (BizConfigMobileMenuBean mobileMenuBean : mobileMenus) {
                        if (mobileMenuBean.getMenuId() == item.getMenuId()) {
                            newMobileMenus.add(mobileMenuBean);
                            break;
                        }
                    }
                }
                //根据PC页面排序重排
                bizConfigMobileBean.setMenuList(newMobileMenus);
                config.setMobileBizConfig(tempBizConfig.getXmlString());
            }
        }

    }

    /**
     * Stores an imported config. It gets a fresh menu and role id, no image, inactive state and
     * the Import create type. Its menus are built from the imported items, and it returns the
     * config as reloaded into the cache.
     */
    public BizConfigBean doSave4BizImport(CtpBizConfig config, List<CtpBizConfigItem> items) throws BusinessException {
        config.setMenuId(UUIDLong.longUUID());
        config.setCreateDate(DateUtil.currentDate());
        config.setCreateUser(AppContext.currentUserId());
        config.setUpdateDate(DateUtil.currentDate());
        config.setBizSort(businessDAO.findMaxSort());
        config.setBizImageId(null);
        config.setBizState(BizEnums.BizState.inactive.getKey());
        config.setBizCreateType(BizEnums.BizCreateSourceType.Import.getKey());
        config.setOrgAccountId(AppContext.currentAccountId());
        config.setBizVersion(1);
        // The imported mobile XML is parsed, adjusted and serialised again. A custom setting of 2
        // becomes 1 with the first system image as the ad image, and every mobile menu gets its
        // default icon.
        if(Strings.isNotBlank(config.getMobileBizConfig())){
            BizConfigBean bizConfigBean = new BizConfigBean(config);
            bizConfigBean.setItems(items);
            bizConfigBean.loadFromXml(config.getMobileBizConfig());
            BizConfigMobileBean mobileBean=bizConfigBean.getBizConfigMobileBean();
            if(mobileBean!=null){
                if(mobileBean.getCustom()==2){
                    mobileBean.setCustom(1);
                    mobileBean.setAdImageId(Enums.SystemImage.image1.getKey());
                }
                for(BizConfigMobileMenuBean menuBean:mobileBean.getMenuList()){
                    menuBean.setDefaultIconId();
                }
            }
            config.setMobileBizConfig(bizConfigBean.getXmlString());
        }
        // The role shares the new menu id, as in doSaveOrUpdateBizConfig, and is created enabled.
        V3xOrgRole orgRole = new V3xOrgRole();
        orgRole.setId(config.getMenuId());
        orgRole.setName(config.getRoleName());
        orgRole.setCode(config.getMenuId().toString());
        orgRole.setCreateTime(DateUtil.currentTimestamp());
        orgRole.setBond(OrgConstants.ROLE_BOND.BUSINESS.ordinal());
        orgRole.setEnabled(true);
        
        PrivMenuBO menuBO = new PrivMenuBO();
        menuBO.setId(config.getMenuId());
        menuBO.setName(config.getName());
        menuBO.setParentId(0l);
        menuBO.setCreatedate(DateUtil.currentTimestamp());
        menuBO.setExt2("1");
        menuBO.setExt12(-1);
        menuBO.setSortid(config.getBizSort());
        menuBO.setIcon("common.png");
        
        List<PrivMenuBO> list = new ArrayList<PrivMenuBO>();
        list.add(menuBO);
        // parentId starts at the root menu. Each category item becomes the parent of the items
        // after it and is itself placed under the root. For items [catgA, flow1, catgB, flow2],
        // flow1 ends up under catgA and flow2 under catgB.
        long parentId = config.getMenuId();
        // Child sort numbers start at 990 and rise by one for each menu added, merged menus
        // included.
        int sort = 990;
        boolean isMerge = true;
        boolean isEdocMerge = true;
        // Merged flow menus are generated here only when the thread context flag isImpBiz is the
        // string "true".
        boolean isImpBiz = "true".equals(String.valueOf(AppContext.getThreadContext("isImpBiz")));
        for (CtpBizConfigItem bizConfigItem : items) {
            // The item's own PrivMenuBO is reused and overwritten with the new parent, URL, sort
            // and level.
            PrivMenuBO tempMenuBO = bizConfigItem.getPrivMenuBO();
            tempMenuBO.setId(bizConfigItem.getMenuId());
            tempMenuBO.setName(bizConfigItem.getName());
            tempMenuBO.setParentId(parentId);
            tempMenuBO.setUrl(getAction(bizConfigItem, config));
            tempMenuBO.setSortid(sort);
            tempMenuBO.setExt2("2");
            Enums.SourceType sourceType = Enums.SourceType.getEnumByKey(bizConfigItem.getSourceType());
            if(sourceType != null){
                // Types that do not need import are skipped before the menu is added, so they take
                // no sort number. The fields just set on their menu object stay set.
                if(!sourceType.isNeedImport()){//不需要导入的类型跳过
                    continue;
                }
                tempMenuBO.setIcon(sourceType.getIcon());
            }else{
                tempMenuBO.setIcon("common.png");
            }
            if (bizConfigItem.getSourceType() == Enums.SourceType.SOURCE_TYPE_CATG.getKey()) {
                parentId = tempMenuBO.getId();
                tempMenuBO.setParentId(config.getMenuId());
            }
            // At most one merged flow menu is generated. It goes before the first flow-template
            // item whose flow menu type is 2, and isMerge then blocks any further ones.
            if(isImpBiz && config.getBizMerge()==1 && isMerge && bizConfigItem.getSourceType()==Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey()&&bizConfigItem.getFlowMenuType()==2){
                PrivMenuBO privMenuBO = new PrivMenuBO();
                privMenuBO.setId(UUIDLong.longUUID());
                privMenuBO.setName(config.getBizMergeName());
                privMenuBO.setExt12(bizConfigItem.getSourceType());
                privMenuBO.setExt14(bizConfigItem.getFlowMenuType());
                privMenuBO.setExt17(0L);
                privMenuBO.setExt18(0L);
                privMenuBO.setExt13(bizConfigItem.getSortId());
                privMenuBO.setParentId(parentId);
                privMenuBO.setUrl(BizUtil.getAction( config.getMenuId(), bizConfigItem.getFlowMenuType(), bizConfigItem.getSourceType(), 0L, 0L,config.getName(),config.getBizMergeName()));
                privMenuBO.setSortid(sort);
                privMenuBO.setExt2("2");
                BusinessSourceTypeManager manager = BizUtil.getSourceTypeFromConfigItem(bizConfigItem);
                privMenuBO.setIcon(manager.getIcon());
                list.add(privMenuBO);
                
                isMerge = false;
                // The edoc counterpart creates one merged menu before the first of the four govdoc
                // source types with flow menu type 2.
                sort++;
            }else if(config.getBizEdocMerge() != null && config.getBizEdocMerge()==1 && isEdocMerge && ( bizConfigItem.getSourceType()==Enums.SourceType.SOURCE_TYPE_GOVDOCEXCHANGE.getKey()  
                    || bizConfigItem.getSourceType()==Enums.SourceType.SOURCE_TYPE_GOVDOCREC.getKey()  
                    || bizConfigItem.getSourceType()==Enums.SourceType.SOURCE_TYPE_GOVDOCSEND.getKey()  
                    || bizConfigItem.getSourceType()==Enums.SourceType.SOURCE_TYPE_GOVDOCSIGN.getKey() )
                    &&bizConfigItem.getFlowMenuType()==2){
                PrivMenuBO privMenuBO = new PrivMenuBO();
                privMenuBO.setId(UUIDLong.longUUID());
                privMenuBO.setName(config.getBizEdocMergeName());
                privMenuBO.setExt12(bizConfigItem.getSourceType());
                privMenuBO.setExt14(bizConfigItem.getFlowMenuType());
                privMenuBO.setExt17(0L);
                privMenuBO.setExt18(0L);
                privMenuBO.setExt13(bizConfigItem.getSortId());
                privMenuBO.setParentId(parentId);
                privMenuBO.setUrl(BizUtil.getAction( config.getMenuId(), bizConfigItem.getFlowMenuType(), bizConfigItem.getSourceType(), 0L, 0L,config.getName(),config.getBizEdocMergeName()));
                privMenuBO.setSortid(sort);
                privMenuBO.setExt2("2");
                BusinessSourceTypeManager manager = BizUtil.getSourceTypeFromConfigItem(bizConfigItem);
                privMenuBO.setIcon(manager.getIcon());
                list.add(privMenuBO);
                
                sort++;
                isEdocMerge = false;
            }
            list.add(tempMenuBO);
            sort++;
        }
        // Imported menus are written with an empty authority string, so the new role starts with
        // no holders.
        privilegeManager.insertMenus(list, orgRole, "");
        businessDAO.saveOrUpdateBizConfig(config);
        addCache(initConfigBean(config.getId()));
        return findBizConfigById(config.getId());
    }

    /**
     * Sends share and unshare messages from the difference between the old and new grants, each
     * expanded to member ids. With old {1,2} and new {2,3}, member 3 is told of the share and
     * member 1 of the cancellation. A null biz means the new grant set is empty.
     */
    private void sendMsg(CtpBizConfig biz, BizConfigBean oldBiz) throws BusinessException {
        String oldAuth = "";
        if (oldBiz != null) {
            oldAuth = oldBiz.getAuthValue();
        }
        String newAuth;
        if (biz == null) {
            newAuth = "";
            // On delete, the old config also supplies the name and id for the messages.
            biz = oldBiz;
        } else {
            newAuth = (String) biz.getExtraAttr("BIZ_AUTHORITY_VALUE");
        }
        Set<Long> oldShareIds = getAuthIds(oldAuth);
        Set<Long> newShareIds = getAuthIds(newAuth);
        List<Long> sharersAdded = Strings.getAddedCollection(oldShareIds, newShareIds);
        List<Long> sharersReduced = Strings.getReducedCollection(oldShareIds, newShareIds);

        if (Strings.isNotEmpty(sharersAdded)) {
            //被共享
            sharersAdded.remove(AppContext.currentUserId());
            userMessageManager.sendSystemMessage(MessageContent.get("formbizconfig.share.biz", AppContext.currentUserName(), biz.getName()),
                    ApplicationCategoryEnum.form, AppContext.currentUserId(), MessageReceiver.get(biz.getId(), sharersAdded),
                    new Object[] { biz.getId() });
        }
        if (Strings.isNotEmpty(sharersReduced)) {
            sharersReduced.remove(AppContext.currentUserId());
            //被取消共享
            userMessageManager.sendSystemMessage(MessageContent.get("formbizconfig.sharecancel.biz", AppContext.currentUserName(),
                    biz.getName()), ApplicationCategoryEnum.form, AppContext.currentUserId(), MessageReceiver.get(biz.getId(), sharersReduced),
                    new Object[] { biz.getId() });
        }
    }

    /**
     * Parses "type|id,type|id" into the ids of every member covered by each entity. Members
     * covered more than once appear once, because a set is used. A blank string gives an empty
     * set.
     */
    private Set<Long> getAuthIds(String auth) throws BusinessException {
        Set<Long> set = new HashSet<Long>();
        if (Strings.isBlank(auth)) {
            return set;
        }
        String[] authId = auth.split(",");
        for (String string : authId) {
            String[] sectionRight = string.split("\\|");
            List<V3xOrgMember> members = orgManager.getMembersByType(sectionRight[0], sectionRight[1]);
            set.addAll(OrgHelper.getEntityIds2(members));
        }
        return set;
    }

    /**
     * Rebuilds the items and child menus from parallel request arrays that share index i. The
     * names array sets the count, and every other array must be at least that long and hold
     * numbers. With no names, both lists become empty and replace the old ones.
     */
    private void getConfigItem(BizConfigBean biz, CtpBizConfig oldBiz) throws BusinessException {
        String[] sourceTypeAry = (String[]) oldBiz.getExtraAttr("BIZ_CONFIG_SOURCE_TYPE_ARRAY");
        String[] sourceIdAry = (String[]) oldBiz.getExtraAttr("BIZ_CONFIG_SOURCE_ID_ARRAY");
        String[] bizConfigItemNameAry = (String[]) oldBiz.getExtraAttr("BIZ_CONFIG_MENU_NAME_ARRAY");
        String[] formAppmainIdAry = (String[]) oldBiz.getExtraAttr("BIZ_CONFIG_FORM_ID_ARRAY");
        String[] flowMenuTypeNameAry = (String[]) oldBiz.getExtraAttr("BIZ_CONFIG_MENU_TYPE_ARRAY");//流程菜单类型
        String[] menuIdAry = (String[]) oldBiz.getExtraAttr("BIZ_CONFIG_MENU_ID_ARRAY");
        List<CtpBizConfigItem> list = new ArrayList<CtpBizConfigItem>();
        List<PrivMenuBO> bos = new ArrayList<PrivMenuBO>();
        long parentId = biz.getMenuId();
        boolean isEdocMerge = true;
        if (null != bizConfigItemNameAry && 0 != bizConfigItemNameAry.length) {
            // Sort numbers start at 990. An item's sortId is taken before any merged menu advances
            // the counter.
            int sort = 990;
            boolean isMerge = true;
            for (int i = 0, j = bizConfigItemNameAry.length; i < j; i++) {
                CtpBizConfigItem bizConfigItem = new CtpBizConfigItem();
                bizConfigItem.setNewId();
                bizConfigItem.setBizConfigId(biz.getId());
                bizConfigItem.setName(bizConfigItemNameAry[i]);
                bizConfigItem.setFlowMenuType(Integer.parseInt(flowMenuTypeNameAry[i]));
                bizConfigItem.setSourceType(Integer.parseInt(sourceTypeAry[i]));
                bizConfigItem.setSourceId(Long.parseLong(sourceIdAry[i]));
                bizConfigItem.setFormAppmainId(Long.parseLong(formAppmainIdAry[i]));
                bizConfigItem.setMenuId(Long.parseLong(menuIdAry[i]));
                bizConfigItem.setSortId(sort);//排序号从990开始
                list.add(bizConfigItem);
                BusinessSourceTypeManager manager = BizUtil.getSourceTypeFromConfigItem(bizConfigItem);
                // Before the first flow-template item with menu type 2, a merged flow menu is
                // added once. For that item at sort 990, the merged menu gets sortid 990 and ext13
                // 990, and the item's menu then gets 991.
                if(biz.getBizMerge()==1&&isMerge&&bizConfigItem.getSourceType()==Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey()&&bizConfigItem.getFlowMenuType()==2){
                    PrivMenuBO privMenuBO = new PrivMenuBO();
                    privMenuBO.setId(UUIDLong.longUUID());
                    privMenuBO.setName(biz.getBizMergeName());
                    privMenuBO.setExt12(bizConfigItem.getSourceType());
                    privMenuBO.setExt14(bizConfigItem.getFlowMenuType());
                    privMenuBO.setExt17(0L);
                    privMenuBO.setExt18(0L);
                    privMenuBO.setExt13(bizConfigItem.getSortId());
                    // ext17 and ext18 are 0 on merged menus, which is how getConfigItem(List,
                    // CtpBizConfig) later recognises and skips them.
                    privMenuBO.setParentId(parentId);
                    privMenuBO.setUrl(BizUtil.getAction( biz.getMenuId(), bizConfigItem.getFlowMenuType(), bizConfigItem.getSourceType(), 0L, 0L,biz.getName(),biz.getBizMergeName()));
                    privMenuBO.setSortid(sort);
                    privMenuBO.setExt2("2");
                    privMenuBO.setIcon(manager.getIcon());
                    bos.add(privMenuBO);
                    sort++;
                    isMerge = false;
                }else if(biz.getBizEdocMerge()!=null && biz.getBizEdocMerge()==1 && bizConfigItem.getSourceType()!=Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey()&& isEdocMerge&&bizConfigItem.getFlowMenuType()==2){
                    PrivMenuBO privMenuBO = new PrivMenuBO();
                    privMenuBO.setId(UUIDLong.longUUID());
                    privMenuBO.setName(biz.getBizEdocMergeName());
                    privMenuBO.setExt12(bizConfigItem.getSourceType());
                    privMenuBO.setExt14(bizConfigItem.getFlowMenuType());
                    privMenuBO.setExt17(0L);
                    privMenuBO.setExt18(0L);
                    privMenuBO.setExt13(bizConfigItem.getSortId());
                    privMenuBO.setParentId(parentId);
                    privMenuBO.setUrl(BizUtil.getAction( biz.getMenuId(), bizConfigItem.getFlowMenuType(), bizConfigItem.getSourceType(), 0L, 0L,biz.getName(),biz.getBizEdocMergeName()));
                    privMenuBO.setSortid(sort);
                    privMenuBO.setExt2("2");
                    privMenuBO.setIcon(manager.getIcon());
                    bos.add(privMenuBO);
                    sort++;
                    isEdocMerge = false;
                }
                
                // The item's own menu takes the item's menu id. Its URL and icon come from the
                // source type manager chosen for the item.
                PrivMenuBO menuBO = bizConfigItem.getPrivMenuBO();
                menuBO.setId(bizConfigItem.getMenuId());
                menuBO.setName(bizConfigItem.getName());
                menuBO.setParentId(parentId);
                menuBO.setUrl(manager.getMenuURL(bizConfigItem, biz));
                menuBO.setSortid(sort);
                menuBO.setExt2("2");
                bos.add(menuBO);
                menuBO.setIcon(manager.getIcon());
                // A category item is placed under the root, and later items are placed under it.
                if (bizConfigItem.getSourceType() == Enums.SourceType.SOURCE_TYPE_CATG.getKey()) {
                    parentId = menuBO.getId();
                    menuBO.setParentId(biz.getMenuId());
                }
                sort++;
            }
        }
        biz.setMenuList(bos);
        biz.setItems(list);
    }

    /**
     * Deletes configs and everything tied to them. For each found id it logs the deletion, removes
     * the role links and privilege data, notifies sharers and evicts the config from both caches.
     * The rows and roles are then deleted in bulk.
     */
    public void deleteBizConfig(List<Long> bizConfigIds) throws BusinessException {
        if (bizConfigIds == null || bizConfigIds.isEmpty()) {
            return;
        }
        List<Long> ids = new ArrayList<Long>();
        for (Long bizConfigId : bizConfigIds) {
            if (bizConfigId == null) {
                continue;
            }
            // Ids with no config are skipped here but are still passed to the bulk DAO delete
            // below.
            BizConfigBean bizConfigItem = findBizConfigById(bizConfigId);
            if (bizConfigItem == null) {
                continue;
            }
            ids.add(bizConfigItem.getMenuId());
            appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Biz_Delete, AppContext.currentUserName(), bizConfigItem.getName());
            logger.info(ResourceUtil.getString("appLog.action.213", AppContext.currentUserName(), bizConfigItem.getName()));
            orgManagerDirect.deleteRole2Entity(bizConfigItem.getMenuId(), null, null);
            privilegeManager.cleanFormPrivData(bizConfigItem.getMenuId());
            // With a null new config, every current sharer receives a cancellation message.
            sendMsg(null, bizConfigItem);
            CONFIG_MAP.remove(bizConfigItem.getId());
            MENU_MAP.remove(bizConfigItem.getMenuId());
        }
        businessDAO.deleteBizConfig(bizConfigIds);
        // Only roles of configs that were found are deleted, because ids holds their menu ids,
        // which are also the role ids.
        roleManager.deleteRole(ids.toArray(new Long[ids.size()]));
        privilegeMenuManager.updateBiz();
    }

    @Override
    public void deleteFormBeanInBizConfig(Long bizConfigId) throws BusinessException {
        List<FormBean> formBeans = getFormBeansFromBizConfig(bizConfigId, true, true);
        StringBuilder sb = new StringBuilder();
        Set<Long> enumIds = new HashSet<Long>();
        for (FormBean fb : formBeans) {
            if (fb == null) {
                continue;
            }
            sb.append(fb.getId()).append(",");
            enumIds.addAll(fb.getAllEnumIds());
        }
        String ids = sb.toString();
        // Drops the trailing comma so the id list reads like "11,22".
        if (sb.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        if (ids.length() > 0) {
            formListManager.deleteForms(ids);
        }
        if (Strings.isNotEmpty(enumIds)) {
            for (Long id : enumIds) {
                CtpEnumBean enumBean = enumManagerNew.getEnum(id);
                if (enumBean != null && enumBean.getEnumtype() != 1) {
                    enumManagerNew.deleteEnum(id);
                }
            }
        }
    }

    public boolean checkBizConfigMenuId(Long menuId) throws BusinessException {
        // Checks only the cache, so a config that exists but has not been loaded yet reports
        // false.
        return MENU_MAP.contains(menuId);
    }

    @CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.FormAdmin })
    public boolean checkBizConfigName(String name, String id) throws BusinessException {
        // Returns true when the DAO finds at least one config with this name in the current
        // account. The id is passed along to that query.
        List<Long> result = businessDAO.findBizConfigsByName(name, AppContext.currentAccountId(), id);
        if (result != null && result.size() >= 1) {
            return true;
        }
        return false;
    }

    /**
     * Builds the menu URL from the config's menu id and name and the item's type, source and form.
     */
    public String getAction(CtpBizConfigItem bizConfigItem, CtpBizConfig bizConfig) {
        return BizUtil.getAction(bizConfig.getMenuId(), bizConfigItem.getFlowMenuType(), bizConfigItem.getSourceType(),
                bizConfigItem.getSourceId(), bizConfigItem.getFormAppmainId(), bizConfig.getName(), bizConfigItem.getName());
    }

    /**
     * Lists entries that can be picked for a config: flow templates, form bindings shared with the
     * user's org domains, and non-flow templates of usable forms. Ids are de-duplicated across all
     * sources through boIds, and category nodes are added in front of the entries.
     */
    public List<FormAppBO> getTemplateList(User user, String condition, String textfield, boolean isAll) throws BusinessException {
        List<FormAppBO> list = new ArrayList<FormAppBO>();
        // Insertion-ordered sets keep entries in discovery order while dropping duplicates.
        Set<CtpTemplate> templates = new LinkedHashSet<CtpTemplate>();//去重
        Set<Long> boIds = new LinkedHashSet<Long>();//去重
        Map<String, CtpTemplateCategory> catgMap = new HashMap<String, CtpTemplateCategory>();
        // Only isAll adds account-wide system templates and the bindings granted to the user's org
        // domains.
        if (isAll) {
            List<ModuleType> modus = new ArrayList<ModuleType>();
            modus.add(ModuleType.form);
            List<CtpTemplate> temp = templateManager.getSystemTemplatesByMaxAcl(user.getLoginAccount(), modus);
            templates.addAll(temp);

            if (Strings.isNotBlank(condition)) {
                for (CtpTemplate ctpTemplate : temp) {
                    if (Strings.isNotBlank(condition) && TemplateEnum.searchCondtion.categoryId.name().equals(condition)) {
                        // The parse result is unused. A non-numeric textfield throws here before
                        // any filtering.
                        Long.parseLong(textfield);
                        // searchByCatg compares category names, not ids, so templates in a
                        // different category with the same name are kept.
                        if(!searchByCatg(textfield, ctpTemplate.getCategoryId())){
                        	templates.remove(ctpTemplate);
                        }
                    }

                    if (Strings.isNotBlank(condition) && TemplateEnum.searchCondtion.subject.name().equals(condition)
                            && !ctpTemplate.getSubject().contains(textfield)) {
                        templates.remove(ctpTemplate);
                    }
                }
            }

            // The user's domain ids cover account, member, department, level, post and team, and
            // these ids select the form bindings shared with them.
            String[] orgType = { Enums.FormModuleAuthOrgType.Account.getText(), Enums.FormModuleAuthOrgType.Member.getText(),
                    Enums.FormModuleAuthOrgType.Department.getText(), Enums.FormModuleAuthOrgType.Level.getText(),
                    Enums.FormModuleAuthOrgType.Post.getText(), Enums.FormModuleAuthOrgType.Team.getText() };
            List<Long> orgs = orgManager.getUserDomainIDs(AppContext.currentUserId(), orgType);
            List<FormModuleAuth> auths = formAuthModuleDAO.selectModuleAuthByOrgList(Enums.FormModuleAuthModuleType.BindAppForm, orgs);
            if (Strings.isNotEmpty(auths)) {
                for (FormModuleAuth formModuleAuth : auths) {
                    FormBean formBean = formCacheManager.getForm(formModuleAuth.getFormId());
                    if (null == formBean) {
                        continue;
                    }
                    if (Strings.isNotBlank(condition) && TemplateEnum.searchCondtion.categoryId.name().equals(condition)
                            && !searchByCatg(textfield, formBean.getCategoryId())) {
                    	continue;
                    }
                    // The module id of the auth row picks which bind entry of the form is offered.
                    FormBindAuthBean bindAuthBean = formBean.getBind().getFormBindAuthBean(formModuleAuth.getModuleId().toString());
                    if (Strings.isNotBlank(condition) && TemplateEnum.searchCondtion.subject.name().equals(condition)) {
                        if (bindAuthBean.getName().indexOf(textfield) == -1){
                            continue;
                        }
                    }
                    // The id is marked as seen before the category check, so an entry dropped
                    // because its category is missing is not offered later by another source.
                    if (!boIds.add(bindAuthBean.getId())) {
                        continue;
                    }
                    CtpTemplateCategory category = templateManager.getCtpTemplateCategory(formBean.getCategoryId());
                    if (category == null)
                        continue;
                    FormAppBO bo = new FormAppBO();
                    bo.setId(bindAuthBean.getId().toString());
                    bo.setSourceValue(bindAuthBean.getId());
                    bo.setCategoryId(category.getName());
                    bo.setFormAppmainId(formBean.getId());
                    bo.setName(bindAuthBean.getName());
                    // Only baseInfo and manageInfo forms get a source type here. Other form types
                    // leave it unset.
                    if (Enums.FormType.baseInfo.getKey() == formBean.getFormType()) {
                        bo.setSourceType(Enums.SourceType.SOURCE_TYPE_BASEDATA.getKey());
                    } else if (Enums.FormType.manageInfo.getKey() == formBean.getFormType()) {
                        bo.setSourceType(Enums.SourceType.SOURCE_TYPE_INFOMANAGE.getKey());
                    }
                    catgMap.put(category.getName(), category);
                    list.add(bo);
                }
            }
        }
        
        List<FormBean> formBeans = getFormBenaList(user, isAll);
        // This filter keeps forms whose category id equals the parsed id exactly, unlike the
        // name-based matching above.
        if (Strings.isNotBlank(condition) && TemplateEnum.searchCondtion.categoryId.name().equals(condition)) {
            long catgid = Long.parseLong(textfield);
            formBeans =	this.getFormBeanList(catgid,formBeans);
        }

        // System form templates for the current user are added in every mode. They are filtered by
        // category id or subject when a condition is given.
        List<CtpTemplate> tempTemplates = templateManager.getSystemFormTemplates(AppContext.currentUserId());
        if (Strings.isNotEmpty(tempTemplates)) {
            if (Strings.isNotBlank(condition)) {
                for (CtpTemplate ctpTemplate : tempTemplates) {
                    if (TemplateEnum.searchCondtion.categoryId.name().equals(condition)) {
                        long catgid = Long.parseLong(textfield);
                        if (ctpTemplate.getCategoryId() != catgid)
                            continue;
                    }
                    if (TemplateEnum.searchCondtion.subject.name().equals(condition) && !ctpTemplate.getSubject().contains(textfield)) {
                        continue;
                    }
                    templates.add(ctpTemplate);
                }
            } else {
                templates.addAll(tempTemplates);
            }
        }
        if (null != formBeans) {
            for (FormBean formBean : formBeans) {
                FormBindBean bindBean = formBean.getBind();
                // Each form's non-flow bind templates become entries, de-duplicated by template
                // id.
                Map<String, FormBindAuthBean> unTemplates = bindBean.getUnFlowTemplateMap();
                for (Map.Entry<String, FormBindAuthBean> entry : unTemplates.entrySet()) {
                    FormBindAuthBean template = entry.getValue();
                    if (!boIds.add(template.getId())) {
                        continue;
                    }
                    if (Strings.isNotBlank(condition) && TemplateEnum.searchCondtion.subject.name().equals(condition)
                            && !template.getName().contains(textfield)) {
                        continue;
                    }
                    CtpTemplateCategory category = templateManager.getCtpTemplateCategory(formBean.getCategoryId());
                    if (category == null) {
                        continue;
                    }
                    FormAppBO bo = new FormAppBO();
                    bo.setId(template.getId().toString());
                    bo.setSourceValue(template.getId());
                    bo.setCategoryId(category.getName());
                    bo.setFormAppmainId(formBean.getId());
                    bo.setName(template.getName());
                    if (Enums.FormType.baseInfo.getKey() == formBean.getFormType()) {
                        bo.setSourceType(Enums.SourceType.SOURCE_TYPE_BASEDATA.getKey());
                    } else if (Enums.FormType.manageInfo.getKey() == formBean.getFormType()) {
                        bo.setSourceType(Enums.SourceType.SOURCE_TYPE_INFOMANAGE.getKey());
                    }
                    catgMap.put(category.getName(), category);
                    list.add(bo);
                }
            }
        }
        // Every collected template becomes a flow-template entry. Its form is found through the
        // template's content, and the template is dropped when that form is not enabled.
        for (CtpTemplate template : templates) {
            if (!boIds.add(template.getId())) {
                continue;
            }
            CtpTemplateCategory category = templateManager.getCtpTemplateCategory(template.getCategoryId());
            if (category == null) {
                continue;
            }
            Long formId = getFormIdByTemplate(template);
            if (!formCacheManager.isEnabled(formId))
                continue;
            catgMap.put(category.getName(), category);
            FormAppBO bo = new FormAppBO();
            bo.setId(template.getId().toString());
            bo.setSourceValue(template.getId());
            bo.setName(template.getSubject());
            bo.setCategoryId(category.getName());
            bo.setFormAppmainId(formId);
            bo.setSourceType(Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey());
            list.add(bo);
        }
        // The same map is passed as both arguments, so categories seen here also count as already
        // present when parents are added.
        getCategoryBO(catgMap, list, catgMap);
        return list;
    }
    
    /**
     * Parses the category id and delegates. A non-numeric value throws NumberFormatException.
     */
    private boolean searchByCatg(String catgId,Long catg) throws BusinessException{
    	Long catgS = Long.parseLong(catgId);
    	return searchByCatg(catgS, catg);
    }
    
    /**
     * Two categories match when their names are equal, and both ids must resolve to a category.
     */
    private boolean searchByCatg(Long catgId,Long catg) throws BusinessException{
    	CtpTemplateCategory categoryS = templateManager.getCtpTemplateCategory(catgId);
		CtpTemplateCategory category = templateManager.getCtpTemplateCategory(catg);
		if(categoryS.getName().equals(category.getName())){
			return true;
		}
		return false;
    	
    }

    /**
     * Adds one tree node per category at the front of the list, pointing at the parent category's
     * name or at the form module key. Parents not yet known are collected and handled by a
     * recursive call, which climbs until every ancestor has a node.
     */
    private void getCategoryBO(Map<String, CtpTemplateCategory> catgMap, List<FormAppBO> list, Map<String, CtpTemplateCategory> catgMapAll)
            throws BusinessException {
        Map<String, CtpTemplateCategory> tempMap = new HashMap<String, CtpTemplateCategory>();
        for (Map.Entry<String, CtpTemplateCategory> et : catgMap.entrySet()) {
            CtpTemplateCategory category = et.getValue();
            FormAppBO bo = new FormAppBO();
            //父分类不是表单、协同类型时挂到父分类下
            if (category.getParentId() != null && ModuleType.form.getKey() != category.getParentId()
                    && ModuleType.collaboration.getKey() != category.getParentId()) {
                CtpTemplateCategory parentCategory = templateManager.getCtpTemplateCategory(category.getParentId());
                if (parentCategory != null) {
                    if (!catgMapAll.containsKey(parentCategory.getName())) {
                        tempMap.put(parentCategory.getName(), parentCategory);
                    }
                    bo.setCategoryId(parentCategory.getName());
                } else {
                    bo.setCategoryId(ModuleType.form.getKey() + "");
                }
            } else {
                bo.setCategoryId(ModuleType.form.getKey() + "");
            }
            bo.setId(category.getName());
            bo.setName(ResourceUtil.getString(category.getName()));
            bo.setSourceType(0);
            list.add(0, bo);
        }
        // The new parents are added to catgMapAll only after the loop, so the map being iterated
        // is not changed during iteration. Recursion ends when a pass finds no unknown parent.
        if (!tempMap.isEmpty()) {
            catgMapAll.putAll(tempMap);
            getCategoryBO(tempMap, list, catgMapAll);
        }
    }

    /**
     * Returns enabled forms that are not plan forms. With isAll these are forms whose owner
     * belongs to the user's login account; otherwise only forms the user owns. A null user means
     * the current user.
     */
    private List<FormBean> getFormBenaList(User user, boolean isAll) throws BusinessException {
        if (user == null) {
            user = AppContext.getCurrentUser();
        }
        List<FormBean> list = new ArrayList<FormBean>();
        List<FormBean> formList = formCacheManager.getFormList();
        for (FormBean formBean : formList) {
            if (!formCacheManager.isEnabled(formBean.getId()))
                continue;
            if (formBean.getFormType() == Enums.FormType.planForm.getKey())
                continue;
            if (isAll) {
				// 【需要过滤掉不属于当前单位的模板】
            	V3xOrgMember member = orgManager.getMemberById(formBean.getOwnerId());
            	// A form whose owner cannot be found is left out in the isAll mode.
            	if(member != null && member.getOrgAccountId().equals(user.getLoginAccount()))
            		list.add(formBean);
            } else if(formBean.getOwnerId()== user.getId()){
                list.add(formBean);
            }
        }
        return list;
    }
    
    /**
     * Keeps the forms whose category id equals categoryId.
     */
    private List<FormBean> getFormBeanList(Long categoryId,List<FormBean> formList){
    	List<FormBean> list = new ArrayList<FormBean>();
    	for (FormBean formBean : formList) {
    		if(formBean.getCategoryId() !=categoryId){
    			continue;
    		}
    		list.add(formBean);
    	}
    	return list;
    }

    /**
     * The form id is the content template id of the template's first collaboration content. A
     * template with no content gives 0.
     */
    private Long getFormIdByTemplate(CtpTemplate template) throws BusinessException {
        List<CtpContentAll> list = MainbodyService.getInstance().getContentList(ModuleType.collaboration, template.getId());
        if (Strings.isNotEmpty(list)) {
            CtpContentAll contentAll = MainbodyService.getInstance().getContentList(ModuleType.collaboration, template.getId()).get(0);
            if (null != contentAll) {
                return contentAll.getContentTemplateId();
            }
        }
        return 0L;
    }

    /**
     * Checks which menus of a role the user may use. The role's menus (optionally under subMenuId)
     * go to the checker that BizUtil picks for the role. A missing role or checker gives an empty
     * list and a warning.
     */
    public List<PrivMenuBO> checkMenuAuth(Long roleId, Long subMenuId) throws BusinessException {
        List<PrivMenuBO> menuList = new ArrayList<PrivMenuBO>();
        List<PrivMenuBO> list = privilegeMenuManager.getListByRole(new Long[] { roleId }, subMenuId);
        V3xOrgRole orgRole = orgManager.getRoleById(roleId);
        if (orgRole == null) {
            logger.warn("校验角色菜单权限时，对应的权限不存在：角色id=" + roleId);
            return menuList;
        }
        String authId = BizUtil.getMenuAuthCheckId(roleId, orgRole);
        BizMenuAuthCheckInterface manager = BizUtil.getMenuAuthCheck(authId);
        if (manager == null) {
            logger.warn("校验角色菜单权限时，对应的权限校验实现类不存在：id=" + authId);
            return menuList;
        }
        return manager.checkMenuAuth(list, roleId);
    }

    @Override
    public Map<String, ImagePortletLayout> checkMenuAuthBatch(Set<Integer> menuType, Map<String, List<PrivMenuBO>> roleMenus)
            throws BusinessException {
        return shortCutMenuAuthCheckManager.checkMenuAuthBatch(menuType, roleMenus);
    }

    public List<PrivMenuBO> checkMenuAuth(Long roleId) throws BusinessException {
        // Passes a null sub-menu id, so all menus of the role are checked.
        return checkMenuAuth(roleId, null);
    }

    /**
     * A menu id that is not a role id is checked against the supplied sub-menus with the formBiz
     * checker. A role id is checked like checkMenuAuth, and subMenuList is not used.
     */
    public List<PrivMenuBO> checkMenuAuthForShortCut(Long menuId, List<PrivMenuBO> subMenuList) throws BusinessException {
        List<PrivMenuBO> menuList = new ArrayList<PrivMenuBO>();
        V3xOrgRole orgRole = orgManager.getRoleById(menuId);
        if (orgRole == null) {
            String authId = "formBiz";
            BizMenuAuthCheckInterface manager = BizUtil.getMenuAuthCheck(authId);
            if (manager == null) {
                logger.warn("校验角色菜单权限时，对应的权限校验实现类不存在：id=" + authId);
                return menuList;
            }
            return manager.checkMenuAuth(subMenuList, menuId);
        }else{
            return this.checkMenuAuth(menuId);
        }
    }

    /**
     * Returns the first menu of the role that has a flow-template or govdoc source type, ext17
     * equal to templateId and ext14 equal to 2, or null if none matches. Menus without ext12 are
     * skipped.
     */
    public PrivMenu getPrivResourceByMenuId(Long menuId, Long templateId) throws BusinessException {
        List<PrivMenuBO> list = privilegeMenuManager.getListByRole(new Long[] { menuId });
        for (PrivMenuBO privMenuBO : list) {
            if (privMenuBO.getExt12() == null) {
                continue;
            }
            Enums.SourceType sourceType = Enums.SourceType.getEnumByKey(privMenuBO.getExt12());
            if (Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE != sourceType 
            		&& sourceType != Enums.SourceType.SOURCE_TYPE_GOVDOCSEND
                    && sourceType != Enums.SourceType.SOURCE_TYPE_GOVDOCSIGN
                    && sourceType != Enums.SourceType.SOURCE_TYPE_GOVDOCREC
                    && sourceType != Enums.SourceType.SOURCE_TYPE_GOVDOCEXCHANGE) {
                continue;
            }
            if (privMenuBO.getExt17().equals(templateId) && privMenuBO.getExt14().intValue() == 2) {
                return privMenuBO;
            }
        }
        return null;
    }

    /**
     * Like the template lookup above, but it matches any given source type on ext17 alone, with no
     * ext14 condition.
     */
    public PrivMenu getPrivResourceByMenuId(Long menuId, Long sourceId, Enums.SourceType sourceType) throws BusinessException {
        List<PrivMenuBO> list = privilegeMenuManager.getListByRole(new Long[] { menuId });
        for (PrivMenuBO privMenuBO : list) {
            if (privMenuBO.getExt12() == null) {
                continue;
            }
            Enums.SourceType menuSourType = Enums.SourceType.getEnumByKey(privMenuBO.getExt12());
            if (sourceType == menuSourType) {
                if (privMenuBO.getExt17().equals(sourceId)) {
                    return privMenuBO;
                }
            }
        }
        return null;
    }

    /**
     * For a config's root menu id, returns the first child whose name equals the merged flow or
     * merged edoc name. Otherwise, including when no config has this menu id, the menu is loaded
     * by id.
     */
    public PrivMenu getPrivMenuById(Long menuId) throws BusinessException {
        BizConfigBean configBean = findBizConfigByMenuId(menuId);
        List<PrivMenuBO> menus = configBean == null ? new ArrayList<PrivMenuBO>(0) : configBean.getMenuList();
        for (PrivMenuBO menuBO : menus) {
            if (menuBO.getName().equals(configBean.getBizMergeName())) {
                return menuBO;
            }else if (menuBO.getName().equals(configBean.getBizEdocMergeName())) {
                return menuBO;
            }
        }
        return privilegeMenuManager.findById(menuId);
    }

    public AppLogManager getAppLogManager() {
        return appLogManager;
    }

    public void setAppLogManager(AppLogManager appLogManager) {
        this.appLogManager = appLogManager;
    }

    /**
     * Builds tree nodes for the forms reachable from a config. There is a "son" node per form, a
     * "parent" node per category and its custom ancestors, and roots "1" for edoc and "0" for
     * forms. The edoc root has fixed children for send, receive and sign.
     */
    public List<Map<String, Object>> getFormAndCatgInfoFromBizConfig(Long bizId, boolean needRelation) throws BusinessException {
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        List<FormBean> list = getFormBeansFromBizConfig(bizId, needRelation, false);
        Set<CtpTemplateCategory> categories = new LinkedHashSet<CtpTemplateCategory>();
        boolean hasSend = false;
        boolean hasRec = false;
        boolean hasSign = false;
        boolean hasForm = false;
        for (FormBean formBean : list) {
            CtpTemplateCategory category = templateManager.getCtpTemplateCategory(formBean.getCategoryId());
            // Collects the form's category and, through getParentCategorys, its custom ancestors.
            // The set prevents the same category being emitted twice.
            getParentCategorys(category.getId(), categories);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", formBean.getFormName());
            map.put("formId", formBean.getId().toString());
            map.put("parent", category.getId().toString());
            map.put("state", "" + formBean.getState());
            map.put("value", formBean.getId().toString());
            map.put("type", "son");
            // Exchange forms count as receive forms, so they appear under the receive node. Any
            // type not listed counts as an ordinary form.
            if (formBean.getFormType() == Enums.FormType.govDocSendForm.getKey()) {
                hasSend = true;
            } else if (formBean.getFormType() == Enums.FormType.govDocReceiveForm.getKey()
                    || formBean.getFormType() == Enums.FormType.govDocExchangeForm.getKey()) {
                hasRec = true;
            } else if (formBean.getFormType() == Enums.FormType.govDocSignForm.getKey()) {
                hasSign = true;
            } else {
                hasForm = true;
            }
            results.add(map);
        }
        for (CtpTemplateCategory catg : categories) {
            // The four govdoc module categories get no parent node here. Forms filed directly
            // under them point at the module key, which matches the value of the synthesized
            // govdoc children below.
            if (catg.getId().toString().equals(ModuleType.govdocSend.getKey() + "") || catg.getId().toString().equals(ModuleType.govdocRec.getKey() + "") 
            		|| catg.getId().toString().equals(ModuleType.govdocSign.getKey() + "") || catg.getId().toString().equals(ModuleType.govdocExchange.getKey() + "") ) {
                continue;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", catg.getName());
            map.put("value", catg.getId().toString());
            map.put("parent", catg.getParentId());
            map.put("type", "parent");
            // A category under a govdoc module keeps that module key as parent. One whose parent
            // is form, collaboration or null is placed under the form root "0". Any other keeps
            // its parent category id.
            if (catg.getParentId().toString().equals(ModuleType.govdocSend.getKey() + "") || catg.getParentId().toString().equals(ModuleType.govdocRec.getKey() + "") 
            		|| catg.getParentId().toString().equals(ModuleType.govdocSign.getKey() + "") || catg.getParentId().toString().equals(ModuleType.govdocExchange.getKey() + "") ) {
                map.put("parent", catg.getParentId());
            } else if (!parentCatgIsRoot(catg)) {
                map.put("parent", "0");
            }
            results.add(map);
        }
        // Govdoc children are attached to the edoc root through parent "1", and their values are
        // module keys.
        if (hasSend || hasRec || hasSign) {
            if (hasSend) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", ResourceUtil.getString("templete.category.type.401"));
                map.put("value", ModuleType.govdocSend.getKey());
                map.put("type", "son");
                map.put("parent", "1");
                results.add(map);
            }
            if (hasRec) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", ResourceUtil.getString("templete.category.type.402"));
                map.put("value", ModuleType.govdocRec.getKey());
                map.put("type", "son");
                map.put("parent", "1");
                results.add(map);
            }
            if (hasSign) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", ResourceUtil.getString("templete.category.type.404"));
                map.put("value", ModuleType.govdocSign.getKey());
                map.put("type", "son");
                map.put("parent", "1");
                results.add(map);
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", ResourceUtil.getString("mytemplate.type.edoc"));
            map.put("value", "1");
            map.put("type", "root");
            results.add(map);
        }
        if (hasForm) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", ResourceUtil.getString("form.base.formname.label"));
            map.put("value", "0");
            map.put("type", "root");
            results.add(map);
        }
        return results;
    }

    //非预设的类型，都是根
    private boolean parentCatgIsRoot(CtpTemplateCategory category) {
        // True when the parent is an actual category rather than null or one of the preset form,
        // collaboration or govdoc module keys.
        return category.getParentId() != null && ModuleType.form.getKey() != category.getParentId()
                && ModuleType.collaboration.getKey() != category.getParentId() && ModuleType.govdocSend.getKey() != category.getParentId()
                && ModuleType.govdocSign.getKey() != category.getParentId() && ModuleType.govdocExchange.getKey() != category.getParentId()
                && ModuleType.govdocRec.getKey() != category.getParentId();
    }

    /**
     * Adds the category and climbs through parents that are actual categories. For C under B under
     * A, with A under the form module, it adds C, B and A and stops at A. The climb stops early at
     * a category already in the set.
     */
    private void getParentCategorys(Long catgId, Set<CtpTemplateCategory> categories) throws BusinessException {
        CtpTemplateCategory category = templateManager.getCtpTemplateCategory(catgId);
        if (parentCatgIsRoot(category)) {
            if (categories.add(category)) {
                getParentCategorys(category.getParentId(), categories);
            }
        } else {
            categories.add(category);
        }
    }

    @Override
    public List<FormBean> getFormBeansFromBizConfig(Long bizId, boolean needRelation, boolean needCheckIndex) throws BusinessException {
        //去掉重复的表单数据
        Set<FormBean> set = new LinkedHashSet<FormBean>();
        // The config must exist, since config.getItems() is read without a null check.
        BizConfigBean config = findBizConfigById(bizId);
        List<CtpBizConfigItem> items = config.getItems();
        if (Strings.isNotEmpty(items)) {
            // This visited list is shared by all items, so a biz map reached from several items or
            // nested maps is expanded once.
            List<Long> bizMapIdTem = new ArrayList<Long>();
            for (CtpBizConfigItem item : items) {
                Enums.SourceType sourceType = Enums.SourceType.getEnumByKey(item.getSourceType());
                switch (sourceType) {
                    case SOURCE_TYPE_BASEDATA:
                    case SOURCE_TYPE_FLOWTEMPLATE:
                    case SOURCE_TYPE_INFOMANAGE:
                    case SOURCE_TYPE_QUERY:
                    case SOURCE_TYPE_REPORT:
                    case SOURCE_TYPE_GOVDOCSEND:
                    case SOURCE_TYPE_GOVDOCSIGN:
                    case SOURCE_TYPE_GOVDOCREC:
                    case SOURCE_TYPE_GOVDOCEXCHANGE:
                        FormBean tempBean = formCacheManager.getForm(item.getFormAppmainId());
                        if (tempBean != null) {//表单可能已不存在
                            // needRelation switches all three relation kinds at once.
                            // needCheckIndex limits the depth to 0 through 4 and otherwise leaves
                            // it unlimited with -1. Enabled checks on trigger targets are off.
                            getRelationFormBeans(tempBean, needRelation, needRelation, needRelation, false, needCheckIndex ? 0 : -1,
                                    needCheckIndex ? 4 : -1, set);
                        }
                        break;
                    case SOURCE_TYPE_BIZMAP:
                        dealBeanFromBizMap(item.getSourceId(), needRelation, needCheckIndex, set, bizMapIdTem);
                        break;
                    default:
                        break;
                }
            }
        }
        return new ArrayList<FormBean>(set);
    }

    /**
     * Adds the forms listed in a biz map and recurses into nested maps. The visited list stops
     * cycles such as map A containing B containing A.
     */
    private void dealBeanFromBizMap(Long mapId, boolean needRelation, boolean needCheckIndex, Set<FormBean> set, List<Long> bizMapIdTem)
            throws BusinessException {
        if (bizMapIdTem.contains(mapId)) {
            return;
        }
        bizMapIdTem.add(mapId);
        List<CtpBizMapItem> ctpBizMapItemList = bizMapItemManager.getBizMapItem(mapId);
        for (CtpBizMapItem ctpBizMapItem : ctpBizMapItemList) {
            Map<String, String> bizMapParams = ctpBizMapItem.getParams();
            if (String.valueOf(Enums.SourceType.SOURCE_TYPE_BIZMAP.getKey()).equals(bizMapParams.get("sourceType"))) {
                CtpBizMap innerBizMap = bizMapManager.getBizMap(Long.valueOf(bizMapParams.get("sourceValue")));
                if (null != innerBizMap) {
                    dealBeanFromBizMap(innerBizMap.getId(), needRelation, needCheckIndex, set, bizMapIdTem);
                }
            } else {
                // Items without a formAppmainId use 0, and when no form is found for the id the
                // item adds nothing.
                long formAppmainId = bizMapParams.get("formAppmainId") == null ? 0l : Long.valueOf(bizMapParams.get("formAppmainId"));
                FormBean tempBean = formCacheManager.getForm(formAppmainId);
                if (tempBean != null) {//表单可能已不存在
                    getRelationFormBeans(tempBean, needRelation, needRelation, needRelation, false, needCheckIndex ? 0 : -1,
                            needCheckIndex ? 4 : -1, set);
                }
            }
        }
    }

    @Override
    public void getBizMapsById(Long id, Set<CtpBizMap> set) throws BusinessException {
        CtpBizMap bizMapBean = bizMapManager.getBizMap(id);
        if (null == bizMapBean) {
            return;
        }
        if (set.contains(bizMapBean)) {
            return;
        }
        set.add(bizMapBean);
        List<CtpBizMapItem> ctpBizMapItemList = bizMapItemManager.getBizMapItem(bizMapBean.getId());
        for (CtpBizMapItem ctpBizMapItem : ctpBizMapItemList) {
            Map<String, String> bizMapParams = ctpBizMapItem.getParams();
            if (String.valueOf(Enums.SourceType.SOURCE_TYPE_BIZMAP.getKey()).equals(bizMapParams.get("sourceType"))) {
                getBizMapsById(Long.valueOf(bizMapParams.get("sourceValue")), set);
            }
        }
    }

    @Override
    public void deleteBizMapById(List<Long> ids) throws BusinessException {
        bizMapManager.deleteBizMap(ids);
    }

    /**
     * 批量转移人员归属
     */
    public Map<String, Object> updatePeopleBelongBatch(String bizConfigIds, Long ownerId, String ownerName, String moduleFlag, Long accountId)
            throws BusinessException {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("success", true);
        if ("form".equals(moduleFlag)) {
            if (!StringUtil.checkNull(bizConfigIds)) {
                String[] idsStr = bizConfigIds.split(",");
                for (int i = 0; i < idsStr.length; i++) {
                    // Every id must be numeric. A bad id throws before any owner is changed.
                    Long formId = Long.parseLong(idsStr[i]);
                    if (formDesignManager.checkFormIsEdit(formId)) {
                        FormBean form = formCacheManager.getForm(formId);
                        V3xOrgMember member = orgManager.getMemberById(formDesignManager.getEditFormMember(formId));
                        map.put("success", false);
                        //表单【%s】正在被用户【%s】编辑中，不允许转移人员归属。
                        map.put("msg", ResourceUtil.getString("form.owner.edit.error.editing", form.getFormName(), member.getName()));
                        return map;
                    }
                }
            }
        }
        boolean result = true;
        if ("form".equals(moduleFlag)) {
            if (!StringUtil.checkNull(bizConfigIds)) {
                String resultStr = formListManager.changeOwner(bizConfigIds, accountId, ownerId);
                // The form owner change reports success only by returning the string "true".
                if ("true".equals(resultStr)) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } else {
            result = businessDAO.updatePeopleBelongBatch(bizConfigIds, ownerId, ownerName, moduleFlag, accountId);
            if ("bizMap".equals(moduleFlag)) {
                String[] mapIds = bizConfigIds.split(",");
                for (String mapId : mapIds) {
                    CtpBizMap bizMap = bizMapManager.getBizMap(Long.valueOf(mapId));
                    if (bizMap != null) {
                        // The new creator is set on the biz map object that bizMapManager returns.
                        // No further save call is made here.
                        bizMap.setCreatorId(ownerId);
                    }
                }
            }
            // Clearing CONFIG_MAP drops every cached config, not only the changed ones. The others
            // reload on their next findBizConfigById.
            CONFIG_MAP.clear();
            // The changed configs are loaded again into both caches. MENU_MAP is not cleared,
            // since checkBizConfigMenuId reads it without loading.
            for (String bizConfigId : bizConfigIds.split(",")) {
                // For biz map ids, initConfigBean finds no config with that id and returns null,
                // which addCache ignores.
                addCache(initConfigBean(Long.valueOf(bizConfigId)));
            }
        }
        map.put("success", result);
        return map;
    }

    /**
     * 角色下所有的用户
     */
    public String getMembersByRole(Long account, String roleName) throws BusinessException {
        // Returns the members of the named role in the given account as a JSON array. The account
        // id must resolve to an account.
        List<V3xOrgMember> orgMembers = new ArrayList<V3xOrgMember>();
        V3xOrgAccount orgAccount = orgManager.getAccountById(account);
        orgMembers.addAll(orgManager.getMembersByRole(orgAccount.getId(), roleName));
        return JSONUtil.toJSONString(orgMembers);
    }

    @Override
    @AjaxAccess
    public String validateFormName(String bizConfigIds, String bizConfigNames, Long accountId) throws BusinessException {
        if (Strings.isNotBlank(bizConfigNames) && Strings.isNotBlank(bizConfigIds)) {
            StringBuilder msg = new StringBuilder();
            String[] formNames = bizConfigNames.split(",");
            String[] formIds = bizConfigIds.split(",");
            for (int i = 0; i < formNames.length; i++) {
                List<FormDefinition> list = formDefinitionDAO.selectByName(formNames[i], accountId);
                FormOwner fo = formCacheManager.getFormOwner(Long.parseLong(formIds[i]));
                // A form with no owner record is treated as belonging to the current account.
                Long ownerAccountId = fo == null ? AppContext.currentAccountId() : fo.getOrgAccountId();
                if (ownerAccountId.longValue() != accountId.longValue() && list != null && list.size() > 0) {
                    msg.append(formNames[i]).append("、");
                }
            }
            // The last character removed is the trailing "、" separator.
            String message = "".equals(msg.toString()) ? null : msg.toString().substring(0, msg.toString().length() - 1);
            if (message != null)
                return ResourceUtil.getString("form.base.dataform.formname.duplicate.label", message);//表单名称重复
            return null;
        }
        return null;
    }

    /**
     * 名称
     */
    @Override
    public String getFormNames(String ids, String moduleFlag) throws BusinessException {
        // Joins the names of the given forms, configs or biz maps with commas. Any other
        // moduleFlag gives an empty string.
        String[] bizIds = ids.split(",");
        String names = "";
        if ("form".equals(moduleFlag)) {
            for (String formId : bizIds) {
                FormBean fb = formCacheManager.getForm(Long.parseLong(formId));
                // A form that is not in the cache takes its name from the form being edited.
                if(fb == null) {
                	fb = formManager.getEditingForm();
                }
                names += fb.getFormName() + ",";

            }
        } else if ("biz".equals(moduleFlag)) {
            for (String bizId : bizIds) {
                BizConfigBean bean = findBizConfigById(Long.parseLong(bizId));
                names += bean.getName() + ",";
            }
        } else if ("bizMap".equals(moduleFlag)) {
            for (String bizMapId : bizIds) {
                CtpBizMap bean = bizMapManager.getBizMap(Long.parseLong(bizMapId));
                names += bean.getName() + ",";
            }
        }
        return names.length() > 0 ? names.substring(0, names.length() - 1) : "";
    }

    /**
     * 指标设置
     */
    @AjaxAccess
    @Override
    public Map<String, Object> getIndicatorByQueryId(Long formId, Long queryId) throws BusinessException {
        // Returns the phone view of a form query as JSON under "phoneViewInfo". The map is empty
        // when the form, the query or its phone view is missing.
        Map<String, Object> resutlMap = new HashMap<String, Object>();
        // 表单id -> 表单
        FormBean formBean = formCacheManager.getForm(formId);
        if (formBean == null)
            return resutlMap;

        FormQueryBean formQueryBean = formBean.getFormQueryBean(queryId);
        if (formQueryBean == null)
            return resutlMap;

        FormQueryBean4Phone formQueryBean4Phone = formQueryBean.getPhoneViewBean();
        if (formQueryBean4Phone == null)
            return resutlMap;

        resutlMap.put("phoneViewInfo", formQueryBean4Phone.toJson());

        return resutlMap;
    }

    @Override
    public String getTemplateIdsByMenuId(Long menuId) throws BusinessException {
        BizConfigBean bizConfigBean = findBizConfigByMenuId(menuId);
        String templateIds = "";
        if (bizConfigBean != null) {
            List<BizConfigMobileMenuBean> menus = bizConfigBean.getBizConfigMobileBean().getMenuList();
            for (BizConfigMobileMenuBean m : menus) {
                if (String.valueOf(Enums.MobileSourceType.LIST_FLOW.getKey()).equals(m.getSourceType())) {
                    templateIds += (m.getCtpBizConfigItem().getSourceId().toString() + ",");
                }
            }
        }

        if (Strings.isNotBlank(templateIds)) {
            templateIds = templateIds.substring(0, templateIds.length() - 1);
        }

        return templateIds;
    }

    @Override
    public List<BizConfigBean> getBizConfigBeanByUser(Map<String, Object> param) throws BusinessException {
        List<BizConfigBean> configList = new ArrayList<BizConfigBean>();
        Long userId = ParamUtil.getLong(param, "userId",AppContext.currentUserId());
        List<MemberRole> roles = orgManager.getMemberRoles(userId, null);
        List<Long> rolesIds = new ArrayList<Long>();
        for (MemberRole memberRole : roles) {
            if (memberRole.getRole() == null) {
                continue;
            }
            rolesIds.add(memberRole.getRole().getId());
        }
        // Unlike listBusiness, no 0 entry is added, so a user without roles gets an empty list
        // without a query.
        if(Strings.isEmpty(rolesIds)){
            return configList;
        }
        Map<String, Object> conditionMap = new HashMap<String, Object>(1);
        conditionMap.put("roleids", rolesIds);
        //根据 权限分配 查询＋业务配置表查询
        List<Map<String, Object>> listMap = businessDAO.getBizConfigByUser(conditionMap);
        if (listMap != null) {
            for (Map<String, Object> temp : listMap) {
                Long bizConfigId = ParamUtil.getLong(temp, "id",0L);
                // Rows whose id no longer resolves to a config are skipped.
                BizConfigBean bizConfigBean = this.findBizConfigById(bizConfigId);
                if(bizConfigBean != null) configList.add(bizConfigBean);
            }
        }
        return configList;
    }

    /**
     * 迭代获取关联的表单，跳转到最后一层，会带上所有的父类表单
     * 样例：A-->B  B--->C   A--->D   当获取A的关联表单，全部加载的话会得到（A,B,C,D）四个表单
     */
    @Override
    public Set<FormBean> getRelationFormBeans(FormBean formBean, boolean needFieldForm, boolean needFillBackForm, boolean needTriggerForm,
            int currentIndex, int maxIndex, Set<FormBean> list) {
        // Same walk as the full overload, with enabled checks on trigger targets turned on.
        return getRelationFormBeans(formBean, needFieldForm, needFillBackForm, needTriggerForm, true, currentIndex, maxIndex, list);
    }

    /**
     * 迭代获取关联的表单，跳转到最后一层，会带上所有的父类表单
     * 样例：A-->B  B--->C   A--->D   当获取A的关联表单，全部加载的话会得到（A,B,C,D）四个表单
     * @param formBean 当前表单
	 * @param needFieldForm 是否获取关联字段
	 * @param needFillBackForm 是否获取关联回写申明
	 * @param needTriggerForm 是否获取触发和联动
	 * @param needCheckEnable 是否校验可用
	 * @param currentIndex 当前递归的层级，如不限制，传-1
	 * @param maxIndex 支持获取的最大递归层级，如不限制，传-1
     * @param set 外层已经获取到的表单
     */
    public Set<FormBean> getRelationFormBeans(FormBean formBean, boolean needFieldForm, boolean needFillBackForm, boolean needTriggerForm,
            boolean needCheckEnable, int currentIndex, int maxIndex, Set<FormBean> set) {
        Set<FormBean> list = set;
        if (list == null) {
            list = new LinkedHashSet<FormBean>();
        }
        list.add(formBean);
        
        // The depth check comes before the unlimited check. With currentIndex 0 and maxIndex -1,
        // only formBean itself is returned.
        if(currentIndex>maxIndex)return list;
        
        int nextIndex = currentIndex + 1;
        if(currentIndex == -1 || maxIndex == -1){//无限制
        	nextIndex = -1;
        }
        
        // Relation targets are looked up through the form cache bean taken from the application
        // context.
        FormCache formCache = (FormCache) AppContext.getBean("formCacheManager");
        if (needFieldForm) {
            for (FormFieldBean fieldBean : formBean.getFieldsByType(FormFieldComBean.FormFieldComEnum.RELATIONFORM)) {
                FormRelation relation = fieldBean.getFormRelation();
                if (relation != null) {
                    FormBean relationFormBean = formCache.getForm(relation.getToRelationObj());
                    if (formCache.isSystemDisabledForm(relationFormBean))
                        continue;
                    if (relationFormBean == null) {
                        continue;
                    }
                    // A form is expanded only the first time it enters the set. This stops loops
                    // such as A relating to B relating to A. The recursive call returns the same
                    // set, so addAll adds nothing new.
                    if (list.add(relationFormBean)) {
                        Set<FormBean> tempList = getRelationFormBeans(relationFormBean, needFieldForm, needFillBackForm, needTriggerForm,
                                needCheckEnable, nextIndex, maxIndex, list);
                        list.addAll(tempList);
                    }
                }
            }
        }

        if (needFillBackForm || needTriggerForm) {
            Map<Long, FormTriggerBean> map = formBean.getTriggerConfigMap();

            for (Map.Entry<Long, FormTriggerBean> triggerConfig : map.entrySet()) {

                FormTriggerBean config = triggerConfig.getValue();
                FormTriggerBean.TriggerType triggerType = FormTriggerBean.TriggerType.getEnumByKey(config.getType());
                List<FormTriggerActionBean> actions = config.getActions();
                // Fill-back triggers are followed only with needFillBackForm, and trigger and
                // linkage sets only with needTriggerForm. Other trigger types are always followed.
                if ((triggerType == FormTriggerBean.TriggerType.fillBackSet && !needFillBackForm)
                        || ((triggerType == FormTriggerBean.TriggerType.triggerSet || triggerType == FormTriggerBean.TriggerType.LinkageSet) && !needTriggerForm)) {
                    continue;
                }
                for (FormTriggerActionBean action : actions) {
                    // Bilateral fill-back actions and deleted actions are not followed.
                    if (Enums.TriggerType.BILATERAL_BACK.getKey().equals(action.getType())) {
                        continue;
                    }
                    if (action.isDelete()) {
                        continue;
                    }
                    if (Strings.isNotBlank((String) action.getParam(FormTriggerBean.ParamType.FormId.getKey()))) {
                        FormBean relationFormBean = formCache.getForm(Long.parseLong((String) action.getParam(FormTriggerBean.ParamType.FormId
                                .getKey())));
                        // A target that cannot be found, or that is the form itself, is skipped.
                        if (relationFormBean == null || relationFormBean.equals(formBean)) {
                            continue;
                        }
                        // A target that is system-disabled, or not enabled while checks are on, is
                        // not collected. The action object itself is marked with DeleteTag "true",
                        // a change made on the action held by formBean.
                        if (formCache.isSystemDisabledForm(relationFormBean) || (needCheckEnable && !formCache.isEnabled(relationFormBean))) {
                            action.addParam(FormTriggerBean.ParamType.DeleteTag.getKey(), "true");
                            continue;
                        }

                        if (list.add(relationFormBean)) {
                            Set<FormBean> tempList = getRelationFormBeans(relationFormBean, needFieldForm, needFillBackForm, needTriggerForm,
                                    needCheckEnable, nextIndex, maxIndex, list);
                            list.addAll(tempList);
                        }

                    }
                }
            }
        }
        return list;
    }

    public void setFormListManager(FormListManager formListManager) {
        this.formListManager = formListManager;
    }

	@Override
	public List<CtpBizConfig> findAllBizConfig() throws BusinessException {
		return businessDAO.getAllCtpBizConfig();
	}

    public void setEnumManagerNew(EnumManager enumManagerNew) {
        this.enumManagerNew = enumManagerNew;
    }

    public BizMapItemManager getBizMapItemManager() {
        return bizMapItemManager;
    }

    public void setBizMapItemManager(BizMapItemManager bizMapItemManager) {
        this.bizMapItemManager = bizMapItemManager;
    }

    public BizMapManager getBizMapManager() {
        return bizMapManager;
    }

    public void setBizMapManager(BizMapManager bizMapManager) {
        this.bizMapManager = bizMapManager;
    }

    public void setFormDesignManager(FormDesignManager formDesignManager) {
        this.formDesignManager = formDesignManager;
    }

    public void setFormDefinitionDAO(FormDefinitionDAO formDefinitionDAO) {
        this.formDefinitionDAO = formDefinitionDAO;
    }

    public void setShortCutMenuAuthCheckManager(ShortCutMenuAuthCheckManager shortCutMenuAuthCheckManager) {
        this.shortCutMenuAuthCheckManager = shortCutMenuAuthCheckManager;
    }
}
