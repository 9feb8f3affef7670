/*
 * Turns raw report cell values into display strings: numbers in plain, percent or thousands
 * format, checkbox flags, platform enum items, dates in numeric or Chinese-character form, grouped
 * date keys, project names and custom enums. Every public method is static and independent of the
 * others. Methods that need platform services fetch the beans from AppContext on each call rather
 * than holding them. Input that does not fit usually gives null, an empty string or toString.
 * formatNumber throws on an unknown format type, while getEnum, showEnumValue and formatCustomEnum
 * log failures and return null or empty instead.
 */
package com.rentedex.ctp.report.engine.util;

import com.rentedex.apps.project.api.ProjectApi;
import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.report.engine.api.interfaces.CustomEnumHandler;
import com.rentedex.ctp.report.engine.bean.Field;
import com.rentedex.ctp.report.engine.enums.GroupType;
import com.rentedex.ctp.util.Datetimes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;

public class FormartUtils{
	private static Log logger = CtpLogFactory.getLog(FormartUtils.class);
	/**
	 * Looks up the project service in the application context on every call; nothing is cached.
	 */
	private static ProjectApi projectApi() {
		return (ProjectApi) AppContext.getBean("projectApi");
	}
	/**
	 * Looks up the enum manager bean on every call, the same way as projectApi.
	 */
	private static EnumManager enmuManager() {
		return (EnumManager) AppContext.getBean("enumManagerNew");
	}

	/**
	 * Matches digits optionally separated by commas; find() only needs this to occur somewhere in
	 * the value, not to cover all of it.
	 */
	private static final Pattern orgsPattern = Pattern.compile("\\d+(\\,\\d+)*");

