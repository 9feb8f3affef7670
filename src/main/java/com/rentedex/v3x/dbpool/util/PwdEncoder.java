package com.rentedex.v3x.dbpool.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 数据源配置文件中的数据库口令编码：文件里存放口令 UTF-8 字节的 Base64 形式，
 * 取用时由 decode 还原（空值原样返回）。
 */
public class PwdEncoder {

	public static String decode(String encoded) {
		if (encoded == null || encoded.isEmpty()) {
			return encoded;
		}
		return new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
	}
}
