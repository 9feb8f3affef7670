/*
 * Declares storage and queries for workflow bug report records: saving one or many, listing them
 * page by page through FlipInfo with a filter map, counting them per account, and reading or
 * changing a record's lock and handled state by string parameters.
 */
package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.po.WorkflowBugReport;

import java.util.List;
import java.util.Map;

public interface WorkflowBugReportManager {
    
    /**
     * 保存一条记录
     */
    public void saveWorkflowBugReport(WorkflowBugReport wbr) throws BPMException;
    
    /**
     * 保存多条记录
     */
    public void saveWorkflowBugReports(List<WorkflowBugReport> wbrs) throws BPMException;
    
    /**
     * 根据查询条件显示流程BUG信息
     */
    public FlipInfo workflowBugList(FlipInfo flipInfo,Map<String,Object> param) throws BPMException;
    
    /**
     * 获取当前单位所有的流程BUG数量
     */
    public String getAllWorkflowBugCountByAccountId(Long accountId);
    
    /**
     * Like setAlreadyDeal and getLockMember, it takes its criteria as a string map and declares
     * BusinessException rather than BPMException.
     */
    public void unLockBugReport(Map<String,String> param) throws BusinessException;
    
    public void setAlreadyDeal(Map<String, String> param) throws BusinessException;
    /**
     * 获取该记录的锁定人
     */
    public String getLockMember(Map<String,String> param) throws BusinessException;
}
