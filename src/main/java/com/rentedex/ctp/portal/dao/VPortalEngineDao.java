package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalDecoration;
import com.rentedex.ctp.portal.po.PortalLaytplTemplate;
import com.rentedex.ctp.portal.po.PortalSkin;
import com.rentedex.ctp.portal.po.PortalSkinSet;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.portal.po.PortalTheme;

import java.util.List;

/**
 * Portal engine reads and fixes. getPortalSkinByType returns null for a null or empty type list.
 * updatePortalSpaceRelationShip only adds missing relations and never changes existing ones.
 */
public interface VPortalEngineDao {
	
	/**
	 * 获取所有的门户布局模板样式
	 * @return List<PortalLaytplTemplate>
	 */
	List<PortalLaytplTemplate> getAllPortalLaytplTemplate();
	
	/**
	 * 获取所有的门户皮肤
	 * @return List<PortalSkin>
	 */
	List<PortalSkin> getAllPortalSkin();
	
	/**
	 * 获取所有的模版
	 * @return List<PortalTemplate>
	 */
	List<PortalTemplate> getAllPortalTemplate();
	
	/**
	 * 获取所有的PortalDecoration
	 * @return List<PortalDecoration>
	 */
	List<PortalDecoration> getAllPortalDecoration();
	
	/**
	 * 为尚无门户关系的空间补充门户空间关系
	 * @param accountId
	 * @param defaultPortalId
	 */
	void updatePortalSpaceRelationShip(Long accountId,Long defaultPortalId);
	
	/**
	 * 根据type获取皮肤
	 * @param type
	 * @throws BusinessException
	 */
	List<PortalSkin> getPortalSkinByType(List<Integer> type) throws BusinessException;
	
	/**
	 * 获取节皮肤的SkinSet
	 * @return List<PortalSkinSet>
	 * @throws BusinessException
	 */
	List<PortalSkinSet> getPortalSkinSets() throws BusinessException;
	
	/**
	 * 删除主题msid、csid对应的PortalSkin
	 * @param portalTheme
	 * @throws BusinessException
	 */
	void deletePortalSkin(PortalTheme portalTheme) throws BusinessException;
	
}
