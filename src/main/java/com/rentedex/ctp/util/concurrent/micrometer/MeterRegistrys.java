package com.rentedex.ctp.util.concurrent.micrometer;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

/**
 * 线程池监控指标所在的注册表（进程内存中）。
 */
public final class MeterRegistrys {
	private static final MeterRegistry REGISTRY = new SimpleMeterRegistry();

	private MeterRegistrys() {
	}

	public static MeterRegistry getMeterRegistry() {
		return REGISTRY;
	}
}
