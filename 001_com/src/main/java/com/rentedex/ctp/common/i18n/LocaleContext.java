/*
 * Static helpers for resolving and storing the user's locale. It holds the system default locale
 * string and the list of installed locales in static fields. intAllLocales must run before merge,
 * make4Frontpage or getSysSetDefaultLocale, which read or index that list. make4Frontpage picks a
 * login-page locale in priority order, narrows it to an installed one with merge, and stores it in
 * the session.
 */
package com.rentedex.ctp.common.i18n;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Cookies;
import com.rentedex.ctp.util.Strings;

import java.util.List;
import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

public final class LocaleContext {
    private static final Log log = CtpLogFactory.getLog(LocaleContext.class);

    public static String sysDefaultLocale;

    /**
     * The request argument is not used. The locale always comes from AppContext.
     */
    public static Locale getLocale(ServletRequest request) {
        return AppContext.getLocale();
    }

    /**
     * 获取定义在系统设置中的默认区域
     * 
     * @return
     */
    public static String getSysDefaultLocale() {
        return sysDefaultLocale;
    }

    /**
     * 根据系统里设定的默认语言动态取Locale。
     */
    public static Locale getSysSetDefaultLocale() {
        // 默认英文
        Locale defaultLocal = new Locale("en");
        // The loop does not stop at a match, so the last installed locale whose string equals
        // sysDefaultLocale wins. Locale "en" is kept when none match.
        for (Locale l : locales) {
            String key = I18nUtil.getLocalAsString(l);
            if (key.equals(sysDefaultLocale)) {
                defaultLocal = l;
            }
        }
        return defaultLocal;
    }
    public static void setSysDefaultLocale(String sysDefaultLocale) {
        LocaleContext.sysDefaultLocale = sysDefaultLocale;
    }
    // 取session中保存的Locale
    private static Locale getOrginalLocale(ServletRequest request) {
        Locale loc = null;

        // getSession() creates a session when none exists, so a call here can start a new session.
        HttpSession session = ((HttpServletRequest) request).getSession();
        if (session != null) {
            Object obj = session.getAttribute(SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME);
            if (obj != null) {
                loc = (Locale) obj;
            }
        }

        return loc;
    }

    /**
     * Example: Locale("zh","CN") gives "zh-cn" and Locale("en") gives "en". Language plus variant
     * without a country, such as Locale("en","","x"), gives "en--x" because an empty country is
     * still appended.
     */
    public static String getLanguage(ServletRequest request) {
        Locale locale = getLocale(request);
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String variant = locale.getVariant();

        boolean hasLanguage = language.length() != 0;
        boolean hasCountry = country.length() != 0;
        boolean hasVariant = variant.length() != 0;
        StringBuilder result = new StringBuilder(language);
        if (hasCountry || (hasLanguage && hasVariant)) {
            result.append('-').append(country);
        }
        if (hasVariant && (hasLanguage || hasCountry)) {
            result.append('-').append(variant);
        }
        return result.toString().toLowerCase();
    }
    
    public static void setLocale(HttpSession session, Locale locale) {
    	locale = merge(locale);
        session.setAttribute(SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME, locale);
    }
    
    public static void setLocale(ServletRequest servletRequest, Locale locale) {
    	
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        // 更新当前request请求中的session
        setLocale(request.getSession(), locale);
    }
    
    
    public static Locale parseLocale(String language) {
        if (StringUtils.isBlank(language)) {
            return null;
        }

        // The character class splits on '-', '|' and '_'. So "zh_CN" and "zh-CN" both give
        // Locale("zh","CN"), and any fourth segment is ignored.
        String[] localeArray = language.split("[-|_]");

        String country = "";
        String variant = "";
        for (int i = 0; i < localeArray.length; i++) {
            if (i == 0) {
                language = localeArray[i];
            } else if (i == 1) {
                country = localeArray[i];
            } else if (i == 2) {
                variant = localeArray[i];
            }
        }
        return new Locale(language, country, variant);
    }
    
    
    private static List<Locale> locales = null;
    
    /**
     * 初始化系统安装的所有区域
     * @param loces
     */
    public static void intAllLocales(List<Locale> loces){
    	locales = loces;
    }
    /**
     * 获取系统安装的所有区域
     * @return
     */
    public static List<Locale> getAllLocales(){
    	return locales;
    }
    
    /**
     * 合并Locale
     * @param locale
     * @return 优先使用已经安装的Locale，没有的则使用第一个已安装的。
     */
    public static Locale merge(Locale locale){
    	// contains relies on Locale.equals, so Locale("zh") does not match an installed
    	// Locale("zh","CN") and is replaced by the first installed locale. The list must be
    	// non-null and non-empty.
    	if(locale == null || !getAllLocales().contains(locale)){
    		locale = getAllLocales().get(0);
    	}
    	return locale;
    }
    
    public static Locale make4Frontpage(HttpServletRequest request){
        Locale currentLocale = null;
    	// The order is: request parameter login_locale, then the session, then the login_locale
    	// cookie, then the system default, and finally the request's own locale. The first
    	// non-null result wins.
    	currentLocale = parseLocale(request.getParameter("login_locale"));
    	if(currentLocale == null){
    		currentLocale = getOrginalLocale(request);
    	}
		if(currentLocale==null){
			String cookiewLocale = Cookies.get(request, "login_locale");
	    	if(Strings.isNotBlank(cookiewLocale)){
	    		currentLocale = parseLocale(cookiewLocale);
	    	}
		}
		if(currentLocale==null){
			// A null or blank system default makes parseLocale return null, so the request locale
			// is used next.
			currentLocale = parseLocale(LocaleContext.getSysDefaultLocale());
		}
		if(null == currentLocale){
			currentLocale = request.getLocale();
		}
		currentLocale = merge(currentLocale);
		// The merged locale is written to the session, so a later getOrginalLocale call on the
		// same session finds it.
		setLocale(request, currentLocale);
		return currentLocale;
    }

}
