/*
 * Serves the web pages that let form administrators build and maintain business configurations,
 * each of which groups menu items that point at forms, flow templates, queries, reports,
 * official-document sources and category nodes. Create, edit and delete requests are turned into
 * config objects and handed to BusinessManager for storage. Picker trees come from the source-type
 * managers and form categories, and mobile home settings arrive as JSON and become a mobile bean.
 * The redirect pages read the form currently under edit from FormManager. The batch authorization
 * page keeps a set of cloned forms in the session under the config id, so repeated visits build on
 * the same set.
 */
package com.rentedex.ctp.form.modules.business;

import com.rentedex.apps.project.api.ProjectApi;
import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormQueryIndicatorBean;
import com.rentedex.ctp.form.bean.FormTriggerBean.TriggerType;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.modules.bizDashboard.BizDashboardBean;
import com.rentedex.ctp.form.modules.bizDashboard.manager.BizDashboardManager;
import com.rentedex.ctp.form.modules.engin.design.FormDesignManager;
import com.rentedex.ctp.form.modules.engin.design.FormModuleDesignManager;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.modules.event.CtpBizConfigChangeEvent;
import com.rentedex.ctp.form.modules.formlist.FormListManager;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignInterface;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.service.FormCache.FormCacheType;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.BizUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.Enums.FormStateEnum;
import com.rentedex.ctp.form.util.Enums.MobileSourceType;
import com.rentedex.ctp.form.util.Enums.SystemImage;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.util.SelectPersonOperation;
import com.rentedex.ctp.organization.OrgConstants.Role_NAME;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.privilege.po.PrivMenu;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.ModelAndView;

import www.seeyon.com.utils.UUIDUtil;

/**
 * Each handler takes the servlet request and response and returns a ModelAndView whose name is a
 * JSP path under ctp/form/business. Handlers marked with CheckRoleAccess declare the form
 * administrator role, and some of them also the account administrator role.
 */
public class BusinessController extends BaseController {
    public static final String SEARCH_BY_CATEGORY = "category";
    public static final String SEARCH_BY_SUBJECT = "subject";

    /**
     * Collaborators are injected through the setters in this class. editBusiness looks orgManager
     * up from AppContext instead of reading this field.
     */
    private FormCacheManager formCacheManager;
    private FormManager formManager;
    private BusinessManager businessManager;
    private TemplateManager templateManager;
    private BizDataManager bizDataManager;
    private FileManager fileManager;
    private FormListManager formListManager;

