/*
 * Closing-bracket element: it matches only the exact text ), always passes validation and
 * translates to the mark 】 that closes the 【 written by LeftBracketElement.
 */
package com.rentedex.ctp.form.modules.engin.formula.bracket;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionComponentType;
import com.rentedex.ctp.form.modules.engin.formula.base.ResultVO;
import com.rentedex.ctp.form.modules.engin.formula.base.bracket.BaseBracketElement;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionType;

/**
 * 右括号表达式元素类型默认实现
 */
public class RightBracketElement extends BaseBracketElement {

	public boolean is(ElementParamVO vo) throws BusinessException {
		return ")".equals(vo.getExp());
	}
	
	public ResultVO validate(ElementParamVO vo, ExpressionType type, ExpressionComponentType componentType) throws BusinessException {
		// Nothing to check here; the enclosing LeftBracketElement reports empty content or a
		// missing right child.
		return new ResultVO(true);
	}
	
	public String translateFormula(ElementParamVO vo) throws BusinessException {
		return "】";
	}
}
