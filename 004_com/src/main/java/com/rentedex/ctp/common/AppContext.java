/*
 * Static holder for the Spring ApplicationContext, the configuration home and per-thread context.
 * Callers must run init before any bean or configuration lookup. Per request,
 * initSystemEnvironmentContext stores the session, request, response and current User in a
 * thread-local map, and the session, request and current-user helpers read from that map.
 * clearThreadContext drops that state; otherwise a later use of the same thread would see stale
 * values. Bean lookups are cached in process-wide ConcurrentHashMaps that nothing here ever
 * clears.
 */
package com.rentedex.ctp.common;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.ThreadCacheFactory;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.v3x.common.web.util.ThreadLocalUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.digester.Digester;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

public final class AppContext {
	private static final Logger LOGGER = Logger.getLogger(AppContext.class);

	/**
	 * Stays null until init runs; until then getBean returns null.
	 */
	private static ApplicationContext ac = null;
	/**
	 * Configuration home; getCfgHome accepts it only if it exists and is a directory.
	 */
	private static File HAP_HOME = null;
	private static User dummyUser = null;

	/**
	 * Calling this again replaces the context and home, but the bean caches keep returning beans
	 * resolved from the earlier context.
	 */
	public static void init(ApplicationContext wac, File hapHome) {
		ac = wac;
		HAP_HOME = hapHome;
	}

	/**
	 * Looks in the thread context first, then in the session attribute "com.rentedex.current_user".
	 * If no session is bound, the exception is swallowed and the result is null.
	 */
	public static User getCurrentUser() {
		User user = (User)AppContext.getThreadContext(GlobalNames.SESSION_CONTEXT_USERINFO_KEY);
		if(user == null) {
			try {
				user = (User)AppContext.getSessionContext("com.rentedex.current_user");
			} catch(InfrastructureException e) {}
		}
		if(user == null)
			isRunningModeDevelop();
		return user;
	}	
	
	/**
	 * Like the other current-user helpers below, this returns a fixed fallback when no user is
	 * bound instead of throwing: -1 here, an empty string, "Robot" or false.
	 */
	public static long currentUserId() {
		User currentUser = getCurrentUser();
		if(currentUser == null)
			return -1;
		return currentUser.getId();
	}

	public static String currentUserLoginName() {
		User currentUser = getCurrentUser();
		if(currentUser == null)
			return "";
		return currentUser.getLoginName();
	}
	
	public static String currentUserName() {
		User currentUser = getCurrentUser();
		if(currentUser == null)
			return "Robot";
		return currentUser.getName();
	}
	
	public static long currentAccountId() {
		User currentUser = getCurrentUser();
		if(currentUser == null)
			return -1;
		return currentUser.getLoginAccount();
	}
	
	public static String currentAccountName() {
		User currentUser = getCurrentUser();
		if(currentUser == null)
			return "";
		return currentUser.getLoginAccountName();
	}
	
	public static boolean isAdministrator() {
		User currentUser = getCurrentUser();
		if(currentUser == null)
			return false;
		return currentUser.isAdministrator();
	}
	
	public static boolean isAuditAdmin() {
		User currentUser = getCurrentUser();
		if(currentUser == null)
			return false;
		return currentUser.isAuditAdmin();
	}

	public static boolean isSystemAdmin() {
		User currentUser = getCurrentUser();
		if(currentUser == null)
			return false;
		return currentUser.isSystemAdmin();
	}
	
	public static String getRemoteAddr() {
		User currentUser = getCurrentUser();
		if(currentUser == null)
			return "";
		return currentUser.getRemoteAddr();
	}
	
	/**
	 * Checks the cache first and only then asks Spring; a bean found there is stored, so later
	 * calls skip the context. An unknown name lets Spring's exception propagate rather than
	 * returning null.
	 */
	public static Object getBean(String beanName) {
		if(beanCacheMap == null)
			return null;
		Object bean = beanCacheMap.get(beanName);
		if(bean == null) {
			if(ac == null)
				return null;
			bean = ac.getBean(beanName);
			// ConcurrentHashMap rejects null keys and values, hence the guard before caching.
			if(beanName != null && bean != null)
				beanCacheMap.put(beanName, bean);
		}
		return bean;
	}
	  
