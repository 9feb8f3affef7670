package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * Data Object class for '<em>FormSerialCalculateRecord</em>'. 
 * 
 */
public class FormSerialCalculateRecord extends BasePO {
	/**
	 * One record tying _value to a serial (_serialId), a form data row (_formDataId), a sub id
	 * (_formSubId) and a field name within the form _formId. All fields start null.
	 */
	private Long _serialId;
	private Long _formDataId;
	/**
	 * _value is a String, so any ordering or arithmetic on it is left to the caller.
	 */
	private String _value;
	/**
	 * The setter keeps the given Date reference and the getter returns it, so later changes to
	 * that object show up here.
	 */
	private Date _createDate;
	private Long _formId;
	private String _fieldName;
	private Long _formSubId;

    /**
     * Standard constructor
     */
    public FormSerialCalculateRecord() {
    	initialize ();
    }


	/**
	 * Called from constructors
	 */
	protected void initialize () {};

	/**
	 * Construcotr taking the ID
	 * @param _id
	 */
	public FormSerialCalculateRecord(Long _id){
		// The id is set before initialize runs, so an override of initialize can read it.
		this.setId(_id);
		initialize();
	}
	/**
	 * Return the value associated with the column: 'SERIAL_ID'
	 */
	public Long getSerialId () {
		return this._serialId;
	}

	/**
	 * Set the value related to the column: 'SERIAL_ID'
	 * @param _serialId the SERIAL_ID value
	 */
	public void setSerialId (Long _serialId) {
		this._serialId = _serialId;
	}

	/**
	 * Return the value associated with the column: 'FORMDATA_ID'
	 */
	public Long getFormDataId () {
		return this._formDataId;
	}

	/**
	 * Set the value related to the column: 'FORMDATA_ID'
	 * @param _formDataId the FORMDATA_ID value
	 */
	public void setFormDataId (Long _formDataId) {
		this._formDataId = _formDataId;
	}

	/**
	 * Return the value associated with the column: 'VALUE'
	 */
	public String getValue () {
		return this._value;
	}

	/**
	 * Set the value related to the column: 'VALUE'
	 * @param _value the VALUE value
	 */
	public void setValue (String _value) {
		this._value = _value;
	}

	/**
	 * Return the value associated with the column: 'CREATE_DATE'
	 */
	public Date getCreateDate () {
		return this._createDate;
	}

	/**
	 * Set the value related to the column: 'CREATE_DATE'
	 * @param _createDate the CREATE_DATE value
	 */
	public void setCreateDate (Date _createDate) {
		this._createDate = _createDate;
	}

	/**
	 * Return the value associated with the column: 'FORM_ID'
	 */
	public Long getFormId () {
		return this._formId;
	}

	/**
	 * Set the value related to the column: 'FORM_ID'
	 * @param _formId the FORM_ID value
	 */
	public void setFormId (Long _formId) {
		this._formId = _formId;
	}

	/**
	 * Return the value associated with the column: 'DISPLAY'
	 */
	public String getFieldName () {
		return this._fieldName;
	}

	/**
	 * Set the value related to the column: 'DISPLAY'
	 * @param _fieldName the DISPLAY value
	 */
	public void setFieldName (String _fieldName) {
		this._fieldName = _fieldName;
	}

	/**
	 * Return the value associated with the column: 'FORM_SUB_ID'
	 */
	public Long getFormSubId () {
		return this._formSubId;
	}

	/**
	 * Set the value related to the column: 'FORM_SUB_ID'
	 * @param _formSubId the FORM_SUB_ID value
	 */
	public void setFormSubId (Long _formSubId) {
		this._formSubId = _formSubId;
	}
}
