/*
 * Names the two positions a menu can take, head or tail, with codes 0 and 2; no value uses code 1.
 */
package com.rentedex.ctp.user.enums;

import com.rentedex.boot.enums.Messageable;

/**
 * 菜单位置枚举类
 */
public enum MenuPositionEnum implements Messageable {

	/**
	 * 头部位置
	 */
	HEAD(0),

	/**
	 * 底部位置
	 */
	TAIL(2);

	private final int code;

	MenuPositionEnum(int code) {
		this.code = code;
	}

	@Override
	public int code() {
		return this.code;
	}
}
