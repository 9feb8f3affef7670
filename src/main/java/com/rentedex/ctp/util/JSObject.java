package com.rentedex.ctp.util;

/**
 * 拼 JavaScript 对象字面量时用。
 */
public final class JSObject {

	private JSObject() {
	}

	/** 加上双引号并转义的 JavaScript 字符串；null 为 null 字面量 */
	public static String quote(String s) {
		if (s == null) {
			return "null";
		}
		return "\"" + Strings.escapeJavascript(s) + "\"";
	}
}
