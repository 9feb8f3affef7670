package com.rentedex.ctp.component.cache.redis;

import java.util.List;
import java.util.Map;

import redis.clients.jedis.JedisCommands;

/**
 * One borrowed Redis connection (a single server or a cluster); close() hands it back.
 */
public interface IRedisAccess extends AutoCloseable {

    /** The string commands of this connection, which the pipeline tasks run on. */
    JedisCommands commands();

    void flushDB();

    Object eval(String script, List<String> keys, List<String> args);

    default Map<String, String> hgetAll(String key) {
        return commands().hgetAll(key);
    }

    default Long hsetnx(String key, String field, String value) {
        return commands().hsetnx(key, field, value);
    }

    @Override
    void close();
}
