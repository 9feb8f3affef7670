/*
 * Keeps Redis keyspace notifications switched on and turns change events on refresh keys into
 * wake-up calls on the pipeline connection tools. start first checks the server's
 * notify-keyspace-events setting and rewrites it if needed, then hands doSubscribe to a one-thread
 * executor. doSubscribe pattern-subscribes to the keyspace channel of the configured database and
 * parses each channel name into a tenant id and a key. If the subscription fails, it sleeps and
 * subscribes again without end. The listener holds no state of its own beyond the pool, database
 * number and tools passed to the constructor.
 */
package com.rentedex.ctp.component.cache.redis;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.redis.pipeline.IRedisConnectionTools;
import com.rentedex.ctp.util.concurrent.NamedThreadFactory;

import java.util.List;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPubSub;

public class RedisKeyspaceListener {
	
	private static final Log logger = CtpLogFactory.getLog(RedisKeyspaceListener.class);
	
	private JedisPool jedisPool;
	private IRedisConnectionTools connectionTools;
	/**
	 * Database index placed in the keyspace channel pattern, so only events from this database are
	 * received.
	 */
	private int db;
	
	public RedisKeyspaceListener(JedisPool jedisPool, int db, IRedisConnectionTools connectionTools) {
		this.jedisPool = jedisPool;
		this.db = db;
		this.connectionTools = connectionTools;
	}
	
	public void start() {
		logger.info("补丁包不允许监听Redis订阅事件！");
		this.startRedisNKEIfNecessary();
		// The executor's only thread is taken up for good by the endless loop in doSubscribe, so
		// start runs it off the caller's thread.
		Executors.newFixedThreadPool(1, new NamedThreadFactory("KE-Sub")).execute(new Runnable() {
			@Override
			public void run() {
				RedisKeyspaceListener.this.doSubscribe();
			}
		});
	}
	
	private void startRedisNKEIfNecessary() {
		Jedis jedis = null;
		try {
			jedis = jedisPool.getResource();
			// CONFIG GET returns name/value pairs, so index 1 holds the current value; a missing
			// or short reply is treated as unset.
			List<String> configList = jedis.configGet("notify-keyspace-events");
			// The match is exact, so a value such as "Kh", or one with extra flags, is also
			// overwritten with "hK". In Redis, K enables keyspace channels and h enables
			// hash-command events.
			if (configList == null || configList.size() < 2 || !"hK".equals(configList.get(1))) {
				jedis.configSet("notify-keyspace-events", "hK");
			}
		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
		} finally {
			try {
				if (jedis != null) {
					jedis.close();
				}
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}
		}
	}
	
	private void doSubscribe() {
		// psubscribe blocks until the connection breaks; each pass takes a fresh pooled
		// connection, and the one-second sleep after an error keeps a down server from causing a
		// tight retry loop.
		while (true) {
			Jedis jedis = null;
			try {
				jedis = jedisPool.getResource();
				jedis.psubscribe(new JedisPubSub() {
					public void onPMessage(String pattern, String channel, String message) {
						String[] arr = channel.split(":");
						// A valid channel such as "__keyspace@0__:<prefix>:T1:A:B:C" splits into
						// exactly six parts, with part 2 the tenant and parts 3 and 4 the refresh
						// key.
						if (arr.length != 6) {
							logger.error("receive keyspace subscribe message error, msg : " + channel + "." + message);
							return;
						}
						// Events for tenants that AppContext does not list are dropped silently.
						if (AppContext.getAllTenantIds().contains(arr[2])) {
							connectionTools.wakeUpRefreshThread(arr[2], arr[3] + ":" + arr[4]);
						}
					}
				}, new String[] {String.format("__keyspace@%s__:%s:*", db, "seeyonrefresh")});
			} catch (Throwable e) {
				logger.error("keysspace listener error", e);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					logger.error(e1.getMessage(), e1);
				}
			} finally {
				try {
					if (jedis != null) {
						jedis.close();
					}
				} catch (Throwable e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}
	
}
