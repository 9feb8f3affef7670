/*
 * String constant recognised by being wrapped in single or double quotes, reporting the
 * StringValue result type and the string element type.
 */
package com.rentedex.ctp.form.modules.engin.formula.constant;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionUtil;
import com.rentedex.ctp.form.modules.engin.formula.base.constant.BaseConstantElement;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionElementType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionResultType;

/**
 * 字符串常量元素类型默认实现
 */
public class StringConstantElement extends BaseConstantElement {

	public boolean is(ElementParamVO vo) throws BusinessException {
		// Each check passes the same mark as start and end, one for single quotes and one for
		// double quotes.
		return ExpressionUtil.isStartsAndEndWithStr(vo.getExp(), "'", "'") || ExpressionUtil.isStartsAndEndWithStr(vo.getExp(), "\"", "\"");
	}
	
	public ExpressionResultType getResultType() throws BusinessException {
		return ExpressionResultType.StringValue;
	}
	
	public ExpressionElementType getElementType() {
    	return ExpressionElementType.string;
    }
	
	public String translateFormula(ElementParamVO vo) throws BusinessException {
		// Translation hands the raw value and the flag true to
		// FormulaFunctionUitl.getIdOrNameFromFormula.
		return FormulaFunctionUitl.getIdOrNameFromFormula(getValue(), true);
	}
}
