/*
 * Serves the business-menu configuration screens. It resolves source-type handler beans by id or
 * code, maps organization roles to menu auth-check ids, builds menu action URLs, and assembles
 * flat tree lists of form queries and reports grouped under their template categories. The static
 * initializer pulls manager beans from AppContext and fills the lookup maps. It re-runs init
 * whenever the set of BusinessSourceTypeManager beans changes. getFormAppBo4Query and
 * getFormAppBo4Report share one pipeline: a root node, the caller's forms from getFormBeanList,
 * then items granted through module auth when isAll is set, and finally getCategoryBO, which
 * prepends the category nodes up to the top level.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.BeansOfTypeListener;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.manager.FormReportViewManager;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.modules.business.BizMenuAuthCheckInterface;
import com.rentedex.ctp.form.modules.business.BusinessManager;
import com.rentedex.ctp.form.modules.business.BusinessSourceTypeManager;
import com.rentedex.ctp.form.modules.business.CtpBizConfigItem;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.modules.component.FormCollectionAscSortComparator;
import com.rentedex.ctp.form.modules.formSection.FormSectionManager;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.logging.Log;

/** 业务生成器工具类 **/
public class BizUtil {

    private static final Log          LOGGER              = CtpLogFactory.getLog(BizUtil.class);

    /**
     * The manager fields are fetched by bean name in the static initializer and never reassigned,
     * so the application context must already be running when this class is first loaded.
     */
    private static OrgManager         orgManager;
    private static FormCacheManager   formCacheManager;
    private static TemplateManager    templateManager;
    private static BusinessManager    businessManager;
    private static FormSectionManager formSectionManager;
    private static FormManager        formManager;
    private static FormReportViewManager formReportViewManager;

    /**
     * 以来源类型id为key，跟实现类做关联关系，主要用于其他地方没有注入的地方使用
     */
    private static volatile Map<String, BusinessSourceTypeManager> sourceTypeMap    = new LinkedHashMap<String, BusinessSourceTypeManager>();
    /**
     * 以来源类型code为key，跟实现类做关联关系，主要用于处理no-spring的地方
     */
    private static Map<String, BusinessSourceTypeManager>         sourceTypeMap4code = new LinkedHashMap<String, BusinessSourceTypeManager>();
    /**
     * 以来源类型id为key，跟实现类做关联关系，主要用于业务菜单配置，添加菜单时候，选择的可以使用的一级来源类型列表
     */
    private static Map<String, BusinessSourceTypeManager>         sourceTypeMap4CanUse    = new LinkedHashMap<String, BusinessSourceTypeManager>();
    /**
     * 以一级来源类型id为key，二级实现类列表做关联关系，主要用于业务菜单添加、修改的时候，处理二级来源类型的初始化值
     */
    private static Map<String, List<BusinessSourceTypeManager>>   subSourceTypeMap = new LinkedHashMap<String, List<BusinessSourceTypeManager>>();

    /**
     * Keyed by each BizMenuAuthCheckInterface bean's own getId. It is filled once in the static
     * initializer and, unlike the source-type maps, is not rebuilt by the bean-change listener.
     */
    private static Map<String, BizMenuAuthCheckInterface>         menuAuthCheckMap = new LinkedHashMap<String, BizMenuAuthCheckInterface>();

    /**
     * getCategoryNum matches these fragments as substrings of a menu URL, so each one must stay
     * distinct enough not to occur inside another menu's URL.
     */
    private static final String URL_NEW_AFFAIRS           = "/collaboration.do?method=newColl";
    private static final String URL_TO_SEND_AFFAIRS       = "/collaboration.do?method=collaborationFrame&from=WaitSend";
    private static final String URL_SENT_AFFAIRS          = "/collaboration.do?method=collaborationFrame&from=Sent";
    private static final String URL_TO_DEAL_AFFAIRS       = "/collaboration.do?method=collaborationFrame&from=Pending";
    private static final String URL_DEALT_AFFAIRS         = "/collaboration.do?method=collaborationFrame&from=Done";
    private static final String URL_SUPERWISE_AFFAIRS     = "/colSupervise.do?method=mainEntry&status=0";
    private static final String URL_FORM_QUERY            = "/formquery.do?method=formQueryShow";
    private static final String URL_FORM_STATISTIC        = "/formreport.do?method=formReportShow";
    private static final String URL_INFO_CENTER           = "/formBizConfig.do?method=enterManagerCenter";

    static {
        // The order matters: every manager must be assigned before init and the listener run,
        // because later lookups such as getMenuAuthCheckId and getCategoryBO dereference these
        // fields without null checks.
        orgManager = (OrgManager) AppContext.getBean("orgManager");
        formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        templateManager = (TemplateManager) AppContext.getBean("templateManager");
        businessManager = (BusinessManager) AppContext.getBean("businessManager");
        formSectionManager = (FormSectionManager) AppContext.getBean("formSectionManager");
        formManager = (FormManager) AppContext.getBean("formManager");
        formReportViewManager = (FormReportViewManager) AppContext.getBean("formReportViewManager");
        init();

        // Rebuilds the source-type maps each time BusinessSourceTypeManager beans are added or
        // removed. Because init is synchronized, a rebuild from this listener and one from class
        // loading cannot interleave.
        AppContext.addBeansOfTypeListener(BusinessSourceTypeManager.class, new BeansOfTypeListener() {
            @Override
            public void onChange(Class clazz) {
                init();
            }
        });

        initMenuAuthCheckMap();
    }

    /**
     * The class holds only static state and helpers, so it is never instantiated.
     */
    private BizUtil() {
    }

