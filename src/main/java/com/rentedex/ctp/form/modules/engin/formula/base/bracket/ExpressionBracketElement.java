/*
 * Marks expression elements that are brackets; isStartBracket separates opening from closing
 * brackets, and the tree-building code branches on it.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.bracket;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionElement;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionElementExtend;

public interface ExpressionBracketElement extends ExpressionElement, ExpressionElementExtend {

	public boolean isStartBracket() throws BusinessException;
	
}
