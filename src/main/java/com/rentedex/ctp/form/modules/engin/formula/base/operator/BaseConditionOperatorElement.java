/*
 * Provides the comparison operators (>, >=, <, <=, !=, <>, ==) as one operator kind with priority
 * 3 in the expression tree. getResultType reports Boolean only when both operand types are
 * null-valued or identical, and NullValue otherwise. validate first runs the shared tree checks of
 * BaseOperatorElement. It then accepts operands that are both null-valued, identical in type, or
 * any mix of date and datetime.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.operator;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionComponentType;
import com.rentedex.ctp.form.modules.engin.formula.base.ResultVO;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionResultType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionType;
import com.rentedex.ctp.form.modules.engin.formula.operator.EqualOperatorElement;
import com.rentedex.ctp.form.modules.engin.formula.operator.GreaterThanOperatorElement;
import com.rentedex.ctp.form.modules.engin.formula.operator.GreaterThanOrEqualOperatorElement;
import com.rentedex.ctp.form.modules.engin.formula.operator.LessThanOperatorElement;
import com.rentedex.ctp.form.modules.engin.formula.operator.LessThanOrEqualOperatorElement;
import com.rentedex.ctp.form.modules.engin.formula.operator.NotEqualOperatorElement;

public class BaseConditionOperatorElement extends BaseOperatorElement implements ExpressionConditionOperatorElement {
	
	/**
	 * "!=" and "<>" map to the same NotEqualOperatorElement class, so either spelling produces the
	 * same node type.
	 */
	public BaseConditionOperatorElement(){
		addElement(">", GreaterThanOperatorElement.class);
		addElement(">=", GreaterThanOrEqualOperatorElement.class);
		addElement("<", LessThanOperatorElement.class);
		addElement("<=", LessThanOrEqualOperatorElement.class);
		addElement("!=", NotEqualOperatorElement.class);
		addElement("<>", NotEqualOperatorElement.class);
		addElement("==", EqualOperatorElement.class);
	}
   
    /**
     * In BaseOperatorElement.addElement a larger number binds more loosely. With 3, arithmetic
     * (inherited 0) nests under a comparison and a comparison nests under logic (4), so "a > b +
     * c" becomes a > (b + c).
     */
    @Override
    public int getPriority() {
	return 3;
    }

    @Override
    public ExpressionResultType getResultType() throws BusinessException {
    	// Example: Number against Number gives Boolean, and Number against Str gives NullValue. A
    	// null-valued side paired with a non-null side also gives NullValue.
    	ExpressionResultType right = getRightChild().getResultType();
		ExpressionResultType left = getLeftChild().getResultType();
		if(right.isNull() && left.isNull()){
			return ExpressionResultType.Boolean;
		}else if(!(right.isNull() || left.isNull())){
			if(right == left){
				return ExpressionResultType.Boolean;
			}else{
				return ExpressionResultType.NullValue;
			}
		}else{
			return ExpressionResultType.NullValue;
		}
    }

    @Override
    public ResultVO validate(ElementParamVO vo, ExpressionType type, ExpressionComponentType componentType)
		    throws BusinessException {
		// The base check confirms both children exist and validate on their own, so the child
		// types read below come from complete subtrees.
		ResultVO resultVO = super.validate(vo, type, componentType);
		
		if (!resultVO.isSuccess()) {
		    return resultVO;
		}
		
		ExpressionResultType right = getRightChild().getResultType();
		ExpressionResultType left = getLeftChild().getResultType();
		if(right.isNull() && left.isNull()){
			return new ResultVO(true);
		}else if((left.isDateOrDateTime() && right.isDateOrDateTime()) || right == left){
			return new ResultVO(true);
		}else{
			// The message receives the rendered left and right operands as its two parameters.
			return new ResultVO(false, "form.baseinfo.formula.validate.0020", new String[] { String.valueOf(getLeftChild()), String.valueOf(getRightChild())  });
		}
    }

}
