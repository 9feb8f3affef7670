/*
 * Describes a section by its category id and name, a section instance id and a bean name string.
 * Each is a nullable field that is set and read as is, with no derived values.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalSection extends BasePO {

	public PortalSection() {
		initialize();
	}

	public PortalSection(Long _id) {
		this.setId(_id);
		initialize();
	}

	protected void initialize() {}

	private String _categoryName;

	private Long _sectionInstanceId;

	private Long _categoryId;

	/**
	 * Kept as a plain string, and nothing in this class resolves it or verifies that it names
	 * anything.
	 */
	private String _sectionBeanName;

	public String getCategoryName() {
		return _categoryName;
	}

	public void setCategoryName(String _categoryName) {
		this._categoryName = _categoryName;
	}

	public Long getSectionInstanceId() {
		return _sectionInstanceId;
	}

	public void setSectionInstanceId(Long _sectionInstanceId) {
		this._sectionInstanceId = _sectionInstanceId;
	}

	public Long getCategoryId() {
		return _categoryId;
	}

	public void setCategoryId(Long _categoryId) {
		this._categoryId = _categoryId;
	}

	public String getSectionBeanName() {
		return _sectionBeanName;
	}

	public void setSectionBeanName(String _sectionBeanName) {
		this._sectionBeanName = _sectionBeanName;
	}
}
