package com.rentedex.v3x.util;

/**
 * 旧包名下的字符串工具：与 com.rentedex.ctp.util.Strings 相同。
 */
public class Strings extends com.rentedex.ctp.util.Strings {

	protected Strings() {
	}
}
