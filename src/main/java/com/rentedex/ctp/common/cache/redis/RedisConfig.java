package com.rentedex.ctp.common.cache.redis;

import java.io.Serializable;

/**
 * Address of the Redis server handed to CAP (RedisHandler.getRedisConfigForCAP): host, port, password, database.
 */
public class RedisConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	private String ipAddress;
	private int port;
	private String password;
	private int dbIndex;

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getDbIndex() {
		return dbIndex;
	}

	public void setDbIndex(int dbIndex) {
		this.dbIndex = dbIndex;
	}
}
