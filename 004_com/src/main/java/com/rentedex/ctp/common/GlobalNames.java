/*
 * Shared string keys used for thread-context, session and cache entries and other named lookups.
 * AppContext stores the servlet session, request and response in its per-thread map under the
 * THREAD_CONTEXT keys, and the current User under SESSION_CONTEXT_USERINFO_KEY. The string values
 * are the keys themselves, so changing one means entries stored under the old value are no longer
 * found.
 */
package com.rentedex.ctp.common;

public interface GlobalNames {

	public static final String DEFAULT_DATASOURCE_ID = "dataSource";
	public static final String DEFAULT_SESSIONFACTORY_ID = "sessionFactory";
	public static final String SPRING_AOP_LOCK = "SPRING_AOP_LOCK";
	public static final String SPRING_HIBERNATE_DAO_SUPPORT = "SPRING_HIBERNATE_DAO_SUPPORT";

	public static final String USER_CONTEXT_LOGGER_KEY = "USER_CONTEXT_LOGGER_KEY";
	public static final String USER_CONTEXT_DBAGENTS_KEY = "USER_CONTEXT_DBAGENTS_KEY";
	public static final String USER_CONTEXT_JDBCGENTS_KEY = "USER_CONTEXT_JDBCGENTS_KEY";
    public final static String USER_CONTEXT_WEBSERVICE_SESSION_KEY = "USER_CONTEXT_WEBSERVICE_SESSION_KEY";
    public final static String USER_CONTEXT_WEBSERVICE_USER_OBJ_KEY = "USER_CONTEXT_WEBSERVICE_USER_OBJ_KEY";
    public final static String USER_CONTEXT_SERVER_PATH = "USER_CONTEXT_SERVER_PATH"; 

	public static final String THREAD_CONTEXT_JSONSTR_KEY = "THREAD_CONTEXT_JSONSTR_KEY";
	public static final String THREAD_CONTEXT_JSONOBJ_KEY = "THREAD_CONTEXT_JSONOBJ_KEY";
	/**
	 * AppContext's session helpers read the HttpSession under this key; getSessionContext and
	 * putSessionContext throw when it is absent.
	 */
	public static final String THREAD_CONTEXT_SESSION_KEY = "THREAD_CONTEXT_SESSION_KEY";
	/**
	 * Holds the HttpServletRequest; getRequestContext and putRequestContext throw when it is
	 * absent.
	 */
	public static final String THREAD_CONTEXT_REQUEST_KEY = "THREAD_CONTEXT_REQUEST_KEY";
	/**
	 * Holds the HttpServletResponse, which getRawResponse returns as is, null included.
	 */
	public static final String THREAD_CONTEXT_RESPONSE_KEY = "THREAD_CONTEXT_RESPONSE_KEY";

	/**
	 * Despite its prefix, this is used as a thread context key for the current User. AppContext
	 * copies that User from the session attribute "com.rentedex.current_user".
	 */
	public static final String SESSION_CONTEXT_USERINFO_KEY = "SESSION_CONTEXT_USERINFO_KEY";
	
	public static final String SESSION_CONTEXT_SECURITY_MESSAGEDIGEST_KEY = "SESSION_CONTEXT_SECURITY_MESSAGEDIGEST_KEY";
	public static final String SESSION_CONTEXT_SECURITY_SEED_KEY = "SESSION_CONTEXT_SECURITY_SEED_KEY";

	/*
	 * 当前登陆的数据库名称
	 */
	public static final String CACHE_DATABASE_NAME_KEY = "DATABASE_NAME";
	
	/**
	 * Rest接口传来的请求标识
	 */
	public static final String THREAD_CONTEXT_FROM_REST = "THREAD_CONTEXT_FROM_REST";
	
}
