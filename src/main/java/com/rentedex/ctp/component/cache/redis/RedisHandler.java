/*
 * Lazily builds one shared Redis template, either single-node or cluster, from system properties
 * that may first be filled from a Nacos "REDIS" config item, and uses it to carry cluster
 * notifications between processes. Every public entry point funnels through initializeIfNecessary
 * into the synchronized initialize, which picks the mode, builds the connection factory and
 * template, starts one background subscriber thread, and may flush Redis when this node is the
 * main one and is alone. Published notifications use the FST-serialized type name as channel and
 * carry this process's endpoint id, so the subscriber can skip its own messages before passing the
 * rest to the shared listener. The mode flags, template and cluster settings are static fields
 * written only during initialization and read by every other method.
 */
package com.rentedex.ctp.component.cache.redis;

import com.google.common.collect.Lists;
import com.rentedex.cloud.nacos.client.MultiTenantConfClient;
import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.cluster.NodeManager;
import com.rentedex.ctp.cluster.notification.Notification;
import com.rentedex.ctp.cluster.notification.NotificationListener;
import com.rentedex.ctp.cluster.notification.NotificationScope;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.CTPConcurrentHashMap;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.cache.redis.RedisNotification;
import com.rentedex.ctp.common.cache.redis.RedisNotificationListener;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.util.SerializableUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.TextEncoder;
import com.rentedex.ctp.util.UUIDGenerator;
import com.rentedex.ctp.util.concurrent.ExecutorServiceFactory;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.logging.Log;
import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.MessageListener;
import org.springframework.data.redis.connection.RedisClusterConfiguration;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.RedisNode;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.session.SessionRepository;
import org.springframework.session.data.redis.RedisOperationsSessionRepository;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.exceptions.JedisException;

public class RedisHandler {

	private static Log log = CtpLogFactory.getLog(RedisHandler.class);

	/**
	 * Stays null until initCluster or initSingle builds it; it is assigned before the connection
	 * test, so it can be set while redisEnabled ends up false.
	 */
	private static RedisTemplate<String, String> redisTemplate = null;

	/**
	 * Set only when redis.enabled is configured or outside suite deploy mode, so otherwise each
	 * initializeIfNecessary call runs initialize again.
	 */
	private static volatile AtomicBoolean initialized = new AtomicBoolean(false);

	/**
	 * True when redis.enabled is 1 or 2, or outside suite deploy mode; reset to false when
	 * building or testing the connection fails.
	 */
	private static boolean redisEnabled;

	private static boolean isCluster;

	/**
	 * Only the keys matter: isReadOnly checks a group name by exact match and ignores the Boolean
	 * value.
	 */
	private static final Map<String, Boolean> readOnlyGoupNames = new ConcurrentHashMap<String, Boolean>();
	
	private static final String MSG_KEY = "d";

	private static final int MSG_MAX_LEN = 10000;

	public static final String APP_ID = SystemProperties.getInstance().getProperty("ctp.moduleName", "4095");

	/**
	 * Random per-process id stamped as the source of published notifications so the subscriber in
	 * the same process can recognise its own messages.
	 */
	private static final String ENDPOINT_ID = UUIDGenerator.getUUID();

	/**
	 * Shared dispatcher: register adds listeners to it and the subscriber thread hands each
	 * accepted notification to it.
	 */
	public static final RedisNotificationListener notificationListener = new RedisNotificationListener();

	/**
	 * Kept only in cluster mode so flushOnAllNodes can open a direct connection to each configured
	 * node with the same password.
	 */
	private static RedisClusterConfiguration clusterConfiguration = null;

	private static String clusterPassword = null;

	public static RedisTemplate<String, String> getRedisTemplate() {
		// Triggers initialization on first use, but can still return null when Redis is disabled
		// or the factory could not be built.
		if(redisTemplate == null) {
			initializeIfNecessary();
		}
    	return redisTemplate;
	}

