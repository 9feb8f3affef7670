/*
 * A persistent log entry for one operation on a form record. It holds the form, record and form
 * type, who operated and when, who created the entry and when, and free-text description. It has
 * only getters and setters, and the id goes through the inherited setId.
 */
package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

public class FormLog extends BasePO {

    private Long _formId;
    private Long _recordId;

    private Integer _formType;

    /**
     * Operator and operate date are kept apart from creator and create date. Nothing here keeps
     * the pairs equal or fills them, so the caller sets each one.
     */
    private Long _operator;
    private Integer _operateType;
    private Date _operateDate;
    private Long _creator;
    private Date _createDate;
    private String _description;

    /**
     * This ends in the empty initialize() hook, as the id constructor does.
     */
    public FormLog(){
        initialize();
    }

    /**
     * The id is set before initialize(), so an override sees it.
     */
    public FormLog(Long _id) {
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

    public Long getRecordId() {
        return _recordId;
    }

    public void setRecordId(Long _recordId) {
        this._recordId = _recordId;
    }

    public Integer getFormType() {
        return _formType;
    }

    public void setFormType(Integer _formType) {
        this._formType = _formType;
    }

    public Long getOperator() {
        return _operator;
    }

    public void setOperator(Long _operator) {
        this._operator = _operator;
    }

    public Integer getOperateType() {
        return _operateType;
    }

    public void setOperateType(Integer _operateType) {
        this._operateType = _operateType;
    }

    public Date getOperateDate() {
        return _operateDate;
    }

    public void setOperateDate(Date _operateDate) {
        this._operateDate = _operateDate;
    }

    public Long getCreator() {
        return _creator;
    }

    public void setCreator(Long _creator) {
        this._creator = _creator;
    }

    public Date getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(Date _createDate) {
        this._createDate = _createDate;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String _description) {
        this._description = _description;
    }
}
