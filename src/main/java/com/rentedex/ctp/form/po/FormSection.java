/*
 * A persistent named section with its type, creator and create and update dates.
 * FormSectionTemplate refers to a section by its id through _formSectionId.
 */
package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

public class FormSection extends BasePO {

	//section名称
	private String _sectionName;
	/**
	 * The dates hold only what callers set, because nothing here stamps create or update time.
	 */
	private Date	_createDate;
	private Date _updateDate;
	private Long _createUser;
	/**
	 * The type is a plain Long, and this class puts no limit on its values.
	 */
	private Long _sectionType;

	/**
	 * Both constructors end in the empty initialize() hook, and the id constructor sets the id
	 * first.
	 */
	public FormSection() {
		initialize();
	}

	public FormSection(Long _id) {
		setId(_id);
		initialize();
	}

	protected void initialize() {

	}
	public String getSectionName() {
		return _sectionName;
	}
	public void setSectionName(String _sectionName) {
		this._sectionName = _sectionName;
	}
	public Date getCreateDate() {
		return _createDate;
	}
	public void setCreateDate(Date _createDate) {
		this._createDate = _createDate;
	}
	public Date getUpdateDate() {
		return _updateDate;
	}
	public void setUpdateDate(Date _updateDate) {
		this._updateDate = _updateDate;
	}
	public Long getCreateUser() {
		return _createUser;
	}
	public void setCreateUser(Long _createUser) {
		this._createUser = _createUser;
	}

	public Long getSectionType() {
		return _sectionType;
	}

	public void setSectionType(Long _sectionType) {
		this._sectionType = _sectionType;
	}

}
