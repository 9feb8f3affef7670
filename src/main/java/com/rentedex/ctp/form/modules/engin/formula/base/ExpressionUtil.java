/*
 * Maps one formula token to a new expression element by choosing which prototype resolves it. A
 * function match is tried first for every token; otherwise the token's length steers the choice.
 * Single characters go through a switch over operator and bracket symbols, and two-character
 * tokens are checked against the comparison and boolean operators. Longer tokens are variables
 * when wrapped in [ ] or { }, logic operators when they are and or not, and constants otherwise.
 * Any exception is logged and turns into a null result, which Expression.init reports as an
 * unrecognised token.
 */
package com.rentedex.ctp.form.modules.engin.formula.base;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.modules.engin.formula.base.bracket.BaseBracketElement;
import com.rentedex.ctp.form.modules.engin.formula.base.bracket.ExpressionBracketElement;
import com.rentedex.ctp.form.modules.engin.formula.base.constant.BaseConstantElement;
import com.rentedex.ctp.form.modules.engin.formula.base.constant.ExpressionConstantElement;
import com.rentedex.ctp.form.modules.engin.formula.base.function.BaseFunctionElement;
import com.rentedex.ctp.form.modules.engin.formula.base.function.ExpressionFunctionElement;
import com.rentedex.ctp.form.modules.engin.formula.base.operator.BaseConditionOperatorElement;
import com.rentedex.ctp.form.modules.engin.formula.base.operator.BaseFormulaOperatorElement;
import com.rentedex.ctp.form.modules.engin.formula.base.operator.BaseLogicOperatorElement;
import com.rentedex.ctp.form.modules.engin.formula.base.operator.ExpressionOperatorElement;
import com.rentedex.ctp.form.modules.engin.formula.base.variation.BaseVariationElement;
import com.rentedex.ctp.form.modules.engin.formula.base.variation.ExpressionVariationElement;

import org.apache.commons.logging.Log;

public class ExpressionUtil {
	private static final Log LOGGER = CtpLogFactory.getLog(ExpressionUtil.class);

	/**
	 * Shared prototypes used only to resolve tokens; getElement below always asks them with
	 * needNew set to true.
	 */
	private static ExpressionBracketElement bracketElement = new BaseBracketElement();
	private static ExpressionConstantElement constantElement = new BaseConstantElement();
	private static ExpressionFunctionElement functionElement = new BaseFunctionElement();
	private static ExpressionOperatorElement logicOperator = new BaseLogicOperatorElement();
	private static ExpressionOperatorElement formulaOperator = new BaseFormulaOperatorElement();
	private static ExpressionOperatorElement conditionOperator = new BaseConditionOperatorElement();
	private static ExpressionVariationElement variationElement = new BaseVariationElement();
	
    public static ExpressionElement getElement(ElementParamVO paramVO) {
    	ExpressionElement element = null;
    	
    	String exp = paramVO.getExp();
    	
    	try {
	    	// 1. 先根据方法去获取
    		element = getElement(functionElement, paramVO);
	    	
	    	if (element != null)
	    		return element;
	    	
	    	// 2. 根据字段长度进行处理
	    	if (exp.length() == 1) {
	    		// 单字符：运算符、括号或常量
	    		switch (exp.charAt(0)) {
	    			// '!' and '^' count as logic operators, while a single '=' counts as a
	    			// comparison. Any other single character, including a lone '[' or '{', falls
	    			// to the constant prototype.
	    			case '!':
	    			case '^':
	    				element = getElement(logicOperator, paramVO);
	    				
	    				break;
	    			case '(':
	    			case ')':
	    				element = getElement(bracketElement, paramVO);
	    				
	    				break;
	    			case '+':
	    			case '-':
	    			case '*':
	    			case '/':
	    				element = getElement(formulaOperator, paramVO);
	    				
	    				break;
	    			case '>':
	    			case '=':
	    			case '<':
	    				element = getElement(conditionOperator, paramVO);
	    				
	    				break;
	    			default:
	    				element = getElement(constantElement, paramVO);
	    				
	    				break;
	    		}
	    		
	    	} else if (exp.length() == 2) {
	    		// 是否为条件运算符
	    		if (">=".equals(exp) || "<=".equals(exp) ||
	    			"<>".equals(exp) || "==".equals(exp) || "!=".equals(exp) || 
	    			"&&".equals(exp) || "||".equals(exp)) {
	    			
	    			// '&&' and '||' go to the condition operator rather than the logic one, while
	    			// the word 'or' goes to the logic one. Any other two characters, even '[]',
	    			// become a constant, because the variable check only applies from three
	    			// characters up.
	    			element = getElement(conditionOperator, paramVO);
	    		} else if ("or".equals(exp)) {
	    			// 或运算符
	    			element = getElement(logicOperator, paramVO);
	    		} else {
	    			element = getElement(constantElement, paramVO);
	    		}
	    	} else {
	    		// 当exp是以 '[' 开始且以 ']' 结尾，或以 '{' 开始且以 '}' 结尾时，为变量类型
	    		if (isStartsAndEndWithStr(exp, "[", "]") || isStartsAndEndWithStr(exp, "{", "}")) {	    			
	    			// For example '[amount]' or '{x}' is a variable, while '[amount' is not and
	    			// ends up a constant.
	    			element = getElement(variationElement, paramVO);
	    		} else if ("and".equals(exp) || "not".equals(exp)) {
	    			element = getElement(logicOperator, paramVO);
	    		} else {
	    			element = getElement(constantElement, paramVO);
	    		}
	    	}
    	} catch (Exception e) {
    		LOGGER.error(e.getMessage(), e);
    	}
    	
    	return element;
    }
    
    /**
     * The two ends are checked separately, so '[a}' fails but '[a]b]' passes.
     */
    public static boolean isStartsAndEndWithStr(String str, String startStr, String endStr) {
		return str.startsWith(startStr) && str.endsWith(endStr);
	}
    
    /**
     * Asks for a new instance by passing needNew as true, so each token gets its own element.
     */
    private static ExpressionElement getElement(ExpressionElementExtend element, ElementParamVO paramVO) throws BusinessException {
    	return element.getElement(paramVO, true);
    }
}
