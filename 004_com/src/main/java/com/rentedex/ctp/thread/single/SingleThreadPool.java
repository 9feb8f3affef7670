/*
 * Keeps at most one SingleThread per class name in a map owned by a single shared instance.
 * addThread registers a new worker, interrupts the thread of any worker it replaces and starts the
 * new one. The replaced worker's loop then sees that getThreadId returns a different stamp and
 * exits. stopThread flags, interrupts and briefly waits for every registered worker.
 */
package com.rentedex.ctp.thread.single;

import common.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 单线程池,所有的单线程，都需要在这里做线程管理
 *  
 */
public class SingleThreadPool {

    private static final Logger LOGGER = Logger.getLogger(SingleThreadPool.class);
    /**
     * 池
     */
    private ConcurrentHashMap<String, SingleThread> pool = new ConcurrentHashMap<String, SingleThread>();

    private static SingleThreadPool instance = new SingleThreadPool();

    public static SingleThreadPool getInstnace() {
	return instance;
    }

    private SingleThreadPool() {
    }

    /**
     * 从线程池里面 获取线程的执行时间戳
     * 
     * @param clazzName
     * @return
     */
    public static long getThreadId(String clazzName) {
	// Precondition: a worker must already be registered under clazzName, or t is null and getStamp
	// throws NullPointerException.
	SingleThread t = instance.pool.get(clazzName);
	return t.getStamp();
    }

    /**
     * 获取线程池里面的所有线程
     * 
     * @return List<SingleThread>
     */
    public List<SingleThread> getThreadList() {
	List<SingleThread> result = new ArrayList<SingleThread>();
	Set<Map.Entry<String, SingleThread>> threads = pool.entrySet();
	for (Map.Entry<String, SingleThread> t : threads) {
		result.add(t.getValue());
	}
	return result;
    }

    /**
     * 向线程池里面放一个新的线程
     * 
     * @param worker
     */
    public static void addThread(SingleThread worker) {
	String clazzName = worker.clazzName;
	// 获取原来的线程
	SingleThread t = instance.pool.get(clazzName);

	Thread thread = new Thread(worker);
	worker.thread = thread;
	// The map entry is replaced before the new thread starts, so the new worker's first stamp
	// check finds its own stamp and the old worker's next check fails.
	instance.pool.put(clazzName, worker);

	if (t != null && t.thread != null) {
	    LOGGER.info("开始终止原来的线程：" + clazzName + "；stamp=" + t.getStamp());
	    // The old thread may still be inside doService while the new one starts.
	    t.thread.interrupt();
	    // 不等待线程自己退出
	}
	thread.start();
	LOGGER.info("启动新的线程：" + clazzName + "；stamp=" + worker.getStamp());
    }

    /**
     * 关闭所有线程
     */
    public static void stopThread() {
	Set<java.util.Map.Entry<String, SingleThread>> threadPool = instance.pool.entrySet();
	// 如果有未消费的线程，将其终止
	for (java.util.Map.Entry<String, SingleThread> it : threadPool) {
	    SingleThread worker = it.getValue();
	    try {
		if (worker == null || worker.thread == null)
		    continue;

		// Set before the interrupt so that SingleThread.run treats the resulting
		// InterruptedException as a requested stop and skips the error log.
		worker.isExit = true;
		// A worker calling stopThread from its own thread skips the interrupt and join, since join
		// on itself would only wait out the timeout.
		if (worker.thread.getId() != Thread.currentThread().getId()) {
		    LOGGER.info("开始关闭线程:" + worker.clazzName);
		    Thread t = worker.thread;
		    t.interrupt();
		    // Waits at most 3000 ms per worker and then moves on even if it is still alive;
		    // entries stay in the map.
		    t.join(3000);
		} else {
		    // 当前线程即为该线程时，直接置空
		    worker.thread = null;
		}
	    } catch (Throwable e) {
		LOGGER.error("关闭线程[" + worker.clazzName + "]时错误", e);
	    }
	}
    }
}
