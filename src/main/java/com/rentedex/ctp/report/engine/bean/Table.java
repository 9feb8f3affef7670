/*
 * Extends the shared table bean with two extra string properties, an alias table name and an alias
 * display name, each kept in its own field with a plain getter and setter and no logic tying the
 * two together.
 */
package com.rentedex.ctp.report.engine.bean;

import com.rentedex.ctp.report.engine.api.bean.TableBean;

/**
 * 拷贝Design的表时 生成的别名表
 *
 */
public class Table extends TableBean {

    private static final long serialVersionUID = -6354902156084643714L;

    /**
     * 别名表明
     */
    private String aliasTableName;

    /**
     * 显示名称上增加别名
     */
    private String aliasDisplayName;

    public String getAliasTableName() {
        return aliasTableName;
    }

    public void setAliasTableName(String aliasTableName) {
        this.aliasTableName = aliasTableName;
    }

    public String getAliasDisplayName() {
        return aliasDisplayName;
    }

    public void setAliasDisplayName(String aliasDisplayName) {
        this.aliasDisplayName = aliasDisplayName;
    }
}
