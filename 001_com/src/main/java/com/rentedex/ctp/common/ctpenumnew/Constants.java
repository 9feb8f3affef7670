/*
 * Shared constants for enum management: root and category ids, flag and type codes for enum items,
 * input and output switch types, two nested enums for value and display types, and a helper that
 * passes localized-string lookups to the system Constants class. Note that the integer "switch"
 * and "is system" codes use 1 for yes and 0 for no.
 */
package com.rentedex.ctp.common.ctpenumnew;

/**
 * 枚举常用常量
 */
public class Constants {
    /**
     * 枚举侧-根节点ID
     */
    public static final int ROOT_ID = -1;
    /**
     * 枚举项-引用 Y
     */
    public static final String METADATATIEM_ISREF_YES = "Y";
    /**
     * 枚举项-引用 N
     */
    public static final String METADATAITEM_ISREF_NO = "N";
    /**
     * 枚举项-有效
     */
    public static final int METADATAITEM_SWITCH_ENABLE = 1;
    /**
     * 枚举项-无效
     */
    public static final int METADATAITEM_SWITCH_DISABLE = 0;
    /**
     * 枚举项-系统
     */
    public static final int METADATAITEM_ISSYSTEM_YES = 1;
    /**
     * 枚举项-非系统
     */
    public static final int METADATAITEM_ISSYSTEM_NO = 0;
    /**
     * 枚举项-关联表单主数据
     */
    public static final int METADATAITEM_FORM = 3;
    /**
     * 枚举项-关联图纸项目
     */
    public static final int METADATAITEM_IMAGE = 4;
    /**
     * 枚举项-关联SEEWORK
     */
    public static final int METADATAITEM_SEEWORK = 5;
    /**
     * 枚举项-关联业务
     */
    public static final int METADATAITEM_BUSINESS = 7;
    /**
     * 枚举项-关联图像批注项目
     */
    public static final int METADATAITEM_BUSINESSIMAGE = 8;
    /**
     * 枚举侧-表单枚举根节点ID
     */
    public static final int METADATAITEM_FORM_CATEGORY = 1;

    /**
     * 枚举测-业务引用根节点
     */
    public static final int METADATAITEM_CATEGORY_BUSINESS = -3;
    
    /**
     * 枚举侧-图纸项目根文件夹
     */
    public static final int METADATAITEM_CATEGORY_BUSINESS_IMAGE = -4;
    /**
     * 枚举项-输入输出类型-input
     */
    public static final String METADATAITEM_SWITCHTYPE_INPUT = "input";
    /**
     * 枚举项-输入输出类型-output
     */
    public static final String METADATAITEM_SWITCHTYPE_OUTPUT = "output";
    /**
     * 枚举项-枚举类型
     *
     */
    public static enum METADATA_TYPE {
        /**
         * 文本
         */
        TEXT, 
        /**
         * 枚举
         */
        ENUMERATION
    };
    /**
     * 枚举项-枚举关联关系
     *
     */
    public static enum METADATA_SHOW_TYPE {
        /**
         * 关联单选下拉框
         */
        option, 
        /**
         * 关联多选框
         */
        checkbox,
        /**
         * 关联单选框
         */
        radio
    };
    /**
     * 枚举与元数据
     */
    public static final Integer METADATATYPE = 0;
    
    /**
     * 枚举项与元数据项
     */
    public static final Integer METADATAITEMTYPE = 1;
    /**
     * Integer form of the reference flag, where 0 means referenced and 1 means not, the reverse of
     * the enable and system codes above.
     */
    public static final Integer METADATATIEM_ISREF_YES_OLD = 0;
    public static final Integer METADATAITEM_ISREF_NO_OLD = 1;
    
    /**
     * Delegates unchanged to the system Constants class, so the localized text and parameter
     * handling are decided there.
     */
    public static String getString4CurrentUser(String key, Object... parameters) {
        return com.rentedex.ctp.system.Constants.getString4CurrentUser(key, parameters);
    }
}
