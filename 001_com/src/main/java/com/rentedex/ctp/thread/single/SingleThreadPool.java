/*
 * Keeps at most one registered SingleThread per class name, using a single eagerly created
 * instance. addThread stores the new worker before it interrupts the old one. On its next stamp
 * check through getThreadId, the old worker therefore sees a different stamp and leaves its loop.
 * stopThread sets every worker's exit flag, then interrupts and briefly joins each thread other
 * than the caller.
 */
package com.rentedex.ctp.thread.single;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

public class SingleThreadPool {
	private final static Log LOGGER = CtpLogFactory.getLog(SingleThreadPool.class);
	// 启动线程的时间戳，在执行过程中检查（在中断后，防止又启动了新的线程）
	private ConcurrentHashMap<String, SingleThread> pool = new ConcurrentHashMap<String, SingleThread>();
	private static SingleThreadPool instance = new SingleThreadPool();

	public static SingleThreadPool getInstnace() {
		return instance;
	}

	private SingleThreadPool() {
	}

	/**
	 * Throws NullPointerException when no worker is registered under the name.
	 */
	public static long getThreadId(String clazzName) {
		SingleThread t = instance.pool.get(clazzName);
		return t.getStamp();
	}

	public List<SingleThread> getThreadList() {
		List<SingleThread> result = new ArrayList<SingleThread>();
		Set<Map.Entry<String, SingleThread>> threads = pool.entrySet();
		for (Map.Entry<String, SingleThread> t : threads) {
			result.add(t.getValue());
		}
		return result;
	}

	public static void addThread(SingleThread worker) {
		String clazzName = worker.clazzName;
		// 首先强制销毁已经存在的线程
		SingleThread t = instance.pool.get(clazzName);
		// 启动新的线程
		Thread thread = new Thread(worker);
		worker.thread = thread;
		// Replacing the entry before interrupting the old thread means the old worker's next stamp
		// check already fails.
		instance.pool.put(clazzName, worker);
		if (t != null && t.thread != null) {
			LOGGER.info("开始终止原来的线程：" + clazzName + "；stamp=" + t.getStamp());
			t.thread.interrupt();
		}
		thread.start();
		LOGGER.info("启动新的线程：" + clazzName + "；stamp=" + worker.getStamp());
	}

	public static void stopThread() {
		Set<Map.Entry<String, SingleThread>> threadPool = instance.pool.entrySet();
		for (Map.Entry<String, SingleThread> it : threadPool) {
			SingleThread worker = (SingleThread) it.getValue();
			try {
				if (worker != null && worker.thread != null) {
					worker.isExit = true;
					if(worker.thread.getId() != Thread.currentThread().getId()){
						LOGGER.info("开始关闭线程:" + worker.clazzName);
						Thread t = worker.thread;
						t.interrupt();
						// Each thread gets up to 3000 ms to finish; one that takes longer is left
						// running, and entries are not removed from the map.
						t.join(3000);
						continue;
					}else{
						// The calling thread cannot join itself, so only its thread reference is
						// cleared.
						worker.thread = null;
					}
				}

			} catch (Throwable e) {
				LOGGER.error("关闭线程[" + worker.clazzName + "]时错误", e);
			}
		}
	}
}
