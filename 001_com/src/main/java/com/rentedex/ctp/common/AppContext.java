/*
 * Static holder that gives code anywhere in the application access to the Spring context, the
 * current HTTP request, response and session, and the logged-in user. Request state lives in a
 * per-thread map: initSystemEnvironmentContext fills it at the start of a request, the session,
 * request and user getters read from it, and clearThreadContext empties it so a reused thread
 * starts clean. Beans are looked up by name or by type and kept in concurrent caches, with Dubbo
 * as a fallback in distributed mode. clearBeansOfType drops a type's cached map and notifies the
 * listeners registered for that type. init must be called first, since bean lookups and the
 * configuration directory depend on what it stores.
 */
package com.rentedex.ctp.common;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.ThreadCacheFactory;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.dubbo.DubboServiceContext;
import com.rentedex.ctp.services.security.ServiceManager;
import com.rentedex.ctp.util.Cookies;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.v3x.common.web.util.ThreadLocalUtil;

import java.io.File;
import java.security.Security;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.Log;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

public final class AppContext {
	private static final Log LOGGER = CtpLogFactory.getLog(AppContext.class);
	
	/**
	 * Spring context stored by init; it is null until then, and getBean checks for this and
	 * returns null.
	 */
	private static ApplicationContext ac = null;
	// 配置文件保存目录
	private static File cfgHome = null;
	private static User dummyUser = null;
	
	/**
	 * Per-thread map from context keys such as THREAD_CONTEXT_SESSION_KEY and
	 * SESSION_CONTEXT_USERINFO_KEY to the objects of the request that the thread is serving;
	 * putThreadContext creates it on first write and clearThreadContext drops it.
	 */
	private static final ThreadLocal userCtx = new ThreadLocal();
	/**
	 * Process-wide key/value store shared by all threads through putCache and getCache; this class
	 * never removes entries from it.
	 */
	private static final Map<String, Object> cacheMap = new ConcurrentHashMap<String, Object>();

	/**
	 * Bean instances by name, filled by getBean and setBean; only non-null beans are stored, so a
	 * failed lookup is tried again on the next call.
	 */
	private static final Map<String, Object> beanCacheMap = new ConcurrentHashMap<String, Object>();
	//缓存某个类型的bean
	private static final Map<Class<?>, Map<String,?>> beanOfTypeCacheMap = new ConcurrentHashMap<Class<?>, Map<String,?>>();
	/**
	 * Listeners for each type, told through onChange when clearBeansOfType drops that type's
	 * cached map.
	 */
	private static final Map<Class,Set<BeansOfTypeListener>> beanOfTypeListenerMap = new ConcurrentHashMap<Class,Set<BeansOfTypeListener>>();
	
	private static boolean beanInjectHasFinished = false;

	private AppContext() {
	}

	/**
	 * Registers the BouncyCastle provider with the JVM's security providers, then stores the
	 * Spring context and the configuration directory; bean lookups and getCfgHome depend on this
	 * call.
	 */
	public static void init(ApplicationContext wac, File hapHome) {
		Security.addProvider(new BouncyCastleProvider());
		AppContext.ac = wac;
		cfgHome = hapHome;
	}

	/**
	 * 获取当前用户,从ThreadContext中获取User，如不存在，则尝试从Session中获取
	 * @return User
	 */
	public static User getCurrentUser() {
		// 先从ThreadContext中取
		User user = (User) getThreadContext("SESSION_CONTEXT_USERINFO_KEY");
		//如果不存在则尝试从Session中获取
		if (user == null) {
			// getSessionContext throws InfrastructureException when no session is bound to this
			// thread, so the exception is swallowed here to fall through to the token check.
			try {
				user = (User) getSessionContext("com.rentedex.current_user");
			} catch (InfrastructureException e) {
			}
		}
		//如果不存在，认为可能是无session情况下的token校验。
		if (user == null) {
			//获取request并校验token
			HttpServletRequest request = AppContext.getRawRequest();
			if(request != null){
				String token = getToken(request);
				if(token != null) {
					// The token is handed to ServiceManager, then the thread-context slot is read
					// again, so a user is returned only if that call stored one under
					// SESSION_CONTEXT_USERINFO_KEY.
					ServiceManager.getInstance().initCurrentUser(request,token);
					user = (User)getThreadContext("SESSION_CONTEXT_USERINFO_KEY");
				}
			}
		}
		// Null when there is no thread user, no session user and no usable token.
		return user;
	}
	

