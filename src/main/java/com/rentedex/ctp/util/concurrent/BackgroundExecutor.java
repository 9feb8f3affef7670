package com.rentedex.ctp.util.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;

import com.rentedex.ctp.common.log.CtpLogFactory;

/**
 * 后台定时任务：每个任务一个守护线程，每隔 interval 毫秒执行一次（isRunTask 为 true 时）；
 * 一次执行抛出的异常只记日志，不影响以后各次。
 */
public final class BackgroundExecutor {
	private static final Log log = CtpLogFactory.getLog(BackgroundExecutor.class);

	private BackgroundExecutor() {
	}

	public static BackgroundOperator executeBackgroundExecutor(String name, long interval, final BackgroundRunnable task) {
		ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(name));
		executor.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				try {
					if (task.isRunTask()) {
						task.run();
					}
				} catch (Throwable e) {
					log.error(e.getMessage(), e);
				}
			}
		}, interval, interval, TimeUnit.MILLISECONDS);
		return new BackgroundOperator(executor, task);
	}
}
