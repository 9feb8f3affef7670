/*
 * A persistent link from one section to one form template, with a sort value for the section's
 * place in that template.
 */
package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

public class FormSectionTemplate extends BasePO {

	//表单模板id
	private Long _formTempletId;
	//section在模板中的排序号
	private Long _templetSort;
	//section主键
	private Long _formSectionId;

	/**
	 * Both constructors end in the empty initialize() hook, and the id constructor sets the id
	 * first.
	 */
	public FormSectionTemplate() {
		initialize();
	}

	public FormSectionTemplate(Long _id) {
		setId(_id);
		initialize();
	}
	protected void initialize() {

	}
	public Long getFormTempletId() {
		return _formTempletId;
	}
	public void setFormTempletId(Long _formTempletId) {
		this._formTempletId = _formTempletId;
	}
	/**
	 * The sort value is a Long that may be null, and nothing here keeps values unique within a
	 * template.
	 */
	public Long getTempletSort() {
		return _templetSort;
	}
	public void setTempletSort(Long _templetSort) {
		this._templetSort = _templetSort;
	}
	public Long getFormSectionId() {
		return _formSectionId;
	}
	public void setFormSectionId(Long _formSectionId) {
		this._formSectionId = _formSectionId;
	}

}
