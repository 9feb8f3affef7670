/*
 * Gives the whole process one static access point to Redis, set up lazily and once from system
 * properties. A pooled Jedis factory serves DB 0, where caches are stored, and separate pools
 * serve DBs 3, 1 and 5 through their own templates. One Lettuce client on DB 2 carries distributed
 * events on a single stream and notifications over pub/sub. Cache writes store maps, sets, objects
 * and ordered key lists under keys of the form "Prefix:group:name", then broadcast a CacheChanged
 * notification once publishing is switched on. Received events and notifications are handed to a
 * shared thread pool, skipping those from the same app or endpoint. The static data methods use
 * redisTemplate without triggering initialization, so one of the initializing getters must have
 * run first.
 */
package com.rentedex.ctp.common.cache.redis;

import com.rentedex.ctp.cluster.notification.Notification;
import com.rentedex.ctp.cluster.notification.NotificationListener;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.CacheMapChange;
import com.rentedex.ctp.common.cache.CacheObject;
import com.rentedex.ctp.common.cache.CacheSet;
import com.rentedex.ctp.common.cache.GroupCacheable;
import com.rentedex.ctp.common.cache.cluster.CacheNotification;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.datasource.CtpDynamicDataSource;
import com.rentedex.ctp.dubbo.RentedexRemoteRequest;
import com.rentedex.ctp.event.DistributedEventHandler;
import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.util.TextEncoder;
import com.rentedex.ctp.util.UUIDGenerator;

import io.lettuce.core.Consumer;
import io.lettuce.core.RedisBusyException;
import io.lettuce.core.RedisClient;
import io.lettuce.core.RedisFuture;
import io.lettuce.core.RedisURI;
import io.lettuce.core.StreamMessage;
import io.lettuce.core.XAddArgs;
import io.lettuce.core.XReadArgs;
import io.lettuce.core.api.async.RedisStreamAsyncCommands;
import io.lettuce.core.pubsub.RedisPubSubAdapter;
import io.lettuce.core.pubsub.StatefulRedisPubSubConnection;
import io.lettuce.core.pubsub.api.async.RedisPubSubAsyncCommands;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.springframework.data.redis.connection.MessageListener;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.session.SessionRepository;
import org.springframework.session.data.redis.RedisOperationsSessionRepository;
import org.springframework.session.web.http.CTPDelegatingFilterProxy;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

import redis.clients.jedis.JedisPoolConfig;

/**
 * 
 * 这是个管理Redis的管理类，里面管理多个JedisConnectionFactory
 * 1、默认的 DB 0 是用来存储缓存 Cache 的
 * 2、后续的的其他DB是用来存储其他功能相关的数据
 *  DB 1是用来存储Dubbo相关的数据
 *  DB 2是用来存储Stream 数据
 *  DB 3是用来存储应用配置相关的数据
 *  DB 4是提供给CAP使用的
 *  DB 5是用来存储消息中心数据
 *
 */
public class RedisHandler {
	
	private static Log log = CtpLogFactory.getLog(RedisHandler.class);
	
	/**
	 * Uses DB 0, because its factory never calls setDatabase. Keys are serialized as strings and
	 * values use the template's default serializer. Stays null when Redis is disabled or the
	 * connection probe fails.
	 */
	private static RedisTemplate redisTemplate = null;
	private static RedisTemplate configRedisTemplate = null;
	private static RedisTemplate dubboRedisTemplate = null;
	private static RedisTemplate messageRedisTemplate = null;
	
	/**
	 * Separate stream connections are needed because the subscriber issues XREADGROUP with
	 * block(0), which holds its connection while it waits; publishes on the same connection would
	 * queue behind it.
	 */
	private static RedisStreamAsyncCommands<String,Event> streamPubCommands = null;//addEvent
	private static RedisStreamAsyncCommands<String,Event> streamSubCommands = null;//Thread-listen
	
	/**
	 * Redis allows a connection in subscribed mode to send only subscribe-family commands, so
	 * publishing needs its own pub/sub connection.
	 */
	private static RedisPubSubAsyncCommands<String, RedisNotification> nPubCommands = null; //pub
	private static RedisPubSubAsyncCommands<String, RedisNotification> nSubCommands = null; //sub
	
	/**
	 * Set to true at the end of initialize when Redis is disabled and after a full successful
	 * setup. It is not set when the connection probe fails, so the next initializeIfNecessary call
	 * tries again. The event read loop also runs only while this is true.
	 */
	private static AtomicBoolean initialized = new AtomicBoolean(false);	
	
	/**
	 * Read at class load and read again inside initialize. It is turned off when the connection
	 * probe fails.
	 */
	private static boolean redisEnabled = "1".equals(SystemProperties.getInstance().getProperty("redis.enabled"));
	/**
	 * Used as a set: every value is true and only containsKey is consulted. Filled once from the
	 * conf/cache_readonly file.
	 */
	private static final Map<String, Boolean> readOnlyGoupNames = new ConcurrentHashMap<String, Boolean>();
	/**
	 * A non-null value on the current thread lifts the read-only rule for that thread only.
	 */
	private static final ThreadLocal<Boolean> forceSave = new ThreadLocal<Boolean>();

	/**
	 * A global switch that only activePublishCacheChange turns on; no method in this class turns
	 * it off again.
	 */
	private static boolean canPublishCacheChange = false;
	/**
	 * A null value means dispatch is allowed. stopDispatch stores false, and continueDispatch
	 * removes the value again.
	 */
	private static final ThreadLocal<Boolean> canDispatching = new ThreadLocal<Boolean>();
	
	/**
	 * Kept so buildSessionRepository can reuse the DB 0 connection factory.
	 */
	private static JedisConnectionFactory factory = null;
	
	/**
	 * Each cache key is built as prefix, group and name joined by colons. For example, group "sys"
	 * and name "users" give the hash key "Map:sys:users", the score key "ZSet:sys:users" and the
	 * counter key "Seq:sys:users".
	 */
	private static final String MAP_PREFIX = "Map";
	private static final String SET_PREFIX = "Set";
	private static final String ZSET_PREFIX = "ZSet";
	private static final String SEQ_PREFIX = "Seq";
	private static final String OBJECT_PREFIX = "Object";
	
