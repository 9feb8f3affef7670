/*
 * Describes one column shown in a report: the source table reference, its aliased table name, the
 * field name and label, plus display component, format and data type. key() joins the alias and
 * the field name, so beans from the same aliased table are told apart by name.
 */
package com.rentedex.ctp.report.engine.api.bo;

import java.io.Serializable;

public class DisplayFieldBO implements Serializable {
    /**
     * 字段所在表，格式：typekey+数据源id/表名-数据源key
     * 主表字段，例如：doc1718996504230971/V3X_REPORT_3-doc-13c203790fe90
     * 明细表字段：
     * doc
     * worksheet
     * detail
     * bpm
     * enum
     * hr_document_record
     * category
     * SYS_ORG_ACCOUNT
     * SYS_ORG_DEPT
     * SYS_ORG_MEMBER
     */
    private String tableName;
    /**
     * 别名的表名
     * 字段所在表的，表名替换后的
     * doc
     *  worksheet
     *  detail
     *  bpm
     *  enum
     *  hr_document_record
     *  category
     *  SYS_ORG_ACCOUNT
     *  SYS_ORG_DEPT
     *  SYS_ORG_MEMBER
     *
     */
    private String aliasTableName;

    /**
     * 显示字段,字段英文名
     */
    private String name;
    /**
     * 显示字段的字段中文名
     */
    private String aliasDisplay;

    /**
     * 字段的显示形式，
     * text、enum、date、datetime、check
     */
    private String fieldComType;
    /**
     * 格式化方式
     * format_percent
     * format_thousand
     */
    private String formatType;
    /**
     * 字段的数据类型
     * INTEGER、DECIMAL、VARCHAR、TIMESTAMP、LONG、DATETIME
     */
    private String dbType;

    /**
     * Builds the lookup key as alias, underscore, name: aliasTableName doc and name field0001 give
     * doc_field0001. A null part becomes the text null through string concatenation.
     */
    public String key() {
        return aliasTableName + "_" + name;
    }

    /**
     * Sets only the table references, name and label; fieldComType, formatType and dbType stay
     * null until their setters run.
     */
    public DisplayFieldBO(String tableName, String aliasTableName, String name, String aliasDisplay) {
        this.tableName = tableName;
        this.aliasTableName = aliasTableName;
        this.name = name;
        this.aliasDisplay = aliasDisplay;
    }

    public String getAliasTableName() {

        return aliasTableName;
    }
    /**
     * Changing the alias also changes what key() returns, so any map keyed by the old key no
     * longer matches this bean.
     */
    public void setAliasTableName(String aliasTableName) {

        this.aliasTableName = aliasTableName;
    }
    public String getTableName() {

        return tableName;
    }
    public void setTableName(String tableName) {

        this.tableName = tableName;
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
    public String getFieldComType() {
        return fieldComType;
    }
    public void setFieldComType(String fieldComType) {
        this.fieldComType = fieldComType;
    }
    public String getFormatType() {
        return formatType;
    }
    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public String getDbType() {

        return dbType;
    }
    public void setDbType(String dbType) {

        this.dbType = dbType;
    }

    /**
     * No-argument constructor that leaves every field null, for code that fills the bean through
     * setters.
     */
    public DisplayFieldBO() {

    }
}
