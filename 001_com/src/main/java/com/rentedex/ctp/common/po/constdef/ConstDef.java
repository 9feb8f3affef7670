/*
 * Plain serializable bean for a named constant: key, definition, value, description and type, plus
 * its own id field, since it does not extend BasePO. It has no behavior beyond accessors and a
 * toString that lists all six fields.
 */
package com.rentedex.ctp.common.po.constdef;

import java.io.Serializable;

public class ConstDef implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	
	private String constKey;
	
	private String constDefine;
	
	private String constValue;
	
	private String constDescription;
	
	private String constType;
	
	public ConstDef() {};
	
	/**
	 * Leaves id and constValue null; they must be filled later through their setters.
	 */
	public ConstDef(String constKey, String constDefine, String constDescription, String constType) {
		this.constKey = constKey;
		this.constDefine = constDefine;
		this.constDescription = constDescription;
		this.constType = constType;
	}

	@Override
	public String toString() {
		return "ConstDef [id=" + id + ", constKey=" + constKey
				+ ", constDefine=" + constDefine + ", constValue="
				+ constValue + ", constDescription=" + constDescription + ", constType=" + constType + "]";
	}

	public String getConstType() {
		return constType;
	}

	public void setConstType(String constType) {
		this.constType = constType;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getConstKey() {
		return constKey;
	}

	public void setConstKey(String constKey) {
		this.constKey = constKey;
	}

	public String getConstDefine() {
		return constDefine;
	}

	public void setConstDefine(String constDefine) {
		this.constDefine = constDefine;
	}

	public String getConstValue() {
		return constValue;
	}

	public void setConstValue(String constValue) {
		this.constValue = constValue;
	}

	public String getConstDescription() {
		return constDescription;
	}

	public void setConstDescription(String constDescription) {
		this.constDescription = constDescription;
	}
}
