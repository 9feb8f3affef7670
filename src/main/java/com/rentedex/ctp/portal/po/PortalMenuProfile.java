/*
 * Records one member's entry for a menu: the member id, the menu id and an Integer sort id, each
 * nullable and stored unchecked.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalMenuProfile extends BasePO {

	public PortalMenuProfile() {
		initialize();
	}

	public PortalMenuProfile(Long _id) {
		this.setId(_id);
		initialize();
	}

	protected void initialize() {}

	/**
	 * Integer rather than Long, so values beyond the int range cannot be stored here.
	 */
	private Integer _sortId;

	private Long _menuId;

	private Long _memberId;

	public Integer getSortId() {
		return _sortId;
	}

	public void setSortId(Integer _sortId) {
		this._sortId = _sortId;
	}

	public Long getMenuId() {
		return _menuId;
	}

	public void setMenuId(Long _menuId) {
		this._menuId = _menuId;
	}

	public Long getMemberId() {
		return _memberId;
	}

	public void setMemberId(Long _memberId) {
		this._memberId = _memberId;
	}
}
