/*
 * Declares lookup of a dialect string by locale and class name, and parsing of received content.
 */
package com.rentedex.v3x.mobile.message.dialect;

import java.util.Locale;

public interface MobileAppDialect {
	public String  getAppDialect(Locale local,String className);
	public boolean parseRecieve(String content,Long sendId,Long recieveId,Long appId);
}