	/**
	 * Registers only when nothing is cached under the name yet, so the first value wins and later
	 * calls are ignored.
	 */
	public static void setBean(String beanName,Object obj) {
		if(beanCacheMap == null)
			return;
		if(beanCacheMap.get(beanName) == null)
			beanCacheMap.put(beanName, obj);
	}
	
    /**
     * Bypasses the cache in both directions and asks Spring on every call, so init must have run
     * first.
     */
    public static Object getBeanWithoutCache(String beanName) {
        return ac.getBean(beanName);
    }
	
	/**
	 * The map is cached per type on first call and the same instance is returned to every caller
	 * afterwards. Beans registered later are not seen, and callers must not modify the shared map.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Map<String, T> getBeansOfType(Class<T> type) {
		Map<String, T> result = (Map<String, T>)beanOfTypeCacheMap.get(type);
		if(result == null) {
			result = ac.getBeansOfType(type);
			if(type != null && result != null)
				beanOfTypeCacheMap.put(type, result);
		}
		return result;
	}
	
	/**
	 * Existence is rechecked on each call. If init has not run or the directory is missing,
	 * InfrastructureException is thrown.
	 */
	public static File getCfgHome() {
		if(HAP_HOME != null && HAP_HOME.exists() && HAP_HOME.isDirectory())
			return HAP_HOME;
		throw new InfrastructureException();
	}
	
	public static String getSystemProperty(String key) {
		return SystemProperties.getInstance().getProperty(key);
	}

	/**
	 * Holds one HashMap per thread, which putThreadContext creates lazily. Each map is touched
	 * only by its own thread, so it needs no synchronization.
	 */
	private static final ThreadLocal userCtx = new ThreadLocal();

	@SuppressWarnings("unchecked")
	public static void putThreadContext(String ctxKey, Object ctxValue) {
		Map<String, Object> ctxMap = (Map<String, Object>)userCtx.get();
		if(ctxMap == null) {
			ctxMap = new HashMap<String, Object>();
			userCtx.set(ctxMap);
		}
		ctxMap.put(ctxKey, ctxValue);
	}

	@SuppressWarnings("unchecked")
	public static Object getThreadContext(String ctxKey) {
		Map<String, Object> ctxMap = (Map<String, Object>)userCtx.get();
		if(ctxMap == null)
			return null;
		else
			return ctxMap.get(ctxKey);
	}

	@SuppressWarnings("unchecked")
	public static void removeThreadContext(String ctxKey) {
		Map<String, Object> ctxMap = (Map<String, Object>)userCtx.get();
		if(ctxMap != null)
			ctxMap.remove(ctxKey);
	}

