package com.rentedex.ctp.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * 标准 Base64 编解码（RFC 4648，不换行），交给 commons-codec。
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return org.apache.commons.codec.binary.Base64.encodeBase64(data);
	}

	public static byte[] decode(byte[] data) {
		return org.apache.commons.codec.binary.Base64.decodeBase64(data);
	}

	public static byte[] encodeBase64(byte[] data) {
		return encode(data);
	}

	public static byte[] decodeBase64(byte[] data) {
		return decode(data);
	}

	public static String encodeString(byte[] data) throws java.io.UnsupportedEncodingException {
		return new String(encode(data), "ISO-8859-1");
	}

	/** 文本按 UTF-8 编码 */
	public static String encodeString(String text) {
		return new String(encode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.ISO_8859_1);
	}

	/** 解码为 UTF-8 文本 */
	public static String decode2String(String base64) throws UnsupportedEncodingException {
		return new String(decode(base64.getBytes(StandardCharsets.ISO_8859_1)), "UTF-8");
	}
}
