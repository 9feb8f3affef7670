/*
 * Acts as the field-design module of the form designer. It supplies its id, label key, page URL
 * and sort value, and it checks proposed changes to a field of the form being edited. A field
 * change goes through three checks in this order: stored-data validation (only for forms that are
 * not new), references from view-condition formulas of system relation-form fields, and references
 * from relation rules. The first failing check returns its error code, and the base class handles
 * the change only when all three pass. Deleting form content is refused when a relation refers to
 * it. The four managers are set through setters and are used by these checks.
 */
package com.rentedex.ctp.form.modules.engin.field;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.modules.engin.design.impl.FormBaseModuleDesignManagerImpl;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.vo.FieldInfoChangeParamVO;
import com.rentedex.ctp.form.vo.FieldInfoChangeResultVO;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字段
 */
public class FormModuleDesign4FieldImpl extends FormBaseModuleDesignManagerImpl {

    private FormFieldDesignManager formFieldDesignManager;

    private FormManager formManager;

    private FormCacheManager formCacheManager;

    private FormRelationManager formRelationManager;

    @Override
    public String getId() {
        return "fieldDesign";
    }

    @Override
    public String getModuleNameI18n() {
        return "form.pagesign.baseinfo.label";
    }

    @Override
    public String getUrl() {
        return "form/fieldDesign.do?method=baseInfo";
    }

    @Override
    public FieldInfoChangeResultVO onFieldInfoChange(FieldInfoChangeParamVO paramVO) throws BusinessException {
        FormBean fb = formManager.getEditingForm();
        FormFieldBean fieldBean = fb.getFieldBeanByName(paramVO.getFieldName());
        // 已有表单需校验字段数据
        if (!formCacheManager.isNewForm(fb.getId())) {
            String result = formFieldDesignManager.validateFormFieldData(paramVO);
            // The validator signals success with "1". Any other value is passed back as the error
            // code, with no message parameters.
            if (!"1".equals(result)) {
                return new FieldInfoChangeResultVO(false, result, null);
            }
        }

        // 判断主表字段控制的关联关系是否存在
        List<String> param = new ArrayList<String>();
        // The param list collects the display name of the referencing relation field for the error
        // message. It is filled only when "-141" is returned.
        String errorCode = validateFieldBean4RelationForm(fb, fieldBean, param);
        if (!"1".equals(errorCode)) {
            return new FieldInfoChangeResultVO(false, errorCode, param);
        }

        // 判断当前字段是否被主表规则引用
        boolean isExist = formRelationManager.isExistFieldToRelation(fb.getId().toString(), paramVO.getFieldName());
        if (isExist) {
            // "-14" means a relation rule on this form refers to the field by its name.
            return new FieldInfoChangeResultVO(false, "-14", null);
        }

        // Reached only after every check above has passed.
        return super.onFieldInfoChange(paramVO);
    }

    /**
     * 判断字段是否被系统关联表单的查看条件公式引用，被引用时返回 "-141" 并记录关联字段的显示名
     *
     * @throws BusinessException
     */
    private String validateFieldBean4RelationForm(FormBean formBean, FormFieldBean fieldBean, List<String> param) throws BusinessException {
        List<FormFieldBean> fieldBeans = formBean.getFieldsByType(FormFieldComBean.FormFieldComEnum.RELATIONFORM);
        if (Strings.isNotEmpty(fieldBeans)) {
            for (FormFieldBean bean : fieldBeans) {
                FormRelation relation = bean.getFormRelation();
                if (relation == null) {
                    continue;
                }
                // 系统关联表单的查看条件公式
                if (relation.isSysRelationForm() && relation.getViewConditionId() != null) {
                    // The formula text stored on the relation as "formulaStr" is used first. When
                    // that is blank, the formula bean is loaded through the cache by
                    // view-condition id, and its display form is used instead.
                    String formula = (String) relation.getExtraAttr("formulaStr");
                    if (Strings.isBlank(formula)) {
                        if (relation.getViewConditionId() != null) {
                            FormFormulaBean formulaBean = formCacheManager.loadFormFormulaBean(formBean, relation.getViewConditionId());
                            if (formulaBean != null) {
                                formula = formulaBean.getFormulaForDisplay();
                            }
                        }
                    }

                    if (!Strings.isBlank(formula)) {
                        // The field is referenced when its display name appears as "{aNNNN.name}",
                        // where "a" is followed by exactly four digits. For example, display
                        // "Amount" matches "{a1234.Amount}" but not "{a123.Amount}". Pattern.quote
                        // makes regex characters in the display name match literally.
                        Pattern p = Pattern.compile("\\{(a\\d{4}\\." + Pattern.quote(fieldBean.getDisplay()) + ")\\}");
                        Matcher m = p.matcher(formula);
                        if (m.find()) {
                            // Only the first matching relation field is reported, because the
                            // method returns at once.
                            param.add(bean.getDisplay());
                            return "-141";
                        }
                    }
                }
            }
        }
        // "1" is also returned when the form has no relation-form fields, or none of them has a
        // usable formula.
        return "1";
    }

    @Override
    public void updateFormFieldChange(FieldInfoChangeParamVO paramVO) throws BusinessException {
        super.updateFormFieldChange(paramVO);
    }

    @Override
    public String validateFormContent4Delete() throws BusinessException {
        FormBean fb = formManager.getEditingForm();
        // 判断表单内容是否被关联引用
        boolean isExist = formRelationManager.isExistFieldToRelation(fb.getId().toString(), FormRelationEnums.ViewAttrValue.formContent.getKey());
        if (isExist) {
            return "-801";
        }
        return "1";
    }

    @Override
    public Integer getSort() {
        return 1;
    }

    public void setFormFieldDesignManager(FormFieldDesignManager formFieldDesignManager) {
        this.formFieldDesignManager = formFieldDesignManager;
    }

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    public void setFormRelationManager(FormRelationManager formRelationManager) {
        this.formRelationManager = formRelationManager;
    }
}
