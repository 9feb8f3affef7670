/*
 * Recognises a formula element written in curly braces as a form field and resolves it to a
 * FormFieldBean using the current form bean and a second form bean from the parameters. It then
 * reports the result type of that field. is both tests and caches the bean, init resolves it again
 * without any check, and validate checks the element's value against the forms before handing on
 * to the base validation.
 */
package com.rentedex.ctp.form.modules.engin.formula.variation;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionComponentType;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionUtil;
import com.rentedex.ctp.form.modules.engin.formula.base.ResultVO;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionElementType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionResultType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionType;
import com.rentedex.ctp.form.modules.engin.formula.base.variation.BaseVariationElement;

public class FormFieldVariationElement extends BaseVariationElement {
    /**
     * Set by is or by init; getResultType reads it without a null check, so one of them must run
     * first.
     */
    private FormFieldBean fieldBean;
    @Override
    public FormFieldBean getFieldBean() {
        return fieldBean;
    }

    @Override
    public boolean is(ElementParamVO vo) throws BusinessException {
        // Only text that starts with { and ends with } is a candidate; anything else is rejected
        // without a lookup.
        if(ExpressionUtil.isStartsAndEndWithStr(vo.getExp(),"{","}")){
            // The result is stored even when it is null, so a failed lookup replaces any bean
            // found earlier.
            fieldBean = FormulaFunctionUitl.getFormFieldBeanFromFormula(vo.getExp(),vo.getFormBean(),vo.getoFormBean(),false);

            return fieldBean != null;
        }
        return false;
    }

    @Override
    public void init(ElementParamVO vo) throws BusinessException {
        this.fieldBean = FormulaFunctionUitl.getFormFieldBeanFromFormula(vo.getExp(),vo.getFormBean(),vo.getoFormBean(),false);
    }

    @Override
    public ResultVO validate(ElementParamVO vo, ExpressionType type, ExpressionComponentType componentType) throws BusinessException {
        // Checks getValue() from the base class, not vo.getExp(). A failure is returned as a
        // negative ResultVO with the localized message and the value, not thrown.
        if(!FormulaFunctionUitl.isFormField(getValue(),vo.getFormBean(),vo.getoFormBean(),false)){
            return new ResultVO(false, ResourceUtil.getString("workflow.branchValidate.16") + ": " + getValue());
        }
        return super.validate(vo, type, componentType);
    }

    @Override
    public ExpressionResultType getResultType() throws BusinessException {
        return ExpressionResultType.getResultType(fieldBean.getFieldType());
    }

    @Override
    public ExpressionElementType getElementType() {
        return ExpressionElementType.formField;
    }
}
