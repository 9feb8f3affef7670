package com.rentedex.ctp.util.concurrent.micrometer;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Timer;

/**
 * 给线程池的每个任务计时（指标 executor，标签 name）的包装。
 */
public class TimedThreadPoolExecutor extends AbstractExecutorService {
	private final ThreadPoolExecutor delegate;
	private final Timer timer;

	public TimedThreadPoolExecutor(MeterRegistry registry, ThreadPoolExecutor delegate, String name) {
		this.delegate = delegate;
		this.timer = registry.timer("executor", "name", name);
	}

	/** 被包装的线程池 */
	public ThreadPoolExecutor getDelegate() {
		return delegate;
	}

	@Override
	public void execute(Runnable command) {
		delegate.execute(timer.wrap(command));
	}

	@Override
	public <T> Future<T> submit(Callable<T> task) {
		return delegate.submit(timer.wrap(task));
	}

	@Override
	public Future<?> submit(Runnable task) {
		return delegate.submit(timer.wrap(task));
	}

	@Override
	public <T> Future<T> submit(Runnable task, T result) {
		return delegate.submit(timer.wrap(task), result);
	}

	@Override
	public void shutdown() {
		delegate.shutdown();
	}

	@Override
	public List<Runnable> shutdownNow() {
		return delegate.shutdownNow();
	}

	@Override
	public boolean isShutdown() {
		return delegate.isShutdown();
	}

	@Override
	public boolean isTerminated() {
		return delegate.isTerminated();
	}

	@Override
	public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
		return delegate.awaitTermination(timeout, unit);
	}
}
