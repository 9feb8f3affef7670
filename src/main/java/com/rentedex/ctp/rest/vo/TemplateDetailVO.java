/*
 * Adapts a CtpTemplate for output, exposing only its id and subject by delegation. It adds an
 * office-template flag held on the wrapper, which stays false until setHasOfficeTemp is called,
 * and instances come only from valueOf.
 */
package com.rentedex.ctp.rest.vo;

import com.rentedex.ctp.common.po.template.CtpTemplate;

public class TemplateDetailVO {
	
	private CtpTemplate ctpTemplate;
	private boolean hasOfficeTemp = false;
	
	private TemplateDetailVO(CtpTemplate template){
		this.ctpTemplate = template;
	}
	
	public static TemplateDetailVO valueOf(CtpTemplate ctpTemplate){
		return new TemplateDetailVO(ctpTemplate);
	}
	
	public Long getId() {
		return this.ctpTemplate.getId();
	}

	public String getSubject() {
		return this.ctpTemplate.getSubject();
	}

	public boolean getHasOfficeTemp() {
		return hasOfficeTemp;
	}

	public void setHasOfficeTemp(boolean hasOfficeTemp) {
		this.hasOfficeTemp = hasOfficeTemp;
	}
}
