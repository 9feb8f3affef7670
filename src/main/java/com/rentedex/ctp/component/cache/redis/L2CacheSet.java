package com.rentedex.ctp.component.cache.redis;

import com.rentedex.ctp.component.cache.redis.pipeline.RedisTaskObj;
import com.rentedex.ctp.component.cache.serialize.L2CacheSerializeUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache set of one tenant in two levels: a Redis set (named "group:name" under the tenant)
 * shared by the nodes, and a copy in this JVM. When Redis holds nothing the set is loaded through
 * the loader. No expiry is set on the Redis set, persistent or not.
 */
public class L2CacheSet<E extends Serializable> {
    private final String appName;
    private final String name;
    private final IRedisCaller caller;
    private final L2CacheSetLoader<E> loader;
    private final Set<E> local = ConcurrentHashMap.newKeySet();

    public L2CacheSet(String appName, String name, IRedisCaller caller, L2CacheSetLoader<E> loader, boolean loadNow, boolean persist) {
        this.appName = appName;
        this.name = name;
        this.caller = caller;
        this.loader = loader;
        if (loadNow) {
            toSet();
        }
    }

    private String[] strs(Collection<?> values) {
        String[] members = new String[values.size()];
        int i = 0;
        for (Object value : values) {
            members[i++] = L2CacheSerializeUtil.serialize2String(value);
        }
        return members;
    }

    /** The members that Redis holds, loaded through the loader when it holds none. */
    @SuppressWarnings("unchecked")
    public Set<E> toSet() {
        RedisTaskObj task = caller.newSMembersObj(appName, name);
        caller.doTasks(new RedisTaskObj[] { task });
        Set<E> members = L2CacheSerializeUtil.deserializeSet((Set<String>) task.getResult());
        if (members.isEmpty()) {
            Set<E> loaded = loader.load();
            if (loaded != null && !loaded.isEmpty()) {
                members = new HashSet<E>(loaded);
                caller.doTasksNoWait(new RedisTaskObj[] { caller.newSAddObj(appName, name, strs(members)) });
            }
        }
        local.retainAll(members);
        local.addAll(members);
        return members;
    }

    /** This JVM's copy when local is true, else the members in Redis. */
    public Set<E> toSet(boolean local) {
        return local ? new HashSet<E>(this.local) : toSet();
    }

    public boolean contains(E o) {
        RedisTaskObj task = caller.newSISmemberObj(appName, name, L2CacheSerializeUtil.serialize2String(o));
        caller.doTasks(new RedisTaskObj[] { task });
        if (task.getResultBoolean(false)) {
            return true;
        }
        // nothing read yet: the set may still have to be loaded
        return local.isEmpty() && toSet().contains(o);
    }

    public void add(E o) {
        caller.doTasksNoWait(new RedisTaskObj[] { caller.newSAddObj(appName, name, new String[] { L2CacheSerializeUtil.serialize2String(o) }) });
        local.add(o);
    }

    public void addAll(Collection<? extends E> c) {
        caller.doTasksNoWait(new RedisTaskObj[] { caller.newSAddObj(appName, name, strs(c)) });
        local.addAll(c);
    }

    public void remove(E o) {
        caller.doTasksNoWait(new RedisTaskObj[] { caller.newSRemObj(appName, name, new String[] { L2CacheSerializeUtil.serialize2String(o) }) });
        local.remove(o);
    }

    public void removeAll(Collection<? extends E> c) {
        caller.doTasksNoWait(new RedisTaskObj[] { caller.newSRemObj(appName, name, strs(c)) });
        local.removeAll(c);
    }

    public int size() {
        return toSet().size();
    }

    public void clear() {
        caller.doTasksNoWait(new RedisTaskObj[] { caller.newDelKeysObj(appName, new String[] { name }) });
        local.clear();
    }

    /** Takes one member out of the set (Redis SPOP); null when it is empty. */
    @SuppressWarnings("unchecked")
    public E pop() {
        final String key = IRedisCaller.key(appName, name);
        RedisTaskObj task = new RedisTaskObj(key, c -> c.spop(key));
        caller.doTasks(new RedisTaskObj[] { task });
        E value = (E) L2CacheSerializeUtil.deserializeFromString(task.getResultString());
        if (value != null) {
            local.remove(value);
        }
        return value;
    }
}