	/**
	 * initialize this redis handler.
	 */
	private static synchronized void initialize() {
		// Re-checked under the lock, because several threads may pass the unsynchronized check in
		// initializeIfNecessary at once.
		if (initialized.get()) {
			return;
		}
		// Example: 1 selects single-node, 2 selects cluster; 0 or any other value leaves Redis off
		// unless the suite check below turns it on.
		int enabled = SystemProperties.getInstance().getIntegerProperty("redis.enabled", 0);
		redisEnabled = enabled == 1 || enabled == 2;
		// This local shadows the static field; the rest of the method reads the local copy.
		boolean isCluster = enabled == 2;
		RedisHandler.isCluster = isCluster;
		//非单体redis 检查是否有微服务redis相关配置
		if (!redisEnabled) {
			// Outside suite deploy mode Redis is turned on even without redis.enabled, and then
			// always in single-node mode since isCluster stays false.
			redisEnabled = !SystemEnvironment.isSuitDeployMode();
		}
		if (redisEnabled) {
			if (!SystemEnvironment.isSuitDeployMode()) {
				// Nacos values overwrite redis.host, redis.port and redis.password before
				// initSingle reads them; initCluster reads the redis.cluster.* keys, so this only
				// affects single-node mode.
				setRedis2SysByNacos();
			}
			if (isCluster) {
				log.info(" ------------ 当前启动模式：Redis集群模式------------");
				initCluster();
			} else {
				log.info(" ------------ 当前启动模式：Redis单节点模式------------");
				initSingle();
			}
		} else {
			log.warn(" ------------ 当前启动模式：普通模式（非微服务模式）------------");
		}
		//只有配置了redis.enabled或非套件部署模式时才标记为已初始化
		if(SystemProperties.getInstance().getProperty("redis.enabled")!=null || !SystemEnvironment.isSuitDeployMode()) {
			log.info("==========initialized.set(true)===========");
			initialized.set(true);
		}
		//在 Redis初始化完成后，订阅所有消息类型
		subAllNotifications();
		if (redisEnabled) {
			boolean hasOtherNode = NodeManager.isOtherNodeExist();
			boolean main = ClusterConfigBean.getInstance().isClusterMain();
			// Flushing only when this node is main and no other node exists keeps data a running
			// peer still uses; the flush happens when cache.flushDB is true (the default) or the
			// key rentedex::flushDB exists.
			if (!hasOtherNode && main) {
				boolean alwaysFlushDB = SystemProperties.getInstance().getProperty("cache.flushDB", "true").equalsIgnoreCase("true");
				boolean flushDBFlag = getRedisTemplate().hasKey("rentedex::flushDB");
				if (alwaysFlushDB || flushDBFlag) {
					// Cluster mode runs FLUSHALL on every configured node through its own pool;
					// single-node mode clears only the configured database index.
					if (isCluster) {
						flushOnAllNodes();
					} else {
						flushDb();
					}
				}
			} else {

				log.info("[flushAll] Not execute because " + (hasOtherNode ? "[HasOther Node]" : "") + "," + (main ? "Master Node" : "Slave Node"));
			}
		}
		// Thrown after the initialized flag may already be set, in which case later calls return
		// early instead of throwing again.
		if (!redisEnabled && ClusterConfigBean.getInstance().isClusterEnabled()) {
			throw new RuntimeException("cluster environment must config redis info!");
		}
	}

	private static void flushOnAllNodes() {
		Set<RedisNode> clusterNodes = clusterConfiguration.getClusterNodes();
		clusterNodes.stream().forEach(RedisHandler::flushOnNode);
	}

	/**
	 * A pool limited to one connection, a 10 second wait and a 30 second timeout; a JedisException
	 * is logged only at debug level so the remaining nodes are still flushed, and the pool is
	 * closed in every case.
	 */
	private static void flushOnNode(RedisNode node) {
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxIdle(1);
		config.setMaxTotal(1);
		config.setMaxWaitMillis(1000 * 10);
		JedisPool fPool = new JedisPool(config, node.getHost(), node.getPort(), 30000, clusterPassword);
		try {
			log.info("[flushAll]Flush Redis Data on [" + node.getHost() + ":" + node.getPort() + "]");
			try (Jedis resource = fPool.getResource()) {
				resource.flushAll();
			} catch (JedisException exception) {
				if (log.isDebugEnabled()) {
					log.debug(exception.getMessage());
				}
			}
		} finally {
			fPool.close();
		}
	}

