/*
 * Works out which time zone to use for a user and shifts server times into it. isEnable() gates
 * everything: while it is false, or no user is logged in, the zone lookups fall back to the JVM
 * default zone. A user's chosen zone is stored as a "timezone" customization holding an enum item
 * id, and that item's value is turned into a "GMT±h:mm" id by getTimeZoneId.
 * transCalendarToCustomer moves a Calendar's instant by the raw-offset gap between the server zone
 * and the chosen zone, and timeZoneSettingAlert compares the chosen zone with the one on the
 * session user.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.customize.manager.CustomizeManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceBundleUtil;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.customize.CtpCustomize;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 时区相关工具类
 */
public final class TimeZoneUtil {
	/**
	 * 1按照客户设置来系统加减时区差
	 */
	private static int TRANSTIMEZONE_BY_CUSTSET = 0;
	/**
	 * 2按照权限设置和客户设置的时区差进行系统加减
	 */
	private static int TRANSTIMEZONE_BY_PRIVSET = 1;
	
	private final static Log LOG = LogFactory.getLog(TimeZoneUtil.class);
	
	/**
	 * Set once isEnable() has read the switch after boot or in suit deploy mode, even when that
	 * read threw; once boot is finished, the cached flag is returned from then on.
	 */
	private static AtomicBoolean initialized = new AtomicBoolean(false);
	/**
	 * Only ever set to true here, so it stays false when the switch is off, the i18n plugin is
	 * absent or the read fails.
	 */
	private static AtomicBoolean isEnable = new AtomicBoolean(false);
	
	/**
	 * 时区是否启动
	 * 
	 * @return
	 */
	public static boolean isEnable() {
		// The cache is used only after boot finishes; before boot, in suit deploy mode the switch
		// is re-read on every call, and otherwise the answer is false.
		if (initialized.get() && SystemEnvironment.isBootFinished()) {
			return isEnable.get();
		}
		
		// 重新获取
		//系统启动前提前设置时区国际化配置，方便后面判断逻辑使用
        if (SystemEnvironment.isBootFinished() || SystemEnvironment.isSuitDeployMode()) {
            try{
                ConfigManager configManager = (ConfigManager) AppContext.getBean("configManager");
                // If item is null, the getConfigValue call below throws NullPointerException,
                // which the Throwable catch absorbs, so the flag stays false.
                ConfigItem item = configManager.getConfigItem("system_switch", "timezone");
                if (AppContext.hasPlugin("i18n")) {
                    if ("enable".equals(item.getConfigValue())) {
                        isEnable.set(true);
                    }
                }
            } catch (Throwable e) {
                LOG.debug(e.getLocalizedMessage(), e);
            }
            initialized.set(true);
            
            return isEnable.get();
        } else {
            return false;
        }
	}
	
	/**
	 * 获取客户的时区
	 * 
	 * @return
	 */
	public static TimeZone getCustomerTimeZone() {
		//时区转换方式  01：按照客户设置来系统加减时区差  02：按照权限设置和客户设置的时区差进行系统加减
		int transTimezoneType = TRANSTIMEZONE_BY_CUSTSET;
		if(transTimezoneType == TRANSTIMEZONE_BY_PRIVSET){
			return getTimeZoneByPrivSet();
		}else{
			return getTimeZoneByCustSet();
		}
	}
	
	/**
	 * 获取用户客户设置的时区
	 * 
	 * @return
	 */
	public static TimeZone getTimeZoneByCustSet() {
		if (null != AppContext.getCurrentUser() && isEnable()) {
			return AppContext.getCurrentUser().getTimeZone();
		}
		return TimeZone.getDefault();
	}
	
