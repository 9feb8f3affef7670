package com.rentedex.ctp.util;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

/**
 * 在 List 页面中根据表达式过滤数据的辅助类。<br>
 * <br>使用 {@link #pickupExpression(HttpServletRequest, String[])} 方法建立线程共享的表达式类型和表达式值。
 * 建议用过滤器中调用 {@link #remove()} 方法，避免内存泄漏。
 * <br>使用 {@link #getExpressionType()} 方法获取共享的表达式类型。
 * <br>使用 {@link #getExpressionValueString()} 方法获取共享的表达式值字符串。
 * <br>使用 {@link #getExpressionValueLong()} 方法获取共享的表达式值长整型。
 * <br>使用 {@link #getExpressionValueStringArray(String)}, {@link #getExpressionValueLongArray(String)}方法获取共享的表达数组。
 * <br>使用 {@link #setQueryNamedParameters(Query, Map)} 方法建立 Query 的命名变量。
 * <br>使用 {@link #getParameterArray(Map)} 方法获取参数集合的数组。
 *  
 */
public class ListSearchHelper {
	/**
	 * 表示搜索条件表达式类型的参数名。
	 */
	public static final String defaultExpressionTypeParamName = "expressionType";
	/**
	 * 表示搜索条件表达式值的参数名。
	 */
	public static final String defaultExpressionValueParamName = "expressionValue";
	
	/**
	 * 搜索条件的表达式类型的线程共享变量。
	 */
	private static ThreadLocal<String> expressionType = new ThreadLocal<String>();
	/**
	 * 用户搜索条件表达式值的线程共享变量。
	 */
	private static ThreadLocal<String> expressionValue = new ThreadLocal<String>();
	/**
	 * 日志。
	 */
	private static final Log log = LogFactory.getLog(ListSearchHelper.class);
	/**
	 * 移除该类使用的线程共享变量集合。
	 */
	public static void remove() {
		// Pooled threads keep ThreadLocal values across requests until they are removed.
		expressionType.remove();
		expressionValue.remove();
	}
	/**
	 * 从 request 中获取参数 expressionType 和 expressionValue 的表达式参数，
	 * 并存储到该类的线程共享变量集合中。
	 * @see #pickupExpression(HttpServletRequest, String[], String, String)
	 * @param request
	 * @param acceptableExpressionTypes
	 */
	public static void pickupExpression(HttpServletRequest request, String[] acceptableExpressionTypes) {
		pickupExpression(request, acceptableExpressionTypes, defaultExpressionTypeParamName, defaultExpressionValueParamName);
	}
	
	/**
	 * 从 request 中按照给定的搜索条件的类型的参数名和值的参数名，提取表达式参数，更新到该类的线程共享变量中。
	 * @see #pickupExpression(HttpServletRequest, String[])
	 * @param request
	 * @param acceptableExpressionTypes 可接受的搜索条件类型的数组。
	 * @param expressionTypeParamName 搜索条件表达式类型的参数名。
	 * @param expressionValueParamName 搜索条件表达式值的参数名。
	 */
	public static void pickupExpression(HttpServletRequest request, String[] acceptableExpressionTypes, 
		String expressionTypeParamName, String expressionValueParamName) {
		// 清空旧的线程共享变量值。
		remove();
		
		// Blank or whitespace-only parameters become null. Both must be present, or nothing is
		// stored.
		String et = StringUtils.trimToNull(request.getParameter(expressionTypeParamName));
		String ev = StringUtils.trimToNull(request.getParameter(expressionValueParamName));
		if (et == null || ev == null) {
			return;
		}
		
		// A null array accepts any expression type.
		if (acceptableExpressionTypes != null) {
			// 验证 expressionType 的可用性。
			boolean expressionTypeIsValid = false;
			for (String s : acceptableExpressionTypes) {
				// Any single match is enough. The loop does not stop at the first match.
				if (et.equals(s)) {
					expressionTypeIsValid = true;
				}
			}
			if (!expressionTypeIsValid) {
				log.warn("无效的 " + expressionTypeParamName + " 值，忽略：" + et);
				return;
			}
		}
		// Values are stored only after validation, so the getters return null when a parameter is
		// missing or rejected.
		expressionType.set(et);
		expressionValue.set(ev);
	}
	
	/**
	 * 获取表达式的类型。
	 * @return 若无表达式的类型则返回 null。
	 */
	public static String getExpressionType() {
		return expressionType.get();
	}
	
	/**
	 * 获取表达式值。
	 * @return 若无表达式的值则返回 null。
	 */
	public static String getExpressionValueString() {
		return expressionValue.get();
	}
	