	/**
	 * Registry of listeners per notification type, filled by register and invoked by handleNotify.
	 */
	private static final RedisNotificationListener notificationListener = new RedisNotificationListener();
	
	/**
	 * Each stream entry stores its event under this single field name, and the reader looks it up
	 * under the same name.
	 */
	private static final String MSG_KEY = "d";
	/**
	 * Passed as MAXLEN on every XADD, so the stream keeps about this many of the newest entries
	 * and drops older ones.
	 */
	private static final int MSG_MAX_LEN = 10000;
	
	/**
	 * Used as the stream consumer group name. It is also compared with each event's app id, so
	 * events published by the same module are skipped on receipt.
	 */
	public static final String APP_ID = SystemProperties.getInstance().getProperty("ctp.moduleName","4095");//模块名

	/**
	 * A fresh random value for each process start. It serves as the consumer name inside the group
	 * and stamps every outgoing notification, so a node can recognize and ignore its own
	 * notifications.
	 */
	private static final String ENDPOINT_ID = UUIDGenerator.getUUID();//服务启动时产生
	
	/**
	 * One stream key shared by every module; each module reads it through its own consumer group.
	 */
	private static final String STREAM_KEY = Event.class.getCanonicalName();
	

	
	/**
	 * Ten worker threads run the handling of both received events and received notifications.
	 */
	private static ExecutorService executorService = null;
	/**
	 * A single thread that runs the blocking stream read loop started by subRentedexEvent.
	 */
	private static ExecutorService subscribeService = null;
	/**
	 * Holds simple class names of event types whose request attributes travel with the event. The
	 * add methods are synchronized, but getNeedPassReqEvents returns this same set directly.
	 */
	private static Set<String> needPassReqEvents = new HashSet<String>();
	
	/**
	 * Runs only when the Redis flag is "1". It decodes the password, exports Dubbo settings as
	 * system properties, probes one connection and then builds the four templates. After that it
	 * loads the read-only groups, opens the Lettuce connections, creates the executors and
	 * subscribes to notifications.
	 */
	private static synchronized void initialize(){
		
		// initializeIfNecessary checks the flag without holding the lock, so it must be checked
		// again here under the lock.
		if(initialized.get()) return;
		
		redisEnabled = "1".equals(SystemProperties.getInstance().getProperty("redis.enabled"));		
		if(redisEnabled){
			
			String hostName = SystemProperties.getInstance().getProperty("redis.host", "127.0.0.1");
			int port = SystemProperties.getInstance().getIntegerProperty("redis.port", 6379);
			String password = SystemProperties.getInstance().getProperty("redis.password","");
			// The decoded password is used both for the system property and for every connection
			// factory below.
			password = TextEncoder.decode(password);
			
			
			// These system properties are set before the connection probe, so they remain set even
			// when the probe fails. The URL directs Dubbo to DB 1.
			System.setProperty("dubbo.redis.password", password);
			System.setProperty("dubbo.redis.url",  "redis://" + hostName + ":" + port + "?db.index=1");//指定默认的DB			
			
			// Any value other than "1" leaves only the "provider" filter in the chain; "1" adds
			// the "tracing" filter.
			String zipkinEnbaled = SystemProperties.getInstance().getProperty("ctp.zipkin.enabled", "0");
			if("1".equals(zipkinEnbaled)){
				System.setProperty("dubbo.provider.filter", "provider,tracing");
			}else{
			    System.setProperty("dubbo.provider.filter", "provider");
			}
			try {			
				factory = new JedisConnectionFactory();
				
				factory.setHostName(hostName);				
				factory.setPort(port);			
				factory.setPassword(password);
				
				factory.setUsePool(true);
				
				JedisPoolConfig poolConfig = new JedisPoolConfig();
				poolConfig.setMinIdle(5);//最小预留的空闲连接数量
				poolConfig.setMaxTotal(20);//最大连接数量
				factory.setPoolConfig(poolConfig);
				// afterPropertiesSet builds the pool from the settings above; getConnection cannot
				// be called before it.
				factory.afterPropertiesSet();	
				
				// The probe borrows one connection and always returns it in finally. A null or
				// closed connection counts as failure.
				RedisConnection conn = null;
				try{
					//控制连接是否正常
					conn = factory.getConnection();
					if(conn == null || conn.isClosed()){
						throw new Exception("Redis连接失败");
					}
				}finally{
					if(conn != null) conn.close();
				}
			} catch (Throwable t) {				
				log.error("初始化Redis连接失败，请检查您的redis配置是否正确 [" +t.getLocalizedMessage()+"]");
				
				redisEnabled = false;
				return;
			}
			
			//初始化RedisTemplate：默认DB 0存储缓存
			redisTemplate = new RedisTemplate();
			redisTemplate.setConnectionFactory(factory);
			redisTemplate.setKeySerializer(new StringRedisSerializer());
			redisTemplate.afterPropertiesSet();
			
			//初始化ConfigRedisTemplate：DB 3存储配置相关的数据
			JedisConnectionFactory configFactory = new JedisConnectionFactory();
			
			configFactory.setHostName(hostName);				
			configFactory.setPort(port);			
			configFactory.setPassword(password);
			
			configFactory.setUsePool(true);
			configFactory.setDatabase(3);//指定DB 3 来存储当前的数据
			
			JedisPoolConfig pConfig = new JedisPoolConfig();
			pConfig.setMinIdle(1);//最小预留的空闲连接数量
			pConfig.setMaxTotal(5);//最大连接数量
			configFactory.setPoolConfig(pConfig);
			configFactory.afterPropertiesSet();
			
			configRedisTemplate = new RedisTemplate();
			configRedisTemplate.setConnectionFactory(configFactory);
			configRedisTemplate.setKeySerializer(new StringRedisSerializer());
			configRedisTemplate.afterPropertiesSet();
			
			// Unlike the other templates, this one also serializes hash keys and hash values as
			// strings, so the hashes hold plain text.
			JedisConnectionFactory dubboFactory = new JedisConnectionFactory();
			dubboFactory.setHostName(hostName); 		
			dubboFactory.setPort(port);			
			dubboFactory.setPassword(password);
			
			dubboFactory.setUsePool(true);
			dubboFactory.setDatabase(1);//指定DB 1 来存储当前的数据
			
			JedisPoolConfig dConfig = new JedisPoolConfig();
			dConfig.setMinIdle(1);//最小预留的空闲连接数量
			dConfig.setMaxTotal(3);//最大连接数量
			dubboFactory.setPoolConfig(dConfig);
			dubboFactory.afterPropertiesSet();
			
			dubboRedisTemplate = new RedisTemplate();
			dubboRedisTemplate.setConnectionFactory(dubboFactory);
			StringRedisSerializer stringRedisSerializer = new StringRedisSerializer();
			dubboRedisTemplate.setKeySerializer(stringRedisSerializer);
			dubboRedisTemplate.setHashKeySerializer(stringRedisSerializer);
			dubboRedisTemplate.setHashValueSerializer(stringRedisSerializer);
			dubboRedisTemplate.afterPropertiesSet();
			
			// Serializes values as strings as well as keys, so only string values can be stored in
			// DB 5.
			JedisConnectionFactory messageFactory = new JedisConnectionFactory();
			messageFactory.setHostName(hostName); 		
			messageFactory.setPort(port);			
			messageFactory.setPassword(password);
			
			messageFactory.setUsePool(true);
			messageFactory.setDatabase(5);//指定DB 5 来存储当前Message Center的数据
			
			JedisPoolConfig mConfig = new JedisPoolConfig();
			mConfig.setMinIdle(1);//最小预留的空闲连接数量
			mConfig.setMaxTotal(3);//最大连接数量
			messageFactory.setPoolConfig(mConfig);
			messageFactory.afterPropertiesSet();
			
			messageRedisTemplate = new RedisTemplate();
			messageRedisTemplate.setConnectionFactory(messageFactory);
			StringRedisSerializer messageRedisSerializer = new StringRedisSerializer();
			messageRedisTemplate.setKeySerializer(messageRedisSerializer);
			messageRedisTemplate.setValueSerializer(messageRedisSerializer);
			messageRedisTemplate.afterPropertiesSet();
			initReadOnlyGroupNames();
			
			//初始化Stream Redis
			initStreamChannel(hostName,port,password);
			
			initAsynThreadForStream();
			
			//初始化通知消息订阅
			subAllNotifications();
			
		}else{
			log.warn(" ------------ 当前启动模式：普通模式（非微服务模式）------------");
		}
		// This is reached in both the enabled and the disabled branch, so a disabled setup is
		// never retried.
		initialized.set(true);
	}
	
