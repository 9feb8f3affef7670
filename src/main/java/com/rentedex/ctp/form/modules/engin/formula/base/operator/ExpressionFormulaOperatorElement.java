/*
 * Marker type for arithmetic operators, adding no members of its own.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.operator;

public interface ExpressionFormulaOperatorElement extends ExpressionOperatorElement {

}
