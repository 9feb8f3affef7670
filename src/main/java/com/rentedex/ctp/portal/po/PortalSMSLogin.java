/*
 * Pairs a user id with a seed string on a BasePO bean; both fields start null and the accessors
 * store and return them unchanged.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalSMSLogin extends BasePO {

    private static final long serialVersionUID = 5722019033306260291L;

    private Long _userId;

    private String _userSeed;

	public Long getUserId() {
		return _userId;
	}

	public void setUserId(Long _userId) {
		this._userId = _userId;
	}

	public String getUserSeed() {
		return _userSeed;
	}

	public void setUserSeed(String _userSeed) {
		this._userSeed = _userSeed;
	}

}
