package com.rentedex.ctp.form.modules.bizmap.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.CtpBizMapItem;

import java.util.List;

/**
 * 业务映射表明细
 *
 * 参见 {@link CtpBizMapItem}
 *
 */
public interface BizMapItemDao{

	/**
	 * 保存业务映射明细表
	 * @param bizMapItem
	 * @throws BusinessException
	 */
	public void saveBizMapItem(CtpBizMapItem bizMapItem)throws BusinessException;

	/**
	 * 保存业务映射明细表
	 * @param bizMapItemList
	 * @throws BusinessException
	 */
	public void saveBizMapItem(List<CtpBizMapItem> bizMapItemList)throws BusinessException;

	/**
	 * 通过业务映射表ID列表删除业务映射明细表
	 * @param mapIds
	 * @throws BusinessException
	 */
	public void deleteBizMapItem(List<Long> mapIds)throws BusinessException;
	/**
	 * 通过业务映射表ID删除业务映射明细表
	 * @param mapId
	 * @throws BusinessException
	 */
	public void deleteBizMapItem(Long mapId)throws BusinessException;

	/**
	 * 根据业务映射表ID获取业务映射明细表对象列表
	 * @param mapId
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpBizMapItem> getBizMapItem(Long mapId)throws BusinessException;

	/**
	 * 根据业务映射表ID列表获取业务映射明细表对象列表
	 * @param mapIds
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpBizMapItem> getBizMapItemByMapIds(List<Long> mapIds)throws BusinessException;
}
