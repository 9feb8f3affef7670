/*
 * Arithmetic operator element for *, with priority 1, below the 2 returned by + and - and above
 * the 0 of !; is stores the token before matching it.
 */
package com.rentedex.ctp.form.modules.engin.formula.operator;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.operator.BaseFormulaOperatorElement;

public class MultiplicationOperatorElement extends BaseFormulaOperatorElement {
    @Override
    public boolean is(ElementParamVO vo) throws BusinessException {
		setValue(vo.getExp());
        return "*".equals(vo.getExp());
    }
    
    @Override
	public int getPriority() {
		return 1;
	}
}
