/*
 * Extends a display field with a formula string, a value type and the display fields the formula
 * refers to; refFields starts as an empty list and its getter returns that live list.
 */
package com.rentedex.ctp.report.engine.bean;

import java.util.ArrayList;
import java.util.List;

public class FormulaField extends DisplayField {
    private static final long serialVersionUID = 1L;
    private String formula;

    private String valueType;

    private List<DisplayField> refFields = new ArrayList<DisplayField>();

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public List<DisplayField> getRefFields() {
        return refFields;
    }

    public void setRefFields(List<DisplayField> refFields) {
        this.refFields = refFields;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

}
