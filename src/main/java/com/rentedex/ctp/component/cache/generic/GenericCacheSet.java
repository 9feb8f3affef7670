/*
 * Keeps a set of values in data, a ConcurrentHashMap key set. Every operation reads or changes
 * that set directly and updates the statistics counters. No data loader is called in this class;
 * it is only passed to the superclass.
 */
package com.rentedex.ctp.component.cache.generic;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.component.cache.AbstractCacheSet;
import com.rentedex.ctp.component.cache.CacheConfiguration;
import com.rentedex.ctp.component.cache.SetDataLoader;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Set cache whose values live in a concurrent hash-based set in this JVM.
 */
@SuppressWarnings("rawtypes")
public class GenericCacheSet<V extends Serializable> extends AbstractCacheSet<V> {
    private static final Log log = LogFactory.getLog(GenericCacheSet.class);
    private Set<V> data = ConcurrentHashMap.newKeySet();

    /**
     * Entries expire a number of seconds after they are written; the number comes from the system
     * property cache.protect.time, which defaults to 10.
     */
    private Cache<String, String> protectDataCache = CacheBuilder.newBuilder()
            .expireAfterWrite(Integer.valueOf(SystemProperties.getInstance().getProperty("cache.protect.time", "10")),
                    TimeUnit.SECONDS).build();

    private Set<V> set = new CopyOnWriteArraySet<V>();

    public GenericCacheSet(String group, String name, CacheConfiguration config, SetDataLoader dataLoader,
            Boolean isRestartReload) {
        super(group, name, config, dataLoader, isRestartReload);
    }

    @Override
    public boolean contains(V v) {
        // A null value returns false without counting a miss.
        if (v == null) {
            return false;
        }

        if (data.contains(v)) {
            statistics.read();
            return true;
        } else {
            statistics.misses();
            return false;
        }
    }

    @Override
    public Iterator<V> iterator() {
        // An empty set gives a fresh empty iterator with no read counted. Otherwise the live
        // ConcurrentHashMap key-set iterator is returned, which is weakly consistent under
        // concurrent changes.
        if (Strings.isEmpty(data))
            return new HashSet<V>().iterator();

        statistics.read();

        return data.iterator();
    }

    @Override
    public java.util.Set<V> toSet() {
        statistics.read();

        if (data == null)
            return new HashSet<V>();

        // Copies into a plain HashSet, so the caller can change the result without touching the
        // cache.
        Set<V> targetSet = new HashSet<V>();
        for (V entry : data) {
            targetSet.add(entry);
        }

        return targetSet;
    }

    @Override
    public int add(V currentNodeInfo) {
        if (currentNodeInfo == null) {
            return 0;
        }
        data.add(currentNodeInfo);
        statistics.write();

        return 1;
    }

    @Override
    public int remove(V currentNodeInfo) {
        if (currentNodeInfo == null) {
            return 0;
        }
        // A delete is counted even when the value was not present; the return value (1 or 0) tells
        // whether it was.
        boolean flag = data.remove(currentNodeInfo);

        statistics.delete();
        return flag ? 1 : 0;
    }

    @Override
    public int addAll(Collection<? extends V> c) {

        if (Strings.isEmpty(c)) {
            return 0;
        }
        toSet();

        // Returns c.size(), not the number of values newly added: adding [x, x] to a set that
        // already has x returns 2.
        data.addAll(c);
        statistics.write(c.size());
        return c.size();
    }

    @Override
    public int clearAndAddAll(Collection<? extends V> c) {
        // An empty or null collection returns 0 and leaves the current values in place.
        if (Strings.isEmpty(c)) {
            return 0;
        }
        toSet();

        data.clear();
        statistics.clear();
        data.addAll(c);
        statistics.write(c.size());
        return c.size();
    }


    @Override
    public int removeAll(java.util.Collection<? extends V> keys) {
        if (Strings.isEmpty(keys)) {
            return 0;
        }

        int result = 0;
        for (V k : keys) {
            // Only values that were actually present are counted as deletes and in the result.
            if (data.remove(k)) {
                this.statistics.delete();
                result++;
            }
        }
        return result;
    }

    @Override
    public int size() {
        return data.size();
    }

    @Override
    public void clear() {
        if (data != null) {
            data.clear();
        }
        statistics.clear();
    }

    @Override
    public boolean allowRedisFlush() {
        return true;
    }

    @Override
    public boolean needConsistent() {
        return false;
    }

    /**
     * Removes and returns an arbitrary value, or null when the set is empty. If another thread
     * removes the chosen value first, remove returns false and the loop picks again. No statistics
     * are updated.
     */
    @Override
    public V pop() {
        V v = null;
        boolean b;
        do {
            v = data.stream().findAny().orElse(null);
            if(Objects.isNull(v)){
                return null;
            }else {
                 b = data.remove(v);
            }
        }while (!b);
        return v;
    }
}
