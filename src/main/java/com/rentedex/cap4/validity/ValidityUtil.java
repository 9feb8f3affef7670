/*
 * Static helpers for mplus validity checks. At class load the class fetches the FormApi4Cap4 bean,
 * parses the far end date and caches the corp id. generateValidate stamps an AppInfo with the
 * runtime environment and the corp id and name, serialises it to JSON and DES-encodes it with the
 * app's own id as key. isValidMplusAccount treats any ticket other than "-1" as valid outside
 * development. The other methods are standalone utilities for random UUID strings and ints, date
 * formatting, year and day differences, an MD5 hex digest of a file, and loading a properties
 * file.
 */
package com.rentedex.cap4.validity;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.vo.AppInfo;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;

import www.seeyon.com.utils.DesUtil;

public class ValidityUtil {
	private static final Log LOGGER = CtpLogFactory.getLog(ValidityUtil.class);
	/**
	 * Service code passed to getTicket when checking whether the mplus account is valid.
	 */
	private static final String commonServiceCode = "mplus";
	/**
	 * Ticket value that marks the account as invalid; any other returned string counts as valid.
	 */
	private static final String invalidReturn = "-1";
    /**
     * Filled once in the static block; it stays "" if the bean is missing or the corp-info call
     * throws.
     */
    public static String MPLUS_CORP_ID = "";
    /**
     * Parsed from MAX_END_DATE_STR in the static block; it stays null if parsing fails.
     */
    public static Date MAX_END_DATE = null;
    public static String MAX_END_DATE_STR = "9999-12-31";
    
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    
    /**
     * Looked up when the class is initialised and may be null; the methods that call it without a
     * null check catch Exception, so a null bean ends in a log entry and the default result.
     */
    public static FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
   
    static {
    	try {
			// The end date is parsed first, so it is set even when the corp-info lookup below
			// fails.
			MAX_END_DATE = DateUtil.parse(MAX_END_DATE_STR, "yyyy-MM-dd");
		} catch (ParseException e) {
			LOGGER.info("MAX_END_DATE 错误！");
		}		
		if (null != formApi4Cap4) {
			try {
				MPLUS_CORP_ID = formApi4Cap4.getCorpInfo().get("corpid");
			} catch (BusinessException e) {
				LOGGER.error("mplusApi.getCorpInfo()", e);
			}
		}
    }
    
	public static String generateValidate(AppInfo appInfo){
		String result = "";
		if(appInfo == null){
			return result;
		}
		// The development check wins over the TG check, so a development run is always tagged
		// "dev".
		if(SystemEnvironment.isDev() || AppContext.isRunningModeDevelop()){
			appInfo.setEnv("dev");
		}else{
			if(SystemEnvironment.isTG()){
				appInfo.setEnv("tonggou");
			}else{
				appInfo.setEnv("product");
			}
		}
		try {
			// Corp id and name are fetched in separate try blocks, so a failure in one still lets
			// the other be set.
			String iCorpId = formApi4Cap4.getCorpInfo().get("corpid");
			appInfo.setIcorpId(iCorpId);
		} catch (Exception e) {
			LOGGER.info("获取云联标识企业id异常",e);
		}
		try {
			String iCorpName = formApi4Cap4.getCorpInfo().get("name");
			appInfo.setAuthto(iCorpName);
		} catch (Exception e) {
			LOGGER.info("获取云联标识企业名称异常",e);
		}
		try {
			// The environment, corp id and name are all set before serialising so that they are
			// part of the encoded JSON; the result stays "" when appInfo is null or encoding
			// throws.
			result = DesUtil.encode(JSONUtil.toJSONString(appInfo), appInfo.getId());
		} catch (Exception e) {
			LOGGER.error("生成验证信息异常",e);
		}
		return result;
	}
	
	public static String getMplusCorpName(){
		String iCorpName = "";
		try {
			iCorpName = formApi4Cap4.getCorpInfo().get("name");
		} catch (Exception e) {
			LOGGER.info("获取云联标识企业名称异常",e);
		}
		return iCorpName;
	}
	
	public static String getMplusCorpId(){
		String iCorpId = "";
		try {
			iCorpId = formApi4Cap4.getCorpInfo().get("corpid");
		} catch (Exception e) {
			LOGGER.info("获取云联标识企业id异常",e);
		}
		return iCorpId;
	}

	/**
	 * 判断mplus认证是否有效：测试环境默认有效
	 */
	public static boolean isValidMplusAccount() {
		// In development this returns true before the remote ticket call is made.
		if (SystemEnvironment.isDev()||AppContext.isRunningModeDevelop()) {
			return true;// 测试环境默认都有效
		}
		if (null != formApi4Cap4) {

			try {

				String result = formApi4Cap4.getTicket(commonServiceCode);
				LOGGER.info("mplusApi.getTicket(mplus):" + result);
				// Only the exact string "-1" means invalid, so an empty or any other ticket text
				// is accepted.
				if (!result.equals(invalidReturn)) {
					return true;
				} else {
					return false;
				}
			} catch (BusinessException e) {
				LOGGER.error("云联接口异常：",e);
				return false;
			}
		} else {
			LOGGER.info("mplusApi is null");
			return false;
		}
	}
	
