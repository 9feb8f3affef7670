/*
 * Implements PortalPortletPropertyDao with named queries for reads and a bulk HQL delete. The
 * entityId column holds text, so Long ids are bound through String.valueOf: 42 becomes "42", and a
 * null id becomes the text "null".
 */
package com.rentedex.ctp.portal.space.dao;

import com.rentedex.ctp.portal.po.PortalPortletProperty;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalPortletPropertyDaoImpl implements PortalPortletPropertyDao {

    @SuppressWarnings("unchecked")
    @Override
    public List<PortalPortletProperty> selectAllPortletProperty() {
        return (List<PortalPortletProperty>) DBAgent.findByNamedQuery("portlet_findAll");
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<PortalPortletProperty> selectPortletPropertyById(Long entityId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("entityId", String.valueOf(entityId));
        return (List<PortalPortletProperty>) DBAgent.findByNamedQuery("portlet_findByEntityId", params);
    }

    @Override
    public void deleteProperties(Long entityId) {
        String hql = new StringBuilder("delete from ").append(PortalPortletProperty.class.getName()).append(
                " where entityId = :entityId").toString();
        Map params = new HashMap();
        params.put("entityId", String.valueOf(entityId));
        DBAgent.bulkUpdate(hql, params);
    }

}
