package com.rentedex.ctp.cluster;

import java.io.Serializable;

/**
 * 集群节点状态（NodeManager 存在缓存 "nodes" 中）：启动时间、最后活动时间、主机端口。
 */
public class NodeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long startTime;
    private Long lastActiveTime;
    private String port;

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getLastActiveTime() {
        return lastActiveTime;
    }

    public void setLastActiveTime(Long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
