/*
 * Builds the govdoc-template entries of the business map: one root entry, template categories and
 * single templates, each addressed by a source type and a source id. getItems builds the whole
 * list. It merges the account templates (only when display is true) with the current user's own
 * system form templates, filters them by category or subject, drops templates with no category or
 * a disabled form, adds category entries and sorts by template id. getItem, getLinkOpenUrl and
 * hasRight each handle one entry, branching on root, category (parent) or template, and a template
 * is typed by its module type. The four managers arrive through setters and must be set before any
 * lookup.
 */
package com.rentedex.apps.govdoc.form.business;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.constants.ApplicationSubCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.modules.bizmap.BizMapLinkType;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.BizUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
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
 * Keeps no state besides the four managers set through the setters at the end of the class; every
 * lookup goes through them.
 */
public class BizMapLinkType4EdocTemplate extends BizMapLinkType{
    private TemplateManager templateManager;
    private FormManager formManager;
    private FormCacheManager formCacheManager;
    private OrgManager orgManager;
    
    @Override
    public String getId() {
        return "edocTemplate";
    }

    public String getName() {
        return ResourceUtil.getString("govdoc.app.name");//公文模板
    }

    /**
     * Builds the entry for one source type. It returns null when the category is missing or
     * deleted, or when the template is missing or its form is not enabled, so callers must handle
     * a null result.
     */
    @Override
    public FormAppBO getItem(int sourceType, Long sourceId, Long formappId) throws BusinessException {
        FormAppBO bo = new FormAppBO();
        // Root entry: the id is the form module key and sourceValue stays unset, which is what
        // places it first in the getItems sort.
        if(Enums.SourceType.SOURCE_TYPE_ROOT.getKey() == sourceType){
            // 我的模板--公文模板
            bo.setId(String.valueOf(ModuleType.form.getKey()));
            bo.setName(getName());
            bo.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
            bo.setTitle(getName());
        }else if(Enums.SourceType.SOURCE_TYPE_PARENT.getKey() == sourceType){
        	CtpTemplateCategory category = templateManager.getCtpTemplateCategory(sourceId);
        	//分类被删除，则不显示模板以及分类
        	if(category == null || category.isDelete()){
        		return null;
        	}else{
        	 bo.setId(String.valueOf(category.getId()));
             bo.setName(category.getName());
             bo.setTitle(category.getName());
             bo.setSourceType(Enums.SourceType.SOURCE_TYPE_PARENT.getKey());
             bo.setSourceValue(category.getId());
        	}
        }else{
            // formappId must name the template's form. isEnabled is tested before the template
            // null check, so a disabled form hides the entry even when the template exists.
            CtpTemplate template = templateManager.getCtpTemplate(sourceId);
            //模板被删除或者模板所属被关联表单被删除,则不显示该模板
            if(!formCacheManager.isEnabled(formappId) || template == null){
                return null;
            }
            FormBean formBean = formManager.getForm(formappId);
            bo.setId(String.valueOf(template.getId()));
            bo.setName(template.getSubject());
            // Maps the template's module type to one of four govdoc source types; any other module
            // type leaves sourceType unset.
            if(template.getModuleType().equals(ModuleType.govdocSend.getKey())){
            	bo.setSourceType(Enums.SourceType.SOURCE_TYPE_GOVDOCSEND.getKey());
            }else if(template.getModuleType().equals(ModuleType.govdocRec.getKey())){
            	bo.setSourceType(Enums.SourceType.SOURCE_TYPE_GOVDOCREC.getKey());
            }else if(template.getModuleType().equals(ModuleType.govdocExchange.getKey())){
            	bo.setSourceType(Enums.SourceType.SOURCE_TYPE_GOVDOCEXCHANGE.getKey());
            }else if(template.getModuleType().equals(ModuleType.govdocSign.getKey())){
            	bo.setSourceType(Enums.SourceType.SOURCE_TYPE_GOVDOCSIGN.getKey());
            }
            bo.setSourceValue(template.getId());
            bo.setFormAppmainId(formappId);
            // Joins subject and form name, e.g. subject Notice with form Dispatch gives the title
            // Notice(Dispatch).
            bo.setTitle(template.getSubject()+"("+formBean.getFormName()+")");
            // The creator is the form owner's member name; when no member is found the creator
            // stays unset.
            V3xOrgMember member = orgManager.getMemberById(formManager.getForm(formappId).getOwnerId());
            if(member!=null)
            bo.setFormCreator(member.getName());
        }
        return bo;
    }
    
