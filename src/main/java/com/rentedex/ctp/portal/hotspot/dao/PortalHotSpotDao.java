/*
 * Declares the data-access contract for portal hotspot rows. It covers lookups by key, template,
 * entity and account, bulk updates of login-template values, and single or batch save and delete.
 * Overloads share names but differ in argument lists, and the account id is a String in some
 * methods and a long or Long in others.
 */
package com.rentedex.ctp.portal.hotspot.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalHotspot;

import java.util.List;

public interface PortalHotSpotDao {
    List<PortalHotspot> getHotSpotByKey(String key, long accountId);

    void updateLoginTemplateIcp(PortalHotspot po);

    void updateLoginTemplateByKey(PortalHotspot po);

    List<PortalHotspot> getHotSpotByTemplateId(long templateId, long entityId, String accountId);

    List<PortalHotspot> getHotSpotByTemplateId(long templateId);

    void updateHotSpot(PortalHotspot hotspot);

    List<String> getAllImageHotSpot();

    /**
     * 从数据库里查询出来的热点
     */
    PortalHotspot getHotspot(Long tid, Long entityId, String accountId, String key) throws BusinessException;

    /**
     * 保存热点数据到数据库里
     */
    void saveHotspot(PortalHotspot hotspot) throws BusinessException;

    /**
     * Five of the six arguments are Long, so swapping two of them still compiles; keep the
     * declared order.
     */
    List<PortalHotspot> getHotspot(Long templateId, Long subTemplateId, Long skinSetId, String key, Long entityId, Long accountId) throws BusinessException;
    
    List<PortalHotspot> getHotspot(List<Long> templateIds,Long skinSetId,Long entityId,Long accountId) throws BusinessException;

    void saveAll(List<PortalHotspot> hotspots) throws BusinessException;

    void deleteAll(List<PortalHotspot> hotspots) throws BusinessException;

    List<PortalHotspot> getHotSpotByKey(String hotspotkey) throws BusinessException;
}
