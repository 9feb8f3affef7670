/*
 * Loads a space's security rows ordered by sort, and deletes them by loading that same list first
 * and passing it to DBAgent.deleteAll, so deletion works on the loaded entities rather than
 * through a bulk statement.
 */
package com.rentedex.ctp.portal.space.dao;

import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpaceSecurityDaoImpl implements SpaceSecurityDao {

    @SuppressWarnings( { "unchecked" })
    @Override
    public List selectSecurityBySpaceId(long spaceId) {
        Map<String, Long> params = new HashMap<String, Long>();
        params.put("spaceId", spaceId);
        List list = DBAgent.find("from PortalSpaceSecurity where spaceId = :spaceId order by sort", params);
        return list;
    }

    @SuppressWarnings( { "unchecked" })
    @Override
    public void deleteSecurityBySpaceId(long spaceId) {
        List list = selectSecurityBySpaceId(spaceId);
        DBAgent.deleteAll(list);
    }
}
