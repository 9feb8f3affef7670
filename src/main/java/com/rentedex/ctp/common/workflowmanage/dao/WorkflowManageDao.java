package com.rentedex.ctp.common.workflowmanage.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;

public interface WorkflowManageDao {
	
	/**
	 * 根据条件分页查询
	 * 
	 * @param subject 标题
	 * @param startDate 开始时间
	 * @param endDate 结束时间
	 * @param sendersList 选择发起者对象及单位
	 * @param flowState 流程状态
	 * @param moduleType 模块类型
	 * @param operationType 适用模版类型
	 * @param operationTypeIds 适用模版类型ID
	 * @param fi 
	 * @return List
	 * @throws BusinessException
	 */
    public List selectPageWorkflowDataByCondition(String subject,
            String startDate, String endDate, List<String> sendersList, int flowState, int moduleType,
            String operationType, String[] operationTypeIds,FlipInfo fi) throws BusinessException;
    
    /**
     * 导出Excel
     * 
     * @param subject
     * @param startDate
     * @param endDate
     * @param sendersList
     * @param flowState
     * @param moduleType
     * @param operationType
     * @param operationTypeIds
     * @return List
     * @throws BusinessException
     */
    public List selectWorkflowDataByCondition(String subject,
            String startDate, String endDate, List<String> sendersList, int flowState, int moduleType,
            String operationType, String[] operationTypeIds) throws BusinessException ;
    

}
