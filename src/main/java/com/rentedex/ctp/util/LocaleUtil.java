/*
 * Gives "rtl" for a user locale whose language starts with "ar", any case, else "ltr".
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.authenticate.domain.User;

import java.util.Locale;

public class LocaleUtil {

	
	
	
	public static String getTextDirection(User user){
		Locale l = user.getLocale();
		if(l != null&&l.getLanguage().toUpperCase().startsWith("AR")){
			return "rtl";
		}
		return "ltr";
	}
	
	
}
