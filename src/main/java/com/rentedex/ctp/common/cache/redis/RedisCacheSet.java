/*
 * Wraps a local CacheSet and passes its changes on to Redis through RedisHandler. Each mutator
 * first checks whether the group is read-only, and if so returns false or does nothing. Otherwise
 * it applies the change locally and, for Global scope with canDispatch() true, repeats it in Redis
 * using the wrapped set's group and name. A read-only group is instead filled from Redis when the
 * wrapper is created or when loadFromCacheCenter is called. Membership tests, iteration and toSet
 * go straight to the local set.
 */
package com.rentedex.ctp.common.cache.redis;

import com.rentedex.ctp.common.cache.CacheConfiguration;
import com.rentedex.ctp.common.cache.CacheSet;
import com.rentedex.ctp.common.cache.CacheStatistics;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class RedisCacheSet<E extends Serializable> implements CacheSet<E> {

    private CacheSet<E> origin;
    /**
     * Set from the scope at construction; only CacheScope.Global lets changes reach Redis.
     */
    private boolean distributed;

    public RedisCacheSet(CacheSet<E> origin, CacheConfiguration.CacheScope scope) {
        this.origin = origin;
        RedisHandler.initializeIfNecessary();
        this.distributed = CacheConfiguration.CacheScope.Global.equals(scope);
        initDataIfNeed();
    }

    private void initDataIfNeed() {
        if (RedisHandler.isRedisEnabled() && RedisHandler.isReadOnly(this.getGroup())) {
            RedisHandler.initCacheFromRedis(this);
        }
    }

    @Override
    public boolean contains(E o) {
        return origin.contains(o);
    }

    @Override
    public Iterator<E> iterator() {
        return origin.iterator();
    }

    @Override
    public Set<E> toSet() {
        return origin.toSet();
    }

    @Override
    public boolean add(E o) {
        if (RedisHandler.isReadOnly(this.getGroup())) {
            // A read-only group returns false, the same result as adding an element that is
            // already present.
            return false;
        }
        // The returned flag reflects only the local set. Redis is called even when the element was
        // already there and the flag is false.
        boolean flag = origin.add(o);
        if (this.distributed) {
            if (RedisHandler.canDispatch()) {
                RedisHandler.add(origin.getGroup(), origin.getName(), o);
            }
        }
        return flag;
    }

    @Override
    public boolean remove(E o) {
        if (RedisHandler.isReadOnly(this.getGroup())) {
            return false;
        }
        boolean flag = origin.remove(o);
        if (this.distributed) {
            if (RedisHandler.canDispatch()) {
                RedisHandler.removeSet(origin.getGroup(), origin.getName(), o);
            }
        }
        return flag;
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        if (RedisHandler.isReadOnly(this.getGroup())) {
            return false;
        }
        // The whole collection is sent to Redis, not just the elements the local set actually
        // gained.
        boolean flag = origin.addAll(c);
        if (this.distributed) {
            if (RedisHandler.canDispatch()) {
                RedisHandler.addAll(origin.getGroup(), origin.getName(), c);
            }
        }
        return flag;
    }

    @Override
    public void replaceAll(Collection<? extends E> set) {
        if (RedisHandler.isReadOnly(this.getGroup())) {
            return;
        }
        origin.replaceAll(set);
        if (this.distributed) {
            if (RedisHandler.canDispatch()) {
                // Redis receives the caller's collection, the same one used to replace the local
                // content.
                RedisHandler.replaceAllSet(origin.getGroup(), origin.getName(), set);
            }
        }
    }

    @Override
    public boolean removeAll(Collection<? extends E> c) {
        if (RedisHandler.isReadOnly(this.getGroup())) {
            return false;
        }
        boolean flag = origin.removeAll(c);
        if (this.distributed) {
            if (RedisHandler.canDispatch()) {
                // As with add, Redis receives the full collection, whether or not each element was
                // present locally.
                RedisHandler.removeAllSet(origin.getGroup(), origin.getName(), c);
            }
        }
        return flag;
    }

    @Override
    public void notifyUpdate(E e) {
        if (RedisHandler.isReadOnly(this.getGroup())) {
            return;
        }
        // If the element is already present, the local set stays unchanged, but add still sends it
        // to Redis when distributed.
        this.add(e);
    }

    @Override
    public String getGroup() {
        return origin.getGroup();
    }

    @Override
    public String getName() {
        return origin.getName();
    }

    @Override
    public int size() {
        return origin.size();
    }

    @Override
    public boolean isEmpty() {
        return origin.isEmpty();
    }

    @Override
    public void clear() {
        if (RedisHandler.isReadOnly(this.getGroup())) {
            return;
        }
        origin.clear();
        if (this.distributed) {
            if (RedisHandler.canDispatch()) {
                RedisHandler.clearSet(origin.getGroup(), origin.getName());
            }
        }
    }

    @Override
    public CacheStatistics getStatistics() {
        return origin.getStatistics();
    }

    @Override
    public void loadFromCacheCenter() {
        // Loads from Redis regardless of the read-only state, which construction checks before
        // loading.
        RedisHandler.initCacheFromRedis(this);
    }

}
