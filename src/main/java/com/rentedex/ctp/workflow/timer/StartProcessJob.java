/*
 * Quartz job for a timer start node. It reads processId, nodeId and domain from the job data map
 * and asks WAPIFactory for that domain's process engine, discarding the result. A BPMException
 * from the lookup is rethrown as a JobExecutionException without its cause; otherwise the run ends
 * with no further effect.
 */
package com.rentedex.ctp.workflow.timer;

import com.rentedex.ctp.workflow.exception.BPMException;

import net.brirozo.bpm.engine.wapi.WAPIFactory;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Timer job for the timer start node; currently only looks up the process engine.
 */
public class StartProcessJob implements Job{
    
    static private final String TIMER_USER  = "Process_SysTimer";
    
    /* (non-Javadoc)
     * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
     */
    @Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
        JobDataMap dataMap = context.getJobDetail().getJobDataMap();
        String processId = dataMap.getString("processId");
        String nodeId = dataMap.getString("nodeId");
        String domain = dataMap.getString("domain");
        try {
        	// Only this call can raise the BPMException handled below.
        	WAPIFactory.getProcessEngine(domain);
        }catch (BPMException e) {
            throw new JobExecutionException();
        }
    }
}
