package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;

import java.util.List;
import java.util.Map;

/**
 * CAP3 自由表单相关菜单的操作Manager
 * 
 *
 */
public interface CAPMenuManager {
	
	/**
	 * 校验角色菜单关系中给定role的权限
	 * @param memberId
	 * @param accountId
	 * @param roleMenuMap
	 * @return
	 * @throws BusinessException
	 */
	public List<PrivMenuBO> checkMenuAuth(Long memberId, Long accountId, Map<V3xOrgRole, List<PrivMenuBO>> roleMenuMap) throws BusinessException;
}
