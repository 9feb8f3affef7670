package com.rentedex.ctp.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 字符串、集合的常用判断与转换
 */
public class Strings {

	protected Strings() {
	}

	public static boolean isBlank(CharSequence s) {
		return StringUtils.isBlank(s);
	}

	public static boolean isNotBlank(CharSequence s) {
		return StringUtils.isNotBlank(s);
	}

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence s) {
		return !isEmpty(s);
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> c) {
		return !isEmpty(c);
	}

	public static boolean isEmpty(Map<?, ?> m) {
		return m == null || m.isEmpty();
	}

	public static boolean isNotEmpty(Map<?, ?> m) {
		return !isEmpty(m);
	}

	public static boolean isEmpty(Object[] a) {
		return a == null || a.length == 0;
	}

	public static boolean isNotEmpty(Object[] a) {
		return !isEmpty(a);
	}

	/** 只由数字 0-9 组成（不含符号、小数点），空串为 false */
	public static boolean isDigits(String s) {
		if (isEmpty(s)) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/** 能否按 long 解析（可带负号） */
	public static boolean isLong(String s) {
		if (isBlank(s)) {
			return false;
		}
		try {
			Long.parseLong(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 只由字母、数字、下划线组成 */
	public static boolean isWord(String s) {
		return s != null && s.matches("\\w+");
	}

	/** 资源键：不空，且含有"."或"_" */
	public static boolean isI18NKey(String key) {
		return isNotBlank(key) && (key.contains(".") || key.contains("_"));
	}

	/** 空白串视同相等，其余按 equals 比较 */
	public static boolean equals(String s1, String s2) {
		return isBlank(s1) ? isBlank(s2) : s1.equals(s2);
	}

	public static boolean equals(Object o1, Object o2) {
		if (o1 instanceof String || o1 == null) {
			if (o2 instanceof String || o2 == null) {
				return equals((String) o1, (String) o2);
			}
		}
		return o1 == null ? o2 == null : o1.equals(o2);
	}

	public static boolean in(String s, String... values) {
		if (values != null) {
			for (String v : values) {
				if (v == null ? s == null : v.equals(s)) {
					return true;
				}
			}
		}
		return false;
	}

	/** value 为 null（或空串）时取 defaultValue */
	public static <T> T escapeNULL(T value, T defaultValue) {
		if (value == null || (value instanceof CharSequence && ((CharSequence) value).length() == 0)) {
			return defaultValue;
		}
		return value;
	}

	public static String capitalize(String s) {
		return StringUtils.capitalize(s);
	}

	/**
	 * 超过 length 个字符时截断，截断后的串（含 symbol）不超过 length 个字符
	 */
	public static String getLimitLengthString(String s, int length, String symbol) {
		if (s == null || s.length() <= length) {
			return s;
		}
		if (symbol == null) {
			symbol = "";
		}
		int keep = Math.max(0, length - symbol.length());
		return s.substring(0, keep) + symbol;
	}

	/** 同 getLimitLengthString，但不把一个代理对（如表情字符）截成两半 */
	public static String getSafeLimitLengthString(String s, int length, String symbol) {
		if (s == null || s.length() <= length) {
			return s;
		}
		if (symbol == null) {
			symbol = "";
		}
		int keep = Math.max(0, length - symbol.length());
		if (keep > 0 && Character.isHighSurrogate(s.charAt(keep - 1))) {
			keep--;
		}
		return s.substring(0, keep) + symbol;
	}

	public static String toHTML(String s) {
		return toHTML(s, true);
	}

	/**
	 * HTML 转义；escapeSpace 为 true 时把换行转成 &lt;br&gt;、空格转成 &amp;nbsp;
	 */
	public static String toHTML(String s, boolean escapeSpace) {
		if (s == null) {
			return "";
		}
		String r = StringEscapeUtils.escapeHtml4(s).replace("'", "&#039;");
		if (escapeSpace) {
			r = r.replace("\r\n", "<br/>").replace("\n", "<br/>").replace("\r", "<br/>").replace(" ", "&nbsp;");
		}
		return r;
	}

	/** HTML 转义，并把回车换行转成 &lt;br/&gt; */
	public static String toHTMLescapeRN(String s, boolean escapeSpace) {
		return toHTML(s, escapeSpace).replace("\r\n", "<br/>").replace("\n", "<br/>").replace("\r", "<br/>");
	}

	/** HTML 转回文本 */
	public static String toText(String s) {
		if (s == null) {
			return "";
		}
		return StringEscapeUtils.unescapeHtml4(s.replace("<br/>", "\n").replace("<br>", "\n").replace("&nbsp;", " "));
	}

	public static String toXmlStr(String s) {
		if (s == null) {
			return "";
		}
		return StringEscapeUtils.escapeXml10(s);
	}

	/** 去掉富文本中的脚本、事件属性与 javascript: 链接 */
	public static String trimXSSHtml(String s) {
		if (s == null) {
			return null;
		}
		String r = s, prev;
		do {
			prev = r;
			r = r.replaceAll("(?is)<script[^>]*>.*?</script>", "");
			r = r.replaceAll("(?is)<(/?)(script|iframe|object|embed|frame|frameset|meta|link|style)[^>]*>", "");
			r = r.replaceAll("(?i)[\\s/]on\\w+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", "");
			r = r.replaceAll("(?i)javascript\\s*:", "");
		} while (!r.equals(prev));
		return r;
	}

	/** 放进 JavaScript 字符串字面量 */
	public static String escapeJavascript(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\r': sb.append("\\r"); break;
			case '\n': sb.append("\\n"); break;
			case '\t': sb.append("\\t"); break;
			case '/': sb.append("\\/"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** 放进 JSON 字符串 */
	public static String escapeJson(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\r': sb.append("\\r"); break;
			case '\n': sb.append("\\n"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/** 控制字符（制表、回车、换行除外）与 U+2028/U+2029 转成 \\uXXXX */
	public static String escapeUnsupportAscii(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c < 0x20 && c != '\t' && c != '\r' && c != '\n') || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** 去掉四字节字符（表情等） */
	public static String removeEmoji(String s) {
		if (s == null) {
			return null;
		}
		return s.replaceAll("[\\x{10000}-\\x{10FFFF}]", "");
	}

	public static String join(String separator, Object... parts) {
		return parts == null ? "" : StringUtils.join(parts, separator);
	}

	public static String join(Collection<?> parts, String separator) {
		return parts == null ? "" : StringUtils.join(parts, separator);
	}

	public static String join(Object[] parts, String separator) {
		return parts == null ? "" : StringUtils.join(parts, separator);
	}

	/** 把 value 加进 map 中 key 对应的列表，没有列表时新建 */
	public static <K, V> void addToMap(Map<K, List<V>> map, K key, V value) {
		List<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			map.put(key, list);
		}
		list.add(value);
	}

	public static <T> void addAllIgnoreEmpty(Collection<T> mainCollection, Collection<? extends T> toBeAdded) {
		if (mainCollection != null && toBeAdded != null && !toBeAdded.isEmpty()) {
			mainCollection.addAll(toBeAdded);
		}
	}

	/** 把集合按每段至多 size 个元素切开（用于 in 条件） */
	@SuppressWarnings("unchecked")
	public static <T> List<T>[] splitList(Collection<T> c, int size) {
		if (c == null) {
			return new List[0];
		}
		List<T> all = new ArrayList<T>(c);
		int n = (all.size() + size - 1) / size;
		List<T>[] result = new List[n];
		for (int i = 0; i < n; i++) {
			result[i] = new ArrayList<T>(all.subList(i * size, Math.min(all.size(), (i + 1) * size)));
		}
		return result;
	}

	@SafeVarargs
	public static <T> List<T> newArrayList(T... elements) {
		List<T> list = new ArrayList<T>();
		if (elements != null) {
			list.addAll(Arrays.asList(elements));
		}
		return list;
	}

	public static enum CollectionActionType {
		getAdded, getReduced, union, intersection, disjunction, subtract
	}

	/** 两个集合的增、减、并、交、对称差、差；两边为空时见各分支，结果可为 null */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getCollectionActionResult(Collection<T> oldList, Collection<T> newList, CollectionActionType actionType) {
		List<T> result = null;
		boolean oldIsEmpty = CollectionUtils.isEmpty(oldList), newIsEmpty = CollectionUtils.isEmpty(newList);
		switch (actionType) {
		case getAdded:
			result = oldIsEmpty || newIsEmpty ? copy(newList) : new ArrayList<T>(CollectionUtils.subtract(newList, CollectionUtils.intersection(oldList, newList)));
			break;
		case getReduced:
			result = oldIsEmpty || newIsEmpty ? copy(oldList) : new ArrayList<T>(CollectionUtils.subtract(oldList, CollectionUtils.intersection(oldList, newList)));
			break;
		case union:
			result = oldIsEmpty ? copy(newList) : newIsEmpty ? copy(oldList) : new ArrayList<T>(CollectionUtils.union(oldList, newList));
			break;
		case intersection:
			if (!oldIsEmpty && !newIsEmpty) {
				result = new ArrayList<T>(CollectionUtils.intersection(oldList, newList));
			}
			break;
		case disjunction:
			result = oldIsEmpty ? copy(newList) : newIsEmpty ? copy(oldList) : new ArrayList<T>(CollectionUtils.disjunction(oldList, newList));
			break;
		case subtract:
			if (!oldIsEmpty && !newIsEmpty) {
				result = new ArrayList<T>(CollectionUtils.subtract(oldList, newList));
			} else if (newIsEmpty) {
				result = copy(oldList);
			}
			break;
		}
		return result;
	}

	private static <T> List<T> copy(Collection<T> c) {
		return CollectionUtils.isEmpty(c) ? null : new ArrayList<T>(c);
	}

	public static <T> List<T> getIntersection(Collection<T> oldColl, Collection<T> newColl) {
		return getCollectionActionResult(oldColl, newColl, CollectionActionType.intersection);
	}

	public static <T> List<T> getAddedCollection(Collection<T> oldColl, Collection<T> newColl) {
		return getCollectionActionResult(oldColl, newColl, CollectionActionType.getAdded);
	}

	public static <T> List<T> getReducedCollection(Collection<T> oldColl, Collection<T> newColl) {
		return getCollectionActionResult(oldColl, newColl, CollectionActionType.getReduced);
	}

	/** 字节数的可读形式，如 1.5 MB；withByte 为 true 时附上原字节数 */
	public static String formatFileSize(long size, boolean withByte) {
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		double v = Math.abs(size);
		int u = 0;
		while (v >= 1024 && u < units.length - 1) {
			v /= 1024;
			u++;
		}
		String r = (size < 0 ? "-" : "") + (u == 0 ? String.valueOf((long) v) : String.format("%.2f", v)) + " " + units[u];
		return withByte && u > 0 ? r + " (" + size + " B)" : r;
	}

	/** 客户端地址：先看代理头 X-Forwarded-For / X-Real-IP，再取 getRemoteAddr */
	public static String getRemoteAddr(HttpServletRequest request) {
		String[] headers = {"X-Forwarded-For", "X-Real-IP", "Proxy-Client-IP", "WL-Proxy-Client-IP"};
		for (String h : headers) {
			String ip = request.getHeader(h);
			if (isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
				int comma = ip.indexOf(',');
				return (comma > 0 ? ip.substring(0, comma) : ip).trim();
			}
		}
		return request.getRemoteAddr();
	}

	/** 请求的主机名，优先取 Host 头（去掉端口） */
	public static String getServerName(ServletRequest request) {
		if (request instanceof HttpServletRequest) {
			String host = ((HttpServletRequest) request).getHeader("Host");
			if (isNotBlank(host)) {
				host = host.trim();
				if (host.startsWith("[")) {
					int end = host.indexOf(']');
					return end > 0 ? host.substring(0, end + 1) : host;
				}
				int colon = host.indexOf(':');
				return colon > 0 ? host.substring(0, colon) : host;
			}
		}
		return request.getServerName();
	}

	/** scheme://host:port/contextPath */
	public static String getBaseContext(HttpServletRequest request) {
		StringBuilder sb = new StringBuilder();
		sb.append(request.getScheme()).append("://").append(getServerName(request));
		int port = request.getServerPort();
		if (!("http".equals(request.getScheme()) && port == 80) && !("https".equals(request.getScheme()) && port == 443)) {
			sb.append(':').append(port);
		}
		sb.append(request.getContextPath());
		return sb.toString();
	}

	public static String getCanonicalPath(String path) {
		if (path == null) {
			return null;
		}
		try {
			return new File(path).getCanonicalPath();
		} catch (IOException e) {
			return new File(path).getAbsolutePath();
		}
	}

	/** 取规范路径，目录不存在时建立 */
	public static String getCanonicalPathAndCreate(String path) {
		String p = getCanonicalPath(path);
		if (p != null) {
			File f = new File(p);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
		return p;
	}

}