    private ProjectApi projectApi;
    private OrgManager orgManager;
    private FormDesignManager formDesignManager;
    private BizDashboardManager bizDashboardManager;
    public TemplateManager getTemplateManager() {
        return templateManager;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public BizDataManager getBizDataManager() {
        return bizDataManager;
    }

    public void setBizDataManager(BizDataManager bizDataManager) {
        this.bizDataManager = bizDataManager;
    }

    public FileManager getFileManager() {
        return fileManager;
    }

    public void setFileManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    public void setProjectApi(ProjectApi projectApi) {
        this.projectApi = projectApi;
    }

    public void setBizDashboardManager(BizDashboardManager bizDashboardManager) {
        this.bizDashboardManager = bizDashboardManager;
    }


    /**
     * Besides serving the list page directly, this method also builds the page shown after
     * newSaveBusiness saves a config. The page receives the current user id, the development-mode
     * flag and the administrator flag.
     */
    @CheckRoleAccess(roleTypes={Role_NAME.FormAdmin,Role_NAME.AccountAdministrator})
    public ModelAndView listBusiness(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView modelAndView = new ModelAndView("ctp/form/business/bizconfigList");
        modelAndView.addObject("currentUserId", AppContext.currentUserId());
        modelAndView.addObject("develop", AppContext.isRunningModeDevelop());
        modelAndView.addObject("isAdmin", AppContext.isAdministrator());
        return modelAndView;
    }

    /**
     * Uses the same JSP as editBusiness, but with an empty BizConfigBean owned by the current
     * user. hasMobileSet is false and mobileConfig is an empty string, so the page starts without
     * mobile settings.
     */
    @CheckRoleAccess(roleTypes = Role_NAME.FormAdmin)
    public ModelAndView newBusiness(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView modelAndView = new ModelAndView("ctp/form/business/bizconfigNewNewest");
        List<BusinessSourceTypeManager> list = BizUtil.getCanUseSourceTypeList();
        modelAndView.addObject("createUserName", AppContext.getCurrentUser().getName());
        BizConfigBean bizConfig = new BizConfigBean();
        bizConfig.setCreateUser(AppContext.getCurrentUser().getId());
        modelAndView.addObject("bizConfig", bizConfig);
        modelAndView.addObject("typelist", list);
        modelAndView.addObject("hasMobileSet", false);
        modelAndView.addObject("mobileConfig", "");
        return modelAndView;
    }

    /**
     * Reads three JSON domains from the request: domain2 holds the menu entries, domain1 holds id,
     * name, owner, image, mobile settings and share scope, and domain3 holds the two merge
     * switches. It fills a CtpBizConfig from them and saves it with doSaveOrUpdateBizConfig.
     */
    @CheckRoleAccess(roleTypes = Role_NAME.FormAdmin)
    public ModelAndView newSaveBusiness(HttpServletRequest request, HttpServletResponse response) throws Exception {
        CtpBizConfig bizConfig = new CtpBizConfig();
        // 创建BizConfig;

        List<Map<String, String>> list = ParamUtil.getJsonDomainGroup("domain2"); //菜单的JSON组
        // These six arrays run in parallel, so index i describes the i-th menu entry. They reach
        // the manager as extra attributes under the BIZ_CONFIG_* keys set further down.
        String[] sourceTypeAry = new String[list.size()];
        String[] sourceIdAry = new String[list.size()];
        String[] bizConfigItemNameAry = new String[list.size()];
        String[] formAppmainIdAry = new String[list.size()];
        String[] flowMenuTypeNameAry = new String[list.size()];
        String[] menuIdAry = new String[list.size()];

        for (int i = 0; i < list.size(); i++) {
            Map<String, String> map = list.get(i);
            sourceTypeAry[i] = map.get("sourceType");
            sourceIdAry[i] = map.get("sourceId");
            menuIdAry[i] = map.get("menuId");
            String menuName = map.get("menuName");
            // Double quotes in the menu name are stored as the HTML entity, so a name typed as A"B
            // is saved as A&quot;B.
            menuName = menuName.replaceAll("\"", "&quot;");
            bizConfigItemNameAry[i] = menuName;
            formAppmainIdAry[i] = map.get("formAppmainId");
            flowMenuTypeNameAry[i] = map.get("flowMenuTypeName");
            // The entry's flowMenuTypeName value is itself used as a key into the same entry map,
            // and whatever that key holds replaces it. If no such key exists, the slot becomes
            // null.
            flowMenuTypeNameAry[i] = map.get(flowMenuTypeNameAry[i]);
        }
        //兼容一条空数据的时候；

        if (Strings.isEmpty(list)) {
            Map<String, String> map = ParamUtil.getJsonDomain("domain2");

            sourceTypeAry = new String[1];
            sourceIdAry = new String[1];
            bizConfigItemNameAry = new String[1];
            formAppmainIdAry = new String[1];
            flowMenuTypeNameAry = new String[1];
            menuIdAry = new String[1];

            sourceTypeAry[0] = map.get("sourceType");
            sourceIdAry[0] = map.get("sourceId");
            menuIdAry[0] = map.get("menuId");
            String menuName = map.get("menuName");
            menuName = menuName.replaceAll("\"", "&quot;");
            bizConfigItemNameAry[0] = menuName;
            formAppmainIdAry[0] = map.get("formAppmainId");
            flowMenuTypeNameAry[0] = map.get("flowMenuTypeName");
            flowMenuTypeNameAry[0] = map.get(flowMenuTypeNameAry[0]);
        }
        Map<String, String> map = ParamUtil.getJsonDomain("domain1");
        String bizConfigId = map.get("bizConfigId");
        // A blank id becomes 0, and the check below treats 0 or null as a new config. That config
        // gets a fresh id and the extra attribute isNew=true. A value such as "123" instead keeps
        // id 123, and the save becomes an update.
        if(Strings.isBlank(bizConfigId)){
            bizConfig.setId(0l);
        }else{
            bizConfig.setId(ParamUtil.getLong(map, "bizConfigId", 0l));
        }
        if (null == bizConfig.getId() || bizConfig.getId() == 0) {
            bizConfig.setNewId();
            bizConfig.putExtraAttr("isNew", "true");
        }

        // This must come after the id step above, because the mobile bean copies the config id,
        // which for a new config exists only after setNewId. The mobile bean goes to the manager
        // both as an object attribute and as XML.
        String mobileConfig = map.get("mobileConfig");
        if (Strings.isNotBlank(mobileConfig)) {
            BizConfigBean bizConfigBean = new BizConfigBean();
            Map<String, Object> configMap = (Map<String, Object>) JSONUtil.parseJSONString(mobileConfig);
            bizConfigBean.setId(bizConfig.getId());
            dealMobileConfig(bizConfigBean, configMap);

            bizConfig.putExtraAttr("bizConfigMobileBean", bizConfigBean.getBizConfigMobileBean());
            bizConfig.setMobileBizConfig(bizConfigBean.getXmlString());
        }

        // A blank ownerId sets the creator to 0. Otherwise the owner chosen on the page becomes
        // the config's creator, and editBusiness later compares that creator with the signed-in
        // user.
        String ownerId = map.get("ownerId");
        if(Strings.isBlank(ownerId)){
            bizConfig.setCreateUser(0L);
        }else{
            bizConfig.setCreateUser(ParamUtil.getLong(map, "ownerId", 0l));
        }

        bizConfig.setName(map.get("bizConfigName"));
        // bizImageUrl carries a numeric image id. Long.valueOf throws NumberFormatException if it
        // holds anything else.
        if (Strings.isNotBlank(map.get("bizImageUrl")))
            bizConfig.setBizImageId(Long.valueOf(map.get("bizImageUrl")));
        bizConfig.putExtraAttr("BIZ_CONFIG_SOURCE_TYPE_ARRAY", sourceTypeAry);
        bizConfig.putExtraAttr("BIZ_CONFIG_SOURCE_ID_ARRAY", sourceIdAry);
        bizConfig.putExtraAttr("BIZ_CONFIG_MENU_NAME_ARRAY", bizConfigItemNameAry);
        bizConfig.putExtraAttr("BIZ_CONFIG_FORM_ID_ARRAY", formAppmainIdAry);
        bizConfig.putExtraAttr("BIZ_CONFIG_MENU_TYPE_ARRAY", flowMenuTypeNameAry);
        bizConfig.putExtraAttr("BIZ_CONFIG_MENU_ID_ARRAY", menuIdAry);
        // The share scope string is passed through unparsed. The manager reads it under
        // BIZ_AUTHORITY_VALUE.
        bizConfig.putExtraAttr("BIZ_AUTHORITY_VALUE", map.get("shareScopeIds"));

        map = ParamUtil.getJsonDomain("domain3");
        // Any non-blank bizMerge value turns merging on (1) and keeps its name; otherwise the flag
        // is 0 and the name is cleared. listBizColList reads this flag, and listBizEdocList reads
        // the official-document flag set just below.
        if (Strings.isNotBlank(map.get("bizMerge"))) {
            bizConfig.setBizMerge(1);
            bizConfig.setBizMergeName(map.get("bizMergeName"));
        } else {
            bizConfig.setBizMerge(0);
            bizConfig.setBizMergeName(null);
        }
        if (Strings.isNotBlank(map.get("bizEdocMerge"))) {
            bizConfig.setBizEdocMerge(1);
            bizConfig.setBizEdocMergeName(map.get("bizEdocMergeName"));
        } else {
            bizConfig.setBizEdocMerge(0);
            bizConfig.setBizEdocMergeName(null);
        }

        // The list page is rendered directly by calling listBusiness, not through a redirect.
        businessManager.doSaveOrUpdateBizConfig(bizConfig);
        return listBusiness(request, response);
    }

    /**
     * For a menu that belongs to a config with official-document merging on, this collects the
     * merged template ids. For any other menu, it looks up the menu's resource by menu and
     * template id and falls back to the official-document send page when there is none.
     */
    public ModelAndView listBizEdocList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/business/listBizEdocList");
        String menu = request.getParameter("menuId");
        String templateId = request.getParameter("templeteId");

        if (Strings.isNotBlank(menu)) {
            BizConfigBean biz = businessManager.findBizConfigByMenuId(Long.valueOf(menu));

            if (biz!=null&&biz.getBizEdocMerge()==1) {
                String templateIds = "";
                List<CtpBizConfigItem> items = biz.getItems();

                if (Strings.isNotEmpty(items)) {
                    for (CtpBizConfigItem item : items) {
                        // Only the four official-document source types count here, and among them
                        // only items whose flowMenuType is 2.
                        if (item.getSourceType() == Enums.SourceType.SOURCE_TYPE_GOVDOCSEND.getKey()
                                || item.getSourceType() == Enums.SourceType.SOURCE_TYPE_GOVDOCREC.getKey()
								|| item.getSourceType() == Enums.SourceType.SOURCE_TYPE_GOVDOCSIGN.getKey()
								|| item.getSourceType() == Enums.SourceType.SOURCE_TYPE_GOVDOCEXCHANGE.getKey()
								) {
                            if (item.getFlowMenuType() == 2) {
                                // Ids build up with a trailing comma. Items with source ids 11 and
                                // 12 give "11,12,", which the line below trims to "11,12". An
                                // empty string is passed on unchanged.
                                templateIds += item.getSourceId() + ",";
                            }
                        }
                    }

                    mav.addObject("templateIds", templateIds.length() > 0 ? templateIds.substring(0, templateIds.length() - 1) : templateIds);
                }

                PrivMenu resource = businessManager.getPrivMenuById(Long.valueOf(menu));
                if (resource != null) {
                    mav.addObject("code", resource.getResourceCode());
                }
                return mav;
            }

            // This path parses templeteId with Long.valueOf, so a missing or non-numeric parameter
            // throws NumberFormatException.
            PrivMenu resource = businessManager.getPrivResourceByMenuId(Long.valueOf(menu), Long.valueOf(templateId));
            if (resource == null) {
                return super.redirectModelAndView("/govDoc/govDocController.do?method=govDocSend&_resourceCode=F20_govDocSendManage&source=portal&info=sent");
            } else {
                mav.addObject("code", resource.getResourceCode());
                mav.addObject("name", resource.getName());
            }
        }
        return mav;
    }

