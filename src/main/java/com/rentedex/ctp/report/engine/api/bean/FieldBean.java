/*
 * Holds one report field's description (column name, label, data type, length, decimal places,
 * display component, format and free-form properties) as a serializable bean. The add* methods
 * fill a bean in one call from constants in ReportConstants, setting the component and the data
 * type together. The plain setters set each value on its own. Nothing here validates values, and
 * length and digitNum stay strings.
 */
package com.rentedex.ctp.report.engine.api.bean;

import com.rentedex.ctp.report.engine.api.ReportConstants;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * fields : json
 * `[
 *     {"name":"category", "display" : "统计周期", "dbType" : "int", "length":"4", "digitNum":"0"},
 *     {"name":"number","display":"数量","dbType":"int","length":"4","digitNum":"0"},
 *     {"name":"detail_name","display":"访问域","dbType":"string","length":"255"}
 * ]`
 */
public class FieldBean implements Serializable {
    private static final long serialVersionUID = 28508537440996210L;
    /**
     * 字段
     */
    private String name;
    /**
     * 统计项
     */
    private String display;
    /**
     * 数据类型
     */
    private String dbType;
    /**
     * 长度
     */
    private String length;
    /**
     * 小数位
     */
    private String digitNum = "0";

    /**
     * Display component name. The add* methods set it from ReportConstants.FieldComType: TEXT for
     * numbers and strings, DATE or DATETIME for dates.
     */
    private String fieldComType;
    /**
     * 格式化方式
     */
    private String formatType;

    private Long enumId;

    /**
     * Defaults to false, and only setSystemField changes it.
     */
    private boolean systemField = false;

    /**
     * Starts as an empty map so addProperties works on a new bean. After setProperties,
     * addProperties writes into the given map, which must then be non-null and mutable.
     */
    private Map<String, Object> properties = new HashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getDigitNum() {
        return digitNum;
    }

    public void setDigitNum(String digitNum) {
        this.digitNum = digitNum;
    }

    public String getFormatType() {
        return formatType;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public Long getEnumId() {
        return enumId;
    }

    public void setEnumId(Long enumId) {
        this.enumId = enumId;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public void addProperties(String key, Object value) {
        this.properties.put(key, value);
    }

    public String getFieldComType() {
        return fieldComType;
    }

    public void setFieldComType(String fieldComType) {
        this.fieldComType = fieldComType;
    }

    public void setSystemField(boolean systemField) {
        this.systemField = systemField;
    }

    public boolean isSystemField() {
        return systemField;
    }

    /**
     * Despite the add prefix, each add* method overwrites name, display, fieldComType and dbType
     * on this bean rather than appending anything. Fields it does not touch keep their values: for
     * example, addDecimal followed by addString leaves formatType at format_thousand.
     */
    public void addLong(String name, String display) {
        fieldComType = ReportConstants.FieldComType.TEXT.getComName();
        dbType = ReportConstants.FieldType.LONG.getKey();
        this.name = name;
        this.display = display;
    }

    public void addInteger(String name, String display) {
        fieldComType = ReportConstants.FieldComType.TEXT.getComName();
        dbType = ReportConstants.FieldType.INTEGER.getKey();
        this.name = name;
        this.display = display;
    }

    /**
     * The only add* method that also sets formatType, giving decimals thousands formatting.
     */
    public void addDecimal(String name, String display) {
        fieldComType = ReportConstants.FieldComType.TEXT.getComName();
        formatType = "format_thousand";
        dbType = ReportConstants.FieldType.DECIMAL.getKey();
        this.name = name;
        this.display = display;
    }

    public void addString(String name, String display) {
        fieldComType = ReportConstants.FieldComType.TEXT.getComName();
        dbType = ReportConstants.FieldType.VARCHAR.getKey();
        this.name = name;
        this.display = display;
    }
    /**
     * Pairs the DATE component with the TIMESTAMP data type, while addDatetime pairs DATETIME with
     * DATETIME.
     */
    public void addDate(String name, String display) {
        fieldComType = ReportConstants.FieldComType.DATE.getComName();
        dbType = ReportConstants.FieldType.TIMESTAMP.getKey();
        this.name = name;
        this.display = display;
    }
    public void addDatetime(String name, String display) {
        fieldComType = ReportConstants.FieldComType.DATETIME.getComName();
        dbType = ReportConstants.FieldType.DATETIME.getKey();
        this.name = name;
        this.display = display;
    }
}
