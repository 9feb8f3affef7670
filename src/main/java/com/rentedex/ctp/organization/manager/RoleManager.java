package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgRole;

/**
 * Role administration. Spring bean: roleManager.
 */
public interface RoleManager {

	void SycGroupRoleAdd(V3xOrgRole role) throws BusinessException;

	/** Gives the role to the entities of a "Type|id,Type|id" string. */
	void batchRole2Entity(Long roleId, String entities) throws BusinessException;

	void batchRole2EntityToEntAccount(Long roleId, String entities) throws BusinessException;

	boolean checkDulipCode(V3xOrgRole role) throws BusinessException;

	boolean checkDulipName(V3xOrgRole role) throws BusinessException;

	void delRole2Entity(String roleName, Long accountId, String entity) throws BusinessException;

	void deleteRole(Long[] ids) throws BusinessException;

	void disenableRole(Long[] ids) throws BusinessException;

	void enableRole(Long[] ids) throws BusinessException;

	V3xOrgRole findById(Long id) throws BusinessException;

}