    /**
     * Returns two elements: {open type, URL}. A flag equal to LinkShowType.VIEW means view; any
     * other value means select. Only a template entry's sourceId names a template: its view branch
     * reads the template's module type, the root and category views give the govdoc module.
     */
    @Override
    public String[] getLinkOpenUrl(int flag, int sourceType, Long sourceId, Long formappId) throws BusinessException {
        // flag：LinkShowType.VIEW 为查看，否则为选择
        String linkOpenType = "";
        String linkOpenUrl = "";
        // Loaded for every source type, but only the template view branch below dereferences it,
        // so there the template must exist.
        CtpTemplate template = templateManager.getCtpTemplate(sourceId);
        if(Enums.SourceType.SOURCE_TYPE_ROOT.getKey() == sourceType){
            // Root view opens the list of more govdoc templates; root select opens the
            // all-templates list tagged with this sourceType.
            if(Enums.LinkShowType.VIEW.getKey() == flag){
                linkOpenType = Enums.LinkOpenType.HREF.getKey();
                linkOpenUrl = "/form/formSection.do?method=moreTemplate&moduleType="+ ModuleType.govdoc.getKey();
            }else{
                linkOpenType = Enums.LinkOpenType.HREF.getKey();
                linkOpenUrl = "/form/bizMap.do?method=linkColList&sourceType="+sourceType+"&condition=templeteAll&textfield=all";
            }
        }else if(Enums.SourceType.SOURCE_TYPE_PARENT.getKey() == sourceType){
            // Category view passes sourceId as templateCategoryId: sourceId 12 gives
            // templateCategoryId=12 followed by moduleType set to the govdoc key.
            if(Enums.LinkShowType.VIEW.getKey() == flag){
                linkOpenType = Enums.LinkOpenType.HREF.getKey();
                linkOpenUrl = "/form/formSection.do?method=moreTemplate&templateCategoryId="+sourceId + "&moduleType="+ ModuleType.govdoc.getKey();
            }else{
                linkOpenType = Enums.LinkOpenType.HREF.getKey();
                // Category select and template select produce the same listBizEdocList URL, with
                // sourceId as templeteId.
                linkOpenUrl = "/form/business.do?method=listBizEdocList&menu=&templeteId="+sourceId;
            }
        }else{
            if(Enums.LinkShowType.VIEW.getKey() == flag){
                // Only this branch uses the OPEN type; every other branch opens by HREF.
                linkOpenType = Enums.LinkOpenType.OPEN.getKey();
                linkOpenUrl = "/govdoc/govdoc.do?method=newGovdoc&from=template&templateId="+sourceId;
                // The sub_app parameter follows the template's module type; a template of any
                // other module type gets the URL with no sub_app.
                if(template.getModuleType().equals(ModuleType.govdocSend.getKey())){
                	linkOpenUrl+="&sub_app="+ApplicationSubCategoryEnum.edoc_fawen.getKey();
                }else if(template.getModuleType().equals(ModuleType.govdocRec.getKey())){
                	linkOpenUrl+="&sub_app="+ApplicationSubCategoryEnum.edoc_shouwen.getKey();
                }else if(template.getModuleType().equals(ModuleType.govdocExchange.getKey())){
                	linkOpenUrl+="&sub_app="+ApplicationSubCategoryEnum.edoc_jiaohuan.getKey();
                }else if(template.getModuleType().equals(ModuleType.govdocSign.getKey())){
                	linkOpenUrl+="&sub_app="+ApplicationSubCategoryEnum.edoc_qianbao.getKey();
                }
            }else{
                linkOpenType = Enums.LinkOpenType.HREF.getKey();
                linkOpenUrl = "/form/business.do?method=listBizEdocList&menu=&templeteId="+sourceId;
            }
        }
        return new String[]{linkOpenType,linkOpenUrl};
    }

    /**
     * Root is always allowed. A category is allowed only while it exists and is not deleted. A
     * template defers to templateManager.isTemplateEnabled for this user.
     */
    @Override
    public boolean hasRight(Long userId, int sourceType, Long sourceId, Long formappId) throws BusinessException {
        if(Enums.SourceType.SOURCE_TYPE_ROOT.getKey() == sourceType){
            return true;
        }else if(Enums.SourceType.SOURCE_TYPE_PARENT.getKey() == sourceType){
        	CtpTemplateCategory category = templateManager.getCtpTemplateCategory(sourceId);
        	//分类被删除，则不显示模板以及分类
        	return category == null || category.isDelete() ? false : true;
        }else{
        	//校验模板授权
        	return templateManager.isTemplateEnabled(sourceId, userId);
        }
    }