	//中文转换用
	private static final String[] chinesNumber = {"〇", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	/**
	 * Units for ones, tens, hundreds and thousands, chosen in number2Chinese by the digit's place
	 * from the right, modulo 4.
	 */
	private static final String[] chineseUnit = {"", "十", "百", "千" };

	//数字用
	private static final String FORMAT_TYPE_INTEGER="###0";// 整数
	private static 	final String FORMAT_TYPE_HUNDRED="%";// 百分比
	private static final String FORMAT_TYPE_THOUSAND="###,###";// 千分位
	private static 	final String FORMAT_SPOT=".";// 点
	private static final String FORMAT_ZERO="0";// 0

	/**
	 * 显示人员名称
	 * @param orgs
	 * @return
	 */
	public static String showOrgName(Object orgs, String type, String split){
		if(orgs!=null){
			String orgss=orgs.toString();
			if(orgsPattern.matcher(orgss).find()){
				// Prefixes every id after a comma with the type, e.g. orgs "1,2" with type "T"
				// gives "1,T|2", and the format below turns that into "T|1,T|2".
				String temp = orgss.replaceAll("\\,","," + type + "|");
				return OrgHelper.showOrgEntities(MessageFormat.format("{0}|{1}", type, temp),split);
			}
		}
		// Null input, or input with no run of digits, gives null.
		return null;
	}

	/**
	 * 将源数据按照指定方式转换字符串
	 * @param sourceValue 源数据
	 * @param formatType 转换格式
	 * @param digitNum 小数位数
	 * @return
	 */
	public static String formatNumber(Object sourceValue,String formatType,Integer digitNum){
		// Stays null for types not listed here, such as String, which are then returned through
		// toString.
		BigDecimal decimal=null;
		if(sourceValue instanceof Long){
			decimal=new BigDecimal((Long)sourceValue);
		}else if(sourceValue instanceof Integer){
			decimal=new BigDecimal((Integer)sourceValue);
		}else if(sourceValue instanceof Double){
			// new BigDecimal(Double) keeps the exact binary value, e.g. 0.1 becomes
			// 0.1000000000000000055…; the rounding applied later hides the tail.
			decimal=new BigDecimal((Double)sourceValue);
		}else if(sourceValue instanceof Float){
			decimal=new BigDecimal((Float)sourceValue);
		}else if(sourceValue instanceof Byte){
			decimal=new BigDecimal((Byte)sourceValue);
		}else if(sourceValue instanceof BigDecimal) {
			decimal = ((BigDecimal) sourceValue).add(new BigDecimal(0));
		}
		if(decimal!=null){
			if(formatType!=null&&!"".equals(formatType)){
				String hundredFlg="";
				// digitNum is unboxed here, so it must be non-null whenever formatType is
				// non-empty.
				int finalDigitNum=digitNum;
				DecimalFormat formater = null;
				// Percent format multiplies by 100 and uses two fewer decimals, floored at zero;
				// e.g. 0.12345 with digitNum 4 gives the pattern "###0.00" and the result
				// "12.35%".
				if (formatType.indexOf("format_hundred")>-1){
					decimal=  decimal.multiply(new BigDecimal(100));//乘以100
					hundredFlg=FORMAT_TYPE_HUNDRED;//带上百分号
					finalDigitNum=digitNum-2 > 0 ? digitNum-2:0;
					 formater = new DecimalFormat(getFormat(FORMAT_TYPE_INTEGER, finalDigitNum));
				}
				// Runs after the percent step, so a type that contains both keys is multiplied by
				// 100, gets a grouped formatter with the reduced decimals, and still ends with %.
				if (formatType.indexOf("format_thousand")>-1) {
					//绝对值小于1时整数位补一个0
					String p = FORMAT_TYPE_THOUSAND;
					// Values strictly between -1 and 1 get an extra 0 in the pattern ("###,###0"),
					// so 0.5 with 2 digits prints "0.50" instead of ".50".
					if (decimal.doubleValue() > -1 && decimal.doubleValue() < 1) {
						p += FORMAT_ZERO;
					}
					formater = new DecimalFormat(getFormat(p, finalDigitNum));
				}
				// A non-empty type that contains neither key arrives here with no formatter and
				// raises an exception.
				if(formater==null){
					throw new RuntimeException("格式匹配有误："+formatType);
				}
				formater.setRoundingMode(RoundingMode.HALF_UP);
 		        return formater.format(decimal)+hundredFlg;
			}else{
				// With no type, uses the plain integer pattern with digitNum decimals truncated
				// toward zero, e.g. 2.789 with 2 digits gives "2.78".
				DecimalFormat formater = new DecimalFormat(getFormat(FORMAT_TYPE_INTEGER, digitNum));
				formater.setRoundingMode(RoundingMode.DOWN);
				return formater.format(decimal);
			}
		}else if(sourceValue!=null){
			return sourceValue.toString();
		}else{
			return null;
		}


	}

	/**
	 * 根据一定格式构造小数位其位数
	 * @param p
	 * @param digitNum
	 * @return
	 */
	private static String getFormat(String p,Integer digitNum){
		// Appends a point and digitNum zeros to the base pattern, e.g. ("###0", 3) gives
		// "###0.000"; an empty base falls back to "###0", and a zero or negative digitNum adds
		// nothing.
		StringBuilder b=new StringBuilder(p);
		if(b.length()==0){
			b.append(FORMAT_TYPE_INTEGER);
		}
		for (int i = 0; i < digitNum; i++) {
			if(i == 0){
				b.append(FORMAT_SPOT);
			}
			b.append(FORMAT_ZERO);
		}
		return b.toString();
	}

	/**
	 * 根据formCheckbox 获取openCheckbox返回的数据格式化
	 * @param sourceValue
	 * @return
	 */
	public static String formatCheckbox(Object sourceValue){
		if(sourceValue==null){
			return "";
		}
		String checked=sourceValue.toString();
		// Only the exact string "1" counts as checked; any other non-null value reads as
		// unchecked.
		if("1".equals(checked)){
			return ResourceUtil.getString("reportengine.result.common.checked");
		}else{
			return ResourceUtil.getString("reportengine.result.common.unchecked");
		}
	}

    /**
     * 根据V5枚举id获取枚举对象
     * @param sourceValue
     * @return
     */
    public static CtpEnumItem getEnum(Object sourceValue) {
          try {
                // Every exception is logged and gives null, including the one from null input
                // (from toString) and from a non-numeric id.
                Long id = Long.valueOf(sourceValue.toString());
                return enmuManager().getEnumItem(id);
          }catch(Exception e) {
               logger.error("获取到V5枚举项出错", e);
               return null;
          }
    }

    /**
     * 获取枚举的显示信息
     *
     * @param sourceValue
     * @return
     */
    public static String showEnumValue(Object sourceValue) {
          String ret = "";
          // Null and "0" mean nothing is selected and give an empty string without a lookup.
          if(null == sourceValue || "0".equals(sourceValue.toString())) {
               return ret;
          }

          try {
                CtpEnumItem item = getEnum(sourceValue);
                // If getEnum returns null, the NullPointerException from getShowvalue is caught
                // below and gives an empty string.
                return item.getShowvalue();
          }catch(Exception e) {
               logger.error("获取到V5枚举项出错:" + sourceValue, e);
               return ret;
          }
    }
	/**
	 * 将源数据按照指定格式格式化成时间
	 * @param sourceValue
	 * @param formatType
	 * @return
	 */
	public static String formatDate(Object sourceValue,String formatType){
		// Input that is not a Date, including null, gives an empty string.
		if(sourceValue!=null&&sourceValue instanceof Date){
			Date date=(Date)sourceValue;
			if("yyyy-mm-dd-china".equals(formatType)){//中文形式：一九八一年一月一日
				// The Chinese forms read the fields through Calendar, which uses the default time
				// zone and locale.
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				int year = c.get(Calendar.YEAR);
				// Calendar counts months from 0, hence the +1.
				int month = c.get(Calendar.MONTH) + 1;
				int day = c.get(Calendar.DATE);
				// The year is read digit by digit with no units, e.g. 1981 gives 一九八一; month and
				// day use units, e.g. 12 gives 十二 and 25 gives 二十五.
				return number2Chinese(year, false) + "年" + number2Chinese(month, true) + "月" + number2Chinese(day, true) + "日";
			}else if("yyyy-mm-china".equals(formatType)){//中文形式：一九八一年一月
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH) + 1;
				return number2Chinese(year, false) + "年" + number2Chinese(month, true) + "月";
			}else if("mm-dd-china".equals(formatType)){//中文形式：一月一日
				Calendar c = Calendar.getInstance();
				c.setTime(date);

				int month = c.get(Calendar.MONTH) + 1;
				int day = c.get(Calendar.DATE);
				return number2Chinese(month, true) + "月" + number2Chinese(day, true) + "日";
			}else if("yyyy-mm-dd-hh-mm-number".equals(formatType)){//数字型：1978年01月01日 10时08分
				return Datetimes.formatNoTimeZone(date,"yyyy年MM月dd日 HH时mm分");
			}else if("yyyy-mm-dd-number".equals(formatType)){//数字型：1978年01月01日
				return Datetimes.formatNoTimeZone(date,"yyyy年MM月dd日");
			}else if("yyyy-mm-number".equals(formatType)){//数字型：1978年01月
				return Datetimes.formatNoTimeZone(date,"yyyy年MM月");
			}else if("mm-dd-number".equals(formatType)){//数字型：01月01日
				return Datetimes.formatNoTimeZone(date,"MM月dd日");
			}else if("day_of_week".equals(formatType)){//每周中的第几天
				return getDayOfWeek(date);//星期一
			}else if("yyyy-mm-dd-hh-mm".equals(formatType)){//数字型：1978-01-01 10:08
				return Datetimes.formatNoTimeZone(date,"yyyy-MM-dd HH:mm");
			}else if("yyyy-mm-dd".equals(formatType)){//数字型：1978-01-01
				return Datetimes.formatNoTimeZone(date,"yyyy-MM-dd");
			}else{
				// An unknown or null formatType falls back to the same yyyy-MM-dd pattern as the
				// explicit case.
				return Datetimes.formatNoTimeZone(date,"yyyy-MM-dd");
			}
		}
		return "";
	}

