/*
 * Declares lookups and deletions of portlet property records, keyed by the owning portlet's entity
 * id.
 */
package com.rentedex.ctp.portal.space.dao;

import com.rentedex.ctp.portal.po.PortalPortletProperty;

import java.util.List;

public interface PortalPortletPropertyDao {

    /**
     * 从数据库中查出所有的PortalPortletProperty对象
     * 
     * @return 所有的PortalPortletProperty的集合
     */
    public List<PortalPortletProperty> selectAllPortletProperty();

    /**
     * 通过部件ID从数据库中查出所有的PortalPortletProperty对象
     * 
     * @param entityId
     */
    public List<PortalPortletProperty> selectPortletPropertyById(Long entityId);

    /**
     * Removes every property of one portlet entity.
     */
    public void deleteProperties(Long entityId);


    /**
     * Takes the ids as strings, the same form in which entityId is stored.
     */
    public void batchDeleteProperties(List<String> entityIds);

    /***
     * 删除部件中名称匹配propertyName的属性
     * @param entityId
     * @param propertyName
     */
   public void deleteProperties(Long entityId,String propertyName);
}
