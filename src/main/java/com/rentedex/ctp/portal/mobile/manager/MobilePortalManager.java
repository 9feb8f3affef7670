package com.rentedex.ctp.portal.mobile.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;
import java.util.Map;

/**
 * Mobile portal operations. Most methods return their result as a String and report failures
 * through BusinessException.
 */
public interface MobilePortalManager {

	/**
	 * 得到移动端门户数据
	 * 
	 * @return
	 */
	String getSpace(String deviceId, String deviceType)
			throws BusinessException;

	/**
	 * 保存移动端门户首页
	 * 
	 * @param portalsMaps
	 * @return
	 */
	String saveSpace(Map<String, Object> portalsMaps) throws BusinessException;

	/**
	 * Unlike the other methods, user and device ids arrive as Long rather than String, and the
	 * shortcut data is passed as one String.
	 */
	String updataMobileShortCut(Long usreId, Long deviceId, String shortCut)
			throws BusinessException;

	/**
	 * 重置移动端门户首页
	 * 
	 * @return
	 */
	String resetSpace(Map<String, Object> spaceMap) throws BusinessException;

	/**
	 * 得到所有区块
	 * 
	 * @return
	 */
	String getSections(String deviceId) throws BusinessException;

	/**
	 * 得到区块信息
	 * 
	 * @param deviceId
	 * @param spaceId
	 * @return
	 * @throws BusinessException
	 */
	List<Map<String, String>> getSectionsHeadColumn(String deviceId,
			String spaceId) throws BusinessException;

	/**
	 * 得到区块信息
	 * 
	 * @param deviceId
	 * @param spaceId
	 * @return
	 * @throws BusinessException
	 */
	String getSectionsHeadColumnStr(String deviceId, String spaceId)
			throws BusinessException;

	/**
	 * 得到区块配置属性
	 * 
	 * @param deviceId
	 * @param sectionId
	 * @return
	 * @throws BusinessException
	 */
	String getSectionProperties(String deviceId, String sectionId,
			String spaceId) throws BusinessException;

	/**
	 * 删除空间
	 * 
	 * @param spaceIds
	 * @return
	 */
	String delSpace(List<String> spaceIds) throws BusinessException;

	/**
	 * 根据访问页得到空间MAP
	 * 
	 * @param deviceId
	 * @param accessId
	 * @return
	 */
	Map<String, Object> getSpaceMapByAccess(String deviceId, Long accessId)
			throws BusinessException;

	/**
	 * 保存显示前列栏目中显示和顺序调整的数据
	 * 
	 * @param deviceId
	 * @param jsonString
	 * @throws BusinessException
	 */
	String savePortalHeadColumnElement(String deviceId,
			String portalHeadColumnElementId, String jsonString)
			throws BusinessException;

	/**
	 * 获取显示前列栏目中显示和顺序调整的数据
	 * 
	 * @param deviceId
	 * @return
	 * @throws BusinessException
	 */
	Map<String, Object> getPortalHeadColumnElementData(String deviceId)
			throws BusinessException;

	/**
	 * Same lookup as the one-argument form, but it also takes the device type.
	 */
	Map<String, Object> getPortalHeadColumnElementData(String deviceId,
			String deviceType) throws BusinessException;

	/**
	 * Removes the head column display and order data kept for this device. Nothing is returned to
	 * the caller.
	 */
	void deletePortalHeadColumnElementData(String deviceId)
			throws BusinessException;

	/**
	 * Takes no arguments and returns the properties as string pairs.
	 */
	Map<String, String> generateSPProperties4EdocPending();
}