	/**
	 * Reads redis.cluster.address1 through redis.cluster.address17, skipping blank entries.
	 * Example: "nodeA:7000" becomes host nodeA, port 7000. Parsing runs before the try, so a
	 * malformed entry propagates out of initialize instead of disabling Redis.
	 */
	private static void initCluster() {
		String password = SystemProperties.getInstance().getProperty("redis.cluster.password", "");
		// 解码配置中的密码
		password = TextEncoder.decode(password);
		RedisClusterConfiguration cluster = new RedisClusterConfiguration();
		for (int i = 1; i < 18; i++) {
			String address = SystemProperties.getInstance().getProperty("redis.cluster.address" + i, "");
			if (StringUtils.trimToNull(address) != null) {
				String[] split = address.split(":");
				cluster.clusterNode(new RedisNode(split[0], Integer.valueOf(split[1])));
			}
		}
		try {
			// At least 5 idle and at most 50 connections; a caller waits up to five minutes for a
			// free one.
			JedisPoolConfig p = new JedisPoolConfig();
			p.setMinIdle(5);
			p.setMaxTotal(50);
			p.setMaxWaitMillis(1000 * 60 * 5);

			CTPJedisConnectionFactory jCF = new CTPJedisConnectionFactory(cluster);
			jCF.setPassword(password);
			jCF.setUsePool(true);
			jCF.setTimeout(30000);
			jCF.setPoolConfig(p);
			// The factory must be initialised this way before any connection is requested from it.
			jCF.afterPropertiesSet();

			RedisTemplate redisTemplate = new RedisTemplate();
			redisTemplate.setConnectionFactory(jCF);
			// Keys and values both go through the string serializer, so values stored via this
			// template are plain strings; getValueSerializer exposes this serializer.
			redisTemplate.setKeySerializer(new StringRedisSerializer());
			redisTemplate.setValueSerializer(new StringRedisSerializer());
			redisTemplate.afterPropertiesSet();
			RedisHandler.redisTemplate = redisTemplate;
			//记录下集群的配置信息
			clusterConfiguration = cluster;
			clusterPassword = password;

			//测试连接
			RedisConnection conn = null;
			// A connection is opened and closed at once only as a check; any failure reaches the
			// catch, which disables Redis rather than failing startup.
			try {
				conn = jCF.getClusterConnection();
				if (conn == null || conn.isClosed()) {
					throw new Exception("Redis连接失败");
				}
			} finally {
				if (conn != null) conn.close();
			}
		} catch (Throwable t) {
			log.error("初始化Redis连接失败，请检查您的redis集群配置", t);
			redisEnabled = false;
		}
	}

	private static void initSingle() {
		String hostName = SystemProperties.getInstance().getProperty("redis.host", "127.0.0.1");
		int port = SystemProperties.getInstance().getIntegerProperty("redis.port", 6379);
		String password = SystemProperties.getInstance().getProperty("redis.password", "");
		String db = SystemProperties.getInstance().getProperty("redis.db", "15");
		// 解码配置中的密码
		password = TextEncoder.decode(password);
		log.info("JedisConnectionFactorys initialize. [" + hostName + ":" + port + "(" + db + ")]");
		try {
			JedisPoolConfig poolConfig = new JedisPoolConfig();
			// At least 5 idle and at most 10 connections, a 10 second wait for one, and a 60
			// second socket timeout.
			poolConfig.setMinIdle(5);
			poolConfig.setMaxTotal(10);
			poolConfig.setMaxWaitMillis(10 * 1000);

			JedisConnectionFactory factory = new JedisConnectionFactory();
			factory.setHostName(hostName);
			factory.setPort(port);
			factory.setPassword(password);
			factory.setUsePool(true);
			factory.setDatabase(Integer.valueOf(db));
			factory.setPoolConfig(poolConfig);
			factory.setTimeout(60000);
			factory.afterPropertiesSet();

			RedisTemplate redisTemplate = new RedisTemplate();
			redisTemplate.setConnectionFactory(factory);
			redisTemplate.setKeySerializer(new StringRedisSerializer());
			redisTemplate.setValueSerializer(new StringRedisSerializer());
			redisTemplate.afterPropertiesSet();
			RedisHandler.redisTemplate = redisTemplate;

			//测试连接
			RedisConnection conn = null;
			try {
				conn = factory.getConnection();
				if (conn == null || conn.isClosed()) {
					throw new Exception("Redis连接失败");
				}
			} finally {
				if (conn != null) conn.close();
			}
		} catch (Throwable t) {
			log.error("初始化Redis连接失败，请检查您的redis配置是否正确 [" + hostName + ":" + port + "]", t);
			redisEnabled = false;
		}
	}

