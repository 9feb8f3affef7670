package com.rentedex.ctp.common;

/**
 * OA中用到的全局的命名如BEAN的名称
 */
public interface GlobalNames {
    // ---------- 应用服务器上的全局资源名称 Start ----------
    
    public static final String DEFAULT_DATASOURCE_ID = "dataSource";
    
    // ---------- 应用服务器上的全局资源名称 End ----------
    
    //---------- Spring容器相关对象 Start ----------    
    public static final String DEFAULT_SESSIONFACTORY_ID = "sessionFactory";    
    /**
     * Each value repeats its constant's name. A value is the actual key that writers and readers
     * share, so changing it changes the key itself. Any stored or looked-up entry under the old
     * string would then no longer be found through the constant.
     */
    public static final String SPRING_AOP_LOCK = "SPRING_AOP_LOCK";
    public static final String SPRING_HIBERNATE_DAO_SUPPORT = "SPRING_HIBERNATE_DAO_SUPPORT";

    //---------- 基础类PrincipalContext相关对象 Start ----------
    
    //User Thread Context Logger Key
    public static final String USER_CONTEXT_LOGGER_KEY = "USER_CONTEXT_LOGGER_KEY";
    
    //User TaskData Thread Context Logger Key
    public static final String USER_CONTEXT_DBAGENTS_KEY = "USER_CONTEXT_DBAGENTS_KEY";
    
    //JDBC Thread Context Logger Key
    public static final String USER_CONTEXT_JDBCGENTS_KEY = "USER_CONTEXT_JDBCGENTS_KEY";
    
    //WebService Business Data Session Context Key
    public static final String USER_CONTEXT_WEBSERVICE_SESSION_KEY = "USER_CONTEXT_WEBSERVICE_SESSION_KEY";
    
    //WebService User Object Context Key
    public static final String USER_CONTEXT_WEBSERVICE_USER_OBJ_KEY = "USER_CONTEXT_WEBSERVICE_USER_OBJ_KEY";
    
    
    //App Server Path Context Key
    public static final String USER_CONTEXT_SERVER_PATH = "USER_CONTEXT_SERVER_PATH";
  
    
    /**
     * User Thread Context JSON String Key
     */
    public static final String THREAD_CONTEXT_JSONSTR_KEY = "THREAD_CONTEXT_JSONSTR_KEY";
    
    /**
     * User Thread Context JSON Key
     */
    public static final String THREAD_CONTEXT_JSONOBJ_KEY = "THREAD_CONTEXT_JSONOBJ_KEY";
    
    /**
     * Thread Context Session Key
     */
    public static final String THREAD_CONTEXT_SESSION_KEY = "THREAD_CONTEXT_SESSION_KEY";
    
    /**
     * Thread Context Request Key
     */
    public static final String THREAD_CONTEXT_REQUEST_KEY = "THREAD_CONTEXT_REQUEST_KEY";
    
    /**
     * Thread Context Response Key
     */
    public static final String THREAD_CONTEXT_RESPONSE_KEY = "THREAD_CONTEXT_RESPONSE_KEY";

    /**
     * Session Context UserInfo Key
     */
    public static final String SESSION_CONTEXT_USERINFO_KEY = "SESSION_CONTEXT_USERINFO_KEY";  
    
    
    /**
     * Session Context MessageDigest Key
     */
    public static final String SESSION_CONTEXT_SECURITY_MESSAGEDIGEST_KEY = "SESSION_CONTEXT_SECURITY_MESSAGEDIGEST_KEY";
    
    /**
     * Session Context Seed Key
     */
    public static final String SESSION_CONTEXT_SECURITY_SEED_KEY = "SESSION_CONTEXT_SECURITY_SEED_KEY";
    
    /**
     * Cache database name key
     */
    
    public static final String CACHE_DATABASE_NAME_KEY = "DATABASE_NAME";
    
  /**
   * Thread Context From Rest Key
   */
  public static final String THREAD_CONTEXT_FROM_REST = "THREAD_CONTEXT_FROM_REST";

  /**
   * Thread Context Rest User Key
   */
  public static final String THREAD_CONTEXT_REST_USER = "THREAD_CONTEXT_REST_USER";
  
    //---------- 基础类PrincipalContext相关对象 End ----------



}
