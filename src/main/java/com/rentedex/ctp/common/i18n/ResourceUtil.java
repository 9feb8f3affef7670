package com.rentedex.ctp.common.i18n;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Locale;

import org.apache.commons.logging.Log;

import com.rentedex.ctp.common.log.CtpLogFactory;

/**
 * 取国际化资源：按当前用户的语言（AppContext.getLocale）从 ResourceLoader 加载的资源缓存中取值，
 * 有参数时用 MessageFormat 替换 {0}、{1}…；没有该键时返回键本身。
 */
public final class ResourceUtil {
	private static final Log log = CtpLogFactory.getLog(ResourceUtil.class);

	private static Method getLocaleMethod;
	private static Method getResourcesMethod;

	static {
		// AppContext and ResourceLoader are looked up by reflection, as JSONUtil does for
		// TimeZoneUtil, so this class also loads where they do not (tools, tests).
		try {
			getLocaleMethod = Class.forName("com.rentedex.ctp.common.AppContext").getMethod("getLocale");
		} catch (Throwable e) {
			log.debug(e.getMessage());
		}
		try {
			getResourcesMethod = Class.forName("com.rentedex.ctp.common.i18n.ResourceLoader").getMethod("getResources", Locale.class, String.class);
		} catch (Throwable e) {
			log.debug(e.getMessage());
		}
	}

	private ResourceUtil() {
	}

	/** 当前用户的语言，取不到时为服务器默认语言 */
	static Locale getLocale() {
		if (getLocaleMethod != null) {
			try {
				Locale l = (Locale) getLocaleMethod.invoke(null);
				if (l != null) {
					return l;
				}
			} catch (Throwable e) {
				log.debug(e.getMessage());
			}
		}
		return Locale.getDefault();
	}

	private static String lookup(Locale locale, String key) {
		if (getResourcesMethod != null) {
			try {
				return (String) getResourcesMethod.invoke(null, locale, key);
			} catch (Throwable e) {
				log.debug(e.getMessage());
			}
		}
		return null;
	}

	public static String getString(String key, Object... parameters) {
		return getStringByParams(getLocale(), key, parameters);
	}

	/** 以 id 为键的资源（如数据的多语言值） */
	public static String getString(Long key) {
		return key == null ? null : getString(String.valueOf(key));
	}

	public static String getStringByParams(String key, Object... parameters) {
		return getStringByParams(getLocale(), key, parameters);
	}

	/**
	 * @return 资源值（替换了参数）；没有该键时为键本身
	 */
	public static String getStringByParams(Locale locale, String key, Object... parameters) {
		if (key == null) {
			return null;
		}
		String value = lookup(locale == null ? Locale.getDefault() : locale, key);
		if (value == null) {
			return key;
		}
		if (parameters == null || parameters.length == 0) {
			return value;
		}
		try {
			return new MessageFormat(value, locale).format(parameters);
		} catch (IllegalArgumentException e) {
			log.warn(key + ": " + e.getMessage());
			return value;
		}
	}
}
