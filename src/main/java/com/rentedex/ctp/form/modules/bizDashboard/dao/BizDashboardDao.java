package com.rentedex.ctp.form.modules.bizDashboard.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.BizDashboard;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface BizDashboardDao {

	/**
	 * 查询所有看板数据
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public List<BizDashboard> getAllBizDashboard() throws BusinessException;
	
	/**
	 * 保存看板数据
	 * @param bizDashboard
	 * @throws BusinessException
	 */
	public void saveBizDashboard(BizDashboard bizDashboard) throws BusinessException;
	
	/**
	 * 删除看板数据
	 * @param ids
	 * @throws BusinessException
	 */
	public void deleteBizDashboard(List<Long> ids) throws BusinessException;
	
	/**
	 * 获取看板数据
	 * @param id
	 * @throws BusinessException
	 */
	public BizDashboard getBizDashboard(Long id) throws BusinessException;
	
	
	/**
	 * Fills fi with one page of rows as maps and returns that same fi.
	 */
	public FlipInfo listBizDashboard(FlipInfo fi,Map<String, Object> params) throws BusinessException;
	
	/**
	 * 根据名称查询
	 * @param name
	 * @param accountId
	 * @return
	 * @throws BusinessException
	 */
	public List<Long> findBizDashboardByName(String name,Long accountId,Long id) throws BusinessException;

	/**
	 * Type "2" lists dashboards visible to orgId or rolesIds; any other type lists those created
	 * by createUser.
	 */
	public FlipInfo getDashboardByType(FlipInfo flipInfo,Map<String, Object> params) throws BusinessException;

	/**
	 * The ids are passed under the key orgIds.
	 */
	public List<Map<String, Object>> getDashboardByOrgList(Map<String,Object> params) throws BusinessException;
	
}
