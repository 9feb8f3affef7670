/*
 * Operator contract: elements expose a binding priority, where larger numbers bind more loosely,
 * and report whether they take a single operand.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.operator;

import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionElement;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionElementExtend;

public interface ExpressionOperatorElement extends ExpressionElement,ExpressionElementExtend{
	
	public int getPriority();
	
	public boolean isSingle();

}
