/*
 * Contract for reading and removing the security rows of one space.
 */
package com.rentedex.ctp.portal.space.dao;

import java.util.List;

public interface SpaceSecurityDao {

    public void deleteSecurityBySpaceId(long spaceId);
    
    public List selectSecurityBySpaceId(long spaceId);
}
