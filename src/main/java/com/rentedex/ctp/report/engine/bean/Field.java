/*
 * Extends FieldBean with an alias table name, a category and a table name, and implements IField
 * from the alias and the inherited name. Unlike SimpleField, key and whereSql are recomputed on
 * every call, so they follow later changes to the alias.
 */
package com.rentedex.ctp.report.engine.bean;

import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.bean.FieldBean;

import java.text.MessageFormat;

public class Field extends FieldBean implements IField {
    private static final long serialVersionUID = 6100416961250172969L;
    private String aliasTableName;
    private String category;
    private String tableName;

    public String getAliasTableName() {
        return this.aliasTableName;
    }

    public void setAliasTableName(String aliasTableName) {
        this.aliasTableName = aliasTableName;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTableName() {
        return this.tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public String key() {

        return MessageFormat.format("{0}_{1}", this.aliasTableName, super.getName());
    }

    @Override
    public String whereSql() {
        // Yields alias.name followed by a space, e.g. "t1.amount " for alias t1 and name amount.
        return MessageFormat.format("{0}.{1} ", this.aliasTableName, super.getName());
    }

    public ReportConstants.FieldComType getComType() {
        // Converts the inherited raw component type through FieldComType.of on each call.
        return ReportConstants.FieldComType.of(super.getFieldComType());
    }
}
