/*
 * Holds process-wide static state for a servlet application. This includes the Spring
 * ApplicationContext and configuration directory set by init, a per-thread map holding the current
 * request, response, session and user, and concurrent caches of beans by name and by type. Request
 * handling is meant to call initSystemEnvironmentContext first, so that getRawRequest,
 * getSessionContext and getCurrentUser can find their data, and clearThreadContext last to drop
 * it. getCurrentUser looks for the user in the thread map, then in the session, then through a
 * token taken from the request. The remaining members answer locale, running mode, plugin
 * availability, tenant ids and asynchronous plugin-loading bookkeeping, all from static fields
 * shared by every thread.
 */
package com.rentedex.ctp.common;

import com.rentedex.ctp.cache.GlobalCache;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.dubbo.RefreshInterfaceAfterUpdateAnnotationAware;
import com.rentedex.ctp.multiapp.run.DataSource_MultiAppRun;
import com.rentedex.ctp.services.security.ServiceManager;
import com.rentedex.ctp.tenant.util.TenantUtil;
import com.rentedex.ctp.util.Cookies;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.v3x.common.web.util.ThreadLocalUtil;

import java.io.File;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.digester.Digester;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

/**
 * 表示一个请求的上下文信息
 */
public final class AppContext {
  private static final Log                               LOGGER                           = CtpLogFactory.getLog( AppContext.class );
  /**
   * Assigned only by init. getBean returns null while it is unset, but getBeanWithoutCache,
   * getBeansOfType and loadBeanDefinitions call it directly, so init must have run before they are
   * used.
   */
  private static ApplicationContext                      ac                               = null;
  private static File                                    cfgHome                          = null;
  private static User                                    dummyUser                        = null;
  /**
   * Each thread holds a HashMap of context entries, keyed by strings such as
   * THREAD_CONTEXT_REQUEST_KEY. putThreadContext creates the map lazily and clearThreadContext
   * removes it. Server threads are reused, so entries not cleared at the end of a request stay
   * visible to the next request on the same thread.
   */
  private static final ThreadLocal                       userCtx                          = new ThreadLocal();
  /**
   * General-purpose cache fed by putCache. A ConcurrentHashMap rejects null keys and null values,
   * which is why putCache checks both before storing.
   */
  private static final Map<String, Object>               cacheMap                         = new ConcurrentHashMap<String, Object>();
  /**
   * Maps a bean name to the instance that getBean or setBean stored. Nothing in this class removes
   * entries, so a name keeps resolving to the first instance cached for it.
   */
  private static final Map<String, Object>               beanCacheMap                     = new ConcurrentHashMap<String, Object>();
  /**
   * Caches the map Spring returned for each type. clearBeansOfType empties one type and
   * clearBeanOfTypeCache empties all of them.
   */
  private static final Map<Class<?>, Map<String, ?>>     beanOfTypeCacheMap               = new ConcurrentHashMap<Class<?>, Map<String, ?>>();
  /**
   * Listeners per type, notified by clearBeansOfType after that type's cache entry has been
   * dropped.
   */
  private static final Map<Class, Set<BeansOfTypeListener>> beanOfTypeListenerMap       = new ConcurrentHashMap<Class, Set<BeansOfTypeListener>>();

  private static boolean                                 beanInjectHasFinished            = false;

  /**
   * Read from the JVM system property "asynLoadPlugins". Boolean.parseBoolean yields true only for
   * "true" in any letter case, so a missing or other value leaves it false. setAsynLoadPlugins can
   * change it later.
   */
  private static boolean                                 asynLoadPlugins                  = Boolean.parseBoolean( System.getProperty( "asynLoadPlugins", "false" ) );
  private static Set<String>                             asynLoadSpringFiles              = new HashSet<String>();                                                     //尝试异步加载的Spring配置文件列表，一般都是插件的配置文件
  /**
   * A LinkedHashMap, so initializer names come back in the order they were added. The static block
   * seeds "annotationFactory" with an empty list. getAsynInitializers hands out this map itself,
   * so callers modify the shared state.
   */
  private static Map<String, List<String>>               asynInitializers                 = new LinkedHashMap<String, List<String>>();
  /**
   * Maps an initializer bean name to the name of the bean it must wait for. The static block
   * registers nine such names, each depending on "annotationFactory".
   */
  private static Map<String, String>                     initializeDependencies           = new ConcurrentHashMap<String, String>();

  /**
   * isAsynLoadBean is true for every name not in this set, so while the set is empty every bean
   * counts as asynchronous.
   */
  private static Set<String>                             synLoadBeans                     = new HashSet<String>();
  /**
   * While asynLoadPlugins is on and this flag is still false, addBeansOfTypeListener also
   * registers each listener with RefreshInterfaceAfterUpdateAnnotationAware.
   */
  private static boolean                                 beginAsynLoadPluins              = false;

  /**
   * 默认语言，非套件部署模式下为中文
   */
  private static volatile Locale                  defaultLocale                    = Locale.getDefault();

  /**
   * getCurrentTenantId returns this outside cloud deploy mode. It is null until setDefaultTenantId
   * runs.
   */
  private static String TENANT_ID_DEFAULT = null;// 默认租户ID
  private static Set<String> tenantIds = new HashSet<String>();// 支持的租户列表

