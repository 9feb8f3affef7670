/*
 * Recognises the "/" token in a formula and validates division nodes, adding a literal-zero
 * divisor check on the right child after the inherited checks pass.
 */
package com.rentedex.ctp.form.modules.engin.formula.operator;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionComponentType;
import com.rentedex.ctp.form.modules.engin.formula.base.ResultVO;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionType;
import com.rentedex.ctp.form.modules.engin.formula.base.operator.BaseFormulaOperatorElement;

/**
 * Division operator. It shares priority 1 with multiplication, while plus and minus use 2.
 */
public class DivisionOperatorElement extends BaseFormulaOperatorElement {
    @Override
    public boolean is(ElementParamVO vo) throws BusinessException {
		// The value is set before the match, so every probe overwrites it, even for tokens that
		// are not "/".
		setValue(vo.getExp());
        return "/".equals(vo.getExp());
    }
    
    @Override
	public int getPriority() {
		return 1;
	}	
    
    @Override
	public ResultVO validate(ElementParamVO vo, ExpressionType expressionType,
			ExpressionComponentType componentKey) throws BusinessException {
		// The zero-divisor check only runs after the base validation has succeeded.
		ResultVO result = super.validate(vo, expressionType, componentKey);
		
		if (result.isSuccess()) {
			// 除数为零时校验失败
			if (getRightChild().getValue().matches("^0+(\\.0+)?$")) {
				// The pattern catches literal zeros such as "0", "00" or "0.000", but not "-0",
				// ".0" or a reference that evaluates to zero.
				result.setSuccess(false);
				result.setMsg("form.baseinfo.formula.validate.0002");
				return result;
			}
		}
		
		// Base failures come back unchanged.
		return result;
	}
}
