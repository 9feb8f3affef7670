/*
 * Declares reading all PortalRelationShip records, reading those for one portal, and deleting a
 * given list of them.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalRelationShip;

import java.util.List;

public interface PortalRelationShipDao {
	List<PortalRelationShip> findAll() throws BusinessException;
	List<PortalRelationShip> getPortalRelationShipListByPortalId(Long portalId)throws BusinessException;
	void deleteAll(List<PortalRelationShip> list) throws BusinessException;
}
