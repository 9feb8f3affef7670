/*
 * Resolves the user's locale and stores it in the HTTP session under Spring's
 * SessionLocaleResolver attribute, narrowing it to the configured locale list. intAllLocales must
 * be called with a non-empty list before merge, getLocale, setLocale or make4Frontpage, since
 * merge reads that list and falls back to its first entry. make4Frontpage picks a locale from
 * several request sources in priority order and writes the result back to the session.
 */
package com.rentedex.ctp.common.i18n;

import com.rentedex.ctp.util.Cookies;
import com.rentedex.ctp.util.Strings;

import java.util.List;
import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

public final class LocaleContext {
    private static final Log log = LogFactory.getLog(LocaleContext.class);

    /**
     * 获取用户语言
     */
    public static Locale getLocale(ServletRequest request) {
    	Locale loc = getOrginalLocale(request);
    	
        return merge(loc);
    }
    
    private static Locale getOrginalLocale(ServletRequest request){
        Locale loc = null;
        // The request must be an HttpServletRequest; getSession() with no argument creates a
        // session when none exists.
        HttpSession session = ((HttpServletRequest) request).getSession();
        if (session != null) {
            Object obj = session.getAttribute(SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME);
            if (obj != null) {
                loc = (Locale) obj;
            }
        }
        
        return loc;
    }
    
    public static String getLanguage(ServletRequest request){
    	Locale locale = getLocale(request);
    	
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String variant = locale.getVariant();
        boolean l = language.length() != 0;
        boolean c = country.length() != 0;
        boolean v = variant.length() != 0;
        StringBuilder result = new StringBuilder(language);
        // Mirrors Locale.toString but with hyphens: zh/CN/"" gives "zh-cn", and en/""/POSIX gives
        // "en--posix" because the empty country slot is kept when a variant follows.
        if (c || (l && v)) {
            result.append('-').append(country);
        }
        if (v && (l || c)) {
            result.append('-').append(variant);
        }
        return result.toString().toLowerCase();
    }
    
    public static void setLocale(HttpSession session, Locale locale) {
    	locale = merge(locale);
        session.setAttribute(SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME, locale);
    }

    public static void setLocale(ServletRequest _request, Locale locale) {
    	HttpServletRequest request = (HttpServletRequest) _request;
        setLocale(request.getSession(), locale);
    }
    
    public static Locale parseLocale(String language) {
        if (StringUtils.isBlank(language)) {
            return null;
        }
        // The character class splits on '-', '_' and a literal '|'. For example, "en-US-POSIX"
        // gives language en, country US and variant POSIX, and any parts after the third are
        // ignored.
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
        return new Locale(language, country, variant);
    }

    private static List<Locale> locales = null;

    public static void intAllLocales(List<Locale> locs){
    	locales = locs;
    }
    
    public static List<Locale> getAllLocales(){
    	return locales;
    }
    
    public static Locale merge(Locale locale) {
    	// Any locale outside the configured list, including one that differs only by variant, is
    	// replaced by the first configured locale.
    	if(locale == null || !getAllLocales().contains(locale)){
    		locale = getAllLocales().get(0);
    	}
    	
    	return locale;
	}

    public static Locale make4Frontpage(HttpServletRequest request) {

		// Priority is the login_locale request parameter, then the session value, then the
		// login_locale cookie, then the container's request locale. The first non-null one wins,
		// is merged and is saved to the session.
		Locale currentLocale = LocaleContext.parseLocale(request.getParameter("login_locale"));
		if (currentLocale == null) {
			currentLocale = LocaleContext.getOrginalLocale(request);

		}
		if (currentLocale == null) {
			String cookiewLocale = Cookies.get(request, "login_locale");
			if (Strings.isNotBlank(cookiewLocale)) {
				currentLocale = LocaleContext.parseLocale(cookiewLocale);
			}
		}
		if (currentLocale == null) {
			currentLocale = request.getLocale();
		}
		
		currentLocale = LocaleContext.merge(currentLocale);

		LocaleContext.setLocale(request, currentLocale);
	    		
		return currentLocale;
	}

}
