package com.rentedex.ctp.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具
 */
public final class StringUtil {

	private StringUtil() {
	}

	/** null、空白串与 "null"（不分大小写）为 true */
	public static boolean checkNull(String s) {
		return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
	}

	public static boolean isNotEmpty(String s) {
		return !checkNull(s);
	}

	/** 替换全部（非正则）；s 为 null 时返回 null */
	public static String replace(String s, String search, String replacement) {
		return StringUtils.replace(s, search, replacement);
	}

	public static String firstCharLower(String s) {
		return StringUtils.uncapitalize(s);
	}

	public static String firstCharUp(String s) {
		return StringUtils.capitalize(s);
	}

	/** 异常的堆栈文本 */
	public static String toString(Throwable e) {
		if (e == null) {
			return "";
		}
		StringWriter w = new StringWriter();
		e.printStackTrace(new PrintWriter(w));
		return w.toString();
	}

	/** 按分隔串（非正则）拆分，保留空段 */
	public static String[] split(String s, String separator) {
		if (s == null) {
			return new String[0];
		}
		return StringUtils.splitByWholeSeparatorPreserveAllTokens(s, separator);
	}

	/** 逗号连接，如 {1,2} -> "1,2"，用于 SQL 的 in 条件 */
	public static String arrayToString(Object[] array) {
		return array == null ? "" : StringUtils.join(array, ",");
	}

	public static String arrayToString(List<?> list) {
		return list == null ? "" : StringUtils.join(list, ",");
	}

	/** 汉字转为小写无声调的拼音（多音字取第一个读音），其它字符原样保留 */
	public static String getPingYin(String s) {
		if (s == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				py = null;
			}
			sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(c));
		}
		return sb.toString();
	}

	/**
	 * 密码强度 "1"-"4"：含数字、小写字母、大写字母、其它字符中的几类；不足 6 位为 "1"，
	 * 不足 8 位至多为 "2"
	 */
	public static String getPasswdStrong(String password) {
		if (password == null || password.length() < 6) {
			return "1";
		}
		boolean digit = false, lower = false, upper = false, other = false;
		for (char c : password.toCharArray()) {
			if (c >= '0' && c <= '9') {
				digit = true;
			} else if (c >= 'a' && c <= 'z') {
				lower = true;
			} else if (c >= 'A' && c <= 'Z') {
				upper = true;
			} else {
				other = true;
			}
		}
		int level = (digit ? 1 : 0) + (lower ? 1 : 0) + (upper ? 1 : 0) + (other ? 1 : 0);
		if (password.length() < 8) {
			level = Math.min(level, 2);
		}
		return String.valueOf(level);
	}
}
