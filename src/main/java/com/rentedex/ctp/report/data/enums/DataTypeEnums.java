/*
 * Lists the report data categories and built-in record fields. Each constant carries a lookup key,
 * a display label, and a message key for localized text. Static lookups map a key or a label back
 * to its constant.
 */
package com.rentedex.ctp.report.data.enums;

/**
 * 报表统计数据类型枚举类
 *
 */

public enum DataTypeEnums {
    /**
     * The first three keys equal their constant names, but the last three use underscore keys such
     * as start_date. Lookups by key must therefore use getEnumByKey, not valueOf.
     */
    fieldData("fieldData", "统计分组项", "report.reportDesign.dialog.groupingitem.title"),
    dataList("dataList", "统计项", "report.reportDesign.dialog.staticsitem.title"),
    crossData("crossData", "交叉项", "report.reportDesign.dialog.acrossreport.title"),
    startMemberId("start_member_id", "创建人", "report.reportDesign.field.creator"),
    startDate("start_date", "创建时间", "report.reportDesign.field.creatDate"),
    modifyDate("modify_date", "修改时间", "report.reportDesign.field.modifyDate");

    private DataTypeEnums(String key, String value, String i18nText) {
        this.key = key;
        this.value = value;
        this.i18nText = i18nText;
    }

    private String key;
    private String value;
    private String i18nText;

    public String getKey() {
        return key;
    }

    /**
     * Setters change the single shared constant, so every later lookup and caller sees the change.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getI18nText() {
        return i18nText;
    }

    public void setI18nText(String i18nText) {
        this.i18nText = i18nText;
    }

    /**
     * Scans all constants for an exact, case-sensitive key match and returns null when none
     * matches.
     */
    public static DataTypeEnums getEnumByKey(String key) {
        for (DataTypeEnums e : DataTypeEnums.values()) {
            if (e.getKey().equals(key))
                return e;
        }
        return null;
    }

    /**
     * Matches the display label exactly and returns null for an unknown label.
     */
    public static DataTypeEnums getEnumByText(String text) {
        for (DataTypeEnums e : DataTypeEnums.values()) {
            if (e.getValue().equals(text))
                return e;
        }
        return null;
    }

}
