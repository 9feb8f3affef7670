/*
 * Implements PortalRelationShipManager by passing both lookups straight to PortalRelationShipDao
 * and returning its results unchanged. The DAO must be injected through the setter before either
 * lookup is called.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.dao.PortalRelationShipDao;
import com.rentedex.ctp.portal.po.PortalRelationShip;

import java.util.List;

public class PortalRelationShipManagerImpl implements PortalRelationShipManager{

	/**
	 * Stays null until setPortalRelationShipDao is called, and both lookups dereference it.
	 */
	private PortalRelationShipDao portalRelationShipDao;
	
	public void setPortalRelationShipDao(PortalRelationShipDao portalRelationShipDao) {
		this.portalRelationShipDao = portalRelationShipDao;
	}

	@Override
	public List<PortalRelationShip> findAll() throws BusinessException {
		return this.portalRelationShipDao.findAll();
	}
	
	@Override
	public List<PortalRelationShip> getPortalRelationShipListByPortalId(
			Long portalId) throws BusinessException {
		// The portal id goes to the DAO unchanged, null included.
		return this.portalRelationShipDao.getPortalRelationShipListByPortalId(portalId);
	}
	
}
