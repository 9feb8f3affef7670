/*
 * Implements PortalRelationShipDao with HQL run through DBAgent, holding no state.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalRelationShip;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalRelationShipDaoImpl implements PortalRelationShipDao {

	@Override
	public List<PortalRelationShip> findAll() throws BusinessException {
		String hql = "from PortalRelationShip";
		return DBAgent.find(hql);
	}

	@Override
	public List<PortalRelationShip> getPortalRelationShipListByPortalId(Long portalId) throws BusinessException {
		// The portal id is matched against sourceId, so only links whose source is that portal are
		// returned, not links that point at it.
		String hql = "from PortalRelationShip where sourceId=:sourceId";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sourceId", portalId);
		return (List<PortalRelationShip>)DBAgent.find(hql, map);
	}

	@Override
	public void deleteAll(List<PortalRelationShip> list) throws BusinessException {
		// Removes only the entities passed in, such as a list returned by the portal query above.
		DBAgent.deleteAll(list);
	}

}
