/*
 * Wraps one template category together with its child categories, its templates and a template
 * count. Id, name and parent id are read through from the wrapped TemplateCategoryVO on every
 * call. Instances come only from valueOf, the lists stay null until set, and the count starts at
 * zero.
 */
package com.rentedex.ctp.rest.vo;

import java.util.List;

public class CategoryAndTemplateVO {

	private TemplateCategoryVO categoryVO;
	private List<TemplateCategoryVO> childCategorys;
	private List<TemplateDetailVO> templates;
	private Integer temlateSize = 0;;
	
	private CategoryAndTemplateVO(TemplateCategoryVO categoryVO) {
		this.categoryVO = categoryVO;
	}
	
	public static CategoryAndTemplateVO valueOf(TemplateCategoryVO categoryVO){
		return new CategoryAndTemplateVO(categoryVO);
	}

	public List<TemplateCategoryVO> getChildCategorys() {
		return childCategorys;
	}

	public void setChildCategorys(List<TemplateCategoryVO> childCategorys) {
		this.childCategorys = childCategorys;
	}

	public List<TemplateDetailVO> getTemplates() {
		return templates;
	}

	public void setTemplates(List<TemplateDetailVO> templates) {
		this.templates = templates;
	}

	/**
	 * Delegates with no null check, so if valueOf was given null, this getter and the two below
	 * throw NullPointerException.
	 */
	public Long getId() {
		return categoryVO.getId();
	}

	public String getName() {
		return categoryVO.getName();
	}

	public Long getParentId() {
		return categoryVO.getParentId();
	}

	public Integer getTemlateSize() {
		return temlateSize;
	}

	public void setTemlateSize(Integer temlateSize) {
		this.temlateSize = temlateSize;
	}

}