	/**
	 * 获取每周的那一天
	 * @param date
	 * @return
	 */
	public static String getDayOfWeek(Date date){
		Calendar c = Calendar.getInstance();
		c.setTime(date);

		String label=null;
		// Calendar numbers Sunday as 1 through Saturday as 7, so case 1 maps to 星期日.
		switch (c.get(Calendar.DAY_OF_WEEK) ) {
		case  2:
			label="星期一";
			break;
		case  3:
			label="星期二";
			break;
		case  4:
			label="星期三";
			break;
		case  5:
			label="星期四";
			break;
		case  6:
			label="星期五";
			break;
		case  7:
			label="星期六";
			break;
		case  1:
			label="星期日";
			break;
		default:
			label="星期一";
			break;
		}
		return label;
	}


	/**
	 * Writes a non-negative integer in Chinese digit characters; with unit set it adds place units
	 * and drops a trailing zero. A minus sign would fail in parseInt, so num must not be negative.
	 */
	private static String number2Chinese(int num, boolean unit) {
		char[] chars = String.valueOf(num).toCharArray();
		// A single digit maps straight to the table, so 0 gives 〇 even when units are requested.
		if(chars.length == 1) {
			return chinesNumber[Integer.parseInt(String.valueOf(chars[0]))];
		}else if(chars.length == 2 && "1".equals(String.valueOf(chars[0])) && unit) {
			String a = chinesNumber[Integer.parseInt(String.valueOf(chars[1]))];
			if(chinesNumber[0].equals(a)) {
				return "十";
			}
			return "十" + chinesNumber[Integer.parseInt(String.valueOf(chars[1]))];
		}else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < chars.length; i++) {
				// 带单位时末位的0不读，如二十
				if(unit && i == chars.length - 1 && chars[i] == '0') {
					continue;
				}
				sb.append(chinesNumber[Integer.parseInt(String.valueOf(chars[i]))]);
					if(unit) {
						// Worked example: for 31 the digit 3 is at index 1 and gets 十, the 1 is at
						// index 0 and gets nothing, giving 三十一.
						int unitIndex = (chars.length - 1 - i)% 4;
						if(unitIndex > -1) {
							sb.append(chineseUnit[unitIndex]);
						}
					}
			}
			return sb.toString();
		}

	}

	/**
	 * 获取项目名称
	 * @param sourceValue
	 * @return
	 */
	public static String getProjectName(Object sourceValue){
		// Only values that NumberUtils.isNumber accepts are looked up; anything else, or a project
		// the service does not return, gives null.
		if(sourceValue!=null&&NumberUtils.isNumber(sourceValue.toString())){
			Long projectId=Long.valueOf(sourceValue.toString());
			try {
				ProjectBO project=projectApi().getProject(projectId);
				if(project==null){
					return null;
				}else{
					return project.getProjectName();
				}
			} catch (NumberFormatException e) {
				logger.warn("", e);
				return null;
			} catch (BusinessException e) {
				logger.warn("", e);
				return null;
			}
		}else{
			return null;
		}
	}


	/**
	 * 格式化统计项中的分组数据（年 季度 月 日）
	 * @param data
	 * @param groupType
	 * @return
	 */
	public static String formatDateByGroupType(Object data,String groupType){
		String ret = "";
		if(null == data || StringUtils.isBlank(data.toString())) {
			return ret;
		}
		// Grouped values are parts joined by underscores, e.g. "X_2" with the quarter type gives
		// X年2季度; data must hold as many parts as the group type reads (one, two or three).
		String[] d = data.toString().split("_");
		// A value made only of underscores splits into no parts and ends here with an empty
		// string.
		if(d.length == 0) {
			return ret;
		}
		// A groupType that matches none of the four leaves the empty string.
		if(GroupType.year.getValue().equals(groupType)) {
			ret = d[0] + "年";
		}else if(GroupType.quarter.getValue().equals(groupType)) {
			ret = d[0] + "年" + d[1] + "季度";
		}else if(GroupType.month.getValue().equals(groupType)) {
			ret = d[0] + "年" + d[1] + "月";
		}else if(GroupType.day.getValue().equals(groupType)) {
			ret = d[0] + "年" + d[1] + "月" + d[2] + "日";
		}
		return ret;
	}


    /**
     * 获取自定义枚举的枚举项
     * @param fieldInfo
     * @param sourceValue
     * @return
     */
    public static String formatCustomEnum(Field fieldInfo, Object sourceValue) {
    	try {
    		// The handler is chosen by the field's category; any exception is logged and gives an
    		// empty string, and so does a null formatted result.
    		CustomEnumHandler formater = ConditionUtils.getCustomEnumHandler(fieldInfo.getCategory());
			Object customtype = formater.format(fieldInfo.getTableName(), fieldInfo, sourceValue);
			return null == customtype ? "" : customtype.toString();
		} catch (Exception e) {
			logger.warn( "", e);
		}
    	return "";
    }


}
