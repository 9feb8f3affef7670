package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalSkin;

import java.util.List;

/**
 * <p>Title       : 门户皮肤DAO</p>
 */
public interface PortalSkinDao {

	/**
	 * 保存
	 * @throws BusinessException
	 */
	void save(PortalSkin skin) throws BusinessException;
	
	/**
	 * 根据ID查询
	 * @param id
	 * @return
	 * @throws BusinessException
	 */
	PortalSkin getSkinById(Long id) throws BusinessException;
	
	/**
	 * 根据ID删除
	 * @param id
	 * @throws BusinessException
	 */
	void deleteSkin(Long id) throws BusinessException;
	
	/**
	 * 更新
	 * @param skin
	 * @throws BusinessException
	 */
	void update(PortalSkin skin) throws BusinessException;

	/**
	 * 根据ID集合删除
	 * @param ids
	 * @throws BusinessException
	 */
	void deleteSkins(List<Long> ids) throws BusinessException;
	
	/**
	 * 是否被使用过
	 * @param ssid
	 * @throws BusinessException
	 */
	boolean isUsedSectionSkin(Long ssid) throws BusinessException;
}
