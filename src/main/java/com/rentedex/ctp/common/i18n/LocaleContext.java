/*
 * Static helpers that decide which Locale a request uses and keep it in the HTTP session under
 * Spring's SessionLocaleResolver attribute. Strings such as "zh_CN" become Locale objects through
 * a bounded cache. merge snaps any locale onto the supported list set by intAllLocales, which must
 * be called before merge, getSysSetDefaultLocale or setLocale. make4Frontpage chains the possible
 * sources of a login-page locale and stores the result.
 */
package com.rentedex.ctp.common.i18n;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Cookies;
import com.rentedex.ctp.util.Strings;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

public final class LocaleContext {
    private static final Log log = CtpLogFactory.getLog(LocaleContext.class);

    /**
     * The request is not consulted; the locale comes from AppContext.
     */
    public static Locale getLocale(ServletRequest request){
        return AppContext.getLocale();
    }

    public static String sysDefaultLocale;

    private static final Map<String, Locale> LOCALE_MAP = new ConcurrentHashMap<String, Locale>(32);

    public static String getSysDefaultLocale() {
        return sysDefaultLocale;
    }

    /**
     * Compares each supported locale's I18nUtil string with sysDefaultLocale. The loop does not
     * stop at a match, so the last match wins, and ENGLISH is returned when none match or
     * sysDefaultLocale is null.
     */
    public static Locale getSysSetDefaultLocale(){
        Locale defaultLocal = Locale.ENGLISH;
        for(Locale l : locales){
            String key = I18nUtil.getLocalAsString(l);
            if(key.equals(sysDefaultLocale)){
                defaultLocal = l;
            }
        }
        return defaultLocal;
    }

    public static void setSysDefaultLocale(String sysDefaultLocale) {
        LocaleContext.sysDefaultLocale = sysDefaultLocale;
    }

    private static Locale getOrginalLocale(ServletRequest request) {
        Locale loc = null;
        // getSession() creates a session when none exists; the attribute is only read, so a
        // missing value yields null.
        HttpSession session = ((HttpServletRequest)request).getSession();
        if(session != null) {
            Object obj = session.getAttribute(SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME);
            if(obj != null) loc = (Locale)obj;
        }
        return loc;
    }

    /**
     * Joins the parts with hyphens and lowercases them, e.g. zh/CN gives "zh-cn" and en alone
     * gives "en". en with variant POSIX but no country gives "en--posix", because the empty
     * country is still appended.
     */
    public static String getLanguage(ServletRequest request){
        Locale locale = getLocale(request);
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String variant = locale.getVariant();
        boolean l = ((language.length() != 0));
        boolean c = ((country.length() != 0));
        boolean v = ((variant.length() != 0));
        StringBuilder result = new StringBuilder(language);
        if (c || (l && v))
        {
            result.append('-').append(country);
        }
        if (v && (l || c))
        {
            result.append('-').append(variant);
        }
        return result.toString().toLowerCase();
    }

    public static void setLocale(HttpSession session, Locale locale){
        // Null or unsupported locales are replaced by the first supported one before being stored,
        // so the session only holds listed locales.
        locale = merge(locale);
        session.setAttribute(SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME, locale);
    }

    public static void setLocale(ServletRequest servletRequest, Locale locale){
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        setLocale(request.getSession(),locale);
    }

    /**
     * 根据languageStr返回Locale
     */
    public static Locale parseLocale(String language) {
        if (StringUtils.isBlank(language)) {
            return null;
        }

        Locale locale = LOCALE_MAP.get(language);
        if (locale == null) {
            // Once the cache holds more than 1000 strings, new strings are parsed on each call
            // without being stored; otherwise computeIfAbsent keeps one Locale per string.
            if (LOCALE_MAP.size() > 1000) {
                // 防止缓存无限增长
                return newLocaleByLanguage(language);
            }
            locale = LOCALE_MAP.computeIfAbsent(language, LocaleContext::newLocaleByLanguage);
        }
        return locale;
    }

    /**
     * 根据languageStr构建Locale
     */
    private static Locale newLocaleByLanguage(String language) {
        // The character class splits on '-', '|' or '_'. The first three parts become language,
        // country and variant and the rest are dropped, e.g. "en-us" gives en_US and "zh_CN_x"
        // gives language zh, country CN, variant x.
        String[] localeArray = language.split("[-|_]");

        String country = "";
        String variant = "";
        for (int i = 0; i < localeArray.length; i++) {
            if (i == 0) {
                language = localeArray[i];
            }
            else if (i == 1) {
                country = localeArray[i];
            }
            else if (i == 2) {
                variant = localeArray[i];
            }
        }

        if (StringUtils.isNotBlank(country)) {
            country = country.toUpperCase();
        }
        return new Locale(language, country, variant);
    }

    /**
     * Null until intAllLocales runs; getAllLocales hands back this same list, not a copy.
     */
    private static List<Locale> locales = null;

    public static void intAllLocales(List<Locale> locs){
        locales = locs;
    }

    public static List<Locale> getAllLocales(){
        return locales;
    }

    /**
     * 判断locale是否在当前支持的语言范围之内
     */
    public static Locale merge(Locale locale){
        // Returns the first supported locale for null or unlisted input; the list must be set and
        // non-empty.
        if(locale == null || !getAllLocales().contains(locale)){
            return getAllLocales().get(0);
        }
        return locale;
    }

    /**
     * 登陆界面用
     */
    public static Locale make4Frontpage(HttpServletRequest request){
        // Tries the login_locale request parameter, then the session locale, the login_locale
        // cookie, the system default string and finally the browser's request locale. The first
        // non-null one wins, is merged onto the supported list and is saved in the session.
        Locale currentLocale = parseLocale(request.getParameter("login_locale"));

        if(currentLocale == null){
            currentLocale = getOrginalLocale(request);
        }
        if(currentLocale == null){
            String cookiewLocale = Cookies.get(request,"login_locale");
            if(Strings.isNotBlank(cookiewLocale)){
                currentLocale = parseLocale(cookiewLocale);
            }
        }

        if(currentLocale == null){
            currentLocale = parseLocale(LocaleContext.getSysDefaultLocale());
        }

        if(null == currentLocale){
            currentLocale = request.getLocale();
        }

        currentLocale = LocaleContext.merge(currentLocale);

        setLocale(request,currentLocale);

        return currentLocale;
    }

}