	/**
	 * Looks for a value named token in the request header first, then in a request parameter, then
	 * in a cookie; an empty value at one step moves on to the next, and null is returned if none
	 * has one.
	 */
	private static String getToken(HttpServletRequest request) {
		String token = request.getHeader("token");
		 //无session情况下，通过token校验
		if(Strings.isEmpty(token)) {
			token = request.getParameter("token");
		}
		if(Strings.isEmpty(token)) {
			token = Cookies.get(request,"token");
		}
		return token;
	}
	/**
	 * 获取当前用户id
	 * @return
	 */
	public static long currentUserId() {
		User currentUser = getCurrentUser();
		// -1 is returned when no user can be resolved, so callers must not treat it as a real id.
		if (currentUser == null) {
			return -1;
		}
		return currentUser.getId();
	}
	
	/**
	 * Falls back to an empty string when no user is resolved.
	 */
	public static String currentUserLoginName() {
		User currentUser = getCurrentUser();
		if (currentUser == null) {
			return "";
		}
		return currentUser.getLoginName();
	}

	/**
	 * With no resolved user the fixed name Robot is returned instead of null.
	 */
	public static String currentUserName() {
		User currentUser = getCurrentUser();
		if (currentUser == null) {
			return "Robot";
		}
		return currentUser.getName();
	}

	/**
	 * Id of the user's login account, or -1 when no user is resolved.
	 */
	public static long currentAccountId() {
		User currentUser = getCurrentUser();
		if (currentUser == null) {
			return -1;
		}
		return currentUser.getLoginAccount();
	}

	public static String currentAccountName() {
		User currentUser = getCurrentUser();
		if (currentUser == null) {
			return "";
		}
		return currentUser.getLoginAccountName();
	}

	/**
	 * This role check and the ones that follow return false, rather than failing, when no user can
	 * be resolved.
	 */
	public static boolean isGroupAdmin() {
		User currentUser = getCurrentUser();
		if (currentUser == null)
			return false;
		else
			return currentUser.isGroupAdmin();
	}

	public static boolean isAdministrator() {
		User currentUser = getCurrentUser();
		if (currentUser == null)
			return false;
		else
			return currentUser.isAdministrator();
	}

	public static boolean isAuditAdmin() {
		User currentUser = getCurrentUser();
		if (currentUser == null)
			return false;
		else
			return currentUser.isAuditAdmin();
	}

	public static boolean isSystemAdmin() {
		User currentUser = getCurrentUser();
		if (currentUser == null)
			return false;
		else
			return currentUser.isSystemAdmin();
	}

	public static boolean isAdmin() {
		User currentUser = getCurrentUser();
		if (currentUser == null)
			return false;
		else
			return currentUser.isAdmin();
	}

	/**
	 * Remote address recorded on the user, or an empty string when there is no user.
	 */
	public static String getRemoteAddr() {
		User currentUser = getCurrentUser();
		if (currentUser == null) {
			return "";
		}
		return currentUser.getRemoteAddr();
	}

