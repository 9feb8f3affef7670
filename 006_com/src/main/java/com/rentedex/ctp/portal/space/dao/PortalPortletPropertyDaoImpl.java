/*
 * Implements the property lookups with named queries and the deletions with bulk HQL, all through
 * DBAgent. Each method binds the entity id as a string, the form in which properties hold the
 * owning portlet's id, so a Long 42 is bound as "42".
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
        return DBAgent.findByNamedQuery("portlet_findAll");
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<PortalPortletProperty> selectPortletPropertyById(Long entityId) {
        Map<String,String> params = new HashMap<String,String>();
        // A null entityId becomes the text "null" through String.valueOf rather than a null
        // parameter.
        params.put("entityId", String.valueOf(entityId));
        return DBAgent.findByNamedQuery("portlet_findByEntityId", params);
    }


    @Override
    public void deleteProperties(Long entityId){
      // The entity is named by its fully qualified class name, which HQL accepts in place of the
      // short entity name.
      String hql = "delete from " + PortalPortletProperty.class.getName() + " where entityId = :entityId";
      
      Map params = new HashMap();
      params.put("entityId", String.valueOf(entityId));
      
      DBAgent.bulkUpdate(hql, params);
  }
    
    @Override
    public void batchDeleteProperties(List<String> entityIds)   {
      // The whole list is bound as one collection parameter for the in clause; its ids must
      // already be strings.
      String hql = "delete from " + PortalPortletProperty.class.getName() + " where entityId in(:entityId) ";
                
      Map params = new HashMap();
      params.put("entityId", entityIds);
      
      DBAgent.bulkUpdate(hql, params);
    }

    @Override
    public void deleteProperties(Long entityId, String propertyName) {
        // propertyName is used as a like pattern, so any % or _ in it act as wildcards; without
        // them only the exact name matches.
        String hql = "delete from " + PortalPortletProperty.class.getName() + " where entityId = :entityId and propertyName like :propertyName ";
        
        Map params = new HashMap();
        params.put("entityId", String.valueOf(entityId));
        params.put("propertyName", propertyName);
        
        DBAgent.bulkUpdate(hql, params);
    }


  
}
