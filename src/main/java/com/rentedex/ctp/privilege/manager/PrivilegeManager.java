package com.rentedex.ctp.privilege.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;

import java.util.List;

/**
 * Grants menus to roles and members.
 */
public interface PrivilegeManager {

	/**
	 * Saves the menus and grants them to role and to the entities authorities ("Type|id,..." of the
	 * people selector).
	 */
	public void insertMenus(List<PrivMenuBO> menus, V3xOrgRole role, String authorities) throws BusinessException;

	/** As insertMenus; with isUpdate the menus already saved are updated. */
	public void insertMenus(List<PrivMenuBO> menus, V3xOrgRole role, String authorities, boolean isUpdate) throws BusinessException;

	/** Grants the menu menuId to the entities authorities only. */
	public void insertCustomizeMenus(String authorities, Long menuId) throws BusinessException;

	/** Deletes the menu menuId, its sub-menus and their grants. */
	public void cleanFormPrivData(Long menuId) throws BusinessException;

	public List<PrivMenuBO> getMenusOfMember(Long memberId, Long accountId) throws BusinessException;

	public List<PrivMenuBO> getAllUseAbleMenus() throws BusinessException;
}