  /**
   * Read once at class load from the "system.runningMode" system property. When present it is
   * checked before the configured running mode in the isRunningMode methods.
   */
  private static final String RUN_MODE = System.getProperty("system.runningMode");

  static{
    
    // Registers the annotation-scanning initializer and the beans that must be initialized after
    // it, before any caller reads these maps.
    asynInitializers.put( "annotationFactory", new ArrayList<String>() );
    initializeDependencies.put( "listenEventAnnotationAware", "annotationFactory" );
    initializeDependencies.put( "ajaxAccessAnnotationAware", "annotationFactory" );
    initializeDependencies.put( "NeedlessCheckLoginAnnotationAware", "annotationFactory" );
    initializeDependencies.put( "checkRoleAccessAnnotationAware", "annotationFactory" );
    initializeDependencies.put( "functionAnnotationAware", "annotationFactory" );
    initializeDependencies.put( "refreshInterfaceAfterUpdateAnnotationAware", "annotationFactory" );
    initializeDependencies.put( "notificationAnnotationAware", "annotationFactory" );
    initializeDependencies.put( "aspectAnnotationAware", "annotationFactory" );
    initializeDependencies.put( "ajaxInitializer", "annotationFactory" );
    
    // Outside suite deploy mode the fallback locale is fixed at simplified Chinese instead of the
    // JVM default. getJvmDefaultLocale then returns that value.
    if(!SystemEnvironment.isSuitDeployMode()){
      defaultLocale = Locale.SIMPLIFIED_CHINESE;
    }
  }

  /**
   * 禁用构造函数
   */
  private AppContext() {
  }

  /**
   * 初始化应用环境上下文
   * 
   * @param wac
   *          Spring的应用程序上下文对象
   * @param hapHome
   *          应用程序启动配置文件根路径
   */
  public static void init( ApplicationContext wac , File hapHome) {
	// Adds the Bouncy Castle JCE provider. Security.addProvider leaves the provider list unchanged
	// and returns -1 when a provider with the same name is already installed, so calling init
	// again does not add a duplicate.
	Security.addProvider(new BouncyCastleProvider());  
    ac = wac;
    cfgHome = hapHome;
  }

  /**
   * 取当前用户信息
   * 
   * @return
   */
  public static User getCurrentUser() {
    // 1.优先从threadlocal中拿用户信息,如果有, 跳出,没有往下走
    User user = (User) getThreadContext( "SESSION_CONTEXT_USERINFO_KEY" );
    if( null == user ) {
    // 2. 从session中拿用户信息,如果有, 跳出,没有往下走
      try {
        // An InfrastructureException here is logged only at debug level. The user stays null and
        // the token step below is tried.
        user = (User) getSessionContext("com.rentedex.current_user");
      } catch(InfrastructureException e){
        if(LOGGER.isDebugEnabled()){
          LOGGER.debug(e.getMessage());
        }
      }
    }
    // 3.根据token重置用户信息
    if(null == user){
        final HttpServletRequest request = getRawRequest();
        if (request != null) {
            
            final String token = getToken(request);
            if (token != null) {
                // The user is read back from the thread map under the same key right after this
                // call. The result therefore depends on initCurrentUser having stored it there,
                // and is null if it did not.
                ServiceManager.getInstance().initCurrentUser(request, token);
                user = (User) getThreadContext( "SESSION_CONTEXT_USERINFO_KEY" );
            }
        }
    }
    return user;
  }

  /**
   * Unlike the no-argument version, a token on the given request takes precedence over the session
   * and thread map. Without a token, the user is read from the existing session, and the thread
   * map is brought in line with it.
   */
  public static User getCurrentUser(final HttpServletRequest request) {
      if (request == null) {
          return getCurrentUser();
      }
      
      final String token = getToken(request);
      if (token != null) {
          ServiceManager.getInstance().initCurrentUser(request, token);
          return (User) getThreadContext( "SESSION_CONTEXT_USERINFO_KEY" );
      }
      
      // getSession(false) returns null instead of creating a session, so anonymous requests get
      // null without a new session being started.
      final HttpSession session = request.getSession(false);
      if (session == null) {
          LOGGER.debug("getCurrentUser session is null for request " + request);
          return null;
      }
      final User user = (User) session.getAttribute("com.rentedex.current_user");
      if (user != null) {
          // Missing thread entries are filled from the session. A thread user whose id differs is
          // replaced: for example, a thread map holding user id 5 with a session user id 7 ends up
          // holding 7.
          if (getThreadContext("THREAD_CONTEXT_SESSION_KEY") == null) {
              LOGGER.debug("getCurrentUser thread local session is null");
              putThreadContext("THREAD_CONTEXT_SESSION_KEY", session);
          }
          if (getThreadContext("SESSION_CONTEXT_USERINFO_KEY") == null) {
              LOGGER.debug("getCurrentUser thread local user is null");
              putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
          } else {
              final User user1 = (User) getThreadContext("SESSION_CONTEXT_USERINFO_KEY");
              if (user1 != null && !user1.getId().equals(user.getId())) {
                  LOGGER.debug("getCurrentUser thread local user " + user1.getId() + " not equals session user " + user.getId());
                  putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
              }
          }
      }
      return user;
  }

