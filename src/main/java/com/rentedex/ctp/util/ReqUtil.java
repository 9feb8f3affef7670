/*
 * Reads request parameters as String, int, long or boolean values, or as arrays, and falls back to
 * a default when a parameter is absent. The typed single-value readers all go through
 * getString(request, name, default) with the default rendered as text, then parse the result.
 * Parse failures are logged and the default is returned, so malformed numbers do not propagate as
 * exceptions.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.log.CtpLogFactory;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;

/**
 * 从请求中读取基础数据类型参数的工具
 */
public class ReqUtil {
	
	private static final Log logger = CtpLogFactory.getLog(ReqUtil.class);

	//========================getString===========================
	
	/**
	 * 从请求中获取字符串,没有取到则返回null
	 * 
	 * @param request
	 * @param name
	 * @return
	 */
	public static String getString(HttpServletRequest request, String name) {
		return getString(request, name, null);
	}
	
	/**
	 * 从请求中获取数字,没有取到则返回0
	 * 
	 * @param request
	 * @param name
	 * @return
	 */
	public static int getInt(HttpServletRequest request, String name) {
		return getInt(request, name, 0);
	}
	
	/**
	 * 从请求中获取整形,没有取到则返回0
	 * 
	 * @param request
	 * @param name
	 * @return
	 */
	public static long getLong(HttpServletRequest request, String name) {
		return getLong(request, name, 0L);
	}
	
	/**
	 * 从请求中获取Boolean型,没有取到则返回false
	 * 
	 * @param request
	 * @param name
	 * @return
	 */
	public static boolean getBoolean(HttpServletRequest request, String name) {
		return getBoolean(request, name, false);
	}
	
	/**
	 * 从请求中获取数字,没有取到则返回默认值
	 * 
	 * @param request
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public static int getInt(HttpServletRequest request, String name, int defaultValue) {
		int i = defaultValue;
		
		// An absent parameter yields String.valueOf(defaultValue), which parses back to the
		// default. A present but invalid value such as "", "12a" or "2147483648", which is out of
		// int range, throws; the exception is logged and i keeps the default.
		String str = getString(request, name, String.valueOf(defaultValue));
		
		try {
			i = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			logger.error(e);
		}
		
		return i;
	}
	
	/**
	 * 从请求中获取数字,没有取到则返回默认值
	 * 
	 * @param request
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public static long getLong(HttpServletRequest request, String name, long defaultValue) {
		long i = defaultValue;
		
		String str = getString(request, name, String.valueOf(defaultValue));
		
		try {
			i = Long.parseLong(str);
		} catch (NumberFormatException e) {
			logger.error(e);
		}
		
		return i;
	}
	
	/**
	 * 从请求中获取Boolean型,没有取到则返回默认值
	 * 
	 * @param request
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public static boolean getBoolean(HttpServletRequest request, String name, boolean defaultValue) {
		boolean i = defaultValue;
		
		String str = getString(request, name, String.valueOf(defaultValue));
		
		try {
			// Boolean.parseBoolean gives true only for "true" in any letter case and false for
			// anything else. A present value like "yes" therefore gives false even when
			// defaultValue is true; the default applies only when the parameter is absent.
			i = Boolean.parseBoolean(str);
		} catch (NumberFormatException e) {
			logger.error(e);
		}
		
		return i;
	}
	
	/**
	 * 从请求中获取字符串,没有取到则返回默认值
	 * 
	 * @param request
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public static String getString(HttpServletRequest request, String name, String defaultValue) {
		String str = defaultValue;
        String paramValue = request.getParameter(name);
        // Only a missing parameter uses the default; an empty string value is returned as is.
        if(paramValue != null){
            str = paramValue;
        }
        return str;
    }
	
	//========================getArray===========================
	
	/**
	 * 从请求中获取String型数组
	 * 
	 * @param request
	 * @param name
	 */
	public static String[] getArray(HttpServletRequest request, String name) {
		// Returns the container's array directly, which is null when the parameter is absent,
		// unlike getIntArray and getLongArray.
		return request.getParameterValues(name);
	}
	
	/**
	 * 从请求中获取int型数组
	 * 
	 * @param request
	 * @param name
	 */
	public static int[] getIntArray(HttpServletRequest request, String name) {
		String[] strArray = request.getParameterValues(name);
		
		// Starts empty, so an absent parameter yields a zero-length array rather than null.
		int[] result = new int[0];
		
		if(strArray != null && strArray.length > 0){
			result = new int[strArray.length];
			int i = 0;
			for(String s : strArray){
				try {
					result[i] = Integer.parseInt(s);
					// i counts only parsed entries, so failing values are skipped and the rest
					// keep their order.
					i++;
				} catch (NumberFormatException e) {
					logger.error(e);
				}
			}
			// Trims the unused tail. For example, ["1","x","3"] fills result[0]=1 and result[1]=3
			// with i=2, giving [1, 3].
			result = java.util.Arrays.copyOf(result, i);
		}
		
		return result;
	}
	
	/**
	 * 从请求中获取long型数组
	 * 
	 * @param request
	 * @param name
	 */
	public static long[] getLongArray(HttpServletRequest request, String name) {
		String[] strArray = request.getParameterValues(name);
		
		long[] result = new long[0];
		
		if(strArray != null && strArray.length > 0){
			result = new long[strArray.length];
			int i = 0;
			for(String s : strArray){
				try {
					result[i] = Long.parseLong(s);
					i++;
				} catch (NumberFormatException e) {
					logger.error(e);
				}
			}
			result = java.util.Arrays.copyOf(result, i);
		}
		
		return result;
	}
	
}
