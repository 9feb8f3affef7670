/*
 * Enumerates report data kinds and built-in record columns, each pairing a lookup key, a Chinese
 * display label and an i18n message key.
 */
package com.rentedex.ctp.report.data.enums;

public enum  DataTypeEnums {
    fieldData("fieldData","统计分组项","report.reportDesign.dialog.groupingitem.title"),
    dataList("dataList","统计项","report.reportDesign.dialog.staticsitem.title"),
    crossData("crossData","交叉项","report.reportDesign.dialog.acrossreport.title"),
    /**
     * These keys use underscores, such as start_member_id, unlike the constant names, so a stored
     * key must be resolved with getEnumByKey rather than valueOf.
     */
    startMemberId("start_member_id","创建人","report.reportDesign.field.creator"),
    startDate("start_date","创建时间","report.reportDesign.field.creatDate"),
    modifyDate("modify_date","修改时间","report.reportDesign.field.modifyDate");

    DataTypeEnums(String key,String value,String i18nText){
        this.key=key;
        this.value=value;
        this.i18nText=i18nText;
    }
    private String key;
    private String value;
    private String i18nText;

    public  String getKey(){
        return key;
    };
    public  String getValue(){
        return  value;
    }

    public String getI18nText() {
        return i18nText;
    }

    /**
     * Scans every constant and matches the key exactly, with case; an unknown or null key returns
     * null.
     */
    public static  DataTypeEnums getEnumByKey(String key){
        for(DataTypeEnums e : values()){
            if(e.getKey().equals(key)){
                return e;
            }
        }
        return null;
    }

    /**
     * Matches on the display label, not the i18n key, and returns null when nothing matches.
     */
    public static  DataTypeEnums getEnumByText(String text){
        for(DataTypeEnums e : values()){
            if(e.getValue().equals(text)){
                return e;
            }
        }
        return null;
    }
}
