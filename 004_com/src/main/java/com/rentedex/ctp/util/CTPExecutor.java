/*
 * Runs a task on every item of a collection using a cached thread pool, with a semaphore capping
 * how many items run at once, then spins until the pool has finished.
 */
package com.rentedex.ctp.util;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * 线程处理工具类。
 *
 */
public class CTPExecutor {
	public interface Task<T> {
		void execute(T item);
	}
	
	/**
	 * 在若干个线程中完成任务。
	 * @param list 任务列表。
	 * @param threadCount 线程数。
	 * @param task 执行任务。
	 */
	public static <T> void execute(Collection<T> list, int threadCount, final Task<T> task) {
		ExecutorService exec = Executors.newCachedThreadPool();
		// Each worker holds one of threadCount permits while its item runs, so at most threadCount
		// items execute concurrently.
		final Semaphore semp = new Semaphore(threadCount);
		for (final T o : list) {
			Runnable run = new Runnable() {
				@Override
				public void run() {
					try {
						semp.acquire(); 
						try {
							// 执行任务 
							task.execute(o);
						} finally {
							semp.release();
						}
					} catch (InterruptedException e) {
					}
				}
			};
			exec.execute(run);
		}
		// 退出线程池
		exec.shutdown();
		while (true) {
			if (exec.isTerminated()) {
				break;
			}
		}
	}
}
