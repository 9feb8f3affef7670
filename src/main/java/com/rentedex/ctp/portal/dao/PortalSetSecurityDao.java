package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalSetSecurity;

import java.util.List;

/**
 * <p>Title       : PortalSetSecurityDao</p>
 */
public interface PortalSetSecurityDao {

	/**
	 * 保存
	 * @param portalSetSecuritys
	 * @throws BusinessException
	 */
	void saveSecuritys(List<PortalSetSecurity> portalSetSecuritys) throws BusinessException;
	
	/**
	 * 根据Portalid删除
	 * @param portalId
	 * @throws BusinessException
	 */
	void deleteSecurityByPortalId(Long portalId) throws BusinessException;
	
	/**
	 * 根据PortalId查询
	 * @param portalId
	 * @return List<PortalSetSecurity>
	 * @throws BusinessException
	 */
	List<PortalSetSecurity> getSecurityByPortalId(Long portalId) throws BusinessException;

	/**
	 * 根据组织范围查询门户
	 * @param domainIds
	 * @return List<PortalSetSecurity>
	 * @throws BusinessException
	 */
	List<PortalSetSecurity> getPortalSetSecurityListByDomainIds(List<Long> domainIds)
			throws BusinessException;
}
