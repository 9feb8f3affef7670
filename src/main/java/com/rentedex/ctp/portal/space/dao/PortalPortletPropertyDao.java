/*
 * Contract for reading portlet property rows, all at once or by owning entity id, and for deleting
 * an entity's properties.
 */
package com.rentedex.ctp.portal.space.dao;

import com.rentedex.ctp.portal.po.PortalPortletProperty;

import java.util.List;

public interface PortalPortletPropertyDao {

    public List<PortalPortletProperty> selectAllPortletProperty();

    public List<PortalPortletProperty> selectPortletPropertyById(Long entityId);

    public void deleteProperties(Long entityId);
}
