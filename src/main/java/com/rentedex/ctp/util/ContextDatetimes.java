/*
 * Formats minute counts and dates with patterns read from the RentedexCommonResources bundle, so
 * the output follows that bundle's localization; dates use the JVM's default locale.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.i18n.ResourceBundleUtil;

import java.util.Date;
import java.util.Locale;

/**
 * 和 @see Datetimes 的差别是,该类的formate依赖国际化配置,而 @see Datetimes则不是
 *
 */
public class ContextDatetimes {
	public static String formatMins2TimeStr(Integer times){
		if(times == null){
			return null;
		}
		// Integer division splits the total, so 135 passes hours 2 and mins 15 to the
		// common.date.times message; a null input returns null.
		int hours = times / 60;
		int mins = times - 60 * hours;
		
		return ResourceBundleUtil.getString("com.rentedex.v3x.common.resources.i18n.RentedexCommonResources", "common.date.times" , hours, mins);
	}
	
	public static String formateToLocaleDatetime(Date date) {
		String datePattern = ResourceBundleUtil.getString("com.rentedex.v3x.common.resources.i18n.RentedexCommonResources", "common.datetime.pattern");
		return Datetimes.format(date, datePattern, Locale.getDefault());
	}
	
	public static String formateToLocaleDate(Date date) {
		String datePattern = ResourceBundleUtil.getString("com.rentedex.v3x.common.resources.i18n.RentedexCommonResources", "common.date.pattern");
		return Datetimes.format(date, datePattern, Locale.getDefault());
	}
}