    /**
     * Turns the parsed mobile JSON into a BizConfigMobileBean and attaches it to bizConfigBean. It
     * reads the keys id, adImageId, custom, indicatorItems, dashboard and menuItems, and only the
     * sections present in the map are filled.
     */
    private void dealMobileConfig(BizConfigBean bizConfigBean, Map<String, Object> configMap) throws BusinessException {
        BizConfigMobileBean bizConfigMobileBean = new BizConfigMobileBean();
        bizConfigMobileBean.setBizConfigId(bizConfigBean.getId());
        String idStr = (String) configMap.get("id");
        // With no id, a new UUID-based long is created; a supplied id is reused as the mobile bean
        // id.
        if (Strings.isBlank(idStr)) {
            bizConfigMobileBean.setId(UUIDUtil.getUUIDLong());
        } else {
            bizConfigMobileBean.setId(Long.valueOf(idStr));
        }

        String adImgId = (String) configMap.get("adImageId");
        bizConfigMobileBean.setAdImageId(adImgId);
        // Going through String.valueOf accepts either a JSON number or a string. If the key is
        // missing, the text "null" reaches Integer.valueOf, which throws NumberFormatException.
        int custom = Integer.valueOf(String.valueOf(configMap.get("custom")));
        bizConfigMobileBean.setCustom(custom);
        Object indicators = configMap.get("indicatorItems");
        if (indicators != null) {
            List<Map<String, Object>> array = (List) indicators;
            LinkedList<FormQueryIndicatorBean> indicatorMap = new LinkedList<FormQueryIndicatorBean>();
            // Each indicator entry must carry id and queryBeanId as numeric strings. The
            // LinkedList keeps the order the page sent.
            for (Map<String, Object> map : array) {

                String indicatorId = (String) map.get("id");
                FormQueryIndicatorBean indicatorBean = new FormQueryIndicatorBean(Long.valueOf(indicatorId));
                String queryBeanStr = (String) map.get("queryBeanId");
                indicatorBean.setQueryBeanId(Long.valueOf(queryBeanStr));
                indicatorMap.add(indicatorBean);
            }
            bizConfigMobileBean.setIndicatorList(indicatorMap);
        }

        if(configMap.containsKey("dashboard")){
            Map<String, Object> dashboadMap = (Map<String, Object>) configMap.get("dashboard");
            if(dashboadMap!=null){
                // A missing dashboardId is looked up as 0. The dashboard is attached only when the
                // manager returns a bean.
                long dashboardId = dashboadMap.get("dashboardId")==null?0:Long.valueOf(dashboadMap.get("dashboardId").toString());
                BizDashboardBean bizDashboardBean = bizDashboardManager.getBizDashboard(dashboardId);
                if(bizDashboardBean!=null){
                    bizConfigMobileBean.setBizDashboardBean(bizDashboardBean);
                }
            }
        }


        Object menus = configMap.get("menuItems");
        if (menus != null) {
            List<Map<String, Object>> array = (List) menus;
            LinkedList<BizConfigMobileMenuBean> menuMap = new LinkedList<BizConfigMobileMenuBean>();
            for (Map<String, Object> map : array) {
                BizConfigMobileMenuBean menuBean = new BizConfigMobileMenuBean();
                menuBean.setMenuId(Long.valueOf(String.valueOf(map.get("menuId"))));
                menuBean.setSourceType(String.valueOf(map.get("sourceType")));
                // Category-type menus keep no icon. Other types get iconId and the custom flag,
                // and a missing iconId is stored as the text "null" by String.valueOf.
                if (MobileSourceType.CATG.getKey()==Integer.valueOf(menuBean.getSourceType())) {
                } else {
                    menuBean.setIconId(String.valueOf(map.get("iconId")));
                    menuBean.setIconCustom(Integer.valueOf(String.valueOf(map.get("custom"))));
                }
                menuMap.add(menuBean);
            }
            bizConfigMobileBean.setMenuList(menuMap);
        }

        bizConfigBean.setBizConfigMobileBean(bizConfigMobileBean);
    }

    @CheckRoleAccess(roleTypes = Role_NAME.FormAdmin)
    public ModelAndView editBusiness(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/business/bizconfigNewNewest");

        // new Long throws NumberFormatException when bizConfigId is missing or not numeric.
        Long bizConfigId = new Long(request.getParameter("bizConfigId"));
        BizConfigBean bizConfig = businessManager.findBizConfigById(bizConfigId);

        //如果当前登录人创创建人和业务配置不一样，就不允许修改他的业务系统
        if (bizConfig.getCreateUser() != AppContext.currentUserId()) {
            throw new Exception("权限验证非法，禁止访问");
        }
        // This fills the same JSP as newBusiness, but with the stored config, its share scope ids
        // and names, and its creator's name from the organization manager.
        List<BusinessSourceTypeManager> list = BizUtil.getCanUseSourceTypeList();
        mav.addObject("typelist", list);
        mav.addObject("bizConfig", bizConfig);
        mav.addObject("scopeIds", bizConfig.getAuthValue());
        mav.addObject("scopeNames", bizConfig.getAuthText());

        OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
        V3xOrgMember member = orgManager.getMemberById(bizConfig.getCreateUser());
        mav.addObject("createUserName", member.getName());

        mav.addObject("hasMobileSet", bizConfig.getBizConfigMobileBean() != null);
        mav.addObject("mobileConfig", "");
        // hasMobileSet tells the page whether mobile settings exist. When they do, mobileConfig
        // holds them as JSON; otherwise it stays an empty string.
        if (bizConfig.getBizConfigMobileBean() != null) {
            mav.addObject("mobileConfig", bizConfig.getBizConfigMobileBean().toJSON());
        }
        return mav;
    }

    /**
     * A read-only view. Unlike editBusiness it makes no creator check, and when no config is found
     * it adds a null bizConfig and no scope attributes.
     */
    public ModelAndView formDetail(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/business/bizconfigDetail");

        Long bizConfigId = new Long(request.getParameter("bizConfigId"));
        BizConfigBean bizConfig = businessManager.findBizConfigById(bizConfigId);
        mav.addObject("bizConfig", bizConfig);
        if(bizConfig!=null){
            mav.addObject("scopeIds", bizConfig.getAuthValue());
            mav.addObject("scopeNames", bizConfig.getAuthText());
        }
        return mav;
    }

