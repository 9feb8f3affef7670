package com.rentedex.ctp.user.enums;

import com.rentedex.boot.enums.Messageable;

/**
 * spi 体系的类别
 */
public enum CtpUserSpiUserTypeEnum implements Messageable {

	/**
	 * 内部用户
	 */
	INTERNAL(0),

	/**
	 * 外部用户
	 */
	EXTERNAL(1),

	/**
	 * 游客
	 */
	VISITOR(2),

	/**
	 * 设备
	 */
	DEVICE(3),

	/**
	 * 机器人
	 */
	ROBOT(4),

	/**
	 * 系统管理员
	 */
	ADMINISTRATOR(5),

	/**
	 * OPEN_API 使用
	 */
	OPENAPI(6),

	/**
	 * 运维使用
	 */
	OPS(7),

	/**
	 * 云用户
	 */
	CLOUD(8),

	/**
	 * 普通会员
	 */
	NATURAL_MEMBER(9),
	/**
	 * 公共账号
	 */
	GUEST(10);

	/**
	 * Codes are set explicitly and run 0 to 10, so reordering or inserting constants does not
	 * change existing codes.
	 */
	private int code;

	CtpUserSpiUserTypeEnum(int code) {
		this.code = code;
	}

	@Override
	public int code() {
		return this.code;
	}

}
