package com.rentedex.ctp.component.cache.redis.cluster;

import java.util.LinkedHashSet;
import java.util.Set;

import redis.clients.jedis.HostAndPort;

/**
 * Nodes and password of a Redis cluster (redis.cluster.address1..18, redis.cluster.password).
 */
public class RedisClusterConfigObj {
    private final Set<HostAndPort> hostAndPorts = new LinkedHashSet<HostAndPort>();
    private String password;
    private int TTL;

    public void addHostAndPortsSet(String host, int port) {
        hostAndPorts.add(new HostAndPort(host, port));
    }

    public Set<HostAndPort> getHostAndPorts() {
        return hostAndPorts;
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
}
