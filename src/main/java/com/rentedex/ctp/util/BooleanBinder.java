package com.rentedex.ctp.util;

import org.springframework.beans.propertyeditors.CustomBooleanEditor;

/**
 * 请求参数绑定：把 true/false、on/off、yes/no、1/0 转成 Boolean；allowEmpty 时空串绑定为 null。
 */
public class BooleanBinder extends CustomBooleanEditor {

	public BooleanBinder(boolean allowEmpty) {
		super(allowEmpty);
	}
}
