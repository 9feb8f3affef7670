/*
 * Addition element with priority 2 that adds rules to the base formula operator. validate adds
 * checks that depend on the formula component type, and getResultType makes the result a string
 * when either side is a string.
 */
package com.rentedex.ctp.form.modules.engin.formula.operator;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionComponentType;
import com.rentedex.ctp.form.modules.engin.formula.base.ResultVO;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionFormulaType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionResultType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionType;
import com.rentedex.ctp.form.modules.engin.formula.base.operator.BaseFormulaOperatorElement;

public class PlusOperatorElement extends BaseFormulaOperatorElement {
	@Override
	public int getPriority() {
		return 2;
	}	
	
	@Override
	public boolean is(ElementParamVO vo) throws BusinessException {
		setValue(vo.getExp());
		return "+".equals(vo.getExp());
	}
	
	@Override
	public ResultVO validate(ElementParamVO vo, ExpressionType expressionType,
			ExpressionComponentType componentType) throws BusinessException {
		// The base rules run first and a failure is returned unchanged, so the checks below run
		// only after they pass.
		ResultVO result = super.validate(vo, expressionType, componentType);
		
		if (!result.isSuccess()) {
			return result;
		}
		
		// In a DECIMAL formula both sides must report a numeric type, so a number plus a string
		// fails with 00016.
		if (componentType.getKey().equals(ExpressionFormulaType.DECIMAL.getKey())
				&& (!getRightChild().getResultType().isNum() 
						|| !getLeftChild().getResultType().isNum())) { // 数值类型的公式规则，值不是全都是数值
			return new ResultVO(false, "form.baseinfo.formula.validate.00016", new String[] { toString() });
		}
		
		// In a VARCHAR formula, adding two date or date-time values is rejected with 00018, while
		// a date plus a string still passes.
		if (componentType.getKey().equals(ExpressionFormulaType.VARCHAR.getKey())
				&& getRightChild().getResultType().isDateOrDateTime()
				&& getLeftChild().getResultType().isDateOrDateTime()) { // 字符类型的公式规则，两侧值都是日期类型
			return new ResultVO(false, "form.baseinfo.formula.validate.00018", new String[] { toString() });
		}
		
		return result;
	}
	
	/**
	 * The no-argument validate is replaced with unconditional success, so the type rules for +
	 * live only in the three-argument validate above.
	 */
	@Override
	protected ResultVO validate() throws BusinessException {
		// 跳过验证
		return new ResultVO(true);
	}

	@Override
	public ExpressionResultType getResultType() throws BusinessException {
		// Any string operand makes the result StringValue, so text plus a number is a string;
		// otherwise the base class chooses the type.
		if (getRightChild().getResultType().isStr()
				|| getLeftChild().getResultType().isStr()) {
			return ExpressionResultType.StringValue;
		}

		return super.getResultType();
	}
}
