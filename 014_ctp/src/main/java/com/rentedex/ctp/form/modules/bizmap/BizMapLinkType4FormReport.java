/*
 * Supplies the business map with form statistics report entries: a root node, template category
 * nodes and report leaves, together with the link to open and the access check for each. getItem,
 * getLinkOpenUrl and hasRight all branch on the same source-type keys: root, then category, and
 * anything else is treated as a report. getItems builds one flat list in two passes. The first
 * pass takes reports from the form beans, and the second, only when isAll is set, takes custom
 * reports found for the user. A shared id set keeps each report once, and the categories collected
 * by name in both passes are handed to BizUtil at the end to add category entries.
 */
package com.rentedex.ctp.form.modules.bizmap;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.manager.FormReportViewManager;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.BizUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 统计报表的动态地图数据处理类
 */
public class BizMapLinkType4FormReport extends BizMapLinkType
{
    /**
     * Set through its setter, like the three managers below, and used unchecked by getItem,
     * hasRight and getItems, so all must be injected before any lookup runs.
     */
    private TemplateManager       templateManager;
    private FormCacheManager formCacheManager;
    private FormReportViewManager formReportViewManager;
    private OrgManager orgManager;
    
    @Override
    public String getId() {
        return "formReport";
    }

    @Override
    public String getName() {
        return ResourceUtil.getString("menu.formstat.label");
    }

    /**
     * Returns null when a category is missing or flagged deleted, when the form app is not
     * enabled, or when no report bean exists for sourceValue.
     */
    @Override
    public FormAppBO getItem(int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
        FormAppBO bo = new FormAppBO();
        if(Enums.SourceType.SOURCE_TYPE_ROOT.getKey() == sourceType) {//根目录
            // The root id is the form module key, the same id getItems gives its root entry, so a
            // single lookup and the list agree on it.
            bo.setId(String.valueOf(ModuleType.form.getKey()));
            bo.setName(this.getName());
            bo.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
        }
        else if(Enums.SourceType.SOURCE_TYPE_PARENT.getKey() == sourceType) {//条件目录
            CtpTemplateCategory category = templateManager.getCategorybyId(sourceValue);
            if(category == null || category.isDelete()) {
                return null;
            }
            bo.setId(String.valueOf(category.getId()));
            bo.setName(category.getName());
            bo.setSourceType(Enums.SourceType.SOURCE_TYPE_PARENT.getKey());
            bo.setSourceValue(category.getId());
        }
        else {
            // sourceValue is read as a report id here, while formAppmainId is checked separately
            // for the enabled flag, and both must pass for a report node to be returned.
            FormReportBean report = formCacheManager.getFormReportBean(sourceValue);
            if (!formCacheManager.isEnabled(formAppmainId)||report==null) {
				return null;
			}
            bo.setId(String.valueOf(report.getReportDefinition().getId()));
            bo.setName(report.getReportDefinition().getName());
            bo.setSourceType(Enums.SourceType.SOURCE_TYPE_REPORT.getKey());
            bo.setSourceValue(report.getReportDefinition().getId());
            bo.setFormAppmainId(formAppmainId);
        }
        return bo;
    }

    @Override
    public String[] getLinkOpenUrl(int linkShowType, int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
        // The open type is always HREF, and only the URL depends on the source type. sourceValue
        // is appended as a template category id for category nodes and as a report id for report
        // nodes.
        String linkOpenType = Enums.LinkOpenType.HREF.getKey();
        String linkOpenUrl = "";
        if(Enums.SourceType.SOURCE_TYPE_ROOT.getKey() == sourceType) {//根目录
            linkOpenUrl = "/report/queryReport.do?method=index";
        }
        else if(Enums.SourceType.SOURCE_TYPE_PARENT.getKey() == sourceType) {//条件目录
            linkOpenUrl = "/report/queryReport.do?method=index&templateCategoryId=" + sourceValue;
        }
        else {
            linkOpenUrl = "/report/queryReport.do?method=goIndexRight&type=query&reportId=" + sourceValue;
        }
        return new String[]{linkOpenType, linkOpenUrl};
    }

    @Override
    public boolean hasRight(Long userId, int sourceType, Long sourceValue, Long formAppmainId) throws BusinessException {
        // The root is always allowed, and a category only while it exists and is not deleted.
        if(Enums.SourceType.SOURCE_TYPE_ROOT.getKey() == sourceType) {//根目录
            return true;
        }
        else if(Enums.SourceType.SOURCE_TYPE_PARENT.getKey() == sourceType) {//条件目录
            CtpTemplateCategory category = templateManager.getCategorybyId(sourceValue);
            if(category == null || category.isDelete()) {
                return false;
            }
            return true;
        }
        else {
        	//只要启用了都可以查看
        	if (!formCacheManager.isEnabled(formAppmainId)) {
				return false;
			}
             //查看报表共享范围
             Long reportId = sourceValue;
             return formReportViewManager.checkFormReportAuth(userId, reportId, false);
        }
    }

