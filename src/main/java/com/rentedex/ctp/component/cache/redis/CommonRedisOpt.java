package com.rentedex.ctp.component.cache.redis;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ScanOptions;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.data.redis.core.script.DefaultRedisScript;

/**
 * RedisOpt on the RedisTemplate of RedisHandler (string keys and values). Times are in seconds; a
 * time of zero or below sets no expiry.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class CommonRedisOpt<K extends Serializable, HK extends Serializable, V extends Serializable> implements RedisOpt<K, HK, V> {
    private final RedisTemplate template;

    public CommonRedisOpt(RedisTemplate<K, V> template) {
        this.template = template;
    }

    @Override
    public boolean expire(K key, long time) {
        return time > 0 && Boolean.TRUE.equals(template.expire(key, time, TimeUnit.SECONDS));
    }

    @Override
    public long getExpire(K key) {
        Long expire = template.getExpire(key, TimeUnit.SECONDS);
        return expire == null ? 0 : expire;
    }

    @Override
    public boolean hasKey(K key) {
        return Boolean.TRUE.equals(template.hasKey(key));
    }

    @Override
    public void del(K... keys) {
        template.delete(Arrays.asList(keys));
    }

    @Override
    public V get(K key) {
        return (V) template.opsForValue().get(key);
    }

    @Override
    public V get(K key, long time) {
        V value = get(key);
        expire(key, time);
        return value;
    }

    @Override
    public boolean set(K key, V value) {
        template.opsForValue().set(key, value);
        return true;
    }

    @Override
    public boolean set(K key, V value, long time) {
        if (time > 0) {
            template.opsForValue().set(key, value, time, TimeUnit.SECONDS);
        } else {
            template.opsForValue().set(key, value);
        }
        return true;
    }

    @Override
    public long incr(K key, long delta) {
        return template.opsForValue().increment(key, delta);
    }

    @Override
    public long decr(K key, long delta) {
        return template.opsForValue().increment(key, -delta);
    }

    @Override
    public Set<HK> hKeys(K key) {
        return template.opsForHash().keys(key);
    }

    @Override
    public V hget(K key, V item) {
        return (V) template.opsForHash().get(key, item);
    }

    @Override
    public Map<HK, V> hmget(K key) {
        return template.opsForHash().entries(key);
    }

    @Override
    public long hmset(K key, Map<K, V> map) {
        template.opsForHash().putAll(key, map);
        return 1;
    }

    @Override
    public long hmset(K key, Map<K, V> map, long time) {
        hmset(key, map);
        expire(key, time);
        return 1;
    }

    @Override
    public long hset(K key, K item, V value) {
        template.opsForHash().put(key, item, value);
        return 1;
    }

    @Override
    public long hset(K key, HK item, V value, long time) {
        template.opsForHash().put(key, item, value);
        expire(key, time);
        return 1;
    }

    @Override
    public long hdel(K key, HK... items) {
        return template.opsForHash().delete(key, (Object[]) items);
    }

    @Override
    public boolean hHasKey(K key, HK item) {
        return template.opsForHash().hasKey(key, item);
    }

    @Override
    public double hincr(K key, HK item, double by) {
        return template.opsForHash().increment(key, item, by);
    }

    @Override
    public double hdecr(K key, HK item, double by) {
        return template.opsForHash().increment(key, item, -by);
    }

    @Override
    public Set<V> sGet(K key) {
        return template.opsForSet().members(key);
    }

    @Override
    public boolean sHasKey(K key, V value) {
        return template.opsForSet().isMember(key, value);
    }

    @Override
    public long sSet(K key, V... values) {
        return template.opsForSet().add(key, (Object[]) values);
    }

    @Override
    public long sSetAndTime(K key, long time, V... values) {
        long count = sSet(key, values);
        expire(key, time);
        return count;
    }

    @Override
    public long sGetSetSize(K key) {
        return template.opsForSet().size(key);
    }

    @Override
    public long mGetMapSize(K key) {
        return hGetMapSize(key);
    }

    @Override
    public long setRemove(K key, V... values) {
        return template.opsForSet().remove(key, (Object[]) values);
    }

    @Override
    public List<V> lGet(K key, long start, long end) {
        return template.opsForList().range(key, start, end);
    }

    @Override
    public long lGetListSize(K key) {
        return template.opsForList().size(key);
    }

    @Override
    public V lGetIndex(K key, long index) {
        return (V) template.opsForList().index(key, index);
    }

    @Override
    public boolean lSet(K key, V value) {
        template.opsForList().rightPush(key, value);
        return true;
    }

    @Override
    public boolean lSet(K key, V value, long time) {
        lSet(key, value);
        expire(key, time);
        return true;
    }

    @Override
    public boolean lSet(K key, List<V> value) {
        template.opsForList().rightPushAll(key, value);
        return true;
    }

    @Override
    public boolean lSet(K key, List<V> value, long time) {
        lSet(key, value);
        expire(key, time);
        return true;
    }

    @Override
    public boolean lUpdateIndex(K key, long index, V value) {
        template.opsForList().set(key, index, value);
        return true;
    }

    @Override
    public long lRemove(K key, long count, V value) {
        return template.opsForList().remove(key, count, value);
    }

    @Override
    public boolean zadd(K key, V member, double score, long time) {
        boolean added = Boolean.TRUE.equals(template.opsForZSet().add(key, member, score));
        expire(key, time);
        return added;
    }

    @Override
    public Set<V> zRangeByScore(K key, double min, double max) {
        return template.opsForZSet().rangeByScore(key, min, max < 0 ? Double.POSITIVE_INFINITY : max);
    }

    @Override
    public Double zscore(K key, V member) {
        return template.opsForZSet().score(key, member);
    }

    @Override
    public Long zrank(K key, V member) {
        return template.opsForZSet().rank(key, member);
    }

    @Override
    public Cursor<ZSetOperations.TypedTuple<V>> zscan(K key) {
        return template.opsForZSet().scan(key, ScanOptions.NONE);
    }

    @Override
    public boolean setNx(K key, V value, Long time) {
        boolean set = Boolean.TRUE.equals(template.opsForValue().setIfAbsent(key, value));
        if (set && time != null) {
            expire(key, time);
        }
        return set;
    }

    @Override
    public void flushCurrDb() {
        template.execute((org.springframework.data.redis.core.RedisCallback) c -> {
            c.flushDb();
            return null;
        });
    }

    @Override
    public long hGetMapSize(K key) {
        return template.opsForHash().size(key);
    }

    @Override
    public Map hgetAll(String key) {
        return template.opsForHash().entries(key);
    }

    @Override
    public Long hsetnx(String key, String field, String value) {
        return Boolean.TRUE.equals(template.opsForHash().putIfAbsent(key, field, value)) ? 1L : 0L;
    }

    @Override
    public <T> T eval(String script, List keys, List<String> args, Class<T> type) {
        return (T) template.execute(new DefaultRedisScript<T>(script, type), keys, args.toArray());
    }
}
