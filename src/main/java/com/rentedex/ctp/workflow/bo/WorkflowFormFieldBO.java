/*
 * Serializable description of one form field: its names, display text, input and field types, an
 * optional enum id, owning table, display label, a master-field flag and a real type. Every member
 * is a stored value behind a plain getter and setter, with nothing derived.
 */
package com.rentedex.ctp.workflow.bo;

import java.io.Serializable;

public class WorkflowFormFieldBO implements Serializable {
	private String name;
	private String fieldName;
	private String display;
	private String inputType;
	private String fieldType;
	/**
	 * Boxed Long, so it stays null until set, where a primitive would default to 0.
	 */
	private Long enumId;

	private String ownerTableName;
	private String fieldDisplayLabel;
	private boolean isMasterField;

	private String realType;
	
	public String getRealType() {
		return realType;
	}

	public void setRealType(String realType) {
		this.realType = realType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getOwnerTableName() {
		return ownerTableName;
	}

	public void setOwnerTableName(String ownerTableName) {
		this.ownerTableName = ownerTableName;
	}

	public Long getEnumId() {
		return enumId;
	}

	public void setEnumId(Long enumId) {
		this.enumId = enumId;
	}

	/**
	 * The boolean getter keeps the is-prefix and the setter drops it, so bean tools see a property
	 * named masterField.
	 */
	public boolean isMasterField() {
		return isMasterField;
	}

	public void setMasterField(boolean isMasterField) {
		this.isMasterField = isMasterField;
	}

	public String getFieldDisplayLabel() {
		return fieldDisplayLabel;
	}

	public void setFieldDisplayLabel(String fieldDisplayLabel) {
		this.fieldDisplayLabel = fieldDisplayLabel;
	}
}
