package com.rentedex.ctp.util.uuidlong.support;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程名为 "名字-序号" 的守护线程。
 */
public class NamingThreadFactory implements ThreadFactory {
	private final String name;
	private final AtomicInteger count = new AtomicInteger(0);

	public NamingThreadFactory(String name) {
		this.name = name;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, name + "-" + count.incrementAndGet());
		t.setDaemon(true);
		return t;
	}
}
