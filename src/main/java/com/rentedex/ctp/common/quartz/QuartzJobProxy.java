/*
 * Runs scheduled Quartz jobs by looking up a QuartzJob bean whose id is stored in the job data
 * map, passing the other map entries as string parameters, and timing the call. Per-bean run
 * counts and total milliseconds build up in shared static maps. On every sixteenth run,
 * getIncrement turns those running totals into the change since the last report, and a
 * single-thread pool hands that change to QuartzStatisticsExecutor. A bean id that resolves to no
 * bean causes the Quartz job to be deleted instead.
 */
package com.rentedex.ctp.common.quartz;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.quartz.statistics.QuartzStatisticsExecutor;
import com.rentedex.ctp.thread.ThreadInfoHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.LongAdder;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz的Job统一代理类，继承 QuartzJob 所有的Job均要使用该类进行代理
 */
public final class QuartzJobProxy implements Job {

	private final static Log log = CtpLogFactory.getLog(QuartzJobProxy.class);
    /**
     * Per bean id: the left adder counts completed runs and the right adder sums their durations
     * in ms; nothing here resets them, so the values only grow.
     */
    private final static Map<String, Pair<LongAdder, LongAdder>> quartzTime = new ConcurrentHashMap<>();
    /**
     * Per bean id, a snapshot of the totals last reported, which getIncrement uses to compute the
     * change since then.
     */
    private final static Map<String, Pair<LongAdder, LongAdder>> lastTime = new ConcurrentHashMap<>();
    /**
     * One lock per bean id, created at its first report, so reports for different beans don't
     * block each other.
     */
    private final static Map<String, Lock> quartzLock = new ConcurrentHashMap<>();

    /**
     * 拆成单个Task进行记录，避免重复修改 xxx_DB， 此次为异步处理 (可控单线程(CallerRunsPolicy策略打断提交线程))
     */
	private final static ThreadPoolExecutor whiteToDB = new ThreadPoolExecutor(
			1, 1, 0L, TimeUnit.SECONDS,
			new ArrayBlockingQueue<Runnable>(10),
			new ThreadPoolExecutor.CallerRunsPolicy());

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		ThreadInfoHolder.getInstance().initThread(Thread.currentThread());
		JobDetail jobDetail = context.getJobDetail();
		JobDataMap jobDataMap = jobDetail.getJobDataMap();
		// Every data map entry other than the bean id key is copied here, cast to String.
		Map<String, String> parameters = new HashMap<String, String>();

		String jobBeanId = null;

		Set<String> keys = jobDataMap.keySet();
		for (String key : keys) {
			if (QuartzHolder.QUARTZ_JOB_CLASS_NAME.equals(key)) {
				jobBeanId = (String) jobDataMap.get(key);
				continue;
			}
			parameters.put(key, (String) jobDataMap.get(key));
		}

        if (jobBeanId != null) {
			try {
				// Exceptions from the bean lookup, the job itself or the statistics step are
				// caught below and logged, so they never reach Quartz as a JobExecutionException.
				QuartzJob quartzJob = (QuartzJob) AppContext.getBean(jobBeanId);

				if (quartzJob != null) {
					if (log.isDebugEnabled()) {
						log.debug("运行Quartz:" + jobBeanId + "," + parameters);
					}
					long start = System.currentTimeMillis();
					quartzJob.execute(parameters);
					long time = System.currentTimeMillis() - start;

					if(log.isDebugEnabled()) {
						log.debug("运行Quartz: " + jobBeanId + " ,耗时: " + time + " , " + parameters);
					}

					// Totals are updated only when the job's execute returns normally, so a run
					// that throws is not counted.
					Pair<LongAdder, LongAdder> pair = quartzTime.computeIfAbsent(jobBeanId, k -> new ImmutablePair<>(new LongAdder(), new LongAdder()));
					// The mask 0xF keeps the low four bits of the count, so a report fires at
					// counts 16, 32, 48 and so on.
					pair.getLeft().increment();
					pair.getRight().add(time);
					// 每个Quartz在累加至16次写入一次耗时
					if (0L == (pair.getLeft().sum() & 0xF)) {
						log.warn(jobBeanId + " 运行了 " + pair.getLeft().longValue() + " 次,总耗时: " + pair.getRight().longValue() + " ms");
						// 拆成单个Task进行记录，避免重复修改 xxx_DB， 此次为异步处理
						Pair<Long, Long> increment = getIncrement(jobBeanId);
						whiteToDB.execute(new QuartzStatisticsExecutor(jobBeanId, increment.getLeft(), increment.getRight()));
					}
				} else {
					// No bean under that id: the Quartz job is removed by its _JobName parameter,
					// so it is not fired again.
					QuartzHolder.deleteQuartzJob(parameters
							.get("_JobName"));
				}
			} catch (Exception e) {
				log.error("启动Job[" + jobBeanId + "]异常", e);
			} finally {
				// Clears AppContext's thread context for this Quartz thread whether the job
				// succeeded or failed.
				AppContext.clearThreadContext();
			}
        }
        ThreadInfoHolder.getInstance().remove(Thread.currentThread());
	}

    private Pair<Long, Long> getIncrement(String jobBeanId) {
        // Holding the bean's lock makes reading the totals and advancing the snapshot one step, so
        // two reporting threads can't both claim the same change.
        Lock lock = quartzLock.computeIfAbsent(jobBeanId, k -> new ReentrantLock());
        // 避免重复统计降低锁的粒度为 jobBeanId
        lock.lock();
        try {
            Pair<LongAdder, LongAdder> newest = quartzTime.get(jobBeanId);
            // 从缓存中取出上次统计数据，DB 形式每次只关心增量而不是绝对值
            Pair<LongAdder, LongAdder> oldest = lastTime.get(jobBeanId);
            Pair<Long, Long> increment;
            if (null == oldest) {
                // First report: the change is the whole total, e.g. 16 runs totaling 800 ms gives
                // (16, 800), and the snapshot is seeded with it.
                increment = new ImmutablePair<>(newest.getLeft().sum(), newest.getRight().sum());
                oldest = new ImmutablePair<>(new LongAdder(), new LongAdder());
                oldest.getLeft().add(increment.getLeft());
                oldest.getRight().add(increment.getRight());
                lastTime.put(jobBeanId, oldest);
            } else {
                // Later reports subtract the snapshot: at 32 runs and 1500 ms against (16, 800)
                // the change is (16, 700), and adding it back brings the snapshot to (32, 1500).
                increment = new ImmutablePair<>(newest.getLeft().sum() - oldest.getLeft().sum(), newest.getRight().sum() - oldest.getRight().sum());
                // 更新缓存
                oldest.getLeft().add(increment.getLeft());
                oldest.getRight().add(increment.getRight());
            }
            return increment;
        } finally {
            lock.unlock();
        }
    }
}