    @CheckRoleAccess(roleTypes = Role_NAME.FormAdmin)
    public ModelAndView deleteBusiness(HttpServletRequest request, HttpServletResponse response) throws Exception {
        List groups = ParamUtil.getJsonParamsGroup();
        List<Long> bizConfigIds = new ArrayList<Long>();
        Set<FormBean> list = new HashSet<FormBean>();
        StringBuilder sb = new StringBuilder();
        Set<CtpBizMap> bizMapList = new HashSet<CtpBizMap>();
        List<BizConfigBean> bizConfigBeanList=new ArrayList<BizConfigBean>();
        // Each JSON group entry gives a config id in its "id" field as a string. The forms and the
        // business maps behind that config's items are gathered before anything is deleted.
        for (Object o : groups) {
            if (o instanceof Map) {
                Map map = (Map) o;
                Long bizId = Long.parseLong((String) map.get("id"));
                bizConfigIds.add(bizId);
                // Collecting into a HashSet means a form used by several of the deleted configs is
                // handled once.
                list.addAll(businessManager.getFormBeansFromBizConfig(bizId, true, true));
                BizConfigBean bizConfig=businessManager.findBizConfigById(bizId);
                bizConfigBeanList.add(bizConfig);
                List<CtpBizConfigItem> bizConfigItems=bizConfig.getItems();
                for (CtpBizConfigItem ctpConfig : bizConfigItems) {
                    long mapId=ctpConfig.getSourceId();
                    // Each item's source id is passed to getBizMapsById, which adds the matching
                    // maps to the shared bizMapList set.
                    businessManager.getBizMapsById(mapId, bizMapList);
                }
            }
        }
        if (list.size() > 0) {
            for (FormBean fb : list) {
                if (fb==null) {
                    continue;
                }
                //删除业务系统之前先删除关联表单
                if (fb.getState() == FormStateEnum.partialactivation.getKey() ||
                        fb.getState() == FormStateEnum.inactive.getKey()) {
                    sb.append(fb.getId()).append(",");
                }
            }
        }
        // Ids are joined with a trailing comma and then trimmed, so forms 5 and 9 give "5,9". No
        // deletion call is made when no form qualifies.
        String ids = sb.toString();
        if (sb.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        if (ids.length() > 0) {
            formListManager.deleteForms(ids);
        }
        List<Long> bizMapIdList=new ArrayList<Long>();
        if(Strings.isNotEmpty(bizMapList)){
        	for (CtpBizMap bizMap : bizMapList) {
                if (null==bizMap) {
                    continue;
                }
                // Only maps in the inactive or draft state are deleted.
                if (bizMap.getState()==Enums.BizMapState.inactive.getKey() || 
                		 bizMap.getState()==Enums.BizMapState.draft.getKey()) {
                	bizMapIdList.add(bizMap.getId());
                }
            }
        }
        if(Strings.isNotEmpty(bizMapIdList)){
        	businessManager.deleteBizMapById(bizMapIdList);
        }
        // The configs themselves go last. The form cache is then notified of their comma-joined
        // ids under FromBizConfig_remove.
        businessManager.deleteBizConfig(bizConfigIds);
        formCacheManager.sendNotification(StringUtils.join(bizConfigIds, ","), FormCacheType.FromBizConfig_remove);

        // The event carries the config beans loaded before deletion, so listeners still see their
        // items. It is dispatched only after the transaction commits.
        CtpBizConfigChangeEvent changeEvent=new CtpBizConfigChangeEvent(this);
        changeEvent.setBizConfigBeanList(bizConfigBeanList);
        changeEvent.setHandleType("delete");
        EventDispatcher.fireEventAfterCommit(changeEvent);

        // Returning null signals that the redirect has already been written to the response. The
        // CSRF suffix is appended to the list URL.
        response.sendRedirect("business.do?method=listBusiness"+Functions.csrfSuffix());
        return null;
    }

    @CheckRoleAccess(roleTypes = Role_NAME.FormAdmin)
    public ModelAndView listbizdata(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView modelAndView = new ModelAndView("ctp/form/business/listbizdata");
        String type = request.getParameter("type");
        Map parma = ParamUtil.getJsonParams();
        String queryType = (String) parma.get("queryType");
        String condition = (String) parma.get("condition");
        String textfield = (String) parma.get("textfield");
        BusinessSourceTypeManager sourceType = BizUtil.getSourceTypeById(type);
        boolean isAll = false;
        if (Strings.isNotEmpty(queryType) && "account".equals(queryType)) {
            isAll = true;
        }
        List<FormAppBO> allList = sourceType.getFormAppBOList(AppContext.getCurrentUser(), condition, textfield,isAll);

        boolean needExpan = false;
        if (Strings.isNotBlank(condition)) {
            needExpan = true;
        }
        modelAndView.addObject("needExpan", needExpan);

        // The tree goes into the request attribute ffformTemplateTree, not into the model.
        request.setAttribute("ffformTemplateTree", allList);

        return modelAndView;
    }

    @CheckRoleAccess(roleTypes = Role_NAME.FormAdmin)
    public ModelAndView listbizdatatree(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView modelAndView = new ModelAndView("ctp/form/business/listbizdatatree");
        String type = request.getParameter("type");

        BusinessSourceTypeManager sourceType = BizUtil.getSourceTypeById(type);
        if (type.equals("govdoc")) {
            modelAndView.addObject("queryType", sourceType.getSupportedSearchType());
            List<CtpTemplateCategory> list = formManager.getGovdocCategoryListByMyAccount();

            modelAndView.addObject("category", list);
            modelAndView.addObject("url", "business.do?method=listbizdata&type=" + type);
        } else if (Strings.isNotBlank(sourceType.getSupportedSearchType())) {
            modelAndView.addObject("queryType", sourceType.getSupportedSearchType());
            List<CtpTemplateCategory> list = formManager.getFormCategoryListByMyAccount();
            //查询分析或者统计查看需要加上公文元素的分类
            if (AppContext.hasPlugin("edoc") && ("formQuery".equals(sourceType.getId()) || "formReport".equals(sourceType.getId()))) {
                List<CtpTemplateCategory> edocCategoryList = formManager.getGovdocCategoryListByMyAccount();
                list.addAll(edocCategoryList);
            }
            modelAndView.addObject("category", list);
            modelAndView.addObject("url", "business.do?method=listbizdata&type=" + type);
        } else {
            return listbizdata(request, response);
        }

        return modelAndView;
    }

    /**
     * Supplies the current account's form categories to the form-app picker page.
     */
    public ModelAndView listFormDataTree(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView modelAndView = new ModelAndView("ctp/form/business/bizconfigFormApp");

        List<CtpTemplateCategory> list = formManager.getFormCategoryListByMyAccount();
        modelAndView.addObject("category", list);

        return modelAndView;
    }

    /**
     * This mirrors listBizEdocList, but uses the collaboration merge flag and flow-template items.
     * When a menu is not part of a merged config and has no resource, it falls back to the
     * sent-collaboration list.
     */
    public ModelAndView listBizColList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/business/bizColList");

        String menu = request.getParameter("menuId");
        String templateId = request.getParameter("templeteId");

        if (Strings.isNotBlank(menu)) {
            BizConfigBean biz = businessManager.findBizConfigByMenuId(Long.valueOf(menu));

            if (biz != null && biz.getBizMerge() == 1) {
                String templateIds = "";
                List<CtpBizConfigItem> items = biz.getItems();

                if (Strings.isNotEmpty(items)) {
                    for (CtpBizConfigItem item : items) {
                        if (item.getSourceType() == Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey()) {
                            // As in the official-document version, only flowMenuType 2 items are
                            // collected, and the trailing comma is trimmed the same way.
                            if (item.getFlowMenuType() == 2) {
                                templateIds += item.getSourceId() + ",";
                            }
                        }
                    }

                    mav.addObject("templateIds", templateIds.length() > 0 ? templateIds.substring(0, templateIds.length() - 1) : templateIds);
                }

                PrivMenu resource = businessManager.getPrivMenuById(Long.valueOf(menu));
                if (resource != null) {
                    mav.addObject("code", resource.getResourceCode());
                }
                return mav;
            }

            PrivMenu resource = businessManager.getPrivResourceByMenuId(Long.valueOf(menu), Long.valueOf(templateId));
            if (resource == null) {
                return super.redirectModelAndView("/collaboration/collaboration.do?method=listSent");
            } else {
                mav.addObject("code", resource.getResourceCode());
                mav.addObject("name", resource.getName());
            }
        }

        return mav;
    }

