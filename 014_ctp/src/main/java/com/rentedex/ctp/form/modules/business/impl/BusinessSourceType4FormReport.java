/*
 * Builds the list of form report entries a user can pick as a business source, optionally filtered
 * by category id or by subject text. A first pass walks the reports attached to each form bean
 * from BizUtil; when isAll is set, a second pass adds report definitions found by
 * FormReportViewManager for the user's member and department ids. Both passes share one id set, so
 * a report reached by either path appears once, and they fill one name-keyed category map. That
 * map then goes to BizUtil.getCategoryBO, and a root entry is appended at the very end.
 */
package com.rentedex.ctp.form.modules.business.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.manager.FormReportViewManager;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.modules.business.BusinessSourceType;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.util.BizUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BusinessSourceType4FormReport extends BusinessSourceType {

    @Override
    public String getId() {
        return "formReport";
    }

    @Override
    public String getName() {
        return ResourceUtil.getString("menu.formstat.label");
    }

    @Override
    public String getSupportedTypeCode() {
        return "5";
    }

    @Override
    public String getSupportedSearchType() {
        return "2";
    }

    @Override
    public String getIcon() {
        return "common_second_4.png";
    }

    @Override
    public List<FormAppBO> getFormAppBOList(User userId, String conditionType, String conditionValue, boolean isAll) throws BusinessException {
        List<FormAppBO> list = new ArrayList<FormAppBO>();
        List<FormBean> formBeans = BizUtil.getFormBeanList(userId, isAll);

        Set<Long> catgids = new LinkedHashSet<Long>();
        // Shared by both passes; Set.add returning false marks a report id as already handled.
        Set<Long> boIds = new LinkedHashSet<Long>();
        // Keyed by category name, so two categories with the same name collapse to whichever was
        // put last.
        Map<String, CtpTemplateCategory> catgMap = new HashMap<String, CtpTemplateCategory>();
        // For a category filter, conditionValue must be a numeric id; a non-numeric value makes
        // Long.parseLong throw NumberFormatException out of this method. The form list is narrowed
        // up front, so the first pass needs no per-item category check.
        if (Strings.isNotBlank(conditionType) && TemplateEnum.searchCondtion.categoryId.name().equals(conditionType)) {
            long catgid = Long.parseLong(conditionValue);
            catgids.add(catgid);
            formBeans = BizUtil.getFormBeanList(catgid, formBeans);
        }
        if (formBeans != null) {
            for (FormBean formBean : formBeans) {
                List<FormReportBean> querbBeans = formBean.getFormReportList();
                for (FormReportBean formReportBean : querbBeans) {
                    // Reports whose second category is exactly 1 are left out; a null second
                    // category is kept.
                    if (formReportBean.getReportDefinition().getSecondCategory() != null && 1 == (formReportBean.getReportDefinition().getSecondCategory().intValue())) {
                        continue;
                    }
                    // The id is recorded before the subject filter runs. A report rejected by the
                    // subject filter is then also skipped in the second pass, which applies the
                    // same filter anyway.
                    if (!boIds.add(formReportBean.getReportDefinition().getId())) {
                        continue;
                    }
                    // Subject filtering is a case-sensitive substring test: "Sales" matches
                    // "Monthly Sales" but not "monthly sales".
                    if (Strings.isNotBlank(conditionType) && TemplateEnum.searchCondtion.subject.name().equals(conditionType) && !formReportBean.getReportDefinition().getName().contains(conditionValue)) {
                        continue;
                    }
                    // The category comes from the owning form, so every report of one form lands
                    // under the same category name.
                    CtpTemplateCategory category = this.getTemplateManager().getCategorybyId(formBean.getCategoryId());
                    FormAppBO bo = new FormAppBO();
                    bo.setId(formReportBean.getReportDefinition().getId().toString());
                    bo.setSourceValue(formReportBean.getReportDefinition().getId());
                    bo.setCategoryId(category.getName());
                    bo.setFormAppmainId(formBean.getId());
                    bo.setName(formReportBean.getReportDefinition().getName());
                    bo.setSourceType(Enums.SourceType.SOURCE_TYPE_REPORT.getKey());
                    list.add(bo);
                    catgMap.put(category.getName(), category);
                }
            }
        }

        FormReportViewManager viewManager = (FormReportViewManager) AppContext.getBean("formReportViewManager");
        // The second source is only consulted when all visible reports are requested.
        if (isAll) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("Memberid", userId.getId());
            map.put("Departmentid", userId.getDepartmentId());
            map.put("deleteFlag", "0");
            map.put("firstCategory", "2");
            // The query criteria are the current member id, department id, a delete flag of "0"
            // and a first category of "2".
            List<ReportDefinition> definitions = viewManager.findReportList(map);
            if (Strings.isNotEmpty(definitions)) {
                for (ReportDefinition formReportBean : definitions) {
                    if (formReportBean.getSecondCategory() != null && 1 == (formReportBean.getSecondCategory().intValue())) {
                        continue;
                    }
                    if (!boIds.add(formReportBean.getId())) {
                        continue;
                    }
                    if (Strings.isNotBlank(conditionType) && TemplateEnum.searchCondtion.subject.name().equals(conditionType) && !formReportBean.getName().contains(conditionValue)) {
                        continue;
                    }
                    // Definitions whose form is missing from the cache, or is a plan form, produce
                    // no entry.
                    FormBean formBean = getFormCacheManager().getForm(formReportBean.getFormId());
                    if(formBean != null && formBean.getFormType() != Enums.FormType.planForm.getKey()){
                        CtpTemplateCategory category = this.getTemplateManager().getCategorybyId(formBean.getCategoryId());
                        // These definitions were not narrowed by category up front, so the
                        // category filter is checked per item here through BizUtil.searchByCatg.
                        if (Strings.isNotBlank(conditionType) && TemplateEnum.searchCondtion.categoryId.name().equals(conditionType) && !BizUtil.searchByCatg(conditionValue, category.getId())) {
                            continue;
                        }
                        FormAppBO bo = new FormAppBO();
                        bo.setId(formReportBean.getId().toString());
                        bo.setSourceValue(formReportBean.getId());
                        bo.setCategoryId(category.getName());
                        bo.setFormAppmainId(formBean.getId());
                        bo.setName(formReportBean.getName());
                        bo.setSourceType(Enums.SourceType.SOURCE_TYPE_REPORT.getKey());
                        list.add(bo);
                        catgMap.put(category.getName(), category);
                    }
                    
                }
            }
        }
        BizUtil.getCategoryBO(catgMap, list, catgMap);

        // The root entry is added last and unconditionally, so the list is never empty, even when
        // no report matched.
        FormAppBO formAppObject = new FormAppBO();
        formAppObject.setName(ResourceUtil.getString("menu.formstat.label"));
        formAppObject.setId(ModuleType.form.getKey() + "");
        formAppObject.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
        list.add(formAppObject);
        return list;
    }

	@Override
	public boolean isSupportedExport() {
		return false;
	}

}
