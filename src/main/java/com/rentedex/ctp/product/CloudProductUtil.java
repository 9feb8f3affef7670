/*
 * Keeps license data for the current tenant in a static cache that is filled from the Nacos config
 * item PERMISSION. init registers a listener whose callbacks run parse. parse turns the pushed
 * JSON list into TenantInfo entries, caches an enabled entry, drops a disabled one and fires a
 * TenantPluginUpdateEvent. The first hasPlugin call that finds no cached entry can register that
 * listener itself and pull the config once, under a lock. Every getter looks up the key derived
 * from the context path and falls back to a fixed default when nothing is cached.
 */
package com.rentedex.ctp.product;

import com.alibaba.nacos.api.config.listener.Listener;
import com.rentedex.cloud.nacos.client.MultiTenantConfClient;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.TypeReference;
import com.rentedex.ctp.util.json.JSONUtil;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Per-tenant license cache fed from Nacos config. The tenant key is the context path with every
 * "/" removed, so "/rentedex" becomes "rentedex".
 */
public class CloudProductUtil {

	private final static Log LOGGER = LogFactory.getLog(CloudProductUtil.class);
	private static final String PERMISSION_KEY = "PERMISSION";
	/**
	 * The listener callback writes this map and every getter reads it, hence the concurrent map;
	 * it holds at most one entry per tenant key.
	 */
	private static Map<String, TenantInfo> cache = new ConcurrentHashMap<>();
	/**
	 * Stays true until hasPlugin has pulled the config once by hand. It is also the monitor
	 * hasPlugin locks on.
	 */
	private static transient AtomicBoolean needUpdateFromNacos = new AtomicBoolean(true);

	/**
	 * listenerInited becomes true only when registration returns without an exception. On failure
	 * only a warning is logged, so a later hasPlugin call may try init again while
	 * needUpdateFromNacos is still true.
	 */
	public static void init() {
		final String key = getCacheKey();
		try {
			MultiTenantConfClient.getInstance(key).registerResourceConfItem(PERMISSION_KEY, new Listener() {

				@Override
				public Executor getExecutor() {
					// No executor of its own is supplied, so the config client chooses the thread
					// that runs receiveConfigInfo.
					return null;
				}

				@Override
				public void receiveConfigInfo(String message) {
                     parse(key, message);
				     // Runs after parse, so the count is reset only once the pushed data is
				     // already in the cache.
				     OnlineRecorder.resetCount();
				}
			});
			listenerInited = true;
		} catch (Exception e) {
			LOGGER.warn("注册加密信息监听失败：" + e.getMessage());
		}

	}

	// 服务器类型：有在线人数限制返回2，否则返回1
	public static int getServerType() {

		/*
		最大在线人数大于0返回服务器类型VENDER：2，否则返回服务器类型COMMUNITY：1
		 */
		if (getMaxOnline() > 0) {
			// With nothing cached getMaxOnline returns 5, which is above 0, so an uncached tenant
			// also gets type 2.
			return 2;
		} else {
			return 1;
		}
	}

	public static int getM1Type() {
		//根据Mx.Mx1插件信息判断M1类型，出错时返回2
		try {
			// toInt gives 0 for null or non-numeric text. With no cache getPluginInfo returns "",
			// so the result is 1; a value such as "3" gives 2.
			if (NumberUtils.toInt(getPluginInfo("Mx.Mx1"), 0)  > 0) {
				return 2;
			} else {
				return 1;
			}
		} catch (Exception e) {
			LOGGER.error(e.getLocalizedMessage(), e);
			return 2;
		}
	}

	/**
	 * hasPlugin falls back to the negation of this flag when no tenant entry exists.
	 */
	private static boolean listenerInited = false;

	// 插件ID与其所依赖插件ID的对应关系
	private static Map<String, String> pluginDependency = new HashMap<>();

	static {
		// A plugin also passes the license check when the parent mapped to it here passes. For
		// example, "news" is accepted if "v_culture" is licensed and available.
		pluginDependency.put("colCube", "v_colcockpit");
		pluginDependency.put("performanceReport", "v_colcockpit");
		pluginDependency.put("behavioranalysis", "v_colcockpit");
		pluginDependency.put("footprint", "v_colcockpit");
		pluginDependency.put("wfanalysis", "v_colcockpit");
		pluginDependency.put("news", "v_culture");
		pluginDependency.put("bulletin", "v_culture");
		pluginDependency.put("bbs", "v_culture");
		pluginDependency.put("inquiry", "v_culture");
		pluginDependency.put("show", "v_culture");
		pluginDependency.put("project", "v_mbo");
		pluginDependency.put("taskProject", "v_mbo");
		pluginDependency.put("plan", "v_mbo");
		pluginDependency.put("taskmanage", "v_mbo");
		pluginDependency.put("calendar", "v_mbo");
		pluginDependency.put("leaderagenda", "v_mbo");
		pluginDependency.put("uc", "zx");
		pluginDependency.put("basereport", "v_reportcenter");
		pluginDependency.put("filereport", "v_reportcenter");
		pluginDependency.put("excelreport", "v_reportcenter");
		pluginDependency.put("formAdvanced", "edoc");
		pluginDependency.put("m3", "Mx");
	}

