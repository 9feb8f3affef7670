/*
 * Carries one row of space settings as a mutable record: state and type codes, an owning account,
 * a sort key, a path and name, a parent id, an update time, six free extension strings and an
 * extension attribute string. Getters return exactly what setters stored, with no validation or
 * defaulting, so null means never set. Both constructors end in initialize(), and the id
 * constructor sets the inherited id first.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

public class PortalSpaceFix extends BasePO {

	public PortalSpaceFix() {
		initialize();
	}

	/**
	 * The id is set before initialize() runs, so an override of the hook already sees it. Because
	 * the hook is called from the constructor, a subclass override runs before that subclass's own
	 * field initializers.
	 */
	public PortalSpaceFix(Long _id) {
		this.setId(_id);
		initialize();
	}

	protected void initialize() {}

	private Integer _state;

	private Long _accountId;

	/**
	 * Long, unlike the Integer sort id in PortalMenuProfile, so the two sort values are not
	 * interchangeable without conversion.
	 */
	private Long _sortId;

	private String _path;

	private Integer _spaceMenuEnable;

	/**
	 * Held by reference, so a caller that mutates the Date it passed in or got back also changes
	 * this record.
	 */
	private Date _updateTime;

	private Integer _defaultspace;

	private Long _entityId;

	private String _ext5;

	private String _ext6;

	private String _extAttributes;

	private String _spacename;

	private String _ext1;

	private String _ext2;

	private Long _parentId;

	private String _ext3;

	private Integer _type;

	private String _ext4;

	public Integer getState() {
		return _state;
	}

	public void setState(Integer _state) {
		this._state = _state;
	}

	public Long getAccountId() {
		return _accountId;
	}

	public void setAccountId(Long _accountId) {
		this._accountId = _accountId;
	}

	public Long getSortId() {
		return _sortId;
	}

	public void setSortId(Long _sortId) {
		this._sortId = _sortId;
	}

	public String getPath() {
		return _path;
	}

	public void setPath(String _path) {
		this._path = _path;
	}

	public Integer getSpaceMenuEnable() {
		return _spaceMenuEnable;
	}

	public void setSpaceMenuEnable(Integer _spaceMenuEnable) {
		this._spaceMenuEnable = _spaceMenuEnable;
	}

	public Date getUpdateTime() {
		return _updateTime;
	}

	public void setUpdateTime(Date _updateTime) {
		this._updateTime = _updateTime;
	}

	public Integer getDefaultspace() {
		return _defaultspace;
	}

	public void setDefaultspace(Integer _defaultspace) {
		this._defaultspace = _defaultspace;
	}

	public Long getEntityId() {
		return _entityId;
	}

	public void setEntityId(Long _entityId) {
		this._entityId = _entityId;
	}

	public String getExt5() {
		return _ext5;
	}

	public void setExt5(String _ext5) {
		this._ext5 = _ext5;
	}

	public String getExt6() {
		return _ext6;
	}

	public void setExt6(String _ext6) {
		this._ext6 = _ext6;
	}

	public String getExtAttributes() {
		return _extAttributes;
	}

	public void setExtAttributes(String _extAttributes) {
		this._extAttributes = _extAttributes;
	}

	public String getSpacename() {
		return _spacename;
	}

	public void setSpacename(String _spacename) {
		this._spacename = _spacename;
	}

	public String getExt1() {
		return _ext1;
	}

	public void setExt1(String _ext1) {
		this._ext1 = _ext1;
	}

	public String getExt2() {
		return _ext2;
	}

	public void setExt2(String _ext2) {
		this._ext2 = _ext2;
	}

	public Long getParentId() {
		return _parentId;
	}

	public void setParentId(Long _parentId) {
		this._parentId = _parentId;
	}

	public String getExt3() {
		return _ext3;
	}

	public void setExt3(String _ext3) {
		this._ext3 = _ext3;
	}

	public Integer getType() {
		return _type;
	}

	public void setType(Integer _type) {
		this._type = _type;
	}

	public String getExt4() {
		return _ext4;
	}

	public void setExt4(String _ext4) {
		this._ext4 = _ext4;
	}
}
