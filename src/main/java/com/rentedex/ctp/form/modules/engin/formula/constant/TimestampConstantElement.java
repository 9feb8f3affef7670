/*
 * Constant element whose only change is to report the dateFinal element type; all other behaviour
 * comes from BaseConstantElement.
 */
package com.rentedex.ctp.form.modules.engin.formula.constant;

import com.rentedex.ctp.form.modules.engin.formula.base.constant.BaseConstantElement;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionElementType;

public class TimestampConstantElement extends BaseConstantElement {
	public ExpressionElementType getElementType() {
    	return ExpressionElementType.dateFinal;
    }
}
