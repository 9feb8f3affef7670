/*
 * Holds the shared key names and group names for tenant configuration messages. RESOURCE and BODY
 * are the top-level keys of a message. Each GROUP_ value is a resource name that
 * TenantConfigFactory switches on, and the other keys are read from body entries by the matching
 * handler.
 */
package com.rentedex.ctp.tenant.config.deal;

/**
 * 
 * Description:多租户配置公共常量
 */
public class TenantConfigConsts {

    /**
     * TENANT_ID and PRODID_PRODID hold the same key text, so one field in each entry serves as
     * both the tenant id and the PRODID value.
     */
    public static final String TENANT_ID = "prodID";
    
    /**
     * nacos传参顶层key
     */
    public static final String RESOURCE = "resource";
    public static final String BODY = "body";

    
    /**
     * WEBURL
     */
    public static final String GROUP_WEBURL = "WEBURL";
    
    public static final String WEBURL_DOMAIN_NAME = "domainName";
    
    /**
     * FS
     */
    public static final String GROUP_FS = "FS";
    public static final String FS_PATH = "path";
    
    /**
     * PERMISSION
     */
    public static final String GROUP_PERMISSION = "PERMISSION";
   
    /**
     * REDIS
     */
    public static final String GROUP_REDIS = "REDIS";
    
    /**
     * JDBC
     */
    public static final String GROUP_JDBC = "JDBC";
    
    /**
     * SYSPARAM
     */
    public static final String GROUP_SYSPARAM = "SYSPARAM";
    public static final String SYSPARAM_TYPE = "type";
    public static final String SYSPARAM_CONTENT = "content";
    public static final String SYSPARAM_PARAM = "param";
    public static final String SYSPARAM_CODE = "code";
    public static final String SYSPARAM_VALUE = "value";
    
    /**
     * PRODID
     */
    public static final String GROUP_PRODID = "PRODID";
    public static final String PRODID_PRODID = "prodID";
    public static final String PRODID_UNITORGCODE = "unitOrgCode";
    
}
