/*
 * Builds thread pools on demand, one per group name for each of three kinds (fixed, cached,
 * scheduled), and hands back the same instance on every later call until clearExecutorService
 * removes it. Per-group thread counts and queue sizes are stored by setThreadNum and setqueueSize,
 * but they are read only when a pool is built, so they must be set before the group's first get.
 * Each get method does a lock-free containsKey test and then calls a create method that checks
 * again under a lock. Fixed and cached pools are wrapped with micrometer metrics, a timing
 * wrapper, optionally TTL, and finally a RentedexExecutorService. Scheduled pools get only the TTL
 * wrapper and RentedexScheduledExecutorService.
 */
package com.rentedex.ctp.util.concurrent;

import com.alibaba.ttl.threadpool.TtlExecutors;
import com.rentedex.ctp.util.concurrent.micrometer.MeterRegistrys;
import com.rentedex.ctp.util.concurrent.micrometer.ThreadPoolExecutorMetrics;
import com.rentedex.ctp.util.concurrent.micrometer.TimedThreadPoolExecutor;

import io.micrometer.core.instrument.MeterRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于获取ExecutorService实例对象的工厂类，支持线程数量的动态设置
 */
public class ExecutorServiceFactory {

    private static final Logger logger = LoggerFactory.getLogger(ExecutorServiceFactory.class);

    /**
     * ExecutorService里面的线程名称的前缀
     */
    private static final String threadPrefix = "SY-Executors";

    /**
     * 默认ExecutorService里面的工作线程数
     */
    private static final int defaultMinThreadNum = 5;
    /**
     * Used only as the maximum size of cached pools whose group has no setThreadNum entry.
     */
    private static final int defaultMaxThreadNum = 20;
    /**
     * 定义一个能设置的最大线程数
     * <br/>
     * 由于使用了LinkedBlockingQueue, 此处的最大线程数实际上对FixedExecutorService无效
     */
    private static final int permitMaxThreadNum = Runtime.getRuntime().availableProcessors() * 2;

    /**
     * 默认的队列大小, 未通过setqueueSize设置时使用
     *
     * 当队列满时, 按照{@link RejectedExecutionHandler#rejectedExecution}接口执行
     * 默认抛出 {@link RejectedExecutionException}异常
     */
    private static final int maxQueueSize = 50000;

    /**
     * 记录每种线程池关联的ThreadFactory
     */
    private static Map<String, ThreadFactory> threadFactoryMap = new ConcurrentHashMap<>();

    /**
     * 记录每种线程池的工作线程数, key为分组(或者说线程池类型)
     */
    private static Map<String, ThreadNumPair> threadNumMap = new ConcurrentHashMap<>();

    /**
     * 记录每种队列的大小, key为分组(或者说线程池类型)
     */
    private static Map<String, Integer> queueSizeMap = new ConcurrentHashMap<>();

    /**
     * 记录每种分组对应的ExecutorService
     */
    private static Map<String, ExecutorService> fixedExecutorServiceMap = new ConcurrentHashMap<>();
    /**
     * Fixed, cached and scheduled pools live in separate maps, so one group name can own one pool
     * of each kind at the same time.
     */
    private static Map<String, ExecutorService> cachedExecutorServiceMap = new ConcurrentHashMap<>();
    private static Map<String, ScheduledExecutorService> scheduledExecutorServiceMap = new ConcurrentHashMap<>();

    /**
     * 提供给外层设置线程池数量
     * @param group 分组
     * @param minThreadNum cache  schedule线程池为核心工作线程数 fix线程池为工作线程数
     * @param maxThreadNum cache类型的最大工作线程数，对其他类型无效
     */
    public static void setThreadNum(String group, int minThreadNum, int maxThreadNum) {
        // maxThreadNum is checked against minThreadNum before any clamping. Example with 4
        // processors, so the cap is 8: (10, 16) passes, max is cut to 8, then min to 8; (10, 5)
        // throws.
        if (minThreadNum < 1 || minThreadNum > maxThreadNum) {
            throw new IllegalArgumentException("group=" + group + ",minThreadNum must be a positive number and can't be bigger than maxThreadNum");
        }
        if (maxThreadNum > permitMaxThreadNum) {
            logger.warn("group=" + group + ",maxThreadNum can't be bigger than " + permitMaxThreadNum
                    + ", current want to set maxThreadNum : " + maxThreadNum + ", reset maxThreadNum=" + permitMaxThreadNum);
            maxThreadNum = permitMaxThreadNum;
        }

        if (minThreadNum > maxThreadNum) {
            minThreadNum = maxThreadNum;
        }
        // Replaces any earlier pair for the group. It takes effect only for a pool built after
        // this call, so it applies on the first get or after clearExecutorService.
        threadNumMap.put(group, new ThreadNumPair(minThreadNum, maxThreadNum));
    }

