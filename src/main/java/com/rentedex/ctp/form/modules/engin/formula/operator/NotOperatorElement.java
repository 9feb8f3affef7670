/*
 * Unary logical-not element that matches only ! and takes a single right operand. Its type is
 * Boolean only when that operand yields a boolean type, and validate checks that the operand
 * exists and has a matching type before handing over to the operand's own validation.
 */
package com.rentedex.ctp.form.modules.engin.formula.operator;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionComponentType;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionElement;
import com.rentedex.ctp.form.modules.engin.formula.base.ResultVO;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionResultType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionType;
import com.rentedex.ctp.form.modules.engin.formula.base.operator.BaseLogicOperatorElement;

public class NotOperatorElement extends BaseLogicOperatorElement {
    @Override
	public int getPriority() {
		return 0;
	}
    
    /**
     * Returning true marks the operator as taking only a right operand, and validate below checks
     * only that side.
     */
    @Override
	public boolean isSingle() {
		return true;
	}
    
	@Override
	public ResultVO validate(ElementParamVO vo, ExpressionType expressionType,
			ExpressionComponentType componentKey) throws BusinessException {
		ExpressionElement rightChild = getRightChild();
        
		// A missing operand is reported as 0007, with the operator's stored value as the message
		// argument.
		if (rightChild == null) {
			return new ResultVO(false, "form.baseinfo.formula.validate.0007", new String[] { getValue()});
		}
        
		ExpressionResultType rightResultType = rightChild.getResultType();
		ExpressionResultType resultType = getResultType();

		// getResultType gives Boolean for a boolean operand and NullValue otherwise, so a numeric
		// operand mismatches and reports 0003, while an operand whose own type is NullValue
		// matches and goes on to the child's validation.
		if (rightResultType != resultType) {
			return new ResultVO(false, "form.baseinfo.formula.validate.0003", new String[] { rightChild.toString() });
		}

		return getRightChild().validate(vo, expressionType, componentKey);
	}

	@Override
	public boolean is(ElementParamVO vo) throws BusinessException {
		// Unlike the other operators here, this is does not call setValue, so it leaves the stored
		// value unchanged.
		return "!".equals(vo.getExp());
	}
	
	@Override
	public ExpressionResultType getResultType() throws BusinessException {
		if (getRightChild() == null) {
			return ExpressionResultType.NullValue;
		}
		
		if (!getRightChild().getResultType().isBool()) {
			return ExpressionResultType.NullValue;
		}
		
		return ExpressionResultType.Boolean;
	}
	
	@Override
	public String translateFormula(ElementParamVO vo) throws BusinessException {
		// Expects a right child to be present; validate is what reports its absence, as 0007.
		return getI18nString(getValue(), getRightChild().translateFormula(vo));
	}
}
