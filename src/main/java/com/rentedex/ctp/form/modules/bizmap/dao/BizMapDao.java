package com.rentedex.ctp.form.modules.bizmap.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * Data access for CtpBizMap rows. orgId holds the owning account, and bizId links a row to a
 * business configuration.
 */
public interface BizMapDao {

	List<CtpBizMap> getAllCtpBizMap() throws BusinessException;


	/**
	 * 业务映射表
	 *
	 * @param fi
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public FlipInfo listBizMap(FlipInfo fi, Map<String, Object> params) throws BusinessException;

	/**
	 * 保存业务映射表
	 *
	 * @param bizMap
	 * @throws BusinessException
	 */
	public void saveBizMap(CtpBizMap bizMap) throws BusinessException;

	/**
	 * 删除业务映射表
	 * @param id
	 * @throws BusinessException
	 */
	public void deleteBizMap(Long id) throws BusinessException;

	/**
	 * 批量删除业务映射表
	 * @param ids
	 * @throws BusinessException
	 */
	public void deleteBizMap(List<Long> ids) throws BusinessException;
	/**
	 * 通过id获取业务映射表
	 * @param id
	 * @return
	 * @throws BusinessException
	 */
	public CtpBizMap getBizMap(Long id) throws BusinessException;

	/**
	 * Returns only rows the account owns. getBizMapList also returns rows granted to the current
	 * user's domains.
	 */
	public List<CtpBizMap> getBizMapListByAccountId(Long accountId, int layoutType) throws BusinessException;

	public List<CtpBizMap> getBizMapList(Long accountId, int layoutType) throws BusinessException;

	public List<CtpBizMap> getBizMapList(int layoutType, List<Long> indexs) throws BusinessException;


	/**
	 * 通过id获取业务映射表
	 * @param ids
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpBizMap> getBizMap(List<Long> ids) throws BusinessException;

	/**
	 * 根据业务名称获取业务映射对象
	 * @param bizName
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpBizMap> getBizMapByName(String bizName) throws BusinessException;
	/**
	 * 根据业务名称获取业务映射对象
	 * @param bizName
	 * @param accountId
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpBizMap> getBizMapByNameAndAccount(String bizName, Long accountId) throws BusinessException;

	/**
	 * 更新业务映射表状态
	 * @param id
	 * @param state
	 * @throws BusinessException
	 */
	public void updateBizMapState(List<Long> id,int state) throws BusinessException;

	public void saveAllBizMap(List<CtpBizMap> bizMapList) throws BusinessException;

	public void updateAllBizMap(List<CtpBizMap> bizMapList)throws BusinessException;


    public List<CtpBizMap> getBizMapByBizId(Long businessId)throws BusinessException;

	/**
	 * bizConfigIds is a comma-separated list matched against bizId. A null or empty string changes
	 * nothing.
	 */
	void updateBizMapBelongs(String bizConfigIds,Long ownerId, String ownerName,Long accountId)
		throws BusinessException;
}
