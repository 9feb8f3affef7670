package com.rentedex.ctp.organization.selectpeople.bo;

import java.io.Serializable;

/**
 * An entry of a people selector panel: k is the key, n the name shown.
 */
public class SelectPeopleObject implements Serializable {
	private String k;
	private String n;

	private static final long serialVersionUID = 1L;

	public String getK() {
		return k;
	}

	public void setK(String k) {
		this.k = k;
	}

	public String getN() {
		return n;
	}

	public void setN(String n) {
		this.n = n;
	}
}