	/**
	 * Initializes first so the set is in use only after setup has happened.
	 */
	public synchronized static void addNeedPassReqEvent(String eventName){
    	initializeIfNecessary();
    	needPassReqEvents.add(eventName);
    }
	
	public synchronized static void addNeedPassReqEvent(Set<String> eventNames){
    	initializeIfNecessary();
    	needPassReqEvents.addAll(eventNames);
    }    
    /**
     * Returns the live set rather than a copy, so changes made later are visible to callers.
     */
    public static Set<String> getNeedPassReqEvents(){    	  
    	return needPassReqEvents; 	  
	}
	
	private static void initAsynThreadForStream() {
		
		subscribeService = Executors.newSingleThreadExecutor();
		executorService = Executors.newFixedThreadPool(10);
	}

	/**
	 * Every connection comes from one client on DB 2. The database index affects only the stream
	 * key, because Redis pub/sub channels do not belong to any database.
	 */
	private static void initStreamChannel(String hostName,int port, String password) {
		
		RedisURI redisURI = RedisURI.create(hostName, port);
		redisURI.setPassword(password);
		redisURI.setDatabase(2);
		
		RedisClient client = RedisClient.create(redisURI);
		
		//Stream
		RedisRentedexEventCodec codec = new RedisRentedexEventCodec();
		streamPubCommands = client.connect(codec).async();
		streamSubCommands = client.connect(codec).async();
		
		//Notification
		RedisNotificationCodec nCodec = new RedisNotificationCodec();
		StatefulRedisPubSubConnection pubConnection = client.connectPubSub(nCodec);
		StatefulRedisPubSubConnection subConnection = client.connectPubSub(nCodec);
		
		// This handler serves only notifications; stream events go to the handler passed into
		// subRentedexEvent.
		final DistributedEventHandler handler = new DistributedEventHandler();
		subConnection.addListener(new RedisPubSubAdapter<String,RedisNotification>() {

			// A null message is ignored. A message carrying this process's endpoint id is dropped,
			// so a node does not handle its own notifications again.
			@Override
			public void message(String channel, RedisNotification message) {
				if(message == null){
					return;
				}
				//忽略本节点发出的通知
				if(ENDPOINT_ID.equals(message.getSource())){
					return;
				}				
				asynProcessEvent(handler, message);//处理消息
			}
		});
		nPubCommands = pubConnection.async();
		nSubCommands = subConnection.async();
		// Creating the group at the latest offset means it receives only entries added after
		// creation. Lettuce wraps server errors, so the cause must be checked. An existing group
		// (BUSYGROUP) arrives as RedisBusyException and is treated as normal.
		try {
			//创建分组: 为该应用创建消费组,如果消费组已存在则 Throw RedisBusyException			
			RedisFuture<String> groupCreateFuture = streamPubCommands.xgroupCreate(XReadArgs.StreamOffset.latest(STREAM_KEY), APP_ID);
			
			log.info("create Stream ["+STREAM_KEY+"].group["+APP_ID+"] Success "+ groupCreateFuture.get());
		} catch (Exception e) {
			
			if(e.getCause() instanceof RedisBusyException){
				log.warn("Stream ["+STREAM_KEY+"].group["+APP_ID+"] has exists! "+e.getLocalizedMessage());//正常异常
						
			}else{
			    // XGROUP CREATE without MKSTREAM fails when the stream key does not exist. Adding
			    // and then deleting a placeholder entry creates an empty stream, and the group
			    // creation is retried. If this also fails, the process exits.
			    try {
			        //如果有问题，试着重新创建
			        //1、添加空消息
			        RedisFuture<String> createChannelFuture = streamPubCommands.xadd(
			                STREAM_KEY, 
		                    new Object[] { "init", Event.EmptyEvent }
                        );
			        //2、删除空消息
			        streamPubCommands.xdel(STREAM_KEY, new String[]{createChannelFuture.get()});
			        // get() on the xadd future makes the add finish first, so the xdel and this
			        // retry run against a stream that exists.
			        RedisFuture<String> groupCreateFuture = streamPubCommands.xgroupCreate
			        (XReadArgs.StreamOffset.latest(STREAM_KEY ), APP_ID);
	                log.info("recreate Stream [" + STREAM_KEY + "].group[" + APP_ID + "] Success "+ groupCreateFuture.get());
            
                } catch (Exception e1) {
                    //重新创建的时候出现问题
                    log.error("recreate Stream [" + STREAM_KEY + "].group[" + APP_ID + " Fail ] "+e1.getLocalizedMessage());
                    System.exit(-1);
                }			    
			}
		}
	}
		
