/*
 * Holds shared string constants: a version mark, folder and file names, map keys, status codes
 * with their messages, a delimiter and a default charset name. It has no methods and no state
 * beyond these static final values.
 */
package com.rentedex.cap4.template.constant;

import java.io.File;

/**
 * 
 * 业务常量
 *
 */
public class CAPBusinessConstant {

    /** CAP的版本号标志 */
    public static final String CAP_VERSION = "4.3"; 
    
    /** cap文件夹 */
    public static final String CAP_FOLDER = "cap";
    
    /** 是否集团版 */
    public static final String IS_EG = "isEg";
    
    public static final String DIST = "dist";
    public static final String STATIC = "static";
    public static final String CONFIG_JSON = "config.json";
    /**
     * Joined with File.separator, so the relative path is "dist/static/config.json" on Unix-like
     * systems and "dist\static\config.json" on Windows.
     */
    public static final String DIST_STATIC_CONFIG_JSON = DIST + File.separator + STATIC + File.separator + CONFIG_JSON;
    public static final String ZIP_EXT = ".zip";

    /** 分割符 */
    public static final String DELIMITER = ",";
    
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_DATA = "data";
    public static final String KEY_CODE = "code";
    public static final String ID = "id";
    
    /**默认字符集编码*/
    public static final String C_SCHARSET_DEFAULT = "UTF-8";
    
    public static final String SUCCESS_MESSAGE = "the operation is success!!!";
    /**
     * The codes here and below are strings, not numbers, so comparisons must use equals.
     */
    public static final String SUCCESS_CODE = "1000";
    
    /**需要绑定商城账号*/
    public static final String CODE_NEED_BIND = "1101";
    /**需要购买商城产品*/
    public static final String CODE_NEED_BUY = "1102";
    public static final String MESSAGE_NEED_BIND = "need bind mall user";   
    
    /**暂无权限*/
    public static final String CODE_NO_AUTH = "1201";
    public static final String MESSAGE_NO_AUTH = "this user is no auth";
    
    /**字段改变*/
    public static final String FIELD_INNER_CHANGE_MAP = "fieldInnerChangeMap";
}
