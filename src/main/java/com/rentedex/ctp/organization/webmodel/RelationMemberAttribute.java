package com.rentedex.ctp.organization.webmodel;

import java.io.Serializable;

/**
 * A member attribute that forms can relate to (code, name, i18n label, field type, input type).
 */
public class RelationMemberAttribute implements Serializable {
	private String id;
	private String name;
	private String label;
	private String type;
	private String inputType;
	private Long enumId;
	private Integer length;
	private Integer digitNum;

	private static final long serialVersionUID = 1L;

	public RelationMemberAttribute(String id, String name, String label, String type, String inputType, Long enumId, Integer length, Integer digitNum) {
		this.id = id;
		this.name = name;
		this.label = label;
		this.type = type;
		this.inputType = inputType;
		this.enumId = enumId;
		this.length = length;
		this.digitNum = digitNum;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public Long getEnumId() {
		return enumId;
	}

	public void setEnumId(Long enumId) {
		this.enumId = enumId;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public Integer getDigitNum() {
		return digitNum;
	}

	public void setDigitNum(Integer digitNum) {
		this.digitNum = digitNum;
	}
}
