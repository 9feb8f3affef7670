package com.rentedex.ctp.privilege.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The menus of the privilege system, the business (form application) menus among them.
 */
public interface PrivilegeMenuManager {

	public PrivMenuBO findById(Long menuId) throws BusinessException;

	/** The menus matching conditions (property name to value); all menus for null. */
	public List<PrivMenuBO> findMenus(Map<String, Object> conditions) throws BusinessException;

	/** The menus granted to the roles roleIds. */
	public List<PrivMenuBO> getListByRole(Long[] roleIds) throws BusinessException;

	/** The menus granted to the roles roleIds below the menu parentMenuId. */
	public List<PrivMenuBO> getListByRole(Long[] roleIds, Long parentMenuId) throws BusinessException;

	/** The business menus that the member may use in the unit accountId. */
	public List<PrivMenuBO> getBusinessMenuByMember(Long memberId, Long accountId) throws BusinessException;

	public Set<PrivMenuBO> getAllBusinessMenusFirstLevel() throws BusinessException;

	/** The first-level business menus of the current member whose name contains menuName. */
	public Set<PrivMenuBO> getMemberBusinessMenusFirstLevel(String menuName) throws BusinessException;

	/** Reloads the business menus after a business configuration changed. */
	public void updateBiz();

	/**
	 * The next free path of a menu of the level (one segment deeper than parentPath; the top level
	 * for null).
	 */
	public String getMaxPath(String parentPath, Integer level) throws BusinessException;

	/** Whether path is free for a menu of the level. */
	public Boolean verifyPath(String path, Integer level) throws BusinessException;
}
