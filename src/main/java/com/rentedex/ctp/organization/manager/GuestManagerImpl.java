package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;

/**
 * The guest account (Spring bean guestManager): enabled when the guest member exists and is valid.
 */
public class GuestManagerImpl implements GuestManager {

	private OrgManager orgManager;

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public boolean isGuestEnable() throws BusinessException {
		V3xOrgMember guest = orgManager.getMemberById(OrgConstants.GUEST_ID);
		return guest != null && guest.isValid();
	}
}
