/*
 * Shared constants for the enumeration module: type codes for enums and items, reference flags (0
 * means referenced), switch and system flags, the form-origin code, switch direction names and two
 * small enums for value and display type. It also has a pass-through for localized strings.
 */
package com.rentedex.ctp.common.ctpenum;

/**
 * 枚举常量类
 */
public class Constants {
    //枚举类型
    public static final Integer METADATATYPE =0;
    //枚举项类型
    public static final Integer METADATAITEMTYPE=Integer.valueOf(1);
    //枚举项是否被引用
    public static final Integer METADATATIEM_ISREF_YES=Integer.valueOf(0);
    /**
     * Pairs with METADATATIEM_ISREF_YES above. EnumItemDAOImpl.refValue writes the yes value when
     * it marks an item as used.
     */
    public static final Integer METADATAITEM_ISREF_NO=Integer.valueOf(1);
    public static final int METADATAITEM_SWITCH_ENABLE = 1;
    public static final int METADATAITEM_SWITCH_DISABLE = 0;
    public static final int METADATAITEM_ISSYSTEM_YES = 1;
    public static final int METADATAITEM_ISSYSTEM_NO = 0;
    //枚举项来源于表单
    public static final int METADATAITEM_FORM = 3;
    public static final String METADATAITEM_SWITCHTYPE_INPUT = "input";
    public static final String METADATAITEM_SWITCHTYPE_OUTPUT = "output";
    public static enum METADATA_TYPE
    {
      TEXT,  ENUMERATION;
    }

    public static enum METADATA_SHOW_TYPE
    {
      option,
      checkbox,
      radio;
    }

    /**
     * The full package name picks the system-wide Constants class, which has the same simple name
     * as this one.
     */
    public static String getString4CurrentUser(String key, Object... parameters) {
        return com.rentedex.ctp.system.Constants.getString4CurrentUser(key, parameters);
    }
}
