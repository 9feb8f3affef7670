package com.rentedex.ctp.component.cache.redis;

/**
 * The Redis address RedisHandler.getRedisConfigForCAP hands out; the same class as
 * com.rentedex.ctp.common.cache.redis.RedisConfig under the name this package uses.
 */
public class RedisConfig extends com.rentedex.ctp.common.cache.redis.RedisConfig {
	private static final long serialVersionUID = 1L;
}