	/**
	 * 获得密码
	 */
	public static String getPwd(){
		// Returns a fresh random UUID in its standard 36-character text form.
		return getUUIDString();
	}
	/**
	 * 获得字符串的uuid
	 */
	public static String getUUIDString(){
	    UUID uuid = UUID.randomUUID();
	    return uuid.toString();
	}
	/**
	 * 获得相对hashcode
	 */
	public static int getUUIDInt10(){
		String str = UUID.randomUUID().toString();
		int hash = str.hashCode();
		int len = str.length();
		Integer tmp;
		if(len>3){
			// A UUID string is always 36 characters, so this branch always runs, adding the hashes
			// of the last three and first three characters to the full-string hash, with int
			// overflow wrapping.
			tmp = str.substring(len-3, len).hashCode();
			hash = hash + tmp;
			tmp = str.substring(0,3).hashCode();
			hash = hash + tmp;
		}
		// Clearing the sign bit keeps the result in 0..2147483647; for example a sum of -5
		// (0xFFFFFFFB) becomes 2147483643.
		return (hash)&0x7fffffff;
	}
	/**
	 * 根据转时间和要转成什么样式的时间转成你要的时间字符串
	 * @param longTime
	 * @param dataFormat
	 */
	public static String getDateStr(long longTime, String dataFormat){
		// Both the Calendar and the formatter use the JVM default time zone and locale, so the
		// same millisecond value can format differently on different hosts.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(longTime);
		SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);
		return sdf.format(c.getTime());
	}
	/**
	 * 得到date1  以date2 的时间作为标准, 比date2时间少多少年.
	 * @param date1 俩个时间中较小的一个时间
	 * @param date2 俩个时间中较大的一个时间
	 * @return date1 以date2为标准,一定大于等于0, date1最大到date2.   instance.setTime(date1);
	 * 而date2 则是以date2为基准. instance.setTime(date2);
	 */
	public static int beforeYears(Date date1, Date date2){
		Calendar instance = Calendar.getInstance();
		instance.setTime(date1);
		int year1 = instance.get(Calendar.YEAR);
		
		instance = Calendar.getInstance();
		instance.setTime(date2);
		int year2 = instance.get(Calendar.YEAR);
		// Only the year fields are compared, so 31 December 2020 against 1 January 2021 already
		// gives 1; the result is negative when date1 falls in a later year.
		return year2 - year1;
	}
	
	/**
	 * 得到date1  以date2 的时间作为标准, 比date2时间少多少天.
	 * @param date1 俩个时间中较小的一个时间
	 * @param date2 俩个时间中较大的一个时间
	 * @return date1 以date2为标准,一定大于等于0, date1最大到date2.   instance.setTime(date1);
	 * 而date2 则是以date2为基准. instance.setTime(date2);
	 */
	public static String beforeYears4Total(Date date1, Date date2){
		int years = beforeYears(date1, date2);
		if(years < 1){
			int beforeDays = DateUtil.beforeDays(date1, date2);
			return beforeDays + "天";
		}else if(years == 1 && DateUtil.addYear(date1, years).after(date2)){
			int beforeDays = DateUtil.beforeDays(date1, date2);
			return beforeDays + "天";
		}else if(DateUtil.addYear(date1, years).after(date2)){
			return (years - 1) + "年以上";
		}else if(DateUtil.addYear(date1, years).before(date2)){
			return (years) + "年以上";
		}
		return years + "年";
	}
	
	/**
	 * 获取文件hash值
	 */
	public static String shaHashCode(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			FileChannel ch = in.getChannel();
			// Maps the whole file read-only and hashes it with MD5 despite the method name; any
			// I/O failure is logged and "" is returned.
			return shaHashCode(ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length()));
		} catch (FileNotFoundException e) {
			LOGGER.info(e.getMessage(), e);
		} catch (IOException e) {
			LOGGER.info(e.getMessage(), e);
		}finally {
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					LOGGER.info(e.getMessage(), e);
				}
			}
		}
		return "";
	}
	/**
	 * 获取文件hash值
	 */
	private static String shaHashCode(ByteBuffer buffer) {
		String s = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// update consumes the buffer from its position to its limit.
			md.update(buffer);
			byte tmp[] = md.digest();          // MD5 的计算结果是一个 128 位的长整数， 
			char str[] = new char[16 * 2];   // 每个字节用 16 进制表示的话，使用两个字符， 
			int k = 0;                                // 表示转换结果中对应的字符位置 
			for (int i = 0; i < 16; i++) {          // 从第一个字节开始，对 MD5 的每一个字节 
				byte b = tmp[i];                     // 转换成 16 进制字符的转换 
				// The byte is sign-extended when widened to int, but the & 0xf keeps only the high
				// nibble, so a byte 0xA5 yields 'a' here and '5' below.
				str[k++] = HEX_DIGITS[b >>> 4 & 0xf];   // 取字节中高 4 位的数字转换, >>> 为逻辑右移，将符号位一起右移 
				str[k++] = HEX_DIGITS[b & 0xf];           // 取字节中低 4 位的数字转换 
			}
			s = new String(str);                                // 换后的结果转换为字符串 
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, s is still "" and that is what is returned.
			LOGGER.info(e.getMessage(), e);
		}
		return s;
	}
	/**
	 * 获取属性文件
	 * 
	 * @throws BusinessException
	 */
	public static Properties getProperties(String filePath) throws BusinessException {
		File file = new File(filePath);
		return getProperties(file);
	}

	/**
	 * 获取属性文件
	 * 
	 * @throws BusinessException
	 */
	public static Properties getProperties(File propertiesFile) throws BusinessException {
		Properties properties = new Properties();
		BufferedReader bufferedReader = null;
		try {
			// FileReader decodes with the platform default charset, and a missing file fails here
			// and is rethrown as a BusinessException.
			bufferedReader = new BufferedReader(new FileReader(propertiesFile));
			properties.load(bufferedReader);
		} catch (Exception e) {
			LOGGER.info("读取属性文件异常：" + e.getMessage(), e);
			throw new BusinessException("读取属性文件异常：" + e.getMessage(), e);
		} finally {
			// closeQuietly also covers the case where the reader was never created because opening
			// the file failed.
			IOUtils.closeQuietly(bufferedReader);
		}
		return properties;
	}
}
