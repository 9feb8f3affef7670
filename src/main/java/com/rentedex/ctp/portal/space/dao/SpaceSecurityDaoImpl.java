/*
 * Reads PortalSpaceSecurity rows by spaceId with HQL. Deletion first loads those rows, then passes
 * the loaded list to DBAgent.deleteAll instead of issuing a bulk delete.
 */
package com.rentedex.ctp.portal.space.dao;

import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpaceSecurityDaoImpl implements SpaceSecurityDao {

    @SuppressWarnings("rawtypes")
    public List selectSecurityBySpaceId(long spaceId) {
        Map<String, Long> params = new HashMap<String, Long>();
        params.put("spaceId", spaceId);
        return DBAgent.find("from PortalSpaceSecurity where spaceId = :spaceId", params);
    }

    @SuppressWarnings("rawtypes")
    public void deleteSecurityBySpaceId(long spaceId) {
        List list = selectSecurityBySpaceId(spaceId);
        DBAgent.deleteAll(list);
    }
}
