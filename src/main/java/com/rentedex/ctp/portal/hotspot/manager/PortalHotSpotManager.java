/*
 * Declares the service-level operations for portal hotspots. These cover reading by key, template,
 * entity and account, updating login-template values, deleting by template, entity or account,
 * saving single or batched rows, and a few template-specific queries and writes. Several
 * operations have DAO counterparts with matching names and argument lists in the hotspot dao
 * package. Others, such as the section-based lookup and delete, have no counterpart there.
 */
package com.rentedex.ctp.portal.hotspot.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalHotspot;

import java.util.List;
import java.util.Map;

public interface PortalHotSpotManager {
	
	List<PortalHotspot> getHotSpotByKey(String icp, long accountId);
	void updateLoginTemplateIcp(PortalHotspot po);
	void updateLoginTemplateByKey(PortalHotspot po);
	
	List<PortalHotspot> getHotSpotByTemplateId0(long templateId, long entityId);

	List<PortalHotspot> getHotSpotByTemplateId(long templateId);

	List<PortalHotspot> getHotSpotByTemplateId(long templateId, boolean isScheme);

	void deleteByTemplateId(long templateId);

	/**
	 * All three arguments are long, so the compiler cannot catch a swapped order; keep templateId,
	 * entityId, accountId.
	 */
	void deleteBy(long templateId, long entityId, long accountId);

	void deleteByEntityId(long entityId, long accountId);

	void updateHotSpot(PortalHotspot hotspot) throws BusinessException;

	boolean checkHotSpotExist(long tempId, int columns, long accountId) throws BusinessException;

	/**
	 * templateId, locationurl and id are all long, and deleteHotSpotsBy takes the same list, so
	 * both calls must pass them in the same order.
	 */
	List<PortalHotspot> getHotSpotsBy(long templateId, String section, long locationurl, long id);

	void deleteHotSpotsBy(long templateId, String section, long locationurl, long id);

	void writeLoginHostSpotToFileSecurity(List<PortalHotspot> hotspots);

	List<PortalHotspot> getChangebgi();

    /**
     * 此方法只获取某一条热点表数据信息
     */
    PortalHotspot getHotspot(Long tid, Long subTid, Long entityId, String key) throws BusinessException;

    /**
     * 保存热点数据到数据库里
     */
    void saveHotspot(PortalHotspot hotspot) throws BusinessException;

    PortalHotspot saveSectionFrameHotspot(Long tid, Map<String, String> params, String key, Long entityId, Long accountId) throws BusinessException;

    /**
     * 获取热点相关内容
     */
    List<PortalHotspot> getHotspots(Long templateId, Long subTemplateId, Long skinSetId, String key, Long entityId, Long accountId) throws BusinessException;
    
    List<PortalHotspot> getHotspots(List<Long> tids,Long skinSetId,Long entityId,Long accountId) throws BusinessException;

    List<PortalHotspot> getHotSpotOnlyByTemplateId(long templateId) throws BusinessException;

    /**
     * 保存热点数据
     */
    void saveAll(List<PortalHotspot> hotspots) throws BusinessException;

    /**
     * 批量删除
     */
    void deleteAll(List<PortalHotspot> hotspots) throws BusinessException;

    List<PortalHotspot> getHotSpotByKey(String hotspotkey) throws BusinessException;
}
