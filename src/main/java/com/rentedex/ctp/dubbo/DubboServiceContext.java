/*
 * Shares Dubbo group interfaces between applications and uses Redis to find the other
 * applications' providers. initBeforeSpring reads interface names from a classpath resource and
 * records them. Then initialize does three steps in order. It exports every local implementation
 * as a ServiceBean in group appId_index. It reads each Redis hash named
 * /dubbo/<interface>/providers to build ReferenceBeans for other applications' live groups. It
 * then subscribes to Redis channels with those same names so that a "register" message triggers
 * another read. Remote beans are kept in static maps that getBeansOfType and getBean read.
 */
package com.rentedex.ctp.dubbo;

import com.alibaba.dubbo.config.spring.ReferenceBean;
import com.alibaba.dubbo.config.spring.ServiceBean;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.cache.redis.RedisHandler;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.MessageListener;

/**
 * <p>题目: Dubbo 分组接口 ServiceBean 生产、监听与注册上下文 </p>
 */

public class DubboServiceContext {

	private static final Log logger = CtpLogFactory.getLog(DubboServiceContext.class);

	/**
	 * Set only after all three steps finish, so if any step throws, a later call runs all of them
	 * again, including the export.
	 */
	private static boolean initialized = false;

	private static final String DUBBO_GROUP_INTERFACE_NAMES = "META-INF/dubbo/group.interface.names";

	/**
	 * 所有 Dubbo 分组接口
	 */
	private static final Set<Class> groupInterfaces = new HashSet<Class>();

	/**
	 * key=dubbo注册接口，value=分组接口Class
	 */
	private static final Map<String, Class> providerInterfaceMap = new ConcurrentHashMap();

	/**
	 * 分组接口所有远程bean
	 * key=分组接口Class；value=该分组接口所有远程bean
	 */
	private static final Map<Class<?>, Map<String, ?>> beansOfTypeCacheMap = new ConcurrentHashMap<Class<?>, Map<String, ?>>();

	/**
	 * 分组服务远程bean
	 * key=beanId；value=服务Bean
	 */
	private static final Map<String, Object> beansMap = new ConcurrentHashMap<String, Object>();

	/**
	 * Captures a dotted IPv4 address, the port, and the group value made of word characters. URLs
	 * with a host name do not match and are only logged.
	 */
	private static final Pattern dubboUrlPattern = Pattern.compile("dubbo://(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}):(\\d{1,5})\\S+&group=(\\w+)\\S+");


	/**
	 * Spring 启动前，初始化所有 dubbo 分组服务接口
	 */
	public static synchronized void initBeforeSpring() {

		// The guard only tests whether the set is non-empty, so a resource that yields no valid
		// interface is read again on each call.
		if (groupInterfaces.size() > 0) {
			return;
		}

		try {

			// 填充 Group 接口
			fillGroupInterfaceNames();

		} catch (Throwable t) {

			logger.error("initBeforeSpring 失败", t);

		}

	}

	/**
	 * Spring 启动后，初始化/注册监听
	 */
	public static synchronized void initialize(){
		if(initialized){
			return;
		}
		try {

			logger.info("DubboServiceContext 初始化，用于发布/获取/监听 BeansOfType 接口 ...");

			// 发布服务
			publishService();

			// 拉取已存在的服务
			pullRegistedService();

			// 监听服务注册
			subscribeServiceRegister();

			initialized = true;

			logger.info("DubboServiceContext 初始化完成");

		} catch (Throwable t) {

			logger.error("DubboServiceContext 初始化失败", t);

		}
	}


	/**
	 * 发布 Dubbo Group 类型接口的 ServiceBean
	 *
	 * 分组的格式为 appId_index，例如本地有三个实现类，
	 * 对应的服务 group 分别为 appId_0, appId_1, appId_2
	 */
	private static void publishService() {

		for (Class clazz : groupInterfaces) {
			logger.warn("process group interface[" + clazz.getName() + "]");
			// 此类 Dubbo 标记的分组接口服务有多个实现类，需循环发布
			Map<String, Object> groupClazzs = AppContext.getBeansOfType(clazz);
			// The index starts again at 0 for each interface, so different interfaces can each
			// have a group appId_0.
			int index = 0;
			if(groupClazzs != null){
				for (Map.Entry<String, Object> entry : groupClazzs.entrySet()) {
					publishDubboService(clazz, SystemEnvironment.getAppId() + "_" + index++, entry.getValue());
				}
			}
		}

	}

