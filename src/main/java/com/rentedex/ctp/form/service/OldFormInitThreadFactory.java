package com.rentedex.ctp.form.service;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 启动时并行加载表单定义、资源与公式的线程：按序命名，为后台线程，不阻止程序退出。
 */
public class OldFormInitThreadFactory implements ThreadFactory {

	private final AtomicInteger count = new AtomicInteger(0);

	@Override
	public Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, "OldFormInit-" + count.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	}
}
