/*
 * Carries the display settings of a form's layout: background colour, control spacing, logo, cut
 * and border lines, and styles for the header, field titles, detail tables, controls and fields.
 * Every setting is a free-form string with no parsing or validation, except the boolean
 * canUpdateFormName. Whether the form is new is not stored on its own but derived from
 * inputStatus.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;

/**
 * 
 * 表单格式bean
 * 
 */
public class FormStyleBean extends BasePO {
    private String formName;
    private String inputStatus;
    private String fieldBgColor;
    private String controllSpace;
    private String showLogo;
    private String showCutLine;
    private String showBorderLine;
    private String headStyle;
    private String fieldTitleStyle;
    private String detailFormStyle;
    private String controllStyle;
    /**
     * Defaults to false when never set.
     */
    private boolean canUpdateFormName;
    private String fieldStyle;
    
    /**
     * Only the exact string "new" counts; a null or any other inputStatus reads as not new, and
     * putting the literal first keeps a null status from throwing.
     */
    public boolean isNew(){
        return "new".equals(inputStatus);
    }
    
    public void setNew(boolean isNew){
    	
    }
    
    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getInputStatus() {
        return inputStatus;
    }

    public void setInputStatus(String inputStatus) {
        this.inputStatus = inputStatus;
    }

    public String getFieldBgColor() {
        return fieldBgColor;
    }

    public void setFieldBgColor(String fieldBgColor) {
        this.fieldBgColor = fieldBgColor;
    }

    public String getControllSpace() {
        return controllSpace;
    }

    public void setControllSpace(String controllSpace) {
        this.controllSpace = controllSpace;
    }

    public String getShowLogo() {
        return showLogo;
    }

    public void setShowLogo(String showLogo) {
        this.showLogo = showLogo;
    }

    public String getShowCutLine() {
        return showCutLine;
    }

    public void setShowCutLine(String showCutLine) {
        this.showCutLine = showCutLine;
    }

    public String getShowBorderLine() {
        return showBorderLine;
    }

    public void setShowBorderLine(String showBorderLine) {
        this.showBorderLine = showBorderLine;
    }

    public String getHeadStyle() {
        return headStyle;
    }

    public void setHeadStyle(String headStyle) {
        this.headStyle = headStyle;
    }

    public String getFieldTitleStyle() {
        return fieldTitleStyle;
    }

    public void setFieldTitleStyle(String fieldTitleStyle) {
        this.fieldTitleStyle = fieldTitleStyle;
    }

    public String getDetailFormStyle() {
        return detailFormStyle;
    }

    public void setDetailFormStyle(String detailFormStyle) {
        this.detailFormStyle = detailFormStyle;
    }

    public String getControllStyle() {
        return controllStyle;
    }

    public void setControllStyle(String controllStyle) {
        this.controllStyle = controllStyle;
    }

    public boolean isCanUpdateFormName() {
        return canUpdateFormName;
    }

    public void setCanUpdateFormName(boolean canUpdateFormName) {
        this.canUpdateFormName = canUpdateFormName;
    }

	public String getFieldStyle() {
		return fieldStyle;
	}

	public void setFieldStyle(String fieldStyle) {
		this.fieldStyle = fieldStyle;
	}

}
