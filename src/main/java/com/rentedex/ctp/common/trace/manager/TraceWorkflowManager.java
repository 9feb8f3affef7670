package com.rentedex.ctp.common.trace.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.trace.enums.WorkflowTraceEnums;
import com.rentedex.ctp.common.trace.po.WorkflowTracePO;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * 流程追溯
 */
public interface TraceWorkflowManager {

	/**
	 * 根据条件查询出满足条件的查询记录
	 * 
	 * @param flipInfo
	 * @param params
	 *            查询参数
	 * @return
	 * @throws BusinessException
	 */
	public FlipInfo getPageInfo(FlipInfo flipInfo, Map<String, String> params) throws BusinessException;
	/**
	 * Uses the same paging object and string filter map as getPageInfo and returns the filled
	 * FlipInfo. A null or empty map is not handled by this signature, so its meaning is up to the
	 * implementation.
	 */
	public FlipInfo getColPageInfo(FlipInfo flipInfo, Map<String, String> params) throws BusinessException;

	/**
	 * 根据条件查询出满足条件的查询记录
	 * 
	 * @param flipInfo
	 * @param params
	 *            查询参数
	 * @return
	 * @throws BusinessException
	 */
	public FlipInfo getPageInfoInSummaryJsp(FlipInfo flipInfo,Map<String, String> params) throws BusinessException;

	/**
	 * 根据moduleId,affairId查询出满足条件的查询记录 , 用于题头上的撤销按钮
	 * 
	 * @param moduleType
	 * @param affairId
	 * @param currentUserId
	 *            当前用户id，拥有田植权限的人的id
	 * @return 按创建时间倒序排列
	 * @throws BusinessException
	 */
	public List<WorkflowTracePO> getDataByParams(Long moduleType, Long affairId, Long currentUserId) throws BusinessException;

	/**
	 * 根据moduleId,affairId查询出满足条件的查询记录 , 用于使用者页面上的撤销按钮
	 * 
	 * @param moduleType
	 * @param affairId
	 * @param currentUserId
	 *            当前用户id，拥有田植权限的人的id
	 * @return 按创建时间倒序排列
	 * @throws BusinessException
	 */
	public List<CtpAffair> getShowDataByParams(Long moduleType, Long affairId,
			Long currentUserId) throws BusinessException;

	/**
	 * 根据条件删除满足条件的流程追溯记录
	 * 
	 * @param params
	 *            查询参数
	 * @throws BusinessException
	 */
	public void deleteTraceWorkflows(Map<String, String> params) throws BusinessException;

	/**
	 * 根据id删除流程追溯记录
	 * 
	 * @param id
	 * @throws BusinessException
	 */
	public void deleteTraceWorkflow(Long id) throws BusinessException;
	/**
	 * 根据 moduleId ,affairId 更新 追溯表mainWorkflowStatus 字段值 并且向 表 CtpTraceWorkflowMain 插入一条数据
	 * */
	public void updateTraceWfMainStatus(Long moduleId, Long affairId,
			Long currentUserId, WorkflowTraceEnums.mainWorkflowStaus mStatus) throws BusinessException;
	/**
	 * 根据 moduleId ,affairId 更新 追溯表mainWorkflowStatus 字段值
	 * */
	public void updateTraceWfMainStatusDone(Long moduleId, Long affairId,
			Long currentUserId) throws BusinessException;
	/**
	 * 根据 moduleId ,affairId 更新 追溯表mainWorkflowStatus 字段值
	 * */
	public void updateTraceWfMainStatusPending(Long moduleId, Long affairId) throws BusinessException;

	/**
	 * 撤销流程时, 撤销正常回退的流程追溯数据, 另外如果静定回退撤销却指定了继续保留回退数据,不删除图形元素
	 * 
	 * @param moduleId
	 */
	public void deleteAllNormalBackTraceWfData(Long moduleId) throws BusinessException;


    /**
     * 根据流程实例Id和事项ID获取该数据的追溯数据
     */
    List<WorkflowTracePO> getDataByModuleIdAndAffairId(Long processId,Long affairId) throws BusinessException;
}
