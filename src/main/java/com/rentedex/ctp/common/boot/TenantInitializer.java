/*
 * Runs start-up work for one tenant using a static registry of SystemInitializer beans kept in
 * registration order. initializeForTenant starts the Quartz service and sets the tenant ids in
 * AppContext. It then runs every registered initializer one after another, followed by the final
 * step of each AbstractSystemInitializer in parallel. It next loads the caches marked for one-time
 * loading and schedules a plugin upgrade job. The current tenant id is cleared in a finally block,
 * and the tenant is recorded as initialized only when no exception escapes. Tenant configuration
 * events call back into this path when a database is added.
 */
package com.rentedex.ctp.common.boot;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.common.quartz.QuartzListener;
import com.rentedex.ctp.component.cache.AdvancedCacheMap;
import com.rentedex.ctp.component.cache.CacheAccessable;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.component.cache.CacheUtil;
import com.rentedex.ctp.component.cache.GroupCacheable;
import com.rentedex.ctp.component.cache.IndexCacheMap;
import com.rentedex.ctp.component.cache.redis.RedisOptFactory;
import com.rentedex.ctp.tenant.config.MultiTenantConfigInitializer;
import com.rentedex.ctp.tenant.event.TenantConfigEvent;
import com.rentedex.ctp.util.Datetimes;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.StopWatch;

/**
 * 多租户初始化器
 * 
 */
public class TenantInitializer {
    /**
     * Detailed messages go to this logger; progress lines are mirrored to the "console" logger.
     */
    public static final Log logger = CtpLogFactory.getLog(TenantInitializer.class);
    private static final Log consoleLogger = LogFactory.getLog("console");

    /**
     * Insertion order of this LinkedHashMap is the order initializers run in.
     */
    private static final Map<String, SystemInitializer> initializers = new LinkedHashMap<String, SystemInitializer>();

    public static synchronized void addInitializer(String beanName, SystemInitializer initializer) {
        logger.info("Initializer [" + beanName + "] into initializer resource .");
        // The first initializer registered under a name wins; a later one with the same name is
        // dropped, though it is still logged.
        initializers.putIfAbsent(beanName, initializer);
    }

