/*
 * Holds the "@@" separator and the application, form, operation and object prefixes, each ending
 * with it.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor;

public class MonitorConstants {

    public static final String INTERVAL      = "@@";

    public static final String APP_PREFIX = "应用@@";
    
    public static final String FORM_PREFIX  = "表单@@";
    
    public static final String OPERATION_PREFIX  = "操作@@";
    
    public static final String OBJECT_PREFIX  = "对象@@";
    
}
