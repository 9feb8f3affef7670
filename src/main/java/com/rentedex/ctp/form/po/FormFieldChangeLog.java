/*
 * A persistent record of one change to a form field. It keeps the field's identity and
 * description, who made the change and when, and the value before and after as strings. The class
 * adds only getters and setters, and the id goes through the inherited setId. Nothing here fills
 * dates or checks values.
 */
package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

public class FormFieldChangeLog extends BasePO {

    /**
     * Accessor names drop the leading underscore, so bean property names are formId, fieldId and
     * so on rather than the field names.
     */
    private Long _formId;

    private Long _fieldId;

    private String _fieldName;

    private String _fieldType;

    private String _inputType;

    private String _fieldDisplay;

    private Long _operator;

    private Date _createDate;

    private Integer _operateType;

    /**
     * Old and new values are held as strings whatever the field type, so numbers and dates must
     * already be formatted by the caller.
     */
    private String fieldValueOld;

    private String fieldValueNew;

    private Long _formmainId;

    private Long _formsonId;

    /**
     * Both constructors end in initialize(), an empty protected hook. An override runs before a
     * subclass's own field initializers have run.
     */
    public FormFieldChangeLog(){
        initialize();
    }

    /**
     * The id is set before the hook, so an overriding initialize() can already read it.
     */
    public FormFieldChangeLog(Long _id) {
        setId(_id);
        initialize();
    }
    protected void initialize() {
    }
    public Long getFormId() {
        return _formId;
    }
    public void setFormId(Long _formId) {
        this._formId = _formId;
    }
    public Long getFieldId() {
        return _fieldId;
    }
    public void setFieldId(Long _fieldId) {
        this._fieldId = _fieldId;
    }
    public String getFieldName() {
        return _fieldName;
    }
    public void setFieldName(String _fieldName) {
        this._fieldName = _fieldName;
    }
    public String getFieldType() {
        return _fieldType;
    }
    public void setFieldType(String _fieldType) {
        this._fieldType = _fieldType;
    }
    public String getInputType() {
        return _inputType;
    }
    public void setInputType(String _inputType) {
        this._inputType = _inputType;
    }
    public String getFieldDisplay() {
        return _fieldDisplay;
    }
    public void setFieldDisplay(String _fieldDisplay) {
        this._fieldDisplay = _fieldDisplay;
    }
    public Long getOperator() {
        return _operator;
    }
    public void setOperator(Long _operator) {
        this._operator = _operator;
    }
    public Date getCreateDate() {
        return _createDate;
    }
    public void setCreateDate(Date _createDate) {
        this._createDate = _createDate;
    }
    public Integer getOperateType() {
        return _operateType;
    }
    public void setOperateType(Integer _operateType) {
        this._operateType = _operateType;
    }
    public Long getFormmainId() {
        return _formmainId;
    }
    public void setFormmainId(Long _formmainId) {
        this._formmainId = _formmainId;
    }
    public Long getFormsonId() {
        return _formsonId;
    }
    public void setFormsonId(Long _formsonId) {
        this._formsonId = _formsonId;
    }

    public String getFieldValueOld() {
        return fieldValueOld;
    }

    public void setFieldValueOld(String fieldValueOld) {
        this.fieldValueOld = fieldValueOld;
    }

    public String getFieldValueNew() {
        return fieldValueNew;
    }

    public void setFieldValueNew(String fieldValueNew) {
        this.fieldValueNew = fieldValueNew;
    }
}
