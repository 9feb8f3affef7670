/*
 * Finds providers of RemoteFileHandler and HealthChecker through ServiceLoader and keeps one of
 * each per class loader for the process. Each getter uses double-checked locking on the class, so
 * the lookup runs once after a provider is found. If no provider is registered, the field stays
 * null and every call repeats the lookup.
 */
package com.rentedex.ctp.common.file.remote;

import java.util.Iterator;
import java.util.ServiceLoader;

public class InstanceFactory {

	/**
	 * volatile is needed so that a thread reading the field outside the lock sees a fully
	 * published instance.
	 */
	private volatile static RemoteFileHandler remoteFileHandler;

	private volatile static HealthChecker healthChecker;

	// 注册三方实现类
	public static RemoteFileHandler getRemoteFileHandlerSington() {
		if (remoteFileHandler == null) {
			synchronized (InstanceFactory.class) {
				if (remoteFileHandler == null) {
					ServiceLoader<RemoteFileHandler> instances = ServiceLoader.load(RemoteFileHandler.class);
					Iterator<RemoteFileHandler> it = instances.iterator();
					// Only the first provider returned by the iterator is used; any others are
					// ignored.
					if (it.hasNext()) {
						remoteFileHandler = it.next();
					}
				}
			}
		}
		return remoteFileHandler;
	}

	// 注册健康检查实现类，没有实现时返回 null
	public static HealthChecker getHealthCheckerSington() {
		if (healthChecker == null) {
			synchronized (InstanceFactory.class) {
				if (healthChecker == null) {
					ServiceLoader<HealthChecker> instances = ServiceLoader.load(HealthChecker.class);
					Iterator<HealthChecker> it = instances.iterator();
					if (it.hasNext()) {
						healthChecker = it.next();
					}
				}
			}
		}
		return healthChecker;
	}

}
