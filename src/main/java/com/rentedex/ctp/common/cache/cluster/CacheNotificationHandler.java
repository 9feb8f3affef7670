/*
 * Receives CacheChanged notifications and applies them to this node's caches. updateCache queues
 * each CacheNotification and drains the queue only when clustering or Redis is enabled; process
 * then routes by action and by the looked-up cache's type to updateMap, updateSet or updateObject,
 * while NotifyUpdate goes to matching CanalMap beans and Clear is handled for any type. With Redis
 * enabled, data is fetched from Redis through wrapNotification or moved from key into value before
 * it is applied.
 */
package com.rentedex.ctp.common.cache.cluster;

import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.CacheMapChange;
import com.rentedex.ctp.common.cache.CacheObject;
import com.rentedex.ctp.common.cache.CacheSet;
import com.rentedex.ctp.common.cache.GroupCacheable;
import com.rentedex.ctp.common.cache.NoSuchCacheException;
import com.rentedex.ctp.common.cache.cluster.CacheNotification.Action;
import com.rentedex.ctp.common.cache.redis.RedisHandler;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.CanalMap;
import com.rentedex.ctp.util.annotation.HandleNotification;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.logging.Log;

public class CacheNotificationHandler {
    private static final Log log = CtpLogFactory.getLog(CacheNotificationHandler.class);
    /**
     * Notifications wait here until process drains them, so when neither clustering nor Redis is
     * enabled they stay queued until a later call finds one enabled.
     */
    private Queue<CacheNotification> queue = new ConcurrentLinkedQueue<CacheNotification>();

    @HandleNotification(type = NotificationType.CacheChanged)
    public void updateCache(Object o) {
        // Other payloads delivered for this type are ignored.
        if (!(o instanceof CacheNotification)) {
            return;
        }

        CacheNotification notification = (CacheNotification) o;

        queue.offer(notification);

        if (CacheFactory.isClusterEnabled() || RedisHandler.isRedisEnabled()) {
            process();
        }
    }

    /**
     * Synchronized so only one thread drains at a time; items offered during a drain are taken by
     * the running loop if offered before it polls null.
     */
    private synchronized void process() {
        CacheNotification notification = null;
        do {
            try {
                notification = queue.poll();
                process(notification);
            } catch (Throwable e) {
                log.error(e.getMessage(), e);
            }
        } while (notification != null);
    }

