package com.rentedex.ctp.common.po.formula;

import java.io.Serializable;

/**
 * A parameter of a formula (stored as JSON in Formula.params): its name and description.
 */
public class FormulaParam implements Serializable {

	private static final long serialVersionUID = -3358846113830281164L;

	private String name;
	private String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