    public static void initializeForTenant(String tenantId) {
        StopWatch watch = new StopWatch();
        watch.start("tenantInitialize");

        logger.info("开始初始化" + tenantId + "资源信息...");
        consoleLogger.info("开始初始化" + tenantId + "资源信息...");

        // 启动Quartz服务
        logger.info("Initializer [QuartzListener] start:");
        consoleLogger.info("Initializer [QuartzListener] start:");
        long startTime1 = System.currentTimeMillis();
        // Runs before the try, so an exception here escapes before any tenant id is set.
        QuartzListener.startService();
        long startTime2 = System.currentTimeMillis();
        logger.info("Initializer [QuartzListener] 耗时：" + (startTime2 - startTime1) + " MS");
        consoleLogger.info("Initializer [QuartzListener] 耗时：" + (startTime2 - startTime1) + " MS");

        try {

            // 私有部署，设置默认租户ID
            if (!SystemEnvironment.isCloudDeployMode()) {
                // 设置AppContext中的默认租户ID
                AppContext.setDefaultTenantId(tenantId);
            }

            // 将当前租户ID设置到AppContext中
            AppContext.setCurrentTenantId(tenantId);

            // 针对各系统的初始化
            long startTime12 = System.currentTimeMillis();
            for (String beanName : initializers.keySet()) {

                try {
                    long startTime = System.currentTimeMillis();

                    logger.info("Initializer [" + beanName + "] start:");
                    consoleLogger.info("Initializer [" + beanName + "] start:");

                    // The inner catch keeps the timing lines logging after an initialize failure;
                    // the outer Throwable catch keeps one failing bean, even with an Error, from
                    // stopping the rest.
                    try {
                        initializers.get(beanName).initialize();
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                    }

                    // 记录启动耗时
                    long l = System.currentTimeMillis() - startTime;
                    // Emits a compact "name,sortOrder,ms" line, e.g. "fooInit,5,120", or
                    // "name,-,ms" for initializers without a sort order.
                    if (initializers.get(beanName) instanceof AbstractSystemInitializer) {
                        AbstractSystemInitializer aci = (AbstractSystemInitializer) initializers.get(beanName);
                        logger.info(beanName + "," + aci.getSortOrder() + "," + l);
                    }
                    else {
                        logger.info(beanName + ",-," + l);
                    }
                    logger.info("Initializer [" + beanName + "] 耗时：" + l + " MS");
                    consoleLogger.info("Initializer [" + beanName + "] 耗时：" + l + " MS");
                } catch (Throwable throwable) {
                    logger.error("", throwable);
                }
            }
            long startTime13 = System.currentTimeMillis();
            logger.info("Initializer [bean init] 耗时：" + (startTime13 - startTime12) + " MS");

            // 初始化最后一步
            initializers.values().parallelStream().filter(systemInitializer -> systemInitializer instanceof AbstractSystemInitializer).forEach(systemInitializer -> {
                try {
                    long start = System.currentTimeMillis();
                    ((AbstractSystemInitializer) systemInitializer).initializeAtLast();
                    logger.info("Initializer [" + systemInitializer.getClass().getName() + " final] 耗时：" + (System.currentTimeMillis() - start) + " MS");
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            });
            long startTime14 = System.currentTimeMillis();
            logger.info("Initializer [bean final] 耗时：" + (startTime14 - startTime13) + " MS");

            // 初始化AdvancedCacheMap、IndexCacheMap中被标记为一次性载入的缓存
            initDataForAutoRefreshCacheMap();
            long startTime11 = System.currentTimeMillis();
            logger.info("Initializer [Cache] 耗时：" + (startTime11 - startTime14) + " MS");

            //启动微信插件升级任务
            initWeixinQuartz();
        } finally {
            // Always clears the current tenant id, even if a step above threw.
            AppContext.removeCurrentTenantId();
        }

        watch.stop();
        logger.info("完成初始化" + tenantId + "资源信息，耗时：" + watch.getTotalTimeMillis() + " MS");
        consoleLogger.info("完成初始化" + tenantId + "资源信息，耗时：" + watch.getTotalTimeMillis() + " MS");
        if (ClusterConfigBean.getInstance().isClusterEnabled()) {
            // Converts accumulated Redis time from nanoseconds to milliseconds, e.g. 2,500,000,000
            // ns logs 2500 MS.
            logger.info("Redis 访问耗时：" + RedisOptFactory.getRedisPipelineConnection().getTotalNanoTime() / (1000 * 1000) + " MS");
            consoleLogger.info("Redis 访问耗时：" + RedisOptFactory.getRedisPipelineConnection().getTotalNanoTime() / (1000 * 1000) + " MS");
        }

        // 记录已初始化的租户ID
        AppContext.addTenantId(tenantId);
    }

	private static void initWeixinQuartz() {
		// When the plugin is present, any existing job of this name is deleted and a new one is
		// scheduled one minute from now; errors are only logged.
		if (AppContext.hasPlugin("weixin")) {
			try {
				String jobName = "weixinUpgradeQuartzJob";

				if (QuartzHolder.hasQuartzJob(jobName)) {
					QuartzHolder.deleteQuartzJob(jobName);
				}
				QuartzHolder.newQuartzJob(jobName, Datetimes.addMinute(new Date(), 1), "weixinUpgradeQuartzJob",
						new HashMap<String, String>());
			} catch (Exception e) {
				logger.error("", e);
			}
		}
	}

    // 存放 factory 和 factory下cacheName的中间变量
    private static class FactoryAndName {
        private String cacheName;
        private CacheAccessable factory;
    }

    /*
     * 
     * 自动缓存刷新中一次性载入的缓存初始化（带索引的和原始map都在里面，他们有条件的区别）
     */
    private static void initDataForAutoRefreshCacheMap() {
        String[] groupNames = CacheFactory.getGroups();
        // Walks every cache group and every cache in parallel. A cache that is both an
        // AdvancedCacheMap and an IndexCacheMap gets both loads, and each CacheUtil call decides
        // whether loading is needed.
        Arrays.asList(groupNames).parallelStream().forEach((String s) -> {
            CacheAccessable factory = CacheFactory.getInstance(s);
            String[] cacheNames = factory.getCacheNames();
            Arrays.asList(cacheNames).parallelStream().forEach((String cacheName) -> {
                GroupCacheable cache = factory.lookup(cacheName);
                if (cache instanceof AdvancedCacheMap) {
                    AdvancedCacheMap cacheMap = (AdvancedCacheMap) cache;
                    CacheUtil.initDataForAdvancedCacheIfNecessary(cacheMap);
                }
                if (cache instanceof IndexCacheMap) {
                    IndexCacheMap cacheMap = (IndexCacheMap) cache;
                    CacheUtil.initDataForIndexCacheIfNecessary(cacheMap);
                }
            });
        });
    }

    /**
     * 在spring启动完成后notifyBootFinished。
     */
    public static void notifyBootFinished() {
        MultiTenantConfigInitializer.getInstance().initialize();
    }

    // 关闭traceLog_spring的文件、sql调用记录
    private static void stopFileAccessMonitor() {
        // Turns off the trace switch on two classes looked up by name through reflection; both sit
        // in one try, so a failure on the first skips the second, and any failure only logs a
        // warning.
        try {
            Class<?> clazz = Class.forName("com.rentedex.v3x.dbpool.source.SqlTraceUtil");
            Method setTraceSwitch = clazz.getMethod("setTraceSwitch", new Class[] { boolean.class });
            setTraceSwitch.invoke(null, new Object[] { false });

            Class<?> clazz2 = Class.forName("java.io.FileSecurityUtils");
            Method method2 = clazz2.getMethod("setTraceSwitch", new Class[] { boolean.class });
            method2.invoke(null, new Object[] { false });
        } catch (Exception e) {
            logger.warn("traceLog_spring启动时文件、sql调用记录异常" + e);
        }
    }

    /**
     * 处理租户配置事件，如果是添加数据源事件，则初始化当前租户的启动资源
     * 
     * @param event
     */
    public static void processTenantConfigEvent(TenantConfigEvent event) {
        // 目前只有增加数据库才重新“启动”租户
        if ("jdbc".equals(event.getConfigType())) {
            // Only a "jdbc" config of type "add" re-runs tenant start-up; every other event is
            // ignored.
            if ("add".equals(event.getOperationType())) {
                initializeForTenant(event.getTenantId());
            }
        }
    }

    public static void processTenantConfigProps(String tenant, Properties pros) {
        // Merges the properties into the single shared SystemProperties instance whatever the
        // tenant value, so the same key from a later call overwrites an earlier one.
        SystemProperties.getInstance().putAll(pros);
    }

}
