package com.rentedex.ctp.component.cache.redis;

import com.rentedex.ctp.component.cache.redis.pipeline.IRedisConnectionTools;
import com.rentedex.ctp.component.cache.redis.pipeline.IRedisManagerInfo;
import com.rentedex.ctp.component.cache.redis.pipeline.RedisTaskObj;

import java.util.Map;

import org.apache.commons.logging.LogFactory;

/**
 * A Redis connection (single server or cluster) that builds command tasks and runs them. Keys are
 * stored under "appName:key" when an app name (the tenant) is given, else as they are.
 */
public interface IRedisCaller {

    void init();

    IRedisConnectionTools getConnectionTools();

    IRedisManagerInfo getManagerInfo();

    default long getTotalNanoTime() {
        return getManagerInfo().getTotalNanoTime();
    }

    /** Runs the tasks in order on one connection; their results are set when this returns. */
    default void doTasks(RedisTaskObj[] tasks) {
        long start = System.nanoTime();
        try (IRedisAccess access = getConnectionTools().getRedisAccess(false)) {
            for (RedisTaskObj task : tasks) {
                task.run(access.commands());
            }
        } finally {
            getManagerInfo().addNanoTime(System.nanoTime() - start);
        }
    }

    /** Runs the tasks like doTasks, but a failure is only logged: the caller does not wait on the outcome. */
    default void doTasksNoWait(RedisTaskObj[] tasks) {
        try {
            doTasks(tasks);
        } catch (RuntimeException e) {
            LogFactory.getLog(IRedisCaller.class).error("redis write failed", e);
        }
    }

    static String key(String appName, String key) {
        return appName == null || appName.isEmpty() ? key : appName + ":" + key;
    }

    default RedisTaskObj newExpireTTLObj(String app, String key, int ttl) {
        String k = key(app, key);
        return new RedisTaskObj(k, c -> c.expire(k, ttl));
    }

    default RedisTaskObj newExistsObj(String app, String key) {
        String k = key(app, key);
        return new RedisTaskObj(k, c -> c.exists(k));
    }

    default RedisTaskObj newDelKeysObj(String app, String[] keys) {
        return new RedisTaskObj(null, c -> {
            long n = 0;
            for (String key : keys) {
                Long d = c.del(key(app, key));
                n += d == null ? 0 : d;
            }
            return n;
        });
    }

    default RedisTaskObj newReadStrObj(String app, String key) {
        String k = key(app, key);
        return new RedisTaskObj(k, c -> c.get(k));
    }

    default RedisTaskObj newWriteStrObj(String app, String key, String value) {
        String k = key(app, key);
        return new RedisTaskObj(k, c -> c.set(k, value));
    }

    default RedisTaskObj newIncrBy(String app, String key, long delta) {
        String k = key(app, key);
        return new RedisTaskObj(k, c -> c.incrBy(k, delta));
    }

    default RedisTaskObj newDecrBy(String app, String key, long delta) {
        String k = key(app, key);
        return new RedisTaskObj(k, c -> c.decrBy(k, delta));
    }

    default RedisTaskObj newHKeys(String app, String key) {
        String k = key(app, key);
        return new RedisTaskObj(k, c -> c.hkeys(k));
    }

    default RedisTaskObj newHGet(String app, String key, String field) {
        String k = key(app, key);
        return new RedisTaskObj(k, c -> c.hget(k, field));
    }

    default RedisTaskObj newHGetAll(String app, String key) {
        String k = key(app, key);
        return new RedisTaskObj(k, c -> c.hgetAll(k));
    }

    default RedisTaskObj newHMSet(String app, String key, Map<String, String> map) {
        String k = key(app, key);
        return new RedisTaskObj(k, c -> map.isEmpty() ? null : c.hmset(k, map));
    }

    default RedisTaskObj newHPutObj(String app, String key, String field, String value) {
        String k = key(app, key);
        return new RedisTaskObj(k, c -> c.hset(k, field, value));
    }

    default RedisTaskObj newHDel(String app, String key, String[] fields) {
        String k = key(app, key);
        return new RedisTaskObj(k, c -> fields.length == 0 ? 0L : c.hdel(k, fields));
    }

    default RedisTaskObj newHExists(String app, String key, String field) {
        String k = key(app, key);
        return new RedisTaskObj(k, c -> c.hexists(k, field));
    }

    default RedisTaskObj newSMembersObj(String app, String key) {
        String k = key(app, key);
        return new RedisTaskObj(k, c -> c.smembers(k));
    }

    default RedisTaskObj newSISmemberObj(String app, String key, String member) {
        String k = key(app, key);
        return new RedisTaskObj(k, c -> c.sismember(k, member));
    }

    default RedisTaskObj newSAddObj(String app, String key, String[] members) {
        String k = key(app, key);
        return new RedisTaskObj(k, c -> members.length == 0 ? 0L : c.sadd(k, members));
    }

    default RedisTaskObj newSRemObj(String app, String key, String[] members) {
        String k = key(app, key);
        return new RedisTaskObj(k, c -> members.length == 0 ? 0L : c.srem(k, members));
    }

    default RedisTaskObj newZAdd(String app, String key, String member, double score) {
        String k = key(app, key);
        return new RedisTaskObj(k, c -> c.zadd(k, score, member));
    }

    /** A negative maxScore (NodeManager passes -1) means no upper bound. */
    default RedisTaskObj newZRangeByScore(String app, String key, double minScore, double maxScore) {
        String k = key(app, key);
        return new RedisTaskObj(k, c -> c.zrangeByScore(k, minScore, maxScore < 0 ? Double.POSITIVE_INFINITY : maxScore));
    }
}