    /**
     * 读取所有的来源类型，保存到内部Map中
     */
    private synchronized static void init() {
        // sourceTypeMap is rebuilt and swapped in whole here. The other maps are filled by put, so
        // a re-run overwrites entries by id or code and adds only new entries to the sub-type lists.
        Map<String, BusinessSourceTypeManager> newSourceTypeMap = new LinkedHashMap<String, BusinessSourceTypeManager>();

        // The bean-name keys are ignored and each handler is re-keyed by its getId. If two beans
        // report the same id, the one iterated last replaces the earlier one.
        Map<String, BusinessSourceTypeManager> sourceTypes = AppContext.getBeansOfType(BusinessSourceTypeManager.class);
        for (Entry<String, BusinessSourceTypeManager> et : sourceTypes.entrySet()) {
            newSourceTypeMap.put(et.getValue().getId(), et.getValue());

            if (et.getValue().canUse()) {
                sourceTypeMap4CanUse.put(et.getValue().getId(), et.getValue());
            }

            // Second-level types are grouped under their base type id. A sub-type with a blank
            // base id is kept in the id map but appears in no sub-type list.
            if (!et.getValue().isBaseSourceType()) {
                String baseId = et.getValue().getBaseSourceTypeId();
                if (Strings.isNotBlank(baseId)) {
                    List<BusinessSourceTypeManager> tempList = subSourceTypeMap.get(baseId);
                    if (tempList == null) {
                        tempList = new ArrayList<BusinessSourceTypeManager>();
                    }

                    // The contains check relies on the handler's equals. It stops a
                    // listener-triggered re-run from appending the same handler to an existing
                    // list a second time.
                    if (!tempList.contains(et.getValue())) {
                        tempList.add(et.getValue());
                    }
                    // The put is needed only when the list was just created; for an existing list
                    // it stores the same reference again.
                    subSourceTypeMap.put(baseId, tempList);
                }
            }

            // One handler can claim several codes. For example "3,4" registers it under "3" and
            // under "4". Pieces are not trimmed, so "3, 4" registers " 4", and a code claimed by
            // two handlers ends up with whichever was iterated last.
            if (Strings.isNotBlank(et.getValue().getSupportedTypeCode())) {
                String[] codes = et.getValue().getSupportedTypeCode().split(",");
                for (String code : codes) {
                    sourceTypeMap4code.put(code, et.getValue());
                }
            }
        }
        // Replacing the volatile reference in one assignment means getSourceTypeById sees either
        // the complete old map or the complete new one, never a half-built map.
        sourceTypeMap = newSourceTypeMap;
    }
    
    private static void initMenuAuthCheckMap(){
        // As in init, bean names are dropped and checkers are keyed by getId, so a duplicate id
        // keeps the checker iterated last.
        Map<String, BizMenuAuthCheckInterface> map = AppContext.getBeansOfType(BizMenuAuthCheckInterface.class);
        
        for (Entry<String, BizMenuAuthCheckInterface> entry : map.entrySet()) {
            menuAuthCheckMap.put(entry.getValue().getId(), entry.getValue());
        }
    }
    
    public static BizMenuAuthCheckInterface getMenuAuthCheck(String authId){
        // Returns null when no checker bean reported this id. Ids usually come from
        // getMenuAuthCheckId.
        return menuAuthCheckMap.get(authId);
    }
    
    public static String getMenuAuthCheckId(Long roleId, V3xOrgRole orgRole) throws BusinessException{
        // Picks the checker id for a role. The checks run in a fixed order: a "bizMap_" name
        // prefix, then a business-config menu role, then a form-section role, and finally the text
        // before the first underscore. orgRole and its name must be non-null.
        String name = orgRole.getName();
        if(name.startsWith("bizMap_")){
            return "bizMap";
        }
        //判断业务生成器的菜单id
        boolean isBizConfig = businessManager.checkBizConfigMenuId(roleId);
        // Both manager checks take roleId, not the role name, so a role whose name has some other
        // prefix still resolves to "formBiz" or "sectionMenu" when roleId matches.
        if(isBizConfig){
            return "formBiz";
        }
        
        boolean isSection = formSectionManager.checkSectionExist(roleId);
        if(isSection){
            return "sectionMenu";
        }
        
        // A name with no underscore cannot be split. The method logs a warning and returns an
        // empty id, which matches no checker in menuAuthCheckMap.
        if(!name.contains("_")){
            LOGGER.warn("角色的名称不符合指定规则！角色名称："+name);
            return "";
        }
        
        // Only the first underscore counts. For example "formQuery_12" gives "formQuery" and
        // "a_b_c" gives "a".
        return name.substring(0, name.indexOf("_"));
    }
    /**
     * 根据来源类型的id获取到对应的来源类型的实现类
     * 
     * @param id
     * @return
     */
    public static BusinessSourceTypeManager getSourceTypeById(String id) {
        // Returns null for an unknown id. The read goes through whatever map init last published.
        return sourceTypeMap.get(id);
    }

    public static BusinessSourceTypeManager getSourceTypeByCode(String code) {
        // Codes are the comma-separated pieces of each handler's getSupportedTypeCode, as
        // registered by init.
        return sourceTypeMap4code.get(code);
    }

    public static List<BusinessSourceTypeManager> getCanUseSourceTypeList() {
        // The public form lists only first-level (base) types.
        return getCanUseSourceTypeList(true);
    }