	/**
	 * Triggers initialization; returns null when Redis is disabled.
	 */
	public static RedisTemplate getConfigRedisTemplate(){
		initializeIfNecessary();
		return configRedisTemplate;
	}
	/**
	 * 用作Dubbo框架的缓存、注册以及配置用
	 */
	public static RedisTemplate getDubboRedisTemplate(){
		initializeIfNecessary();
		return dubboRedisTemplate;
	}
	/**
	 * 用作消息中心消息存储
	 */
	public static RedisTemplate getMessageRedisTemplate(){
		initializeIfNecessary();
		return messageRedisTemplate;
	}
	
	/**
	 * Uses the class's canonical name as the group name.
	 */
	public static boolean isReadOnly(Class clazz){
		return isReadOnly(clazz.getCanonicalName());
	}
	/**
	 * 判断是否需要只读
	 * 1、存在forceSave 不为只读，则返回false
	 * 2、匹配到的只读缓存名，则返回true
	 */
	public static boolean isReadOnly(String groupName){
		initializeIfNecessary();
		// Returns true only when the group is listed in cache_readonly and the current thread has
		// not set forceSave.
		return readOnlyGoupNames.containsKey(groupName) && forceSave.get() == null;
	}
	
	public static boolean isRedisEnabled(){
		initializeIfNecessary();
		return redisEnabled;
	}
	
	/**
	 * Reads one hash field. For group "sys", name "users" and key 7, this is the field 7 of
	 * "Map:sys:users"; a missing field gives null.
	 */
	public static<V extends Serializable, K extends Serializable> V get(String group, String name, K key) {
		return (V)redisTemplate.opsForHash().get(MAP_PREFIX+":"+group+":"+name, key);
	}
	
	/**
	 * Sends one HGET per key rather than a single multi-get. The LinkedHashMap keeps the callers'
	 * key order, and absent keys map to null.
	 */
	public static<V extends Serializable, K extends Serializable> Map<K, V> getAll(String group, String name, Collection<K> keys) {
		
		Map<K, V> map = new LinkedHashMap<K, V>();
		for(K k : keys){
			V aValue = (V)redisTemplate.opsForHash().get(MAP_PREFIX+":"+group+":"+name, k);
			map.put(k, aValue);
		}
		
		return map;
	}
	
	public static<K extends Serializable> boolean contains(String group, String name, K key) {
		return redisTemplate.opsForHash().hasKey(MAP_PREFIX+":"+group+":"+name, key);
	}
	
	public static Map toMap(String group, String name) {
		return redisTemplate.opsForHash().entries(MAP_PREFIX+":"+group+":"+name); 
	}
	
	public static<K extends Serializable> Set keySet(String group, String name) {
		return redisTemplate.opsForHash().keys(MAP_PREFIX+":"+group+":"+name);
	}
	
	public static<V extends Serializable> Collection values(String group, String name) {
		return redisTemplate.opsForHash().values(MAP_PREFIX+":"+group+":"+name);
	}
	
	/**
	 * Uses HLEN on the hash.
	 */
	public static int sizeOfMap(String group, String name) {
		return redisTemplate.opsForHash().size(MAP_PREFIX+":"+group+":"+name).intValue() ;
	}
	
	public static boolean isEmptyMap(String group, String name){
		return redisTemplate.opsForHash().size(MAP_PREFIX+":"+group+":"+name).longValue() == 0;
	}
	
	/**
	 * Writes to Redis first and then notifies. The notification carries the key but not the value.
	 */
	public static<K extends Serializable, V extends Serializable> void put(String group, String name, K key, V value) {
		redisTemplate.opsForHash().put(MAP_PREFIX+":"+group+":"+name, key, value);
		publishCacheChange(group, name, key, null, CacheNotification.Action.Put);
	}
	/**
	 * 增加一个值，zset key-sortkey-value, 利用zset 的有序特征来进行某些cachemap的实现
	 * @param group  用于cacheName 的组
	 * @param name   用于cacheName的 名字
	 * @param key    具体的 key地址
	 */
	public static<K extends Serializable> void zadd(String group, String name, K key) {
		// INCRBYFLOAT on the counter produces scores 1.0, 2.0, 3.0 and so on, so members sort by
		// insertion order. Re-adding a member gives it a new, higher score and moves it to the
		// end. No change notification is published for sorted-set operations.
		double sequence = redisTemplate.opsForValue().increment(SEQ_PREFIX+":"+group+":"+name,1.0);
		redisTemplate.opsForZSet().add(ZSET_PREFIX+":"+group+":"+name, key, sequence);
	}
	/**
	 * 删除一个值
	 * @param group
	 * @param name
	 * @param key
	 */
	public static<K extends Serializable> void zrem(String group, String name, K key) {
		redisTemplate.opsForZSet().remove(ZSET_PREFIX+":"+group+":"+name, key);
	}

