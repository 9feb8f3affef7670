/*
 * Links a member id to a link-system id with a per-user sort value, each stored as a nullable Long
 * with no checks. The constructors set the inherited id before the empty initialize() hook, as in
 * the other records.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalLinkMember extends BasePO {

	public PortalLinkMember() {
		initialize();
	}

	public PortalLinkMember(Long _id) {
		this.setId(_id);
		initialize();
	}

	protected void initialize() {}

	private Long _memberId;

	private Long _linkSystemId;

	private Long _userLinkSort;

	public Long getMemberId() {
		return _memberId;
	}

	public void setMemberId(Long _memberId) {
		this._memberId = _memberId;
	}

	public Long getLinkSystemId() {
		return _linkSystemId;
	}

	public void setLinkSystemId(Long _linkSystemId) {
		this._linkSystemId = _linkSystemId;
	}

	public Long getUserLinkSort() {
		return _userLinkSort;
	}

	public void setUserLinkSort(Long _userLinkSort) {
		this._userLinkSort = _userLinkSort;
	}
}
