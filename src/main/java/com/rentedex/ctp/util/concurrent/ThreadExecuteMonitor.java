package com.rentedex.ctp.util.concurrent;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

import com.rentedex.ctp.common.log.CtpLogFactory;

/**
 * 统计本线程对各缓存方法的调用次数；同一方法在一个线程中每调用 10000 次记一条警告
 * （多为循环中反复读缓存）。
 */
public final class ThreadExecuteMonitor {
	private static final Log log = CtpLogFactory.getLog(ThreadExecuteMonitor.class);
	private static final int WARN_EVERY = 10000;

	private static final ThreadLocal<Map<String, int[]>> COUNTS = new ThreadLocal<Map<String, int[]>>() {
		@Override
		protected Map<String, int[]> initialValue() {
			return new HashMap<String, int[]>();
		}
	};

	private ThreadExecuteMonitor() {
	}

	public static void cacheMethodInvoke(String method) {
		int[] c = COUNTS.get().get(method);
		if (c == null) {
			c = new int[1];
			COUNTS.get().put(method, c);
		}
		if (++c[0] % WARN_EVERY == 0) {
			log.warn(Thread.currentThread().getName() + " 调用缓存 " + method + " 已 " + c[0] + " 次");
		}
	}
}
