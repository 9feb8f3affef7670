/*
 * Resolves localized strings and formats their placeholders with MessageFormat. Each getString
 * variant first asks ResourceUtil for the key and returns that value when it is non-empty and
 * differs from the key. Only otherwise does it read a ResourceBundle: one looked up by name, the
 * JSP page's localization context, or a bundle passed in. getResourceBundle falls back through the
 * locales from LocaleContext and then to an anonymous bundle backed by ResourceUtil, so lookups by
 * name rarely see null. Missing keys normally come back as the key itself.
 */
package com.rentedex.ctp.common.i18n;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.XMLCoder;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.taglibs.standard.tag.common.fmt.BundleSupport;

/**
 * 动态资源相关操作类
 */
public class ResourceBundleUtil {
	/**
	 * Only format writes to this log, when a message pattern or its arguments fail to format.
	 */
	private static Log log = CtpLogFactory.getLog(ResourceBundleUtil.class);

	private static final String DEFAULT_VALUE = "";

	/**
	 * 获取指定资源文件中参数对应的多语言
	 * 自动获取本地化缩写，替换动态参数
	 * @param resource 资源包名称
	 * @param key 参数名称
	 * @param parameters 动态参数数据
	 * @return 多语言字符串
	 */
	public static String getString(String resource, String key, Object... parameters) {
		// Without a bundle name no lookup is tried, so the key itself is returned.
		if (resource == null || DEFAULT_VALUE.equals(resource)) {
			return key;
		}
		Locale locale = AppContext.getLocale();
		String result = getString(resource, locale, key, parameters);
		// 未取到值时，再用默认语言取一次
		if (key.equals(result)) {
			result = getString(resource, Locale.getDefault(), key, parameters);
		}
		return result;
	}
	
	/**
	 * @param paramXML：参数为XML时，比如：<parameters><parameter>100</parameter></parameters>
	 */
	public static String getStringOfParameterXML(String resource, String key, String paramXML) {
		Object[] params = null;
		if (Strings.isNotBlank(paramXML)) {
			// The decoded XML must be an Object[] to become the format arguments. A blank paramXML
			// leaves params null, so the message is returned unformatted.
			params = (Object[])XMLCoder.decoder(paramXML);
		}
		
		return getString(resource, key, params);
	}

	/**
	 * 根据指定语种，获取指定资源文件中参数对应的多语言
	 * 自动获取本地化缩写，替换动态参数
	 * @param resource 资源包名称
	 * @param locale 语种
	 * @param key 参数名称
	 * @param parameters 动态参数数据
	 * @return 多语言字符串
	 */
	public static String getString(String resource, Locale locale, String key, Object... parameters) {
		// 既不含"."也不含"_"的不视为资源键，原样返回
		if (Strings.isNotBlank(key) && !key.contains(".") & !key.contains("_")) {
			return key;
		}
		
		// A non-empty ResourceUtil value that differs from the key takes precedence over any
		// bundle entry.
		String value = ResourceUtil.getStringByParams(key, parameters);
		if (value != null && value.length() > 0 && key.compareTo(value) != 0) {
			return value;
		}

		if (Strings.isBlank(resource)) {
			return key;
		}
			
		if (locale == null) {
			locale = Locale.getDefault();
		}
				
		// This is null only when the first match fails and LocaleContext gives no locale list.
		ResourceBundle bundle = getResourceBundle(resource, locale);
		if (bundle == null) {
			return key;
		}

		String message = null;

		try {
			// A missing key throws, and the key is returned instead, which triggers the
			// default-locale retry in the three-argument overload.
			message = bundle.getString(key);
        } catch (Exception e) {
            return key;
        }

		// With null parameters the raw text is returned, so quotes and braces are not processed by
		// MessageFormat.
		if (message != null && parameters != null) {
			return format(message, locale, parameters);
		}

		return message;
	}

	/**
	 * 获取JSP文件中参数对应的多语言
	 * 自动获取本地化缩写，替换动态参数
	 * @param pageContext 页面内容对象，用于获取jsp中的资源文件
	 * @param key 参数名称
	 * @param parameters 动态参数数据
	 * @return 多语言字符串
	 */
	public static String getString(PageContext pageContext, String key, Object... parameters) {
		// A blank key yields an empty string rather than the key.
		if (StringUtils.isBlank(key)) {
			return DEFAULT_VALUE;
		}
		if (!Strings.isI18NKey(key)) {
			return key;
		}
		String message = null;
		LocalizationContext locCtxt = null;

		// The page's own localization context is tried first, then the context stored under the
		// "v3xCommonI18N" page attribute, and finally the key.
		locCtxt = BundleSupport.getLocalizationContext(pageContext);
		message = getString(locCtxt, key, parameters);

		if (message == null) {
			locCtxt = (LocalizationContext) pageContext.getAttribute("v3xCommonI18N");
			message = getString(locCtxt, key, parameters);
		}

		return message != null ? message : key;

	}

	/**
	 * 根据指定的资源文件上下文，获取指定资源文件中参数对应的多语言
	 * 自动获取本地化缩写，替换动态参数
	 * @param locCtxt 资源文件上下文
	 * @param key 参数名称
	 * @param parameters 动态参数数据
	 * @return 多语言字符串
	 */
	public static String getString(LocalizationContext locCtxt, String key, Object... parameters) {
		if (!Strings.isI18NKey(key)) {
			return key;
		}
		
		String value = ResourceUtil.getStringByParams(key, parameters);
		if (value != null && value.length() > 0 && key.compareTo(value) != 0) {
			return value;
		}

		if (locCtxt == null) {
			// Null rather than the key tells the PageContext overload to try the next context.
			return null;
		}

		ResourceBundle bundle = locCtxt.getResourceBundle();
		if (bundle != null) {
			try {
                String message = bundle.getString(key);
                // format leaves the message untouched when parameters is null.
                return format(message, locCtxt.getLocale(), parameters);
            } catch (Exception e) {
                return null;
            }
		}
		
		return null;
	}
	