	/**
	 * 判断插件是否可用
	 * @param id 插件ID
	 * @return true 表示可用，false表示不可用
	 */
	public static boolean hasPlugin(String id) {
		String key = getCacheKey();
		if(key == null) {
			//无租户标识时返回true
			return true;
		}
		TenantInfo tenantInfo = cache.get(key);
		// The check outside the lock avoids synchronizing on every call. The second check inside
		// the lock lets only one thread do the manual fetch.
		if(tenantInfo == null && needUpdateFromNacos.get()) {
			synchronized(needUpdateFromNacos) {
				if(needUpdateFromNacos.get()) {
					/*
					未注册监听时先注册，再手动从nacos获取一次该租户的信息并加入缓存映射，
					然后设置需要从nacos更新的标志位为false
					 */
					if (!listenerInited){
						init();
					}
					// Reads the current value directly, so the cache is filled without waiting for
					// a push to the listener.
					String json = MultiTenantConfClient.getInstance(key).getResourceConfItem(PERMISSION_KEY);
					parse(key, json);
					// Cleared even when parse cached nothing, for example with empty JSON or a
					// disabled entry. After this point only listener pushes change the cache.
					needUpdateFromNacos.set(false);
				}
			}
			tenantInfo = cache.get(key);
		}
		if(tenantInfo != null) {
			return hasPlugin(id, tenantInfo);
		}
		// Returns true only when the listener was never registered. If registration succeeded but
		// the tenant has no entry, every plugin is refused.
		return !listenerInited;
	}

	private static boolean hasPlugin(String id, TenantInfo tenantInfo) {
		// Two checks run in order: first the license (the id or its parent), then the runtime list
		// of available plugins. Either the id or its parent may satisfy each check.
		String dep = pluginDependency.get(id);
		//判断是否有插件
		boolean result = (tenantInfo.hasPlugin(id) || tenantInfo.hasPlugin(dep));
		if(result) {
			//nacos中有此插件时，再判断实际可用插件中是否有此插件
			Collection<String> availablePluginIds = SystemEnvironment.getAvailablePluginIds();
			result = (availablePluginIds.contains(id) || availablePluginIds.contains(dep));
		}
		return result;
	}


	/**
	 * Null or empty JSON is ignored and fires no event. Every list element writes to the same
	 * tenant key, so the last element decides: an enabled one replaces the entry and a disabled
	 * one removes it.
	 */
	private static void parse(String key, String json) {
		if (Strings.isNotEmpty(json)) {
			LOGGER.info("接收到租户的插件信息：" + key + " " + json);
			Type type = new TypeReference<List<TenantInfoBean>>() {
			}.getType();

			//将json字符串解析为list集合
			List<TenantInfoBean> data = JSONUtil.parseJSONString(json, type);
			if (CollectionUtils.isNotEmpty(data)) {
				for (TenantInfoBean ti : data) {
					TenantInfo tenantInfo = new TenantInfo(ti);
					//判断配置信息是否有效，有效则加到缓存映射里，否则移除
					if (tenantInfo.isEnabled()) {
						cache.put(key, tenantInfo);
					} else {
						if (cache.containsKey(key)) {
							cache.remove(key);
						}
					}
				}
				//触发更新事件
				TenantPluginUpdateEvent event = new TenantPluginUpdateEvent(new Object());
				EventDispatcher.fireEvent(event);
			}

		}
	}

	/**
	 * 检查服务器允许的最大在线人数
	 */
	public static int getMaxOnline() {
		String key = getCacheKey();
		if (cache.containsKey(key)) {
			return cache.get(key).getMaxOnline();
		}else {
			// Tenants with no cached entry get a limit of 5.
			return 5;
		}
	}

	/**
	 * 检查服务器允许的最大注册人数
	 */
	public static int getMaxRegisterSize() {
		String key = getCacheKey();
		if (cache.containsKey(key)) {
			return cache.get(key).getMaxRegisterSize();
		}else {
			// Same default of 5 as getMaxOnline when the tenant is not cached.
			return 5;
		}
	}

	/**
	 * 判断租户是否有对应的插件，总是返回true
	 *
	 * @param tenantId 租户id
	 * @param pluginId 插件id
	 */
	public static boolean hasPlugin(String tenantId, String pluginId) {
		// Both arguments are ignored.
		return true;
	}


	/**
	 * 获取插件信息
	 *
	 * @param key 插件信息的键
	 * @return 插件信息，无缓存时返回空串
	 */
	public static String getPluginInfo(String key) {
		String currTentantId = getCacheKey();
		if (cache.containsKey(currTentantId)) {
			return cache.get(currTentantId).getPluginInfo(key);
		}else {
			// getM1Type treats this empty result as type 1.
			return "";
		}
	}


	/**
	 * 获取租户具有的插件列表
	 *
	 */
	public static Collection<String> getPluginIds() {
		final String key = getCacheKey();
		//缓存中有该租户则返回其插件列表，否则返回空集合
		if (cache.containsKey(key)) {
			return cache.get(key).getPluginIds();
		}else {
			// With no cached entry callers receive an immutable empty list.
			return Collections.emptyList();
		}
	}

	/**
	 * 获取租户云的到期时间
	 */
	public static String getEndTime() {
		String key = getCacheKey();
		if (cache.containsKey(key)) {
			long endTime = cache.get(key).getEndTime();
			// An end time of 0 means no date was set, so null is returned, just as when nothing is
			// cached.
			if (endTime != 0L) {
				//返回到期时间
				return Datetimes.formatDate(new Date(endTime));
			}
		}
		return null;
	}

	/**
	 * 判断租户是否已到期，无缓存时视为已到期
	 */
	public static boolean isExpired() {
		String currentTenantId = getCacheKey();
		if (cache.containsKey(currentTenantId)) {
			return cache.get(currentTenantId).isExpired();
		}else {
			// An uncached tenant counts as expired.
			return true;
		}
	}

	private static String getCacheKey() {
		// Every slash is dropped, so "/a/b" and "/ab" both map to the key "ab".
		return SystemEnvironment.getContextPath().replace("/", "");
	}

	/** 查看缓存的数据 */
	public static Map getCache() {
		// Returns the live cache map itself, so changes made through it affect every lookup.
		return cache;
	}

}