	/**
	 * 获取长整型的表达式值。
	 * @return 若无表达式的值或该值不是长整型则返回 null。
	 */
	public static Long getExpressionValueLong() {
		String ev = getExpressionValueString();
		try {
			// Long.valueOf(null) throws NumberFormatException, so a missing value also yields
			// null.
			return Long.valueOf(ev);
		} catch (NumberFormatException e) {
			log.warn("无效的数字，忽略：" + ev);
			return null;
		}
	}
	
	/**
	 * 利用表达式的值构建表达式的布尔值表达。
	 * 若表达式值（忽略大小写）与 booleanValues 中的某一项相同，则返回 collectionType，否则返回其反值。
	 * @param collectionType
	 * @param booleanValues
	 * @return
	 */
	public static Boolean getExpressionValueBoolean(boolean collectionType, String[] booleanValues) {
		String ev = getExpressionValueString();
		if (booleanValues != null) {
			for (String b : booleanValues) {
				// A missing value matches nothing and returns !collectionType.
				if (ev != null && ev.equalsIgnoreCase(b)) {
					return collectionType;
				}
			}
		}
		return !collectionType;
	}
	
	/**
	 * 将该类所保存的字符串表达式按照参数中的符号（例如-）分解成数组形式。
	 * @param regex
	 * @return
	 */
	public static String[] getExpressionValueStringArray(String regex) {
		String ev = getExpressionValueString();
		if (ev == null) {
			return null;
		}
		// regex follows String.split rules, and trailing empty tokens are dropped. "1-2" with "-"
		// gives ["1","2"].
		return ev.split(regex);
	}
	
	/**
	 * 将该类所保存的字符串表达式解析成长整型的数组。<br>
	 * 分解成功的长整型会保留；分解不成功的长整型将被忽略。<br>
	 * 如果没有保存该类所表达的值，则返回 null。
	 * 分解成功后的长整型数组将被保存于新的数组中，并作为返回值返回。
	 * @param regex 分隔符的正则表达式
	 * @return
	 */
	public static Long[] getExpressionValueLongArray(String regex) {
		String ev = getExpressionValueString();
		if (ev == null) {
			return null;
		}
		
		String[] tokens = ev.split(regex);
		List<Long> list = new LinkedList<Long>();
		for (String t : tokens) {
			try {
				// Tokens that fail to parse are skipped: "1,x,3" with "," gives [1, 3].
				list.add(Long.valueOf(t));
			} catch (NumberFormatException e) {
				log.warn("无效的数字，忽略：" + t);
			}
		}
		Long[] r = new Long[list.size()];
		list.toArray(r);
		
		return r;
	}
	
	/**
	 * 将 Query 条件中的命名信息设置为指定的映射关系。
	 * @param query
	 * @param parameters
	 */
	public static void setQueryNamedParameters(Query query, Map<String, Object> parameters) {
		if (query == null || parameters == null) {
			return;
		}
		for (String pn : parameters.keySet()) {
			Object pv = parameters.get(pn);
			// Collection values are bound with setParameterList, as needed for IN lists.
			if (pv instanceof Collection) {
				query.setParameterList(pn, (Collection)pv);
			} else {
				query.setParameter(pn, pv);
			}
		}
	}
	
	/**
	 * 获取映射 Map 中的命名参数名称数组和命名参数值数组，两个数组的顺序是保持对应关系的。
	 * 默认的返回对象是一个长度是 2 的 Object 数组，第一个元素是命名参数名称数组（String[]），第二个元素是命名参数值数组（Object[]）。
	 * 
	 * @param parameters
	 * @return
	 */
	public static Object[] getParameterArray(Map<String, Object> parameters) {
		String[] pn = new String[parameters.size()];
		Object[] pv = new Object[parameters.size()];
		int j = 0;
		// Both arrays are filled in one pass, so index i pairs a name with its value. The order
		// follows the map's iteration order.
		for (String k : parameters.keySet()) {
			pn[j] = k;
			pv[j] = parameters.get(k);
			j++;
		}
		
		return new Object[]{pn, pv};
	}
	
	/**
	 * BASE 64 编码
	 * @param str 需编码的字符串
	 */
	public static String encodeBase64(String str) {
		if (str == null) {
			return null;
		}
		try {
			// Encodes UTF-8 bytes so that decodeBase64 can read them back as UTF-8.
			return new String(org.apache.commons.codec.binary.Base64.encodeBase64(str.getBytes("UTF8")));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	
	/**
	 * BASE 64 解码
	 * 
	 * @param base64Str
	 *            需解码的字符串
	 * @throws UnsupportedEncodingException
	 */
	public static String decodeBase64(String base64Str) throws UnsupportedEncodingException {
		if (base64Str == null) {
			return null;
		}

		// The Base64 text is ASCII, so the default charset suffices for the input. The decoded
		// bytes are read as UTF-8 to match encodeBase64.
		return (new String(org.apache.commons.codec.binary.Base64.decodeBase64(base64Str.getBytes()), "UTF8"));
	}
}
