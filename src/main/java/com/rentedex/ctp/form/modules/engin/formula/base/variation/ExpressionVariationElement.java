/*
 * Interface for formula variables: value elements that also take on the extended element contract
 * and can report a form field.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.variation;

import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.modules.engin.formula.base.ExpressionElementExtend;

/**
 * 公式变量接口
 * <p>
 * 	公式引擎面对公式变量，比对非常量的其他值元素的接口，要丰富很多
 */
public interface ExpressionVariationElement extends ExpressionValueElement, ExpressionElementExtend {

	public FormFieldBean getFieldBean();

}
