/*
 * Adds a calculation type to a display field; getNumberStatsFields keeps such a field only when
 * CalcType.isNumCalc accepts that type.
 */
package com.rentedex.ctp.report.engine.bean;

public class StatsField extends DisplayField {
    private static final long serialVersionUID = 1L;
    private String calcType;

    public String getCalcType() {
        return calcType;
    }

    public void setCalcType(String calcType) {
        this.calcType = calcType;
    }
}
