/*
 * Has no members of its own: constants are value elements that also carry the extended element
 * contract.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.constant;

import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionElementExtend;
import com.rentedex.ctp.form.modules.engin.formula.base.variation.ExpressionValueElement;

public interface ExpressionConstantElement extends ExpressionValueElement, ExpressionElementExtend {

}