    /**
     * 设置分组的队列大小, fix线程池和带队列的cache线程池使用
     *
     * 队列默认大小为 {@link ExecutorServiceFactory#maxQueueSize}
     *
     * 当队列满时, 按照{@link RejectedExecutionHandler#rejectedExecution}接口执行
     * {@link ExecutorServiceFactory#getFixedThreadPool}默认抛出 {@link RejectedExecutionException}异常
     */
    public static void setqueueSize(String group, int queueSize) {
        // The value is not checked here; it is read when a fixed or queued cached pool is built,
        // and LinkedBlockingQueue rejects a capacity below 1 with IllegalArgumentException at that
        // point. Scheduled pools and the default pool never read it.
        queueSizeMap.put(group, queueSize);
    }

    /**
     * 获取固定的线程池,
     * {@link LinkedBlockingQueue} 默认长度{@link ExecutorServiceFactory#maxQueueSize}
     * 当队列满时, 按照{@link RejectedExecutionHandler#rejectedExecution}接口执行
     * {@link ExecutorServiceFactory#getFixedThreadPool}已实现拒绝时抛出 {@link RejectedExecutionException}异常
     * @param group 分组
     */
    public static ExecutorService getFixedThreadPool(String group) {
        return getFixedThreadPool(group, null);
    }

    /**
     * 获取固定的线程池,
     * {@link LinkedBlockingQueue} 默认长度{@link ExecutorServiceFactory#maxQueueSize}
     * 当队列满时, 按照{@link RejectedExecutionHandler#rejectedExecution}接口执行
     * {@link ExecutorServiceFactory#getFixedThreadPool}已实现拒绝时抛出 {@link RejectedExecutionException}异常
     * @param group 分组
     * @param handler 拒绝实现 为null则调用默认实现
     */
    public static ExecutorService getFixedThreadPool(String group, RejectedExecutionHandler handler){
        return getFixedThreadPool(group,handler,true);
    }
    /**
     * 获取固定的线程池,
     * {@link LinkedBlockingQueue} 默认长度{@link ExecutorServiceFactory#maxQueueSize}
     * 当队列满时, 按照{@link RejectedExecutionHandler#rejectedExecution}接口执行
     * {@link ExecutorServiceFactory#getFixedThreadPool}已实现拒绝时抛出 {@link RejectedExecutionException}异常
     * @param group 分组
     * @param handler 拒绝实现 为null则调用默认实现
     * @param useTtl 是否支持传递性
     */
    public static ExecutorService getFixedThreadPool(String group, RejectedExecutionHandler handler,boolean useTtl) {
        // handler and useTtl count only for the call that builds the pool; later calls get the
        // existing pool whatever they pass.
        if (!fixedExecutorServiceMap.containsKey(group)) {
            createFixedThreadPool(group,handler,useTtl);
        }
        return fixedExecutorServiceMap.get(group);
    }

    public static ExecutorService getCachedThreadPool(String group) {
        return getCachedThreadPool(group, null);
    }

    /**
     * 获取可重用的线程池,适用于异步但相对快的任务
     * <br/>
     * 队列默认长度{@link ExecutorServiceFactory#maxQueueSize}
     * @param group 分组
     * @param handler 拒绝实现 为null则调用默认实现
     */
    public static ExecutorService getCachedThreadPool(String group, RejectedExecutionHandler handler) {
        // Same check-then-build pattern; here the pool always has a bounded queue, and handler
        // counts only on the first build.
        if (!cachedExecutorServiceMap.containsKey(group)) {
            createCachedThreadPool(group,handler);
        }
        return cachedExecutorServiceMap.get(group);
    }

    public static ScheduledExecutorService getScheduledThreadPool(String group) {
        if (!scheduledExecutorServiceMap.containsKey(group)) {
            createScheduledThreadPool(group);
        }
        return scheduledExecutorServiceMap.get(group);
    }

