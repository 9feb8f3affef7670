/*
 * Holds the parameters of a request to change one form field's definition. It keeps old and new
 * values for input type, field type and format type so a caller can compare them. The map
 * constructor reads each property by its own name through ParamUtil and supplies a default for
 * absent ones. The empty constructor leaves every field at its Java default.
 */
package com.rentedex.ctp.form.vo;

import com.rentedex.ctp.util.ParamUtil;

import java.util.Map;

public class FieldInfoChangeParamVO {

	/**
	 * Name of the field being changed, read from the "fieldName" parameter.
	 */
	private String fieldName;
	/**
	 * oldInputType/inputType, oldFieldType/fieldType and oldFormatType/formatType are before/after
	 * pairs for the same field.
	 */
	private String oldInputType;
	private String inputType;
	private String oldFieldType;
	private String fieldType;
	private String refInputAttr;
	private String refInputName;
	private String display;
	private String relationAttrType;
	/**
	 * relObjId and enumId are primitives, so an unset id is 0 rather than null.
	 */
	private long relObjId;
	private String bindAttr;
	private String formulaData;
	/**
	 * Number of decimal digits, kept as text rather than a number.
	 */
	private String digitNum;
	private String formatType;
	private String oldFormatType;
	private long enumId;
	private String fieldLength;

	public FieldInfoChangeParamVO() {
	}

	/**
	 * Each parameter key is the same as the property name it fills, so renaming a field here also
	 * means renaming the request key.
	 */
	public FieldInfoChangeParamVO(Map<String, String> param) {
		this.setFieldName(ParamUtil.getString(param, "fieldName", ""));
		this.setOldInputType(ParamUtil.getString(param, "oldInputType", ""));
		this.setInputType(ParamUtil.getString(param, "inputType", ""));
		this.setOldFieldType(ParamUtil.getString(param, "oldFieldType", ""));
		this.setFieldType(ParamUtil.getString(param, "fieldType", ""));
		this.setRefInputAttr(ParamUtil.getString(param, "refInputAttr", ""));
		this.setRefInputName(ParamUtil.getString(param, "refInputName", ""));
		this.setDisplay(ParamUtil.getString(param, "display", ""));
		this.setRelationAttrType(ParamUtil.getString(param, "relationAttrType", ""));
		// The long ids default to 0 when the parameter is absent, matching the primitive fields'
		// unset value.
		this.setRelObjId(ParamUtil.getLong(param, "relObjId", 0l));
		this.setBindAttr(ParamUtil.getString(param, "bindAttr", ""));
		this.setFormulaData(ParamUtil.getString(param, "formulaData", ""));
		// digitNum is the only string whose default is "0" instead of "", so it is never empty
		// when its parameter is absent.
		this.setDigitNum(ParamUtil.getString(param, "digitNum", "0"));
		this.setFormatType(ParamUtil.getString(param, "formatType", ""));
		this.setOldFormatType(ParamUtil.getString(param, "oldFormatType", ""));
		this.setEnumId(ParamUtil.getLong(param, "enumId", 0l));
		// fieldLength stays text like digitNum, and a caller must parse it before using it as a
		// number.
		this.setFieldLength(ParamUtil.getString(param, "fieldLength", ""));
	}

	/** Start setters and getters **/
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getOldInputType() {
		return oldInputType;
	}

	public void setOldInputType(String oldInputType) {
		this.oldInputType = oldInputType;
	}

	public String getOldFieldType() {
		return oldFieldType;
	}

	public void setOldFieldType(String oldFieldType) {
		this.oldFieldType = oldFieldType;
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

	public String getRefInputAttr() {
		return refInputAttr;
	}

	public void setRefInputAttr(String refInputAttr) {
		this.refInputAttr = refInputAttr;
	}

	public String getRefInputName() {
		return refInputName;
	}

	public void setRefInputName(String refInputName) {
		this.refInputName = refInputName;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getRelationAttrType() {
		return relationAttrType;
	}

	public void setRelationAttrType(String relationAttrType) {
		this.relationAttrType = relationAttrType;
	}

	public long getRelObjId() {
		return relObjId;
	}

	public void setRelObjId(long relObjId) {
		this.relObjId = relObjId;
	}

	public String getBindAttr() {
		return bindAttr;
	}

	public void setBindAttr(String bindAttr) {
		this.bindAttr = bindAttr;
	}

	public String getFormulaData() {
		return formulaData;
	}

	public void setFormulaData(String formulaData) {
		this.formulaData = formulaData;
	}

	public String getDigitNum() {
		return digitNum;
	}

	public void setDigitNum(String digitNum) {
		this.digitNum = digitNum;
	}

	public String getFormatType() {
		return formatType;
	}

	public void setFormatType(String formatType) {
		this.formatType = formatType;
	}

	public String getOldFormatType() {
		return oldFormatType;
	}

	public void setOldFormatType(String oldFormatType) {
		this.oldFormatType = oldFormatType;
	}

	public long getEnumId() {
		return enumId;
	}

	public void setEnumId(long enumId) {
		this.enumId = enumId;
	}

	public String getFieldLength() {
		return fieldLength;
	}

	public void setFieldLength(String fieldLength) {
		this.fieldLength = fieldLength;
	}

}
