package com.rentedex.ctp.util;

/**
 * 通配符匹配：模式中 "*" 匹配任意个字符，"?" 匹配一个字符。
 */
public final class StringWildcardUtil {

	private StringWildcardUtil() {
	}

	/** s 与哪个模式匹配：第一个匹配的下标，都不匹配时为 -1 */
	public static int matchOne(String s, String[] patterns) {
		if (s == null || patterns == null) {
			return -1;
		}
		for (int i = 0; i < patterns.length; i++) {
			if (patterns[i] != null && match(s, patterns[i].trim())) {
				return i;
			}
		}
		return -1;
	}

	static boolean match(String s, String p) {
		int si = 0, pi = 0, star = -1, mark = 0;
		while (si < s.length()) {
			if (pi < p.length() && (p.charAt(pi) == '?' || p.charAt(pi) == s.charAt(si))) {
				si++;
				pi++;
			} else if (pi < p.length() && p.charAt(pi) == '*') {
				star = pi++;
				mark = si;
			} else if (star >= 0) {
				pi = star + 1;
				si = ++mark;
			} else {
				return false;
			}
		}
		while (pi < p.length() && p.charAt(pi) == '*') {
			pi++;
		}
		return pi == p.length();
	}
}
