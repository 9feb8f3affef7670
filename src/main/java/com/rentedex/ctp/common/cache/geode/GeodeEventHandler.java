/*
 * Listens for Geode entry creates and updates and replays changes made on other members onto this
 * member. The work runs on a fixed pool of 20 named worker threads, not on the Geode callback
 * thread. Each event is routed by its region name. An event from the event region goes to the
 * Notification listener registered for its type key. Events from the three cache regions apply a
 * recorded change to a local linked, LRU or plain cache map. While a task runs, a thread-local
 * flag makes canDispatch return false, and every instance shares one static handler map.
 */
package com.rentedex.ctp.common.cache.geode;

import com.alibaba.dubbo.common.utils.NamedThreadFactory;
import com.rentedex.ctp.cluster.NotificationAnnotationAware;
import com.rentedex.ctp.cluster.adapter.jgroups.CNotification;
import com.rentedex.ctp.cluster.notification.Notification;
import com.rentedex.ctp.cluster.notification.NotificationListener;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.cluster.notification.PendingNotificationQueue;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.CacheMapChange;
import com.rentedex.ctp.common.cache.cluster.CacheNotification;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.geode.cache.EntryEvent;
import org.apache.geode.cache.util.CacheListenerAdapter;

public class GeodeEventHandler<K, V> extends CacheListenerAdapter<K, V> {
	private static Log logger = CtpLogFactory.getLog(GeodeEventHandler.class);

	/**
	 * Keyed by notification type, so a later register call for the same type replaces the earlier
	 * listener. It is synchronized because registration and the lookups made by pool threads can
	 * run at the same time.
	 */
	private static final Map<NotificationType, NotificationListener> handlersMap = Collections
			.synchronizedMap(new LinkedHashMap<>());

	/**
	 * Set to true only on a worker thread for the span of one event task, and removed in finally
	 * so pooled threads never carry it into their next task. An unset value reads as dispatch
	 * allowed.
	 */
	private static final ThreadLocal<Boolean> stopDispatch = new ThreadLocal<>();

	private static final ExecutorService executors = Executors.newFixedThreadPool(20,
			new NamedThreadFactory("Geode-Event-Process"));

	public void afterCreate(EntryEvent<K, V> event) {
		handleEvent(event);
	}

	@Override
	public void afterUpdate(EntryEvent<K, V> event) {
		handleEvent(event);
	}

	/**
	 * Deletions trigger nothing; only creates and updates are replayed.
	 */
	@Override
	public void afterDestroy(EntryEvent<K, V> event) {
	}

	private void handleEvent(EntryEvent<K, V> event) {
		executors.submit(new Runnable() {
			@Override
			public void run() {
				try {
					stopDispatch.set(true);
					// Only changes that came from another member are replayed, because a local put
					// already reflects this member's own state.
					if (!event.isOriginRemote()) {
						return;
					}
					// Region names are compared against the constants declared below, and an event
					// from any other region falls through and does nothing.
					if (event.getRegion().getName().equals(GeodeEventHandler.EVENT_REGION)) {
						handleNotification(event.getKey(), event.getNewValue());
					} else if (event.getRegion().getName().equals(GeodeEventHandler.LINKED_CACHE_MAP_REGION)) {
						handleLinkedCacheMapChange(event.getKey(), event.getNewValue());
					} else if (event.getRegion().getName().equals(GeodeEventHandler.LRU_CACHE_MAP_REGION)) {
						handleLRUCacheMapChange(event.getKey(), event.getNewValue());
					} else if (event.getRegion().getName().equals(GeodeEventHandler.CACHE_NOTIFY_REGION)) {
						handleCacheMapChange(event.getKey(), event.getNewValue());
					}
				} catch (Throwable t) {
					logger.error(t.getLocalizedMessage(), t);
				} finally {
					stopDispatch.remove();
				}
			}
		});
	}

	/**
	 * 注册消息处理器
	 */
	public void register(NotificationType type, NotificationListener listener) {
		if (listener == null) {
			return;
		}
		handlersMap.put(type, listener);
	}

	@SuppressWarnings("unchecked")
	void handleNotification(K key, V value) {
		// The entry key is the NotificationType the sender used as the region key, so it doubles
		// as the handler lookup key.
		NotificationListener handler = handlersMap.get(key);
		Notification notification = (Notification) value;
		if (handler != null) {
			try {
				// Sending is turned off for this thread while the listener runs, and finally turns
				// it back on even if the listener throws.
				NotificationManager.getInstance().enableSend(false);
				handler.handle(notification.getContent());
			} catch (Exception e) {
				logger.error("处理集群消息出错", e);
			} finally {
				NotificationManager.getInstance().enableSend(true);
			}
		} else {
			// With no listener, a notification that arrives after annotation-driven registration
			// has finished is only logged and dropped. Before that point it is wrapped in a
			// CNotification that carries the type's ordinal and is queued in
			// PendingNotificationQueue.
			if (NotificationAnnotationAware.isRegisterFinished()) {
				logger.warn("未注册集群事件处理器，NotificationType：" + ((NotificationType) key).name());
			} else {
				CNotification n = new CNotification();
				n.setType(notification.getType().ordinal());
				n.setContent(notification);
				PendingNotificationQueue.getInstance().offer(n);
			}
		}
	}

