/*
 * Opening-bracket element whose content sits in its two children: the left child supplies the
 * result type, and both children are validated and translated left first.
 */
package com.rentedex.ctp.form.modules.engin.formula.bracket;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionComponentType;
import com.rentedex.ctp.form.modules.engin.formula.base.ResultVO;
import com.rentedex.ctp.form.modules.engin.formula.base.bracket.BaseBracketElement;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionResultType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionType;

/**
 * 左括号表达式元素类型默认实现
 */
public class LeftBracketElement extends BaseBracketElement {

	/**
	 * Recognised only by the exact text (, so surrounding spaces prevent a match.
	 */
	public boolean is(ElementParamVO vo) throws BusinessException {
		return "(".equals(vo.getExp());
	}

	public boolean isStartBracket() throws BusinessException {
		return true;
	}
	
	public ResultVO validate(ElementParamVO vo, ExpressionType type, ExpressionComponentType componentType) throws BusinessException {
		// An empty bracket fails first, and a missing right child fails with a message naming this
		// element's text. Otherwise the left child is validated, and the right child only if the
		// left passed, so the first failure is returned.
		if(getLeftChild() == null) {
			return new ResultVO(false, "form.baseinfo.formula.validate.0010");
		} else if(getRightChild() == null) {
			return new ResultVO(false, "form.baseinfo.formula.validate.0012", new String[] {toString()});
		} else {
			ResultVO resultVO = getLeftChild().validate(vo, type, componentType);
			if(resultVO.isSuccess()) {
				resultVO = getRightChild().validate(vo, type, componentType);
			}
			return resultVO;
		}
	}
	
	public ExpressionResultType getResultType() throws BusinessException {
		// An empty bracket reports NullValue; otherwise it takes its left child's type, e.g. a
		// NumberConstantElement inside gives Number.
		if(getLeftChild() == null) {
			return ExpressionResultType.NullValue;
		} else {
			return getLeftChild().getResultType();
		}
	}
	
	public String translateFormula(ElementParamVO vo) throws BusinessException {
		// Opens with 【 and appends both children's translations; a RightBracketElement right child
		// adds the closing 】.
		return "【" + getLeftChild().translateFormula(vo) + getRightChild().translateFormula(vo);
	}
}
