/*
 * Holds one user's string value for a link option, keyed by a user id and a link option id.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalLinkOptionValue extends BasePO {

	public PortalLinkOptionValue() {
		initialize();
	}

	public PortalLinkOptionValue(Long _id) {
		this.setId(_id);
		initialize();
	}

	/**
	 * Sets both the inherited id and the user id before initialize(), so an overriding hook can
	 * rely on both. The option id and the value still start null.
	 */
	public PortalLinkOptionValue(Long _id, Long _userId) {
		this.setId(_id);
		this.setUserId(_userId);
		initialize();
	}

	protected void initialize() {}

	private String _value;

	private Long _userId;

	private Long _linkOptionId;

	public String getValue() {
		return _value;
	}

	public void setValue(String _value) {
		this._value = _value;
	}

	public Long getUserId() {
		return _userId;
	}

	public void setUserId(Long _userId) {
		this._userId = _userId;
	}

	public Long getLinkOptionId() {
		return _linkOptionId;
	}

	public void setLinkOptionId(Long _linkOptionId) {
		this._linkOptionId = _linkOptionId;
	}
}
