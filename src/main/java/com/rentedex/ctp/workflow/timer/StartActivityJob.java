/*
 * Quartz job for an activity-node timer. It reads the caseId, nodeId and domain entries from the
 * job data map and looks up the process engine for that domain. execute then returns whether or
 * not an engine is found. Only a BPMException from the lookup changes the outcome, surfacing as a
 * JobExecutionException.
 */
package com.rentedex.ctp.workflow.timer;

import com.rentedex.ctp.workflow.exception.BPMException;

import net.brirozo.bpm.engine.wapi.ProcessEngine;
import net.brirozo.bpm.engine.wapi.WAPIFactory;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Timer job for activity nodes; currently only looks up the process engine.
 */

public class StartActivityJob implements Job{
    static private final String TIMER_USER  = "Activity_SysTimer";

    /* (non-Javadoc)
     * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
     */
    @Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
        JobDataMap dataMap = context.getJobDetail().getJobDataMap();
        // A null data map ends the run before any entry is read or any engine is looked up.
        if (dataMap == null) {
            return;
        }
        // The value held in processId comes from the caseId key, not a processId key.
        String processId = dataMap.getString("caseId");
        String nodeId = dataMap.getString("nodeId");
        String domain = dataMap.getString("domain");
        try {
            ProcessEngine engine = WAPIFactory.getProcessEngine(domain);
            if (engine != null) {
                return;
            }
			
        }catch (BPMException e) {
            throw new JobExecutionException();
        }
        
    }
}