	/**
	 * The array is passed through as the varargs parameter, so every element is removed as a
	 * separate member.
	 */
	public static<K extends Serializable> void zrem(String group, String name, Object[] key) {
        redisTemplate.opsForZSet().remove(ZSET_PREFIX+":"+group+":"+name, key);
    }
	
    /**
     * 删除名字里面的值
     * 
     * @param group
     * @param name
     */
    public static<K extends Serializable> void zrem(String group, String name) {
        // Removes every member by rank, but the counter key is left alone, so new scores continue
        // from the last value.
        redisTemplate.opsForZSet().removeRange( ZSET_PREFIX + ":" + group + ":" + name,0, -1);
    }

    /**
     * Members come back in ascending score order, which is their last add order.
     */
    public static Set zkeys(String group, String name) {
        // 0 到 -1 表示取全部成员
        return redisTemplate.opsForZSet().range(ZSET_PREFIX + ":" + group + ":" + name,0, -1);
    }
	
    /**
     * 批量放入多个值
     * @param group
     * @param name
     * @param map
     */
	public static<K extends Serializable, V extends Serializable> void putAll(String group, String name, Map<? extends K, ? extends V> map) {
		// The notification carries a HashSet copy of the keys in its value field; the values
		// themselves are not sent.
		redisTemplate.opsForHash().putAll(MAP_PREFIX+":"+group+":"+name, map);
		publishCacheChange(group, name, null, new HashSet<K>(map.keySet()), CacheNotification.Action.PutAll);
	}
	
	/**
	 * 批量替换多个值
	 * @param group
	 * @param name
	 * @param map
	 */
	@SuppressWarnings("unchecked")
	public static<K extends Serializable, V extends Serializable> void replaceAll(String group, String name, Map<? extends K, ? extends V> map) {
		// Writes with the same HSET-all as putAll and deletes no existing fields; only the action
		// code sent differs from putAll.
		redisTemplate.opsForHash().putAll(MAP_PREFIX+":"+group+":"+name, map);
		publishCacheChange(group, name, null, new HashSet<K>(map.keySet()), CacheNotification.Action.ReplaceAll);
	}
	
	public static<V extends Serializable, K extends Serializable> void remove(String group, String name, K key) {
		
		redisTemplate.opsForHash().delete(MAP_PREFIX+":"+group+":"+name, key);
		publishCacheChange(group, name, key, null, CacheNotification.Action.Remove);
	}
	
	/**
	 * Deletes the whole hash. The matching sorted-set and counter keys are not touched.
	 */
	public static void clear(String group, String name) {
		redisTemplate.delete(MAP_PREFIX+":"+group+":"+name);
		publishCacheChange(group, name, null, null, CacheNotification.Action.Clear);		
	}
	
	/**
	 * Sends one HDEL per key, then one RemoveAll notification that carries a copy of the keys.
	 */
	public static<K extends Serializable> void removeAll(String group, String name, Collection<K> keys) {
		for(K key : keys){
			redisTemplate.opsForHash().delete(MAP_PREFIX+":"+group+":"+name, key);
		}
		publishCacheChange(group, name, null, new HashSet<K>(keys), CacheNotification.Action.RemoveAll);
		
	}
	
	/**
	 * The stored object itself goes into the notification's key field.
	 */
	public static<E extends Serializable> void setObject(String group, String name, E o) {
		redisTemplate.opsForValue().set(OBJECT_PREFIX+":"+group+":"+name, o);
		publishCacheChange(group, name, o, null, CacheNotification.Action.Set);
	}
	
	public static void clearObject(String group, String name) {
		redisTemplate.delete(OBJECT_PREFIX+":"+group+":"+name);
		publishCacheChange(group, name, null, null, CacheNotification.Action.Clear);
	}
	
	public static<E extends Serializable> void add(String group, String name, E o) {
		redisTemplate.opsForSet().add(SET_PREFIX+":"+group+":"+name, o);
		publishCacheChange(group, name, o, null, CacheNotification.Action.Add);
	}
	
	public static<E extends Serializable> void removeSet(String group, String name, E o) {
		redisTemplate.opsForSet().remove(SET_PREFIX+":"+group+":"+name, o);
		publishCacheChange(group, name, o, null, CacheNotification.Action.Remove);		
	}
	
	/**
	 * Sends one SADD per element. The collection is sent as the notification value without copying
	 * and is cast to Serializable.
	 */
	public static<E extends Serializable> void addAll(String group, String name, Collection<? extends E> c) {
		for(E e: c){
			redisTemplate.opsForSet().add(SET_PREFIX+":"+group+":"+name, e);
		}
		publishCacheChange(group, name, null, c, CacheNotification.Action.AddAll);		
	}
	
	/**
	 * Delegates to addAll, so existing members remain and the notification's action is AddAll.
	 */
	public static<E extends Serializable> void replaceAllSet(String group, String name, Collection<? extends E> c) {
		addAll(group, name, c);		
	}
	
	public static<E extends Serializable> void removeAllSet(String group, String name, Collection<? extends E> c) {
		for(E e : c){
			redisTemplate.opsForSet().remove(SET_PREFIX+":"+group+":"+name, e);
		}
		publishCacheChange(group, name, null, c, CacheNotification.Action.RemoveAll);
	}
	
	public static void clearSet(String group, String name) {
		redisTemplate.delete(SET_PREFIX+":"+group+":"+name);
		publishCacheChange(group, name, null, null, CacheNotification.Action.Clear);
	}
	
	/**
	 * Lets the current thread write past read-only rules and suspends dispatch while the local
	 * cache is filled from Redis. finally removes forceSave unconditionally, which also clears a
	 * stopCacheReadOnly set earlier on this thread.
	 */
	public static void initCacheFromRedis(GroupCacheable cache){
		try{
			forceSave.set(true);
			
			//加载期间停止分发
			stopDispatch();

			if(cache instanceof CacheMap){
				loadCacheMapFromRedis((CacheMap) cache);
			}else if(cache instanceof CacheSet){
				loadCacheSetFromRedis((CacheSet) cache);
			}else if(cache instanceof CacheObject){
				loadCacheObjectFromRedis((CacheObject) cache);
			}
		}finally{
			forceSave.remove();
			continueDispatch();
		}		
	}

