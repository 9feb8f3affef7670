package com.rentedex.ctp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 唯一串。
 */
public final class UUIDGenerator {

	private UUIDGenerator() {
	}

	/** 32 位十六进制、不含 "-" 的随机 UUID */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 当前时间 yyyyMMddHHmmss，用于文件名 */
	public static String currentDateTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
