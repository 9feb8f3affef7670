/*
 * Marker type for logical operators, adding no members of its own.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.operator;

public interface ExpressionLogicOperatorElement  extends ExpressionOperatorElement {

}
