package com.rentedex.ctp.component.cache.redis;

import org.springframework.data.redis.connection.RedisClusterConfiguration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;

/**
 * The Jedis connection factory RedisHandler builds for a Redis cluster.
 */
public class CTPJedisConnectionFactory extends JedisConnectionFactory {
	public CTPJedisConnectionFactory(RedisClusterConfiguration clusterConfig) {
		super(clusterConfig);
	}
}