  /**
   * 更新线程及Session中的当前用户信息
   * @param user
   */
  public static void updateCurrentUser(User user){
	  // The thread map is written first. putSessionContext does nothing when no session is bound
	  // to the thread, and in that case only the thread copy changes.
	  AppContext.putThreadContext( "SESSION_CONTEXT_USERINFO_KEY", user );
      AppContext.putSessionContext("com.rentedex.current_user", user);
  }
  
  /**
   * Sources are checked in order: header, then query or form parameter, then cookie, all named
   * "token". The first one for which Strings.isEmpty is false wins, and the result is null or
   * empty when none supplies a token.
   */
  private static String getToken(final HttpServletRequest request) {
      String token = request.getHeader("token");
      if (Strings.isEmpty(token)) {
          token = request.getParameter("token");
      }
      if (Strings.isEmpty(token)) {
          token = Cookies.get(request, "token");
      }
      return token;
  }
  
  /**
   * 获取当前登录用户的用户ID
   * 
   * @return
   */
  public static long currentUserId() {
    // Every current-user shortcut below resolves the user through getCurrentUser, which may create
    // the user from a token. Each returns its own sentinel when there is no user; here that is -1.
    final User currentUser = getCurrentUser();
    if( null == currentUser ) {
      return -1;
    }
    return currentUser.getId();
  }

  /**
   * 获取当前登录用户的登录名
   * 
   * @return
   */
  public static String currentUserLoginName() {
    final User currentUser = getCurrentUser();
    if( null == currentUser ) {
      return "";
    }
    return currentUser.getLoginName();
  }

  /**
   * 获取当前登录用户的姓名
   * 
   * @return
   */
  public static String currentUserName() {
    final User currentUser = getCurrentUser();
    if( null == currentUser ) {
      // The fallback name is "Robot", unlike the login name and account name, which fall back to
      // an empty string.
      return "Robot";
    }
    return currentUser.getName();
  }

  /**
   * 获取当前用户所在单位或团体的标识
   * 
   * @return
   */
  public static long currentAccountId() {
    // The account id is the user's login account, so a user working under another account reports
    // the account they logged in with.
    final User currentUser = getCurrentUser();
    if( null == currentUser ) {
      return -1;
    }
    return currentUser.getLoginAccount();
  }

  /**
   * 获取当前用户所在单位或团体的姓名
   * 
   * @return
   */
  public static String currentAccountName() {
    final User currentUser = getCurrentUser();
    if( null == currentUser ) {
      return "";
    }
    return currentUser.getLoginAccountName();
  }

  /**
   * 获取当前用户所在团体管理员的标识 对于单位管理员，本处为false
   * 
   * @return
   */
  public static boolean isGroupAdmin() {
    // All the admin checks below return false when there is no user and otherwise pass through the
    // User flag unchanged.
    final User currentUser = getCurrentUser();
    if( null == currentUser ) {
      return false;
    }
    return currentUser.isGroupAdmin();
  }

  /**
   * 获取当前用户的管理员标识，包括所有单位及单位管理员，不包括团体管理员
   * 
   * @return
   */
  public static boolean isAdministrator() {
    final User currentUser = getCurrentUser();
    if( null == currentUser ) {
      return false;
    }
    return currentUser.isAdministrator();
  }

  /**
   * 是内部审计管理员
   * @return
   */
  public static boolean isAuditAdmin(){
      final User currentUser = getCurrentUser();
      if( null == currentUser ) {
          return false;
      }
      return currentUser.isAuditAdmin();
  }
  
  /**
   * 获取当前用户的系统管理员标识
   * 
   * @return
   */
  public static boolean isSystemAdmin() {
    final User currentUser = getCurrentUser();
    if( null == currentUser ) {
      return false;
    }
    return currentUser.isSystemAdmin();
  }

  /**
   * 获取当前用户的所有类型管理员标识
   * 
   * @return
   */
  public static boolean isAdmin() {
    final User currentUser = getCurrentUser();
    if( null == currentUser ) {
      return false;
    }
    return currentUser.isAdmin();
  }

  /**
   * 获取当前用户访问客户端的IP地址
   * 
   * @return
   */
  public static String getRemoteAddr() {
    final User currentUser = getCurrentUser();
    if( null == currentUser ) {
      return "";
    }
    return currentUser.getRemoteAddr();
  }


  /**
   * 根据Bean ID取得Spring Context中定义的Bean
   * 
   * @param beanName
   *          给定的ID
   * @return 缓存或配置的Bean
   */
  public static Object getBean( String beanName ) {
    // Looks in the name cache first and falls back to Spring. An exception from Spring is logged
    // at warn level and null is returned. Null results are not cached, so a later call tries
    // Spring again.
    Object bean = beanCacheMap.get( beanName );
    
    if( bean == null ) {
      warningMethodInvoke( "getBean", beanName );
      if (ac == null) return null;
      try{
        bean = ac.getBean( beanName );
      }catch(Exception e){
        LOGGER.warn("加载bean[" + beanName + "] 失败 "+e.getMessage());
      }
      if( beanName != null && bean != null) {
        beanCacheMap.put( beanName, bean );
      }
    }
    return bean;
  }
  
  /**
   * 临时缓存，用来保存一些数据
   * @param beanName
   * @param obj
   */
  public static void setBean(String beanName, Object obj){
      // Stores only when no entry exists for the name, so an existing cached bean is never
      // replaced by this method.
      if(null==beanCacheMap.get(beanName)){
          beanCacheMap.put(beanName, obj);
      }
  }

