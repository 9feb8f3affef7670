/*
 * Runs a Spring bean as a Quartz job, using the job data both to find the bean and to pass its
 * arguments. Each run registers the current thread with ThreadInfoHolder on entry and removes it
 * at the end. AppContext thread state is cleared after every bean lookup. Errors from the bean are
 * logged and not passed back to Quartz.
 */
package com.rentedex.ctp.common.quartz;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.thread.ThreadInfoHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public final class QuartzJobProxy implements Job {
	private static final Log log = CtpLogFactory.getLog(QuartzJobProxy.class);
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		ThreadInfoHolder.getInstance().initThread(Thread.currentThread());
		
		JobDetail jobDetail = context.getJobDetail();
		JobDataMap jobDataMap = jobDetail.getJobDataMap();
		Map<String, String> parameters = new HashMap<String, String>();
		String jobBeanId = null;
		
		Set<String> keys = jobDataMap.keySet();
		if(keys != null){
			for(String key : keys){
				// The entry under QUARTZ_JOB_CLASS_NAME holds the bean id and stays out of
				// parameters; every other value is cast to String.
				if(QuartzHolder.QUARTZ_JOB_CLASS_NAME.equals(key)){
					jobBeanId = (String)jobDataMap.get(key);
				}
				else{
					parameters.put(key, (String)jobDataMap.get(key));
				}
			}
		}
		if(jobBeanId != null){
			try{
				QuartzJob quartzJob = (QuartzJob)AppContext.getBean(jobBeanId);
				if(quartzJob != null){
					quartzJob.execute(parameters);
				}
				else{
					// When no bean is found for the id, the job is deleted by the name held in its
					// "_JobName" entry.
					QuartzHolder.deleteQuartzJob(parameters.get("_JobName"));
				}
			}
			catch(Exception e){
				log.error("启动Job[" + jobBeanId + "]异常", e);
			}
			finally{
				AppContext.clearThreadContext();
			}
		}
		ThreadInfoHolder.getInstance().remove(Thread.currentThread());
	}
}
