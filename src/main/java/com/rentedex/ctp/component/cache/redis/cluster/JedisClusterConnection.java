package com.rentedex.ctp.component.cache.redis.cluster;

import com.rentedex.ctp.component.cache.redis.IRedisAccess;
import com.rentedex.ctp.component.cache.redis.IRedisCaller;
import com.rentedex.ctp.component.cache.redis.pipeline.IRedisConnectionTools;
import com.rentedex.ctp.component.cache.redis.pipeline.IRedisManagerInfo;
import com.rentedex.ctp.component.cache.redis.pipeline.RedisConnectionTools;

import java.util.List;

import org.apache.commons.lang.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisCommands;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.exceptions.JedisException;

/**
 * The cache's connection to a Redis cluster (one shared JedisCluster).
 */
public class JedisClusterConnection implements IRedisCaller {
    private static final int TIMEOUT = 30000;
    private final RedisClusterConfigObj config;
    private final IRedisManagerInfo managerInfo;
    private IRedisConnectionTools connectionTools;
    private JedisCluster cluster;

    public JedisClusterConnection(RedisClusterConfigObj config, IRedisManagerInfo managerInfo, IRedisConnectionTools connectionTools) {
        this.config = config;
        this.managerInfo = managerInfo;
        this.connectionTools = connectionTools;
    }

    @Override
    public void init() {
        JedisPoolConfig poolConfig = new JedisPoolConfig();
        poolConfig.setMinIdle(5);
        poolConfig.setMaxTotal(50);
        cluster = new JedisCluster(config.getHostAndPorts(), TIMEOUT, TIMEOUT, 5, StringUtils.trimToNull(config.getPassword()), poolConfig);
        if (connectionTools == null) {
            final IRedisAccess access = new IRedisAccess() {
                @Override
                public JedisCommands commands() {
                    return cluster;
                }

                @Override
                public void flushDB() {
                    JedisException failed = null;
                    for (JedisPool nodePool : cluster.getClusterNodes().values()) {
                        try (Jedis jedis = nodePool.getResource()) {
                            jedis.flushDB();
                        } catch (JedisException e) {
                            // a replica refuses the flush; its master flushes the data
                            if (failed == null && (e.getMessage() == null || !e.getMessage().startsWith("READONLY"))) {
                                failed = e;
                            }
                        }
                    }
                    if (failed != null) {
                        throw failed;
                    }
                }

                @Override
                public Object eval(String script, List<String> keys, List<String> args) {
                    return cluster.eval(script, keys, args);
                }

                @Override
                public void close() {
                    // the cluster's connections stay open for the next caller
                }
            };
            connectionTools = new RedisConnectionTools(() -> access);
        }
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