	/**
	 * Drops the whole map, the thread cache and ThreadLocalUtil's values. A failure in the last
	 * step is logged, not rethrown, so the caller's cleanup finishes.
	 */
	public static void clearThreadContext() {
		userCtx.set(null);
		ThreadCacheFactory.reset();
		try {
			ThreadLocalUtil.removeThreadLocal();
		}
		catch(Exception e) {
			LOGGER.error("ThreadLocalUtil.removeThreadLocal error." + e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Application-wide cache with no eviction. putCache silently ignores a null key or value
	 * because the map rejects nulls.
	 */
	private static final Map<String, Object> cacheMap = new ConcurrentHashMap<String, Object>();
	
	private static final Map<String, Object> beanCacheMap = new ConcurrentHashMap<String, Object>();
	private static final Map<Class<?>, Map<String, ?>> beanOfTypeCacheMap = new ConcurrentHashMap<Class<?>, Map<String, ?>>();

	public static void putCache(String key, Object value) {
		if(key == null || value == null)
			return;
		cacheMap.put(key, value);
	}

	public static Object getCache(String key) {
		return cacheMap.get(key);
	}
	
	/**
	 * 放在session中
	 * @param ctxKey
	 * @param ctxValue
	 */
	public static void putSessionContext(String ctxKey, Object ctxValue) {
		// The session is taken from the thread context, not from a request, so this works only
		// after initSystemEnvironmentContext has run on this thread.
		HttpSession session = (HttpSession)AppContext.getThreadContext(GlobalNames.THREAD_CONTEXT_SESSION_KEY);
		if(session != null) {
			session.setAttribute(ctxKey, ctxValue);
		}
		else {
			throw new InfrastructureException("Session isnot in current thread context.");
		}
	}

	/**
	 * 删除session中的某个对象
	 * @param key
	 */
	public static void removeSessionArrribute(String key) {
		// Unlike the put and get methods, a missing session is a silent no-op here.
		HttpSession session = (HttpSession)AppContext.getThreadContext(GlobalNames.THREAD_CONTEXT_SESSION_KEY);
		if(session != null){
			try{
				session.removeAttribute(key);
			}catch(java.lang.IllegalStateException e){//防止session timeout异常
			}
		}	
	}
	
	/**
	 * Throws when no session is bound; getCurrentUser relies on catching this.
	 */
	public static Object getSessionContext(String ctxKey) {
		HttpSession session = (HttpSession)AppContext.getThreadContext(GlobalNames.THREAD_CONTEXT_SESSION_KEY);
		if(session != null) {
			return session.getAttribute(ctxKey);
		}
		else {
			throw new InfrastructureException("Session isnot in current thread context.");
		}
	}

	/**
	 * Returns null instead of throwing when no session is bound.
	 */
	public static HttpSession getRawSession() {
		HttpSession session =(HttpSession)AppContext.getThreadContext(GlobalNames.THREAD_CONTEXT_SESSION_KEY);
		return session;
	}
	
	public static void putRequestContext(String ctxKey, Object ctxValue) {
		HttpServletRequest request = (HttpServletRequest)AppContext.getThreadContext(GlobalNames.THREAD_CONTEXT_REQUEST_KEY);
		if(request != null) {
			request.setAttribute(ctxKey, ctxValue);
		}
		else {
			throw new InfrastructureException("Request isnot in current thread context.");
		}
	}

	public static Object getRequestContext(String ctxKey) {
		HttpServletRequest request = (HttpServletRequest)AppContext.getThreadContext(GlobalNames.THREAD_CONTEXT_REQUEST_KEY);
		if(request != null) {
			return request.getAttribute(ctxKey);
		}
		else {
			throw new InfrastructureException("Request isnot in current thread context.");
		}
	}

	public static HttpServletRequest getRawRequest() {
		HttpServletRequest request = (HttpServletRequest)AppContext.getThreadContext(GlobalNames.THREAD_CONTEXT_REQUEST_KEY);
		return request;
	}
	
	public static HttpServletResponse getRawResponse() {
		HttpServletResponse response = (HttpServletResponse)AppContext.getThreadContext(GlobalNames.THREAD_CONTEXT_RESPONSE_KEY);
		return response;
	}

	public static boolean hasPlugin(String id) {
		return SystemEnvironment.hasPlugin(id);
	}

	public static String getPlugin(String id) {
		return SystemEnvironment.getPlugin(id);
	}

	public static boolean hasResourceCode(String resourceCode) {
		return AppContext.getCurrentUser().hasResourceCode(resourceCode);
	}
	
	/**
	 * Resolution order: the current user's locale, then Spring's session locale attribute, then
	 * the first locale from LocaleContext, then the JVM default. For example, with no user, no
	 * session and configured locales [zh_CN, en], the result is zh_CN.
	 */
	public static Locale getLocale() {
		Locale currentLocale = null;
        try{
        	User user = AppContext.getCurrentUser();
            if(user != null) {
            	currentLocale = user.getLocale();
            }
        }
        catch(Throwable e){};
        // The session lookup is tried only when a session is bound, because getSessionContext
        // would otherwise throw InfrastructureException, which the catch below does not handle.
        if(currentLocale == null && AppContext.getThreadContext(GlobalNames.THREAD_CONTEXT_SESSION_KEY) != null){
	        try{
				currentLocale = (Locale)AppContext.getSessionContext(SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME);
	        }
	        catch(IllegalStateException e){};//防止session timeout异常
        }
        if(currentLocale == null) {
        	List<Locale> allLocales = LocaleContext.getAllLocales();
        	if(allLocales != null)
        		currentLocale = allLocales.get(0);
        	else
        		currentLocale = Locale.getDefault();
        }
        return currentLocale;
	}
	
	public static boolean isRunningModeDevelop() {
		return "develop".equals(getSystemProperty(SystemProperties.CONFIG_RUNNING_MODE));
	}

	public static boolean isRunningModeTest() {
		return "test".equals(getSystemProperty(SystemProperties.CONFIG_RUNNING_MODE));
	}

	/**
	 * Production means anything other than develop or test, so an unset property (null) counts as
	 * production.
	 */
	public static boolean isRunningModeProduction() {
		String rmode = getSystemProperty(SystemProperties.CONFIG_RUNNING_MODE); 
		return !"develop".equals(rmode) && !"test".equals(rmode);
	}

	/**
	 * Creates a session if the request has none.
	 */
	public static void initSystemEnvironmentContext(HttpServletRequest request, HttpServletResponse response) {
		initSystemEnvironmentContext(request, response, true);
	}
	
	/**
	 * The flag is passed to request.getSession. With false and no session, null is stored under
	 * the session key and no user is copied, so getCurrentUser finds nothing and the session
	 * helpers throw.
	 */
	public static void initSystemEnvironmentContext(HttpServletRequest request, HttpServletResponse response,
			boolean session) {
		HttpSession session2 = request.getSession(session);
		AppContext.putThreadContext(GlobalNames.THREAD_CONTEXT_SESSION_KEY, session2);
        if( session2 != null){
        	// The session must already be in the thread context, because getSessionContext reads
        	// it from there. After this copy, getCurrentUser reads the thread value first, so a
        	// later change to the session attribute in the same request is not seen.
        	AppContext.putThreadContext(GlobalNames.SESSION_CONTEXT_USERINFO_KEY, AppContext.getSessionContext("com.rentedex.current_user"));
        }
		AppContext.putThreadContext(GlobalNames.THREAD_CONTEXT_REQUEST_KEY, request);
		AppContext.putThreadContext(GlobalNames.THREAD_CONTEXT_RESPONSE_KEY, response);
	}

	/**
	 * Builds a User from base/userCtx_dev.xml under the configuration home. Digester creates the
	 * User at the userCtx element and sets its properties from the attributes of userCtx/user. A
	 * missing file or any parse error raises InfrastructureException.
	 */
	private static User initDummyUser() {
		User u = null;
		File userCtxFile = new File(AppContext.getCfgHome(), "base/userCtx_dev.xml");
		if(userCtxFile.exists() && userCtxFile.isFile()) {
			Digester digester = new Digester();
			digester.setValidating(false);
			digester.addObjectCreate("userCtx", User.class);
			digester.addSetProperties("userCtx/user");
			try {
				u = (User)digester.parse(userCtxFile);
			}
			catch (Exception e) {
				LOGGER.error("", e);
				throw new InfrastructureException(e);
			}
		}
		else {
			LOGGER.error("User context configuration does not existes: " + userCtxFile.getAbsolutePath());
			throw new InfrastructureException();
		}
		return u;
	}

	public static boolean isBizCreator() {
		return true;
	}
	
	/** 是否为NC OEM版 */
	public static boolean isNCOEM() {
		return ProductEditionEnum.isNCOEM();
	}
	
	/** 是否为U8OEM版 */
	public static boolean isU8OEM() {
		return ProductEditionEnum.isU8OEM();
	}
	
	/** 判断是否为C-work内部版 */
	public static boolean isCworkInner() {
		return ProductEditionEnum.isCworkInner();
	}
	
	/** 判断是否为C-work外部版 */
	public static boolean isCworkOuter() {
		return ProductEditionEnum.isCworkOuter();
	}
	
}