    @SuppressWarnings({ "unchecked"})
	@Override
    public List<FormAppBO> getItems(Long userId, Long accountId, boolean isAll, String conditionType, String conditionValue, String layoutType) throws BusinessException {
        // The root entry is always first, so the list is never empty even when no form or report
        // matches.
        List<FormAppBO> items = new ArrayList<FormAppBO>();
        
        FormAppBO root = new FormAppBO();
        root.setId(String.valueOf(ModuleType.form.getKey()));
        root.setName(this.getName());
        root.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
        items.add(root);
        
        // The form list is first loaded with no category, then narrowed when filtering by
        // category. conditionValue must then parse as a long, or Long.parseLong throws
        // NumberFormatException.
        List<FormBean> formBeans = BizUtil.getFormBeanList(null, isAll);
        if(TemplateEnum.searchCondtion.categoryId.name().equals(conditionType)) {//按分类过滤
        	Long categoryId = Long.parseLong(conditionValue);
        	formBeans = BizUtil.getFormBeanList(categoryId, formBeans);
        }

        Map<String,CtpTemplateCategory> categoryMap = new HashMap<String,CtpTemplateCategory>();
        // Report ids shared by both passes. add returns false for an id already seen, so the first
        // occurrence wins. The id is recorded before the subject, second-category and category
        // checks, so a report skipped here is not reconsidered in the custom pass.
        Set<Long> boIds = new LinkedHashSet<Long>();
        if(Strings.isNotEmpty(formBeans)) {
            CtpTemplateCategory category;
            for(FormBean formBean : formBeans) {
                List<FormReportBean> reportBeans = formBean.getFormReportList();
                for(FormReportBean formReportBean: reportBeans){
                    if(boIds.add(formReportBean.getReportDefinition().getId())) {//不重复
                    	if(TemplateEnum.searchCondtion.subject.name().equals(conditionType)){//按标题过滤
							// The subject filter is a case-sensitive substring match of
							// conditionValue in the report name, and it is skipped for every other
							// condition type.
							if (!formReportBean.getReportDefinition().getName().contains(conditionValue)) {
								continue;
							}
						}
                       //构架协同选人过滤：只显示基础查询统计报表,不显示查询统计报表
                    	if(formReportBean.getReportDefinition().getSecondCategory()!= null
                    			&& 1==formReportBean.getReportDefinition().getSecondCategory().intValue()){
                    		continue;
                    	}
                    	
                        // Reports whose form has no resolvable category are dropped. As in
                        // getItem, a category flagged deleted is excluded here too.
                        category = templateManager.getCategorybyId(formBean.getCategoryId());
                        if(category == null || category.isDelete()) {
                        	continue;
                        }
                        // Keyed by name, so two categories sharing a name collapse to the last one
                        // put. The entry's categoryId below stores the same name, not the numeric
                        // id.
                        categoryMap.put(category.getName(), category);//共用

                        FormAppBO bo = new FormAppBO();
                        bo.setId(String.valueOf(formReportBean.getReportDefinition().getId()));
                        bo.setName(formReportBean.getReportDefinition().getName());
                        bo.setCategoryId(category.getName());
                        bo.setSourceType(Enums.SourceType.SOURCE_TYPE_REPORT.getKey());
                        bo.setSourceValue(formReportBean.getReportDefinition().getId());
                        bo.setFormAppmainId(formBean.getId());
                        items.add(bo);
                    }
                }
            }
        }
        //获取自定义报表
        if(isAll){
	        // The member is looked up by userId, and its id and department id go into the
	        // findReportList filter together with fixed deleteFlag and firstCategory values.
	        V3xOrgMember member = this.orgManager.getMemberById(userId);
	        Map<String,Object> map = new HashMap<String,Object>();
	        map.put("Memberid", member.getId());
	        map.put("Departmentid", member.getOrgDepartmentId());
	        map.put("deleteFlag", "0");
	        map.put("firstCategory", "2");
	        List<ReportDefinition> definitions=formReportViewManager.findReportList(map);
	        if(Strings.isNotEmpty(definitions)){
	        	for(ReportDefinition formReportBean : definitions){
	        		// Reports whose form is not cached, or whose form is of the plan-form type,
	        		// are skipped before their id is recorded in boIds.
	        		FormBean fb=formCacheManager.getForm(formReportBean.getFormId());
	        		if(fb==null||fb.getFormType() == Enums.FormType.planForm.getKey()){
	        			continue;
	        		}
	        		if (boIds.add(formReportBean.getId())) {
                        if(TemplateEnum.searchCondtion.subject.name().equals(conditionType)){//按标题过滤
							if (!formReportBean.getName().contains(conditionValue)) {
								continue;
							}
						}
                      //构架协同选人过滤：只显示基础查询统计报表,不显示查询统计报表
                    	if(formReportBean!= null
                    			&& formReportBean.getSecondCategory()!= null
                    			&& 1==formReportBean.getSecondCategory().intValue()){
                    		continue;
                    	}
                        CtpTemplateCategory category = templateManager.getCategorybyId(fb.getCategoryId());
                        if(category == null || category.isDelete()) {
                        	continue;
                        }
                        // In this pass the category filter is applied per report through
                        // BizUtil.searchByCatg on the category id, since these reports do not come
                        // from the pre-filtered form list.
                        if(TemplateEnum.searchCondtion.categoryId.name().equals(conditionType)){//按分类过滤
                        	if(!BizUtil.searchByCatg(conditionValue, category.getId())){
                        		continue;
                        	}
                        }
                        categoryMap.put(category.getName(), category);//共用

                        FormAppBO bo = new FormAppBO();
                        bo.setId(String.valueOf(formReportBean.getId()));
                        bo.setName(formReportBean.getName());
                        bo.setCategoryId(category.getName());
                        bo.setSourceType(Enums.SourceType.SOURCE_TYPE_REPORT.getKey());
                        bo.setSourceValue(formReportBean.getId());
                        bo.setFormAppmainId(fb.getId());
                        items.add(bo);
	        		}
	        	}
	        }
        }
         //添加分类相关数据
        BizUtil.getCategoryBO(categoryMap, items, categoryMap);

        return items;
    }

    @Override
    public String getSupportedSearchType() {
        return "2";
    }
    
    @Override
    public Integer getSort() {
        return 5;
    }

    /**
     * Plain setter injection. Nothing in this class checks the injected managers for null.
     */
    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}
	public void setFormReportViewManager(FormReportViewManager formReportViewManager) {
		this.formReportViewManager = formReportViewManager;
	}
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	
}