    @SuppressWarnings("unchecked")
    private void process(CacheNotification notification) {
        if (notification == null) {
            return;
        }

        if (log.isDebugEnabled()) {
            log.debug("handle cache notification " + notification);
        }

        String group = notification.getGroup();
        String cacheName = notification.getCacheName();
        // a CanalMap's change on another node (CanalMap.add/remove): this node's copy applies it
        if (Action.NotifyUpdate.ordinal() == notification.getAction()) {
            for (CanalMap map : AppContext.getBeansOfType(CanalMap.class).values()) {
                if (group.equals(map.getCacheDefine().getGroup()) && cacheName.equals(map.getCacheDefine().getName())) {
                    map.updateChange((CanalMap.UpdateEntry) notification.getValue());
                }
            }
            return;
        }
        try {
            GroupCacheable gCache = null;
            // An unknown cache is logged as a warning and dropped, whether lookup throws
            // NoSuchCacheException or returns null.
            try {
                gCache = CacheFactory.getInstance(group).lookup(cacheName);
            } catch (NoSuchCacheException e) {
                log.warn("没有找到相应的Cache：" + group + ":" + cacheName);
                return;
            }

            if (gCache == null) {
                log.warn("没有找到相应的Cache：" + group + ":" + cacheName);
                return;
            }

            // Handled before type dispatch, so Clear works for maps, sets, objects and any other
            // cache type.
            if (Action.Clear.ordinal() == notification.getAction()) {
                gCache.clear();
                return;
            }

            if (gCache instanceof CacheMap) {
                updateMap(notification);
            } else if (gCache instanceof CacheSet) {
                // With Redis enabled, set and object updates take their data from the key field.
                if (RedisHandler.isRedisEnabled()) {
                    notification.setValue(notification.getKey());
                }
                updateSet(notification);
            } else if (gCache instanceof CacheObject) {
                if (RedisHandler.isRedisEnabled()) {
                    notification.setValue(notification.getKey());
                }
                updateObject(notification);
            } else {
                log.error("不可识别的缓存类型：" + gCache.getClass().getCanonicalName());
            }

            // Checked after applying: a collection value with more than 20 elements, say 21, is
            // logged as misuse but is still applied.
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

    @SuppressWarnings("unchecked")
    private void updateMap(CacheNotification notification) {
        CacheMap map = (CacheMap) CacheFactory.getInstance(notification.getGroup()).lookup(notification.getCacheName());
        // A nested update changes the map stored under mapChange's key instead of replacing the
        // entry.
        if (notification.isMapUpdate()) {
            processUpdateMap(map, (CacheMapChange) notification.getValue());
            return;
        }

        if (Action.Put.ordinal() == notification.getAction()) {
            // Without a data loader the sent value is stored; with one, the key is reloaded
            // through it instead, so the sent value is not used.
            if (map.getDataLoader() == null) {
                if (RedisHandler.isRedisEnabled()) {
                    wrapNotification(notification);
                }
                map.put(notification.getKey(), notification.getValue());
            } else {
                map.reload(notification.getKey());
            }
        } else if (Action.Remove.ordinal() == notification.getAction()) {
            map.remove(notification.getKey());
        } else if (Action.RemoveAll.ordinal() == notification.getAction()) {
            // For maps, bulk actions carry their data in the key field: a List for RemoveAll, a
            // Map for PutAll and ReplaceAll.
            map.removeAll((List) notification.getKey());
        } else if (Action.PutAll.ordinal() == notification.getAction()) {
            if (RedisHandler.isRedisEnabled()) {
                wrapNotification(notification);
            }
            map.putAll((Map) notification.getKey());
        } else if (Action.ReplaceAll.ordinal() == notification.getAction()) {
            if (RedisHandler.isRedisEnabled()) {
                wrapNotification(notification);
            }
            map.replaceAll((Map) notification.getKey());
        } else if (Action.Reload.ordinal() == notification.getAction()) {
            map.reload();
        } else if (Action.ReloadKey.ordinal() == notification.getAction()) {
            map.reload(notification.getKey());
        } else {
            warnUnsupport(notification);
        }
    }

    /**
     * Fills in data from Redis: with a key, the value becomes that key's entry; without one, the
     * value is read as a collection of keys and the key becomes what getAll returns for them,
     * which PutAll and ReplaceAll then use as a Map.
     */
    private void wrapNotification(CacheNotification notification) {
        if (notification.getKey() != null) {
            notification.setValue(RedisHandler.get(notification.getGroup(), notification.getCacheName(), notification.getKey()));
        } else {
            notification.setKey((Serializable) RedisHandler.getAll(notification.getGroup(), notification.getCacheName(), (Collection<Serializable>) notification.getValue()));
        }
    }

    @SuppressWarnings("unchecked")
    private void processUpdateMap(CacheMap map, CacheMapChange mapChange) {
        // If no inner map is stored under the key the change is dropped; otherwise it is applied
        // to the object get returned, and operations not listed do nothing.
        Map dataMap = (Map) map.get(mapChange.getKey());
        if (dataMap == null) {
            return;
        }
        switch (mapChange.getOperation()) {
        case Put:
            dataMap.put(mapChange.getUpdateKey(), mapChange.getContent());
            break;
        case PutAll:
            dataMap.putAll((Map) mapChange.getContent());
            break;
        case Remove:
            dataMap.remove(mapChange.getUpdateKey());
            break;
        case Clear:
            dataMap.clear();
            break;
        default:
            break;
        }
    }

    private void updateObject(CacheNotification notification) {
        CacheObject c = (CacheObject) CacheFactory.getInstance(notification.getGroup()).lookup(notification.getCacheName());
        // Set replaces the object's content with the notification value; other actions are logged
        // as unsupported.
        if (Action.Set.ordinal() == notification.getAction()) {
            c.set(notification.getValue());
        } else if (Action.Clear.ordinal() == notification.getAction()) {
            c.clear();
        } else {
            warnUnsupport(notification);
        }
    }

    @SuppressWarnings("unchecked")
    private void updateSet(CacheNotification notification) {
        CacheSet list = (CacheSet) CacheFactory.getInstance(notification.getGroup()).lookup(notification.getCacheName());
        int action = notification.getAction();
        // Set actions read the element or collection from the value field, which process fills
        // from the key when Redis is enabled.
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
        // Logs the action as its ordinal number, not the constant name.
        log.warn("不支持的操作：" + notification.getAction() + " " + notification.getGroup() + ":" + notification.getCacheName());
    }
}
