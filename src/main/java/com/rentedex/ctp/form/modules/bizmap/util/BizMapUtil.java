/*
 * Builds form-data navigation items in three levels (application root, template category, bound
 * non-workflow form template) and, for one node, gives its item, its open link and whether a user
 * may see it. The static getters fetch managers by bean name from AppContext on first use and keep
 * them in static fields, and every method reaches them only through those getters. The single-node
 * methods branch on sourceType the same way: ROOT, PARENT for a category, and anything else for a
 * bind-auth template of a cached form. getFormInfoItems fills a list in two passes that share one
 * set of seen ids, so a template found in the first pass is not added again in the second.
 */
package com.rentedex.ctp.form.modules.bizmap.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.BizUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BizMapUtil {
    /**
     * Cached bean references, null until the matching getter first runs; other code here reads
     * them only through the getters, never directly.
     */
    private static TemplateManager templateManager;
    private static FormCacheManager formCacheManager;
    private static FormAuthModuleDAO formAuthModuleDAO;
    private static OrgManager orgManager;

    /**
     * On the first call this looks up the "templateManager" bean and stores it; later calls return
     * the stored instance without another lookup.
     */
    public static TemplateManager getTemplateManager() {
        if (templateManager == null) {
            templateManager = (TemplateManager) AppContext.getBean("templateManager");
        }

        return templateManager;
    }

    /**
     * Same lazy lookup as getTemplateManager, for the form cache that every form and bind-auth
     * lookup below goes through.
     */
    public static FormCacheManager getFormCacheManager() {
        if (formCacheManager == null) {
            formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        }

        return formCacheManager;
    }

    /**
     * Lazy lookup of the DAO used only by getFormInfoItems to read module authorisations.
     */
    public static FormAuthModuleDAO getFormAuthModuleDAO() {
        if (formAuthModuleDAO == null) {
            formAuthModuleDAO = (FormAuthModuleDAO) AppContext.getBean("formAuthModuleDAO");
        }

        return formAuthModuleDAO;
    }

    /**
     * Lazy lookup of the organisation manager, used for user domain ids and for resolving a form
     * owner to a member name.
     */
    public static OrgManager getOrgManager() {
        if (orgManager == null) {
            orgManager = (OrgManager) AppContext.getBean("orgManager");
        }
        return orgManager;
    }

    /**
     * Returns null instead of an item when the category is missing or deleted, when the form is
     * missing or not enabled, or when no bind-auth matches sourceValue. A ROOT node gets the form
     * module key as its id and formName as both name and title.
     */
    public static FormAppBO getFormInfoItem(int formType, String formName, int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
        FormAppBO bo = new FormAppBO();
        // 应用名称
        if (Enums.SourceType.SOURCE_TYPE_ROOT.getKey() == sourceType) {
            bo.setId(String.valueOf(ModuleType.form.getKey()));
            bo.setName(formName);
            bo.setTitle(formName);
            bo.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
            // 表单分类
        } else if (Enums.SourceType.SOURCE_TYPE_PARENT.getKey() == sourceType) {
            CtpTemplateCategory category = getTemplateManager().getCtpTemplateCategory(sourceValue);
            if (category == null || category.isDelete()) {
                return null;
            }

            bo.setId(String.valueOf(category.getId()));
            bo.setName(category.getName());
            bo.setTitle(category.getName());
            bo.setSourceType(Enums.SourceType.SOURCE_TYPE_PARENT.getKey());
            bo.setSourceValue(category.getId());
            // 表单数据
        } else {
            FormBean formBean = getFormCacheManager().getForm(formAppmainId);
            if (formBean == null || !formBean.isEnabled()) {
                return null;
            }
            // Bind-auth entries are keyed by the string form of sourceValue, so sourceValue 42 is
            // looked up as "42".
            FormBindAuthBean bindAuthBean = formBean.getBind().getFormBindAuthBean(String.valueOf(sourceValue));
            if (bindAuthBean == null) {
                return null;
            }
            bo.setId(String.valueOf(bindAuthBean.getId()));
            bo.setName(bindAuthBean.getName());
            // The item's sourceType follows the form's type. A form that is neither baseInfo nor
            // manageInfo leaves sourceType at whatever FormAppBO starts with.
            if (Enums.FormType.baseInfo.getKey() == formBean.getFormType()) {
                bo.setSourceType(Enums.SourceType.SOURCE_TYPE_BASEDATA.getKey());
            } else if (Enums.FormType.manageInfo.getKey() == formBean.getFormType()) {
                bo.setSourceType(Enums.SourceType.SOURCE_TYPE_INFOMANAGE.getKey());
            }
            bo.setSourceValue(bindAuthBean.getId());
            bo.setFormAppmainId(formAppmainId);
            // Title is the bind-auth name followed by the form name in parentheses: bind name
            // "Assets" on form "Equipment" gives "Assets(Equipment)".
            bo.setTitle(bindAuthBean.getName() + "(" + getFormCacheManager().getForm(formAppmainId.longValue()).getFormName() + ")");
            // formCreator is set only when the owner id resolves to a member; otherwise it stays
            // unset.
            V3xOrgMember creator = getOrgManager().getMemberById(getFormCacheManager().getForm(formAppmainId).getOwnerId());
            if (creator != null) {
                bo.setFormCreator(creator.getName());
            }
        }
        return bo;
    }

    /**
     * Returns a two-element array {open type, url}. Both start empty and stay empty when no branch
     * fills them, for example a ROOT node whose formType is neither baseInfo nor manageInfo. Root
     * and category links pass formType=3 for baseInfo and formType=2 for manageInfo.
     */
    public static String[] getFormInfoLinkOpenUrl(int formType, int linkShowType, int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
        String linkOpenType = "";
        String linkOpenUrl = "";
        // 应用名称
        if (Enums.SourceType.SOURCE_TYPE_ROOT.getKey() == sourceType) {
            linkOpenType = Enums.LinkOpenType.HREF.getKey();
            if (Enums.FormType.baseInfo.getKey() == formType) {
                linkOpenUrl = "/form/formData.do?method=unflowForm&formType=3";
            } else if (Enums.FormType.manageInfo.getKey() == formType) {
                linkOpenUrl = "/form/formData.do?method=unflowForm&formType=2";
            }
            // 表单分类
        } else if (Enums.SourceType.SOURCE_TYPE_PARENT.getKey() == sourceType) {
            linkOpenType = Enums.LinkOpenType.HREF.getKey();
            if (Enums.FormType.baseInfo.getKey() == formType) {
                linkOpenUrl = "/form/formData.do?method=unflowForm&formType=3&templateCategoryId=" + sourceValue;
            } else if (Enums.FormType.manageInfo.getKey() == formType) {
                linkOpenUrl = "/form/formData.do?method=unflowForm&formType=2&templateCategoryId=" + sourceValue;
            }
            // 表单数据
        } else {
            // The VIEW show type opens a dialog for a new record. Every other show type gets an
            // HREF to a list page for the form.
            if (Enums.LinkShowType.VIEW.getKey() == linkShowType) {
                linkOpenType = Enums.LinkOpenType.OPEN.getKey();
                FormBean formBean = getFormCacheManager().getForm(formAppmainId);
                if (formBean != null) {
                    // moduleType starts as unflowBasic for baseInfo forms and is switched to
                    // unflowInfo only in the manageInfo branch.
                    int moduleType = ModuleType.unflowBasic.getKey();
                    String auths = "";
                    if (Enums.FormType.baseInfo.getKey() == formType) {
                        // For baseInfo, the auth string is built as "viewId.authId" from the first
                        // view of the form and its first add-type authorisation.
                        FormViewBean viewBean = formBean.getFormViewList().get(0);
                        if (viewBean != null) {
                            List<FormAuthViewBean> addAuths = viewBean.getFormAuthViewBeanListByType(Enums.FormAuthorizationType.add);
                            if (Strings.isNotEmpty(addAuths)) {
                                auths = viewBean.getId() + "." + addAuths.get(0).getId();
                            }
                        }
                    } else if (Enums.FormType.manageInfo.getKey() == formType) {
                        moduleType = ModuleType.unflowInfo.getKey();
                        FormBindAuthBean bindAuthBean = formBean.getBind().getFormBindAuthBean(String.valueOf(sourceValue));
                        if (bindAuthBean != null) {
                            // For manageInfo, the bind-auth's newFormAuth string is used as-is; it
                            // is then split in the same dotted way as the baseInfo string.
                            auths = bindAuthBean.getNewFormAuth();
                        }
                    }
                    if (Strings.isNotBlank(auths)) {
                        // Splits on a literal dot: "11.22" gives viewId 11 and rightId 22. When
                        // auths is blank no URL is built, so the result has type OPEN and an empty
                        // URL.
                        String[] auth = auths.split("[.]");
                        linkOpenUrl = "/form/formData.do?method=newUnFlowFormData&_isModalDialog=true&contentAllId=0&isNew=true&formTemplateId=" + sourceValue + "&formId=" + formAppmainId + "&moduleType=" + moduleType + "&viewId=" + auth[0] + "&rightId=" + auth[1];
                    }

                }
            } else {
                linkOpenType = Enums.LinkOpenType.HREF.getKey();
                FormBean form = getFormCacheManager().getForm(formAppmainId);
                if (form != null) {
                    // Form type 2 gets the showUnflowIndex page, with a tag holding the current
                    // time in milliseconds, so each call yields a different URL. Any other type
                    // gets getFormMasterDataList.
                    if (form.getFormType() == 2) {
                        linkOpenUrl = new StringBuilder().append("/form/formData.do?method=showUnflowIndex&formId=").append(formAppmainId).append("&formTemplateId=").append(sourceValue).append("&type=baseInfo&unflowFormSectionMore=true&model=column").append("&tag=").append(new Date().getTime()).toString();
                    } else {
                        linkOpenUrl = "/form/formData.do?method=getFormMasterDataList&formId=" + formAppmainId + "&formTemplateId=" + sourceValue + "&type=baseInfo";
                    }
                }
            }
        }
        return new String[]{linkOpenType, linkOpenUrl};
    }

    /**
     * Root nodes are always visible. A category is visible exactly when it exists and is not
     * deleted. For a template node the check goes to FormService.checkRight, with sourceValue as
     * the bind module id.
     */
    public static boolean hasFormInfoRight(Long userId, int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
        // 应用名称
        if (Enums.SourceType.SOURCE_TYPE_ROOT.getKey() == sourceType) {
            return true;
            // 表单分类
        } else if (Enums.SourceType.SOURCE_TYPE_PARENT.getKey() == sourceType) {
            CtpTemplateCategory category = getTemplateManager().getCtpTemplateCategory(sourceValue);
            return (category != null && !category.isDelete());
            // 表单数据
        } else {
            return FormService.checkRight(com.rentedex.ctp.form.util.Enums.FormModuleAuthModuleType.BindAppForm, sourceValue.longValue(), userId, formAppmainId);
        }
    }

    /**
     *
     * 根据条件获取对象集合
     *
     * 三层结构：
     * 应用名称————表单分类————表单数据
     *
     * @param formType 表单类型
     * @param formName 应用名称
     * @param userId 当前登录用户Id
     * @param accountId 当前单位Id
     * @param isAll 是否查询全部表单
     * @param conditionType 条件分类：categoryId 所选分类下数据，subject 条件检索
     * @param conditionValue 条件值
     * @return 对象集合
     * @throws BusinessException
     */
    public static List<FormAppBO> getFormInfoItems(int formType, String formName, Long userId, Long accountId, boolean isAll, String conditionType, String conditionValue) throws BusinessException {
        // The root node is always added first, so the list is never empty even when no form
        // matches.
        List<FormAppBO> items = new ArrayList<>();

        FormAppBO root = new FormAppBO();
        root.setId((String.valueOf(ModuleType.form.getKey())));
        root.setName(formName);
        root.setTitle(formName);
        root.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
        items.add(root);

        // Keyed by category name, so two categories with the same name keep only the one put last.
        Map<String, CtpTemplateCategory> categoryMap = new HashMap<>();
        // Insertion-ordered set of bind-auth ids, shared by both passes. A false result from add
        // marks a duplicate, which is skipped.
        Set<Long> boIds = new LinkedHashSet<>();
        // 取当前登录人的授权表单
        if (isAll) {
            // The user's ids for the account, department, post, level, team and member types are
            // collected, and BindAppForm authorisations granted to any of them are read.
            String[] orgTypes = new String[]{OrgConstants.ORGENT_TYPE.Account.name(), OrgConstants.ORGENT_TYPE.Department.name(), OrgConstants.ORGENT_TYPE.Post.name(), OrgConstants.ORGENT_TYPE.Level.name(), OrgConstants.ORGENT_TYPE.Team.name(), OrgConstants.ORGENT_TYPE.Member.name()};
            List<Long> orgIds = getOrgManager().getUserDomainIDs(userId, orgTypes);
            List<FormModuleAuth> auths = getFormAuthModuleDAO().selectModuleAuthByOrgList(Enums.FormModuleAuthModuleType.BindAppForm, orgIds);

            if (Strings.isNotEmpty(auths)) {
                for (FormModuleAuth formModuleAuth : auths) {
                    FormBean formBean = getFormCacheManager().getForm(formModuleAuth.getFormId());
                    // Forms that the cache manager does not report as enabled, or whose type
                    // differs from formType, are skipped.
                    if (!getFormCacheManager().isEnabled(formBean)) {
                        continue;
                    }
                    if (formBean.getFormType() != formType) {
                        continue;
                    }
                    // With a categoryId condition, BizUtil.searchByCatg decides whether the form's
                    // category matches conditionValue.
                    if (TemplateEnum.searchCondtion.categoryId.name().equals(conditionType)) {// 所选分类查询
                        if (!BizUtil.searchByCatg(conditionValue, formBean.getCategoryId())) {
                            continue;
                        }
                    }
                    FormBindAuthBean bindAuthBean = formBean.getBind().getFormBindAuthBean(String.valueOf(formModuleAuth.getModuleId()));
                    if (bindAuthBean == null) {
                        continue;
                    }
                    // The subject condition is a case-sensitive substring match on the bind-auth
                    // name; an authorisation whose module id has no bind-auth is skipped just
                    // before this.
                    if (TemplateEnum.searchCondtion.subject.name().equals(conditionType) && !bindAuthBean.getName().contains(conditionValue)) {// 检索条件查询
                        continue;
                    }
                    // The id is recorded before the category lookup, so if that lookup fails the
                    // template is dropped from this pass and is also skipped in the second pass.
                    if (!boIds.add(bindAuthBean.getId())) {
                        continue;
                    }

                    CtpTemplateCategory category = getTemplateManager().getCtpTemplateCategory(formBean.getCategoryId());
                    if (category == null) {
                        continue;
                    }
                    categoryMap.put(category.getName(), category);
                    FormAppBO bo = new FormAppBO();
                    bo.setId(String.valueOf(bindAuthBean.getId()));
                    bo.setName(bindAuthBean.getName());
                    bo.setCategoryId(category.getName());
                    if(Enums.FormType.baseInfo.getKey() == formBean.getFormType()){
                        bo.setSourceType(Enums.SourceType.SOURCE_TYPE_BASEDATA.getKey());
                    } else if(Enums.FormType.manageInfo.getKey() == formBean.getFormType()){
                        bo.setSourceType(Enums.SourceType.SOURCE_TYPE_INFOMANAGE.getKey());
                    }
                    bo.setSourceValue(bindAuthBean.getId());
                    bo.setFormAppmainId(formBean.getId());
                    bo.setTitle(bindAuthBean.getName() + "(" + formBean.getFormName() + ")");
                    V3xOrgMember member = getOrgManager().getMemberById(formBean.getOwnerId());
                    if (member != null) {
                        bo.setFormCreator(member.getName());
                    }
                    items.add(bo);
                }
            }
        }

        // Second pass: forms from BizUtil.getFormBeanList with no category and the isAll flag,
        // narrowed to one category when conditionType is categoryId.
        List<FormBean> formBeans = BizUtil.getFormBeanList(null, isAll);
        if (TemplateEnum.searchCondtion.categoryId.name().equals(conditionType)) {// 所选分类查询
            // With a categoryId condition, conditionValue must be a decimal long; otherwise
            // parseLong throws NumberFormatException.
            Long categoryId = Long.parseLong(conditionValue);
            formBeans = BizUtil.getFormBeanList(categoryId, formBeans);
        }
        if (Strings.isNotEmpty(formBeans)) {
            for (FormBean formBean : formBeans) {
                if (formBean == null) {
                    continue;
                }
                if (formBean.getFormType() != formType) {
                    continue;
                }

                FormBindBean bindBean = formBean.getBind();
                // Every non-workflow template bound to the form becomes a candidate, filtered by
                // subject and by the shared id set as in the first pass.
                Map<String, FormBindAuthBean> unTemplates = bindBean.getUnFlowTemplateMap();

                for (Map.Entry<String, FormBindAuthBean> entry : unTemplates.entrySet()) {
                    FormBindAuthBean bindAuthBean = entry.getValue();
                    if (TemplateEnum.searchCondtion.subject.name().equals(conditionType) && !bindAuthBean.getName().contains(conditionValue)) {// 检索条件查询
                        continue;
                    }
                    if (!boIds.add(bindAuthBean.getId())) {
                        continue;
                    }

                    CtpTemplateCategory category = getTemplateManager().getCtpTemplateCategory(formBean.getCategoryId());
                    if (category == null) {
                        continue;
                    }
                    categoryMap.put(category.getName(), category);
                    FormAppBO bo = new FormAppBO();
                    bo.setId(String.valueOf(bindAuthBean.getId()));
                    bo.setName(bindAuthBean.getName());
                    bo.setCategoryId(category.getName());
                    if(Enums.FormType.baseInfo.getKey() == formBean.getFormType()){
                        bo.setSourceType(Enums.SourceType.SOURCE_TYPE_BASEDATA.getKey());
                    } else if(Enums.FormType.manageInfo.getKey() == formBean.getFormType()){
                        bo.setSourceType(Enums.SourceType.SOURCE_TYPE_INFOMANAGE.getKey());
                    }
                    bo.setSourceValue(bindAuthBean.getId());
                    bo.setFormAppmainId(formBean.getId());
                    // Same "name(form name)" title and optional creator as getFormInfoItem, read
                    // again from the form cache by the form's id.
                    bo.setTitle(bindAuthBean.getName() + "(" + getFormCacheManager().getForm(formBean.getId().longValue()).getFormName() + ")");
                    V3xOrgMember creator = getOrgManager().getMemberById(getFormCacheManager().getForm(formBean.getId()).getOwnerId());
                    if (creator != null) {
                        bo.setFormCreator(creator.getName());
                    }
                    items.add(bo);
                }
            }
        }

        // The items and the categories gathered in both passes go to BizUtil.getCategoryBO before
        // the list is returned.
        BizUtil.getCategoryBO(categoryMap, items, categoryMap);
        return items;
    }

}
