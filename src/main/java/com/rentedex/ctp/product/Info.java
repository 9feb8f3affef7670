package com.rentedex.ctp.product;

/**
 * PlugInList 中一个产品线下的插件登记：插件 id、值（1 为有效、0 为无效）、
 * 是否按许可显示，以及是否带编码。只承载数据。
 */
class Info {
	private final String key;
	private final int value;
	private final boolean display;
	private final boolean hasCode;

	Info(String key, int value, boolean display, boolean hasCode) {
		this.key = key;
		this.value = value;
		this.display = display;
		this.hasCode = hasCode;
	}

	public String getKey() {
		return key;
	}

	public int getValue() {
		return value;
	}

	public boolean isDisplay() {
		return display;
	}
}
