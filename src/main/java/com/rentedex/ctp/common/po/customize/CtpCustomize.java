package com.rentedex.ctp.common.po.customize;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * Stores one string value under a string key for a user. Any typing of the value is up to callers.
 */
public class CtpCustomize extends BasePO {	
	
	public CtpCustomize() {
		initialize();
	}

	/**
	 * The id is assigned before the initialize() hook runs.
	 */
	public CtpCustomize(java.lang.Long _id) {
		setId(_id);
		initialize();
	}

	/**
	 * Empty hook that subclasses may override. It runs during construction.
	 */
	protected void initialize() {		
	}
	
	private Long _userId;
	
	private String _ckey;
	
	private String _cvalue;
	
	private Date _createDate;
	
	private Date _updateDate;
	
	/**
	 * 返回 userId
	 * @return Long
	 */
	public Long getUserId() {
		return _userId;
	}

	/**
	 * 设置 userId
	 * @param _userId
	 */
	public void setUserId(Long _userId) {
		this._userId = _userId;
	}	
	
	/**
	 * 返回 ckey
	 * @return String
	 */
	public String getCkey() {
		return _ckey;
	}

	/**
	 * 设置 ckey
	 * @param _ckey
	 */
	public void setCkey(String _ckey) {
		this._ckey = _ckey;
	}	
	
	/**
	 * 返回 cvalue
	 * @return String
	 */
	public String getCvalue() {
		return _cvalue;
	}

	/**
	 * 设置 cvalue
	 * @param _cvalue
	 */
	public void setCvalue(String _cvalue) {
		this._cvalue = _cvalue;
	}	
	
	/**
	 * 返回 createDate
	 * @return Date
	 */
	public Date getCreateDate() {
		return _createDate;
	}

	/**
	 * 设置 createDate
	 * @param _createDate
	 */
	public void setCreateDate(Date _createDate) {
		this._createDate = _createDate;
	}	
	
	/**
	 * 返回 updateDate
	 * @return Date
	 */
	public Date getUpdateDate() {
		return _updateDate;
	}

	/**
	 * 设置 updateDate
	 * @param _updateDate
	 */
	public void setUpdateDate(Date _updateDate) {
		this._updateDate = _updateDate;
	}

}
