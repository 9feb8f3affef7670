package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalSkin;

import java.util.Map;

/**
 * 栏目外框管理类接口
 *
 */
public interface PortalSectionFrameManager {
	/**
	 * 保存栏目外框
	 * @param sectionFrame
	 * @param hotspotMap
	 * @throws Exception
	 */
	public void saveSectionFrame(PortalSkin sectionFrame, Map<String,String> hotspotMap) throws Exception;
	/**
	 * 模板使用
	 * @param sectionFrame
	 * @param hotspotMap
	 * @param entityId
	 * @param accountId
	 * @throws Exception
	 */
	public void saveSectionFrame(PortalSkin sectionFrame, Map<String,String> hotspotMap, Long entityId, Long accountId) throws Exception;
	/**
	 * 获得栏目外观
	 * @param id
	 * @return
	 * @throws BusinessException
	 */
	public PortalSkin getSectionFrameById(Long id) throws BusinessException ;
	/**
	 * 获得栏目外观热点信息
	 * @param frameId
	 * @return
	 * @throws BusinessException
	 */
	public Map<String, String> getSectionFrameHotspot(Long frameId) throws BusinessException;
	/**
	 * 栏目外框删除
	 * @param ssid
	 * @throws BusinessException
	 */
	public void deleteSectionFrame(Long ssid) throws BusinessException;
	/**
	 * 栏目外框更新
	 * @param frame
	 * @throws BusinessException
	 */
	public void update(PortalSkin frame) throws BusinessException;

}
