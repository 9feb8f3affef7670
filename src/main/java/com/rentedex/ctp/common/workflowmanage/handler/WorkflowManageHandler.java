/*
 * Per-module contract for managing workflows. getModuleType tells which module an implementation
 * serves. The other methods query workflow data through a parameter map, with or without FlipInfo
 * paging, and check or carry out repeal and step-stop, returning strings whose contents each
 * implementation defines.
 */
package com.rentedex.ctp.common.workflowmanage.handler;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.workflowmanage.vo.WorkflowData;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * 流程管理接口类
 * 提供流程管理的控制接口，例如：流程撤销、流程跟踪等等
 */
public interface WorkflowManageHandler {
	public ModuleType getModuleType();

	public FlipInfo selectPageWorkflowDataByCondition(Map<String, Object> queryParams,FlipInfo flipInfo) throws BusinessException ;
	
	/**
	 * 根据查询条件，获得流程的部分数据
	 */
	public List<WorkflowData> selectWorkflowDataByCondition(Map<String, Object> queryParams) throws BusinessException;
	
	/**
	 * 执行撤销数据
	 */
	public String transRepal(Map<String, Object> queryParams) throws BusinessException;
	
	
	public String transStepStop(Map<String, Object> queryParams) throws BusinessException;
	
	
	/**
	 * 判断撤销流程条件
	 */
	public String validateReliveProcess(Map<String, Object> queryParams) throws BusinessException;

	public String getMyManagerTemplateCount()throws BusinessException;

}
