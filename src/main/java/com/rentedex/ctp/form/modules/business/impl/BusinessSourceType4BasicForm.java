/*
 * Builds the business-config entries for form bindings that a user may pick, in two passes that
 * append to one list. The first pass runs only when isAll is set. It takes the BindAppForm grants
 * held by the user's org domains and turns each one into its cached form and binding. The second
 * pass walks the forms from BizUtil.getFormBeanList and their non-flow template maps. Both passes
 * share the boIds set, so a binding id is listed once, and every accepted entry registers its
 * category through the parent's addCatg2Map. checkExist separately confirms that a saved item's
 * binding still exists on its form.
 */
package com.rentedex.ctp.form.modules.business.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.modules.business.CtpBizConfigItem;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.BizUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Offers non-flow form bindings as business-config sources. getId differs from the parent's, while
 * getBaseSourceTypeId returns the parent's id ("formApp"), so this type is listed under that
 * parent.
 */
public class BusinessSourceType4BasicForm extends BusinessSourceType4FormBindApp {
    /**
     * These five collaborators are set only through the setters below, and the methods use them
     * directly, so each one must be injected before getFormAppBOList or checkExist runs.
     */
    private OrgManager orgManager;
    private TemplateManager templateManager;
    private FormCacheManager formCacheManager;
    private FormManager formManager;
    private FormAuthModuleDAO formAuthModuleDAO;
    
    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }
    
    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }
    
    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }
    
    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }
    
    public void setFormAuthModuleDAO(FormAuthModuleDAO formAuthModuleDAO) {
        this.formAuthModuleDAO = formAuthModuleDAO;
    }
    
    @Override
    public String getId() {
        return "formApp_basic";
    }
    
    @Override
    public String getSupportedTypeCode() {
        // Two type codes joined by a comma, giving "2,3".
        return "2" + "," + "3";
    }
    
    public boolean isBaseSourceType() {
        return false;
    }
    
    public String getBaseSourceTypeId() {
        return super.getId();
    }
    
    /**
     * Entries from the grant pass come first, then those from the second pass, each in the order
     * its source yields them. conditionType picks the filter: categoryId filters by category,
     * subject filters by name, and a blank or any other value applies no filter.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<FormAppBO> getFormAppBOList(User user, String conditionType, String conditionValue, boolean isAll)
            throws BusinessException {
        // The list is returned even when both passes add nothing, so callers get an empty list
        // rather than null.
        List<FormAppBO> list = new ArrayList<>();
        // Holds the binding ids already listed across both passes. Set.add returns false for an id
        // it already holds, which is how each pass spots a duplicate.
        Set<Long> boIds = new LinkedHashSet<Long>();
        //按组织权限查找授权的应用绑定
        if(isAll){
            // Domain ids are gathered for all six org kinds, so a grant to any of them counts.
            String[] orgType = { Enums.FormModuleAuthOrgType.Account.getText(), Enums.FormModuleAuthOrgType.Member.getText(),
                    Enums.FormModuleAuthOrgType.Department.getText(), Enums.FormModuleAuthOrgType.Level.getText(),
                    Enums.FormModuleAuthOrgType.Post.getText(), Enums.FormModuleAuthOrgType.Team.getText() };
            // The current user comes from AppContext here, not from the user argument.
            List<Long> orgs = orgManager.getUserDomainIDs(AppContext.currentUserId(), orgType);
            // One binding can be granted to several of the user's org ids, so this list can name
            // the same binding more than once.
            List<FormModuleAuth> auths = formAuthModuleDAO.selectModuleAuthByOrgList(Enums.FormModuleAuthModuleType.BindAppForm, orgs);
            
            // Skips the whole grant pass when no grants are found.
            if (Strings.isNotEmpty(auths)) {
                for (FormModuleAuth formModuleAuth : auths) {
                    // The form is read from the cache by the grant's form id, and its enabled
                    // state and form type are checked before anything else.
                    FormBean formBean = formCacheManager.getForm(formModuleAuth.getFormId());
                    //停用表单和动态表单过滤
                    if (!formCacheManager.isEnabled(formBean) || formBean.getFormType()==Enums.FormType.dynamicForm.getKey() ) {
                        continue;
                    }
                    //判断分类
                    if (Strings.isNotBlank(conditionType) && TemplateEnum.searchCondtion.categoryId.name().equals(conditionType)) {
                        // In this pass the category filter hands the raw conditionValue to
                        // BizUtil.searchByCatg.
                        if (!BizUtil.searchByCatg(conditionValue, formBean.getCategoryId())) {
                            continue;
                        }
                    }
                    // The binding is looked up by the module id as a string.
                    FormBindAuthBean bindAuthBean = formBean.getBind().getFormBindAuthBean(formModuleAuth.getModuleId().toString());
                    // A grant whose module id no longer matches a binding on the form yields no
                    // entry.
                    if (bindAuthBean == null) {
                        continue;
                    }
                    //判断名称
                    if(Strings.isNotBlank(conditionType) && TemplateEnum.searchCondtion.subject.name().equals(conditionType)){
                        // The subject filter is a case-sensitive substring match on the binding
                        // name.
                        if(!bindAuthBean.getName().contains(conditionValue)){
                            continue;
                        }
                    }
                    //去重
                    if(!boIds.add(bindAuthBean.getId())){
                        continue;
                    }
                    CtpTemplateCategory category = templateManager
                            .getCtpTemplateCategory(formBean.getCategoryId());
                    // The id is already in boIds at this point, so a binding dropped for a missing
                    // category is also skipped by the second pass.
                    if (category == null) {
                        continue;
                    }
                    //封装业务配置对象
                    FormAppBO bo = new FormAppBO();
                    // The entry id is the binding id as a string, while the source value keeps it
                    // as a Long.
                    bo.setId(bindAuthBean.getId().toString());
                    bo.setSourceValue(bindAuthBean.getId());
                    // The category name is stored, not its id, matching the name-keyed map in the
                    // parent.
                    bo.setCategoryId(category.getName());// 模板分类名称
                    bo.setFormAppmainId(formBean.getId());
                    bo.setName(bindAuthBean.getName());
                    // The title is the binding name followed by the form name in parentheses. For
                    // example, binding "Orders" on form "Sales" gives "Orders(Sales)". The form
                    // name is read through formManager, not from the cached bean.
                    bo.setTitle(bindAuthBean.getName()
                            + "("
                            + formManager.getForm(formBean.getId())
                                    .getFormName() + ")");
                    // The creator shown is the name of the member who owns the form, found by the
                    // owner id through orgManager.
                    bo.setFormCreator(orgManager.getMemberById(
                            formManager.getForm(formBean.getId()).getOwnerId())
                            .getName());
                    // Only baseInfo and manageInfo forms get a source type. Any other form type
                    // leaves it unset.
                    if (Enums.FormType.baseInfo.getKey() == formBean.getFormType()) {
                        bo.setSourceType(Enums.SourceType.SOURCE_TYPE_BASEDATA
                                .getKey());
                    }else if (Enums.FormType.manageInfo.getKey() == formBean.getFormType()) {
                        bo.setSourceType(Enums.SourceType.SOURCE_TYPE_INFOMANAGE
                                .getKey());
                        
                    }
                    // Registers the category so the parent can add a node for it after all sub
                    // types have run.
                    super.addCatg2Map(category);
                    // An entry is added only after every filter and the category lookup have
                    // passed.
                    list.add(bo);
                }
            }
        }
        // Second pass over the forms BizUtil returns, run whether or not isAll is set.
        List<FormBean> formBeans = BizUtil.getFormBeanList(user, isAll);
        
        // With a category condition, the form list is narrowed by category id before any binding
        // is looked at.
        if(Strings.isNotBlank(conditionType) && TemplateEnum.searchCondtion.categoryId.name().equals(conditionType)){
            // A non-numeric conditionValue throws NumberFormatException here, while the first pass
            // goes through searchByCatg instead.
            long catgid=Long.parseLong(conditionValue);
            formBeans = BizUtil.getFormBeanList(catgid, formBeans);
        }
        // A null form list from BizUtil skips the second pass, and the grant-pass entries are
        // returned as they are.
        if (null != formBeans) {
            for (FormBean formBean : formBeans) {
                //dynamicForm 过滤
                if (formBean.getFormType()==Enums.FormType.dynamicForm.getKey() ) {
                    continue;
                }
                FormBindBean bindBean = formBean.getBind();
                // Only the map's values are used, and its keys are ignored.
                Map<String, FormBindAuthBean> unTemplates = bindBean.getUnFlowTemplateMap();
                for (Map.Entry<String, FormBindAuthBean> entry : unTemplates.entrySet()) {
                    FormBindAuthBean template = entry.getValue();
                  //去重
                    if(!boIds.add(template.getId())){
                        continue;
                    }
                    //判断名称
                    if(Strings.isNotBlank(conditionType) && TemplateEnum.searchCondtion.subject.name().equals(conditionType)){
                        if(!template.getName().contains(conditionValue)){
                            continue;
                        }
                    }
                    // From here each entry is built the same way as in the first pass, with the
                    // same category lookup, title format, creator and source-type rules.
                    CtpTemplateCategory category = templateManager
                            .getCtpTemplateCategory(formBean.getCategoryId());
                    if (category == null) {
                        continue;
                    }
                    //封装业务配置对象
                    FormAppBO bo = new FormAppBO();
                    bo.setId(template.getId().toString());
                    bo.setSourceValue(template.getId());
                    bo.setCategoryId(category.getName());// 模板分类名称
                    bo.setFormAppmainId(formBean.getId());
                    bo.setName(template.getName());
                    bo.setTitle(template.getName()
                            + "("
                            + formManager.getForm(formBean.getId())
                                    .getFormName() + ")");
                    bo.setFormCreator(orgManager.getMemberById(
                            formManager.getForm(formBean.getId()).getOwnerId())
                            .getName());
                    if (Enums.FormType.baseInfo.getKey() == formBean.getFormType()) {
                        bo.setSourceType(Enums.SourceType.SOURCE_TYPE_BASEDATA
                                .getKey());
                    }else if (Enums.FormType.manageInfo.getKey() == formBean.getFormType()) {
                        bo.setSourceType(Enums.SourceType.SOURCE_TYPE_INFOMANAGE
                                .getKey());
                        
                    }
                    super.addCatg2Map(category);
                    list.add(bo);
                }
            }
        }
        return list;
    }
    
    /**
     * Returns false when the form's status rules out the item, and otherwise true only if the
     * binding named by the item's source id is still on the form.
     */
    @Override
    public boolean checkExist(CtpBizConfigItem bizConfigItem,
            CtpBizConfig bizConfig) throws BusinessException {
        FormBean formBean = formCacheManager.getForm(bizConfigItem.getFormAppmainId());
        // An activated config needs the form to be enabled, while an inactive config fails only
        // when the form is system-disabled.
        if(bizConfig.isActivatedConfig()){//启用工作时才判断
            if (!formCacheManager.isEnabled(formBean)) {//业务配置启用时，判断表单是否停用
                return false;
            }
        }else{
            if(formCacheManager.isSystemDisabledForm(formBean)){
                return false;
            }
        }
        // The source id is looked up as a string, the same way the grant pass looks up bindings by
        // module id.
        FormBindAuthBean authBean = formBean.getBind().getFormBindAuthBean(bizConfigItem.getSourceId().toString());
        return authBean != null;
    }
}