  /**
   * Skips the cache in both directions and lets Spring's exception reach the caller.
   */
  public static Object getBeanWithoutCache( String beanName ) {
    warningMethodInvoke( "getBeanWithoutCache", beanName );
    return ac.getBean( beanName );
  }

  /**
   * 根据Bean接口或者父类，取得Spring Context中定义的Bean
   * 
   * @param type
   * @return
   */

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static <T> Map<String, T> getBeansOfType( Class<T> type ) {
    // The first lookup per type is cached until clearBeansOfType or clearBeanOfTypeCache. Beans
    // registered later, for example through loadBeanDefinitions, stay invisible here until then.
    // Every caller shares the same cached map instance.
    Map<String, T> result = (Map<String, T>) beanOfTypeCacheMap.get( type );
    if( result == null ) {
      warningMethodInvoke( "getBeansOfType", type );
      // 表示该type存在于Spring Context中,需缓存
      result = ac.getBeansOfType( type );
      if( type != null && result != null) {
        beanOfTypeCacheMap.put( type, result );
      }
    }
    return result;
  }
  
  /**
   * Listeners go into a copy-on-write set so that clearBeansOfType can iterate over it while other
   * threads add to it.
   */
  public static void addBeansOfTypeListener(final Class type, final BeansOfTypeListener listener){
    Set<BeansOfTypeListener> listeners = beanOfTypeListenerMap.get(type);
    if(listeners == null){
      listeners = new CopyOnWriteArraySet<BeansOfTypeListener>();
      beanOfTypeListenerMap.put(type, listeners);
    }
    listeners.add(listener);
    if(asynLoadPlugins && !beginAsynLoadPluins){
      RefreshInterfaceAfterUpdateAnnotationAware.addAsynRefreshBeansOfTypeListener(type, listener);
    }
  }

  /**
   * 取得应用程序启动配置文件根路径
   * 
   * @return
   */
  public static File getCfgHome() {
    // Returns the directory only if it was set and exists as a directory. Otherwise, including
    // before init, it throws InfrastructureException.
    if( cfgHome != null && cfgHome.exists() && cfgHome.isDirectory() ) {
      return cfgHome;
    }
    throw new InfrastructureException();
  }

  /**
   * 根据属性Key(路径)取得系统属性值
   * 
   * @param key
   * @return
   */
  public static String getSystemProperty( String key ) {
    return SystemProperties.getInstance().getProperty( key );
  }


  /**
   * 放入当前用户上下文信息
   * 
   * @param ctxKey
   *          当前用户上下文Key
   * @param ctxValue
   *          当前用户上下文Value
   */
  public static void putThreadContext( String ctxKey, Object ctxValue ) {
    // The per-thread map is created on first write, so reads before any write see no map and
    // return null.
    Map ctxMap = (Map) userCtx.get();
    if( ctxMap == null ) {
      ctxMap = new HashMap();
      userCtx.set( ctxMap );
    }
    ctxMap.put( ctxKey, ctxValue );    
  }

  /**
   * 获取用户上下文信息
   * 
   * @param ctxKey
   *          上下文KEY
   * @return
   */
  public static Object getThreadContext( String ctxKey ) {
    return getThreadContext( ctxKey, null );
  }

  /**
   * A key mapped to null counts as absent and yields defaultVal.
   */
  private static Object getThreadContext( String ctxKey, Object defaultVal ) {
    Map ctxMap = (Map) userCtx.get();
    if( ctxMap == null ) {
      return defaultVal;
    }
    Object val = ctxMap.get( ctxKey );
    return val == null ? defaultVal : val;
  }

  /**
   * 根据Key移除当前用户上下文信息
   * 
   * @param ctxKey
   *          当前用户上下文Key
   */
  public static void removeThreadContext( String ctxKey ) {
    Map ctxMap = (Map) userCtx.get();
    if( ctxMap != null ) {
      ctxMap.remove( ctxKey );
    }
  }

  /**
   * 删除当前用户上下文信息，解除与当前线程实例的关联
   */
  public static void clearThreadContext() {
    // Drops the whole thread map first, then releases JDBCAgent's per-thread resources and other
    // thread locals. A failure in the last step is logged, not rethrown, so the caller's request
    // finishes normally.
    userCtx.remove();
    JDBCAgent.release();
    try{
      ThreadLocalUtil.removeThreadLocal();
    }catch(Exception e){
      LOGGER.error("ThreadLocalUtil.removeThreadLocal error."+e.getLocalizedMessage(),e);
    }
  }

  public static void putCache( String key, Object value ) {
    if( key != null && value != null ) {
      cacheMap.put( key, value );
    }
  }

  public static Object getCache( String key ) {
    return cacheMap.get( key );
  }