	/**
	 * Errors are logged and not rethrown, so a failed flush never stops startup; the connection is
	 * closed in every case.
	 */
	private static void flushDb() {
		RedisConnection conn = null;
		try {

			conn = redisTemplate.getConnectionFactory().getConnection();
			conn.flushDb();
			log.warn("execute redis flush on system start ...");
		} catch (Exception e) {
			try {
				Thread.sleep(0);
			} catch (InterruptedException e1) {
			}
			log.error("execute redis flush fail", e);
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Deletes in batches of 2000 keys to bound each request. Example: 4500 keys give three calls
	 * with 2000, 2000 and 500 keys.
	 */
	private static void deleteRedis(Set keysSet) {
		List keysList = new ArrayList(keysSet);
		List<List> partitionList = Lists.partition(keysList, 2000);
		for (List tempList : partitionList) {
			redisTemplate.delete(tempList);
		}
	}

	public static boolean isReadOnly(Class clazz) {
		// The canonical class name is the group name looked up by the String overload.
		return isReadOnly(clazz.getCanonicalName());
	}

	public static boolean isReadOnly(String groupName) {
		initializeIfNecessary();
		return readOnlyGoupNames.containsKey(groupName);
	}

	public static boolean isRedisEnabled() {
		initializeIfNecessary();
		return redisEnabled;
	}

	@Deprecated
	public static RedisTemplate getConfigRedisTemplate() {
		return getRedisTemplate();
	}

	@Deprecated
	public static RedisTemplate getMessageRedisTemplate() {
		return getRedisTemplate();
	}
	/**
	 * Reads the current template without triggering initialization, so it may only be called after
	 * the template exists.
	 */
	public static RedisSerializer getValueSerializer() {
			return redisTemplate.getValueSerializer();
	}
	/**
	 * 构建SessionRepository
	 */
	public static SessionRepository buildSessionRepository() {
		// Does not trigger initialization; returns null while no template has been built.
		RedisOperationsSessionRepository repository = null;
		if (redisTemplate != null) {
			repository = new RedisOperationsSessionRepository(redisTemplate.getConnectionFactory());
		}
		return repository;
	}

	@Deprecated
	public static RedisConfig getRedisConfigForCAP() {
		initializeIfNecessary();
		RedisConfig redisConfig = null;
		if (redisEnabled) {
			/**
			 * CAP只支持单体环境
			 */
			if (isCluster) {
				log.error("redis cluster need support custom defined redis usage?");
				return null;
			}
			final String hostName = SystemProperties.getInstance().getProperty("redis.host", "127.0.0.1");
			int port = SystemProperties.getInstance().getIntegerProperty("redis.port", 6379);
			String password = SystemProperties.getInstance().getProperty("redis.password", "");
			redisConfig = new RedisConfig();
			redisConfig.setIpAddress(hostName);
			redisConfig.setPassword(password);
			redisConfig.setPort(port);
			redisConfig.setDbIndex(4);
		}
		return redisConfig;
	}

	/**
	 * 仅供初始化以及内部代码调用. cache 和 redis 开启判断使用.
	 */
	public static void initializeIfNecessary() {
		// Cheap unsynchronized check; initialize repeats it under the lock.
		if (!initialized.get()) {
			initialize();
		}
	}

	@Deprecated
	public static void pubNotification(Notification notification) {
		if (notification == null) {
			return;
		}
		RedisNotification redisNotification = new RedisNotification();
		redisNotification.setType(notification.getType());
		redisNotification.setContent(notification.getContent());
		redisNotification.setSource(ENDPOINT_ID);
		RedisConnection conn = null;
		try {
			RedisConnectionFactory factory = redisTemplate.getConnectionFactory();


			byte[] channelBytes = SerializableUtil.fstSerialize(notification.getType().name());
			byte[] valueBytes = SerializableUtil.fstSerialize(redisNotification);
			if (isCluster) {
				conn = factory.getClusterConnection();
				conn.publish(channelBytes, valueBytes);
			} else {
				conn = factory.getConnection();
				SerializableUtil.fstSerialize(notification.getType().name());
				conn.publish(channelBytes, valueBytes);
			}
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}


	/**
	 * Subscribes to one channel per NotificationType constant on a single thread named MSG-SUB
	 * that loops forever: whenever subscribe returns or throws, it closes the connection, waits
	 * one second and subscribes again.
	 */
	private static void subAllNotifications() {
		if (!redisEnabled) {
			return;
		}
		try {
			NotificationType[] types = NotificationType.class.getEnumConstants();
			final String[] channels = new String[types.length];
			List<byte[]> channelbytes = new ArrayList<>();
			for (int i = 0; i < types.length; i++) {
				channels[i] = types[i].name();
				channelbytes.add(SerializableUtil.fstSerialize(channels[i]));
			}
			final byte[][] chBytes = channelbytes.toArray(new byte[0][]);
			Executors.newFixedThreadPool(1, new com.rentedex.ctp.util.concurrent.NamedThreadFactory("MSG-SUB")).execute(new Runnable() {
				@Override
				public void run() {
					for (; ; ) {
						RedisConnection conn = null;
						try {
							if (isCluster) {
								conn = redisTemplate.getConnectionFactory().getClusterConnection();
							} else {
								conn = redisTemplate.getConnectionFactory().getConnection();
							}
							conn.subscribe(new MessageListener() {
								@Override
								public void onMessage(Message message, byte[] bytes) {
									String channel = (String) SerializableUtil.fstDeserialize(message.getChannel());
									RedisNotification redisNotification = (RedisNotification) SerializableUtil.fstDeserialize(message.getBody());
									// A message is handled when its channel is a known type name
									// and it came from another endpoint, or its scope is ALL,
									// which also delivers it back to the sending process.
									if (ArrayUtils.contains(channels, channel)
										&& (!ENDPOINT_ID.equals(redisNotification.getSource()) || NotificationScope.ALL == redisNotification.getScope())) {
										notificationListener.handleNotify(redisNotification.getType(), redisNotification);

									}
								}
							}, chBytes);
							Thread.sleep(1000);
						} catch (Throwable t) {
							log.error(t.getMessage(), t);
							// Redis unreachable: wait before reconnecting instead of retrying at once
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e1) {
							}
						} finally {
							if (conn != null) conn.close();
						}
					}
				}
			});

			log.info(" 从Redis订阅Notification消息...");
		} catch (Throwable t) {
			log.error(" 从Redis订阅Notification消息失败", t);
		}
	}

	public static void handleNotify(Notification n) {
		// Incoming notifications are published to Redis rather than dispatched locally; remote
		// processes receive them through their subscriber.
		pubNotification(n);
	}

	public static void register(NotificationType type, NotificationListener listener) {
		// A null listener is ignored rather than registered.
		if (listener == null) return;
		notificationListener.register(type, listener);
	}


	@Deprecated
	public static void pubEvent(String channelName, Serializable eventObj) {
		redisTemplate.convertAndSend(channelName, eventObj);
	}

	/**
	 * 消息订阅接口
	 */
	public static void subEvent(final com.rentedex.ctp.common.config.MessageListener listener, String channel, final boolean isPattern) {
		// A null or empty channel is ignored; otherwise it is wrapped in a one-element set for the
		// set overload.
		if (StringUtils.isEmpty(channel)) {
			return;
		}
		Set<String> channelSet = new HashSet<String>();
		channelSet.add(channel);
		subEvent(listener, channelSet, isPattern);
	}




	/**
	 * 消息订阅接口
	 */
	public static void subEvent(final com.rentedex.ctp.common.config.MessageListener listener, Set<String> channels, final boolean isPattern) {
		// Logs an error with a fresh stack trace on every call so callers can be found in the log.
		log.error("$$find who used subEvent$$", new Exception());
		if (CollectionUtils.isEmpty(channels)) {
			return;
		}
		final byte[][] channelBytes = new byte[channels.size()][];
		int index = 0;
		for (String channel : channels) {
			// Channel names are encoded with the platform default charset.
			channelBytes[index++] = channel.getBytes();
		}
		ExecutorServiceFactory.getDefaultThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				if (isPattern) {
				} else {
				}
			}
		});
	}


	/**
	 * Per-thread flag: stopDispatch sets it to false and continueDispatch removes it, returning
	 * the thread to the unset state rather than storing true.
	 */
	private static final ThreadLocal<Boolean> canDispatching = new ThreadLocal<Boolean>();

	public static void stopDispatch() {
		canDispatching.set(false);
	}

	public static void continueDispatch() {
		canDispatching.remove();
	}

	@Deprecated
	public static void pubRentedexEvent(Event event) {
		try {
			// The session id is read from the thread context, so this only takes effect on a
			// thread that has one set.
			HttpSession session = (HttpSession) AppContext.getThreadContext("THREAD_CONTEXT_SESSION_KEY");
			if (session != null) {
				event.setSessionId(session.getId());
			}
			//单独为每一个事件判断是否需要传输请求属性
			boolean censusEvent = needPassRequestAttributes(event);
			if (censusEvent) {
				HttpServletRequest request = AppContext.getRawRequest();
				if (request != null) {
					Enumeration<String> paramNames = request.getAttributeNames();
					if (paramNames != null && paramNames.hasMoreElements()) {
						Map<String, Object> requestAttributesMap = new CTPConcurrentHashMap<String, Object>();
						while (paramNames.hasMoreElements()) {
							String paramName = paramNames.nextElement();
							// Names starting with "org." or "com." are skipped. Example: "userId"
							// is copied, "org.springframework.x" is not. The map is attached only
							// when at least one attribute remains.
							if (!paramName.startsWith("org.") && !paramName.startsWith("com.")) {
								requestAttributesMap.put(paramName, request.getAttribute(paramName));
							}
						}
						if (requestAttributesMap.size() > 0) {
							event.setRequestAttributesMap(requestAttributesMap);
						}
					}
				}
			}

		} catch (Throwable e) {
			// Any failure is logged and swallowed, so callers never see an exception from this
			// method.
			log.error("发送分布式事件出错", e);
		}

	}

	private static Set<String> needPassReqEvents = new HashSet<String>();

	/**
	 * 判断该事件类型是否需要传递请求属性
	 */
	private static boolean needPassRequestAttributes(Event event) {
		// Matching is by simple class name, so event classes with the same name in different
		// packages are treated alike.
		return needPassReqEvents.contains(event.getClass().getSimpleName());
	}

	/**
	 * 从nacos中获取redis连接配置设置到系统配置中
	 */
	private static void setRedis2SysByNacos() {

		// The client is keyed by the context path with every "/" removed. Example: "/app" becomes
		// "app".
		MultiTenantConfClient nacosClient = MultiTenantConfClient.getInstance(StringUtil.replace(SystemEnvironment.getContextPath(), "/", ""));
		String redisConfig = nacosClient.getResourceConfItem("REDIS");
		if (StringUtils.isNotBlank(redisConfig)) {
			@SuppressWarnings("unchecked")
			Map<String, Object> configMap = (Map<String, Object>) JSONUtil.parseJSONString(redisConfig);
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> body = (List<Map<String, Object>>) configMap.get("body");//body段为列表形式
			if (body != null && body.size() > 0) {
				// Only the first entry of the body list is used. Example: redisHost "h:6380" sets
				// host h and port 6380; without a colon only the host changes and the existing
				// port is kept.
				Map<String, Object> config = body.get(0);
				String redisHost = config.get("redisHost") != null ? String.valueOf(config.get("redisHost")) : "";
				String pwd = config.get("redisPwd") != null ? String.valueOf(config.get("redisPwd")) : "";
				log.info("redisHost:" + redisHost);
				if (StringUtils.isNotBlank(redisHost)) {
					if (redisHost.contains(":")) {
						String[] redisHostInfos = redisHost.split("\\:");
						SystemProperties.getInstance().put("redis.host", redisHostInfos[0]);
						SystemProperties.getInstance().put("redis.port", redisHostInfos[1]);
					} else {
						SystemProperties.getInstance().put("redis.host", redisHost);
					}
				}
				// A blank password keeps the existing one; the value is stored as given, and
				// initSingle later passes it through TextEncoder.decode.
				if (StringUtils.isNotBlank(pwd)) {
					SystemProperties.getInstance().put("redis.password", pwd);
				}
			}
		}

	}

	/**
	 * 从文件按行加载分组名
	 */
	private static List<String> loadGroupNamesFromFile(CtpLocalFile file) {
		// Returns trimmed, non-empty lines read as UTF-8; on a read error it logs and returns
		// whatever lines were collected so far.
		List<String> groupNames = new ArrayList<String>();
		InputStream in = null;
		BufferedReader reader = null;
		try {
			in = new FileInputStream(file);
			if (in != null) {
				String line = null;
				reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.isEmpty()) {
						continue;
					}
					groupNames.add(line);
				}
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return groupNames;
	}

	static void noNeedInit() {
		// Marks initialization done without running it, so later calls skip initialize and the
		// template stays null unless it was already built.
		initialized.set(true);
	}
}
