/*
 * Groups the tables, source fields, system condition and field-key mapping of one data source in a
 * query report; QueryDesignBean keeps a list of these groups.
 */
package com.rentedex.ctp.report.engine.bean;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Map;

/** 查询报表的分组器
 *
 */
public class QueryDataSourceGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both this map and sourceFields are LinkedHashMaps, so iteration follows insertion order.
     */
    private Map<String, Table> tables = Maps.newLinkedHashMap();

    private Map<String, DisplayField> sourceFields = Maps.newLinkedHashMap();

    // 系统条件
    private SysCondition systemCondition;

    /**
     * key : aliasTableName.name value DisplayField.key
     */
    private Map<String, String> fieldKeyMap = Maps.newHashMap();

    public Map<String, Table> getTables() {
        return tables;
    }

    public void setTables(Map<String, Table> tables) {
        this.tables = tables;
    }

    public Map<String, DisplayField> getSourceFields() {
        return sourceFields;
    }

    public void setSourceFields(Map<String, DisplayField> sourceFields) {
        this.sourceFields = sourceFields;
    }

    public SysCondition getSystemCondition() {
        return systemCondition;
    }

    public void setSystemCondition(SysCondition systemCondition) {
        this.systemCondition = systemCondition;
    }

    /**
     * Returns the live map, so entries that callers add are kept in this group.
     */
    public Map<String, String> getFieldKeyMap() {
        return fieldKeyMap;
    }

    public void setFieldKeyMap(Map<String, String> fieldKeyMap) {
        this.fieldKeyMap = fieldKeyMap;
    }

}