	/**
	 * 拉取已经存在的 Dubbo 接口
	 */
	private static void pullRegistedService() {

		for (String dubboServiceKey : providerInterfaceMap.keySet()) {

			// Runs once at startup for every known interface, before the subscription exists.
			refreshInterface(dubboServiceKey);

		}

	}


	/**
	 * 读取 group 接口名称，填充到群组接口集合中
	 */
	private static void fillGroupInterfaceNames() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(DubboServiceContext.class.getClassLoader().getResourceAsStream(DUBBO_GROUP_INTERFACE_NAMES)));
		try {
		String interfaceName = null;
		while ((interfaceName = reader.readLine()) != null) {
			if (Strings.isBlank(interfaceName)) continue;
			try {
				Class clazz = Class.forName(interfaceName);
				if (clazz.isInterface()) {
					groupInterfaces.add(clazz);
					providerInterfaceMap.put("/dubbo/" + interfaceName + "/providers", clazz);
				} else {
					logger.warn(new StringBuilder("忽略分组接口注册，原因：").append(interfaceName).append("不是接口类型").toString());
				}
			} catch (ClassNotFoundException e) {
				logger.error(new StringBuilder("忽略分组接口注册，原因：").append(interfaceName).append(" 不存在").toString());
			}
		}
		} finally {
			reader.close();
		}
	}

	/**
	 * 刷新Dubbo接口，将其他应用发布的接口添加到本应用
	 */
	private static void refreshInterface(String dubboServiceKey) {

		// 查询redis中注册的接口
		Map<String, String> keyValue = RedisHandler.getDubboRedisTemplate().opsForHash().entries(dubboServiceKey);
		for (Map.Entry<String, String> entry : keyValue.entrySet()) {
			// 检测心跳间隔上限60秒
			if (Long.parseLong(entry.getValue()) < System.currentTimeMillis() - 60000) {
				continue;
			}
			String dubboUrl = entry.getKey();
			try {
				// 正则匹配dubbo链接，获取 注册服务的ip、端口、分组
				Matcher matcher = dubboUrlPattern.matcher(dubboUrl);
				if (matcher.matches()) {
					// This pattern has three groups, so this test holds whenever the URL matches.
					if (matcher.groupCount() > 2) {
						matcher.group(1);
						Integer.parseInt(matcher.group(2));
						String group = matcher.group(3);
						// 如果是自己注册的接口不刷新
						if (group.split("_")[0].equals(SystemEnvironment.getAppId())) {
							continue;
						}
						Class clazz = providerInterfaceMap.get(dubboServiceKey);
						if (clazz == null) {
							logger.error(dubboServiceKey + "不存在");
							continue;
						}
						// Skips groups already built, so repeated "register" messages do not
						// create a second ReferenceBean for the same group.
						if (beansOfTypeCacheMap.get(clazz) != null && beansOfTypeCacheMap.get(clazz).containsKey(clazz.getSimpleName() + "_" + group)) {
							continue;
						}
						// 注册bean
						fillTypeBean(clazz, group);
					}
				} else {
					logger.info("格式不规范的dubboUrl：" + entry.getKey());
				}
			} catch (Exception e) {
				logger.error("解析dubboUrl[" + dubboUrl + "]出错", e);
			}
		}
	}

	/**
	 * 注册Bean，发布到本应用
	 */
	private static void fillTypeBean(Class clazz, String group) {

		// 同步创建远程 Bean
		synchronized (clazz) {
			Map<String, Object> beans = (Map<String, Object>) beansOfTypeCacheMap.get(clazz);
			if (beans == null) {
				beans = new ConcurrentHashMap<String, Object>();
				beansOfTypeCacheMap.put(clazz, beans);
			}

			ReferenceBean referenceBean = new ReferenceBean();
			referenceBean.setApplicationContext(AppContext.getApplicationContext());
			referenceBean.setInterface(clazz);
			referenceBean.setGroup(group);
			/*
			 * mock="return empty"：远程接口调用异常时不抛出异常，而是返回空结果
			 */
			referenceBean.setMock("return empty");
			try {
				referenceBean.afterPropertiesSet();
				// Example id: interface Foo in group crm_0 gives "Foo_crm_0", the key used by
				// getBean.
				String beanId = clazz.getSimpleName() + "_" + group;
				Object bean = referenceBean.get();
				beans.put(beanId, bean);
				logger.warn("注入远程分组接口服务 " + beanId);
				beansMap.put(beanId, bean);

				// 清除该接口的 BeansOfType 缓存
				AppContext.clearBeansOfType(clazz);

			} catch (Exception e) {
				// On failure the bean is not added, but an inner map created above stays, possibly
				// empty.
				logger.error("注入远程分组接口服务失败 " + clazz.getName() + "(" + group + ")", e);
			}

		}

	}

	/**
	 * 发布Dubbo服务
	 */
	private static void publishDubboService(Class clazz, String group, Object obj) {

		ServiceBean serviceBean = new ServiceBean();
		serviceBean.setApplicationContext(AppContext.getApplicationContext());
		serviceBean.setInterface(clazz);
		serviceBean.setRef(obj);
		serviceBean.setGroup(group);
		serviceBean.setApplicationEventPublisher(AppContext.getApplicationContext());

		try {
			// If the export fails, it is logged and the caller goes on to the next implementation;
			// the index it used is not given to the next one.
			serviceBean.afterPropertiesSet();
			serviceBean.export();
			logger.warn("publishing group interface service [" + clazz.getName() + "(" + group + ")]");
		} catch (Exception e) {
			logger.error("publish dubbo service error", e);
		}

	}

	/**
	 * 订阅 Dubbo 服务注册
	 */
	private static void subscribeServiceRegister() {

		if (providerInterfaceMap.size() == 0) {
			logger.warn("没有需要订阅的dubbo服务接口");
			return;
		}

		// The subscription runs on its own thread so that initialize does not wait on it.
		Executors.newSingleThreadExecutor().execute(new Runnable() {

			@Override
			public void run() {

				/*
				 * 定义Topic数组，根据注册接口列表定义
				 */
				byte[][] channels = new byte[providerInterfaceMap.size()][];
				int i = 0;
				for (String dubboServiceKey : providerInterfaceMap.keySet()) {
					// Channel names are encoded with the platform charset and decoded the same way
					// at the refresh call below, so they match the providerInterfaceMap keys
					// again.
					channels[i++] = dubboServiceKey.getBytes();
				}
				/**
				 * 订阅Provider
				 * 使用的Topic=各应用中的Provider地址（即各属性key值）
				 */
				RedisHandler.getDubboRedisTemplate().getConnectionFactory().getConnection().subscribe(new MessageListener() {
					@Override
					public void onMessage(Message message, byte[] pattern) {
						// Only a body of exactly "register" triggers a refresh; other messages are
						// ignored.
						if ("register".equals(new String(message.getBody()))) {
							// 订阅刷新消息，拉取所有可以拉取的接口
							refreshInterface(new String(message.getChannel()));
						}
					}
				}, channels);
			}
		});

	}


	/**
	 * Returns the live cached map, not a copy, so callers see remote beans added later. Non-group
	 * types and groups with no remote beans yet get an empty immutable map.
	 */
	public static <T> Map<String, T> getBeansOfType(Class<T> type) {

		// 判断是否为分组接口
		if (!groupInterfaces.contains(type)) {
			return Collections.emptyMap();
		}

		Map<String, T> result = (Map<String, T>) beansOfTypeCacheMap.get(type);
		if (result == null)
			return Collections.emptyMap();
		else
			return result;
	}


	/**
	 * 根据 beanId 获取 Dubbo 服务 Bean
	 */
	public static Object getBean(String beanId) {
		// Returns null when no remote bean has that id.
		return beansMap.get(beanId);
	}

	public static boolean isGroupInterface(String interfaceName) {
		// Expects the fully qualified interface name, matching the key format built in
		// fillGroupInterfaceNames.
		return providerInterfaceMap.containsKey("/dubbo/" + interfaceName + "/providers");
	}

}
