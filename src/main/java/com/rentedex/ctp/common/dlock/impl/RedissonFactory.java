/*
 * Builds one lazily created RedissonClient from SystemProperties. It returns null whenever
 * RedisHandler reports Redis as disabled. The redis.enabled value picks the mode: 1 is single
 * server, 2 is cluster and 3 is sentinel. Cluster and sentinel read up to 18 numbered addresses,
 * while single mode reads one host and port. Passwords pass through TextEncoder.decode and are
 * applied only when not blank.
 */
package com.rentedex.ctp.common.dlock.impl;

import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.redis.RedisHandler;
import com.rentedex.ctp.util.TextEncoder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.ClusterServersConfig;
import org.redisson.config.Config;
import org.redisson.config.SentinelServersConfig;
import org.redisson.config.SingleServerConfig;

public class RedissonFactory {
    private static Log logger = CtpLogFactory.getLog(RedissonFactory.class);

    public static final String PROP_REDIS_CONNECT_TIMEOUT = "redis.connect-timeout";
    /**
     * Property keys. The connect-timeout key is read for several different timeouts, each with its
     * own default.
     */
    public static final String PROP_REDIS_CLUSTER_SACE_INTERVAL = "redis.cluster.scan-interval";
    public static final String PROP_REDIS_CLUSTER_IDLE_TIMEOUT = "redis.cluster.idle-timeout";
    public static final String PROP_REDIS_CONNECTION_POOL_SIZE = "redis.cluster.connection-pool-size";
    public static final String PROP_REDIS_CLUSTER_RETRY_INTERVAL = "redis.cluster.retry-interval";

    public static final String PROP_REDIS_SENTINEL_MASTER_NAME = "redis.sentinel.master-name";


    /**
     * volatile so the double-checked creation below publishes a fully built client to other
     * threads.
     */
    private static volatile RedissonClient redissionClient = null;

    private static final Object obj = new Object();

    private static volatile boolean isLoaded = false;

    public static RedissonClient getRedissionClient() {
        if (!RedisHandler.isRedisEnabled()) {
            return null;
        }
        // The outer check avoids locking once a client exists. The inner check stops two racing
        // threads from both building one. If creatClient throws, the field stays null and a later
        // call tries again.
        if (redissionClient == null && !isLoaded) {
            synchronized (obj) {
                if (redissionClient == null && !isLoaded) {
                    redissionClient = creatClient();
                }
            }
        }
        return redissionClient;
    }

    private static RedissonClient creatClient() {
        int enabled = SystemProperties.getInstance().getIntegerProperty("redis.enabled", 0);
        // Zero (the default) or anything above 3 aborts. A negative value passes this check and
        // reaches the sentinel branch.
        if ((enabled == 0) || (enabled > 3)) {
            throw new RuntimeException("未知的redis配置类型，构造redisson失败");
        }
        logger.info("开始构建redissionClient，环境类型：" + enabled);
        if (1 == enabled) {
            return initSingle();
        } else if (2 == enabled) {
            return initCluster();
        } else {
            return initSentinel();
        }

    }

    private static RedissonClient initSingle() {
        String hostName = SystemProperties.getInstance().getProperty("redis.host", "127.0.0.1");
        int port = SystemProperties.getInstance().getIntegerProperty("redis.port", 6379);
        int db = SystemProperties.getInstance().getIntegerProperty("redis.db", 15);
        Config config = new Config();
        SingleServerConfig singleServerConfig = config.useSingleServer().setAddress("redis://" + hostName + ":" + port).setDatabase(db)
                .setTimeout(SystemProperties.getInstance().getIntegerProperty(PROP_REDIS_CONNECT_TIMEOUT, 30000))
                .setConnectionPoolSize(SystemProperties.getInstance().getIntegerProperty(PROP_REDIS_CONNECTION_POOL_SIZE, 30))
                .setConnectTimeout(SystemProperties.getInstance().getIntegerProperty(PROP_REDIS_CONNECT_TIMEOUT, 10000))
                .setIdleConnectionTimeout(SystemProperties.getInstance().getIntegerProperty(PROP_REDIS_CLUSTER_IDLE_TIMEOUT, 1000))
                .setConnectTimeout(SystemProperties.getInstance().getIntegerProperty(PROP_REDIS_CONNECT_TIMEOUT, 10000));
        String redisPassword = getRedisPassword();
        // A blank decoded password leaves Redisson's default of no authentication.
        if (StringUtils.isNotBlank(redisPassword)) {
            singleServerConfig.setPassword(redisPassword);
        }
        // Logs only whether a password is set, never its value.
        logger.info("构建单机redis,host:" + hostName + ", port:" + port+ ", db:" + db + ", pwd:"
                + (StringUtils.isNotBlank(redisPassword) ? "******" : ""));
        return Redisson.create(config);
    }

