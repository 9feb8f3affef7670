/*
 * Static registry that runs a per-class callback once an event's expected completions have all
 * arrived. waitCallback adds to a counter keyed by the event uuid, and each fireCallback with
 * complete set decrements it. Only the last completion, when the counter is missing or at most 1,
 * looks up the callback, removes the counter and invokes it. Counter updates lock on the event
 * object.
 */
package com.rentedex.ctp.event.retry;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.event.Event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;

public class EventCallbackExecutor {
	private static final Log logger = CtpLogFactory.getLog(EventCallbackExecutor.class);
	
	/**
	 * Keyed by event class, so registering another event of the same class replaces the callback.
	 */
	private static final Map<Class<?>, EventCallback> callbacks = new ConcurrentHashMap<>();
	private static final Map<Long, AtomicInteger> counts = new ConcurrentHashMap<>();
	
	public static void register(Event event, EventCallback callback) {
		callbacks.put(event.getClass(), callback);
	}
	
	public static void fireCallback(Event event, int state, boolean complete) {
		EventCallback callback = null;
		
		if(complete) {
			synchronized (event) {
				AtomicInteger count = counts.get(event.getUuid());
				// For example, after waitCallback(e, 3), the first two completions bring the count
				// down to 1 and the third fires the callback.
				if(count != null && count.get() > 1) {
					count.decrementAndGet();
				} else {
					callback = callbacks.get(event.getClass());
					counts.remove(event.getUuid());
				}
			}
		}
		
		if(callback != null) {
			try {
				// Runs outside the lock; any exception is logged and not rethrown.
				callback.callback(event, state);
			} catch (Exception e) {
				logger.error("event callback error!", e);
			}
		}
	}
	
	public static void waitCallback(Event event, int size) {
		synchronized (event) {
			AtomicInteger count = counts.get(event.getUuid());
			if(count == null) {
				count = new AtomicInteger(0);
				counts.put(event.getUuid(), count);
			}
			count.addAndGet(size);
		}
	}

	public static void remove(Event event) {
		callbacks.remove(event.getClass());
	}
}
