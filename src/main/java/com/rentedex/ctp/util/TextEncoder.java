package com.rentedex.ctp.util;

import java.nio.charset.StandardCharsets;

/**
 * 配置中口令等文本的编码，使其不以明文出现：encode 的结果为 "/1.0/" 加 UTF-8 字节的 Base64（MicroServiceConfigManager.isEncodeInfo 按此前缀认出编码过的文本）。
 * decode 还原这种形式；不是这种形式的文本（如直接写入的明文、空串）原样返回。
 */
public final class TextEncoder {
	private static final String PREFIX = "/1.0/";

	private TextEncoder() {
	}

	public static String encode(String text) {
		if (text == null) {
			return null;
		}
		return PREFIX + java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String text) {
		if (text == null || !text.startsWith(PREFIX)) {
			return text;
		}
		try {
			return new String(java.util.Base64.getDecoder().decode(text.substring(PREFIX.length())), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}
}
