/*
 * Static entry points for CDP: a check that the cdp plugin is present and switched on, a push of
 * an access code to the configured service, and lazy access to the single embedded connector.
 */
package com.rentedex.cdp;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.config.ConfigDeliver;

import org.apache.commons.logging.Log;

public class CDPAgent {
	private static final Log LOG = CtpLogFactory.getLog(CDPAgent.class);

	/**
	 * 向CDP服务推送配置
	 * 
	 * @param accessCode
	 */
	public static final void configure(String accessCode) {
		if (isEnabled()) {
			SystemProperties sp = SystemProperties.getInstance();
			String schema = sp.getProperty("cdp.service.schema");
			String host = sp.getProperty("cdp.service.host");
			String port = sp.getProperty("cdp.service.port");
			ConfigDeliver deliver = new ConfigDeliver(schema, host, port);
			deliver.push(accessCode);
		} else {
			LOG.debug("CDP未启用，忽略数据发送。");
		}
	}

	/**
	 * 获取是否有CDP插件且已启用
	 * 
	 * @return boolean
	 */
	public static final boolean isEnabled() {
		if(!SystemEnvironment.hasPlugin("cdp")) {
			return false;
		}
		String enabledValue = SystemProperties.getInstance().getProperty("cdp.enabled");
		// Only the exact lowercase text true enables CDP; a missing property gives false.
		return "true".equals(enabledValue);
	}

	public static CDPEmbeddedConnector getConnectorInstance() {
		return ConnectorHolder.INSTANCE;
	}

	/**
	 * The connector is built on the first getConnectorInstance call, when the JVM initializes this
	 * holder class once, even under concurrent callers.
	 */
	private static class ConnectorHolder {
		private static final CDPEmbeddedConnector INSTANCE = new CDPEmbeddedConnector();
	}

}