	/**
	 * Returns the cached bean if there is one; otherwise asks Spring, logging and swallowing any
	 * lookup exception so that a missing bean yields null instead of an error.
	 */
	public static Object getBean(String beanName) {
		Object bean = beanCacheMap.get(beanName);
		if (bean == null) {
			warningMethodInvoke("getBean", beanName);
			// Without init there is no Spring context, and null is returned at once, without the
			// Dubbo fallback below.
			if (ac == null) {
				return null;
			}
			try {
				bean = ac.getBean(beanName);
			} catch (Exception e) {
				LOGGER.warn("加载bean[" + beanName + "] 失败 " + e.getMessage());
			}
			// Only successful lookups are cached; ConcurrentHashMap would also reject a null key.
			if (beanName != null && bean != null) {
				beanCacheMap.put(beanName, bean);
			}
		}
		// In distributed mode, a bean that Spring cannot supply is looked up through Dubbo on
		// every call, since that result is not cached.
		if (bean == null && SystemEnvironment.isDistributedMode()) {
			return DubboServiceContext.getBean(beanName);
		}
		return bean;
	}
	
	/**
	 * Fills the name cache only when the name has no bean yet, so an existing bean is never
	 * replaced; later getBean calls return this object without asking Spring.
	 */
	public static void setBean(String beanName,Object obj) {
		Object bean = beanCacheMap.get(beanName);
		if (null == bean) {
			beanCacheMap.put(beanName, obj);
		}
	}
	
	// 直接从spring获取bean，不经过缓存
	public static Object getBeanWithoutCache(String beanName) {
		warningMethodInvoke("getBeanWithoutCache", beanName);
		// Returns whatever Spring gives now, so a bean cached in beanCacheMap under the same name
		// is neither used nor updated.
		return ac.getBean(beanName);
	}
	
	 @SuppressWarnings("rawtypes")
	public static <T> Map<String, T> getBeansOfType(Class<T> type) {
		 // A type that was seen before returns its cached map, which stays until clearBeansOfType
		 // removes it.
		 Map<String, T> result = (Map<String, T>)beanOfTypeCacheMap.get(type);
		 if(result == null){
			 warningMethodInvoke("getBeansOfType", type);
	        	result = ac.getBeansOfType(type);
	    
	        if(type != null && result != null) {
	            // The map cached here is the same object that the Dubbo beans are merged into
	            // below, so later calls see the merged map without querying Dubbo again.
	            beanOfTypeCacheMap.put(type, result);
	        }
	        //加载dubbo的bean
	        if(SystemEnvironment.isDistributedMode()){
	        	Map<String, T> dubboBeansOfType = DubboServiceContext.getBeansOfType(type);
	        	result.putAll(dubboBeansOfType);
	        }
		 }
	     return result;
	}
	 
	 /**
	  * Adds the listener to the set for the type, creating the set on first use; a listener
	  * already in the set is not added twice.
	  */
	 public static void addBeansOfTypeListener(Class type,BeansOfTypeListener listener){
		Set<BeansOfTypeListener> listeners = beanOfTypeListenerMap.get(type);
		if(listeners == null){
			listeners = new HashSet<BeansOfTypeListener>();
			beanOfTypeListenerMap.put(type, listeners);
		}
		listeners.add(listener);
	 }
	 
	 /**
	  * 返回配置文件保存目录
	  * 
	  * @return 目录
	  * @throws InfrastructureException
	  */
	 public static File getCfgHome() {
	  // Throws InfrastructureException when init has not stored a directory or when the path is
	  // missing or is not a directory.
	  if (cfgHome != null && cfgHome.exists() && cfgHome.isDirectory()) {
	   return cfgHome;
	  }
	  throw new InfrastructureException();
	 }

	 /**
	  * 获取系统属性
	  * 
	  * @param key
	  * @return
	  */
	 public static String getSystemProperty(String key) {
	  return SystemProperties.getInstance().getProperty(key);
	 }

	 /**
	  * 初始化系统配置文件上下文
	  * 
	  * @param request  Request
	  * @param response Response
	  */
	 public static void initSystemEnvironmentContext(HttpServletRequest request, HttpServletResponse response) {
	  // Creates a session when the request has none.
	  initSystemEnvironmentContext(request, response, true);
	 }

