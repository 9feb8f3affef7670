package com.rentedex.ctp.form.modules.bizmap.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.bizmap.BizMapItemBo;
import com.rentedex.ctp.form.po.CtpBizMapItem;

import java.util.List;

/**
 * 业务地图：元素Manager
 */
public interface BizMapItemManager {

	/**
	 * 保存单个地图关联项信息
	 * @param bizMapItem
	 * @throws BusinessException
	 */
	public void saveBizMapItem(CtpBizMapItem bizMapItem) throws BusinessException;
	
	/**
	 * 保存业务地图列表
	 * @param bizMapItemList
	 * @throws BusinessException
	 */
	public void saveBizMapItem(List<CtpBizMapItem> bizMapItemList) throws BusinessException;
	
	/**
	 * 根据地图ID列表删除地图关联项
	 * @param mapIdList
	 * @throws BusinessException
	 */
	public void deleteBizMapItem(List<Long> mapIdList) throws BusinessException;
	
	/**
	 * 根据地图ID删除地图下的所有关联项
	 * @param mapId
	 * @throws BusinessException
	 */
	public void deleteBizMapItem(Long mapId) throws BusinessException;
	
	/**
	 * 获取地图下的所有关联项
	 * @param mapId
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpBizMapItem> getBizMapItem(Long mapId) throws BusinessException;
	
	/**
	 * 到地图ID集补去关联项集合
	 * @param mapIdList
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpBizMapItem> getBizMapItemByMapIds(List<Long> mapIdList) throws BusinessException;
	
	
	/**
	 * 根据地图ID获取关联项业务对象集合
	 * @param mapId
	 * @param isValRight
	 * @return
	 * @throws BusinessException
	 */
	public List<BizMapItemBo> getBizMapItemBo(Long mapId, boolean isValRight) throws BusinessException;
}
