package com.rentedex.ctp.common.trace.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.trace.enums.WorkflowTraceEnums;
import com.rentedex.ctp.common.trace.po.WorkflowTracePO;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * 管理追溯表
 */
public interface TraceDao{

	/**
	 * 
	 * @param wftvo
	 * @throws BusinessException
	 */
	public void saveWorkflowTracePO(WorkflowTracePO wftvo) throws BusinessException;
	/**
	 * 按记录类型和应用查询追溯数据
	 * @param flipInfo
	 * @param recordType
	 * @param app
	 * @param queryCondition 
	 * @return 
	 * @throws BusinessException
	 */
    public FlipInfo findDataByRecordTypeAndApp( FlipInfo flipInfo,String recordType, String app, Map queryCondition )throws BusinessException;
    /**
     * 按查询条件查询追溯数据
     * @param flipInfo
     * @param recordType
     * @param queryCondition
     * @return
     * @throws BusinessException
     */
    public FlipInfo findDataByParam( FlipInfo flipInfo,String recordType, Map<String,Object> queryCondition)throws BusinessException;
    /**
     * 
     * @param id
     * @throws BusinessException
     */
	public void delete(Long id) throws BusinessException;
	/**
	 * 基于affair.getObjectId()来删除追溯信息
	 * @param moduleId
	 * @throws BusinessException
	 */
	public void deleteAllNormalBackTraceWfData(Long moduleId) throws BusinessException;
	
	/**
	 * 用于处理父子流程流转的时候 更新所有追溯的affair上挂的moduleId到新的maxId
	 * @param affair
	 * @param moduleId
	 * @throws BusinessException
	 */
	public void updateAllNormalBackTraceWfData(CtpAffair affair,Long moduleId) throws BusinessException;
	
	/**
	 * 指定事项是否被追溯过
	 * @param affairId
	 * @return
	 * @throws BusinessException
	 */
	public boolean getTraceWorkflowsByAffairId(Long affairId) throws BusinessException;
	/**
	 * 指定summaryId和activityId被追溯过信息
	 * @param summaryId
	 * @param activityId
	 * @return
	 * @throws BusinessException
	 */
	public boolean getTraceWorkflowsBySummaryIdAndActivityId(Long summaryId,Long activityId) throws BusinessException;
	
	/**
	 * 指定affairId的追溯信息
	 * @param ids
	 * @return
	 */
	public List<WorkflowTracePO> getTraceWorkflows(List<Long> ids);

	/**
	 * 是否有其他的一次追溯记录
	 * @param moduleId
	 * @return
	 * @throws BusinessException
	 */
	public boolean isOtherTrace(Long moduleId) throws BusinessException;
	
	public FlipInfo getPageInfoInSummaryJsp( FlipInfo flipInfo,Map<String,Long> pMap);
	/**
	 *  设置追溯主流程状态
	 * @param summaryId
	 * @param memberId
	 * @param activityId
	 * @param status 完成-done,重做-rerun,待发-pending等
	 */
	public int setWfTraceMainStatus(Long summaryId,Long memberId,Long activityId,WorkflowTraceEnums.mainWorkflowStaus status)throws BusinessException ;
	
	/**
	 * 根据onlyModuleId   originalModuleId查找数据
	 * @param moduleId
	 * @param affairId
	 * @return
	 */
	public List<WorkflowTracePO> getDataByModuleIdAndAffairId(Long moduleId,Long affairId);
	/**
	 * 查询指定事项动态表单中是否存有数据
	 * @param moduleId
	 * @param trackTypes
	 * @return
	 */
	public boolean hasDynamicData(Long moduleId, List<Integer> trackTypes);
	
	public List<WorkflowTracePO> getDynamicData(Long moduleId, List<Integer> trackTypes);
	
	
	/**
	 * 根据事项删除动态表单数据
	 */
	public void deleteDynamicOldDataByAffair(CtpAffair affair) throws BusinessException;
	/**
	 * 根据modulId更新表单标题
	 * @param subject
	 * @param moduleId
	 */
	public void updateSubjectByModuleId(String subject ,Long moduleId);
	
	
	public void saveAllWorkflowTracePO(List<WorkflowTracePO> wfTos);
	
	/**
	 * 拼接 表名
	 * 组装成sql语句
	 * 删除动态old 表的数据
	 * @param tableName
	 * @param params
	 */
	public void deleteAllDynamicOldDataByAffair(String tableName,Map<String,Object> params)  ;
}