    /**
     * 获取当前可以使用的来源类型
     * 
     * @return
     */
    private static List<BusinessSourceTypeManager> getCanUseSourceTypeList(boolean onlyBaseType) {
        // Builds a fresh list from the canUse map, optionally dropping sub-types. It is sorted
        // with the shared ascending comparator, so callers do not see bean registration order.
        List<BusinessSourceTypeManager> list = new ArrayList<BusinessSourceTypeManager>();
        for (Entry<String, BusinessSourceTypeManager> et : sourceTypeMap4CanUse.entrySet()) {
            if (onlyBaseType && !et.getValue().isBaseSourceType()) {
                continue;
            }
            list.add(et.getValue());
        }

        Collections.sort(list, FormCollectionAscSortComparator.getInstance());

        return list;
    }
    
    /**
     * 获取一级来源类型的supportedCode，以及子类型的supportedCode
     * @param baseTypeId
     * @return
     */
    public static String getBaseSourceSupportedTypeCodeContainSubType(String baseTypeId){
        // baseTypeId must be a registered id, because the result of getSourceTypeById is
        // dereferenced directly. For example, a base with code "1" and sub-types with codes "5"
        // and "6" yields "1,5,6".
        StringBuilder sb = new StringBuilder(BizUtil.getSourceTypeById(baseTypeId).getSupportedTypeCode());
        List<BusinessSourceTypeManager> list = BizUtil.getSubSourceTypeByBaseTypeId(baseTypeId);
        // getSubSourceTypeByBaseTypeId returns null, not an empty list, when there are no
        // sub-types. isNotEmpty guards both cases, and the base code is then returned alone.
        if(Strings.isNotEmpty(list)){
            sb.append(",");
            for (BusinessSourceTypeManager sourceType : list) {
                sb.append(sourceType.getSupportedTypeCode()).append(",");
            }
            // Drops the trailing comma left by the loop's last append.
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 根据一级来源类型的id，获取二级来源类型列表
     * 
     * @param baseTypeId
     * @return
     */
    public static List<BusinessSourceTypeManager> getSubSourceTypeByBaseTypeId(String baseTypeId) {
        // The result is null when the base type has no registered sub-types, so callers must check
        // before iterating.
        return subSourceTypeMap.get(baseTypeId);
    }

    /**
     * 根据配置项来获取来源类型对象
     * 
     * @param item
     * @return
     */
    public static BusinessSourceTypeManager getSourceTypeFromConfigItem(CtpBizConfigItem item) {
        // The item's numeric source type is turned into a string and looked up by code. For
        // example 3 looks up "3".
        return BizUtil.getSourceTypeByCode(item.getSourceType() + "");
    }

    public static void getCategoryBO(Map<String, CtpTemplateCategory> catgMap, List<FormAppBO> list,
            Map<String, CtpTemplateCategory> catgMapAll) throws BusinessException {
        // Collects parent categories seen for the first time in this pass. They are added to
        // catgMapAll only after the loop, which matters because callers pass the same map as
        // catgMap and catgMapAll, and changing it while iterating would fail.
        Map<String, CtpTemplateCategory> tempMap = new HashMap<String, CtpTemplateCategory>();
        for (Entry<String, CtpTemplateCategory> et : catgMap.entrySet()) {
            CtpTemplateCategory category = et.getValue();
            FormAppBO bo = new FormAppBO();
            // A category whose parent is null, or is the form or collaboration module root, is
            // attached directly under the form root node by its key.
            if (category.getParentId() != null
                    && ModuleType.form.getKey() != category.getParentId().longValue()
                    && ModuleType.collaboration.getKey() != category.getParentId().longValue()) {
                CtpTemplateCategory parentCategory = templateManager.getCtpTemplateCategory(category.getParentId());
                if (parentCategory != null) {
                    // Only parent names not yet in catgMapAll are queued. Dedup is by name, and
                    // once every ancestor name is known, tempMap stays empty and the recursion
                    // stops.
                    if (!catgMapAll.containsKey(parentCategory.getName())) {
                        tempMap.put(parentCategory.getName(), parentCategory);
                    }
                    // Tree links use category names, not ids. Each node's id is its name, and
                    // child items carry the parent's name as their categoryId.
                    bo.setCategoryId(parentCategory.getName());
                } else {
                    // A parent id that no longer resolves to a category falls back to the form
                    // root, so the node is still shown.
                    bo.setCategoryId(ModuleType.form.getKey() + "");
                }
            } else {
                bo.setCategoryId(ModuleType.form.getKey() + "");
            }
            bo.setId(category.getName());
            // The category name is used as an i18n key for the display name.
            bo.setName(ResourceUtil.getString(category.getName()));
            bo.setSourceType(Enums.SourceType.SOURCE_TYPE_PARENT.getKey());
            bo.setSourceValue(category.getId());
            // Inserting at index 0 puts ancestors before their descendants. Take items [root, Q],
            // where query Q sits in category C under parent P. The first pass gives [C, root, Q]
            // and the recursive pass gives [P, C, root, Q].
            list.add(0, bo);
        }
        // 递归处理新发现的上级分类，直至顶级目录
        if (!tempMap.isEmpty()) {
            catgMapAll.putAll(tempMap);
            getCategoryBO(tempMap, list, catgMapAll);
        }
    }

    public static List<FormBean> getFormBeanList(User u, Long accountId, boolean isAll, boolean containCurrentForm) throws BusinessException {
        User user = u;
        // A null user falls back to the session's current user, and a null accountId falls back to
        // that user's login account.
        if (user == null) {
            user = AppContext.getCurrentUser();
        }
        Long accId = accountId;
        if (accId == null) {
            accId = user.getLoginAccount();
        }

        // Non-V5 members are always scoped to the VJoin-allowed account, even when an explicit
        // accountId was passed.
        if (!user.isV5Member()) {
            accId = OrgHelper.getVJoinAllowAccount();
        }

        List<FormBean> list = new ArrayList<FormBean>();
        List<FormBean> formList = formCacheManager.getFormList();
        for (FormBean formBean : formList) {
            // Only enabled forms are listed, and plan forms are dropped just below.
            boolean enabled = formCacheManager.isEnabled(formBean.getId());
            if (enabled) {
                // 排除计划表单。
                if (formBean.getFormType() == Enums.FormType.planForm.getKey()) {
                    continue;
                }
                // With isAll, every form whose owner belongs to accId is listed. Otherwise only
                // forms the user owns are listed. A form whose owner no longer resolves to a
                // member is skipped.
                if (isAll) {
                    V3xOrgMember member = orgManager.getMemberById(formBean.getOwnerId());
                    if (member != null && member.getOrgAccountId().equals(accId)) {
                        list.add(formBean);
                    }
                } else {
                    if (formBean.getOwnerId() == user.getId().longValue()) {
                        list.add(formBean);
                    }
                }
            }
        }

        if (containCurrentForm) {
            //获取当前正在编辑的表单
            FormBean fb = formManager.getEditingForm();
            if(fb != null){
                // Removing before adding, using FormBean equals, moves the form being edited to
                // the end of the list so it appears exactly once, even if the cache already listed
                // it.
                if(list.contains(fb)){
                    list.remove(fb);
                }
                
                list.add(fb);
            }
        }
        
        return list;
    }

    public static List<FormBean> getFormBeanList(User u, boolean isAll) throws BusinessException {
        // The user's login account is used, and the form being edited is not included.
        return getFormBeanList(u, null, isAll, false);
    }

    public static List<FormBean> getFormBeanList(Long categoryId, List<FormBean> formList) {
        // Keeps forms in the given category in their original order. categoryId must be non-null
        // because it is unboxed.
        List<FormBean> list = new ArrayList<FormBean>();

        for (FormBean formBean : formList) {
            if (formBean.getCategoryId() != categoryId.longValue()) {
                continue;
            }
            list.add(formBean);
        }
        return list;
    }

    public static boolean searchByCatg(String catgId, Long catg) throws BusinessException {
        // catgId must be a decimal number, or parseLong throws NumberFormatException.
        Long catgS = Long.parseLong(catgId);
        return searchByCatg(catgS, catg);
    }

    private static boolean searchByCatg(Long catgId, Long catg) throws BusinessException {
        // Two categories match when their names are equal, even if their ids differ. Both ids must
        // resolve to a category, because the name is read without a null check.
        CtpTemplateCategory categoryS = templateManager.getCtpTemplateCategory(catgId);
        CtpTemplateCategory category = templateManager.getCtpTemplateCategory(catg);
        return categoryS.getName().equals(category.getName());
    }

    public static String getAction(Long menuId, Integer menuType, int sourceTypeInt, Long sourceId, Long formId, String name1, String name2) {
        String action = "";
        Enums.SourceType sourceType = Enums.SourceType.getEnumByKey(sourceTypeInt);

        // If the charset is unsupported, the error is logged and whichever names were not yet
        // encoded are placed into the URL raw.
        String menuName1 = name1, menuName2 = name2;
        try {
            menuName1 = URLEncoder.encode(menuName1, FormCharset.getInstance().getSystemDefaultCharset());
            menuName2 = URLEncoder.encode(menuName2, FormCharset.getInstance().getSystemDefaultCharset());
        } catch (UnsupportedEncodingException e) {
            LOGGER.error(e.getMessage(),e);
        }

        // Each source type maps to one entry URL with the source id as its target. Types not
        // listed leave the action as an empty string.
        switch (sourceType) {
            // 公文来源
            case SOURCE_TYPE_GOVDOCSEND:
                // For document and collaboration sources, menuType 1 gives the create-new page and
                // 2 gives the business list page. Any other menuType leaves the action empty.
                if (menuType == 1) {
                    action = "/govdoc/govdoc.do?method=newGovdoc&app=4&sub_app=1&from=bizconfig&firstName=" + menuName1 + "&secondName="
                            + menuName2 + "&menuId=" + menuId + "&templateId=" + sourceId;
                } else if (menuType == 2) {
                    action = "/form/business.do?method=listBizEdocList&srcFrom=bizconfig&firstName=" + menuName1 + "&secondName=" + menuName2
                            + "&menuId=" + menuId + "&templeteId=" + sourceId;

                }
                break;
            case SOURCE_TYPE_GOVDOCSIGN:
                if (menuType == 1) {
                    action = "/govdoc/govdoc.do?method=newGovdoc&app=4&sub_app=3&from=bizconfig&firstName=" + menuName1 + "&secondName="
                            + menuName2 + "&menuId=" + menuId + "&templateId=" + sourceId;
                } else if (menuType == 2) {
                    action = "/form/business.do?method=listBizEdocList&srcFrom=bizconfig&firstName=" + menuName1 + "&secondName=" + menuName2
                            + "&menuId=" + menuId + "&templeteId=" + sourceId;

                }
                break;
            case SOURCE_TYPE_GOVDOCREC:
            // Receive and exchange documents share the same URLs, with sub_app=2.
            case SOURCE_TYPE_GOVDOCEXCHANGE:
                if (menuType == 1) {
                    action = "/govdoc/govdoc.do?method=newGovdoc&app=4&sub_app=2&from=bizconfig&firstName=" + menuName1 + "&secondName="
                            + menuName2 + "&menuId=" + menuId + "&templateId=" + sourceId;
                } else if (menuType == 2) {
                    action = "/form/business.do?method=listBizEdocList&srcFrom=bizconfig&firstName=" + menuName1 + "&secondName=" + menuName2
                            + "&menuId=" + menuId + "&templeteId=" + sourceId;

                }
                break;
            // 协同来源
            case SOURCE_TYPE_FLOWTEMPLATE:
                if (menuType == 1) {
                    action = "/collaboration/collaboration.do?method=newColl&from=bizconfig&firstName=" + menuName1 + "&secondName=" + menuName2
                            + "&menuId=" + menuId + "&templateId=" + sourceId;
                } else if (menuType == 2) {
                    action = "/form/business.do?method=listBizColList&srcFrom=bizconfig&firstName=" + menuName1 + "&secondName=" + menuName2
                            + "&menuId=" + menuId + "&templeteId=" + sourceId;
                }
                break;
            // 无流程来源
            case SOURCE_TYPE_INFOMANAGE:
                // The current time in milliseconds is appended as tag, so calls in different
                // milliseconds produce different URLs.
                action = "/form/formData.do?method=showUnflowIndex&srcFrom=bizconfig&firstName=" + menuName1 + "&secondName=" + menuName2
                        + "&formId=" + formId + "&formTemplateId=" + sourceId + "&type=baseInfo" + "&tag=" + new Date().getTime();
                break;
            // 基础数据来源
            case SOURCE_TYPE_BASEDATA:
                action = "/form/formData.do?method=getFormMasterDataList&srcFrom=bizconfig&firstName=" + menuName1 + "&secondName=" + menuName2
                        + "&formId=" + formId + "&formTemplateId=" + sourceId + "&type=baseInfo&menuId=" + menuId;
                break;
            // 列表来源
            case SOURCE_TYPE_QUERY:
                // The query id is passed both as queryId and as queryname.
                action = "/form/queryResult.do?method=queryExc" + "&srcFrom=bizconfig&firstName=" + menuName1 + "&secondName=" + menuName2 + "&type=query&queryId="
                        + sourceId + "&queryname=" + sourceId + "&menuId=" + menuId;
                break;
            case SOURCE_TYPE_REPORT:
                action = "/report/queryReport.do?method=goIndexRight" + "&srcFrom=bizconfig&firstName=" + menuName1 + "&secondName=" + menuName2 + "&formid="
                        + formId + "&type=query&reportId=" + sourceId + "&menuId=" + menuId;
                break;
            // 文档中心
            case SOURCE_TYPE_DOCUMENT:
                action = "/doc.do?method=docHomepageIndex&srcFrom=bizconfig&firstName=" + menuName1 + "&secondName=" + menuName2 + "&docResId="
                        + sourceId;
                break;
            // The admin and group variants of bulletins, news, boards and inquiries share one URL
            // each, keyed only by sourceId. The menu names are not passed.
            case SOURCE_TYPE_ADMIN_BUL:
            case SOURCE_TYPE_GROUP_BUL:
                action = "/bulData.do?method=bulIndex&typeId=" + sourceId;
                break;
            case SOURCE_TYPE_ADMIN_NEWS:
            case SOURCE_TYPE_GROUP_NEWS:
                action = "/newsData.do?method=newsIndex&boardId=" + sourceId;
                break;
            case SOURCE_TYPE_ADMIN_BBS:
            case SOURCE_TYPE_GROUP_BBS:
                action = "/bbs.do?method=bbsIndex&boardId=" + sourceId;
                break;
            case SOURCE_TYPE_ADMIN_INQUIRY:
            case SOURCE_TYPE_GROUP_INQUIRY:
                action = "/inquiryData.do?method=inquiryBoardIndex&boardId=" + sourceId;
                break;
            case SOURCE_TYPE_SEEYONREPORT:
                action = "/rentedexReport/rentedexReportController.do?method=redirectRentedexReport&templateId=" + sourceId + "&openFrom=biz";
                break;
            case SOURCE_TYPE_BIZMAP:
                action = "/form/bizMap.do?method=viewBizMap&srcFrom=bizconfig&mapId=" + sourceId;
                break;
            default:
                break;
        }
        return action;
    }

    
    /**
     * For FORM_MENU_NEW, menuId is sent as the templateId. Every other category builds a
     * form-section URL from sectionId. An unmatched category returns an empty string.
     */
    public static String getAction4Section(Long sectionId, Enums.FormMenuCategory category, String menuId, String templateIds) {
        String url = "";
        switch (category) {
            case FORM_MENU_NEW:
                url = "/collaboration/collaboration.do?method=newColl&templateId="+menuId;
                break;
            case FORM_MENU_WAITSEND:
                url = "/form/formSection.do?method=getColUrl&type=listWaitSend&sectionId=" + sectionId;
                break;
            case FORM_MENU_LISTSEND:
                url = "/form/formSection.do?method=getColUrl&type=listSent&sectionId=" + sectionId;
                break;
            case FORM_MENU_LISTPEND:
                url = "/form/formSection.do?method=getColUrl&type=listPending&sectionId=" + sectionId;
                break;
            case FORM_MENU_LISTDONE:
                url = "/form/formSection.do?method=getColUrl&type=listDone&sectionId=" + sectionId;
                break;
            case FORM_MENU_LISTSUPERVISE:
                url = "/form/formSection.do?method=getColUrl&type=listSupervise&sectionId=" + sectionId;
                break;
            case FORM_MENU_FORMQUERY:
                url = "/form/formSection.do?method=formSearch&srcFrom=formsection&sectionId=" + sectionId;
                break;
            case FORM_MENU_FORMSTAT:
                url = "/form/formSection.do?method=formStatistics&srcFrom=formsection&sectionId=" + sectionId;
                break;
            case FORM_MENU_INFOCENTER:
                //信息管理员中心
                url = "/form/formSection.do?method=messageCenter&sectionId="+sectionId+"&type=flow&column=Pending";
                break;
            default:
                break;
        }
        return url;
    }
    
    /**
     * Classifies a menu URL by which fragment it contains. The first match in the order below
     * wins, and null is returned when none match. For example
     * "/ctx/collaboration.do?method=collaborationFrame&from=Pending&x=1" yields
     * FORM_MENU_LISTPEND. actionUrl must be non-null.
     */
    public static Enums.FormMenuCategory getCategoryNum(String actionUrl){
        Enums.FormMenuCategory result = null;
        if(actionUrl.contains(URL_NEW_AFFAIRS)){
            result = Enums.FormMenuCategory.FORM_MENU_NEW;  //新建
        } else if(actionUrl.contains(URL_TO_SEND_AFFAIRS)){
            result = Enums.FormMenuCategory.FORM_MENU_WAITSEND;  //待发
        } else if(actionUrl.contains(URL_SENT_AFFAIRS)){
            result = Enums.FormMenuCategory.FORM_MENU_LISTSEND;  //已发
        } else if(actionUrl.contains(URL_TO_DEAL_AFFAIRS)){
            result = Enums.FormMenuCategory.FORM_MENU_LISTPEND; //待办
        } else if(actionUrl.contains(URL_DEALT_AFFAIRS)){
            result = Enums.FormMenuCategory.FORM_MENU_LISTDONE;  //已办事宜
        } else if(actionUrl.contains(URL_SUPERWISE_AFFAIRS)){
            result = Enums.FormMenuCategory.FORM_MENU_LISTSUPERVISE;   //督办事宜
        } else if(actionUrl.contains(URL_FORM_QUERY)){
            result = Enums.FormMenuCategory.FORM_MENU_FORMQUERY;  //表单查询
        } else if(actionUrl.contains(URL_FORM_STATISTIC)){
            result = Enums.FormMenuCategory.FORM_MENU_FORMSTAT;  //表单统计
        } else if(actionUrl.contains(URL_INFO_CENTER)){
            result = Enums.FormMenuCategory.FORM_MENU_INFOCENTER;   //信息管理员中心
        }
        return result;
    }

    // 根据权限信息获取到所有的人员
    private static List<V3xOrgMember> getMembersByAuth(List<FormModuleAuth> auths, OrgManager orgManager) throws BusinessException {
        // Expands each auth row by its org type: a whole account, a department (called with
        // false), a team, or a single member. A single member is added directly and may be null
        // when the id does not resolve. The result can hold duplicates across rows.
        List<V3xOrgMember> results = new ArrayList<V3xOrgMember>();
        List<V3xOrgMember> members = null;
        for (FormModuleAuth formModuleAuth : auths) {
            Enums.FormModuleAuthOrgType moduleAuth = Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByKey(formModuleAuth.getOrgType());
            switch (moduleAuth) {
                case Account:
                    members = orgManager.getAllMembers(formModuleAuth.getOrgId());
                    break;
                case Department:
                    members = orgManager.getMembersByDepartment(formModuleAuth.getOrgId(), false);
                    break;
                case Team:
                    members = orgManager.getMembersByTeam(formModuleAuth.getOrgId());
                    break;
                case Member:
                    results.add(orgManager.getMemberById(formModuleAuth.getOrgId()));
                    break;
                default:
                    break;
            }
            if (Strings.isNotEmpty(members)) {
                results.addAll(members);
            }
        }
        return results;
    }

    // 根据权限信息获取到所有的人员id
    public static Set<Long> getMembersIdByAuth(List<FormModuleAuth> auths, OrgManager orgManager) throws BusinessException {
        // The set collapses members reached through several auth rows. Null entries from the
        // member case are skipped here.
        Set<Long> ids = new HashSet<Long>();
        List<V3xOrgMember> members = getMembersByAuth(auths, orgManager);
        for (V3xOrgMember v3xOrgMember : members) {
            if (v3xOrgMember == null) {
                continue;
            }
            ids.add(v3xOrgMember.getId());
        }
        return ids;
    }

    /**
     * 表单列表查询
     * 
     * @param user 当前用户
     * @param accountId 单位id
     * @param isAll 是否包含全部授权范围
     * @param conditionType 查询条件的别名
     * @param conditionValue 及查询条件的值
     * @param layoutType 布局类型
     * @param containCurrentForm 是否包含当前正在编辑的表单
     * @return
     * @throws BusinessException
     */
    public static List<FormAppBO> getFormAppBo4Query(User user, Long accountId, boolean isAll, String conditionType, String conditionValue, String layoutType, boolean containCurrentForm) throws BusinessException {
        List<FormAppBO> items = new ArrayList<FormAppBO>();
        // The root node uses the form module key as its id. getCategoryBO gives top-level
        // categories this same key as their categoryId, so the tree hangs from this node.
        FormAppBO root = new FormAppBO();
        root.setId(String.valueOf(ModuleType.form.getKey()));
        root.setName(ResourceUtil.getString("menu.formquery.label"));
        root.setTitle(ResourceUtil.getString("menu.formquery.label"));
        root.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
        items.add(root);

        List<FormBean> formBeans = BizUtil.getFormBeanList(user, accountId, isAll, containCurrentForm);
        // 过滤搜索条件
        if (TemplateEnum.searchCondtion.categoryId.name().equals(conditionType)) {
            Long categoryId = Long.parseLong(conditionValue);
            formBeans = getFormBeanList(categoryId, formBeans);
        }

        Map<String, CtpTemplateCategory> categoryMap = new HashMap<String, CtpTemplateCategory>();

        Set<Long> boIds = new LinkedHashSet<Long>();
        if (Strings.isNotEmpty(formBeans)) {
            for (FormBean formBean : formBeans) {
                List<FormQueryBean> queryBeans = formBean.getFormQueryList();
                for (FormQueryBean formQueryBean : queryBeans) {
                    // The id is recorded before the name and flow filters run, so a query skipped
                    // here is also skipped in the isAll branch.
                    if (!boIds.add(formQueryBean.getId())) {
                        continue;
                    }
                    // 过滤搜索条件
                    if (TemplateEnum.searchCondtion.subject.name().equals(conditionType) && !formQueryBean.getName().contains(conditionValue)) {
                        continue;
                    }

                    // Flow queries are left out of this list.
                    if (formQueryBean.isFlowQuery()) {
                        continue;
                    }

                    CtpTemplateCategory category = templateManager.getCtpTemplateCategory(formBean.getCategoryId());
                    if (category == null) {
                        continue;
                    }
                    // The map is keyed by category name. It becomes the starting set for
                    // getCategoryBO.
                    categoryMap.put(category.getName(), category);

                    FormAppBO bo = new FormAppBO();
                    bo.setId(String.valueOf(formQueryBean.getId()));
                    bo.setName(formQueryBean.getName());
                    bo.setCategoryId(category.getName());
                    bo.setSourceType(Enums.SourceType.SOURCE_TYPE_QUERY.getKey());
                    bo.setSourceValue(formQueryBean.getId());
                    bo.setFormAppmainId(formBean.getId());
                    bo.setTitle(formQueryBean.getName() + "(" + formBean.getFormName() + ")");
                    // The owner must resolve to a member, because getName is called on the result
                    // without a check.
                    bo.setFormCreator(orgManager.getMemberById(formBean.getOwnerId()).getName());
                    items.add(bo);
                }
            }
        }
        // Gathers every org id the current session user belongs to (account, department, post,
        // level, team and self) and fetches the query auth rows granted to any of them. This uses
        // AppContext.currentUserId, not the user argument.
        if (isAll) {
            String[] orgTypes = {OrgConstants.ORGENT_TYPE.Account.name(), OrgConstants.ORGENT_TYPE.Department.name(),
                    OrgConstants.ORGENT_TYPE.Post.name(), OrgConstants.ORGENT_TYPE.Level.name(),
                    OrgConstants.ORGENT_TYPE.Team.name(), OrgConstants.ORGENT_TYPE.Member.name() };
            List<Long> orgIds = orgManager.getUserDomainIDs(AppContext.currentUserId(), orgTypes);
            List<FormModuleAuth> auths = formManager.getFormModuleAuthByOrgList(Enums.FormModuleAuthModuleType.Query, orgIds);
            for (FormModuleAuth formModuleAuth : auths) {
                // An auth row's moduleId is a query id. Queries missing from the cache are
                // skipped.
                FormQueryBean queryBean = formCacheManager.getQuery(formModuleAuth.getModuleId());
                if (queryBean == null) {
                    continue;
                }
                FormBean fb = queryBean.getFormBean();
                boolean enabled = formCacheManager.isEnabled(fb);
                if (!enabled) {
                    continue;
                }
                // 排除计划表单。
                if (fb.getFormType() == Enums.FormType.planForm.getKey()) {
                    continue;
                }

                // 防止重复
                if (!boIds.add(queryBean.getId())) {
                    continue;
                }

                // 过滤搜索条件
                if (TemplateEnum.searchCondtion.subject.name().equals(conditionType) && !queryBean.getName().contains(conditionValue)) {
                    continue;
                }

                if (queryBean.isFlowQuery()) {
                    continue;
                }

                CtpTemplateCategory category = templateManager.getCtpTemplateCategory(fb.getCategoryId());
                if (category == null) {
                    continue;
                }
                // 同类型的才添加
                if (TemplateEnum.searchCondtion.categoryId.name().equals(conditionType) && !searchByCatg(conditionValue, category.getId())) {
                    continue;
                }
                categoryMap.put(category.getName(), category);

                FormAppBO bo = new FormAppBO();
                bo.setId(String.valueOf(queryBean.getId()));
                bo.setName(queryBean.getName());
                bo.setCategoryId(category.getName());
                bo.setSourceType(Enums.SourceType.SOURCE_TYPE_QUERY.getKey());
                bo.setSourceValue(queryBean.getId());
                bo.setFormAppmainId(fb.getId());
                bo.setTitle(queryBean.getName() + "(" + formCacheManager.getForm(fb.getId().longValue()).getFormName() + ")");
                bo.setFormCreator(orgManager.getMemberById(formCacheManager.getForm(fb.getId()).getOwnerId()).getName());
                items.add(bo);

            }
        }

        // categoryMap is passed both as the starting set and as the record of seen names, so
        // parents already present are not queued twice.
        BizUtil.getCategoryBO(categoryMap, items, categoryMap);

        return items;
    }
    
    public static List<FormAppBO> getFormAppBo4Report(User user, Long accountId, boolean isAll, String conditionType, String conditionValue, String layoutType, boolean containCurrentForm) throws BusinessException {
        List<FormAppBO> items = new ArrayList<FormAppBO>();
        // Builds the statistics tree the same way as getFormAppBo4Query, but its leaves are report
        // definitions instead of queries.
        FormAppBO root = new FormAppBO();
        root.setId(String.valueOf(ModuleType.form.getKey()));
        root.setName(ResourceUtil.getString("menu.formstat.label"));
        root.setTitle(ResourceUtil.getString("menu.formstat.label"));
        root.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
        items.add(root);

        List<FormBean> formBeans = BizUtil.getFormBeanList(user, accountId, isAll, containCurrentForm);
        // 过滤搜索条件
        if (TemplateEnum.searchCondtion.categoryId.name().equals(conditionType)) {
            Long categoryId = Long.parseLong(conditionValue);
            formBeans = getFormBeanList(categoryId, formBeans);
        }

        Map<String, CtpTemplateCategory> categoryMap = new HashMap<String, CtpTemplateCategory>();

        Set<Long> boIds = new LinkedHashSet<Long>();
        if (Strings.isNotEmpty(formBeans)) {
            for (FormBean formBean : formBeans) {
                List<FormReportBean> reportBeans = formBean.getFormReportList();
                for (FormReportBean formReportBean : reportBeans) {
                    // As with queries, the id is marked seen before filtering, which also stops
                    // the isAll branch from adding a report that was filtered out.
                    if (!boIds.add(formReportBean.getReportDefinition().getId())) {
                        continue;
                    }
                    // 过滤搜索条件
                    if (TemplateEnum.searchCondtion.subject.name().equals(conditionType) && !formReportBean.getReportDefinition().getName().contains(conditionValue)) {
                        continue;
                    }

                    // Reports whose secondCategory is 1 are left out in both branches.
                    if (formReportBean.getReportDefinition().getSecondCategory() != null && 1 == formReportBean.getReportDefinition().getSecondCategory()) {
                        continue;
                    }

                    CtpTemplateCategory category = templateManager.getCtpTemplateCategory(formBean.getCategoryId());
                    // Unlike the query list, this also skips categories flagged as deleted. A null
                    // flag counts as not deleted.
                    if (category == null || Boolean.TRUE.equals(category.isDelete())) {
                        continue;
                    }
                    categoryMap.put(category.getName(), category);

                    FormAppBO bo = new FormAppBO();
                    bo.setId(String.valueOf(formReportBean.getReportDefinition().getId()));
                    bo.setName(formReportBean.getReportDefinition().getName());
                    bo.setCategoryId(category.getName());
                    bo.setSourceType(Enums.SourceType.SOURCE_TYPE_REPORT.getKey());
                    bo.setSourceValue(formReportBean.getReportDefinition().getId());
                    bo.setFormAppmainId(formBean.getId());
                    bo.setTitle(formReportBean.getReportDefinition().getName() + "(" + formCacheManager.getForm(formBean.getId().longValue()).getFormName() + ")");
                    bo.setFormCreator(orgManager.getMemberById(formCacheManager.getForm(formBean.getId()).getOwnerId()).getName());
                    items.add(bo);
                }
            }
        }
        if (isAll) {
            // This branch reads user directly rather than the fallback used in getFormBeanList, so
            // user must be non-null when isAll is true.
            V3xOrgMember member = orgManager.getMemberById(user.getId());
            // The finder takes its criteria as a map: the member and department ids plus fixed
            // deleteFlag and firstCategory values.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("Memberid", member.getId());
            map.put("Departmentid", member.getOrgDepartmentId());
            map.put("deleteFlag", "0");
            map.put("firstCategory", "2");
            List<ReportDefinition> definitions = formReportViewManager.findReportList(map);
            if (Strings.isNotEmpty(definitions)) {
                for (ReportDefinition formReportBean : definitions) {
                    // Each report definition points to its form by formId. Reports whose form is
                    // missing from the cache or disabled are skipped.
                    FormBean fb = formCacheManager.getForm(formReportBean.getFormId());
                    if (fb == null) {
                        continue;
                    }
                    if (!formCacheManager.isEnabled(fb)) {
                        continue;
                    }
                    // 排除计划表单。
                    if (fb.getFormType() == Enums.FormType.planForm.getKey()) {
                        continue;
                    }
                    // 防止重复
                    if (!boIds.add(formReportBean.getId())) {
                        continue;
                    }

                    // 过滤搜索条件
                    if (TemplateEnum.searchCondtion.subject.name().equals(conditionType) && !formReportBean.getName().contains(conditionValue)) {
                        continue;
                    }

                    if (formReportBean != null && formReportBean.getSecondCategory() != null && 1 == formReportBean.getSecondCategory()) {
                        continue;
                    }

                    CtpTemplateCategory category = templateManager.getCtpTemplateCategory(fb.getCategoryId());
                    if (category == null || Boolean.TRUE.equals(category.isDelete())) {
                        continue;
                    }
                    // 同类型的才添加
                    if (TemplateEnum.searchCondtion.categoryId.name().equals(conditionType) && !searchByCatg(conditionValue, category.getId())) {
                        continue;
                    }
                    categoryMap.put(category.getName(), category);

                    FormAppBO bo = new FormAppBO();
                    bo.setId(String.valueOf(formReportBean.getId()));
                    bo.setName(formReportBean.getName());
                    bo.setCategoryId(category.getName());
                    bo.setSourceType(Enums.SourceType.SOURCE_TYPE_REPORT.getKey());
                    bo.setSourceValue(formReportBean.getId());
                    bo.setFormAppmainId(fb.getId());
                    bo.setTitle(formReportBean.getName() + "(" + formCacheManager.getForm(fb.getId().longValue()).getFormName() + ")");
                    // The owner is looked up through the cached form and must resolve to a member,
                    // because getName is called on it directly.
                    bo.setFormCreator(orgManager.getMemberById(formCacheManager.getForm(fb.getId()).getOwnerId()).getName());
                    items.add(bo);
                }
            }
        }

        // Adds the category nodes in front of the root. The same map serves as both arguments, as
        // in the query list.
        BizUtil.getCategoryBO(categoryMap, items, categoryMap);

        return items;
    }
    
}
