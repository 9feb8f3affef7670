/*
 * Holds the fields of one trigger record tied to a form and its master row, as plain getters and
 * setters over private fields, with the id kept by BasePO. No method reads or checks another
 * field, so any value, null included, is stored as given and nothing links the fields to each
 * other.
 */
package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

public class FormTriggerRecord extends BasePO {

	public FormTriggerRecord() {
		initialize();
	}

	/**
	 * Sets the id through BasePO before initialize runs, so a subclass hook that reads getId
	 * already sees it.
	 */
	public FormTriggerRecord(final Long id) {
		this.setId(id);
		initialize();
	}
	
	/**
	 * Empty hook called last by both constructors; a subclass can override it to set defaults.
	 */
	protected void initialize() {
		
	}

	
	
	public Long getFormId() {
		return _formId;
	}

	public void setFormId(Long formId) {
		this._formId = formId;
	}

	public Long getFormMasterId() {
		return _formMasterId;
	}

	public void setFormMasterId(Long formMasterId) {
		this._formMasterId = formMasterId;
	}

	public String getTriggerXml() {
		return _triggerXml;
	}

	public void setTriggerXml(String triggerXml) {
		this._triggerXml = triggerXml;
	}

	public Integer getTriggerState() {
		return _triggerState;
	}

	public void setTriggerState(Integer triggerState) {
		this._triggerState = triggerState;
	}

	public Date getLastTriggerTime() {
		return _lastTriggerTime;
	}

	public void setLastTriggerTime(Date lastTriggerTime) {
		this._lastTriggerTime = lastTriggerTime;
	}

	public Long getFormSubdataId() {
		return _formSubdataId;
	}

	public void setFormSubdataId(Long formSubdataId) {
		this._formSubdataId = formSubdataId;
	}

	public Long getTriggerId() {
		return _triggerId;
	}

	public void setTriggerId(Long triggerId) {
		this._triggerId = triggerId;
	}

	public Long getTriggerActionId() {
		return _triggerActionId;
	}

	public void setTriggerActionId(Long triggerActionId) {
		this._triggerActionId = triggerActionId;
	}

	public Long getCreateId() {
		return _createId;
	}

	public void setCreateId(Long createId) {
		this._createId = createId;
	}

	public String getTriggerType() {
		return _triggerType;
	}

	public void setTriggerType(String triggerType) {
		this._triggerType = triggerType;
	}

	public Long getTriggerContentId() {
		return _triggerContentId;
	}

	public void setTriggerContentId(Long triggerContentId) {
		this._triggerContentId = triggerContentId;
	}

	public String getTriggerContentDesc() {
		return _triggerContentDesc;
	}

	public void setTriggerContentDesc(String triggerContentDesc) {
		this._triggerContentDesc = triggerContentDesc;
	}

	/**
	 * Fixed serial version id; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -2907173128774620808L;

	/**
	 * All wrapper types, so every field starts as null until a setter runs.
	 */
	private Long _formId;
	private Long _formMasterId;
	private String _triggerXml;
	private Integer _triggerState;
	private Date _lastTriggerTime;
	private Long _formSubdataId;
	private Long _triggerId;
	private Long _triggerActionId;
	private Long _createId;
	private String _triggerType;
	private Long _triggerContentId;
	private String _triggerContentDesc;
	

}