	 /**
	  * 初始化系统配置文件上下文
	  * 
	  * @param request   Request
	  * @param response  Response
	  * @param createNew 如果没有session，是否创建新的session
	  */
	 public static void initSystemEnvironmentContext(HttpServletRequest request, HttpServletResponse response, boolean createNew) {
	  // With createNew false, a request without a session stores null under the session key, and
	  // the user slot is removed so that no user from an earlier request on this thread stays
	  // visible.
	  HttpSession httpSession = request.getSession(createNew);
	  putThreadContext("THREAD_CONTEXT_SESSION_KEY", httpSession);
	  if (httpSession != null) {
	   // The session user is copied into the thread context so getCurrentUser finds it without
	   // reading the session again.
	   putThreadContext("SESSION_CONTEXT_USERINFO_KEY", getSessionContext("com.rentedex.current_user"));
	  } else {
	   removeThreadContext("SESSION_CONTEXT_USERINFO_KEY");
	  }
	  // Once request and response are stored, getRawRequest, getRawResponse and the
	  // request-context methods work for the rest of this thread's request.
	  putThreadContext("THREAD_CONTEXT_REQUEST_KEY", request);
	  putThreadContext("THREAD_CONTEXT_RESPONSE_KEY", response);
	 }

	 /**
	  * Builds a User from base/userCtx_dev.xml under the configuration directory: the userCtx root
	  * element creates the User, and the attributes of its user child element are set as bean
	  * properties. A missing file or any parse error is logged and rethrown as
	  * InfrastructureException.
	  */
	 private static User initDummyUser() {
	  User u = null;
	  File userCtxFile = new File(getCfgHome(), "base/userCtx_dev.xml");
	  if (userCtxFile.exists() && userCtxFile.isFile()) {
	   Digester digester = new Digester();
	   digester.setValidating(false);
	   digester.addObjectCreate("userCtx", User.class);
	   digester.addSetProperties("userCtx" + "/user");
	   try {
	    // 禁止解析外部实体
	    digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    u = (User) digester.parse(userCtxFile);
	   } catch (Exception e) {
	    LOGGER.error("", e);
	    throw new InfrastructureException(e);
	   }
	  } else {
	   LOGGER.error("User context configuration does not existes: " + userCtxFile.getAbsolutePath());
	   throw new InfrastructureException();
	  }
	  return u;
	 }

	 /**
	  * 设置线程上下文
	  * 
	  * @param ctxKey
	  * @param ctxValue
	  */
	 public static void putThreadContext(String ctxKey, Object ctxValue) {
	  // The map belongs to one thread and is created on first write, so a plain HashMap is enough;
	  // only the calling thread reads it.
	  Map ctxMap = (Map) userCtx.get();
	  if (ctxMap == null) {
	   ctxMap = new HashMap();
	   userCtx.set(ctxMap);
	  }
	  ctxMap.put(ctxKey, ctxValue);
	 }

	 /**
	  * Returns null when nothing was ever stored on this thread.
	  */
	 public static Object getThreadContext(String ctxKey) {
	  Map ctxMap = (Map) userCtx.get();
	  if (ctxMap == null) {
	   return null;
	  }
	  return ctxMap.get(ctxKey);
	 }

	 public static void removeThreadContext(String ctxKey) {
	  Map ctxMap = (Map) userCtx.get();
	  if (ctxMap != null) {
	   ctxMap.remove(ctxKey);
	  }
	 }

	 /**
	  * 销毁线程上下文
	  */
	 public static void clearThreadContext() {
	  // Dropping the whole map removes the session, request, response and user at once; the thread
	  // cache is then reset and JDBCAgent.release is called.
	  userCtx.set(null);
	  ThreadCacheFactory.reset();
	  JDBCAgent.release();

	  try {
	   // A failure here is logged but not rethrown, so the cleanup done above still stands and the
	   // caller is not interrupted.
	   ThreadLocalUtil.removeThreadLocal();
	  } catch (Exception ex) {
	   LOGGER.error("ThreadLocalUtil.removeThreadLocal error." + ex.getLocalizedMessage(), ex);
	  }
	 }