	public static<K> Serializable getMapItemValueFromRedis(CacheMap cacheMap, K key) {
		String cacheKey = MAP_PREFIX+":"+cacheMap.getGroup()+":"+cacheMap.getName();
		return (Serializable)redisTemplate.opsForHash().get(cacheKey, key);
	}
	
	private static void loadCacheMapFromRedis(CacheMap cacheMap){
	    // Linked maps are rebuilt in sorted-set order, taking each value from the hash. A key
	    // found in the sorted set but not in the hash is put with a null value. CacheMap types
	    // that are neither of these two get nothing.
	    if(cacheMap instanceof RedisLinkedCacheMap){
	        String cacheKey = MAP_PREFIX + ":" + cacheMap.getGroup() + ":" + cacheMap.getName();
	        Set keys = RedisHandler.zkeys(cacheMap.getGroup(),cacheMap.getName());
	        Map dataMap = redisTemplate.opsForHash().entries(cacheKey);
	        for(Object k : keys){
	            cacheMap.put((Serializable)k, (Serializable)dataMap.get(k));
	        }
	    }else if(cacheMap instanceof RedisCacheMap){
			// A plain Redis map is bulk-loaded from HGETALL, so no ordering is applied.
			String key = MAP_PREFIX+":"+cacheMap.getGroup()+":"+cacheMap.getName();
			Map dataMap = redisTemplate.opsForHash().entries(key);
			cacheMap.putAll(dataMap);
		}
	}
	
	private static void loadCacheSetFromRedis(CacheSet cacheSet){
		if(cacheSet instanceof RedisCacheSet){
			String key = SET_PREFIX+":"+cacheSet.getGroup()+":"+cacheSet.getName();
			Set dataSet = redisTemplate.opsForSet().members(key);
			cacheSet.addAll(dataSet);
		}		
	}
	
	private static void loadCacheObjectFromRedis(CacheObject cacheObject){
		// Sets the value even when the Redis key is missing, in which case the value is null.
		if(cacheObject instanceof RedisCacheObject){
        	cacheObject.set((Serializable) 
        			redisTemplate.opsForValue().get(OBJECT_PREFIX+":"+cacheObject.getGroup()+":"+cacheObject.getName()));
		}
	}
	
	
	/**
	 * Puts each entry back into the same map with its current value, so every key goes through put
	 * again.
	 */
	public static void initDataFromCache(CacheMap cacheMap){
		for(Object key : cacheMap.keySet()){
			cacheMap.put((Serializable)key, cacheMap.get((Serializable)key));
		}
	}
	
	private static void initReadOnlyGroupNames(){
		// Looks for the file base folder/conf/cache_readonly. Without that file, no group is
		// read-only.
		File readOnlyConfigFile = new File(SystemEnvironment.getBaseFolder() + File.separator + "conf", "cache_readonly");
		if(readOnlyConfigFile.exists()){//只有配置文件存在时，其中列出的缓存组才为只读
			List<String> groupNameList = loadGroupNamesFromFile(readOnlyConfigFile);
			for(String groupName : groupNameList){
				readOnlyGoupNames.put(groupName, true);
			}
		}
	}
	
	/**
	 * Reads the file as UTF-8, one group name per line, trimmed and with blank lines skipped. On a
	 * read error the stack trace is printed and the names read so far are returned.
	 */
	private static List<String> loadGroupNamesFromFile(File file){
		List<String> groupNames = new ArrayList<String>();
		
		InputStream in = null;
		BufferedReader reader = null;
		try {
			in = new FileInputStream(file);
			if(in != null){				
				String line = null;
				reader = new BufferedReader(new InputStreamReader(in, "UTF-8")); 
		        while((line=reader.readLine()) != null){
		        	line = line.trim();
		        	if(line.isEmpty()){
		        		continue;
		        	}
		        	groupNames.add(line);
		        }
			}		
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(reader!=null){
				try{	        	
					reader.close();
				}catch(Exception ee){					
				}
			}
			if(in != null){
				try{
					in.close();
				}catch(Exception e){					
				}
			}
		}
		
		return groupNames;
	}
	
	private static void publishCacheChange(String group, String name, Serializable key, Collection keys, CacheNotification.Action action){
		
		// Nothing is sent until activePublishCacheChange has run, so writes before that stay
		// silent.
		if(!canPublishCacheChange) return;
		
		CacheNotification notification = new CacheNotification();
		notification.setGroup(group);
		notification.setCacheName(name);
		notification.setKey(key);
		notification.setValue((Serializable)keys);
		// The action travels as its enum ordinal, so both sides must have the enum constants in
		// the same order.
		notification.setAction(action.ordinal());
		
		Notification n = new Notification();
		n.setType(NotificationType.CacheChanged);
		n.setContent(notification);
		
		pubNotification(n);
	}
	
	public static void publishMapChange(String group, String name, Serializable key, Serializable updateKey, 
			CacheNotification.Action action, Serializable content){
		
		if(!canPublishCacheChange) return;
		
		CacheNotification notification = new CacheNotification();
		notification.setGroup(group);
		notification.setCacheName(name);
		notification.setKey(key);
		CacheMapChange cacheMapChange = new CacheMapChange(name, key, updateKey, action, content);
		notification.setValue(cacheMapChange);
		notification.setAction(action.ordinal());
		// The mapUpdate flag and the CacheMapChange value are the two fields that mark this as a
		// map update rather than a general change.
		notification.setMapUpdate(true);
		
		Notification n = new Notification();
		n.setType(NotificationType.CacheChanged);
		n.setContent(notification);
		
		pubNotification(n);
		
	}
	
