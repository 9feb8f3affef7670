package com.rentedex.ctp.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * ExecutorServiceFactory 按分组建立的定时线程池：记下分组与类型，其余交给所包装的线程池。
 */
public class RentedexScheduledExecutorService extends RentedexExecutorService implements ScheduledExecutorService {
	private final ScheduledExecutorService scheduled;

	public RentedexScheduledExecutorService(String group, ScheduledExecutorService executorService, ExecutorServiceType type) {
		super(group, executorService, type);
		this.scheduled = executorService;
	}

	@Override
	public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
		return scheduled.schedule(command, delay, unit);
	}

	@Override
	public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
		return scheduled.schedule(callable, delay, unit);
	}

	@Override
	public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
		return scheduled.scheduleAtFixedRate(command, initialDelay, period, unit);
	}

	@Override
	public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
		return scheduled.scheduleWithFixedDelay(command, initialDelay, delay, unit);
	}
}
