package com.rentedex.ctp.common.processassets.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.processassets.vo.ProcessAssetsVO;
import com.rentedex.ctp.common.processassets.vo.ProcessListVO;
import com.rentedex.ctp.common.processassets.vo.ProcessSectionVO;
import com.rentedex.ctp.common.processassets.vo.ProcessTreeVO;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * Service for process assets. Filters and form values arrive as string maps, except delete, which
 * takes object values. showSection and listProcessAssets each have two overloads: the FlipInfo one
 * fills and returns a page, and the map-only one returns the full list. checkAuth and
 * alreadyGrantAuth report their result as a String. The two count-by-account methods declare no
 * BusinessException, unlike the rest.
 */
public interface ProcessAssetsManager {

	/**
	 * 获取tree。
	 *
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public ProcessTreeVO getTree(Map<String, String> params) throws BusinessException;

	/**
	 * 获取单位列表。
	 *
	 * @return
	 * @throws BusinessException
	 */
	public List<Map<String, String>> getBelong() throws BusinessException;

	/**
	 * 保存。
	 *
	 * @param params
	 * @throws BusinessException
	 */
	public void save(Map<String, String> params) throws BusinessException;

	/**
	 * 更新。
	 *
	 * @param params
	 * @throws BusinessException
	 */
	public void update(Map<String, String> params) throws BusinessException;

	/**
	 * 删除。
	 *
	 * @param params
	 * @throws BusinessException
	 */
	public void delete(Map<String, Object> params) throws BusinessException;

	/**
	 * 获取资产统计新的分页数据。
	 *
	 * @param flipInfo
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public FlipInfo getProcessAssets(FlipInfo flipInfo, Map<String, String> params) throws BusinessException;

	/**
	 * 根据模板ID获取流程资产数据。
	 *
	 * @param templateId
	 * @return
	 * @throws BusinessException
	 */
	public ProcessAssetsVO getProcessAssetsById(Long templateId) throws BusinessException;

	/**
	 * 获取所有有模板ID的集合（去除公共分类下的模板ID）。
	 *
	 * @return
	 * @throws BusinessException
	 */
	public List<Long> getAllTemplateIds() throws BusinessException;

	/**
	 * 资产节点分页数据。
	 *
	 * @param flipInfo
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public FlipInfo showSection(FlipInfo flipInfo, Map<String, String> params) throws BusinessException;

	/**
	 * 有权限的流程节点。
	 *
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public List<ProcessSectionVO> showSection(Map<String, String> params) throws BusinessException;

	/**
	 * 允许完整查看日志。
	 *
	 * @param userId
	 * @param activityId
	 * @return
	 */
	public String checkAuth(String userId, String activityId) throws BusinessException;

	/**
	 * 判断是否已有权限。
	 *
	 * @param userId
	 * @param activityId
	 * @return
	 */
	public String alreadyGrantAuth(String userId, String activityId) throws BusinessException;

	/**
	 * 流程资产统计列表页。
	 *
	 * @return
	 * @throws BusinessException
	 */
	public FlipInfo listProcessAssets(FlipInfo flipInfo, Map<String, String> params) throws BusinessException;

	/**
	 * 流程资产统计列表页。
	 *
	 * @param params
	 * @return
	 */
	public List<ProcessListVO> listProcessAssets(Map<String, String> params) throws BusinessException;

	/**
	 * 保存流程资产资产显示方式。
	 *
	 * @param relatedId
	 * @param xusValue
	 * @throws BusinessException
	 */
	public void saveShowTreeTypeXustomize(String relatedId, String xusValue) throws BusinessException;

	/**
	 * 获取流程资产资产显示方式。
	 * 
	 * @return
	 */
	public String getShowTreeTypeXustomize(String relatedId) throws BusinessException;

	/**
	 * 根据帐号查找所有表单的流程数量。
	 * 
	 * @param value
	 * @return
	 */
	public Integer getAllProcessCountByAccountId(Long value);

	/**
	 * 根据帐号查找所有表单的过期流程
	 * 
	 * @param value
	 * @return
	 */
	Integer getAllOverDueProcessCountByAccountId(Long value);
}
