/*
 * Maps one field of the current report, given by alias table name and field name, to a field of
 * the target report, table or view, with an open property map for extra settings. PenetrateBean
 * keeps lists of these mappings for headers and for filters.
 */
package com.rentedex.ctp.report.engine.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PenetrateFieldMap implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 当前报表字段别名 **/
    private String currentFieldATName;
    /** 当前报表字段名 **/
    private String currentFieldName;

    /** 目标报表、表、视图字段别名（穿透报表时为空） **/
    private String toFieldATName;
    /** 目标报表、表、视图字段名 **/
    private String toFieldName;

    /** 预留字段，HashMap类型 **/
    private Map<String, Object> properties = new HashMap<String, Object>();

    public String getCurrentFieldATName() {
        return currentFieldATName;
    }

    public void setCurrentFieldATName(String currentFieldATName) {
        this.currentFieldATName = currentFieldATName;
    }

    public String getCurrentFieldName() {
        return currentFieldName;
    }

    public void setCurrentFieldName(String currentFieldName) {
        this.currentFieldName = currentFieldName;
    }

    public String getToFieldATName() {
        return toFieldATName;
    }

    public void setToFieldATName(String toFieldATName) {
        this.toFieldATName = toFieldATName;
    }

    public String getToFieldName() {
        return toFieldName;
    }

    public void setToFieldName(String toFieldName) {
        this.toFieldName = toFieldName;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * Only String values are added here, though the map holds Objects; a repeated key overwrites
     * the earlier value.
     */
    public void addProperties(String key, String value) {
        this.properties.put(key, value);
    }

}
