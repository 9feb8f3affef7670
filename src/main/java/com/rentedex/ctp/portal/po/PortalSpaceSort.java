/*
 * Pairs a space id with a sort value for a member and an account, plus deleted and type codes. All
 * are stored as plain nullable fields with no checks.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalSpaceSort extends BasePO {

	public PortalSpaceSort() {
		initialize();
	}

	public PortalSpaceSort(Long _id) {
		this.setId(_id);
		initialize();
	}

	protected void initialize() {}

	private Long _sort;

	/**
	 * A String while the account and member ids are Long, so joining it to numeric ids needs a
	 * conversion.
	 */
	private String _spaceId;

	private Long _accountId;

	/**
	 * An Integer, not a boolean, so null, zero and any other value are all distinct states, and no
	 * code here maps them to meanings.
	 */
	private Integer _deleted;

	private Integer _type;

	private Long _memberId;

	public Long getSort() {
		return _sort;
	}

	public void setSort(Long _sort) {
		this._sort = _sort;
	}

	public String getSpaceId() {
		return _spaceId;
	}

	public void setSpaceId(String _spaceId) {
		this._spaceId = _spaceId;
	}

	public Long getAccountId() {
		return _accountId;
	}

	public void setAccountId(Long _accountId) {
		this._accountId = _accountId;
	}

	public Integer getDeleted() {
		return _deleted;
	}

	public void setDeleted(Integer _deleted) {
		this._deleted = _deleted;
	}

	public Integer getType() {
		return _type;
	}

	public void setType(Integer _type) {
		this._type = _type;
	}

	public Long getMemberId() {
		return _memberId;
	}

	public void setMemberId(Long _memberId) {
		this._memberId = _memberId;
	}
}
