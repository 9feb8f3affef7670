package com.rentedex.ctp.privilege.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;

import java.util.List;
import java.util.Map;

/**
 * The menus of the privilege system that roles and members are granted.
 */
public interface MenuManager {

	/** The menus granted to the roles roleIds. */
	public List<PrivMenuBO> getListByRole(Long[] roleIds) throws BusinessException;

	/** The menus the member may use in the unit accountId, by menu id. */
	public Map<Long, PrivMenuBO> getByMember0(Long memberId, Long accountId) throws BusinessException;
}