	/**
	 * 获取用户按照权限设置的时区
	 * 
	 * @return
	 */
	public static TimeZone getTimeZoneByPrivSet() {
		if (null != AppContext.getCurrentUser() && isEnable()) {
			// Administrators always use the zone on their session object and skip the
			// customization lookup.
			if(AppContext.getCurrentUser().isAdmin()){
				return AppContext.getCurrentUser().getTimeZone();
			}
			CustomizeManager customizeManager = (CustomizeManager) AppContext.getBean("customizeManager");
			CtpCustomize timeZone = customizeManager.getCustomizeInfo(AppContext.getCurrentUser().getId(), "timezone");
			// With no saved preference, the session user's zone is kept rather than the server
			// default.
			if (null == timeZone) {
				return AppContext.getCurrentUser().getTimeZone();
			}
			try {
				// The customization value is an enum item id, and that item's value is the offset
				// string passed to getTimeZoneId; a BusinessException from the lookup is swallowed
				// and the method ends with the server default.
				Long setTimeZone = Long.valueOf(timeZone.getCvalue());
				EnumManager enumManagerNew = (EnumManager) AppContext.getBean("enumManagerNew");
				CtpEnumItem enumItem = enumManagerNew.getCtpEnumItem(setTimeZone);
				String timezoneOffset = enumItem.getEnumvalue();
				return TimeZone.getTimeZone(getTimeZoneId(timezoneOffset));
			} catch (BusinessException e1) {
			}
		}		
		return TimeZone.getDefault();
	}
	
	/**
	 * 获取特定用户的时区，不考虑多个用户为何获取用户客户设置的时区或按照权限设置的时区
	 * 
	 * @return
	 */
	public static TimeZone getCustomerTimeZone(Long memberId) {
		// Same lookup as getTimeZoneByPrivSet, but for any member id and without the admin
		// shortcut; with no saved preference it returns the server default instead of a session
		// zone.
		if (null != memberId && isEnable()) {
			CustomizeManager customizeManager = (CustomizeManager) AppContext.getBean("customizeManager");
			CtpCustomize timeZone = customizeManager.getCustomizeInfo(memberId, "timezone");
			if (null == timeZone) {
				return TimeZone.getDefault();
			}
			try {
				Long setTimeZone = Long.valueOf(timeZone.getCvalue());
				EnumManager enumManagerNew = (EnumManager) AppContext.getBean("enumManagerNew");
				CtpEnumItem enumItem = enumManagerNew.getCtpEnumItem(setTimeZone);
				String timezoneOffset = enumItem.getEnumvalue();
				return TimeZone.getTimeZone(getTimeZoneId(timezoneOffset));
			} catch (BusinessException e1) {
			}
		}		
		return TimeZone.getDefault();
	}
	
	/**
	 * 计算差异时区的gmt时间
	 * 
	 * @param timeZone
	 * @return 时区差值
	 */
	public static int getDiffTimeZoneRawOffset(TimeZone timeZone) {
		// Result is in milliseconds, server raw offset minus target raw offset, ignoring daylight
		// saving: a GMT+8 server (28,800,000) and a GMT+5:30 customer (19,800,000) give 9,000,000.
		return TimeZone.getDefault().getRawOffset()
				- TimeZone.getTimeZone(timeZone.getID()).getRawOffset();
	}
	
	/**
	 * 把服务器时间根据日历获取客户时间
	 * 
	 * @param calendar
	 * @param timeZone
	 */
	public static void transCalendarToCustomer(Calendar calendar, TimeZone timeZone) {
		long time = calendar.getTime().getTime();
		int diffTime = TimeZoneUtil.getDiffTimeZoneRawOffset(timeZone);
		// Subtracting the gap moves the instant so that its fields, read in the server zone, show
		// the customer's wall-clock time; with the gap above, 12:00 server time becomes 09:30.
		long customerTime = time - diffTime;
		calendar.setTime(new Date(customerTime));
	}
	
	/**
	 * 把服务器时间根据日历获取客户时间
	 * 
	 * @param calendar
	 */
	public static void transCalendarToCustomer(Calendar calendar) {
		// With the feature off this resolves to the default zone, so the gap is zero and the
		// calendar is unchanged.
		TimeZoneUtil.transCalendarToCustomer(calendar, TimeZoneUtil.getCustomerTimeZone());
	}
	