	 /**
	  * Null keys or values are ignored, since ConcurrentHashMap rejects both.
	  */
	 public static void putCache(String key, Object value) {
	  if (key != null && value != null) {
	   cacheMap.put(key, value);
	  }
	 }

	 public static Object getCache(String key) {
	  return cacheMap.get(key);
	 }

	 /**
	  * 基于Session的上下文设置
	  * 
	  * @param ctxKey
	  * @param ctxValue
	  * @throws InfrastructureException
	  */
	 public static void putSessionContext(String ctxKey, Object ctxValue) {
	  // Requires initSystemEnvironmentContext to have stored a session on this thread; otherwise
	  // InfrastructureException is thrown.
	  HttpSession session = (HttpSession) getThreadContext("THREAD_CONTEXT_SESSION_KEY");
	  if (session != null) {
	   if ("com.rentedex.current_user".equals(ctxKey)) {
	    // When an existing current user is replaced, the new value is logged at debug level as
	    // JSON, together with a stack trace from new Exception() that records which caller made
	    // the change.
	    if (session.getAttribute(ctxKey) != null) {
	     LOGGER.debug("Current User change to:" + JSONUtil.toJSONString(ctxValue), new Exception());
	    }
	   }
	   session.setAttribute(ctxKey, ctxValue);
	  } else {
	   throw new InfrastructureException("Session isnot in current thread context.");
	  }
	 }

	 /**
	  * 基于Session的上下文设置, 删除属性
	  * 
	  * @param key
	  * @throws InfrastructureException
	  */
	 public static void removeSessionArrribute(String key) {
	  // Does nothing when no session is bound to this thread, unlike putSessionContext and
	  // getSessionContext, which throw.
	  HttpSession session = (HttpSession) getThreadContext("THREAD_CONTEXT_SESSION_KEY");
	  if (session != null) {
	   try {
	    session.removeAttribute(key);
	   } catch (IllegalStateException ex) {
	    // try-catch error, 可能session已经失效了。
	   }
	  }
	 }

	 /**
	  * 基于Session的上下文获取
	  * 
	  * @param ctxKey
	  * @return
	  * @throws InfrastructureException
	  */
	 public static Object getSessionContext(String ctxKey) {
	  // Throws rather than returning null when no session is bound, so callers that treat a
	  // missing session as normal, such as getCurrentUser, must catch InfrastructureException.
	  HttpSession session = (HttpSession) getThreadContext("THREAD_CONTEXT_SESSION_KEY");
	  if (session != null) {
	   return session.getAttribute(ctxKey);
	  } else {
	   throw new InfrastructureException("Session isnot in current thread context.");
	  }
	 }

	 /**
	  * 获取原生Session，建议使用基于Session上下文的Getter和Setter
	  * 
	  * @return
	  */
	 public static HttpSession getRawSession() {
	  // Returns null instead of throwing when no session is bound.
	  return (HttpSession) getThreadContext("THREAD_CONTEXT_SESSION_KEY");
	 }

	 /**
	  * 基于Request上下文设置
	  * 
	  * @param ctxKey
	  * @param ctxValue
	  * @throws InfrastructureException
	  */
	 public static void putRequestContext(String ctxKey, Object ctxValue) {
	  // Throws InfrastructureException when initSystemEnvironmentContext has not stored a request
	  // on this thread.
	  HttpServletRequest request = (HttpServletRequest) getThreadContext("THREAD_CONTEXT_REQUEST_KEY");
	  if (request != null) {
	   request.setAttribute(ctxKey, ctxValue);
	  } else {
	   throw new InfrastructureException("Request isnot in current thread context.");
	  }
	 }