    /**
     * 获取默认的无队列cache线程池
     */
    public static ExecutorService getDefaultThreadPool() {
        // Writes (5, 2000) for group default directly, which bypasses the cap in setThreadNum and
        // overwrites any earlier setting. It builds a cached pool with a SynchronousQueue, but if
        // getCachedThreadPool("default") ran first, that queued pool is returned instead.
        if (!cachedExecutorServiceMap.containsKey("default")) {
            threadNumMap.put("default", new ThreadNumPair(defaultMinThreadNum,2000));
            ExecutorServiceFactory.createCachedThreadPool("default",true,null);
        }
        return cachedExecutorServiceMap.get("default");
    }

    public static ScheduledExecutorService getDefaultScheduledThreadPool() {
        // Shares the name default with getDefaultThreadPool but uses its own map and thread
        // factory key. Its core size is the minimum in the default entry of threadNumMap, which
        // getDefaultThreadPool sets to 5, or defaultMinThreadNum when there is no entry.
        return getScheduledThreadPool("default");
    }

    private static void createFixedThreadPool(String group) {
        createFixedThreadPool(group,null);
    }
    private static void createFixedThreadPool(String group, RejectedExecutionHandler handler) {
        createFixedThreadPool(group,handler,true);
    }
    /**
     * The thread factory is made before the map lock is taken and is keyed by group plus -fix, so
     * these threads are named apart from the group's cached and scheduled pools.
     */
    private static void createFixedThreadPool(String group, RejectedExecutionHandler handler, boolean useTtl){
        String groupAndType = group + "-fix";
        //创建对应group的ThreadFactory
        createThreadFactoryIfNecessary(groupAndType);

        synchronized (fixedExecutorServiceMap) {
            if (fixedExecutorServiceMap.containsKey(group)) {
                return;
            }


            ThreadNumPair threadNumPair = threadNumMap.get(group);
            
            // Core and maximum are both the group's minimum count, so maxThreadNum has no effect,
            // and keep-alive is 0. Tasks beyond the busy threads wait in the bounded queue (50000
            // by default), and the handler, AbortPolicy if none is given, runs only when that
            // queue is full.
            int coreSize=threadNumPair != null ? threadNumPair.getMinThreadNum() : defaultMinThreadNum;
            //使用有界阻塞队列
            ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
            		coreSize, coreSize, 0L,TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(queueSizeMap.getOrDefault(group, maxQueueSize)),
                    threadFactoryMap.get(groupAndType), handler == null ? new ThreadPoolExecutor.AbortPolicy() : handler
            );


            //micrometer监控
            MeterRegistry meterRegistry = MeterRegistrys.getMeterRegistry();
            // Metrics are bound under group-fix in the registry from MeterRegistrys. The timed
            // wrapper goes around the raw executor, and the TTL wrapper goes outside it only when
            // useTtl is true.
            ThreadPoolExecutorMetrics executorMetrics = new ThreadPoolExecutorMetrics(threadPoolExecutor, groupAndType, null);
            executorMetrics.bindTo(meterRegistry);
            TimedThreadPoolExecutor timedExecutorService = new TimedThreadPoolExecutor(meterRegistry,threadPoolExecutor,groupAndType);

            ExecutorService ttlExecutorService = useTtl?TtlExecutors.getTtlExecutorService(timedExecutorService):timedExecutorService;

            // The map keeps only the outermost RentedexExecutorService, tagged fix.
            fixedExecutorServiceMap.put(group, new RentedexExecutorService(group, ttlExecutorService,ExecutorServiceType.fix));
        }
    }

    private static void createCachedThreadPool(String group) {
        createCachedThreadPool(group,false,null);
    }
    private static void createCachedThreadPool(String group, RejectedExecutionHandler handler) {
        createCachedThreadPool(group,false,handler);
    }
    /**
     * Building holds both the class-wide lock of this static synchronized method and the map lock;
     * the recheck inside the map lock is what stops a second pool for the same group.
     */
    private static synchronized void createCachedThreadPool(String group, boolean noQueue, RejectedExecutionHandler handler){
        if (cachedExecutorServiceMap.containsKey(group)) {
            return;
        }
        String groupAndType = group + "-cache";
        //创建对应group的ThreadFactory
        createThreadFactoryIfNecessary(groupAndType);

        synchronized (cachedExecutorServiceMap) {
            if (cachedExecutorServiceMap.containsKey(group)) {
                return;
            }

            ThreadNumPair threadNumPair = threadNumMap.get(group);

            int coreSize=threadNumPair != null ? threadNumPair.getMinThreadNum() : defaultMinThreadNum;
            // With no setThreadNum entry, the pool runs 5 core and 20 maximum threads.
            int maxPoolSize=threadNumPair != null ? threadNumPair.getMaxThreadNum() : defaultMaxThreadNum;

            // With a LinkedBlockingQueue, ThreadPoolExecutor starts threads beyond coreSize only
            // when the queue is full, so the maximum is reached only after the queue fills. With
            // the SynchronousQueue used by the default pool, each task goes to an idle thread or a
            // new one up to maxPoolSize before the handler runs. Threads above core end after 30 s
            // idle.
            ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
            		coreSize, maxPoolSize, 30 * 1000L,TimeUnit.MILLISECONDS,
                    noQueue?new SynchronousQueue():new LinkedBlockingQueue<>(queueSizeMap.getOrDefault(group, maxQueueSize)),
                    threadFactoryMap.get(groupAndType), handler == null ? new ThreadPoolExecutor.AbortPolicy() : handler
            );

            //micrometer监控
            MeterRegistry meterRegistry = MeterRegistrys.getMeterRegistry();
            ThreadPoolExecutorMetrics executorMetrics = new ThreadPoolExecutorMetrics(threadPoolExecutor, groupAndType, null);
            executorMetrics.bindTo(meterRegistry);
            TimedThreadPoolExecutor timedExecutorService = new TimedThreadPoolExecutor(meterRegistry,threadPoolExecutor,groupAndType);
            // Cached pools are always TTL-wrapped; there is no useTtl choice for them.
            cachedExecutorServiceMap.put(group, new RentedexExecutorService(group, TtlExecutors.getTtlExecutorService(timedExecutorService),ExecutorServiceType.cached));
        }
    }

    private static void createScheduledThreadPool(String group) {
        String groupAndType = group + "-schedule";
        //创建对应group的ThreadFactory
        createThreadFactoryIfNecessary(groupAndType);

        synchronized (scheduledExecutorServiceMap) {
            if (scheduledExecutorServiceMap.containsKey(group)) {
                return;
            }


            ThreadNumPair threadNumPair = threadNumMap.get(group);
            
            int coreSize=threadNumPair != null ? threadNumPair.getMinThreadNum() : defaultMinThreadNum;

            // Only the group's minimum thread count is used; queue size, handler and metrics are
            // not applied to scheduled pools.
            ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(coreSize, threadFactoryMap.get(groupAndType));
            scheduledExecutorServiceMap.put(group, new RentedexScheduledExecutorService(group,
                    TtlExecutors.getTtlScheduledExecutorService(scheduledThreadPoolExecutor), ExecutorServiceType.scheduled));
        }
    }


    private static synchronized void createThreadFactoryIfNecessary(String groupAndType) {
        if (threadFactoryMap.containsKey(groupAndType)) {
            return;
        }
        // For group orders and type fix, the factory gets the name SY-Executors-orders-fix.
        threadFactoryMap.put(groupAndType, new NamedThreadFactory(threadPrefix + "-" + groupAndType));
    }

    /**
     * 清除对应分组的executorService
     */
    public static void clearExecutorService(String group, ExecutorServiceType type) {
        // Drops the map entry and shuts the old pool down, letting already submitted tasks finish.
        // The next get for this group builds a new pool using whatever
        // settings are current at that time.
        ExecutorService removed = null;
        // Only the map for the given type is touched, so clearing fix leaves the group's cached
        // and scheduled pools running. Its entry in threadFactoryMap is kept and reused when the
        // pool is rebuilt.
        switch (type) {
            case fix:
                removed = fixedExecutorServiceMap.remove(group);
                break;
            case cached:
                removed = cachedExecutorServiceMap.remove(group);
                break;
            case scheduled:
                removed = scheduledExecutorServiceMap.remove(group);
                break;
        }
        if (removed != null) {
            removed.shutdown();
        }
    }

    /**
     * Holds the minimum and maximum thread counts stored per group by setThreadNum and
     * getDefaultThreadPool; the create methods read them when they build a pool.
     */
    private static class ThreadNumPair {
        private int minThreadNum;
        private int maxThreadNum;

        public ThreadNumPair(int minThreadNum, int maxThreadNum) {
            this.minThreadNum = minThreadNum;
            this.maxThreadNum = maxThreadNum;
        }

        public int getMinThreadNum() {
            return minThreadNum;
        }

        public void setMinThreadNum(int minThreadNum) {
            this.minThreadNum = minThreadNum;
        }

        public int getMaxThreadNum() {
            return maxThreadNum;
        }

        public void setMaxThreadNum(int maxThreadNum) {
            this.maxThreadNum = maxThreadNum;
        }
    }

}
