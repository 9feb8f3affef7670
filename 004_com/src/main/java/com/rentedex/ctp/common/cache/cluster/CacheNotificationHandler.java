/*
 * Applies cluster cache-change notifications to the matching local cache, and ignores any whose
 * cache is not found locally. updateCache, the CacheChanged handler, queues each notification and,
 * when clustering is enabled, drains the queue through the synchronized process(). process() sends
 * each item by cache type to updateMap, updateSet or updateObject. Actions travel as enum
 * ordinals. Bulk map payloads ride in the key, while every set payload rides in the value.
 */
package com.rentedex.ctp.common.cache.cluster;

import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.CacheObject;
import com.rentedex.ctp.common.cache.CacheSet;
import com.rentedex.ctp.common.cache.GroupCacheable;
import com.rentedex.ctp.common.cache.NoSuchCacheException;
import com.rentedex.ctp.common.cache.cluster.CacheNotification.Action;
import com.rentedex.ctp.util.annotation.HandleNotification;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 接受Cache更新通知，并更新本地Cache。
 * 如果本地Cache中没有相应的组件，忽略通知。
 */
public class CacheNotificationHandler {

	private static final Log log = LogFactory.getLog(NotificationManager.class);

	/**
	 * 等待处理的Cache通知队列。
	 */
	private Queue<CacheNotification> queue = new ConcurrentLinkedQueue<>();

	/**
	 * Payloads that are not a CacheNotification are dropped silently. When clustering is disabled,
	 * the notification stays queued and is applied only by a later call made while clustering is
	 * enabled.
	 */
	@HandleNotification(type = NotificationType.CacheChanged)
	public void updateCache(Object n) {
		if (n instanceof CacheNotification) {
			CacheNotification notification = (CacheNotification) n;
			queue.offer(notification);
			if (CacheFactory.isClusterEnabled()) {
				process();
			}
		}
	}

	/**
	 * 依次处理队列中的所有通知，直到队列为空。
	 */
	private synchronized void process() {
		CacheNotification notification = null;
		// The loop stops at the first null poll, and process(null) returns at once. A Throwable
		// from one notification is logged and the loop moves on, so one bad entry does not strand
		// the rest. Because the method is synchronized, one thread drains at a time while offers
		// stay lock-free.
		do {
			try {
				notification = queue.poll();
				process(notification);
			} catch (Throwable e) {
				log.error(e.getMessage(), e);
			}
		} while (notification != null);
	}

	@SuppressWarnings({ "rawtypes" })
	private void process(CacheNotification notification) {

		if (notification == null) {
			return;
		}
		log.debug("handle cache notification " + notification);
		String group = notification.getGroup();
		String cacheName = notification.getCacheName();
		try {
			GroupCacheable gCache = null;
			try {
				// A missing cache can show up either as NoSuchCacheException or as a null lookup.
				// Both are logged, and the notification is dropped.
				gCache = (GroupCacheable) CacheFactory.getInstance(group).lookup(cacheName);
			} catch (NoSuchCacheException e) {
				log.warn("没有找到相应的Cache：" + group + ":" + cacheName);
				return;
			}

			if (gCache == null) {
				log.warn("没有找到相应的Cache：" + group + ":" + cacheName);
				return;
			}
			// Clear is handled here for every cache type before dispatch, so the type-specific
			// methods never receive it.
			if (Action.Clear.ordinal() == notification.getAction()) {
				gCache.clear();
				return;
			}

			// Each update method looks the cache up again by group and name instead of reusing
			// gCache.
			if (gCache instanceof CacheMap) {
				updateMap(notification);
			} else if (gCache instanceof CacheSet) {
				updateSet(notification);
			} else if (gCache instanceof CacheObject) {
				updateObject(notification);
			} else {
				log.error("不可识别的缓存类型：" + gCache.getClass().getCanonicalName());
			}

			// The size check runs after the update and only on the value, so map bulk payloads
			// carried in the key are never measured. A 21-element value logs an error; a
			// 20-element one does not.
			Object value = notification.getValue();
			if (value != null && value instanceof Collection) {
				Collection c = (Collection) value;
				int size = c.size();
				if (size > 20) {
					log.error("缓存组件使用不当！" + group + "::" + cacheName + "发送的实体太大：" + size);
				}
			}

		} catch (Exception e) {
			log.error("更新Cache出错：" + group + ":" + cacheName, e);
		}
	}


	@SuppressWarnings({ "rawtypes" })
	private void updateMap(CacheNotification notification) {
		CacheMap map = (CacheMap) CacheFactory.getInstance(notification.getGroup()).lookup(notification.getCacheName());
		// Actions are matched by ordinal, so the sender must use the same Action order. When a
		// data loader is set, Put ignores the sent value and reloads that key through the map.
		if (Action.Put.ordinal() == notification.getAction()) {
			if (map.getDataLoader() == null) {
				map.put(notification.getKey(), notification.getValue());
			} else {
				// 有数据加载器时重新加载该Key
				map.reload(notification.getKey());
			}
		} else if (Action.Remove.ordinal() == notification.getAction()) {
			map.remove(notification.getKey());
		} else if (Action.RemoveAll.ordinal() == notification.getAction()) {
			// Bulk map actions read the key as a List of keys for RemoveAll, or as a Map for
			// PutAll and ReplaceAll. A payload of the wrong type throws ClassCastException, which
			// process logs.
			map.removeAll((List) notification.getKey());
		} else if (Action.PutAll.ordinal() == notification.getAction()) {
			map.putAll((Map) notification.getKey());
		} else if (Action.ReplaceAll.ordinal() == notification.getAction()) {
			map.replaceAll((Map) notification.getKey());
		} else if (Action.Reload.ordinal() == notification.getAction()) {
			map.reload();
		} else {
			warnUnsupport(notification);
		}
	}

	@SuppressWarnings({ "rawtypes" })
	private void updateObject(CacheNotification notification) {

		CacheObject c = (CacheObject) CacheFactory.getInstance(notification.getGroup()).lookup(notification.getCacheName());
		if (Action.Set.ordinal() == notification.getAction()) {
			c.set(notification.getValue());
		} else if (Action.Clear.ordinal() == notification.getAction()) {
			c.clear();
		} else {
			warnUnsupport(notification);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void updateSet(CacheNotification notification) {
		CacheSet list = (CacheSet) CacheFactory.getInstance(notification.getGroup()).lookup(notification.getCacheName());

		// Every set action, single or bulk, takes its payload from the value, never the key.
		int action = notification.getAction();
		if (Action.Add.ordinal() == action) {
			list.add(notification.getValue());
		} else if (Action.Remove.ordinal() == action) {
			list.remove(notification.getValue());
		} else if (Action.AddAll.ordinal() == action) {
			list.addAll((Collection) notification.getValue());
		} else if (Action.ReplaceAll.ordinal() == action) {
			list.replaceAll((Collection) notification.getValue());
		} else if (Action.RemoveAll.ordinal() == action) {
			list.removeAll((Collection) notification.getValue());
		} else {
			warnUnsupport(notification);
		}
	}

	private void warnUnsupport(CacheNotification notification) {
		log.warn("不支持的操作：" + notification.getAction() + " " + notification.getGroup() + ":" + notification.getCacheName());
	}
}
