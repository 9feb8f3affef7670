/*
 * Builds, starts and shuts down the one static Quartz scheduler during system startup and
 * shutdown. initialize clears illegal triggers and builds the scheduler through getScheduler. It
 * then starts the scheduler on a separate thread. getScheduler creates the scheduler on first use
 * from a properties file chosen by cluster mode and database type. It then adjusts the driver
 * delegate for PostgreSQL and the instance name in distributed mode. destroy shuts the same
 * scheduler down.
 */
package com.rentedex.ctp.common.quartz;

import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.config.PropertiesLoader;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.JDBCAgent;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.util.StopWatch;

/**
 * Quartz 的 Listener，系统初始化和停止过程中，负责控制Quartz的启动和停止；
 */
public class QuartzListener extends AbstractSystemInitializer {

    private static Log log = CtpLogFactory.getLog(QuartzListener.class);
    private static SchedulerFactory sf;
    private static org.quartz.Scheduler sched = null;

    @Override
    public int getSortOrder() {
    	// A non-negative order from the superclass becomes 300; a negative one is kept, e.g. 0
    	// gives 300 and -1 stays -1.
    	return super.getSortOrder() >= 0 ? 300 : super.getSortOrder();
    }

    @Override
    public void destroy() {
    	try{
    		// Any exception here is logged rather than thrown, including the one raised when sched
    		// was never built and is still null.
    		sched.shutdown();
    	}
    	catch(Exception e){
    		log.error(e.getLocalizedMessage(), e);
    	}
    }

    @Override
    public void initialize() {
        try {
        	// Triggers are cleaned before the scheduler is created and before the starter thread
        	// runs.
        	QuartzRecover.clearIllegalTriggers();
        	getScheduler();
        	// Starting runs on its own named thread, so initialize returns without waiting for
        	// sched.start, and start errors are logged there instead of in the catch below.
        	new Thread(new QuartzStarterThread(), QuartzStarterThread.class.getSimpleName()).start();;
        	
        } catch (Exception e) {
            log.error("*************************************************");
            log.error("***************  Quartz 启动出错     *****************");
            log.error(e.getLocalizedMessage(), e);
            log.error("*************************************************");
        }

    }
    
    /**
     * Returns the cached scheduler once one is built; on SchedulerException it logs, returns null
     * and leaves sched null, so the next call tries again.
     */
    public static org.quartz.Scheduler getScheduler() throws SchedulerException {
        if (sched == null) {
            try {
                String absolutePath = AppContext.getCfgHome().getAbsolutePath();
                // The single-node file is the default and is replaced only when cluster
                // notification is enabled.
                String filename = absolutePath + "/base/quartz.properties";
                
                // 获取数据库类型，未取到时直接从数据源连接中读取
                String dbType = JDBCAgent.getDBType();
                // If the database type is not yet known, it is read from the JNDI data source's
                // metadata; a failed read leaves dbType null, so only the generic files and
                // settings apply.
                if (dbType == null) {
                    Connection conn = null;
                    try {
                        conn = JDBCAgent.getRawConnection("java:comp/env/jdbc/ctpDataSource");
                        dbType = conn.getMetaData().getDatabaseProductName();
                    }
                    catch (SQLException e) {
                        log.error(e.getLocalizedMessage(), e);
                    }
                    finally {
                        if (conn != null) {
                            try {
                                conn.close();
                            }
                            catch (SQLException e) {
                                log.error("连接关闭异常", e);
                            }
                        }
                    }
                }
                // 如果是集群模式，则加载集群的配置文件
                if (NotificationManager.getInstance().isEnabled()) {
                	// The match ignores case, so "sqlserver" also selects the SQL Server cluster
                	// file; any other or unknown type uses quartz-cluster.properties.
                	if("SQLServer".equalsIgnoreCase(dbType)){
                		filename = absolutePath + "/base/quartz-cluster-sqlserver.properties";
                	}
                	else{
                		filename = absolutePath + "/base/quartz-cluster.properties";
                	}
                	
                    log.info("启动Quartz集群。");
                }
                else {
                    log.info("启动Quartz单机。");
                }

                Properties properties = PropertiesLoader.load(new File(filename));
                // 支持postgresql数据库
                if ("PostgreSQL".equalsIgnoreCase(dbType)) {
                    // This overrides the delegate from the loaded file in both single-node and
                    // cluster mode.
                    properties.put("org.quartz.jobStore.driverDelegateClass", "org.quartz.impl.jdbcjobstore.PostgreSQLDelegate");
                }
                
                if (SystemEnvironment.isDistributedMode()) {
                	// Each application gets its own scheduler name, e.g. app id "a1" gives
                	// CTPQuartzScheduler_a1.
                	properties.put("org.quartz.scheduler.instanceName", "CTPQuartzScheduler_" + SystemEnvironment.getAppId());
                }

                sf = new StdSchedulerFactory(properties);
                sched = sf.getScheduler();
            }
            catch (SchedulerException e) {
                log.error("", e);
            }
        }
        return sched;
    }
    
    /**
     * Reads the static sched set by getScheduler and only logs when it is null.
     */
    class QuartzStarterThread implements Runnable {

        @Override
        public void run() {
        	if(sched == null){
        		log.error("Quartz 启动出错 请检查Quartz配置 *****************");
        	}
	        else{
	            try {
	        		// The stopwatch times just the sched.start call.
	        		StopWatch watch = new StopWatch();
	        		watch.start();
	                sched.start();
	                watch.stop();
	                log.info("Quartz 启动完成！耗时：" + watch.getTotalTimeMillis() + "毫秒");
	            }
	            catch (Exception e) {
	                log.error("*************************************************");
	                log.error("***************  Quartz 启动出错  *****************");
	                log.error(e.getLocalizedMessage(), e);
	                log.error("*************************************************");
	            }
	        }
        }
    }
}
