/*
 * Serves as the base for formula variables, meaning every value that is not a constant; the
 * constructor passes the keys field, sysVar and userVar with their element classes to the
 * inherited addElement(String, Class) overload.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.variation;

import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.modules.engin.formula.variation.FormFieldVariationElement;
import com.rentedex.ctp.form.modules.engin.formula.variation.SystemVariationElement;
import com.rentedex.ctp.form.modules.engin.formula.variation.UserVariationElement;

/**
 * 表单公式基础变量元素
 * <p>
 *  表单公式中的变量（Variation），是基本变量元素，即：除去常量（Constant），其他均为变量元素。
 */
public class BaseVariationElement extends BaseValueElement implements ExpressionVariationElement {

	public BaseVariationElement() {
		// 字段
		addElement("field", FormFieldVariationElement.class);
		// 系统变量
		addElement("sysVar", SystemVariationElement.class);
		// 用户变量
		addElement("userVar", UserVariationElement.class);
	}

	/**
	 * 默认取不到Field
	 */
	public FormFieldBean getFieldBean() {
		// Returns null, so callers must check before using the field.
		return null;
	}
}
