/*
 * Numeric constant recognised by whether its text parses as a double; it reports the Number result
 * type and the numberFinal element type.
 */
package com.rentedex.ctp.form.modules.engin.formula.constant;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.constant.BaseConstantElement;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionElementType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionResultType;

/**
 * 数字常量元素类型默认实现
 */
public class NumberConstantElement extends BaseConstantElement {
	
	public boolean is(ElementParamVO vo) throws BusinessException {
		boolean result = true;
		try {
			// Anything Double.parseDouble accepts counts, e.g. 12, -3.5 or 1e3; text such as abc
			// throws, is logged as a warning and gives false.
			Double.parseDouble(vo.getExp());
		} catch(NumberFormatException e) {
			result = false;
			getLOGGER().warn("根据值转换类型为数字类型时，格式错误，转换失败！" + vo.getExp());
		}
		return result;
	}
	
	public ExpressionResultType getResultType() throws BusinessException {
		return ExpressionResultType.Number;
	}
	
	public ExpressionElementType getElementType() {
    	return ExpressionElementType.numberFinal;
    }
}
