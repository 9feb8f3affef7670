/*
 * Adapts a CtpTemplateCategory for output, exposing only its id, name and parent id through
 * delegating getters. It also keeps a template count on the wrapper itself, starting at zero, and
 * instances are built only through valueOf.
 */
package com.rentedex.ctp.rest.vo;

import com.rentedex.ctp.common.po.template.CtpTemplateCategory;

public class TemplateCategoryVO {
	
	private CtpTemplateCategory category;
	private Integer temlateSize = 0;
	
	private TemplateCategoryVO(CtpTemplateCategory category) {
		this.category = category;
	}
	
	public static TemplateCategoryVO valueOf(CtpTemplateCategory category){
		return new TemplateCategoryVO(category);
	}

	public Long getId() {
		return this.category.getId();
	}

	public String getName() {
		return this.category.getName();
	}

	public Long getParentId() {
		return this.category.getParentId();
	}

	public Integer getTemlateSize() {
		return temlateSize;
	}

	public void setTemlateSize(Integer temlateSize) {
		this.temlateSize = temlateSize;
	}
}
