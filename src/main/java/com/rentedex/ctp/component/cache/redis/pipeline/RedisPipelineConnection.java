package com.rentedex.ctp.component.cache.redis.pipeline;

import com.rentedex.ctp.component.cache.redis.IRedisAccess;
import com.rentedex.ctp.component.cache.redis.IRedisCaller;

import java.util.List;

import org.apache.commons.lang.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCommands;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * The cache's connection to a single Redis server (a Jedis pool).
 */
public class RedisPipelineConnection implements IRedisCaller {
    private final RedisConfigObj config;
    private final IRedisManagerInfo managerInfo;
    private IRedisConnectionTools connectionTools;
    private JedisPool pool;

    public RedisPipelineConnection(RedisConfigObj config, IRedisManagerInfo managerInfo, IRedisConnectionTools connectionTools) {
        this.config = config;
        this.managerInfo = managerInfo;
        this.connectionTools = connectionTools;
    }

    @Override
    public void init() {
        JedisPoolConfig poolConfig = new JedisPoolConfig();
        poolConfig.setMinIdle(5);
        poolConfig.setMaxTotal(50);
        pool = new JedisPool(poolConfig, config.getHost(), config.getPort(), config.getTimeout(),
                StringUtils.trimToNull(config.getPassword()), config.getDatabase());
        if (connectionTools == null) {
            connectionTools = new RedisConnectionTools(() -> access(pool.getResource()));
        }
    }

    private static IRedisAccess access(final Jedis jedis) {
        return new IRedisAccess() {
            @Override
            public JedisCommands commands() {
                return jedis;
            }

            @Override
            public void flushDB() {
                jedis.flushDB();
            }

            @Override
            public Object eval(String script, List<String> keys, List<String> args) {
                return jedis.eval(script, keys, args);
            }

            @Override
            public void close() {
                jedis.close();
            }
        };
    }

    @Override
    public IRedisConnectionTools getConnectionTools() {
        return connectionTools;
    }

    @Override
    public IRedisManagerInfo getManagerInfo() {
        return managerInfo;
    }
}