   /**
   * 往用户session中放置实例
   * 
   * @param ctxKey
   * @param ctxValue
   */
  public static void putSessionContext(String ctxKey, Object ctxValue) {
    
    // Does nothing when no session is bound to the thread, unlike putRequestContext, which throws.
    // When an existing current-user attribute is replaced, the debug log carries the new value as
    // JSON and a fresh Exception, so the caller's stack trace is recorded.
    final HttpSession session = (HttpSession)getThreadContext("THREAD_CONTEXT_SESSION_KEY");
    if (session != null) {
        if("com.rentedex.current_user".equals(ctxKey)){
            if(session.getAttribute(ctxKey) != null){
                LOGGER.debug("Current User change to:"+JSONUtil.toJSONString(ctxValue), new Exception());
            }
        }
        session.setAttribute(ctxKey, ctxValue);
        return;
    }
  }
  
  /**
   * 从当前线程的Session中移除属性
   * 
   * @param key
   */
 public static void removeSessionArrribute(String key) {
   
   // An IllegalStateException, which an invalidated session throws, is swallowed. Removing an
   // attribute therefore never fails for the caller.
   final HttpSession session = (HttpSession)getThreadContext("THREAD_CONTEXT_SESSION_KEY");
   if (session != null) {
       try{
           session.removeAttribute(key);
       }catch(IllegalStateException e){}
       
       return;
   }
 }
 /**
  * 获取HttpServletRequest中的cookie
  * @param httpServletRequest
  * @return
  */
 public static List<String> getJSessionIdsInCookie(HttpServletRequest httpServletRequest){
   // Cookie names are trimmed and compared without regard to case, and blank values are skipped. A
   // request can carry several cookies with this name, so every remaining value is returned in
   // request order. With no request or no cookies the list is empty.
   List<String> result = new ArrayList<String>();
   
   if(httpServletRequest!=null){
     Cookie[] cookie = httpServletRequest.getCookies();
     
     if(cookie!=null){
       for (int i = 0; i < cookie.length; i++) {
         
         if("JSESSIONID".equalsIgnoreCase(cookie[i].getName().trim()) && StringUtils.isNotBlank(cookie[i].getValue())){
           result.add(cookie[i].getValue());
         }
       }
     }
   }
   
   return result;
 }
 
 /**
  * 判断cookie中,是否有值为JSESSIONID的cookie
  * @return
  */
 public static boolean hasJSessionIdInCookie(){
   // Uses the same matching rule against the thread's request and stops at the first match. It
   // returns false when no request is bound.
   HttpServletRequest httpServletRequest = AppContext.getRawRequest();
   if(httpServletRequest!=null){
     Cookie[] cookie = httpServletRequest.getCookies();
     
     if(cookie!=null){
       for (int i = 0; i < cookie.length; i++) {
         
         if("JSESSIONID".equalsIgnoreCase(cookie[i].getName().trim()) 
             && StringUtils.isNotBlank(cookie[i].getValue())){
           return true;
         }
       }
     }
   }
  return false;
 }

 /**
   * 从用户session中取得实例
   * 
   * @param key
   * @return
   */
  public static Object getSessionContext( String key ) {
    // Returns null both when no session is bound and when the attribute is missing, so callers
    // cannot tell these cases apart.
    final HttpSession session = (HttpSession) getThreadContext( "THREAD_CONTEXT_SESSION_KEY" );
    if( session != null ) {
      return session.getAttribute( key );
    }
    return null;
  }

  /**
   * 取得当前线程中用户的session
   * 
   * @return
   */
  public static HttpSession getRawSession() {
    return (HttpSession) getThreadContext( "THREAD_CONTEXT_SESSION_KEY" );
  }

  /**
   * 往请求Request中放置实例
   * 
   * @param ctxKey
   * @param ctxValue
   */
  public static void putRequestContext( String ctxKey, Object ctxValue ) {
    // Throws when the thread has no request, for example on a thread never passed through
    // initSystemEnvironmentContext. Reads through getRequestContext fail the same way.
    final HttpServletRequest request = (HttpServletRequest) getThreadContext( "THREAD_CONTEXT_REQUEST_KEY" );
    if( request != null ) {
      request.setAttribute( ctxKey, ctxValue );
      return;
    }
    throw new InfrastructureException( "Request isnot in current thread context." );
  }

  /**
   * 从HttpRequest取得缓存的实例对象
   * 
   * @param ctxKey
   * @return
   */
  public static Object getRequestContext( String ctxKey ) {
    final HttpServletRequest request = (HttpServletRequest) getThreadContext( "THREAD_CONTEXT_REQUEST_KEY" );
    if( request != null ) {
      return request.getAttribute( ctxKey );
    }
    throw new InfrastructureException( "Request isnot in current thread context." );
  }

  /**
   * 取得当前附在线程的Request对象
   * 
   * @return
   */
  public static HttpServletRequest getRawRequest() {
    return (HttpServletRequest) getThreadContext( "THREAD_CONTEXT_REQUEST_KEY" );
  }

  /**
   * 取得当前附在线程的Response对象
   * 
   * @return
   */
  public static HttpServletResponse getRawResponse() {
    return (HttpServletResponse) getThreadContext( "THREAD_CONTEXT_RESPONSE_KEY" );
  }

