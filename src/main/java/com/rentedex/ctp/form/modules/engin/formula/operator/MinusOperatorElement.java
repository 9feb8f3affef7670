/*
 * Arithmetic operator element for -, with priority 2, the same value as + and larger than the 1
 * returned by *; is stores the token before matching it.
 */
package com.rentedex.ctp.form.modules.engin.formula.operator;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.operator.BaseFormulaOperatorElement;

public class MinusOperatorElement extends BaseFormulaOperatorElement {
	@Override
	public int getPriority() {
		return 2;
	}	
	
	@Override
	public boolean is(ElementParamVO vo) throws BusinessException {
		setValue(vo.getExp());
		return "-".equals(vo.getExp());
	}
}