	public static final String EVENT_REGION = "GEODE_EVENT";
	public static final String CACHE_NOTIFY_REGION = "CACHE_NOTIFICATION";
	public static final String LINKED_CACHE_MAP_REGION = "LINKED_CACHE_MAP_REGION";
	public static final String LRU_CACHE_MAP_REGION = "LRU_CACHE_MAP_REGION";

	@SuppressWarnings("unchecked")
	private void handleLinkedCacheMapChange(K key, V newValue) {
		// The entry key names the CacheFactory instance and the change names the map within it. If
		// that map does not exist locally, the change is dropped.
		final LinkedCacheMapChange mapChange = (LinkedCacheMapChange) newValue;
		final LinkedCacheMap cacheMap = ((GeodeCacheAccessable) CacheFactory.getInstance((String) key))
				.getLinkdedMap(mapChange.getCacheName());
		if (cacheMap == null) {
			return;
		}
		try {
			// Notification is switched off while the change is applied, and finally restores it
			// even if the operation throws.
			cacheMap.setNeedNotify(false);
			switch (mapChange.getOperation()) {
			case Put:
				cacheMap.put(mapChange.getKey(), (Serializable) mapChange.getContent());
				break;
			case PutAll:
				cacheMap.putAll((Map) mapChange.getContent());
				break;
			case ReplaceAll:
				cacheMap.replaceAll((Map) mapChange.getContent());
				break;
			case Remove:
				cacheMap.remove(mapChange.getKey());
				break;
			case RemoveAll:
				cacheMap.removeAll((Collection) mapChange.getContent());
				break;
			case Clear:
				cacheMap.clear();
			}
		} finally {
			cacheMap.setNeedNotify(true);
		}
	}

	@SuppressWarnings("unchecked")
	private void handleLRUCacheMapChange(K key, V newValue) {
		final LRUCacheMapChange mapChange = (LRUCacheMapChange) newValue;
		final LRUCacheMap cacheMap = ((GeodeCacheAccessable) CacheFactory.getInstance((String) key))
				.getLRUMap(mapChange.getCacheName());
		if (cacheMap == null) {
			return;
		}
		try {
			// Same guard as the linked map: notification stays off only for the duration of the
			// replay.
			cacheMap.setNeedNotify(false);
			switch (mapChange.getOperation()) {
			case Put:
				cacheMap.put(mapChange.getKey(), (Serializable) mapChange.getContent());
				break;
			case PutAll:
				cacheMap.putAll((Map) mapChange.getContent());
				break;
			case ReplaceAll:
				cacheMap.replaceAll((Map) mapChange.getContent());
				break;
			case Remove:
				cacheMap.remove(mapChange.getKey());
				break;
			case RemoveAll:
				cacheMap.removeAll((Collection) mapChange.getContent());
				break;
			case Clear:
				cacheMap.clear();
			}
		} finally {
			cacheMap.setNeedNotify(true);
		}
	}

	@SuppressWarnings("unchecked")
	private void handleCacheMapChange(K key, V newValue) {
		final CacheMapChange mapChange = (CacheMapChange) newValue;
		final CacheMap cacheMap = CacheFactory.getInstance((String) key).getMap(mapChange.getCacheName());
		if (cacheMap == null) {
			return;
		}

		// Reload takes a separate path: a null key reloads the whole map, otherwise only that key
		// is reloaded.
		if (CacheNotification.Action.Reload.equals(mapChange.getOperation())) { // 特殊处理
			Object objKey = mapChange.getKey();
			if (objKey == null) {
				cacheMap.reload();
			} else {
				cacheMap.reload((Serializable) objKey);
			}
		} else {
			// Every other operation edits, in place, a nested map stored under the change's key:
			// getKey picks the cached value and getUpdateKey picks the entry inside it. For
			// example, Put with key "k" and update key "u" runs cacheMap.get("k").put("u",
			// content). If that value is missing or is not a Map, the change is dropped, and
			// RemoveAll has no case here so it does nothing.
			Object data = cacheMap.get(mapChange.getKey());
			if (data == null || (!(data instanceof Map))) {
				return;
			}
			Map dataMap = (Map) data;
			switch (mapChange.getOperation()) {
			case Put:
				dataMap.put(mapChange.getUpdateKey(), mapChange.getContent());
				break;
			case PutAll:
				dataMap.putAll((Map) mapChange.getContent());
				break;
			case ReplaceAll:
				// ReplaceAll clears first so that entries absent from the new content do not
				// survive.
				dataMap.clear();
				dataMap.putAll((Map) mapChange.getContent());
				break;
			case Remove:
				dataMap.remove(mapChange.getUpdateKey());
				break;
			case Clear:
				dataMap.clear();
			}
		}
	}

	/**
	 * True on any thread that is not running a replay task here, which includes every thread
	 * outside the pool.
	 */
	public static boolean canDispatch() {
		return stopDispatch.get() == null || !stopDispatch.get();
	}

}
