/*
 * Builds the application's single Quartz scheduler and starts it without holding up startup.
 * startService first clears illegal triggers. Then getScheduler lazily picks a properties file by
 * cluster, database and deployment mode, adjusts it, and creates the scheduler through
 * StdSchedulerFactory. The actual start runs on a pooled thread in QuartzStarterThread. The
 * scheduler is kept in a static field shared by these methods, and destroy shuts it down when the
 * application stops.
 */
package com.rentedex.ctp.common.quartz;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.boot.PublicResourceInitializer;
import com.rentedex.ctp.common.config.PropertiesLoader;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.concurrent.ExecutorServiceFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.utils.ConnectionProvider;
import org.quartz.utils.DBConnectionManager;
import org.springframework.util.StopWatch;

public class QuartzListener extends AbstractSystemInitializer implements PublicResourceInitializer {

    private static Log log = CtpLogFactory.getLog(QuartzListener.class);

    /*
     * (non-Javadoc)
     * @see AbstractSystemInitializer#getSortOrder()
     */
    @Override
    public int getSortOrder() {
    	// A non-negative order from the base class is replaced by 300; a negative one passes
    	// through unchanged.
    	return super.getSortOrder() >= 0 ? 300 : super.getSortOrder();
    }

    private static SchedulerFactory sf;
    /**
     * Stays null until getScheduler succeeds; a failed build leaves it null, which both destroy
     * and the starter thread check.
     */
    private static Scheduler sched = null;

    /*
     * (non-Javadoc)
     * @see AbstractSystemInitializer#destroy()
     */
    @Override
    public void destroy() {
    	// Nothing to stop if the scheduler was never built.
    	if (sched == null) {
    		return;
    	}
    	 try {
             // Passing true waits for running jobs to finish before returning.
             sched.shutdown(true);
         } catch (Exception e) {
         	log.error(e.getLocalizedMessage(), e);
         }
    }

    @Override
    public void initialize() {
    }

    @Override
    public void initializeAtLast() {
    }

    public synchronized static void startService() {
        try {
            // 清除残留的非法触发器
            QuartzRecover.clearIllegalTriggers();
            // Builds the scheduler here, before the background start, so the starter thread finds
            // it in the static field.
            getScheduler();
			/** 不阻塞应用服务启动 **/
            ExecutorServiceFactory.getDefaultThreadPool().submit(new QuartzStarterThread());
        } catch (Exception e) {
            log.error("*************************************************");
            log.error("***************  Quartz 启动出错     *****************");
            log.error(e.getLocalizedMessage(), e);
            log.error("*************************************************");
        }
    }

    /**
     * 获取Quartz的调度器句柄
     *
     * @return Scheduler, Scheduler.class
     * @throws SchedulerException 调度时异常
     */
    public static Scheduler getScheduler() throws SchedulerException {
        // Lazy build: later calls return the same instance, and after a failed build the next call
        // tries again because sched is still null.
        if (sched == null) {
            try {
            	String cfgHome = AppContext.getCfgHome().getAbsolutePath();
                String filename = cfgHome + "/base/quartz.properties";

                String dbType = JDBCAgent.getDBType();
                // File choice: cluster mode uses quartz-cluster-sqlserver.properties for SQLServer
                // and quartz-cluster.properties otherwise; single-node mode uses
                // quartz_multiapp.properties in multi-app mode and quartz.properties otherwise.
                if (ClusterConfigBean.getInstance().isClusterEnabled()) {
					if ("SQLServer".equalsIgnoreCase(dbType)) {
						//SQLServer的Properties
						filename = cfgHome + "/base/quartz-cluster-sqlserver.properties";
					} else {
						filename = cfgHome + "/base/quartz-cluster.properties";
					}
                    log.info("启动Quartz集群。");
                } else {
                    if (SystemEnvironment.isMultiAppDeployMode()) {
                        filename = cfgHome + "/base/quartz_multiapp.properties";
                    }
                    log.info("启动Quartz单机。");
                }

                Properties properties = PropertiesLoader.load(new CtpLocalFile(filename));

                // PostgreSQL gets Quartz's PostgreSQL delegate whichever file was loaded,
                // overriding any delegate set in the file.
                if ("PostgreSQL".equalsIgnoreCase(dbType)) {
                    properties.put("org.quartz.jobStore.driverDelegateClass",
                            "org.quartz.impl.jdbcjobstore.PostgreSQLDelegate");
                }

                //应用程序部署模式 单台 OR 集群
                boolean isDeployClusterMode = SystemEnvironment
                        .isDistributedMode();
                // In distributed mode the instance name becomes CTPQuartzScheduler_ followed by
                // the app id, so each application gets its own scheduler name.
                if (isDeployClusterMode) {
                    properties.put("org.quartz.scheduler.instanceName",
                            "CTPQuartzScheduler_"
                                    + SystemEnvironment.getAppId());
                }

                // The job store's data source (tables JK_*) is the program's own, named in the file
                String dataSource = properties.getProperty("org.quartz.jobStore.dataSource");
                // Registers the named data source with Quartz's connection manager so the job
                // store gets its connections from JDBCAgent; when the file names no data source,
                // nothing is registered.
                if (dataSource != null) {
                    DBConnectionManager.getInstance().addConnectionProvider(dataSource, new ConnectionProvider() {
                        @Override
                        public Connection getConnection() throws SQLException {
                            // Each call hands Quartz a raw connection from JDBCAgent.
                            return JDBCAgent.getRawConnection();
                        }

                        @Override
                        public void shutdown() {
                        }
                    });
                }

                // A new factory is created from the adjusted properties, and the scheduler it
                // returns is the one configured there.
                sf = new StdSchedulerFactory(properties);
                sched = sf.getScheduler();

            } catch (SchedulerException e) {
                // Only SchedulerException is caught here; other exceptions propagate to the
                // caller, where startService logs them.
                log.error("", e);
            }
        }
        return sched;
    }

    /**
     * 启动Quartz的子线程
     */
    static class QuartzStarterThread implements Runnable {

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            // getScheduler may have failed and left the field null; in that case starting is
            // skipped after logging.
            if (sched==null){
                log.error("Quartz 启动出错 请检查Quartz配置 *****************");
                return;
            }
            try {
                // The StopWatch times only sched.start(), and the result is reported in
                // milliseconds.
                StopWatch watch = new StopWatch();
                watch.start();
                sched.start();
                watch.stop();
                log.info("Quartz 启动完成！耗时：" + watch.getTotalTimeMillis() + "毫秒");
            } catch (Exception e) {
                log.error("*************************************************");
                log.error("***************  Quartz 启动出错  *****************");
                log.error(e.getLocalizedMessage(), e);
                log.error("*************************************************");
            }
        }
    }
}