    /**
     * Returns the root entry, the template entries and whatever BizUtil.getCategoryBO adds,
     * sorted. Account templates are read with accountId, but personal templates are read for
     * AppContext.currentUserId() rather than userId. typeValue picks the filter (categoryId or
     * subject) and searchValue holds its value; a blank typeValue disables filtering.
     */
    @Override
    public List<FormAppBO> getItems(Long userId, Long accountId, boolean display, String typeValue, String searchValue, String layout) throws BusinessException {
        List<FormAppBO> list = new ArrayList<FormAppBO>();
        FormAppBO formAppObject = new FormAppBO();
        formAppObject.setName(ResourceUtil.getString("mytemplate.type.edoc"));//公文模板
        formAppObject.setId(ModuleType.form.getKey()+"");
        formAppObject.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
        list.add(formAppObject);
        
        // Insertion order puts account templates ahead of personal ones before the sort.
        Set<CtpTemplate> templates = new LinkedHashSet<CtpTemplate>();
        Set<Long>  categoryIds = new LinkedHashSet<Long>();
        Set<Long> boIds = new LinkedHashSet<Long>();
        // Keyed by category name, so two categories sharing a name keep only the last one put.
        Map<String, CtpTemplateCategory> catgMap = new HashMap<String, CtpTemplateCategory>();
       // 先获取单位模板，再获取个人模板
        
        StringTokenizer tokenizer = new StringTokenizer("400,401,402,403,404", ",");
        // Turns the comma-separated module keys into ModuleType values used by both template
        // queries.
        List<ModuleType> moduType = new ArrayList<ModuleType>();
        while (tokenizer.hasMoreTokens()) {
            moduType.add(ModuleType.getEnumByKey(Integer.valueOf(tokenizer.nextToken())));
        }
        //单位模板
        if(display){
            // Every account template is added first and non-matching ones are removed afterwards,
            // so the loop reads temp while removing from templates.
            List<CtpTemplate> temp = templateManager.getSystemTemplatesByMaxAcl(accountId, moduType);
            templates.addAll(temp);
            if (Strings.isNotBlank(typeValue)){
                for(CtpTemplate ctpTemplate : temp) {
                    if (Strings.isNotBlank(typeValue)&& TemplateEnum.searchCondtion.categoryId.name().equals(typeValue)) {
                        // With the categoryId filter, searchValue must be a decimal long, or
                        // Long.parseLong throws NumberFormatException.
                        long catgid = Long.parseLong(searchValue);
                        categoryIds.add(catgid);
                        // BizUtil.searchByCatg decides the category match for account templates,
                        // whereas personal templates below need an exact id match.
                        if (!BizUtil.searchByCatg(searchValue, ctpTemplate.getCategoryId())) {
                            templates.remove(ctpTemplate);
                        }
                    }
                    if (Strings.isNotBlank(typeValue)&& TemplateEnum.searchCondtion.subject.name().equals(typeValue)) {
                       // The subject filter is a case-sensitive substring test.
                       if(!ctpTemplate.getSubject().contains(searchValue)){
                           templates.remove(ctpTemplate);
                       }
                    }
                }
            }
        }
        //个人模板
        List<CtpTemplate> tempTemplates  = this.getSysTemplatesByOwnerMemberId(AppContext.currentUserId(),moduType);
        if(Strings.isNotEmpty(tempTemplates)){
            if(Strings.isNotBlank(typeValue)){
            	for(CtpTemplate ctpTemplate : tempTemplates){
                     if (TemplateEnum.searchCondtion.categoryId.name().equals(typeValue)) {
                         long catgid = Long.parseLong(searchValue);
                         categoryIds.add(catgid);
                         if (ctpTemplate.getCategoryId() != catgid) {
                             continue;
                         }
                     }
                     if (TemplateEnum.searchCondtion.subject.name().equals(typeValue)) {
                         if(!ctpTemplate.getSubject().contains(searchValue)){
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
            // boIds keeps only the first template with a given id, so a template found by both
            // queries yields one entry.
            if(!boIds.add(template.getId())){
                continue;
            }
        	CtpTemplateCategory category = templateManager.getCategorybyId(template.getCategoryId());
        	//没有分类的模板直接过滤掉
        	if(category == null){
                continue;
            }
            // The form id comes from the template; templates whose form is not enabled are
            // skipped, just as uncategorized ones are.
            Long formId = formManager.getFormIdByTemplate4FlowFormNew(template);
        	//过滤 底单被删除的模板
        	if (!formCacheManager.isEnabled(formId)) {
        	    continue;
        	}
            // Only categories of kept templates reach catgMap, so a category with no surviving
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
        // Runs before the sort, so whatever it leaves in list is ordered by the comparator below.
        BizUtil.getCategoryBO(catgMap,list,catgMap);
        // Sorts ascending by sourceValue. Items without a sourceValue, as with the root entry
        // built here, come first and compare as equal to each other.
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
                if(o1.getSourceValue()==null && o2.getSourceValue()==null){
                    return 0;
                }
                return o1.getSourceValue()==null ? -1 : 1;
            }
        });
        return list;
    }

    /**
     * Finds this member's own templates that are flagged system, not deleted, of the given module
     * types and of form body type. bodyType is bound as the string of the form body key, and
     * memberId is a single value inside the in clause.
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

    @Override
    public String getSupportedSearchType() {
        return "2"; 
    }
    
    public String getSupportedShowType() {
        return "2";
    }
    
    @Override
    public Integer getSort() {
        return 3;
    }

    @Override
    public boolean isShow() {
        // Shown only when the edoc plugin is present.
        return AppContext.hasPlugin("edoc");
    }
    
    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

}
