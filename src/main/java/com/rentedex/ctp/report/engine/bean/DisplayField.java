/*
 * Extends SimpleField's alias, name and key handling with per-field display and export options,
 * kept as plain bean properties with no logic of their own.
 */
package com.rentedex.ctp.report.engine.bean;

import java.io.Serializable;

public class DisplayField extends SimpleField implements Serializable {
    /**
     * Fixed serialization version id for this class.
     */
    private static final long serialVersionUID = 1L;
    protected String aliasDisplay;//字段显示名称
    /**
     * Boxed Integer, so it stays null until set; the export count is held apart in exportDigitNum.
     */
    protected Integer digitNum;//小数位数
    protected String formatType;//输出格式
    protected Integer exportDigitNum;//导出数字显示之小数位数
    protected String exportFormatType;//导出数字显示之数字格式
    /**
     * Defaults to false as a primitive field, the same value that hideField sets explicitly.
     */
    protected boolean penetrateEnable;//穿透
    protected boolean hideField = false;//隐藏

    public String getAliasDisplay() {
        return aliasDisplay;
    }

    public void setAliasDisplay(String aliasDisplay) {
        this.aliasDisplay = aliasDisplay;
    }

    public Integer getDigitNum() {
        return digitNum;
    }

    public void setDigitNum(Integer digitNum) {
        this.digitNum = digitNum;
    }

    public String getFormatType() {
        return formatType;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public Integer getExportDigitNum() {
        return exportDigitNum;
    }

    public void setExportDigitNum(Integer exportDigitNum) {
        this.exportDigitNum = exportDigitNum;
    }

    public String getExportFormatType() {
        return exportFormatType;
    }

    public void setExportFormatType(String exportFormatType) {
        this.exportFormatType = exportFormatType;
    }

    public boolean isPenetrateEnable() {
        return penetrateEnable;
    }

    public void setPenetrateEnable(boolean penetrateEnable) {
        this.penetrateEnable = penetrateEnable;
    }

    public boolean isHideField() {
        return hideField;
    }

    public void setHideField(boolean hideField) {
        this.hideField = hideField;
    }
}
