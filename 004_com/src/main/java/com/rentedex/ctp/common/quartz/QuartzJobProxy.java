/*
 * Runs as the Quartz Job class that looks up a QuartzJob bean by id and calls it. execute splits
 * the JobDataMap. The entry under QuartzHolder.QuartzJobClassName names the bean in AppContext.
 * Every other entry is copied into a String map that is passed to that bean. If the bean cannot be
 * found, the job named by the "_JobName" parameter is deleted through QuartzHolder.
 */
package com.rentedex.ctp.common.quartz;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.v3x.common.web.util.ThreadLocalUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz任务代理，用来执行指定的任务
 */
public final class QuartzJobProxy implements Job {
	private static final Log log = LogFactory.getLog(QuartzJobProxy.class);
	
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		JobDetail jobDetail = context.getJobDetail();
		JobDataMap jobDataMap = jobDetail.getJobDataMap();
		Map<String,String> parameters = new HashMap<String, String>();
		
		String jobBeanId = null;
		Set<String> keys = jobDataMap.keySet();
		if(keys != null){
			for(String key : keys){
				if(QuartzHolder.QuartzJobClassName.equals(key)){
					jobBeanId = (String)jobDataMap.get(key);
				}else{
					// This cast runs outside the try, so a value that is not a String throws
					// ClassCastException out of execute instead of being logged.
					parameters.put(key, (String)jobDataMap.get(key));
				}
			}
		}
		
		// Without the bean id entry, nothing runs and the ThreadLocal data is not cleared.
		if(jobBeanId != null){
			try {
                QuartzJob quartzJob = (QuartzJob)AppContext.getBean(jobBeanId);
                if(quartzJob != null){
                	quartzJob.execute(parameters);
                }else{
                	QuartzHolder.deleteQuartzJob(parameters.get("_JobName"));
                }
            } catch (Exception e) {
            	// The error is logged and not rethrown, so Quartz treats the run as having
            	// finished normally.
            	log.error("启动Job[" + jobBeanId + "]异常", e);
            }finally{
            	//清理ThreadLocal数据
            	ThreadLocalUtil.removeThreadLocal();
            }
		}
	}
}
