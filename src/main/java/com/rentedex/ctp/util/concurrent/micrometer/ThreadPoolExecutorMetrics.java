package com.rentedex.ctp.util.concurrent.micrometer;

import java.util.concurrent.ThreadPoolExecutor;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tag;
import io.micrometer.core.instrument.Tags;
import io.micrometer.core.instrument.binder.MeterBinder;
import io.micrometer.core.instrument.binder.jvm.ExecutorServiceMetrics;

/**
 * 线程池的指标（线程数、队列长度、完成任务数等），交给 micrometer 的 ExecutorServiceMetrics。
 */
public class ThreadPoolExecutorMetrics implements MeterBinder {
	private final ThreadPoolExecutor executor;
	private final String name;
	private final Iterable<Tag> tags;

	public ThreadPoolExecutorMetrics(ThreadPoolExecutor executor, String name, Iterable<Tag> tags) {
		this.executor = executor;
		this.name = name;
		this.tags = tags == null ? Tags.empty() : tags;
	}

	@Override
	public void bindTo(MeterRegistry registry) {
		new ExecutorServiceMetrics(executor, name, tags).bindTo(registry);
	}
}
