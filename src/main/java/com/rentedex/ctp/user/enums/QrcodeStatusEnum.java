/*
 * Lists the states a QR code passes through, each with a numeric code from 1 to 5; GENERATED is
 * the state before any scan.
 */
package com.rentedex.ctp.user.enums;

import com.rentedex.boot.enums.Messageable;

/**
 * 二维码状态枚举类
 */
public enum QrcodeStatusEnum implements Messageable {

	/**
	 * 待扫码
	 */
	GENERATED(1),

	/**
	 * 已扫码待办
	 */
	SCANNED_TODO(2),



	/**
	 * 已扫码
	 */
	SCANNED(3),

	/**
	 * 过期
	 */
	EXPIRED(4),


	/**
	 * 轮询
	 */
	ROUND(5);

	private final int code;

	QrcodeStatusEnum(int code) {
		this.code = code;
	}

	@Override
	public int code() {
		return this.code;
	}
}
