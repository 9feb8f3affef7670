package com.rentedex.ctp.common.template.vo;

import java.io.Serializable;

/**
 * The few fields of a system template that lists of templates need.
 */
public class SimpleTemplate implements Serializable {

	private static final long serialVersionUID = 2925318052694318117L;

	private Long id;

	private String subject;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
