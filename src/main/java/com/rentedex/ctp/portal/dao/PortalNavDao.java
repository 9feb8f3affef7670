/*
 * Declares the storage contract for PortalNav records: single and batch save, update and delete,
 * lookup by id or of all rows, and filtered queries by portal, user, owner and layout. Both
 * deleteBy and findBy are overloaded. One form of each takes a sourceType string, and the other
 * takes an extend3 string alongside a different set of ids.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalNav;

import java.util.List;

public interface PortalNavDao {

    void save(PortalNav portalNav) throws BusinessException;

    void saveAll(List<PortalNav> portalNavs) throws BusinessException;

    void delete(PortalNav portalNav) throws BusinessException;

    void deleteAll(List<PortalNav> portalNavs) throws BusinessException;

    void deleteBy(Long portalId, Long layoutId, Long userId, String sourceType) throws BusinessException;

    void deleteBy(Long objectId, Long ownerId, Long userid, Long ownerType, String extend3) throws BusinessException;

    void update(PortalNav portalNav) throws BusinessException;

    void updateAll(List<PortalNav> portalNavs) throws BusinessException;

    List<PortalNav> findBy(Long portalId, Long userId, Long ownerId, String extend3) throws BusinessException;

    /**
     * Takes a list of ids, so several records can be fetched for one sourceType in a single call.
     */
    List<PortalNav> findBy(List<Long> ids, String sourceType) throws BusinessException;

    PortalNav findById(Long id) throws BusinessException;

    List<PortalNav> findAll() throws BusinessException;

    List<PortalNav> findByPortalIds(List<Long> portalIds, String extend3) throws BusinessException;

    List<PortalNav> getPortalNavs(Long layId, Long employeeId) throws BusinessException;

    /**
     * Returns a single PortalNav chosen by portal id, default layout id and two strings, source
     * and baseSpaceString.
     */
    PortalNav getDefaultNav(Long portalId, Long defaultLayout, String source, String baseSpaceString) throws BusinessException;

}
