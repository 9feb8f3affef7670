package com.rentedex.ctp.cluster;

import com.rentedex.ctp.cluster.enums.NodeModel;
import com.rentedex.ctp.cluster.enums.NodeStatus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 集群节点信息（NodeManager 存在 Redis 中）：启动时间、最后活动时间、端口、IP、节点 id、模式、集群名、状态与额外信息。
 */
public class NodeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long startTime;
    private Long lastActiveTime;
    private String port;
    private String ip;
    private boolean main;
    private String nodeId;
    private NodeModel nodeModel;
    private String cluterName;
    private NodeStatus status;
    /** What other parts publish about this node (NodeManager.addNodeExtra). */
    private final Map<String, Object> extras = new HashMap<String, Object>();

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

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public NodeModel getNodeModel() {
        return nodeModel;
    }

    public void setNodeModel(NodeModel nodeModel) {
        this.nodeModel = nodeModel;
    }

    public String getCluterName() {
        return cluterName;
    }

    public void setCluterName(String cluterName) {
        this.cluterName = cluterName;
    }

    public NodeStatus getStatus() {
        return status;
    }

    public void setStatus(NodeStatus status) {
        this.status = status;
    }

    public void addExtra(String name, Object value) {
        extras.put(name, value);
    }
}
