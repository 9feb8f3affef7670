/*
 * Runs as a scheduled job that re-triggers workflow super nodes with no response, delegating all
 * the work to the injected control manager and logging at info level before and after. The manager
 * must be set through the setter before execute runs.
 */
package com.rentedex.ctp.workflow.timer;

import com.rentedex.ctp.common.quartz.QuartzJob;
import com.rentedex.ctp.workflow.manager.WorkflowSuperNodeControlManager;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkflowSuperNodeRetriggerJob implements QuartzJob{

    private Log log = LogFactory.getLog(WorkflowSuperNodeRetriggerJob.class);
    private WorkflowSuperNodeControlManager workflowSuperNodeControlManager;
    
    /**
     * The params map is not read; every run does the same manager call.
     */
    @Override
    public void execute(Map<String, String> params) {
        if(log.isInfoEnabled())
            log.info("Begin:Retrigger non-reponsed's Workflow SuperNode");
        
        workflowSuperNodeControlManager.reTriggerNonResponsedSuperNodes();
        
        if(log.isInfoEnabled())
            log.info("End:Retrigger non-reponsed's Workflow SuperNode.");
    }

    public WorkflowSuperNodeControlManager getWorkflowSuperNodeControlManager() {
        return workflowSuperNodeControlManager;
    }

    public void setWorkflowSuperNodeControlManager(WorkflowSuperNodeControlManager workflowSuperNodeControlManager) {
        this.workflowSuperNodeControlManager = workflowSuperNodeControlManager;
    }

}
