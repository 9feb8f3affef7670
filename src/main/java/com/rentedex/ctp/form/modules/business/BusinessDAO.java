/*
 * Declares persistence operations on CtpBizConfig records: lookup by id, menu id, name or state,
 * paged search, saving, deleting, state changes, sort numbering and bulk ownership changes. Every
 * method may raise BusinessException.
 */
package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface BusinessDAO {

	public abstract List<CtpBizConfig> getAllCtpBizConfig() throws BusinessException;

	public abstract List<Map<String, Object>> findAllByCondition(FlipInfo fi, Map<String, Object> params) throws BusinessException;

	public abstract CtpBizConfig findBizConfigByMenuId(Long menuId) throws BusinessException;

	public abstract CtpBizConfig findBizConfigById(Long bizId) throws BusinessException;

	public abstract void deleteBizConfig(List<Long> bizConfigIds) throws BusinessException;

	public abstract List<Long> findBizConfigsByName(String name, Long accountId, String bizConfigId) throws BusinessException;
	/*
	 * 数据库中已存在该id的CtpBizConfig即更新,否则保存
	 */
	public abstract void saveOrUpdateBizConfig(CtpBizConfig ctpBizConfig) throws BusinessException;

	/**
	 * BusinessDAOImpl matches this id against the menu id, unlike deleteBizConfig(List), which
	 * uses primary keys.
	 */
	public abstract void deleteBizConfig(Long id) throws BusinessException;
	
	/**
	 * BusinessDAOImpl returns the current maximum plus one, or 990 when there is none.
	 */
	public abstract Integer findMaxSort() throws BusinessException;

	public abstract void initOrgAccocunt() throws BusinessException;

	public abstract void updateBizState(Long bizId, int state) throws BusinessException;

	List<CtpBizConfig> selectBizListByState(int state) throws BusinessException;

	public abstract boolean hasSameBizById(Long ctpBizConfigId) throws BusinessException;

	/**
	 * 批量更改业务流程权属
	 * @param ids
	 * @param resId
	 * @param resName
	 * @param moduleName 下列类型：biz,form,bizMap
	 * @param orgId
	 * @return
	 * @throws BusinessException
	 */
	boolean updatePeopleBelongBatch(String ids,Long resId,String resName,String moduleName, Long orgId) throws BusinessException;

	void updateBizState(List<Long> bizIds, int state) throws BusinessException;

	public List<Map<String, Object>> getBizConfigByUser(Map<String, Object> condition) throws BusinessException;

}