    private static RedissonClient initSentinel() {
        List<String> nodeList = new ArrayList();

        // Scans redis.cluster.address1 to address18 and skips blank entries, so gaps are allowed.
        // For example, setting only address1 and address3 yields two addresses. Sentinel mode
        // reuses these cluster keys for its sentinel addresses.
        for (int i = 1; i <= 18; ++i) {
            String address = SystemProperties.getInstance().getProperty("redis.cluster.address" + i, "");
            if (org.apache.commons.lang.StringUtils.trimToNull(address) != null) {
                if (address.toLowerCase().startsWith("redis://")) {
                    nodeList.add(address);
                } else {
                    nodeList.add("redis://" + address);
                }
            }
        }
        Config config = new Config();
        SentinelServersConfig  sentinelServersConfig = config.useSentinelServers();
        // The master name defaults to "rentedex-master". The database index defaults to 15, as in
        // single-server mode.
        sentinelServersConfig.addSentinelAddress(nodeList.toArray(new String[nodeList.size()]))
            .setMasterName(SystemProperties.getInstance().getProperty(PROP_REDIS_SENTINEL_MASTER_NAME, "rentedex-master"))
            .setTimeout(SystemProperties.getInstance().getIntegerProperty(PROP_REDIS_CONNECT_TIMEOUT, 30000))
            .setIdleConnectionTimeout(SystemProperties.getInstance().getIntegerProperty(PROP_REDIS_CLUSTER_IDLE_TIMEOUT, 1000))
            .setMasterConnectionPoolSize(SystemProperties.getInstance().getIntegerProperty(PROP_REDIS_CONNECTION_POOL_SIZE, 30))
            .setSlaveConnectionPoolSize(SystemProperties.getInstance().getIntegerProperty(PROP_REDIS_CONNECTION_POOL_SIZE, 30))
            .setDatabase(SystemProperties.getInstance().getIntegerProperty("redis.db", 15));
        // Sentinel mode reads the cluster password property, not redis.password.
        String redisPassword = getRedisClusterPassword();
        if (StringUtils.isNotBlank(redisPassword)) {
            sentinelServersConfig.setPassword(redisPassword);
        }
        return Redisson.create(config);
  }
    private static RedissonClient initCluster() {
        List<String> nodeList = new ArrayList();

        for (int i = 1; i <= 18; ++i) {
            String address = SystemProperties.getInstance().getProperty("redis.cluster.address" + i, "");
            if (org.apache.commons.lang.StringUtils.trimToNull(address) != null) {
                if (address.toLowerCase().startsWith("redis://")) {
                    nodeList.add(address);
                } else {
                    nodeList.add("redis://" + address);
                }
            }
        }
        Config config = new Config();
        // Node topology is rescanned every 3000 ms by default. No database index is set, since
        // Redis Cluster serves only database 0. As in single mode, one timeout property feeds both
        // connect (default 10000) and command (default 30000) timeouts, and both master and slave
        // pools use the pool-size property.
        ClusterServersConfig serverConfig = config.useClusterServers().addNodeAddress(nodeList.toArray(new String[nodeList.size()])).setScanInterval(SystemProperties.getInstance().getIntegerProperty(PROP_REDIS_CLUSTER_SACE_INTERVAL, 3000)).setIdleConnectionTimeout(SystemProperties.getInstance().getIntegerProperty(PROP_REDIS_CLUSTER_IDLE_TIMEOUT, 1000)).setConnectTimeout(SystemProperties.getInstance().getIntegerProperty(PROP_REDIS_CONNECT_TIMEOUT, 10000)).setTimeout(SystemProperties.getInstance().getIntegerProperty(PROP_REDIS_CONNECT_TIMEOUT, 30000)).setMasterConnectionPoolSize(SystemProperties.getInstance().getIntegerProperty(PROP_REDIS_CONNECTION_POOL_SIZE, 30)).setSlaveConnectionPoolSize(SystemProperties.getInstance().getIntegerProperty(PROP_REDIS_CONNECTION_POOL_SIZE, 30));
        String redisPassword = getRedisClusterPassword();
        if (StringUtils.isNotBlank(redisPassword)) {
            serverConfig.setPassword(redisPassword);
        }
        // Logs the node list only; the password is not part of it.
        logger.info("构建集群redis,host:" + nodeList);
        return Redisson.create(config);
    }

    private static String getRedisClusterPassword() {
        String password = SystemProperties.getInstance().getProperty("redis.cluster.password", "");
        // The configured value goes through TextEncoder.decode, and callers apply the result only
        // when it is not blank.
        return TextEncoder.decode(password);
    }

    private static String getRedisPassword() {
        String password = SystemProperties.getInstance().getProperty("redis.password", "");
        // Masks the raw configured value, showing only whether one was set.
        logger.info("get password:" + (StringUtils.isNotBlank(password) ? "******" : ""));
        return TextEncoder.decode(password);
    }

}
