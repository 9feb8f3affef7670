/*
 * Describes one field offered as a report filter: its group category, table and alias, name and
 * alternate name, label, data type, display component, enum id, extra properties and default
 * values. Like DisplayFieldBO, it builds its key from the alias and the field name. Default values
 * live in a map that is created lazily, and addDefaultValue returns the bean itself so several
 * calls can be chained.
 */
package com.rentedex.ctp.report.engine.api.bo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FilterFieldBO implements Serializable {
    /**
     * 字段分组类型
     * default,doc-form,form-show,checkout,rentedex,outside,defaultSort
     * 系统默认的 default
     * 自定义分类需要以表单template的id+display值 doc-1234566543
     * 明细表 one2many-formName_name
     * 关联表 mtm-formName_name
     *  系统枚举 enum-enum的id值
     *  外接数据源 outside-tableName
     */
    private String category;
    /**
     * 字段所在表
     */
    private String tableName;
    /**
     * 字段所在表的别名 ，
     */
    private String aliasTableName;

    /**
     * 显示字段,字段英文名
     */
    private String name;
    /**
     * 字段的又名
     */
    private String orginalName;
    /**
     * 显示字段的字段中文名
     */
    private String aliasDisplay;


    /**
     * 字段的数据类型
     */
    private String dbType;

    /**
     * 字段的显示形式，
     * text、enum、date、datetime、check
     */
    private String fieldComType;

    /**
     * 如果是枚举类型需要记录枚举id
     */
    private Long enumId;

    /**
     * 预留字段
     * 此字段可能是枚举属性（枚举名称EnumName）或者编码类型（编码分类id）
     */
    private Map<String,Object> properties;

    /**
     * 默认值 type:form,org,customized;value:String(用逗号拼接)
     */
    private Map<String, Object> defaultValue;

    /**
     * Returns alias, underscore, name: t1 and amount give t1_amount, and a null alias yields
     * null_amount.
     */
    public String key() {
        return aliasTableName + "_" + name;
    }

    public String getCategory() {

        return category;
    }
    public void setCategory(String category) {

        this.category = category;
    }
    public String getTableName() {

        return tableName;
    }
    public void setTableName(String tableName) {

        this.tableName = tableName;
    }
    public String getAliasTableName() {

        return aliasTableName;
    }
    public void setAliasTableName(String aliasTableName) {

        this.aliasTableName = aliasTableName;
    }
    public String getName() {

        return name;
    }
    public void setName(String name) {

        this.name = name;
    }
    public String getAliasDisplay() {

        return aliasDisplay;
    }
    public void setAliasDisplay(String aliasDisplay) {

        this.aliasDisplay = aliasDisplay;
    }
    public String getDbType() {

        return dbType;
    }
    public void setDbType(String dbType) {

        this.dbType = dbType;
    }
    public String getFieldComType() {
        return fieldComType;
    }
    public void setFieldComType(String fieldComType) {
        this.fieldComType = fieldComType;
    }
    public Long getEnumId() {
        return enumId;
    }
    public void setEnumId(Long enumId) {
        this.enumId = enumId;
    }
    /**
     * Can return null, since properties has no initial value and the no-argument constructor does
     * not set it.
     */
    public Map<String, Object> getProperties() {
        return properties;
    }
    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public String getOrginalName() {

        return orginalName;
    }
    public void setOrginalName(String orginalName) {

        this.orginalName = orginalName;
    }

    public Map<String, Object> getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Map<String, Object> defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Creates the defaultValue map on first use, so a bean built with either constructor can take
     * defaults without setDefaultValue. A repeated key replaces the earlier value, and the bean is
     * returned for chaining, as in addDefaultValue("type", "form").addDefaultValue("value",
     * "a,b").
     */
    public FilterFieldBO addDefaultValue(String key, Object value) {
        if (defaultValue == null) {
            this.defaultValue = new HashMap<>();
        }
        defaultValue.put(key, value);
        return this;
    }

    /**
     * Stores the given properties map itself rather than a copy, so later changes to that map show
     * through getProperties. orginalName and defaultValue are left null.
     */
    public FilterFieldBO(String category, String tableName, String aliasTableName, String name, String aliasDisplay, String dbType, String fieldComType, Long enumId, Map<String, Object> properties) {
        this.category = category;
        this.tableName = tableName;
        this.aliasTableName = aliasTableName;
        this.name = name;
        this.aliasDisplay = aliasDisplay;
        this.dbType = dbType;
        this.fieldComType = fieldComType;
        this.enumId = enumId;
        this.properties = properties;
    }

    /**
     * Leaves every field null, including properties and defaultValue.
     */
    public FilterFieldBO() {

    }
}
