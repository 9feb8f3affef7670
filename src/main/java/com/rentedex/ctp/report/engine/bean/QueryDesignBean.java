/*
 * Holds the design of a query report: its tables keyed by alias table name, join relations, source
 * fields, display fields, order and formula fields, drill-through settings, a merge type and a
 * list of data source groups. Field lookups go through one map keyed by SimpleField key; for a
 * union merge, a second lookup by bare field name is tried.
 */
package com.rentedex.ctp.report.engine.bean;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.report.engine.api.ReportConstants;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** 查询报表设计信息
 *
 */
public class QueryDesignBean extends AbstractDesignBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Tables and display fields keep insertion order because they are LinkedHashMaps, while fields
     * and join relations are plain HashMaps.
     */
    private Map<String, Table> tables = Maps.newLinkedHashMap();

    private Map<String, Object> joinRelations = Maps.newHashMap();

    private Map<String, Field> fields = Maps.newHashMap();

    private Map<String, DisplayField> displayFields = Maps.newLinkedHashMap();

    private List<OrderField> orderFields = Lists.newArrayList();

    private List<FormulaField> formulaFields = Lists.newArrayList();

    private PenetrateBean penetrate;

    private String mergeType;


    private List<QueryDataSourceGroup> sourceGroups = Lists.newArrayList();


    @Override
    public Field getField(SimpleField field){
        // 如果多个分组存在一样的字段 会导致其他分组找不到字段,取显示字段去匹配一次
        Field retField = fields.get(field.key());
        // The fallback runs only when the key lookup misses and the merge type equals the name of
        // the union constant; a field stored under its bare name then still resolves, otherwise
        // null is returned.
        if(null==retField && ReportConstants.QueryMergeType.union.name().equals(getMergeType())){
            retField = fields.get(field.getName());
        }
        return retField;
    }

    @Override
    public Field getField(String aliasTableName,String fieldName){
        // Builds a SimpleField so that both overloads share one lookup and the union fallback.
        return getField(SimpleField.create(aliasTableName, fieldName));
    }

    /**
     * A later table with the same alias replaces the earlier one but keeps the earlier one's
     * position in the ordered map.
     */
    public void addTable(Table table){
        this.tables.put(table.getAliasTableName(), table);
    }

    public Map<String, Table> getTables() {
        return tables;
    }

    public void setTables(Map<String, Table> tables) {
        this.tables = tables;
    }

    public Map<String, Object> getJoinRelations() {
        return joinRelations;
    }

    public void setJoinRelations(Map<String, Object> joinRelations) {
        this.joinRelations = joinRelations;
    }

    public Map<String, Field> getFields() {
        return fields;
    }

    public void setFields(Map<String, Field> fields) {
        this.fields = fields;
    }

    public Map<String, DisplayField> getDisplayFields() {
        return displayFields;
    }

    public void setDisplayFields(Map<String, DisplayField> displayFields) {
        this.displayFields = displayFields;
    }

    public List<OrderField> getOrderFields() {
        return orderFields;
    }

    public void setOrderFields(List<OrderField> orderFields) {
        this.orderFields = orderFields;
    }

    public List<FormulaField> getFormulaFields() {
        return formulaFields;
    }

    public void setFormulaFields(List<FormulaField> formulaFields) {
        this.formulaFields = formulaFields;
    }

    public PenetrateBean getPenetrate() {
        return penetrate;
    }

    public void setPenetrate(PenetrateBean penetrate) {
        this.penetrate = penetrate;
    }

    public String getMergeType() {
        return mergeType;
    }

    public void setMergeType(String mergeType) {
        this.mergeType = mergeType;
    }

    public List<QueryDataSourceGroup> getSourceGroups() {
        return sourceGroups;
    }

    public void setSourceGroups(List<QueryDataSourceGroup> sourceGroups) {
        this.sourceGroups = sourceGroups;
    }

}
