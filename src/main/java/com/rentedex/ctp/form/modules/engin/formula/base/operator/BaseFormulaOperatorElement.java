/*
 * Provides the arithmetic operators +, -, * and / with the inherited priority 0, the tightest
 * binding among the operator kinds. validate runs the shared tree checks, rejects a null-valued
 * operand, and then applies the numeric-operand rule in the protected no-argument validate.
 * getResultType yields Number only when both children are numeric and NullValue otherwise.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.operator;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionComponentType;
import com.rentedex.ctp.form.modules.engin.formula.base.ResultVO;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionResultType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionType;
import com.rentedex.ctp.form.modules.engin.formula.operator.DivisionOperatorElement;
import com.rentedex.ctp.form.modules.engin.formula.operator.MinusOperatorElement;
import com.rentedex.ctp.form.modules.engin.formula.operator.MultiplicationOperatorElement;
import com.rentedex.ctp.form.modules.engin.formula.operator.PlusOperatorElement;

/**
 * 公式操作符元素
 * 
 */
public class BaseFormulaOperatorElement extends BaseOperatorElement implements ExpressionFormulaOperatorElement {
	
	public BaseFormulaOperatorElement(){
		addElement("+", PlusOperatorElement.class);
		addElement("-", MinusOperatorElement.class);
		addElement("*", MultiplicationOperatorElement.class);
		addElement("/", DivisionOperatorElement.class);
	}

    /**
     * Checks run in this order: the base checks, then the null-valued operand check (0024), then
     * the numeric check (0022). Each step runs only if the one before it succeeded.
     */
    @Override
    public ResultVO validate(ElementParamVO vo, ExpressionType type, ExpressionComponentType componentType)
		    throws BusinessException {
		ResultVO resultVO = super.validate(vo, type, componentType);
		
		if (resultVO.isSuccess()) {
		    //左右子节点的结果类型都不允许为空
		    ExpressionResultType left = getLeftChild().getResultType();
			ExpressionResultType right = getRightChild().getResultType();
			// A null-valued side is reported with its own message before the numeric test is
			// reached, so a null operand never produces the 0022 message.
			if(left.isNull() || right.isNull()){
				return new ResultVO(false, "form.baseinfo.formula.validate.0024", new String[] { getValue() });
			}
			// The protected no-argument validate holds the operand-type rule separately from the
			// tree checks, so a subclass can replace only that rule.
			resultVO = validate();
		}
		
		return resultVO;
    }
    
	protected ResultVO validate() throws BusinessException{
		ResultVO resultVO = new ResultVO(true);
		ExpressionResultType left = getLeftChild().getResultType();
		ExpressionResultType right = getRightChild().getResultType();
		// One non-numeric side is enough to fail, e.g. Number + Str.
		if(!left.isNum() || !right.isNum()){
			resultVO = new ResultVO(false, "form.baseinfo.formula.validate.0022", new String[] { getValue() });
		}
		return resultVO;
	}

    @Override
    public ExpressionResultType getResultType() throws BusinessException {
		if(getLeftChild().getResultType().isNum()
				&& getRightChild().getResultType().isNum()){
			 return ExpressionResultType.Number;
		}else{
			return ExpressionResultType.NullValue;
		} 
    }

}
