package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * Default form settings for a document type and owning unit.
 */
public class GovdocFormDefault extends BasePO {
    
	/**
	 * getId and setId below are overridden to read and write only this field.
	 */
	private  Long _id;
	private  Long _formId;
	private  Integer _formType; // 1:收文流程,2：收文分发，3：签收，4：发文，5：新交换单
	private  Long _ownerUnit;
	private  Long categoryId; //公文类别
	private  Integer isQuickSend;	//是否快速发文，0：否，1：是
	
	/**
	 * A String id, kept separate from the Long categoryId.
	 */
	private String edocCategoryId;//公文种类id


	public GovdocFormDefault() {
		initialize();
	}

	/**
	 * Because setId is overridden, this id goes into _id, and it is set before initialize() runs.
	 */
	public GovdocFormDefault(final Long id) {
		this.setId(id);
		initialize();
	}
	protected void initialize() {
	}

	public String getEdocCategoryId() {
		return edocCategoryId;
	}

	public void setEdocCategoryId(String edocCategoryId) {
		this.edocCategoryId = edocCategoryId;
	}

	/**
	 * @return the id
	 */
	@Override
	public Long getId() {
		return _id;
	}

	/**
	 * @param id the id to set
	 */
	@Override
	public void setId(Long id) {
		this._id = id;
	}


	/**
	 * @return the formId
	 */
	public Long getFormId() {
		return _formId;
	}

	/**
	 * @param formId the formId to set
	 */
	public void setFormId(Long formId) {
		this._formId = formId;
	}

	/**
	 * @return the formType
	 */
	public Integer getFormType() {
		return _formType;
	}

	/**
	 * @param formType the formType to set
	 */
	public void setFormType(Integer formType) {
		this._formType = formType;
	}

	/**
	 * @return the ownerUnit
	 */
	public Long getOwnerUnit() {
		return _ownerUnit;
	}

	/**
	 * @param ownerUnit the ownerUnit to set
	 */
	public void setOwnerUnit(Long ownerUnit) {
		this._ownerUnit = ownerUnit;
	}
	
	public Long getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}
	public Integer getIsQuickSend() {
		return isQuickSend;
	}
	public void setIsQuickSend(Integer isQuickSend) {
		this.isQuickSend = isQuickSend;
	}	
}
