/*
 * Marker type for comparison operators, adding no members of its own.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.operator;

public interface ExpressionConditionOperatorElement extends ExpressionOperatorElement {

}
