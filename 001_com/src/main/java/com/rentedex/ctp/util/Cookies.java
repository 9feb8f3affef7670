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

/**
 * Cookie工具列
 *
 */
public class Cookies {
	/** cookie 有效时常 24小时之内有效 */
	public static final int COOKIE_EXPIRES_One_day = 3600 * 24 * 1;

	/** cookie 有效时长 1年内有效 */
	public static final int COOKIE_EXPIRES_FOREVER = 3600 * 24 * 365;

	/**
	 * add cookie
	 * @param name cookie名称
	 * @param value cookie值
	 * @param Expires 过期时间，1天=3600*24,1年=3600*24*365;<0表示关闭，0表示即先添加，然后立马删除
	 */
	public static void add(HttpServletResponse response,String name, String value, int Expires) {
		// The single-argument encode uses the platform default charset. get decodes with the same
		// one.
		value = URLEncoder.encode(value);
		Cookie c = new Cookie(name, value);
		// A negative value leaves max age unset, so the cookie lasts for the browser session. A
		// value of 0 tells the browser to delete it.
		if (Expires >= 0) {
			c.setMaxAge(Expires);
		}
		// Path "/" makes the cookie visible to the whole site. remove relies on add setting the
		// same path.
		c.setPath("/");
		response.addCookie(c);
	}

	/**
	 * @param name cookie名称
	 * @param value cookie值
	 * @param Expires 过期时间，1天=3600*24,1年=3600*24*365;<0表示关闭，0表示即先添加，然后立马删除
	 * @param isEncode 是否进行编码
	 */
	public static void add(HttpServletResponse response,String name, String value, int Expires, boolean isEncode) {
	    if (isEncode) {
	        // The encoded value is URL-encoded again in add. get with isEncode undoes both layers
	        // in reverse order.
	        value = LightWeightEncoder.encodeString(value);
        }
	    add(response, name, value, Expires);
	}

	/**
	 * add cookie
	 * @param name cookie名称
	 * @param value cookie值
	 * @return void
	 */
	public static void add(HttpServletResponse response,String name, String value) {
		add(response,name, value, -1);
	}

	/**
	 * @param name cookie名称
	 * @param value cookie值
	 * @param isEncode 是否进行编码
	 * @return
	 */
	public static void add(HttpServletResponse response,String name, String value, boolean isEncode) {
        if (isEncode) {
            value = LightWeightEncoder.encodeString(value);
        }
        add(response, name, value, -1);
    }

	/**
	 * get cookie
	 * @param name cookie名称
	 * @return String，cookie值
	 */
	public static String get(HttpServletRequest request,String name) {
		Cookie[] c = request.getCookies();
		if (c != null) {
			for (int i = 0; i < c.length; i++) {
				// The first cookie with a matching name wins.
				if (c[i].getName().equals(name)) {
					String value = c[i].getValue();
					return URLDecoder.decode(value);
				}
			}
		}
		return null;
	}
	
	/**
	 * @param name cookie名称
	 * @param isEncode 是否进行编码
	 * @return
	 */
    public static String get(HttpServletRequest request,String name, boolean isEncode) {
        String v = get(request,name);
        if (isEncode) {
            v = LightWeightEncoder.decodeString(v);
        }
        return v;
    }

	/**
	 * get cookie
	 * @param name cookie名称
	 * @param defaultValue 默认值(如果cookie的值为null就返回该值)
	 * @return String，cookie值
	 */
	public static String get(HttpServletRequest request,String name, String defaultValue) {
		String v = get(request,name);
		return v == null ? defaultValue : v;
	}
	
	/**
	 * 获取cookie值
	 * @param name cookie名称
	 * @param defaultValue 默认值(如果cookie的值为null就返回该值)
	 * @param isEncode 是否进行编码
	 * @return
	 */
	public static String get(HttpServletRequest request,String name, String defaultValue,boolean isEncode) {
        // When isEncode is true, defaultValue also goes through decodeString, so it must be
        // supplied in encoded form.
        String v = get(request,name,defaultValue);
        if (isEncode) {
            v = LightWeightEncoder.decodeString(v);
        }
        return v;
    }
	
	/**
	 * remove
	 */
	public static void remove(HttpServletResponse response, String name) {
		// An empty value with max age 0 deletes the cookie at path "/".
		add(response, name, "", 0);
	}

	/**
	 * getNames
	 * @return Enumeration
	 */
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
