/*
 * Holds shared numeric and string codes for enum metadata, and forwards message lookups to the
 * system-wide Constants class.
 */
package com.rentedex.ctp.common.ctpenum;

/**
 * 基础数据枚举Constants
 * 
 */
public class Constants {

    public enum METADATA_TYPE {
        TEXT, ENUMERATION;
    }

    public enum METADATA_SHOW_TYPE {
        option, checkbox, radio;
    }

    public static final Integer METADATATYPE = 0; //基础数据类型
    public static final Integer METADATAITEMTYPE = 1;//其次数据项目分类

    /**
     * The encoding is inverted: 0 marks an item as referenced and 1 as not. These match the isRef
     * values set by BeanToOldBeanUtil and EnumItemDAOImpl.refValue.
     */
    public static final Integer METADATATIEM_ISREF_YES = 0;//已进行启用管理
    public static final Integer METADATAITEM_ISREF_NO = 1;//未进行启用管理

    public static final int METADATAITEM_SWITCH_ENABLE = 1;//开启项目应用配置
    public static final int METADATAITEM_SWITCH_DISABLE = 0;//关闭项目应用配置

    public static final int METADATAITEM_ISSYSTEM_YES = 1;//系统内置
    public static final int METADATAITEM_ISSYSTEM_NO = 0;//非系统内置

    public static final int METADATAITEM_FORM = 3;

    public static final String METADATAITEM_SWITCHTYPE_INPUT = "input";
    public static final String METADATAITEM_SWITCHTYPE_OUTPUT = "output";

    /**
     * Passes the key and format parameters straight through to com.rentedex.ctp.system.Constants.
     */
    public static String getString4CurrentUser(String key, Object... parameters) {
        return com.rentedex.ctp.system.Constants.getString4CurrentUser(key, parameters);
    }

}
