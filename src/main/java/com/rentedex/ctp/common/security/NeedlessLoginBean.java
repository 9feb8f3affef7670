package com.rentedex.ctp.common.security;

import java.util.List;

/**
 * An address that may be called without login (needless_check_login.xml, read by
 * NeedlessCheckLoginAnnotationAware): the controller (id) and those of its methods.
 */
public class NeedlessLoginBean {

	private String id;

	private List<String> methods;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<String> getMethods() {
		return methods;
	}

	public void setMethods(List<String> methods) {
		this.methods = methods;
	}
}
