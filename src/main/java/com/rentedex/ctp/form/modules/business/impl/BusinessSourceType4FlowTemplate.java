/*
 * Lists the flow templates that are bound to form apps as FormAppBO entries under the form-app
 * source type. getFormAppBOList merges two template sources into one ordered set: the login
 * account's maximum-ACL system templates (only when isAll) and the current user's system form
 * templates. Each source is filtered by category or subject when a condition type is given. The
 * merged set is then deduplicated by id and stripped of templates without a category or whose form
 * is disabled. Each kept template registers its category in the parent's shared category map, and
 * checkExist tells whether a configured template still exists.
 */
package com.rentedex.ctp.form.modules.business.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.modules.business.CtpBizConfigItem;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.BizUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BusinessSourceType4FlowTemplate extends BusinessSourceType4FormBindApp {
    private OrgManager orgManager;
    private TemplateManager templateManager;
    private FormCacheManager formCacheManager;
    private FormManager formManager;
    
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
    
    @Override
    public String getId() {
        return "formApp_flow";
    }
    
    @Override
    public String getSupportedTypeCode() {
        return "1";
    }
    
    /**
     * This type is not a base type: getBaseSourceTypeId reports the parent's id, "formApp", rather
     * than this class's own "formApp_flow".
     */
    public boolean isBaseSourceType() {
        return false;
    }
    
    public String getBaseSourceTypeId() {
        return super.getId();
    }
    
    /**
     * The result holds only template entries; the root node and the category nodes are added by
     * the parent's getFormAppBOList.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<FormAppBO> getFormAppBOList(User user, String conditionType, String conditionValue, boolean isAll)
            throws BusinessException {
        List<FormAppBO> list = new ArrayList<>();
        Set<CtpTemplate> templates = new LinkedHashSet<CtpTemplate>();
        Set<Long> boIds = new LinkedHashSet<Long>();
        //按登录单位的最大权限查找系统模板
        if(isAll){
            List<ModuleType> modus=new ArrayList<ModuleType>();
            modus.add(ModuleType.form);
            List<CtpTemplate> temp=templateManager.getSystemTemplatesByMaxAcl(user.getLoginAccount(),modus);
            templates.addAll(temp);
            //判断分类和名称
            if(Strings.isNotBlank(conditionType)){
                // The loop walks temp, not templates, so removing from the set while looping is
                // allowed. The category test goes through BizUtil.searchByCatg, while the subject
                // test is a plain substring match that needs a non-null conditionValue.
                for (CtpTemplate ctpTemplate : temp) {
                    if (Strings.isNotBlank(conditionType) && TemplateEnum.searchCondtion.categoryId.name().equals(conditionType)) {
                        if (!BizUtil.searchByCatg(conditionValue, ctpTemplate.getCategoryId())) {
                            templates.remove(ctpTemplate);
                        }
                    }
                    if(Strings.isNotBlank(conditionType) && TemplateEnum.searchCondtion.subject.name().equals(conditionType)){
                        if(!ctpTemplate.getSubject().contains(conditionValue)){
                            templates.remove(ctpTemplate);
                        }
                    }
                }
            }
        }
        // This query runs whatever the value of isAll, using the current user's id from AppContext
        // rather than the passed user.
        List<CtpTemplate> tempTemplates=templateManager.getSystemFormTemplates(AppContext.currentUserId());
        if(Strings.isNotEmpty(tempTemplates)){
            if(Strings.isNotBlank(conditionType)){
                for (CtpTemplate ctpTemplate : tempTemplates) {
                    //判断分类和名称
                    if(TemplateEnum.searchCondtion.categoryId.name().equals(conditionType)){
                        // Here the category condition is an exact id match; a conditionValue that
                        // is not a number makes Long.parseLong throw NumberFormatException.
                        long catgid=Long.parseLong(conditionValue);
                        if(!(ctpTemplate.getCategoryId() == catgid)){
                            continue;
                        }
                    }
                    if(TemplateEnum.searchCondtion.subject.name().equals(conditionType)){
                        if(!ctpTemplate.getSubject().contains(conditionValue)){
                            continue;
                        }
                    }
                // A conditionType that is neither categoryId nor subject filters nothing, so every
                // template is added.
                templates.add(ctpTemplate);
                }
            }else{
                templates.addAll(tempTemplates);
            }
        }
            for (CtpTemplate template : templates) {
              //去重
                if(!boIds.add(template.getId())){
                    continue;
                }
                CtpTemplateCategory category = templateManager
                        .getCtpTemplateCategory(template.getCategoryId());
                if (category == null) {
                    continue;
                }
                Long formId=formManager.getFormIdByTemplate4FlowForm(template);
                FormBean fb = formCacheManager.getForm(formId);
                //停用表单过滤
                if(!formCacheManager.isEnabled(fb)){
                    continue;
                }
                super.addCatg2Map(category);
                FormAppBO bo = new FormAppBO();
                bo.setId(template.getId().toString());
                bo.setSourceValue(template.getId());
                bo.setName(template.getSubject());
                bo.setCategoryId(category.getName());
                bo.setFormAppmainId(formId);
                // The title joins the template subject and the form name, e.g. subject "Leave" and
                // form "Leave Form" give "Leave(Leave Form)".
                bo.setTitle(template.getSubject() + "(" + fb.getFormName() + ")");
                // The creator name is optional and stays unset when no member is found for the
                // form's owner id.
                V3xOrgMember member=orgManager.getMemberById(fb.getOwnerId());
                if(member !=null){
                    bo.setFormCreator(member.getName());
                }
                bo.setSourceType(Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey());
                list.add(bo);
            }
        return list;
    }
    
    @Override
    public boolean checkExist(CtpBizConfigItem bizConfigItem,
            CtpBizConfig bizConfig) throws BusinessException {
        // A configured item counts as existing only if its source id still resolves to a template
        // that is not flagged as deleted.
        CtpTemplate template = templateManager.getCtpTemplate(bizConfigItem.getSourceId());
        return template != null && !template.isDelete();
    }
}
