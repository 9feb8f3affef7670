/*
 * Lists govdoc templates as business-configuration source items and checks that a configured
 * template still exists. getFormAppBOList starts with a root entry and adds account templates for
 * the user's login account when display is true, then the current user's own system form
 * templates. It filters them by category or subject, removes duplicate ids, drops templates with
 * no category or a disabled form, adds category entries and sorts by template id. checkExist gives
 * false for a missing or deleted template. The three managers come from setters and must be set
 * first.
 */
package com.rentedex.apps.govdoc.form.business;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.modules.business.CtpBizConfigItem;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.modules.business.impl.BusinessSourceType4FormBindApp;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.BizUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Extends the form-bound source type; the module codes from getSupportedTypeCode decide which
 * templates both queries return.
 */
public class BusinessSourceType4EdocBindApp extends BusinessSourceType4FormBindApp{
    private TemplateManager templateManager;
    private FormCacheManager formCacheManager;
    private FormManager formManager;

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
		return "govdoc";
	}

	@Override
	public String getName() {
		return ResourceUtil.getString("govdoc.app.name"); //公文模板
	}

	/**
	 * 支持的公文模块类型编码，逗号分隔
	 */
	@Override
	public String getSupportedTypeCode() {
		return "400,401,402,403,404";
	}
	
	/**
	 * conditionType selects categoryId or subject filtering and conditionValue holds its value; a
	 * blank conditionType keeps every template. Account templates use user.getLoginAccount(), but
	 * personal templates use AppContext.currentUserId(), not the user argument.
	 */
	@Override
	public List<FormAppBO> getFormAppBOList(User user, String conditionType, String conditionValue, boolean display) throws BusinessException {
	    List<FormAppBO> list = new ArrayList<FormAppBO>();
        FormAppBO formAppObject = new FormAppBO();
        formAppObject.setName(ResourceUtil.getString("mytemplate.type.edoc"));//公文模板
        formAppObject.setId(ModuleType.form.getKey()+"");
        formAppObject.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
        list.add(formAppObject);
        
        Set<CtpTemplate> templates = new LinkedHashSet<CtpTemplate>();
        Set<Long> categoryIds = new LinkedHashSet<Long>();
        Set<Long> boIds = new LinkedHashSet<Long>();
        // Keyed by category name, so two categories with the same name keep only the last one put.
        Map<String, CtpTemplateCategory> catgMap = new HashMap<String, CtpTemplateCategory>();
       // 先获取单位模板，再获取个人模板
        
        StringTokenizer tokenizer = new StringTokenizer(this.getSupportedTypeCode(), ",");
        // Tokenizes getSupportedTypeCode, so an override of that method changes the module types
        // both queries cover.
        List<ModuleType> moduType = new ArrayList<ModuleType>();
        while (tokenizer.hasMoreTokens()) {
            moduType.add(ModuleType.getEnumByKey(Integer.valueOf(tokenizer.nextToken())));
        }
        //单位模板
        if(display){
            List<CtpTemplate> temp = templateManager.getSystemTemplatesByMaxAcl(user.getLoginAccount(), moduType);
            // All account templates are added first, and the loop then removes non-matching ones
            // from templates while iterating temp.
            templates.addAll(temp);
            if (Strings.isNotBlank(conditionType)){
                for(CtpTemplate ctpTemplate : temp) {
                    if (Strings.isNotBlank(conditionType)&& TemplateEnum.searchCondtion.categoryId.name().equals(conditionType)) {
                        // For the categoryId filter, conditionValue must parse as a long, or
                        // Long.parseLong throws NumberFormatException.
                        long catgid = Long.parseLong(conditionValue);
                        categoryIds.add(catgid);
                        if (!BizUtil.searchByCatg(conditionValue, ctpTemplate.getCategoryId())) {
                            templates.remove(ctpTemplate);
                        }
                    }
                    if (Strings.isNotBlank(conditionType)&& TemplateEnum.searchCondtion.subject.name().equals(conditionType)) {
                       // The subject match is a case-sensitive substring test.
                       if(!ctpTemplate.getSubject().contains(conditionValue)){
                           templates.remove(ctpTemplate);
                       }
                    }
                }
            }
        }
        //个人模板
        List<CtpTemplate> tempTemplates  = this.getSysTemplatesByOwnerMemberId(AppContext.currentUserId(),moduType);
        if(Strings.isNotEmpty(tempTemplates)){
            if(Strings.isNotBlank(conditionType)){
            	for(CtpTemplate ctpTemplate : tempTemplates){
                     if (TemplateEnum.searchCondtion.categoryId.name().equals(conditionType)) {
                         long catgid = Long.parseLong(conditionValue);
                         categoryIds.add(catgid);
                         // Personal templates need an exact category id match, unlike the
                         // BizUtil.searchByCatg test applied to account templates.
                         if (ctpTemplate.getCategoryId() != catgid) {
                             continue;
                         }
                     }
                     if (TemplateEnum.searchCondtion.subject.name().equals(conditionType)) {
                         if(!ctpTemplate.getSubject().contains(conditionValue)){
                             continue;
                          }
                     }
                      templates.add(ctpTemplate);
                }
            }else{
                templates.addAll(tempTemplates);
            }
        }
        
        for (CtpTemplate template : templates) {
            // A template returned by both queries is kept once, at its first position, because
            // boIds tracks ids already emitted.
            if(!boIds.add(template.getId())){
                continue;
            }
            CtpTemplateCategory category = templateManager.getCategorybyId(template.getCategoryId());
            //没有分类的模板直接过滤掉
            if(category == null){
                continue;
            }
            // Templates whose form is not enabled are skipped, as are those without a category
            // above.
            Long formId = formManager.getFormIdByTemplate4FlowFormNew(template);
            //过滤 底单被删除的模板
            if (!formCacheManager.isEnabled(formId)){
                continue;
            }
            // Only categories of kept templates are collected, so a category with no surviving
            // template gets no entry.
            catgMap.put(category.getName(), category);
            FormAppBO bo = new FormAppBO();
            bo.setId(template.getId().toString());
            bo.setSourceValue(template.getId());
            bo.setName(template.getSubject());
            // The categoryId field carries the category name, matching the catgMap key.
            bo.setCategoryId(category.getName());
            bo.setFormAppmainId(formId);
            if(template.getModuleType().equals(ModuleType.govdocSend.getKey())){
            	bo.setSourceType(Enums.SourceType.SOURCE_TYPE_GOVDOCSEND.getKey());
            }else if(template.getModuleType().equals(ModuleType.govdocRec.getKey())){
            	bo.setSourceType(Enums.SourceType.SOURCE_TYPE_GOVDOCREC.getKey());
            }else if(template.getModuleType().equals(ModuleType.govdocExchange.getKey())){
            	bo.setSourceType(Enums.SourceType.SOURCE_TYPE_GOVDOCEXCHANGE.getKey());
            }else if(template.getModuleType().equals(ModuleType.govdocSign.getKey())){
            	bo.setSourceType(Enums.SourceType.SOURCE_TYPE_GOVDOCSIGN.getKey());
            }
            list.add(bo);
        }
        // Runs before the sort, so anything it leaves in list is ordered by the comparator below.
        BizUtil.getCategoryBO(catgMap,list,catgMap);
        // Entries with no sourceValue, such as the root entry, sort before every entry that has
        // one and keep their relative order.
        Collections.sort(list, new Comparator<FormAppBO>(){
            @Override
            public int compare(FormAppBO o1, FormAppBO o2) {
                if(o1.getSourceValue()!=null && o2.getSourceValue()!=null){
                    if(o1.getSourceValue() > o2.getSourceValue()){
                        return 1;
                    }else if(o1.getSourceValue() < o2.getSourceValue()){
                        return -1;
                    }
                    return 0;
                }
                if(o1.getSourceValue()==null){
                    return o2.getSourceValue()==null ? 0 : -1;
                }
                return 1;
            }
        });
        return list;
	}

    /**
     * Finds this member's own templates flagged system, not deleted, of the given module types and
     * of form body type; bodyType is bound as the string of the form body key.
     */
    private List<CtpTemplate> getSysTemplatesByOwnerMemberId(long memberId,List<ModuleType> moduleTypes) throws BusinessException {
        String hql = "select t from CtpTemplate t where t.moduleType in (:moduleType) and  t.bodyType = :bodyType  and  t.memberId in (:memberId) and t.delete = :delete and t.system = :system ";//只查询表单正文的模板
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("memberId", memberId);
        m.put("delete", false);
        List<Integer> modultTypeList = new ArrayList<Integer>();
        for(ModuleType moduleType:moduleTypes){
        	modultTypeList.add(moduleType.getKey());
        }
        m.put("moduleType", modultTypeList);
        m.put("bodyType",String.valueOf(MainbodyType.FORM.getKey()));
        m.put("system", true);
        return  (List<CtpTemplate>) DBAgent.find(hql, m);
    } 
    
    
    /**
     * Returns true only when the item's sourceId names a template that exists and is not deleted;
     * bizConfig is not read.
     */
    public boolean checkExist(CtpBizConfigItem bizConfigItem, CtpBizConfig bizConfig) throws BusinessException {

    CtpTemplate template = templateManager.getCtpTemplate(bizConfigItem.getSourceId());
    if (template == null || template.isDelete()) {
        return false;
    }
    return true;

}

}
