package com.rentedex.ctp.util;

import org.springframework.beans.propertyeditors.CustomNumberEditor;

/**
 * 请求参数绑定：把参数文本转成数字（Integer、Long、Double...）；allowEmpty 时空串绑定为 null。
 */
public class NumberBinder extends CustomNumberEditor {

	public NumberBinder(Class<? extends Number> numberClass, boolean allowEmpty) {
		super(numberClass, allowEmpty);
	}
}
