package com.rentedex.ctp.component.cache.redis.pipeline;

/**
 * Address and settings of a single Redis server (redis.host, redis.port, redis.db, ...).
 */
public class RedisConfigObj {
    private String host;
    private int port;
    private String name;
    private int database;
    private String password;
    private int TTL;
    private int timeout = 60000;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDatabase() {
        return database;
    }

    public void setDatabase(int database) {
        this.database = database;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getTTL() {
        return TTL;
    }

    public void setTTL(int TTL) {
        this.TTL = TTL;
    }

    public int getTimeout() {
        return timeout;
    }
}
