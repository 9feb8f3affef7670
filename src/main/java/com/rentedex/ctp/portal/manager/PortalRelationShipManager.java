/*
 * Declares two read-only lookups of PortalRelationShip records: all of them, or those tied to one
 * portal id.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalRelationShip;

import java.util.List;

/*
 * 用于管理某客户关联的门户
 * 
 */
public interface PortalRelationShipManager {
	
	public List<PortalRelationShip> findAll() throws BusinessException ;
	
	public List<PortalRelationShip> getPortalRelationShipListByPortalId(Long portalId) throws BusinessException ;
}