	/**
	 * 发布分布式事件
	 * @param event 事件
	 */
	public static void pubRentedexEvent(Event event) {
		
		try{
			// Attaches the session id from the thread context so the receiving side can look up
			// the same session.
			HttpSession session = (HttpSession)AppContext.getThreadContext("THREAD_CONTEXT_SESSION_KEY");
			if(session!=null) {
				event.setSessionId(session.getId());
			}		
			
			if(needPassRequestAttributes(event)){				
				HttpServletRequest request = AppContext.getRawRequest();
				if(request != null){
					Enumeration<String> pNames = request.getAttributeNames();
					if(pNames!=null && pNames.hasMoreElements()){
						Map<String, Object> requestAttributesMap = new ConcurrentHashMap<String, Object>();
						while(pNames.hasMoreElements()){
							String paramName = pNames.nextElement();
							// Only attributes whose names start with neither "org." nor "com." are
							// copied. The map is attached only when at least one attribute
							// remains.
							if(paramName.startsWith("org.") || paramName.startsWith("com.")){
								continue;
							}
							requestAttributesMap.put(paramName, request.getAttribute(paramName));
						}
						if(requestAttributesMap.size()>0){
							event.setRequestAttributesMap(requestAttributesMap);
						}
					}
				}
			}
			// The async XADD is not awaited, so a failure reported by the server does not reach
			// the catch below. Only exceptions thrown while building or sending the event are
			// logged.
			streamPubCommands.xadd(STREAM_KEY, XAddArgs.Builder.maxlen(MSG_MAX_LEN), new Object[]{MSG_KEY,event});
		
		} catch (Throwable e) {
			
			log.error("发送分布式事件出错", e);
		}
	}
	
	/**
	 * 判断该事件是否需要传递会话请求
	 * @param event
	 * @return
	 */
	private static boolean needPassRequestAttributes(Event event) {
		// Matches on the simple class name, so event classes with the same simple name in
		// different packages are treated alike.
		String eventName = event.getClass().getSimpleName();
		return needPassReqEvents.contains(eventName);
	}

	/**
	 * 向指定的channel 发布消息
	 * @param channelName
	 * @param eventObj
	 */
	public static void pubEvent(String channelName, Serializable eventObj) {
		// Publishes on the DB 0 connection through Spring's template, with the value serializer of
		// redisTemplate. Unlike pubNotification, it adds no endpoint id.
		redisTemplate.convertAndSend(channelName, eventObj);
	}
	/**
	 * 发布通知
	 * @param notification
	 */
	public static void pubNotification(Notification notification) {

		// The channel name is the notification type's name, and the payload is wrapped with this
		// process's endpoint id so the sender's own listener skips it.
		if(notification == null) return;		
		nPubCommands.publish(
			notification.getType().name(), 
			new RedisNotification(notification, ENDPOINT_ID));
	}
	
	/**
	 * 订阅所有类型的通知
	 */
	private static void subAllNotifications() {
		
		if(!redisEnabled) return;
		
		try{
			// Subscribes to one channel for every NotificationType constant. The async subscribe
			// is not awaited, so a failure that arrives later is not caught here.
			NotificationType[] nTypes = NotificationType.class.getEnumConstants();
			String[] channels = new String[nTypes.length];
			for(int i = 0; i< nTypes.length; i++){
				channels[i] = nTypes[i].name();
			}
			log.info(" 从Redis订阅Notification消息...");
			nSubCommands.subscribe(channels);

		}catch(Throwable t){
			log.error(" 从Redis订阅Notification消息失败", t);
		}
	}
	
	/**
	 * 订阅分布式事件
	 * @param handler
	 */
	public static void subRentedexEvent(final DistributedEventHandler handler) {
		
		// Returns quietly when Redis is disabled, in which case subscribeService was never
		// created.
		if(!redisEnabled) return;
		
		try{
			// Each call queues another read loop on the single thread. A second loop cannot start
			// while the first keeps running, and the first runs while initialized is true.
			subscribeService.execute(new Runnable(){
				@Override
				public void run() {
					log.info(" 从Redis订阅Event消息 ...");
					while(initialized.get()){							
						// block(0) waits with no time limit, and count(1) fetches one entry at a
						// time. noack keeps entries out of the pending list. The lastConsumed
						// offset asks for new entries, and the group gives each one to only one
						// consumer, so one process of a module receives each event.
						RedisFuture<List<StreamMessage<String,Event>>> future = streamSubCommands.xreadgroup(
							Consumer.from(APP_ID,ENDPOINT_ID), 
							XReadArgs.Builder.block(0).count(1).noack(true),//阻塞,1条	, 不需要手动调用 xack执行确认消息
							XReadArgs.StreamOffset.lastConsumed(STREAM_KEY)//从上次读取的最后一条消息开始						
						);

						try{
							for(StreamMessage<String,Event> sMsg : future.get()){
								Event event = sMsg.getBody().get(MSG_KEY);
								// Skips entries with no event under the field key, and events sent
								// by this same module.
								if(event == null || APP_ID.equals(event.getAppId())){//同一个服务内的不处理
									continue;
								}
								asynProcessEvent(handler, event);			
							}
						} catch (InterruptedException e) {
							log.error("receive event error ",e);
						} catch (ExecutionException e) {
							log.error("receive event error ",e);
						} catch (Throwable t){
							log.error("receive event error "+t.getLocalizedMessage());
						}
					}
				}
			});
			
		} catch(Throwable t){
			log.error(" 从Redis订阅Event消息失败",t);
		}
	}
	
