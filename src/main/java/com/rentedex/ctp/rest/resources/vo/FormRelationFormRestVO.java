/*
 * Holds one form reference for a REST response: form type, data id, right id, title and an
 * optional show type, each readable and replaceable through a getter and setter.
 */
package com.rentedex.ctp.rest.resources.vo;

public class FormRelationFormRestVO extends FormBaseRestVO {

	private int formType;
	/**
	 * A boxed Long, so it can be null, unlike formType, which defaults to 0.
	 */
	private Long dataId;
	private String rightId;
	private String title;
	/**
	 * The four-argument constructor leaves this at 0, so only the five-argument constructor or
	 * setShowType gives it another value.
	 */
	private int showType;


	public FormRelationFormRestVO(int formType, Long dataId, String rightId, String title) {
		this.formType = formType;
		this.dataId = dataId;
		this.rightId = rightId;
		this.title = title;
	}

	public FormRelationFormRestVO(int formType, Long dataId, String rightId, String title, int showType) {
		this.formType = formType;
		this.dataId = dataId;
		this.rightId = rightId;
		this.title = title;
		this.showType = showType;
	}

	public int getFormType() {
		return formType;
	}

	public void setFormType(int formType) {
		this.formType = formType;
	}

	public Long getDataId() {
		return dataId;
	}

	public void setDataId(Long dataId) {
		this.dataId = dataId;
	}

	public String getRightId() {
		return rightId;
	}

	public void setRightId(String rightId) {
		this.rightId = rightId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getShowType() {
		return showType;
	}
	public void setShowType(int showType) {
		this.showType = showType;
	}
}
