/*
 * Reversibly scrambles a string by raising every char by one and then Base64-encoding the
 * platform-default bytes of the result; decodeString undoes the two steps in reverse order. Both
 * return null for null input, and a failure inside Base64 is only logged.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.log.CtpLogFactory;

import org.apache.commons.logging.Log;

/**
 * 将字符串进行编码，复杂级别低。
 * 
 */
public class LightWeightEncoder {

	private static final Log log = CtpLogFactory.getLog(LightWeightEncoder.class);

	/**
	 * 对字符串进行编码：每个字符加一后再做Base64编码
	 */
	public static String encodeString(String encodeString) {
		if (encodeString == null) {
			return null;
		}

		char[] encodeStringCharArray = encodeString.toCharArray();
		for (int i = 0; i < encodeStringCharArray.length; i++) {
			// Each char code goes up by one, so "abc" becomes "bcd" before encoding.
			encodeStringCharArray[i]++;
		}
		try {
			Base64 base64 = new Base64();
			encodeString = new String(Base64.encode(new String(encodeStringCharArray).getBytes()));
		} catch (Exception e) {
			log.warn(e.getMessage());
		}
		return encodeString;
	}

	/**
	 * 解码：Base64解码后每个字符减一
	 */
	public static String decodeString(String encodeString) {
		if (encodeString == null) {
			return null;
		}
		try {
			Base64 base64 = new Base64();
			encodeString = new String(Base64.decode(encodeString.getBytes()));
		} catch (Exception e) {
			log.warn(e.getMessage());
		}

		// If decoding threw above, the shift is applied to the undecoded input.
		char[] encodeStringCharArray = encodeString.toCharArray();
		for (int i = 0; i < encodeStringCharArray.length; i++) {
			encodeStringCharArray[i]--;
		}
		return new String(encodeStringCharArray);
	}
}
