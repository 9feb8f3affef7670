package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * The guest account switch. Spring bean: guestManager.
 */
public interface GuestManager {

	boolean isGuestEnable() throws BusinessException;

}
