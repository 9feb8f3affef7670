package com.rentedex.ctp.rest.resources.vo;

import java.util.Map;

/**
 * One data cell of a report grid: its column title, value, shown text and the conditions that open its detail rows.
 */
public class FormReportGridValueVO {

    private String name;
    private String value;
    private String displayValue;
    private Map<String, String> conditions;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public Map<String, String> getConditions() {
        return conditions;
    }

    public void setConditions(Map<String, String> conditions) {
        this.conditions = conditions;
    }
}
