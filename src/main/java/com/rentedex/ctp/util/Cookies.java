/*
 * Writes, reads and removes cookies, URL-encoding values on write and URL-decoding them on read so
 * non-ASCII text survives. The overloads with isEncode add a second layer through
 * LightWeightEncoder, applied before URL-encoding and undone after URL-decoding, so a value must
 * be read with the same flag it was written with. All cookies are set on path "/".
 */
package com.rentedex.ctp.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Cookies {
	public static final int COOKIE_EXPIRES_One_day = 60 * 60 * 24;

	/**
	 * 365 days in seconds: 86400 × 365 = 31,536,000.
	 */
	public static final int COOKIE_EXPIRES_FOREVER = COOKIE_EXPIRES_One_day * 365;

	public static void add(HttpServletResponse response, String name,
			String value, int Expires) {
		// 增加对中文的支持
		value = URLEncoder.encode(value);
		Cookie c = new Cookie(name, value);
		// A negative Expires leaves the max age unset, so the cookie lasts only for the browser
		// session; the overloads without Expires pass -1 for that.
		if (Expires >= 0)
			c.setMaxAge(Expires);
		c.setPath("/");
		response.addCookie(c);
	}
	
	public static void add(HttpServletResponse response, String name,
			String value, int Expires, boolean isEncode) {
		if(isEncode){
			value = LightWeightEncoder.encodeString(value);
		}
		add(response, name, value, Expires);
	}

	public static void add(HttpServletResponse response, String name,
			String value) {
		add(response, name, value, -1);
	}
	
	public static void add(HttpServletResponse response, String name,
			String value, boolean isEncode) {
		if(isEncode){
			value = LightWeightEncoder.encodeString(value);
		}
		add(response, name, value, -1);
	}
	
	public static String get(HttpServletRequest request, String name) {
		Cookie[] c = request.getCookies();
		if (c != null) {
			for (int i = 0; i < c.length; i++) {
				// Only the first cookie with a matching name is returned.
				if (c[i].getName().equals(name)) {
					String value = c[i].getValue();
					// 增加对中文的支持
					return URLDecoder.decode(value);
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
	public static String get(HttpServletRequest request, String name, boolean isEncode) {
		String v = get(request, name);
		
		if(isEncode){
			v = LightWeightEncoder.decodeString(v);
		}
		
		return v;
	}
	
	public static String get(HttpServletRequest request, String name, String defaultValue) {
		String v = get(request, name);
		
		return v == null ? defaultValue : v;
	}
	
	public static String get(HttpServletRequest request, String name, String defaultValue,boolean isEncode) {
		// When isEncode is set the default value is decoded too, so it must be given in encoded
		// form.
		String v = get(request, name, defaultValue);
		
		if(isEncode){
			v = LightWeightEncoder.decodeString(v);
		}
		
		return v;
	}
	
	public static void remove(HttpServletResponse response, String name) {
		// Max age 0 on the same path "/" tells the browser to delete the cookie.
		add(response, name, "", 0);
	}
	
	public static Enumeration<String> getNames(HttpServletRequest request) {
		List<String> names = new ArrayList<String>();
		Cookie[] c = request.getCookies();
		if (c != null) {
			for (Cookie cookie : c) {
				names.add(cookie.getName());
			}
		}
		return Collections.enumeration(names);
	}
}
