/*
 * Gives the value elements of the formula expression tree (fields, constants, variables) their
 * shared behaviour, mainly how a value reacts when the parser tries to attach the next element
 * after it. addElement lets only a binary operator or a closing bracket follow a value. A binary
 * operator either takes this value as its left child or is passed up to the parent, and a closing
 * bracket is passed up. addElement4Last applies the same checks to the final element and
 * overwrites the message on each failure. The other methods are neutral defaults: validation
 * passes, type and SQL or Groovy queries return null, and translation runs the raw value through
 * Strings.toHTML.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.variation;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.base.BaseElement;
import com.rentedex.ctp.form.modules.engin.formula.base.ElementParamVO;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionComponentType;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionElement;
import com.rentedex.ctp.form.modules.engin.formula.base.ResultVO;
import com.rentedex.ctp.form.modules.engin.formula.base.bracket.ExpressionBracketElement;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionElementType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionResultType;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionType;
import com.rentedex.ctp.form.modules.engin.formula.base.operator.ExpressionOperatorElement;
import com.rentedex.ctp.util.Strings;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 公式引擎基础变量类型元素
 * <p>
 * 	公式引擎中，所有表现的元素能看到多态。而这一切的基础就是BaseElement。
 * <p>
 *  而BaseValueElement的作用是，所接触的所有公式变量（值、常量、全局变量）的元素，都继承本类。
 */
public class BaseValueElement extends BaseElement implements ExpressionVariationElement {
	/**
	 * Matches no expression text, so a plain BaseValueElement is never chosen by recognition; the
	 * constants NullConstantElement, NumberConstantElement and StringConstantElement supply their
	 * own tests.
	 */
	public boolean is(ElementParamVO vo) throws BusinessException {
		return false;
	}
	
	/**
	 * 变量的时候加入元素，那么只能理解为加入表达式，所以到上一级去
	 */
	public ResultVO addElement(ExpressionElement element) throws BusinessException {
		// Starts as success, so an element of none of the three handled kinds is accepted without
		// being attached anywhere.
		ResultVO vo = new ResultVO(true);
		
		if(element instanceof ExpressionOperatorElement) {
			ExpressionOperatorElement e = (ExpressionOperatorElement)element;
			// A single-operand operator cannot take this value as an operand here, so it is
			// refused.
			if(e.isSingle()) {
				vo.setSuccess(false);
			} else {
				// At the top of the tree this value becomes the operator's left operand; e.g. for
				// a + b, value a with no parent becomes the left child of +. Otherwise the parent
				// decides where the operator binds.
				if(getParentElement() == null) {
					element.setLeftChild(this);
				} else {
					vo = getParentElement().addElement(element);
				}
				
				
			}
		} else if(element instanceof ExpressionValueElement) {
			// Two values in a row, such as a b, have no operator between them and are refused.
			vo.setSuccess(false);
		} else if(element instanceof ExpressionBracketElement) {
			ExpressionBracketElement e = (ExpressionBracketElement)element;
			// An opening bracket straight after a value, as in a (, is refused; a closing bracket
			// must go to an enclosing element, so it fails when this value has no parent.
			if(e.isStartBracket()) {
				vo.setSuccess(false);
			} else {
				if(getParentElement() == null) {
					vo.setSuccess(false);
				} else {
					vo = getParentElement().addElement(element);
				}
			}
		}
		
		
		return vo;
	}
	
	/**
	 * Uses the same acceptance rules as addElement for an element appended at the end; binary
	 * operators and closing brackets go through addElement, and each failure path overwrites the
	 * message.
	 */
	public ResultVO addElement4Last(ExpressionElement element) throws BusinessException {
		ResultVO vo = new ResultVO(true);
		if(element instanceof ExpressionOperatorElement) {
			ExpressionOperatorElement e = (ExpressionOperatorElement)element;
			if(e.isSingle()) {
				vo.setSuccess(false);
				vo.setMsg("");
			} else {
				vo = addElement(element);
				if(!vo.isSuccess()) {
					vo.setMsg("");
				}
			}
		} else if(element instanceof ExpressionValueElement) {
			vo.setSuccess(false);
			vo.setMsg("");
		} else if(element instanceof ExpressionBracketElement) {
			ExpressionBracketElement e = (ExpressionBracketElement)element;
			if(e.isStartBracket()) {
				vo.setSuccess(false);
				vo.setMsg("");
			} else {
				vo = addElement(element);
				if(!vo.isSuccess()) {
					vo.setMsg("");
				}
			}
		}
		return vo;
	}

	/**
	 * Always succeeds, so a bare value adds no validation rule of its own.
	 */
	public ResultVO validate(ElementParamVO vo, ExpressionType type, ExpressionComponentType componentType) throws BusinessException {
		return new ResultVO(true);
	}
	
	/**
	 * No result type here; LeftBracketElement.getResultType passes this null on when its left
	 * child keeps this default.
	 */
	public ExpressionResultType getResultType() throws BusinessException {
		return null;
	}
	
	/**
	 * 因为这个是基础对象，而在表达式选择变量和函数，所以实际使用起来应该是一样的处理方式。
	 */
	public ExpressionElementType getElementType() {
		return ExpressionElementType.string;
	}

	public boolean initValue(String exp, FormBean formBean, FormBean oFormBean) throws BusinessException {
		return false;
	}
	
	/**
	 * Returns an immutable empty list, so callers must not add findings to it.
	 */
	public List<FormulaValidateResultBean> procValidateFormulaStr4BizImport(ElementParamVO vo) throws BusinessException {
		return Collections.emptyList();
	}
	
	public String translateFormula(ElementParamVO vo) throws BusinessException {
		return Strings.toHTML(getValue());
	}
	
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean, FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		return null;
	}
	
	/**
	 * 将定义的公式的元素，进行解析后，返回一个bean的集合
	 */
	public List<FormFormulaBean.FormulaBaseBean> getFormulaBeanList() throws BusinessException {
		return null;
	}
	
	/**
	 * 根据当前对象内容，取得（硬编）执行公式，供Groovy引擎执行。
	 */
	public String getExecuteFormulaForGroove(boolean needProc) throws BusinessException {
		// Returns null rather than script text, so callers building Groovy or SQL text from these
		// defaults must handle null.
		return null;
	}
	
	/**
	 * 根据当前对象内容，取得（硬编）执行公式，作为执行SQL的条件。
	 */
	public String getExecuteFormulaForSQL(boolean hasIncludeChildDepartment, boolean needTableName) throws BusinessException {
		return null;
	}
	
	public FormQueryWhereClause getExecuteFormulaForWhereClauseSQL(FormBean relationFormBean, boolean hasIncludeChildDepartment, boolean needTableName) throws BusinessException {
		return null;
	}

	public FormFieldBean getFieldBean() {
		return null;
	}
}
