/*
 * Tracks start and last-active times of cluster nodes in a cache map named "nodes" owned by the
 * ClusterConfigBean cache. init() records this node and starts a timer that keeps its last-active
 * time current, and isAlive() treats a node as dead once that time is missing or too old.
 */
package com.rentedex.ctp.cluster;

import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.timer.TimerHolder;

/**
 * 节点状态管理器
 *
 */
class NodeManager {
    private CacheAccessable factory = CacheFactory.getInstance(ClusterConfigBean.class);
    private final CacheMap<String, NodeInfo> nodes = factory.createMap("nodes");

    public void init(final String clusterHostIndex) {
        NodeInfo info = new NodeInfo();
        info.setStartTime(System.currentTimeMillis());
        info.setPort(ClusterConfigBean.getInstance().getClusterMainHostPort());

        nodes.put(clusterHostIndex, info);

        // 定时刷新本节点的最后活动时间
        TimerHolder.newTimer(new Runnable() {
            @Override
            public void run() {
                NodeInfo info = nodes.get(clusterHostIndex);
                info.setLastActiveTime(System.currentTimeMillis());
                nodes.put(clusterHostIndex, info);
            }
        }, 180000L);
    }

    /**
     * 节点是否运行
     */
    public boolean isAlive(String node) {
        // Example: last active at 0 ms; a check at 600,999 ms says alive, at 601,000 ms dead,
        // because the test uses <=.
        final int timeout = 601000; // 超过该时间节点被认为是死亡。

        NodeInfo info = nodes.get(node);
        if (info == null) {
            return false;
        }
        Long lastActiveTime = info.getLastActiveTime();
        // A node that has no last-active time recorded yet counts as not alive.
        if ((null == lastActiveTime) || ((lastActiveTime + timeout) <= System.currentTimeMillis())) {
            return false;
        }
        return true;
    }

    /**
     * 获取节点启动时间
     */
    public Long getStartTime(String node) {
        NodeInfo info = nodes.get(node);
        if (info == null) {
            return null;
        }
        return info.getStartTime();
    }

    public NodeInfo getNodeInfo(String node) {return nodes.get(node);}

}
