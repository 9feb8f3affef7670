package com.rentedex.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.rentedex.ctp.common.SystemEnvironment;

/**
 * The REST clients of one server, named by its scheme, host and port: their calls go to the REST
 * services (/rest/) under this application's context path on that server.
 */
public final class CTPServiceClientManager {

	private static final Map<String, CTPServiceClientManager> MANAGERS = new ConcurrentHashMap<String, CTPServiceClientManager>();

	private final String host;

	private CTPServiceClientManager(String host) {
		this.host = host;
	}

	/** One manager a server, e.g. "http://127.0.0.1:8080". */
	public static CTPServiceClientManager getInstance(String host) {
		CTPServiceClientManager manager = MANAGERS.get(host);
		if (manager == null) {
			MANAGERS.putIfAbsent(host, new CTPServiceClientManager(host));
			manager = MANAGERS.get(host);
		}
		return manager;
	}

	/** A new client; each keeps its own session and user. */
	public CTPRestClient getRestClient() {
		return new GenericRestClient(host + SystemEnvironment.getContextPath() + "/rest/");
	}
}