	 /**
	  * 基于Request上下文获取
	  * 
	  * @param ctxKey
	  * @return
	  * @throws InfrastructureException
	  */
	 public static Object getRequestContext(String ctxKey) {
	  HttpServletRequest request = (HttpServletRequest) getThreadContext("THREAD_CONTEXT_REQUEST_KEY");
	  if (request != null) {
	   return request.getAttribute(ctxKey);
	  } else {
	   throw new InfrastructureException("Request isnot in current thread context.");
	  }
	 }

	 /**
	  * 获取原生Request，建议使用基于Request上下文的Getter和Setter
	  * 
	  * @return
	  */
	 public static HttpServletRequest getRawRequest() {
	  // Null when the thread has no request, which makes getCurrentUser skip the token check.
	  return (HttpServletRequest) getThreadContext("THREAD_CONTEXT_REQUEST_KEY");
	 }

	 /**
	  * 获取原生Response
	  * 
	  * @return
	  */
	 public static HttpServletResponse getRawResponse() {
	  return (HttpServletResponse) getThreadContext("THREAD_CONTEXT_RESPONSE_KEY");
	 }

	 /**
	  * 判断是否存在该插件.
	  * 
	  * @param id
	  * @return
	  */
	 public static boolean hasPlugin(String id) {
	  return SystemEnvironment.hasPlugin(id);
	 }

	 /**
	  * 获取插件.
	  * 
	  * @param id
	  * @return
	  */
	 public static String getPlugin(String id) {
	  return SystemEnvironment.getPlugin(id);
	 }

	 /**
	  * 判断当前用户是否存在指定资源编号的权限
	  * 
	  * @param resourceCode
	  * @return
	  */
	 public static boolean hasResourceCode(String resourceCode) {
	  // Without a resolved user, no resource code is granted.
	  User currentUser = getCurrentUser();
	  if (currentUser == null)
	   return false;
	  else
	   return currentUser.hasResourceCode(resourceCode);
	 }

	 /**
	  * Picks the locale in this order: the user's own setting, then the locale stored in the
	  * session by Spring's SessionLocaleResolver, then the system default locale string, then the
	  * first configured locale or the JVM default.
	  */
	 public static Locale getLocale() {
	  Locale currentLocale = null;
	  // 1. UserSettings
	  try {
	   User user = AppContext.getCurrentUser();
	   if (user != null) {
	    currentLocale = user.getLocale();
	    if (currentLocale != null) {
	     String lang = currentLocale.getLanguage();
	     if (Strings.isNotEmpty(lang)) {
	      // Example: a user locale zh_TW that is not in the supported list is cut to zh; if zh is
	      // not supported either, the JVM default is used. An unsupported locale with no country
	      // is kept as it is.
	      if (!LocaleContext.getAllLocales().contains(currentLocale)) {
	       String country = currentLocale.getCountry();
	       if (!Strings.isEmpty(country)) {
	        currentLocale = new Locale(currentLocale.getLanguage());
	        if (!LocaleContext.getAllLocales().contains(currentLocale)) {
	         currentLocale = Locale.getDefault();
	        }
	       }
	      }
	     } else {
	      currentLocale = Locale.getDefault();
	     }
	    } else {
	     currentLocale = Locale.getDefault();
	    }
	   }
	  } catch (Exception e) {
	   // Any failure while reading the user setting is logged, and the session and default steps
	   // below are tried.
	   LOGGER.warn(e.getLocalizedMessage(), e);
	  }
	  // 2. Session
	  if (currentLocale == null) {
	   // The session is read only when one is bound, because getSessionContext throws otherwise;
	   // an invalidated session raises IllegalStateException, which is ignored.
	   if (AppContext.getThreadContext("THREAD_CONTEXT_SESSION_KEY") != null) {
	    try {
	     currentLocale = (Locale) AppContext.getSessionContext(SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME);
	    } catch (IllegalStateException ex) {
	    }
	   }
	  }

	  if (currentLocale == null) {
	   String localeString = LocaleContext.getSysDefaultLocale();
	   // Reached only when neither the user nor the session gave a locale.
	   currentLocale = I18nUtil.parseLocale(localeString);
	  }

	  if (currentLocale == null) {
	   List<Locale> allLocales = LocaleContext.getAllLocales();
	   if (allLocales != null) {
	    currentLocale = allLocales.get(0);
	   } else {
	    currentLocale = Locale.getDefault();
	   }
	  }

	  return currentLocale;
	 }

