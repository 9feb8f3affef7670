/*
 * Holds one shared string constant with the value "lastModify".
 */
package com.rentedex.ctp.common.file.remote;

public class GlobalFileConstant {

	public static final String lastMododify = "lastModify";
}