    /**
     * Builds a fixed category tree: one root node with category "0" followed by eight child nodes.
     * The LinkedHashSet keeps the root first and the children in order.
     */
    public ModelAndView listcatg(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/business/catg");

        Set<FormAppBO> allList = new LinkedHashSet<FormAppBO>();
        FormAppBO baseBo = new FormAppBO();
        baseBo.setCategoryId("0");
        baseBo.setFormAppmainId(0L);
        baseBo.setNewId();
        baseBo.setName(ResourceUtil.getString("bizconfig.business.menu.catg"));
        baseBo.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
        allList.add(baseBo);

        // The loop runs for i from 1 to 8. Each child points at the root's generated id and stores
        // i as its source value. For i = 3, the name comes from bizconfig.business.menu.catg.catg3
        // and the source value is 3.
        for (int i = 1; i < 9; i++) {
            FormAppBO board = new FormAppBO();
            board.setCategoryId(baseBo.getId().toString());
            board.setFormAppmainId(0L);
            board.setNewId();
            board.setSourceValue(new Long(i));
            board.setName(ResourceUtil.getString("bizconfig.business.menu.catg.catg" + i));
            board.setSourceType(Enums.SourceType.SOURCE_TYPE_CATG.getKey());

            allList.add(board);
        }
        request.setAttribute("ffformTemplateTree", allList);

        return mav;
    }

    @CheckRoleAccess(roleTypes={Role_NAME.FormAdmin,Role_NAME.AccountAdministrator})
    public ModelAndView desc(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/business/bizdesc");
        // Only the total is used: a listing with a default FlipInfo and no filters supplies the
        // config count shown on the page.
        mav.addObject("size", businessManager.listBusiness(new FlipInfo(), new HashMap<String, Object>()).getTotal());

        return mav;
    }

    public ModelAndView setOwner(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/business/bizconfigSetPeopleBelong");
        // When isBaseInfo is "true", the account comes from the accountId parameter and its name
        // from orgManager. Otherwise the current account's id and name are used. The form
        // administrators listed are those of that account.
        long currentAccountId = "true".equals(request.getParameter("isBaseInfo")) ? Long.parseLong(request.getParameter("accountId")) : AppContext.currentAccountId();
        String currentAccountName = "true".equals(request.getParameter("isBaseInfo")) ? orgManager.getAccountById(currentAccountId).getName() : AppContext.currentAccountName();
        mav.addObject("formAdminList", orgManager.getMembersByRole(currentAccountId, Role_NAME.FormAdmin.name()));

        String moduleFlag = request.getParameter("moduleFlag");
        mav.addObject("moduleFlag", moduleFlag);
        mav.addObject("isAdmin", AppContext.isAdministrator());
        mav.addObject("currentAccountId", currentAccountId);
        List<V3xOrgAccount> accessableAccounts4Tree = orgManager.accessableAccounts(AppContext.currentUserId());
        mav.addObject("currAccountName", currentAccountName);
        if ("form".equals(moduleFlag)) {
            String edition = ProductEditionEnum.getCurrentProductEditionEnum().getValue();

            // For the form module on the enterprise edition, or when the A6 flag is set, the
            // account tree is cut down to the chosen account only. Other editions keep every
            // account the user can reach.
            if (edition.equals(ProductEditionEnum.enterprise.getValue()) || (boolean) SysFlag.sys_isA6Ver.getFlag()) {
                for (Iterator<V3xOrgAccount> iterator = accessableAccounts4Tree.iterator(); iterator.hasNext(); ) {
                    V3xOrgAccount a = iterator.next();
                    if (a.getId() != currentAccountId) {
                        iterator.remove();
                    }
                }
            }
        }
        request.setAttribute("ffaccessableAccounts4Tree", tree(accessableAccounts4Tree));

        return mav;
    }

    /**
     * Flattens accounts into id, name and superior maps, in the input order. superior carries each
     * account's parent link for the tree.
     */
    private List<Map<String, Object>> tree(List<V3xOrgAccount> accessableAccounts4Tree) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(accessableAccounts4Tree.size());
        for (Iterator<V3xOrgAccount> iterator = accessableAccounts4Tree.iterator(); iterator.hasNext(); ) {
            V3xOrgAccount a = iterator.next();
            Map<String, Object> map = new HashMap<String, Object>();

            map.put("id", a.getId());
            map.put("name", a.getName());
            map.put("superior", a.getSuperior());

            result.add(map);
        }