	/**
	 * Pool threads are reused, so the user, session and request values put into the thread context
	 * must be removed in finally; otherwise the next task on that thread would see them.
	 */
	private static void asynProcessEvent(final DistributedEventHandler handler, final Event event){		
		executorService.execute(new Runnable(){
			@Override
			public void run() {
				
				User currentUser = null;
				try{
				    //将事件携带的当前用户放入线程上下文
					currentUser = event.getCurrentUser();
					if(currentUser!=null){
						AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", event.getCurrentUser());
					}
					
					//将会话id 传递给事件处理方
					String sessionId = event.getSessionId();
					if(sessionId != null){
						// The session is looked up by id through the session filter, so the
						// handler works on the same session as the request that sent the event.
						AppContext.putThreadContext("THREAD_CONTEXT_SESSION_KEY", CTPDelegatingFilterProxy.getSession(sessionId));		
					}

					//将请求属性放入线程上下文
					Map<String,Object> attributesMap = event.getRequestAttributesMap();
					if(attributesMap != null){//表明需要传递请求相关的数据信息
						AppContext.putThreadContext("THREAD_CONTEXT_REQUEST_KEY", new RentedexRemoteRequest(attributesMap));
					}
					// 清空数据源,以便获取新的数据库连接
					CtpDynamicDataSource.clearAll();					
					handler.fireEvent(event);
				}catch(Throwable t){
					log.error(" error ",t);
				} finally{
					
					// The user key is removed only if this task set it.
					if(currentUser!=null){
						AppContext.removeThreadContext("SESSION_CONTEXT_USERINFO_KEY");
					}
					//将会话内的最新保存
					HttpSession httpSession = (HttpSession)AppContext.getThreadContext("THREAD_CONTEXT_SESSION_KEY");
					if(httpSession != null) {
						CTPDelegatingFilterProxy.saveSession(httpSession);
						AppContext.removeThreadContext("THREAD_CONTEXT_SESSION_KEY");
					}
					//将请求内容删除
					AppContext.removeThreadContext("THREAD_CONTEXT_REQUEST_KEY");
				}
			}
		});
	}
	
	/**
	 * Notifications run on the same pool as events but without any thread-context setup.
	 */
	private static void asynProcessEvent(final DistributedEventHandler handler, final RedisNotification redisNotification){
		executorService.execute(new Runnable(){
			@Override
			public void run() {
				try {
					handler.handleRedisNotification(redisNotification);
				}catch (Throwable t) {
					log.error("error ",t);
				}				
			}
		});
	}
	
	/**
	 * 订阅指定的channel
	 * @param listener
	 * @param channel
	 * @param isPattern
	 */
	public static void subEvent(final MessageListener listener, String channel, boolean isPattern) {
				
		// Empty or null channel names are ignored; otherwise the name is wrapped in a one-element
		// set.
		if(StringUtils.isEmpty(channel)) return;
		
		Set<String> channelSet = new HashSet<String>();
		channelSet.add(channel);
		
		subEvent(listener, channelSet, isPattern);
	}
	
	/**
	 * 订阅指定的channels
	 * @param listener
	 * @param channels
	 * @param isPattern
	 */
	public static void subEvent(final MessageListener listener, Set<String> channels, final boolean isPattern) {
		
		// Spring's subscribe blocks the calling thread until unsubscribe, so each call starts a
		// new thread and keeps one pooled DB 0 connection for as long as the subscription lasts.
		// getBytes uses the platform default charset.
		if(CollectionUtils.isEmpty(channels)) return;
		
		final byte[][] channelBytes = new byte[channels.size()][];
		int inex = 0;
		for(String channel : channels){
			channelBytes[inex++] = channel.getBytes();
		}		
		new Thread(new Runnable(){
			@Override
			public void run() {
				if(isPattern){
					redisTemplate.getConnectionFactory().getConnection().pSubscribe(listener, channelBytes);
				}else{
					redisTemplate.getConnectionFactory().getConnection().subscribe(listener, channelBytes);
				}
			}
		}).start();
		
	}
	
	public static RedisSerializer getValueSerializer() {
		return redisTemplate.getValueSerializer();
	}
	
	public static SessionRepository buildSessionRepository() {	
		// Returns null when Redis is disabled or its setup failed, because the factory was never
		// assigned.
		RedisOperationsSessionRepository repository = null;
		if(factory != null) {
			repository = new RedisOperationsSessionRepository(factory);//工厂对象不存在，就返回null
		}
		return repository;
	}
		
	/**
	 * Affects only the current thread; continueDispatch must run on the same thread to undo it.
	 */
	public static void stopDispatch(){
		canDispatching.set(false);
	}
	
	public static void continueDispatch(){
		canDispatching.remove();
	}
	
	/**
	 * Pairs with recoverCacheReadonly on the same thread; while set, isReadOnly returns false for
	 * every group.
	 */
	public static void stopCacheReadOnly(){
		forceSave.set(true);
	}
	
	public static void recoverCacheReadonly(){
		forceSave.remove();
	}
	
	public static boolean canDispatch(){
		return canDispatching.get() == null;//只有canDispatching == null 才可以进行分发
	}

	public static void activePublishCacheChange(){
		canPublishCacheChange = true;
	}
	
	public static void register(NotificationType type, NotificationListener listener){
		if(listener == null) return;
		// Listeners are kept per type in the shared registry, and a null listener is ignored.
		notificationListener.register(type, listener);
	}
	
	/**
	 * Passes the notification to the listeners registered for its type.
	 */
	public static void handleNotify(Notification n){
		notificationListener.handleNotify(n.getType(), n);
	}
	
	/**
	 * Returns null when Redis is disabled. Otherwise it builds the settings from the same
	 * properties, pointing at DB 4, with the password as read from the properties.
	 */
	public static RedisConfig getRedisConfigForCAP(){
		initializeIfNecessary();
		RedisConfig redisConfig = null;
		if(redisEnabled){
			String hostName = SystemProperties.getInstance().getProperty("redis.host", "127.0.0.1");
			int port = SystemProperties.getInstance().getIntegerProperty("redis.port", 6379);
			String password = SystemProperties.getInstance().getProperty("redis.password","");
			
			redisConfig = new RedisConfig();
			redisConfig.setIpAddress(hostName);
			redisConfig.setPassword(password);
			redisConfig.setPort(port);
			redisConfig.setDbIndex(4);
		}
		
		return redisConfig;
		
	}
	
	/**
	 * The unlocked check avoids synchronizing on every call; initialize checks the flag again
	 * under the class lock.
	 */
	public static void initializeIfNecessary(){
		if(!initialized.get()){
			initialize();
		}
	}
}