  /**
   * 检查是否包含指定的插件。
   * 
   * @param id
   *          插件编号
   * @return 插件未在配置中被禁用且系统中声明了该插件时返回true，否则返回false。
   */
  public static boolean hasPlugin( String id) {
    // The "disabled_ids" item of "disabled_plugin" is split on commas and matched exactly, without
    // trimming. For example, "a, b" disables "a" but not "b", because the second entry is " b".
    // Any error here is logged and the check falls through to SystemEnvironment.
    try {
      ConfigManager configManager = (ConfigManager)getBean("configManager");
      if(configManager != null){
        ConfigItem item = configManager.getConfigItem("disabled_plugin", "disabled_ids");
        if(item != null){
          String configValue = item.getConfigValue();
          if(configValue != null){
            List<String> values = Arrays.asList(configValue.split(","));
            if(values.contains(id)){
                return false;
            }
          }
        }
      }
    } catch (Exception e) {
      LOGGER.error("", e);
    }
    
    return SystemEnvironment.hasPlugin(id);
  }
  /**
   * 根据插件编号取得插件信息
   * 
   * @param id
   *          插件编号
   * @return
   */
  public static String getPlugin( String id ) {
	  return SystemEnvironment.getPlugin(id);
  }

  /**
   * 检查用户是否拥有编号为...的授权
   * 
   * @param resourceCode
   * @return
   */
  public static boolean hasResourceCode( String resourceCode ) {
    final User currentUser = getCurrentUser();
    if( null == currentUser ) {
      return false;
    }
    return currentUser.hasResourceCode( resourceCode );
  }

  public static Locale getLocale() {
    
    Locale currentLocale = getUserLocale();
    
    // getUserLocale has already run at this point, which may have resolved the user from a token.
    // Outside suite deploy mode the answer is nevertheless always simplified Chinese.
    if(!SystemEnvironment.isSuitDeployMode()){
      return Locale.SIMPLIFIED_CHINESE;
    }
    // 从Session中取语言
    if (currentLocale == null && getThreadContext("THREAD_CONTEXT_SESSION_KEY") != null) {
        try {
            currentLocale = (Locale) getSessionContext(SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME);
        } catch (IllegalStateException e) {
            
        }
    }
    //第三步尝试从cookie中取返回语言
    if(currentLocale == null && !SystemEnvironment.isSuitDeployMode()){
        HttpServletRequest request = AppContext.getRawRequest();
        if(request != null){
        // 首先从Cookie中判断是否已经切换了其他的语言
            Cookie[] cookies = request.getCookies();
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    if ( "login_locale".equals(cookie.getName())) {
                        try {
                            currentLocale = LocaleContext.parseLocale(cookie.getValue());
                            LocaleContext.setLocale( AppContext.getRawRequest(), currentLocale );
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    }
                }
            }
        }
    }
    
    //第四步：管理员设置的系统语言
    if(currentLocale==null){
        // Falls back to the system default locale configured by an administrator, parsed from its
        // string form.
        String localeString = LocaleContext.getSysDefaultLocale();
        currentLocale = I18nUtil.parseLocale(localeString);
    }
    
