/*
 * Turns on Redis keyspace notifications for hash events, then listens on one background thread for
 * changes to keys under a per-database pattern. Each valid change wakes the matching tenant's
 * refresh thread in the connection tools. start performs both steps, and the subscriber loop never
 * returns.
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
	private int db;
	
	public RedisKeyspaceListener(JedisPool p, int db, IRedisConnectionTools connectionTools) {
		this.jedisPool = p;
		this.db = db;
		this.connectionTools = connectionTools;
	}
	
	public void start() {
		logger.info("补丁包不允许监听Redis订阅事件！");
		startRedisNKEIfNecessary();
		Executors.newFixedThreadPool(1, new NamedThreadFactory("KE-Sub")).execute(new Runnable() {
			@Override
			public void run() {
				doSubscribe();
			}
		});
	}
	
	/**
	 * CONFIG GET answers with a name/value pair, so index 1 holds the current setting. It is
	 * rewritten to hK (keyspace channel, hash commands) only when it differs. Failures are only
	 * logged, so start still goes on to subscribe.
	 */
	private void startRedisNKEIfNecessary() {
		Jedis jedis = null;
		try {
			jedis = jedisPool.getResource();
			List<String> values = jedis.configGet("notify-keyspace-events");
			if (values == null || values.size() < 2 || !"hK".equals(values.get(1))) {
				jedis.configSet("notify-keyspace-events", "hK");
			}
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
		} finally {
			try {
				if (jedis != null) jedis.close();
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}
		}
	}
	
	private void doSubscribe() {
		// psubscribe blocks this thread for as long as the subscription lasts. On any error the
		// thread logs it, sleeps one second and subscribes again on a fresh pooled connection.
		while(true) {
			Jedis jedis = null;
			try {
				jedis = jedisPool.getResource();
				jedis.psubscribe(new JedisPubSub() {
					@Override
					public void onPMessage(String pattern, String channel, String message) {
						// A valid channel has six colon-separated parts: the keyspace tag, the
						// fixed prefix, tenant t1, then a, b and c. For such a channel, t1 and
						// "a:b" are passed on only when t1 is a known tenant.
						String[] arr = channel.split(":");
						if(arr.length != 6) {
							logger.error("receive keyspace subscribe message error, msg : "+channel+"."+message);
							return;
						}
						if(AppContext.getAllTenantIds().contains(arr[2])) {
							connectionTools.wakeUpRefreshThread(arr[2], arr[3]+":"+arr[4]);
						}
					}
				}, String.format("__keyspace@%s__:%s:*", db, "seeyonrefresh"));
			}  catch(Throwable t) {
				logger.error("keysspace listener error", t);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					logger.error(e.getMessage(), e);
				}
			} finally  {
				try {
					if (jedis != null) jedis.close();
				} catch (Throwable e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}
}
