/*
 * Reads a search field name and search text from request parameters into per-thread storage, after
 * which the getters convert the stored text to a string, number, boolean or split array.
 * pickupExpression clears earlier values first, so the getters see nothing when the last request
 * lacked either parameter or named a field outside the accepted list. The remaining helpers bind a
 * name-to-value map to a Hibernate query or split it into arrays, and convert strings to and from
 * Base64 using UTF-8.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.hibernate.Query;

/**
 * 处理客户端传来的搜索条件信息
 * <p>
 * 搜索条件的表达是在url参数里对应 expressionType，expressionValue 两个参数对应的值
 * <p>
 * 例如搜索条件为“标题”，对应的字符串可以为 subject，则request中的expressionType参数对应
 * 地值为 "subject"，假如搜索的字符串值为"aaa"，那么参数expressionValue的值为 "aaa"
 * <p>
 * expressionType的值必须只能一个，expressionValue则可按分隔符拆分为多值
 * 
 */

public class ListSearchHelper {

	/**
	 * 默认的表达式类型参数名称
	 */
	public static final String defaultExpressionTypeParamName = "expressionType";

	public static final String defaultExpressionValueParamName = "expressionValue";

	/**
	 * Held per thread, so values picked up on one request thread never appear in another.
	 */
	private static ThreadLocal<String> expressionType = new ThreadLocal<String>();
	private static ThreadLocal<String> expressionValue = new ThreadLocal<String>();

	private final static Log log = CtpLogFactory.getLog(ListSearchHelper.class);

	public static void remove() {
		expressionType.remove();
		expressionValue.remove();
	}

	public static void pickupExpression(HttpServletRequest request,
			String[] acceptableExpressionTypes) {
		pickupExpression(request, acceptableExpressionTypes,
				defaultExpressionTypeParamName, defaultExpressionValueParamName);
	}

	public static void pickupExpression(HttpServletRequest request,
			String[] acceptableExpressionTypes, String expressionTypeParamName,
			String expressionValueParamName) {
		// Cleared first so a rejected or incomplete request does not leave the previous search in
		// place.
		remove();

		String et = StringUtils.trimToNull(request.getParameter(expressionTypeParamName));
		String ev = StringUtils.trimToNull(request.getParameter(expressionValueParamName));

		if (et == null || ev == null) {
			return;
		}

		// A null list accepts any field name.
		if (acceptableExpressionTypes != null) {
			boolean expressionTypeIsValid = false;
			for (String s : acceptableExpressionTypes) {
				if (et.equals(s)) {
					expressionTypeIsValid = true;
				}
			}
			if (!expressionTypeIsValid) {
				log.warn("无效的 " + expressionTypeParamName + " 值，忽略：" + et);
				return;
			}
		}

		expressionType.set(et);
		expressionValue.set(ev);
	}

	public static String getExpressionType() {
		return expressionType.get();
	}

	public static String getExpressionValueString() {
		return expressionValue.get();
	}

	public static Long getExpressionValueLong() {
		String ev = getExpressionValueString();
		try {
			// A missing value also reaches the catch, since Long.valueOf(null) throws
			// NumberFormatException, so the result is null.
			return Long.valueOf(ev);
		} catch (NumberFormatException e) {
			log.warn("无效的数字，忽略：" + ev);
			return null;
		}
	}

	/**
	 * Returns collectionType when the value matches any of booleanValues ignoring case, else its
	 * negation; e.g. with true and {"yes","1"}, "YES" gives true and "no" gives false. A value
	 * must have been picked up when booleanValues is non-null.
	 */
	public static Boolean getExpressionValueBoolean(boolean collectionType, String[] booleanValues) {
		String ev = getExpressionValueString();
		if(booleanValues != null){
			for(String b:booleanValues){
				if(ev.equalsIgnoreCase(b)){
					return collectionType?true:false;
				}
			}
		}
		return collectionType?false:true;
	}

	public static String[] getExpressionValueStringArray(String regex) {
		String ev = getExpressionValueString();
		if (ev == null) {
			return null;
		} else {
			return ev.split(regex);
		}
	}

	public static Long[] getExpressionValueLongArray(String regex) {
		String ev = getExpressionValueString();
		if (ev == null) {
			return null;
		} else {
			String[] tokens = ev.split(regex);
			List<Long> list = new LinkedList<Long>();
			// Bad tokens are logged and skipped, so "1,x,3" split on "," gives [1, 3].
			for (String t : tokens) {
				try {
					list.add(Long.valueOf(t));
				} catch (NumberFormatException e) {
					log.warn("无效的数字，忽略：" + t);
				}
			}
			Long[] r = new Long[list.size()];
			list.toArray(r);
			return r;
		}
	}

	public static void setQueryNamedParameters(Query query,
			Map<String, Object> parameters) {
		if (query == null || parameters == null) {
			return;
		}

		for (String pn : parameters.keySet()) {
			Object pv = (Object) parameters.get(pn);
			// Collections are bound as list parameters, as used for an IN clause.
			if (pv instanceof Collection) {
				query.setParameterList(pn, (Collection) pv);
			} else {
				query.setParameter(pn, pv);
			}
		}
	}
	
	public static Object[] getParameterArray(Map<String, Object> parameters) {
		
		String[] pn = new String[parameters.size()];
		Object[] pv = new Object[parameters.size()];
		
		int j = 0;
		for (String k : parameters.keySet()) {
			pn[j] = k;
			pv[j] = parameters.get(k);
			j++;
		}
		// Index 0 holds the names and index 1 the values, paired by position in the map's
		// iteration order.
		return  new Object[]{pn, pv};
	}
	
	/**
	 * 使用 UTF8 编码，执行 BASE64 编码处理。
	 * @return 如果 str 为 null ，则返回 null ，否则返回 BASE64 编码后的字符串。如果编码过程中发生异常，返回 null。
	 */
	public static String encodeBase64(final String str) {
		if (str == null){
			return null;
		}
		
		try {
			return new String(org.apache.commons.codec.binary.Base64.encodeBase64(str.getBytes("UTF8")));
		} catch (UnsupportedEncodingException e) {
			// UTF8 is always supported
			return null;
		}
	}

	/**
	 * 执行 BASE64 解码处理，结果按 UTF8 编码转为字符串。
	 * @throws UnsupportedEncodingException
	 */
	public static String decodeBase64(String base64Str) throws UnsupportedEncodingException {
		if (base64Str == null){
			return null;
		}

		// The Base64 text itself is read with the platform default charset; only the decoded bytes
		// are read as UTF-8.
		return new String(org.apache.commons.codec.binary.Base64.decodeBase64(base64Str.getBytes()), "UTF8");
	}
}
