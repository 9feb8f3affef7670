/*
 * Declares a code that exposes a value string and a text string.
 */
package com.rentedex.ctp.common.code;

public interface EnumsCode {
	
	public String getValue();
	
	public String getText();
	
}
