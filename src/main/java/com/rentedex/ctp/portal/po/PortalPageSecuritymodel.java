/*
 * Attaches a security setting to a page: a page id, an Integer security type, and a pair of
 * strings for show type and show value. All are plain nullable fields with no validation.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalPageSecuritymodel extends BasePO {

	public PortalPageSecuritymodel() {
		initialize();
	}

	public PortalPageSecuritymodel(Long _id) {
		this.setId(_id);
		initialize();
	}

	protected void initialize() {}

	private Long _pageId;

	private Integer _securityType;

	/**
	 * Both show fields are free strings, and nothing here ties the format of the value to the
	 * type.
	 */
	private String _showType;

	private String _showValue;

	public Long getPageId() {
		return _pageId;
	}

	public void setPageId(Long _pageId) {
		this._pageId = _pageId;
	}

	public Integer getSecurityType() {
		return _securityType;
	}

	public void setSecurityType(Integer _securityType) {
		this._securityType = _securityType;
	}

	
	public String getShowType() {
		return _showType;
	}

	public void setShowType(String _showType) {
		this._showType = _showType;
	}

	public String getShowValue() {
		return _showValue;
	}

	public void setShowValue(String _showValue) {
		this._showValue = _showValue;
	}
}
