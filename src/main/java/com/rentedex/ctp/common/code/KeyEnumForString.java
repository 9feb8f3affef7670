/*
 * String-key counterpart of KeyEnum, read by EnumsConfigLoader through getKeyString.
 */
package com.rentedex.ctp.common.code;

public interface KeyEnumForString {

	String getKeyString();
}
