package com.rentedex.ctp.component.cache.redis.pipeline;

import java.util.function.Function;

import redis.clients.jedis.JedisCommands;

/**
 * One Redis command waiting to run on a connection (IRedisCaller.doTasks), with its result. A TTL
 * above zero sets the key's expiry (in seconds) after the command; -2 leaves the expiry alone.
 */
public class RedisTaskObj {
    private final String key;
    private final Function<JedisCommands, Object> command;
    private int TTL = -2;
    private Object result;

    public RedisTaskObj(String key, Function<JedisCommands, Object> command) {
        this.key = key;
        this.command = command;
    }

    public void run(JedisCommands commands) {
        result = command.apply(commands);
        if (TTL > 0 && key != null) {
            commands.expire(key, TTL);
        }
    }

    public void setTTL(int TTL) {
        this.TTL = TTL;
    }

    public Object getResult() {
        return result;
    }

    public boolean getResultBoolean(boolean defaultValue) {
        if (result instanceof Boolean) {
            return (Boolean) result;
        }
        if (result instanceof Number) {
            return ((Number) result).longValue() > 0;
        }
        return defaultValue;
    }

    public long getResultLong() {
        return result instanceof Number ? ((Number) result).longValue() : 0L;
    }

    public String getResultString() {
        return result == null ? null : result.toString();
    }
}
