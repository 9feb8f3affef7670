/*
 * Keeps a per-thread key/value map for arbitrary objects, and offers one call that discards it
 * together with the thread-bound state of several other framework helpers. set creates the map on
 * first use, while get and remove return null for a thread that has never stored anything. Values
 * stay on a reused thread until removeThreadLocal runs.
 */
package com.rentedex.v3x.common.web.util;

import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationTransactionManager;
import com.rentedex.ctp.common.dao.paginate.Pagination;
import com.rentedex.ctp.common.web.util.WebUtil;
import com.rentedex.ctp.util.ListSearchHelper;
import com.rentedex.v3x.common.web.login.CurrentUser;

import java.util.HashMap;
import java.util.Map;

/**
 * 清理全局ThreadLocal工具类
 */
public final class ThreadLocalUtil {

    /**
     * A duplicate key replaces the earlier value, and because the map is a HashMap, null keys and
     * values are accepted.
     */
    private static final ThreadLocal<Map<Object, Object>> gloabThreadLocal = new ThreadLocal<Map<Object, Object>>();

    public static void set(Object key, Object value) {
        Map<Object, Object> map = gloabThreadLocal.get();
        if (map == null) {
            map = new HashMap<Object, Object>();
            gloabThreadLocal.set(map);
        }
        map.put(key, value);
    }

    public static Object get(Object key) {
        Map<Object, Object> map = gloabThreadLocal.get();
        if (map != null) {
            return map.get(key);
        }
        return null;
    }

    public static Object remove(Object key) {
        Map<Object, Object> map = gloabThreadLocal.get();
        if (map != null) {
            return map.remove(key);
        }
        return null;
    }

    /**
     * Discards the map itself rather than emptying it, so the next set on this thread builds a new
     * one.
     */
    public static void removeThreadLocal() {
        gloabThreadLocal.remove();
        WebUtil.remove();
        CurrentUser.remove();
        Pagination.removeAll();
        ListSearchHelper.remove();
        NotificationTransactionManager.getInstance().removeThreadLocal();
        NotificationManager.removeThreadLocal();
    }
}
