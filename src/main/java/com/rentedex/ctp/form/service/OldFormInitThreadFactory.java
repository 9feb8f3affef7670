package com.rentedex.ctp.form.service;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 启动时并行加载表单定义、资源和公式的线程（FormCacheManager 的线程池用），线程名 "OldFormInit-序号"。
 */
public class OldFormInitThreadFactory implements ThreadFactory {
	private final AtomicInteger count = new AtomicInteger(0);

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, "OldFormInit-" + count.incrementAndGet());
		t.setDaemon(true);
		return t;
	}
}
