/*
 * Declares storage for workflow bug reports: save one or a batch, run a paged filtered query, and
 * mark reports as handled.
 */
package com.rentedex.ctp.workflow.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.po.WorkflowBugReport;

import java.util.List;
import java.util.Map;

public interface WorkflowBugReportDao {

    public void saveWorkflowBugReport(WorkflowBugReport workflowBugReport) throws BPMException;

    /**
     * Takes paging state in FlipInfo and filters in a map, and returns a String instead of a list.
     */
    public String getBugListByCondition(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException;

    public void setAlreadyDeal(Map<String, String> params) throws BusinessException;

    public void saveWorkflowBugReports(List<WorkflowBugReport> workflowBugReports) throws BPMException;

}
