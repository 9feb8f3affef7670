/*
 * Null constant: recognised by the exact lowercase text null, it reports the NullValue result
 * type, the string element type and a localised label for display.
 */
package com.rentedex.ctp.form.modules.engin.formula.constant;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.constant.BaseConstantElement;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionElementType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionResultType;

/**
 * 空值（null）常量元素类型默认实现
 */
public class NullConstantElement extends BaseConstantElement {

	public boolean is(ElementParamVO vo) throws BusinessException {
		// Case-sensitive, so NULL or Null are not matched here.
		return "null".equals(vo.getExp());
	}

	public ExpressionResultType getResultType() throws BusinessException {
		return ExpressionResultType.NullValue;
	}
	
	public String translateFormula(ElementParamVO vo) throws BusinessException {
		// Shows the label looked up under this resource key, not the literal text null.
		return ResourceUtil.getString("form.formula.engin.null.label");
	}
	
	public ExpressionElementType getElementType() {
    	return ExpressionElementType.string;
    }
	
}
