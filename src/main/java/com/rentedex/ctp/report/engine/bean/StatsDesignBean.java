/*
 * Holds the design of one statistics report: tables keyed by alias table name and fields keyed by
 * field key, both in unordered HashMaps, plus drill-through settings, on top of the layout
 * inherited from AbstractStatsDesignBean.
 */
package com.rentedex.ctp.report.engine.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class StatsDesignBean extends AbstractStatsDesignBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private Map<String, Table> tables = new HashMap<String, Table>();

    private Map<String, Field> fields = new HashMap<String, Field>();

    private PenetrateBean penetrate;

    public Map<String, Table> getTables() {
        return tables;
    }

    public void setTables(Map<String, Table> tables) {
        this.tables = tables;
    }

    public Map<String, Field> getFields() {
        return fields;
    }

    public void setFields(Map<String, Field> fields) {
        this.fields = fields;
    }

    public PenetrateBean getPenetrate() {
        return penetrate;
    }

    public void setPenetrate(PenetrateBean penetrate) {
        this.penetrate = penetrate;
    }

    public void addTable(Table table) {
        this.tables.put(table.getAliasTableName(), table);
    }

    public void addField(Field field) {
        this.fields.put(field.key(), field);
    }

    /**
     * Looks fields up by SimpleField key, the same key addField stores under, so only a field
     * added under that key is found; otherwise null is returned.
     */
    @Override
    public Field getField(SimpleField field){
        return this.fields.get(field.key());
    }

    @Override
    public Field getField(String aliasTableName,String fieldName){
        return getField(SimpleField.create(aliasTableName, fieldName));
    }

    /**
     * Searches the full statistic field list, hidden entries included.
     */
    public DisplayField getStatsField(SimpleField sf) {
        return getDisplayField(statsFields, sf);
    }
}
