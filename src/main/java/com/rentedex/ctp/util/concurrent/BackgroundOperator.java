package com.rentedex.ctp.util.concurrent;

import java.util.concurrent.ScheduledExecutorService;

/**
 * 一个后台定时任务的控制：stop 停止（不再执行下一轮）并调用任务的 onEnd。
 */
public class BackgroundOperator {
	private final ScheduledExecutorService executor;
	private final BackgroundRunnable task;

	BackgroundOperator(ScheduledExecutorService executor, BackgroundRunnable task) {
		this.executor = executor;
		this.task = task;
	}

	/** @param interrupt 是否中断正在执行的一轮 */
	public void stop(boolean interrupt) {
		if (!executor.isShutdown()) {
			if (interrupt) {
				executor.shutdownNow();
			} else {
				executor.shutdown();
			}
			task.onEnd();
		}
	}
}