	/**
     * 根据指定资源文件，获取指定资源文件中参数对应的多语言
     * 自动获取本地化缩写，替换动态参数
     * @param resourceBundle 指定资源文件
     * @param key 参数名称
     * @param parameters 动态参数数据
     * @return 多语言字符串
     */
    public static String getString(ResourceBundle resourceBundle, String key, Object... parameters) {
        if (!Strings.isI18NKey(key)) {
            return key;
        }

        if (resourceBundle == null) {
            return key;
        }
        
        // This uses the bundle's locale for the ResourceUtil lookup, unlike the other overloads.
        String value = ResourceUtil.getStringByParams(resourceBundle.getLocale(), key, parameters);
        if (value != null && value.length() > 0 && key.compareTo(value) != 0) {
            return value;
        }
        
        String message = null;
        try {
            message = resourceBundle.getString(key);
        } catch (Exception e) {
            return key;
        }
        
        return format(message, resourceBundle.getLocale(), parameters);
    }

	/**
	 * 根据指定语言，获取参数的动态部分的结果
	 * @param message 带有动态参数的多语言字符串
	 * @param locale 指定语言
	 * @param parameters 替换部分参数
	 * @return 动态参数的替换结果，以指定格式返回
	 */
	private static String format(String message, Locale locale, Object... parameters) {
		if (message != null && parameters != null) {
			try {
				MessageFormat formatter = new MessageFormat(message, locale);
				// The locale affects number formatting. For example, "Total {0}" with 1000 under
				// Locale.US gives "Total 1,000".
				message = formatter.format(parameters);
			} catch (Exception e) {
				log.error(message+"\t"+StringUtils.join(parameters, ", "), e);
				// A malformed pattern, such as an unmatched brace, is logged and turns the whole
				// result into an empty string.
				return DEFAULT_VALUE;
			}
		}

		return message;
	}

	/**
	 * 根据传入的值，查询对应的参数名称
	 * @param resource 资源包
	 * @param value 语言参数值
	 * @return 参数名称集合
	 */
	public static Set<String> getKeys(String resource, String value) {
		Set<String> result = new HashSet<String>();
		if (value == null) {
			return result;
		}
		
		List<Locale> locales = LocaleContext.getAllLocales();
		for (Locale locale : locales) {
			// Keys are merged across every configured locale, so a value matching in any language
			// counts.
			result.addAll(getKeys(resource, locale, value));
		}
		
		return result;
	}
	
	/**
	 * 根据传入的值，以及传入的语言环境，查询对应的参数名称
	 * @param baseName 资源包
	 * @param locale 语言环境
	 * @param value 语言参数值
	 * @return 参数名称
	 */
	public static Set<String> getKeys(String baseName, Locale locale, String value) {
		Set<String> result = new HashSet<String>();
		
		ResourceBundle bundle = getResourceBundle(baseName, locale);
		if (bundle == null) {
			return result;
		}
		
		@SuppressWarnings("rawtypes")
		Enumeration keys = bundle.getKeys();
		// The null check covers the fallback bundle, whose getKeys returns null and so yields an
		// empty result.
		while (keys != null && keys.hasMoreElements()) {
			String key = String.valueOf(keys.nextElement());
			// The effective value is compared: the ResourceUtil value first, and the bundle's own
			// text when that is empty or just echoes the key.
			String v = ResourceUtil.getString(key);
			//如果没有取到值
			if (v == null || v.length() == 0 || v.compareTo(key) == 0) {
				v = bundle.getString(key);
			}
			if (value.equals(v)) {
				result.add(key);
			}
		}

		return result;
	}
	
	/**
     * 根据指定语言获取资源包对象
     * @param baseName 资源包名称
     * @param locale 指定语言
     * @return 资源包对象
     */
    public static ResourceBundle getResourceBundle(String baseName, Locale locale) {
    	// The requested locale is tried first, then each LocaleContext locale in list order. The
    	// first bundle found wins.
    	ResourceBundle bundle = findMatch(baseName, locale);
    	if (bundle == null) {
    		List<Locale> locales = LocaleContext.getAllLocales();
    		if (locales == null) {
    			return null;
    		}
    		for (Locale loc : locales) {
    			bundle = findMatch(baseName, loc);
    			if (bundle != null) {
            		break;
            	}
    		} 
    	}
    	
    	//没找到
    	if (bundle == null) {
    		// handleGetObject returning null makes ResourceBundle.getString throw
    		// MissingResourceException, which callers turn into the key.
    		bundle = new ResourceBundle() {
				@Override
				protected Object handleGetObject(String key) {
					return ResourceUtil.getString(key);
				}

				@Override
				public Enumeration<String> getKeys() {
					return null;
				}
				
				@Override
				public Locale getLocale(){
				    // Reports the requested locale, so formatting and ResourceUtil lookups use it
				    // even though no real bundle exists.
				    return locale;
				}
				// end of class
			};
    	}
		return bundle;
	}
	
	private static ResourceBundle findMatch(String baseName, Locale pref) {
		try {
			// The thread context class loader is used so that bundles visible to the current
			// application's loader are found. If none is found, getBundle throws, and this method
			// returns null.
			ResourceBundle bundle = ResourceBundle.getBundle(baseName, pref, 
					Thread.currentThread().getContextClassLoader());
			
			return bundle;
		} catch (Exception e) {
		}

		return null;
	}
}
