package com.rentedex.ctp.common.flag;

import javax.servlet.http.HttpServletRequest;

/**
 * 浏览器种类（BrowserFlag 各列），从请求的 User-Agent 识别。
 */
public enum BrowserEnum {
	IE, IE9, IE10, IE11, FireFox, iPad, Chrome, Safari, Opera;

	/**
	 * 按 User-Agent 识别；认不出或没有请求时为 null（BrowserFlag 此时按 IE 取值）
	 */
	public static BrowserEnum valueOf(HttpServletRequest request) {
		String ua = request == null ? null : request.getHeader("User-Agent");
		if (ua == null) {
			return null;
		}
		if (ua.contains("iPad")) {
			return iPad;
		}
		if (ua.contains("Opera") || ua.contains("OPR/")) {
			return Opera;
		}
		if (ua.contains("MSIE 9")) {
			return IE9;
		}
		if (ua.contains("MSIE 10")) {
			return IE10;
		}
		if (ua.contains("Trident/7")) {
			return IE11;
		}
		if (ua.contains("MSIE")) {
			return IE;
		}
		if (ua.contains("Firefox")) {
			return FireFox;
		}
		if (ua.contains("Chrome") || ua.contains("Edg/")) {
			return Chrome;
		}
		if (ua.contains("Safari")) {
			return Safari;
		}
		return null;
	}
}
