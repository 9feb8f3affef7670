/*
 * Resolves a system variable in a formula expression. is() and init() strip one pair of square
 * brackets and look the rest up in FormulaVar, storing the match in the shared formulaVar field
 * that getResultType() then reads.
 */
package com.rentedex.ctp.form.modules.engin.formula.variation;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionUtil;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionElementType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionResultType;
import com.rentedex.ctp.form.modules.engin.formula.base.variation.BaseVariationElement;

/**
 * Matches bracketed names that FormulaVar knows; other text falls back to the base check.
 */
public class SystemVariationElement extends BaseVariationElement {
    /**
     * Holds the match from the last is() or init() call; each call overwrites it.
     */
    private FormulaEnums.FormulaVar formulaVar;
    @Override
    public boolean is(ElementParamVO vo) throws BusinessException {
        String exp = vo.getExp();
        if(ExpressionUtil.isStartsAndEndWithStr(exp,"[","]")){
            // Strips the outer brackets, e.g. "[x]" gives "x".
            String tempName = exp.substring(1,exp.length() -1);
            formulaVar = FormulaEnums.FormulaVar.getEnumByText(tempName);
            return formulaVar != null;
        }
        // Unbracketed text goes to the base check, and formulaVar keeps whatever an earlier call
        // left.
        return super.is(vo);
    }

    @Override
    public void init(ElementParamVO vo) throws BusinessException {
        String exp = vo.getExp();
        if(ExpressionUtil.isStartsAndEndWithStr(exp,"[","]")){
            exp = exp.substring(1,exp.length() -1);
        }
        // Unlike is(), unbracketed text is also looked up, so "x" and "[x]" resolve alike; an
        // unknown name stores null.
        this.formulaVar = FormulaEnums.FormulaVar.getEnumByText(exp);
    }

    @Override
    public ExpressionResultType getResultType() throws BusinessException {
        // Needs formulaVar to be non-null, which is() only reports when true.
        return ExpressionResultType.getResultType(formulaVar.getFieldType());
    }

    @Override
    public ExpressionElementType getElementType() {
        return ExpressionElementType.systemvar;
    }
}