        return result;
    }

    /**
     * Lists every MobileSourceType in declaration order so the page can offer them all.
     */
    public ModelAndView setMobileHome(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/business/bizconfigSetMobileHome");
        List<MobileSourceType> typeList = new ArrayList<MobileSourceType>();
        for (MobileSourceType type : MobileSourceType.values()) {
            typeList.add(type);
        }
        mav.addObject("typeList", typeList);
        return mav;
    }

    public ModelAndView editImage(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/business/bizconfigEditImage");
        String type = request.getParameter("type");
        // Icons are requested per mobile source type, which must be numeric. They are square,
        // since the width parameter is used for both sides, and capped at 102400 bytes. Other
        // image types use the fixed dimensions from SystemImage and a 512000-byte cap.
        if ("icon".equals(type)) {
            String sourceType = request.getParameter("sourceType");
            String width = request.getParameter("width");
            LinkedList<String> imageList = MobileSourceType.getImageByKey(Integer.valueOf(sourceType));
            mav.addObject("imageList", imageList);
            mav.addObject("width", width);
            mav.addObject("height", width);
            mav.addObject("fileSize", "102400");
        } else {
            LinkedList<String> imageList = SystemImage.getAllImageByType(type);
            int[] widthAndHeight = SystemImage.getImageWidth(type);
            mav.addObject("imageList", imageList);
            mav.addObject("width", widthAndHeight[0]);
            mav.addObject("height", widthAndHeight[1]);
            mav.addObject("fileSize", "512000");
        }
        mav.addObject("type", type);
        return mav;
    }

    /**
     * Without a searchType, this shows the edit page with maxValue. With one, it switches to the
     * selection view, which is built fresh and carries only formQueryBeanList.
     */
    public ModelAndView editIndexItem(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/business/bizconfigEditIndexItem");

        Map<String, Object> map = ParamUtil.getJsonParams();
        String searchType = (String) map.get("searchType");
        String maxValue = request.getParameter("maxValue");
        mav.addObject("maxValue", maxValue);
        if (Strings.isNotBlank(searchType)) {
            mav = new ModelAndView("ctp/form/business/bizconfigSelectIndexItem");
            String queryName = (String) map.get("searchName");
            List<FormBean> formList = formCacheManager.getFormList();
            List<FormQueryBean> formQueryBeanList = new ArrayList<FormQueryBean>();
            User user = AppContext.getCurrentUser();
            Long accountId = user.getAccountId();
            // Members who are not V5 members are matched against the VJoin allowed account instead
            // of their own account.
            if (!user.isV5Member()) {
                accountId = OrgHelper.getVJoinAllowAccount();
            }
            for (FormBean formBean : formList) {

                // A query qualifies only if its form is enabled, it has a phone view, and that
                // view has indicators. After that, searchType "1" keeps forms the user owns, "2"
                // keeps forms whose owner account matches, and any other value keeps nothing.
                if (!formManager.isEnabled(formBean)) {
                    continue;
                }
                for (FormQueryBean formQueryBean : formBean.getFormQueryList()) {

                    if (!formQueryBean.hasPhoneViewBean()) {
                        continue;
                    }
                    if (Strings.isEmpty(formQueryBean.getPhoneViewBean().getIndicatorList())) {
                        continue;
                    }
                    if ("1".equals(searchType)) {
                        if (formBean.getOwnerId() != user.getId()) {
                            continue;
                        }

                    } else if ("2".equals(searchType)) {
                        FormOwner owner=formCacheManager.getFormOwner(formBean.getId());
                        if (owner.getOrgAccountId().longValue() != accountId.longValue()) {
                            continue;
                        }
                    } else {
                        continue;
                    }

                    // A non-blank searchName keeps only queries whose name contains it, with case
                    // mattering.
                    if (Strings.isNotBlank(queryName)) {
                        if (!formQueryBean.getName().contains(queryName)) {
                            continue;
                        }
                    }
                    formQueryBeanList.add(formQueryBean);

                }
            }
            mav.addObject("formQueryBeanList", formQueryBeanList);
        }


        return mav;
    }

    public ModelAndView exportConfirm(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView modelAndView = new ModelAndView("ctp/form/business/bizExportConfirm");

        return modelAndView;
    }

    public ModelAndView exportBiz(HttpServletRequest request, HttpServletResponse response) throws Exception {
        return null;
    }

    @CheckRoleAccess(roleTypes = Role_NAME.FormAdmin)
    public ModelAndView importBiz(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // bizId is required and parsed with Long.parseLong. The form and category tree reaches the
        // page through the request attribute ffformColumnTree.
        ModelAndView mv = new ModelAndView("ctp/form/business/bizRedirect/importBiz");
        long bizId=Long.parseLong(request.getParameter("bizId"));
        List<Map<String, Object>> list = businessManager.getFormAndCatgInfoFromBizConfig(bizId, true);
        request.setAttribute("ffformColumnTree", list);
        return mv;
    }

    @CheckRoleAccess(roleTypes = Role_NAME.FormAdmin)
    public ModelAndView redirect(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mv = new ModelAndView("ctp/form/business/bizRedirect/bizRedirect");
        Long formid = ReqUtil.getLong(request, "formid", -1L);
        FormBean fb = formManager.getEditingForm();

        List<FormModuleDesignManager> managersOld = formDesignManager.get();
        List<FormModuleDesignManager> managers = new ArrayList<FormModuleDesignManager>();
        for (FormModuleDesignManager temp : managersOld) {
            if (!"rightDesign".equals(temp.getId())) {
                managers.add(temp);
            }
        }

        Map<String, String> map = (Map<String, String>) AppContext.getSessionContext("REDIRECT_FORM" + AppContext.currentUserId());
        mv.addObject("formBean", fb);
        mv.addObject("managers", managers);
        mv.addObject("convertInfo", map);
        return mv;
    }

    @CheckRoleAccess(roleTypes = Role_NAME.FormAdmin)
    public ModelAndView batchAuth(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mv = new ModelAndView("ctp/form/business/bizRedirect/bizRedirectBatchAuth");
        Long bizId = ReqUtil.getLong(request, "bizId", -1L);
        Set<FormBean> beans = (Set<FormBean>) AppContext.getSessionContext(bizId.toString());
        if (beans == null) {
            beans = new LinkedHashSet<FormBean>();
        }
        List<FormBean> list = businessManager.getFormBeansFromBizConfig(bizId, true, false);

        List<FormValidateResultBean> authList = new ArrayList<FormValidateResultBean>();

        for (FormBean formBean : list) {
            if (!beans.contains(formBean)) {
                FormBean tempBean = (FormBean) formBean.clone();
                beans.add(tempBean);
            }
        }

        // The set is stored back even when it was just created, so the next visit finds it.
        AppContext.putSessionContext(bizId.toString(), beans);

        // Every form in the session set is converted, including clones added on earlier visits.
        // The combined rows go to the page as one JSON array.
        for (FormBean formBean : beans) {
            authList.addAll(convertAuth2RedirectJSON(formBean));
        }

        mv.addObject("locationEnum", BizEnums.BizRedirectLocation.getAllEnum());
        mv.addObject("batchAuth", JSONUtil.toJSONString(authList));
        return mv;
    }

    /**
     * Appends the query rows first, then the report rows, then the rows from the form's bind
     * settings.
     */
    private List<FormValidateResultBean> convertAuth2RedirectJSON(FormBean formBean) throws BusinessException {
        List<FormValidateResultBean> resultBeans = new ArrayList<FormValidateResultBean>();

        for (FormQueryBean query : formBean.getFormQueryList()) {
            resultBeans.addAll(query.convertAuth2RedirectJSON());
        }

        for (FormReportBean reportBean : formBean.getFormReportList()) {
            resultBeans.addAll(reportBean.convertAuth2RedirectJSON(formBean));
        }
        resultBeans.addAll(convertAuth2RedirectJSON(formBean.getBind()));
        return resultBeans;
    }

    /**
     * 汇总流程表单各模板的授权与关联授权，或无流程表单的绑定授权，供批量授权页面使用。
     * @param formBindBean
     * @return
     */
    public List<FormValidateResultBean> convertAuth2RedirectJSON(FormBindBean formBindBean) throws BusinessException {
        List<FormValidateResultBean> resultBeans = new ArrayList<FormValidateResultBean>();
        FormBean formBean = formBindBean.getFormBean();
        if (formBean.getFormType() == Enums.FormType.processesForm.getKey()) {
            List<CtpTemplate> templateList = formBindBean.getFlowTemplateList();
            // If the bind holds no flow templates, the form's system templates are loaded and
            // saved back onto the bind, so later calls reuse them.
            if (Strings.isEmpty(templateList)) {
                templateList = FormService.getFormSystemTemplate(formBindBean.getFormBean().getId());
                formBindBean.setFlowTemplateList(templateList);
            }
            TemplateManager templateManager = (TemplateManager) AppContext.getBean("templateManager");
            FormRelationManager formRelationManager = (FormRelationManager) AppContext.getBean("formRelationManager");
            for (CtpTemplate ctpTemplate : templateList) {

                // Template authorizations are cached in the template's extra attribute authList.
                // Only the first conversion queries templateManager.
                Object auth = ctpTemplate.getExtraAttr("authList");
                if (auth == null) {
                    ctpTemplate.putExtraAttr("authList", templateManager.getCtpTemplateAuths(ctpTemplate.getId(),ctpTemplate.getModuleType()));
                    auth = ctpTemplate.getExtraAttr("authList");
                }
                List<CtpTemplateAuth> authList = (List<CtpTemplateAuth>) auth;
                StringBuffer ids = new StringBuffer("");
                String names = "";

                if (authList.size() > 0) {
                    for (CtpTemplateAuth moduleAuth : authList) {
                        // The authorizations are written as type|id pairs and the trailing comma
                        // is dropped. Authorizations (t1, 101) and (t2, 202) give "t1|101,t2|202",
                        // and showOrgEntities turns that into display names.
                        ids.append(moduleAuth.getAuthType()).append("|").append(moduleAuth.getAuthId()).append(",");
                    }
                    ids = new StringBuffer(ids.substring(0, ids.toString().length() - 1));
                    PageContext p = null;
                    names = Functions.showOrgEntities(ids.toString(), p);
                }

                // Every template yields this "auth" row, even one with no authorizations, in which
                // case its value and display text are both empty.
                FormValidateResultBean resultBean = new FormValidateResultBean();
                resultBean.setFirstReference(formBindBean.getId().toString());
                resultBean.setSecondReference(ctpTemplate.getId().toString());
                resultBean.setName4Show(ctpTemplate.getSubject());
                resultBean.setThirdReference("auth");
                resultBean.setLocation4Show(BizEnums.BizRedirectLocation.TEMPLATE_AUTH.getText());
                resultBean.setLocation4System(BizEnums.BizRedirectLocation.TEMPLATE_AUTH.getKey());
                resultBean.setAllowRedirect(true);
                resultBean.setJsFunction("redirectAuth(this)");
                resultBean.setValue4System(ids.toString());
                resultBean.setValue4Show(names == null ? "" : names);
                resultBean.setFormId(formBean.getId().toString());
                resultBean.putExtraAttr("formName", formBean.getFormName());
                resultBeans.add(resultBean);

                //模板关联授权
                Object authRelationObj = ctpTemplate.getExtraAttr("relationAuthList");
                // Relation authorizations are cached the same way, under relationAuthList.
                if (authRelationObj == null) {
                    ctpTemplate.putExtraAttr("relationAuthList", formRelationManager.getCtpTemplateRelationAuths(ctpTemplate.getId()));
                    authRelationObj = ctpTemplate.getExtraAttr("relationAuthList");
                }
                List<CtpTemplateRelationAuth> authRelationList = (List<CtpTemplateRelationAuth>) authRelationObj;
                if (authRelationList.size() > 0) {
                    StringBuilder text = new StringBuilder();
                    StringBuilder value = new StringBuilder();
                    for (int i = 0; i < authRelationList.size(); i++) {
                        CtpTemplateRelationAuth relationAuth = authRelationList.get(i);
                        String userType = SelectPersonOperation.getTypeByTypeId(relationAuth.getAuthType());
                        String tempName;
                        // Authorization types 7 and 8 get their names from FormUtil using the
                        // form. Every other type has its value parsed as a number and named by
                        // SelectPersonOperation.
                        if (relationAuth.getAuthType().intValue() == 7 || relationAuth.getAuthType().intValue() == 8) {
                            tempName = FormUtil.getShowMemNameByIds(userType + "|" + relationAuth.getAuthValue(), formBindBean.getFormBean());
                        } else {
                            tempName = SelectPersonOperation.getNameByTypeIdAndUserId(relationAuth.getAuthType(), Long.parseLong(relationAuth.getAuthValue()));
                        }
                        //过滤空数据
                        if (Strings.isNotBlank(tempName)) {
                            // Blank names are left out of the text, but every pair still goes into
                            // the value. The shown names can therefore be fewer than the stored
                            // entries.
                            text.append(tempName).append("、");
                        }

                        value.append(userType).append("|").append(relationAuth.getAuthValue()).append(",");
                    }
                    String value4Show = value.toString();
                    String text4Show = text.toString();


                    // Both strings have their trailing separator trimmed; the text is trimmed only
                    // when it is not blank.
                    if (Strings.isNotBlank(value4Show)) {
                        value4Show = value4Show.substring(0, value4Show.length() - 1);
                    }
                    //过滤空数据
                    if (Strings.isNotBlank(text4Show)) {
                        text4Show = text4Show.substring(0, text4Show.length() - 1);
                    }
                    // The relation row is added only when relation authorizations exist, and it is
                    // the only row here marked needRedirect.
                    resultBean = new FormValidateResultBean();
                    resultBean.setFirstReference(formBindBean.getId().toString());
                    resultBean.setSecondReference(ctpTemplate.getId().toString());
                    resultBean.setName4Show(ctpTemplate.getSubject());
                    resultBean.setThirdReference("authRelation");
                    resultBean.setLocation4Show(BizEnums.BizRedirectLocation.RELATION_AUTH.getText());
                    resultBean.setLocation4System(BizEnums.BizRedirectLocation.RELATION_AUTH.getKey());
                    resultBean.setAllowRedirect(true);
                    resultBean.setJsFunction("redirectAuthRelation(this)");
                    resultBean.setValue4System(value4Show);
                    resultBean.setValue4Show(text4Show);
                    resultBean.setNeedRedirect(true);
                    resultBean.setFormId(formBean.getId().toString());
                    resultBean.putExtraAttr("formName", formBean.getFormName());
                    resultBeans.add(resultBean);
                }

            }
        } else if ((formBean.getFormType() == Enums.FormType.manageInfo.getKey() || formBean.getFormType() == Enums.FormType.baseInfo.getKey()) && null != formBindBean.getUnFlowTemplateMap() && !formBindBean.getUnFlowTemplateMap().isEmpty()) {
            for (Map.Entry<String, FormBindAuthBean> et : formBindBean.getUnFlowTemplateMap().entrySet()) {
                resultBeans.addAll(et.getValue().convertAuth2RedirectJSON(formBean));
            }
        }
        return resultBeans;
    }

    /**
     * fieldDesign, authDesign, queryDesign and reportDesign each return a fixed page and add no
     * model data.
     */
    public ModelAndView fieldDesign(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mv = new ModelAndView("ctp/form/business/bizRedirect/bizRedirect1");
        return mv;
    }

    public ModelAndView authDesign(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mv = new ModelAndView("ctp/form/business/bizRedirect/bizRedirect2");
        return mv;
    }

    public ModelAndView queryDesign(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mv = new ModelAndView("ctp/form/business/bizRedirect/bizRedirect3");
        return mv;
    }

    public ModelAndView reportDesign(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mv = new ModelAndView("ctp/form/business/bizRedirect/bizRedirect4");
        return mv;
    }

    public ModelAndView bindDesign(HttpServletRequest request, HttpServletResponse response) throws Exception {
        FormBean fb = formManager.getEditingForm();

        String page = "ctp/form/business/bizRedirect/bizRedirect5_unflow";
        // Process forms and official-document forms get the flow bind page; all others get the
        // page for forms without flow.
        if (fb.getFormType() == Enums.FormType.processesForm.getKey() || fb.isGovDocForm()) {
            page = "ctp/form/business/bizRedirect/bizRedirect5_flow";
        }

        ModelAndView mv = new ModelAndView(page);
        mv.addObject("formBean", fb);
        mv.addObject("template", fb.getBind().getFlowTemplateList());
        FormAuthViewBean startAuth = fb.getNewFormAuthViewBean();
        // nomorlOperation comes from the first update-or-show authorization view, so the form must
        // have one or more of them.
        FormAuthViewBean nomorlAuth = fb.getUpdateAndShowFormAuthViewBeans().get(0);
        mv.addObject("startOperation", startAuth.getId());
        mv.addObject("nomorlOperation", nomorlAuth.getId());
        return mv;
    }

    /**
     * Always renders the flow show-info page. It carries the same template and operation data as
     * the flow bind page, plus the current account's projects.
     */
    public ModelAndView redirect54FlowTempalte(HttpServletRequest request, HttpServletResponse response) throws Exception {
        FormBean fb = formManager.getEditingForm();

        String page = "ctp/form/business/bizRedirect/bizRedirect5_flow_showinfo";

        ModelAndView mav = new ModelAndView(page);
        mav.addObject("formBean", fb);
        mav.addObject("template", fb.getBind().getFlowTemplateList());
        FormAuthViewBean startAuth = fb.getNewFormAuthViewBean();
        FormAuthViewBean nomorlAuth = fb.getUpdateAndShowFormAuthViewBeans().get(0);
        mav.addObject("startOperation", startAuth.getId());
        mav.addObject("nomorlOperation", nomorlAuth.getId());
        List<ProjectBO>  projectSummaries = projectApi.findProjectsByAccountId(AppContext.currentAccountId());
        mav.addObject("project",projectSummaries);

        return mav;
    }

    public ModelAndView triggerDesign(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mv = new ModelAndView("ctp/form/business/bizRedirect/bizRedirect6");
        FormBean fb = formManager.getEditingForm();
        // Offers only the trigger actions that the editing form's type can use.
        List<FormTriggerActionDesignInterface> list = FormTriggerUtil.getCanUseTriggerAction4FormType(Enums.FormType.getEnumByKey(fb.getFormType()));
        mv.addObject("actionList", list);
        mv.addObject("formBean", fb);
        return mv;
    }

    public ModelAndView linkageDesign(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mv = new ModelAndView("ctp/form/business/bizRedirect/bizRedirect7");
        FormBean fb = formManager.getEditingForm();
        // Same as triggerDesign, but limited to actions for the linkage trigger type.
        List<FormTriggerActionDesignInterface> list = FormTriggerUtil.getTriggerActionDesign4TriggerType(Enums.FormType.getEnumByKey(fb.getFormType()), TriggerType.LinkageSet, true);
        mv.addObject("formBean", fb);
        mv.addObject("actionList", list);
        return mv;
    }

    public ModelAndView automaticDesign(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mv = new ModelAndView("ctp/form/business/bizRedirect/bizRedirect8");
        FormBean fb = formManager.getEditingForm();
        // Limited to actions for the automatic-update trigger type.
        List<FormTriggerActionDesignInterface> list = FormTriggerUtil.getTriggerActionDesign4TriggerType(Enums.FormType.getEnumByKey(fb.getFormType()), TriggerType.autoUpdateSet, true);
        mv.addObject("formBean", fb);
        mv.addObject("actionList", list);
        return mv;
    }
    
    /**
     * Offers every view attribute except flowName. The HR-specific ones named in hrAttrVal are
     * also dropped unless the hr plugin is present.
     */
    public ModelAndView dataRelationHRSet(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	ModelAndView mav = new ModelAndView("ctp/form/business/bizRedirect/relationHRRedirect");
    	String fieldType = request.getParameter("fieldType");
    	List<FormRelationEnums.ViewAttrValue>  list = FormRelationEnums.ViewAttrValue.getAllViewAttrValue();
    	List<FormRelationEnums.ViewAttrValue> viewAttrValueList = new ArrayList<FormRelationEnums.ViewAttrValue>();
    	String[] hrAttrVal = {"IDcard","workStartingDate","specialty","edulevel","position","marriage","birthplace"};
    	List<String> hrAttrList = Arrays.asList(hrAttrVal);
    	for(FormRelationEnums.ViewAttrValue attrVal:list){
    		if(!AppContext.hasPlugin("hr") && hrAttrList.contains(attrVal.getKey())){
    			continue;
			}
    		if(FormRelationEnums.ViewAttrValue.flowName.getKey().equals(attrVal.getKey())){
    			continue;
    		}
    		viewAttrValueList.add(attrVal);
		}
    
    	mav.addObject("viewAttrValueList", viewAttrValueList);
    	mav.addObject("fieldType", fieldType);
    	return mav;
    
    	
    }

    /**
     * Lists the current account's projects for the project redirect page.
     */
    public ModelAndView redirectProject(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/business/bizRedirect/redirectProject");
        List<ProjectBO>  projectSummaries = projectApi.findProjectsByAccountId(AppContext.currentAccountId());
        mav.addObject("project",projectSummaries);
        return mav;
    }

    /**
     * Passes the form currently under edit to the archive redirect page.
     */
    public ModelAndView redrectArchive(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/business/bizRedirect/redirectArchive");
        FormBean fb = formManager.getEditingForm();
        mav.addObject("formBean", fb);
        return mav;
    }

    public FormCacheManager getFormCacheManager() {
        return formCacheManager;
    }

    public void setFormCacheManager(FormCacheManager formmanager) {
        this.formCacheManager = formmanager;
    }

    public BusinessManager getBusinessManager() {
        return businessManager;
    }

    public void setBusinessManager(BusinessManager businessManager) {
        this.businessManager = businessManager;
    }

    public FormManager getFormManager() {
        return formManager;
    }

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    public FormListManager getFormListManager() {
        return formListManager;
    }

    public void setFormListManager(FormListManager formListManager) {
        this.formListManager = formListManager;
    }

    public OrgManager getOrgManager() {
        return orgManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setFormDesignManager(FormDesignManager formDesignManager) {
        this.formDesignManager = formDesignManager;
    }
}
