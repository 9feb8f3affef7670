/*
 * Keeps one process-wide registry of cache groups and hands out each group's CacheAccessable,
 * creating a GroupCacheableFactory on first request under a class-level lock. It also stores, per
 * full cache name, a per-thread miss-limit ThreadLocal and a Guava protect cache, which other code
 * registers and looks up through the static getters and setters. Cache names are built from a
 * fixed prefix, the current tenant id, the group and the type. resetAllStatistics walks every
 * group created so far and clears the statistics of each of its maps, sets and objects.
 */
package com.rentedex.ctp.component.cache;

import com.google.common.cache.Cache;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

/**
 * 缓存单例。通过这个类获取所有的Cache引用
 */
public class CacheFactory {
    private static Log log = CtpLogFactory.getLog(CacheFactory.class);
    private final static String PREFIX = "RENTEDEX_CACHE_FACTORY_";
    /**
     * Group name to its accessor; the concurrent map lets getInstance read without taking the lock
     * when the group already exists.
     */
    private static Map<String, CacheAccessable> instanceHolderMap = new ConcurrentHashMap<String, CacheAccessable>();
    // 保存每个线程获取缓存数据的次数限额.
    private static Map<String, ThreadLocal<PrvCheckObj>> instanceCacheMissLimitMap = new ConcurrentHashMap<String, ThreadLocal<PrvCheckObj>>();

    /**
     * Full cache name to the Guava cache used as that cache's protect cache; in this class it is
     * filled only through setInstanceCacheProtectMap.
     */
    private static Map<String, Cache<Object, Object>> instanceCacheProtectMap = new ConcurrentHashMap<String, Cache<Object, Object>>();

    public static String getCacheFactoryGroupKey() {
        return PREFIX;
    }

    /**
     * 保留以保证兼容。
     * 
     * @return PREFIX + "ALL_TENANT_ID_SET"
     */
    @Deprecated
    public static String getAllTenantIdKey() {
        return PREFIX + "ALL_TENANT_ID_SET";
    }

    /**
     * 获取CacheMap/CacheObject/CacheSet名字。名字前会增加当前租户ID，以及组名。
     * 
     * @param group
     * @param type
     * @return
     */
    public static String getCacheNameKey(String group, String type) {
        // The tenant id comes before the group so each tenant gets its own names: tenant 1, group
        // a, type b gives RENTEDEX_CACHE_FACTORY_1:a:b.
        return PREFIX + AppContext.getCurrentTenantId() + ":" + group + ":" + type;
    }

    /**
     * 获取缓存对应的线程次数限额。
     * @param cacheFullName
     * @return
     */
    public static ThreadLocal<PrvCheckObj> getInstanceCacheMissLimitMap(Object cacheFullName) {
        // Takes an Object key, so any key type compiles; returns null if nothing was registered
        // under the name, and a null name throws NullPointerException from ConcurrentHashMap.
        return instanceCacheMissLimitMap.get(cacheFullName);
    }

    public static void setInstanceCacheMissLimitMap(String cacheFullName, ThreadLocal<PrvCheckObj> threadLocal) {
        // ConcurrentHashMap rejects a null name or value with NullPointerException; a second call
        // for the same name replaces the earlier ThreadLocal.
        instanceCacheMissLimitMap.put(cacheFullName, threadLocal);
    }

    /**
     * 获取缓存对应的保护缓存。
     * @param cacheFullName
     * @return
     */
    public static Cache<Object, Object> getInstanceCacheProtectMap(String cacheFullName) {
        return instanceCacheProtectMap.get(cacheFullName);
    }

    public static void setInstanceCacheProtectMap(String cacheFullName, Cache<Object, Object> cacheProtect) {
        instanceCacheProtectMap.put(cacheFullName, cacheProtect);
    }

    private static Set<String> getInstanceHolderGroups() {
        return instanceHolderMap.keySet();
    }

    /**
     * Records group names in creation order for getGroups; entries are appended only inside the
     * synchronized block of getInstance.
     */
    private static List<String> groupList = new ArrayList<String>();

    /**
     * 根据组名称获取某一组的控制权限(引用所有的CacheMap/CacheSet/CacheObject)
     * 
     * @param group
     * @return
     */
    public final static CacheAccessable getInstance(String group) {
        // Double-checked lookup: the first get avoids the lock when the group exists, and the
        // second get inside the lock stops two threads that both missed from each creating a
        // factory and adding the group to groupList twice.
        CacheAccessable cacheAccessable = instanceHolderMap.get(group);
        if (cacheAccessable == null) {
            synchronized (CacheFactory.class) {
                cacheAccessable = instanceHolderMap.get(group);
                if (cacheAccessable == null) {
                    cacheAccessable = new GroupCacheableFactory(group);
                    instanceHolderMap.put(group, cacheAccessable);
                    groupList.add(group);
                }
            }
        }
        return cacheAccessable;
    }

    /**
     * 根据传入的类名称锁定组，然后根据组名获取该组下所有的Cache引用
     * 
     * @param groupClass
     * @return
     */
    public final static CacheAccessable getInstance(Class groupClass) {
        // getCanonicalName returns null for anonymous and local classes, and the map lookup in
        // getInstance then throws NullPointerException.
        String group = groupClass.getCanonicalName();
        return CacheFactory.getInstance(group);
    }

    /**
     * 获取所有组名称列表
     * 
     * @return
     */
    public static String[] getGroups() {
        // Copies the names through toArray and sorts them, so the result is alphabetical rather
        // than in creation order, e.g. groups created as b then a come back as a, b.
        String[] result = new String[groupList.size()];
        int i = 0;
        for (Object temp : groupList.toArray()) {
            result[i++] = temp.toString();
        }
        Arrays.sort(result);
        return result;
    }

    /**
     * 该方法已经不用了，始终返回false。
     * @return
     */
    @Deprecated
    public static boolean isSkipFillData() {
        return false;
    }

    /**
     * Wipes out any statistics information inside all the Cache objects. A user
     * may call this method if he wants to measurement based on data that has
     * ensued after this method call.
     */
    public static void resetAllStatistics() {
        // Each listed group is already registered, so getInstance here finds the existing factory
        // instead of creating one; within each group, maps, sets and objects are looked up by name
        // and each one's statistics are reset in place.
        String[] groupNames = CacheFactory.getGroups();
        for (String g : groupNames) {
            CacheAccessable factory = CacheFactory.getInstance(g);
            String[] cacheNames = factory.getCacheMapNames();
            for (String cacheName : cacheNames) {
                GroupCacheable cache = factory.lookupCacheMap(cacheName);
                cache.getStatistics().resetStatistics();
            }
            cacheNames = factory.getCacheSetNames();
            for (String cacheName : cacheNames) {
                GroupCacheable cache = factory.lookupCacheSet(cacheName);
                cache.getStatistics().resetStatistics();
            }
            cacheNames = factory.getCacheObjectNames();
            for (String cacheName : cacheNames) {
                GroupCacheable cache = factory.lookupCacheObject(cacheName);
                cache.getStatistics().resetStatistics();
            }
        }
    }
}