	/**
	 * 获取统一时区格式ID
	 * 
	 * @param timezoneOffsetStr 数据库时区偏移量存储的是分钟
	 * @return
	 */
	public static String getTimeZoneId(String timezoneOffsetStr) {
		int len = timezoneOffsetStr.length();
		if (len <= 1) {
			return "GMT";
		}
		// The last character is always dropped, and if what remains does not end in 0 or 5 a
		// second one is dropped too; a one-character input, or a two-character one needing the
		// second drop, yields plain "GMT".
		String t = timezoneOffsetStr.substring(0, len - 1);

		if (!t.endsWith("0") && !t.endsWith("5")) {
			if (len <= 2) {
				return "GMT";
			}
			t = timezoneOffsetStr.substring(0, len - 2);
		}

		// For "4800", t is "480", hours 480/60 = 8 give "+8" and minutes 480 % 60 = 0 give "00",
		// so the result is "GMT+8:00"; for "-3300", t is "-330", hours are -5, minutes |-330 % 60|
		// = 30, giving "GMT-5:30".
		int timezoneOffset = Integer.valueOf(t);
		String gmtHours = String.valueOf(timezoneOffset / 60);
		String gmtHoursArr[] = gmtHours.split("\\.");
		String h = gmtHoursArr[0];
		// Zero and positive hours get an explicit plus sign, so "00" gives "GMT+0:00".
		if (Integer.valueOf(h) >= 0) {
			h = "+" + h;
		}

		// Math.abs drops the sign of the remainder, and single digits are zero-padded, so 5
		// minutes becomes "05".
		int offsetMinutes = Math.abs(timezoneOffset % 60);
		String m = (offsetMinutes < 10 ? "0" : "") + offsetMinutes;
		if (gmtHoursArr.length > 1) {
			m = String.valueOf(Double.valueOf("0." + gmtHoursArr[1]) * 60);
		}
		return "GMT" + h + ":" + m;
	}
	
	/**
	 * 时区提示
	 * 
	 * @return
	 */
	public static String timeZoneSettingAlert() {
		String resourceName = "com.rentedex.v3x.common.resources.i18n.RentedexCommonResources";
		String message = "";
		// Only non-admin users get a message, and a current user must exist whenever the feature
		// is on, because it is dereferenced here; the result is an empty string when there is
		// nothing to report.
		if(isEnable() && !AppContext.getCurrentUser().isAdmin()){
			CustomizeManager customizeManager = (CustomizeManager) AppContext.getBean("customizeManager");
			CtpCustomize timeZone = customizeManager.getCustomizeInfo(AppContext.getCurrentUser().getId(), "timezone");
			if (null == timeZone) {
				message = ResourceBundleUtil.getString(resourceName, "timezone.alert.noset");
			} else {
				try {
					Long setTimeZone = Long.valueOf(timeZone.getCvalue());
					EnumManager enumManagerNew = (EnumManager) AppContext.getBean("enumManagerNew");
					CtpEnumItem enumItem = enumManagerNew.getCtpEnumItem(setTimeZone);
					String timezoneOffset = enumItem.getEnumvalue();
					Integer setRawOffset = TimeZone.getTimeZone(getTimeZoneId(timezoneOffset)).getRawOffset();
					Integer currentRawOffset = AppContext.getCurrentUser().getTimeZone().getRawOffset();
					// Only raw offsets are compared, so zones with equal standard offsets but
					// different ids or daylight rules raise no alert.
					if (setRawOffset.compareTo(currentRawOffset) != 0) {
						message = ResourceBundleUtil.getString(resourceName, "timezone.alert.noequal");
					}
				} catch (BusinessException e1) {
				}
			}
		}
		StringBuilder alertMsg = new StringBuilder();
		alertMsg.append(message);
		return alertMsg.toString();
	}
	
}
