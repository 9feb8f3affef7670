package com.rentedex.cloud.nacos.client;

import com.alibaba.nacos.api.NacosFactory;
import com.alibaba.nacos.api.PropertyKeyConst;
import com.alibaba.nacos.api.config.ConfigService;
import com.alibaba.nacos.api.config.listener.Listener;
import com.alibaba.nacos.api.exception.NacosException;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tenant settings of a cloud deployment, read from the Nacos configuration server (system
 * property nacos.server-addr, default 127.0.0.1:8848). The settings of an application are the
 * data id "uuid-key" (uuid: system property rentedex.app.uuid, default "rentedex"; key: the
 * application's context path), one group for each item (PRODID, WEBURL, FS, JDBC ...).
 * Only a cloud deployment uses it; a single server (suit deploy mode) never does.
 */
public class MultiTenantConfClient {

	private static final Map<String, MultiTenantConfClient> CLIENTS = new ConcurrentHashMap<String, MultiTenantConfClient>();

	private static final long TIMEOUT = 5000L;

	private final String dataId;

	private volatile ConfigService configService;

	private MultiTenantConfClient(String key) {
		String uuid = System.getProperty("rentedex.app.uuid") == null ? "rentedex" : System.getProperty("rentedex.app.uuid");
		this.dataId = uuid + "-" + key;
	}

	public static MultiTenantConfClient getInstance(String key) {
		MultiTenantConfClient client = CLIENTS.get(key);
		if (client == null) {
			client = new MultiTenantConfClient(key);
			MultiTenantConfClient old = CLIENTS.putIfAbsent(key, client);
			if (old != null) {
				client = old;
			}
		}
		return client;
	}

	private ConfigService service() throws NacosException {
		if (configService == null) {
			synchronized (this) {
				if (configService == null) {
					Properties p = new Properties();
					p.put(PropertyKeyConst.SERVER_ADDR, System.getProperty("nacos.server-addr", "127.0.0.1:8848"));
					configService = NacosFactory.createConfigService(p);
				}
			}
		}
		return configService;
	}

	/** The current value of the item, or null when the server has none. */
	public String getResourceConfItem(String item) {
		try {
			return service().getConfig(dataId, item, TIMEOUT);
		} catch (NacosException e) {
			throw new IllegalStateException("读取租户配置失败: " + dataId + "/" + item, e);
		}
	}

	/** Calls listener with each later value of the item. */
	public void registerResourceConfItem(String item, Listener listener) {
		try {
			service().addListener(dataId, item, listener);
		} catch (NacosException e) {
			throw new IllegalStateException("注册租户配置监听失败: " + dataId + "/" + item, e);
		}
	}
}
