/*
 * Starts and stops one process-wide Quartz scheduler as a system initializer. getScheduler builds
 * the scheduler lazily from a properties file under the config home and caches it in the static
 * sched field. It picks a cluster file, with a separate SQL Server file, when NotificationManager
 * reports that clustering is enabled, and base/quartz.properties otherwise. initialize starts the
 * scheduler, then launches a background thread that deletes jobs whose class cannot be loaded and
 * unschedules simple triggers that are more than 24 minutes overdue. destroy shuts the shared
 * scheduler down.
 */
package com.rentedex.ctp.common.quartz;

import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.config.PropertiesLoader;
import com.rentedex.ctp.util.JDBCAgent;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Quartz 初始化
 */
public class QuartzListener implements SystemInitializer {

    private static Log log = LogFactory.getLog(QuartzListener.class);
    private static SchedulerFactory sf;
    /**
     * All three methods share this field. It stays null if the build fails, and each later
     * getScheduler call then tries to build it again.
     */
    private static Scheduler sched = null;
    
    @Override
    public void destroy() {
        try {
            // If no scheduler was ever built, this throws NullPointerException, which is caught
            // and logged the same way as a shutdown failure.
            sched.shutdown();
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        }
    }
    
    @Override
    public void initialize() {
        try {
            // 启动Quartz
            getScheduler();
            sched.start();
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        }
        
        // The scan runs on its own thread, so startup does not wait while every stored job is
        // visited.
        new Thread(){
        	@Override
        	public void run(){
        		// 24 * 60 * 1000 = 1,440,000 ms. A trigger that was due 30 minutes ago is cleared,
        		// while one due 10 minutes ago is kept.
        		Long misfired = System.currentTimeMillis() - 24 * 60 * 1000;//24分钟前
        		//清理Misfired trigger
        		log.info("开始清理Misfired trigger");
        		int count = 0;
        		int allCount = 0;
        		try{
					for(String groupName : sched.getJobGroupNames()){
						for(String jobName : sched.getJobNames(groupName)){
							try{
								// Loading the detail resolves the job class. A
								// ClassNotFoundException cause means the class is gone, so the job
								// is deleted.
								sched.getJobDetail(jobName, groupName);
							}catch(Exception e){
		        				log.error(e.getLocalizedMessage(), e);
		        				if(e.getCause() != null && e.getCause() instanceof ClassNotFoundException){
		        					sched.deleteJob(jobName, groupName);
		        				}
		        			}
							// allCount counts every job visited, deleted ones included; count only
							// counts unscheduled triggers.
							allCount ++;
							Trigger [] triggers = sched.getTriggersOfJob(jobName, groupName);
							if(triggers != null && triggers.length > 0){
								// Only the first trigger of a job is examined, and only when it is
								// a SimpleTrigger. It is unscheduled under the job's group name.
								Trigger trigger = triggers[0];
								if(trigger instanceof SimpleTrigger){
									Date nextFireTriggerime = trigger.getNextFireTime();
									if(nextFireTriggerime != null && nextFireTriggerime.getTime() < misfired){
										String triggerName = trigger.getName();
										log.debug("清理" + groupName + "." + triggerName);
										sched.unscheduleJob(triggerName, groupName);
										count ++;
									}
								}
							}
						}
					}
				} catch (SchedulerException e) {
					// A scheduler error ends the whole scan, but the summary line still logs the
					// counts reached so far.
					log.error(e.getLocalizedMessage(), e);
				}
				log.info("完成清理Misfired trigger，共清理" + count + "/" + allCount +"条");
        	}
        }.start();
    }

    public static Scheduler getScheduler() throws SchedulerException {
        if (sched == null) {
            try {
                String absolutePath = AppContext.getCfgHome().getAbsolutePath();
                String filename = absolutePath + "/base/quartz.properties";
                if(NotificationManager.getInstance().isEnabled()){
                	if("SQLServer".equalsIgnoreCase(JDBCAgent.getDBType())){
                		 filename = absolutePath + "/base/quartz-cluster-sqlserver.properties";
                	}else{
                		 filename = absolutePath + "/base/quartz-cluster.properties";
                	}
                	log.info("启动Quartz集群。");
                }else{
                	log.info("启动Quartz单机。");
                }
                
                Properties properties = PropertiesLoader.load(new File(filename));
                sf = new StdSchedulerFactory(properties);
                if("PostgreSQL".equalsIgnoreCase(JDBCAgent.getDBType())){
                    properties.put("org.quartz.jobStore.driverDelegateClass", "org.quartz.impl.jdbcjobstore.PostgreSQLDelegate");
                }
                sched = sf.getScheduler();
            } catch (SchedulerException e) {
               // On failure sched stays null and null is returned, so callers must expect null.
               log.error("", e);
            }
        }

        return sched;
    }
}
