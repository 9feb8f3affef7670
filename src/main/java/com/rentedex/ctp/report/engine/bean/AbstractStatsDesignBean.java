/*
 * Holds the shared layout of a statistics report: row headers, an optional column header,
 * statistic, formula and order fields, plus merge and ordering flags. Lookups match fields by
 * their key() or by alias table name and field name, using null-tolerant string comparison, and
 * return the first match or null. Assembled views such as getDisplayFields and
 * getNumberStatsFields build new lists, while the plain getters hand out the live collections, so
 * edits to those show up in the bean. Setting a column header is what turns the report into a
 * cross table.
 */
package com.rentedex.ctp.report.engine.bean;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.report.engine.enums.CalcType;
import com.rentedex.ctp.report.engine.util.StatsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/** 统计设计信息抽象类
 *
 */
public abstract class AbstractStatsDesignBean extends AbstractDesignBean {

    protected List<HeaderField> rowHeaders = Lists.newArrayList();

    /**
     * When non-null the report is a cross table (see isCross), and getDisplayFields places this
     * header right after the row headers.
     */
    protected HeaderField colHeader;

    protected List<DisplayField> statsFields = Lists.newArrayList();

    protected List<FormulaField> formulaFields = Lists.newArrayList();

    protected List<OrderField> orderFields = Lists.newArrayList();

    protected boolean groupMerge = false;

    protected boolean rowMerge = false;

    protected boolean columnMerge = false;

    protected boolean statsOrder = false;

    /**
     * Keyed by each field's key(), so adding a second field with the same key replaces the first;
     * isExcludeMerge checks only that key.
     */
    protected Map<String, SimpleField> columnMergeExclude = Maps.newHashMap();

    public List<HeaderField> getRowHeaders() {
        return rowHeaders;
    }

    public void setRowHeaders(List<HeaderField> rowHeaders) {
        this.rowHeaders = rowHeaders;
    }

    public HeaderField getColHeader() {
        return colHeader;
    }

    public void setColHeader(HeaderField colHeader) {
        this.colHeader = colHeader;
    }

    public Map<String, SimpleField> getColumnMergeExclude() {
        return columnMergeExclude;
    }

    public void setColumnMergeExclude(Map<String, SimpleField> columnMergeExclude) {
        this.columnMergeExclude = columnMergeExclude;
    }

    public void addColumnMergeExclude(SimpleField columnMergeExcludeField) {
        this.columnMergeExclude.put(columnMergeExcludeField.key(), columnMergeExcludeField);
    }

    public boolean isExcludeMerge(SimpleField simpleField) {
        return this.columnMergeExclude.containsKey(simpleField.key());
    }

    public List<DisplayField> getStatsFields() {
        return getStatsFields(false);
    }

    /**
     * Copies statsFields and then removes every entry that is not marked hidden, so the result
     * holds only the hidden fields and changing it leaves the bean untouched.
     */
    public List<DisplayField> getHideStatsFields() {
        List<DisplayField> displayFields = new ArrayList<DisplayField>(statsFields);
        Iterator<DisplayField> dispalyIte = displayFields.iterator();
        while (dispalyIte.hasNext()) {
            DisplayField displayField = dispalyIte.next();
            if(!displayField.isHideField()){
                dispalyIte.remove();
            }
        }
        return displayFields;
    }

    public void addStatsField(DisplayField field){
        this.statsFields.add(field);
    }

    public void addStatsField(int index,DisplayField field){
        this.statsFields.add(index,field);
    }

    /**
     * With includeHide true the live list itself is returned; otherwise the list is passed through
     * StatsUtil.filterHide.
     */
    public List<DisplayField> getStatsFields(boolean includeHide) {
        if (!includeHide) {
            return StatsUtil.filterHide(this.statsFields);
        }
        return statsFields;
    }

    /**
     * Returns the first order field whose field key equals the given field's key, or null when
     * none matches.
     */
    public OrderField getOrderField(DisplayField displayField){
        for(OrderField orderField : this.orderFields){
            if(StringUtils.equals(orderField.getField().key(), displayField.key())){
                return orderField;
            }
        }
        return null;
    }

    public void setStatsFields(List<DisplayField> statsFields) {
        this.statsFields = statsFields;
    }

    public List<FormulaField> getFormulaFields() {
        return formulaFields;
    }

    public void setFormulaFields(List<FormulaField> formulaFields) {
        this.formulaFields = formulaFields;
    }

    public List<OrderField> getOrderFields() {
        return orderFields;
    }

    public void setOrderFields(List<OrderField> orderFields) {
        this.orderFields = orderFields;
    }

    public boolean isGroupMerge() {
        return groupMerge;
    }

    public void setGroupMerge(boolean groupMerge) {
        this.groupMerge = groupMerge;
    }

    public boolean isRowMerge() {
        return rowMerge;
    }

    public void setRowMerge(boolean rowMerge) {
        this.rowMerge = rowMerge;
    }

    public boolean isColumnMerge() {
        return columnMerge;
    }

    public void setColumnMerge(boolean columnMerge) {
        this.columnMerge = columnMerge;
    }

    public boolean isStatsOrder() {
        return statsOrder;
    }

    public void setStatsOrder(boolean statsOrder) {
        this.statsOrder = statsOrder;
    }

    public boolean isCross() {
        return this.colHeader != null;
    }


    public DisplayField getDisplayField(List<? extends DisplayField> list, SimpleField sf) {
        for (DisplayField field : list) {
            if (StringUtils.equals(field.key(), sf.key())) {
                return field;
            }
        }
        return null;
    }

    public HeaderField getRowHeader(SimpleField sf) {
        // The cast holds because rowHeaders only contains HeaderField entries.
        return (HeaderField)getDisplayField(rowHeaders, sf);
    }

    public List<DisplayField> getDisplayFields(){
        return getDisplayFields(false);
    }

    /**
     * The order is fixed: row headers first, then the column header when the report is cross, then
     * statistic fields; for example two row headers, a column header and three statistics give six
     * entries before hidden filtering.
     */
    public List<DisplayField> getDisplayFields(boolean includeHide) {
        List<DisplayField> displayFields = Lists.newArrayList();
        displayFields.addAll(rowHeaders);
        if (isCross()) {
            displayFields.add(colHeader);
        }
        displayFields.addAll(statsFields);

        if (!includeHide) {
            displayFields = StatsUtil.filterHide(displayFields);
        }

        return displayFields;
    }

    /**
     * Entries that are not StatsField are always kept; a StatsField is kept only when
     * CalcType.isNumCalc accepts its calcType. The collected list then goes through
     * StatsUtil.filterHide.
     */
    public List<DisplayField> getNumberStatsFields() {
        List<DisplayField> displayFields = new ArrayList<DisplayField>();
        for (DisplayField field : statsFields) {
            if(field instanceof StatsField){
                String calcType = ((StatsField) field).getCalcType();
                if(CalcType.isNumCalc(calcType)){
                    displayFields.add(field);
                }
            }else{
                displayFields.add(field);
            }
        }
        displayFields = StatsUtil.filterHide(displayFields);
        return displayFields;
    }

    /**
     * Both alias table name and field name must match; StringUtils.equals treats two nulls as
     * equal.
     */
    public boolean isRowHeaders(String aliasTableName, String name) {
        for (DisplayField field : rowHeaders) {
            if (StringUtils.equals(aliasTableName, field.getAliasTableName())
                    && StringUtils.equals(name, field.getName())) {
                return true;
            }
        }
        return false;
    }
}
