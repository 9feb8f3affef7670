/*
 * Handles a formula element written in square brackets that is not a system variable, treating it
 * as either a form field or a user field. init picks the branch by whether the bracketed name
 * contains "f.", and fills one of two beans. validate and getResultType then work from whichever
 * bean was filled. Unlike the form-field element, validation does not pass on to the base class.
 */
package com.rentedex.ctp.form.modules.engin.formula.variation;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormUserFieldBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionComponentType;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionUtil;
import com.rentedex.ctp.form.modules.engin.formula.base.ResultVO;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionElementType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionResultType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionType;
import com.rentedex.ctp.form.modules.engin.formula.base.variation.BaseVariationElement;

public class UserVariationElement extends BaseVariationElement {
    /**
     * Each init call assigns only one of these two fields; the other keeps whatever it held
     * before.
     */
    private FormFieldBean fieldBean;
    private FormUserFieldBean formUserFieldBean;

    @Override
    public boolean is(ElementParamVO vo) throws BusinessException {
        String exp = vo.getExp();
        // For bracketed text the answer is decided here alone; the base is() is asked only when
        // the brackets are absent.
        if(ExpressionUtil.isStartsAndEndWithStr(exp,"[","]")){
            // Drops the first and last character, so "[name]" becomes "name" before the
            // system-variable check.
            String tempName = exp.substring(1,exp.length() -1);

            return !FormulaUtil.isSystemVarByText(tempName);
        }
        return super.is(vo);
    }

    @Override
    public void init(ElementParamVO vo) throws BusinessException {
        String exp = vo.getExp();
        // Strips the outer characters without checking for brackets, so init expects text already
        // accepted by is. Text shorter than two characters makes substring throw.
        String tempName = exp.substring(1,exp.length() -1);
        // Example: "[f.x]" contains "f." and is resolved as a form field, while "[x]" goes to the
        // user-field lookup together with the query or report id.
        if(tempName.contains("f.")){
            fieldBean = FormulaFunctionUitl.getFormFieldBeanFromFormula(exp,vo.getFormBean(),vo.getoFormBean(),false);
        }else{
            formUserFieldBean = FormulaFunctionUitl.getFormUserFieldBean(exp,vo.getFormBean(),vo.getQueryOrReportId());
        }
    }

    @Override
    public ResultVO validate(ElementParamVO vo, ExpressionType type, ExpressionComponentType componentType) throws BusinessException {
        // Only checks that init resolved something; there is no further check of the value.
        if(fieldBean == null && formUserFieldBean == null){
            return new ResultVO(false, ResourceUtil.getString("workflow.branchValidate.16") + ": " + getValue());
        }
        return new ResultVO(true);
    }

    @Override
    public ExpressionResultType getResultType() throws BusinessException {
        // A user field takes precedence over a form field and always reports a string; if neither
        // is set the result is NullValue.
        if(formUserFieldBean != null){
            return ExpressionResultType.StringValue;
        }else if(fieldBean != null){
            return ExpressionResultType.getResultType(fieldBean.getFieldType());
        }
        return ExpressionResultType.NullValue;
    }

    @Override
    public ExpressionElementType getElementType() {
        return ExpressionElementType.userField;
    }
}
