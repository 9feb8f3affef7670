/*
 * Declares one operation taking an int runAction code with process, activity and form data;
 * failures throw BPMException.
 */
package com.rentedex.ctp.workflow.supernode.manager;

import com.rentedex.ctp.workflow.exception.BPMException;

public interface WorkflowSuperNodeApi {
    void operateWorkflowEngine(String appName, int runAction, String originalSummaryIds, Long processId, String activityId, String formData) throws BPMException;
}