    if(currentLocale==null){//兜底
        if(!SystemEnvironment.isSuitDeployMode()){
            return Locale.SIMPLIFIED_CHINESE;
        }
        // As a last resort, uses the first configured locale, or defaultLocale when LocaleContext
        // has no list.
        List<Locale> allLocales = LocaleContext.getAllLocales();
        if(allLocales!=null){ 
            currentLocale=allLocales.get(0);
        }else{
            currentLocale = AppContext.getJvmDefaultLocale();
        }
    }
    return currentLocale;
  }
  
  
    /**
     * Returns null when there is no user. Worked example: a user locale zh_TW that is not
     * configured is reduced to language-only zh; if zh is not configured either, defaultLocale is
     * used. An unconfigured locale without a country is kept as it is. A missing locale or an
     * empty language uses the system-set default. An exception is logged and whatever value had
     * been reached is returned.
     */
    private static Locale getUserLocale() {
        Locale currentLocale = null;
        try {
            User user = getCurrentUser();
            if(user!=null){
                currentLocale = user.getLocale();
                if (currentLocale != null) {
                    
                    String lang = currentLocale.getLanguage();
                    if(Strings.isNotEmpty(lang)){
                        if(!LocaleContext.getAllLocales().contains(currentLocale)){
                            String country = currentLocale.getCountry();
                            if(!Strings.isEmpty(country)){
                                currentLocale = new Locale(currentLocale.getLanguage());
                                if(!LocaleContext.getAllLocales().contains(currentLocale)){
                                    currentLocale = AppContext.getJvmDefaultLocale();
                                }
                            }
                        }
                    }else{
                        if(LOGGER.isDebugEnabled()){
                            LOGGER.debug("locale缺失lang，采用系统国际化处理：" + currentLocale);
                        }
                        currentLocale = LocaleContext.getSysSetDefaultLocale();
                    }
                } else {
                    currentLocale = LocaleContext.getSysSetDefaultLocale();
                }
            }
        } catch (Exception e) {
            LOGGER.warn(e.getLocalizedMessage(), e);
        }
        return currentLocale;
    
    }


  /**
   * 需保证可用，兜底，不处理默认
   * @return
   */
  private static Locale getJvmDefaultLocale(){
      // Yields the JVM default captured at class load, or simplified Chinese outside suite deploy
      // mode.
      return AppContext.defaultLocale;
  }
 

  /**
   * 是否是应用的开发模式
   * 
   * @return
   */
  public static boolean isRunningModeDevelop() {
      // A RUN_MODE of "dev" decides at once. Any other RUN_MODE, including "test", still falls
      // through to the configured value, which must read "develop".
      if("dev".equals(RUN_MODE)){
          return true;
      }
      return "develop".equals( getSystemProperty( SystemProperties.CONFIG_RUNNING_MODE ) );
  }

  /**
   * 是否是应用的测试模式
   * 
   * @return
   */
  public static boolean isRunningModeTest() {
      if("test".equals(RUN_MODE)){
          return true;
      }
      return "test".equals( getSystemProperty( SystemProperties.CONFIG_RUNNING_MODE ) );
  }

  /**
   * 是否是应用的生产模式
   * 
   * @return
   */
  public static boolean isRunningModeProduction() {
      // When RUN_MODE is set, any value other than "dev" or "test", such as "prod", counts as
      // production. Otherwise the configured value decides, and a missing value also counts as
      // production.
      if(!Strings.isEmpty(RUN_MODE)){
          return !"dev".equals(RUN_MODE) && !"test".equals(RUN_MODE);
      }
      String rmode = getSystemProperty( SystemProperties.CONFIG_RUNNING_MODE );
    return !"develop".equals( rmode ) && !"test".equals( rmode );
  }

  /**
   * 初始化用户上下文环境
   * 
   * @param request
   *          HttpServletRequest实例对象
   * @param response
   *          HttpServletResponse实例对象
   */
  public static void initSystemEnvironmentContext(HttpServletRequest request, HttpServletResponse response) {
      // Passes true, so a session is created when the request has none.
      initSystemEnvironmentContext(request, response, true);
  }
  public static void initSystemEnvironmentContext( HttpServletRequest request, HttpServletResponse response, boolean session ) {
    // 设置用户session信息
    final HttpSession httpSession = request.getSession( session );
    putThreadContext( "THREAD_CONTEXT_SESSION_KEY", httpSession );
    if (httpSession != null) {
        // Copies the session user into the thread map, so getCurrentUser finds it without reading
        // the session again. A session without a user stores null, which reads as absent.
        putThreadContext("SESSION_CONTEXT_USERINFO_KEY", getSessionContext("com.rentedex.current_user"));
    } else {
        // 没有session时，清除线程中的用户信息
        removeThreadContext("SESSION_CONTEXT_USERINFO_KEY");
    }
    // Request and response are stored last and replace any values left on the thread.
    putThreadContext( "THREAD_CONTEXT_REQUEST_KEY", request );
    putThreadContext( "THREAD_CONTEXT_RESPONSE_KEY", response );
  }

  /**
   * 当系统处于开发模式时，取得当前用户上下文环境
   * 
   * @return
   */
  private static User initDummyUser() {
    // Builds a User from base/userCtx_dev.xml under the configuration home. Digester creates the
    // User at the root element userCtx and sets bean properties from the attributes of its user
    // child. A missing file, a parse error or an invalid configuration home ends in
    // InfrastructureException.
    User u = null;
    final File userCtxFile = new File( getCfgHome(), "base/userCtx_dev.xml" );
    if( userCtxFile.exists() && userCtxFile.isFile() ) {
      //Define the Digester rules
      Digester digester = new Digester();
      digester.setValidating( false );
      digester.addObjectCreate( "userCtx", User.class );
      digester.addSetProperties( "userCtx/user" );

      try {
        // 不解析外部实体
        digester.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        digester.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        u = (User) digester.parse( userCtxFile );
      } catch(Exception e) {
        LOGGER.error( "", e );
        throw new InfrastructureException( e );
      }
    } else {
      LOGGER.error( "User context configuration does not existes: " + userCtxFile.getAbsolutePath() );
      throw new InfrastructureException();
    }
    return u;
  }


  /**
   * 判断是否是业务创建者
   * 
   * @return
   */
  public static boolean isBizCreator() {
    // Returns true for every caller, regardless of the current user.
    return true;
  }

  /**
   * 是否是NC-OEM版本
   * 
   * @return 
   */
  public static boolean isNCOEM(){
	  // The edition checks below delegate directly to ProductEditionEnum, and nothing is cached
	  // here.
	  return ProductEditionEnum.isNCOEM();
  }
  /**
   * 是否是U8-OEM版本
   * 
   * @return 
   */
  public static boolean isU8OEM(){
    return ProductEditionEnum.isU8OEM();
  }
  
  /**
   * 判断是否是内网版
   */
  public static boolean isCworkInner(){
    return ProductEditionEnum.isCworkInner();
  }
  
  /**
   * 判断是否是外网版
   */
  public static boolean isCworkOuter(){
    return ProductEditionEnum.isCworkOuter();
  }
 
  public static void setBeanInjectFinish(){
    beanInjectHasFinished = true;
  }
 
  // 预留的方法调用告警钩子，当前不做处理
  private static void warningMethodInvoke(String methodName,Object... params){
  }
  
  /**
   * 动态加载bean配置文件
   */
  public static void loadBeanDefinitions(String... locations) throws BeanDefinitionStoreException {
    // Requires the context to be an XmlWebApplicationContext whose bean factory is a
    // BeanDefinitionRegistry, or the cast throws ClassCastException. New definitions go into the
    // running factory, but the beans-of-type cache is not cleared here.
    XmlWebApplicationContext wac = (XmlWebApplicationContext)ac;
    XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader((BeanDefinitionRegistry) wac.getBeanFactory());
    reader.loadBeanDefinitions(locations);
  }

  public static ApplicationContext getApplicationContext() {
    return ac;
  }
  
  /**
   * 清理缓存的某个bean
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static <T> void clearBeansOfType(Class<T> clazz){
    // Evicts the cached entry before notifying listeners, so a listener that calls getBeansOfType
    // from onChange gets a fresh lookup.
    if(LOGGER.isDebugEnabled()){
      LOGGER.debug("clear BeansOfType : "+clazz.getCanonicalName());
    }
    beanOfTypeCacheMap.remove(clazz);
    Set<BeansOfTypeListener> listeners = beanOfTypeListenerMap.get(clazz);
    if(listeners != null){
      for(BeansOfTypeListener listener : listeners){
        listener.onChange(clazz);
      }
    }
  }
  
  /**
   * Empties the cache for every type without notifying any listener.
   */
  public static void clearBeanOfTypeCache(){
    beanOfTypeCacheMap.clear();
  }

  public static boolean isAsynLoadPlugins() {
    return asynLoadPlugins;
  }

  public static void setAsynLoadPlugins(boolean asynLoadPlugins) {
    AppContext.asynLoadPlugins = asynLoadPlugins;
  }
  
  public static boolean isAsynLoadSpringFile(String fileName){
    return asynLoadSpringFiles.contains(fileName);
  }
  
  /**
   * Inverse of membership in synLoadBeans: only names listed there load synchronously.
   */
  public static boolean isAsynLoadBean(String beanName){
    return !synLoadBeans.contains(beanName);
  }
  
  public static void addSynLoadBeans(Collection<String> beanNames){
    synLoadBeans.addAll(beanNames);
  }
  
  public static void addSynLoadBean(String beanName){
    synLoadBeans.add(beanName);
  }
  
  /**
   * Returns the set itself, so changes made by the caller affect isAsynLoadBean.
   */
  public static Set<String> getSynLoadBeans(){
    return synLoadBeans;
  }

  public static boolean isBeginAsynLoadPluins() {
    return beginAsynLoadPluins;
  }

  public static void setBeginAsynLoadPluins(boolean beginAsynLoadPluins) {
    AppContext.beginAsynLoadPluins = beginAsynLoadPluins;
  }
  
  public static Map<String, List<String>> getAsynInitializers(){
    return asynInitializers ;
  }
  
  public static Map<String, String> getInitializeDependencies(){
    return initializeDependencies;
  }
  
  public static String getCurrentTenantId(){
	// Outside cloud deploy mode this returns the default tenant id. In cloud mode it reads
	// GlobalCache's context value, and a missing value is logged through TenantUtil but still
	// returned as null.
	if(!SystemEnvironment.isCloudDeployMode()){
		return TENANT_ID_DEFAULT;
	}
    String tenantId = GlobalCache.getTtlCtx().get();
    if(tenantId==null){
      TenantUtil.logTenantErrorInfo();
    }
    return tenantId;
  }
  
  public static void addTenantId(String tenantId){
	  tenantIds.add(tenantId);
  }
  
  /**
   * Also passes the id to DataSource_MultiAppRun.setAppName, so the default tenant and that app
   * name are set together.
   */
  public static void setDefaultTenantId(String tenantId){
	  TENANT_ID_DEFAULT = tenantId;
  	  DataSource_MultiAppRun.setAppName(tenantId);
  }
  
  public static void setCurrentTenantId(String tenantId){
     // Writes only the value held by GlobalCache.getTtlCtx(). removeCurrentTenantId clears it, and
     // getCurrentTenantId reads it in cloud mode.
     GlobalCache.getTtlCtx().set(tenantId);
  }
  
  public static void removeCurrentTenantId(){
	 GlobalCache.getTtlCtx().remove();
  }
  
  public static Set<String> getAllTenantIds(){
	  return tenantIds;
  }
  
  /**
   * The comparator sorts keys in descending order, so 300, 120 and 5 iterate as 300, 120, 5. Equal
   * keys compare as 0 and share one list.
   */
  private static final TreeMap<Long, List<String>> pluginInitTimes = new TreeMap<Long, List<String>>(new Comparator<Long>(){
      public int compare(Long o1, Long o2) {
          return o1.equals(o2) ? 0 : (o1.longValue() > o2.longValue() ? -1 : 1);
      }
  });
  
  /**
   * Keyed by thread id, with package visibility so classes in the same package can read the
   * counts.
   */
  static final ConcurrentHashMap<Long, AtomicInteger> threadLocalJobRecorder = new ConcurrentHashMap<Long, AtomicInteger> ();
  
  private static void addThreadLocalJob(){
    threadLocalJobRecorder.getOrDefault(Thread.currentThread().getId(), new AtomicInteger()).incrementAndGet();
  }
  private static void subThreadLocalJob(){
    threadLocalJobRecorder.getOrDefault(Thread.currentThread().getId(), new AtomicInteger()).decrementAndGet();
  }
  /**
   * Stores a fresh counter at zero for the current thread id. Later increments and decrements on
   * this thread then act on that stored counter.
   */
  private static void clearThreadLocalJob(){
    threadLocalJobRecorder.put(Thread.currentThread().getId(), new AtomicInteger());
  }
}