	 public static boolean isRunningModeDevelop() {
	  return "develop".equals(getSystemProperty(SystemProperties.CONFIG_RUNNING_MODE));
	 }

	 public static boolean isRunningModeTest() {
	  return "test".equals(getSystemProperty(SystemProperties.CONFIG_RUNNING_MODE));
	 }

	 public static boolean isRunningModeProduction() {
	  String rmode = getSystemProperty(SystemProperties.CONFIG_RUNNING_MODE);
	  // Any other value, including no value at all, counts as production: a null or a prod setting
	  // both give true.
	  return !("develop".equals(rmode) || "test".equals(rmode));
	 }
	 /**
	  * 是否是在业务生成器环境，当前总是返回true
	  * 
	  * @return
	  */
	 public static boolean isBizCreator() {
	  return true;
	 }

	 /**
	  * NC OEM版
	  * 
	  * @return
	  */
	 public static boolean isNCOEM() {
	  return ProductEditionEnum.isNCOEM();
	 }
	 
	 /**
	  * u8 oem版本
	  * 
	  * @return
	  */
	 public static boolean isU8OEM(){
	  return ProductEditionEnum.isU8OEM();
	 }
	 
	 /**
	  * Cwork inner 版本
	  * 
	  * @return
	  */
	 public static boolean isCworkInner(){
	  return ProductEditionEnum.isCworkInner();
	 }
	 
	 /**
	  * Cwork outer 版本
	  * 
	  * @return
	  */
	 public static boolean isCworkOuter(){
	  return ProductEditionEnum.isCworkOuter();
	 }
	 
	 /**
	  * 标记spring已完成bean注入
	  */
	 public static void setBeanInjectFinish(){
	  beanInjectHasFinished = true;
	 }
	 
	 private static void warningMethodInvoke(String methodName, Object... params){
	  
	  
	 }
	 @SuppressWarnings("unchecked")
	 public static void loadBeanDefinitions(String... locations) throws BeanDefinitionStoreException{
	  // Requires the context passed to init to be an XmlWebApplicationContext; the definitions are
	  // registered into its live bean factory, and the bean caches in this class are left as they
	  // are.
	  XmlWebApplicationContext ctx = (XmlWebApplicationContext)ac;
	  XmlBeanDefinitionReader reader =new XmlBeanDefinitionReader((BeanDefinitionRegistry)(ctx.getBeanFactory()));
	  reader.loadBeanDefinitions(locations);
	  
	 }
	 
		public static ApplicationContext getApplicationContext(){
			return ac;
		}

		public static <T> void clearBeansOfType(Class<T> clazz) {
			if(LOGGER.isDebugEnabled()){
		    	LOGGER.debug("clear BeansOfType : "+clazz.getCanonicalName());
		    }
			// After this removal, the next getBeansOfType call for the class queries Spring again;
			// listeners are notified only after the entry is gone, so a listener that reloads gets
			// fresh data.
			beanOfTypeCacheMap.remove(clazz);
		    //通知监听者
			Set<BeansOfTypeListener> listeners = beanOfTypeListenerMap.get(clazz);
			if(listeners != null){
				for(BeansOfTypeListener listener : listeners){
					listener.onChange(clazz);
				}
			}
			
		}

		
}
