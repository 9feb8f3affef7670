/*
 * Provides the logical operators and/&&, or/|| and ! at priority 4, the loosest binding, so
 * comparisons and arithmetic nest beneath them. The result is Boolean only when both children
 * report boolean results, and NullValue otherwise.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.operator;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionResultType;
import com.rentedex.ctp.form.modules.engin.formula.operator.AndOperatorElement;
import com.rentedex.ctp.form.modules.engin.formula.operator.NotOperatorElement;
import com.rentedex.ctp.form.modules.engin.formula.operator.OrOperatorElement;

/**
 * 逻辑操作符元素
 * 
 *
 */
public class BaseLogicOperatorElement extends BaseOperatorElement implements ExpressionLogicOperatorElement{
   
	/**
	 * Word and symbol spellings map to the same class, so "and" and "&&" build identical nodes.
	 */
	public BaseLogicOperatorElement(){
		addElement("and", AndOperatorElement.class);
		addElement("&&", AndOperatorElement.class);
		addElement("or", OrOperatorElement.class);
		addElement("||", OrOperatorElement.class);
		addElement("!", NotOperatorElement.class);
	}
	
    @Override
    public int getPriority() {
    	return 4;
    }

    @Override
    public ExpressionResultType getResultType() throws BusinessException {
    	 // Both children are dereferenced, so both must be set before the type is asked for.
    	 if(getRightChild().getResultType().isBool()
 				&& getLeftChild().getResultType().isBool()){
 			 return ExpressionResultType.Boolean;
 		}else{
 			return ExpressionResultType.NullValue;
 		} 
    }

}
