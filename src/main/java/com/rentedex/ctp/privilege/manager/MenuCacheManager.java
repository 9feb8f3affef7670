package com.rentedex.ctp.privilege.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * The menus held in memory.
 */
public interface MenuCacheManager {

	/** Reloads the business menus after a business configuration, map or report changed. */
	public void updateBiz() throws BusinessException;
}
