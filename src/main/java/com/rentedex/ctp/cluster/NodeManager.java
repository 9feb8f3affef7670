/*
 * Keeps this process's node record in Redis and answers liveness questions about other nodes. Two
 * sorted sets hold node indexes and tenant-node ids, each scored with the millisecond time of its
 * last write. A hash maps each node index to its serialized NodeInfo. init builds the NodeInfo
 * singleton through getCurrentNodeInfo, checks it against the nodes already stored, writes all
 * three entries and starts a background heartbeat that rewrites them. isAlive and isOtherNodeExist
 * select members scored inside a recent time window, and getAllNodes reads the hash back.
 */
package com.rentedex.ctp.cluster;

import com.rentedex.ctp.cluster.enums.NodeModel;
import com.rentedex.ctp.cluster.enums.NodeStatus;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.redis.RedisHandler;
import com.rentedex.ctp.component.cache.redis.RedisOptFactory;
import com.rentedex.ctp.component.cache.serialize.SerializerException;
import com.rentedex.ctp.util.concurrent.BackgroundExecutor;
import com.rentedex.ctp.util.concurrent.BackgroundRunnable;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;

/**
 * 集群中存储节点信息的操作工具（初始化，扫描存活节点，节点心跳更新）
 */
public class NodeManager {
    private static final Log logger = CtpLogFactory.getLog(NodeManager.class);

    private final static String nodeAliveKey = "RENTEDEX_NODE_ZSET";// 用于判读集群间或节点间各节点是否存活,zSet stirng string
    private final static String nodeAndTenantIdAliveKey = "RENTEDEX_NODE_AND_TENANTID_ZSET";// 用于判读其他单位是否活跃
    // 用于保存节点信息集合，根据节点id获取其信息 , map stirng stirng
    private final static String nodeInfoKey = "RENTEDEX_NODE_INFO_MAP";

    public static String currNodeIndex = "default";// 当前节点index，接受服务器配置文件初始化，集群单机都需要初始化

    /**
     * Until init runs this is "default" followed by the tenant id with no separator; init replaces
     * it with tenant id, underscore, node index, e.g. "t1_3".
     */
    public static String currNodeAndTenantId = "default" + AppContext.getCurrentTenantId();// 当前租户与节点的组合标识

    /**
     * Volatile so the unlocked first check in getCurrentNodeInfo only ever sees a fully populated
     * object.
     */
    private static volatile NodeInfo currentNode = null; // 当前节点
    private static Object obj = new Object();

    private static String localIp = null;//本机ip

    private static final long timeout = 5 * 60 * 1000L;

    /**
     * Returns at once when Redis is disabled, leaving currNodeIndex and currNodeAndTenantId
     * unchanged; otherwise the index passed in becomes both the sorted-set member and the hash
     * field.
     */
    public void init(final String clusterHostIndex) {
        if (!RedisHandler.isRedisEnabled()) {
            return;
        }
        currNodeIndex = clusterHostIndex;// 有可能是负数和字符串
        currNodeAndTenantId = AppContext.getCurrentTenantId() + "_" + currNodeIndex;
        // info is the currentNode singleton itself, so the heartbeat also publishes extras added
        // later through addNodeExtra; this call must precede clusterConfigCheck, which reads the
        // static field it fills.
        NodeInfo info = getCurrentNodeInfo();
        info.setStartTime(System.currentTimeMillis());
        info.setLastActiveTime(System.currentTimeMillis());
        info.setPort(ClusterConfigBean.getInstance().getClusterMainHostPort());// 用于集群间连接

        /**
         * 启动前检查集群配置是否存在冲突
         */
        logger.info("启动前检查集群配置");
        // Runs before any write, so a conflicting node throws out of init without ever appearing
        // in the sorted sets or the hash.
        clusterConfigCheck();

        RedisOptFactory.getInstance().zadd(nodeAliveKey, clusterHostIndex, System.currentTimeMillis(), -1);
        RedisOptFactory.getInstance().hset(nodeInfoKey, clusterHostIndex, info);
        RedisOptFactory.getInstance().zadd(nodeAndTenantIdAliveKey, currNodeAndTenantId, System.currentTimeMillis(), -1);

        // 定时更新节点的存活时间
        logger.debug("nodeAliveKeyScheduled" + clusterHostIndex + ":" + System.currentTimeMillis());
        // The task's isRunTask always returns true; it captures clusterHostIndex and info but
        // re-reads the static currNodeAndTenantId on each run.
        BackgroundExecutor.executeBackgroundExecutor("nodeAliveKeyScheduled" + clusterHostIndex,
                5000L, new BackgroundRunnable() {
                    @Override
                    public void onEnd() {

                    }

                    @Override
                    public boolean isRunTask() {
                        return true;
                    }

                    @Override
                    public void run() {
                        logger.debug("nodeAliveKeyScheduled" + clusterHostIndex + ":" + System.currentTimeMillis());
                        RedisOptFactory.getInstance().zadd(nodeAliveKey, clusterHostIndex, System.currentTimeMillis(), -1);
                        RedisOptFactory.getInstance().zadd(nodeAndTenantIdAliveKey, currNodeAndTenantId, System.currentTimeMillis(), -1);
                        // 更新lastActiveTime
                        info.setLastActiveTime(System.currentTimeMillis());
                        // Rewrites the whole hash entry with the new lastActiveTime; getAllNodes
                        // marks a node off-line once these writes stop for more than five minutes.
                        RedisOptFactory.getInstance().hset(nodeInfoKey, clusterHostIndex, info);
                    }
                });
    }

    /**
     * Checks every stored node, including ones marked off-line: same id with a different ip fails,
     * and a different id under a different cluster name fails. Same id and same ip passes, so the
     * same host may restart. In standalone mode getAllNodes returns only the local node, which
     * passes against itself.
     */
    private void clusterConfigCheck(){
        List<NodeInfo> allNodes = getAllNodes();
        for(NodeInfo node : allNodes){
            if(node.getNodeId().equals(currentNode.getNodeId())){
                if(!node.getIp().equals(currentNode.getIp())){
                    logger.error("启动检查集群配置，当前节点和其他集群节点存在冲突，当前节点id重复且ip不同");
                    throw new RuntimeException("cluster config check failed");
                }
            }else if(!node.getCluterName().equals(currentNode.getCluterName())){
                logger.error("启动检查集群配置，当前节点和其他集群节点存在冲突，当前节点集群名和缓存中集群名不一致");
                throw new RuntimeException("cluster config check failed");
            }
        }
    }

    /**
     * 判断节点是否存活
     */
    public boolean isAlive(String node) {
        if (!RedisHandler.isRedisEnabled()) {
            return false;
        }
        long timeout = 15 * 1000L;
        // Keeps members scored no earlier than 15 seconds ago: with now at 100000 ms the bound is
        // 85000, so a node last written at 84000 is not alive.
        Set<String> aliveNodes = RedisOptFactory.getInstance().zRangeByScore(nodeAliveKey, System.currentTimeMillis() - timeout, -1);
        if (CollectionUtils.isNotEmpty(aliveNodes) && aliveNodes.contains(node)) {
            return true;
        }
        return false;
    }



    /*
     * 取得节点的启动时间，没有此返回null
     */
    public Long getStartTime(String node) {
        // Two empty results differ: 0 when Redis is disabled, null when the hash has no entry for
        // the node.
        if (!RedisHandler.isRedisEnabled()) {
            return 0l;
        }
        NodeInfo info = (NodeInfo) RedisOptFactory.getInstance().hget(nodeInfoKey, node);
        if (info == null) {
            return null;
        }
        return info.getStartTime();
    }

    /*
     * 取得节点的完整信息
     */
    public NodeInfo getNodeInfo(String node) {
        if (!RedisHandler.isRedisEnabled()) {
            return null;
        }
        NodeInfo info = (NodeInfo) RedisOptFactory.getInstance().hget(nodeInfoKey, node);
        if (info == null) {
            return null;
        }
        return info;
    }

    /**
     * 虽然是判断其他单位，可能处于一种情况，currNodeAndTenantId只有default
     */
    public static boolean isOtherNodeExist() {
        if (!RedisHandler.isRedisEnabled()) {
            return false;
        }
        ClusterConfigBean.getInstance();
        long timeout = 30 * 1000L;
        // The lower bound is 30 seconds back; the upper bound works out to 3,000,000,000,000 ms,
        // above current epoch milliseconds, so it sets no real limit.
        Set<String> aliveNodeAndTenantIds = RedisOptFactory.getInstance().zRangeByScore(nodeAndTenantIdAliveKey, System.currentTimeMillis() - timeout, 1000l * 1000l * 1000l * 1000l * 3);
        if (CollectionUtils.isNotEmpty(aliveNodeAndTenantIds)) {
            // Removes this process's own id from the returned set, so only other tenant-node ids
            // count; before init this id still has the default form, which init never writes.
            aliveNodeAndTenantIds.remove(currNodeAndTenantId);
            if(aliveNodeAndTenantIds.size() > 0){
                return true;
            }
        }
        return false;
    }

    /**
     * 添加节点的额外信息
     */
    public static void addNodeExtra(String name, Object value) {
        // 获取完整的节点信息
        NodeInfo currentNodeInfo = getCurrentNodeInfo();
        // Changes only the in-memory singleton; once init has run, the next heartbeat writes it to
        // Redis.
        currentNodeInfo.addExtra(name, value);
    }

    /**
     * 获取所有节点,静态
     */
    public static List<NodeInfo> getAllNodes() {
        // In cluster mode each hash entry is read separately; in standalone mode Redis is not
        // touched.
        List<NodeInfo> list = new ArrayList<NodeInfo>();
        if (ClusterConfigBean.getInstance().isClusterEnabled()) {
            Set<String> set = RedisOptFactory.getInstance().hKeys(nodeInfoKey);
            if (set == null) {
                return list;
            }
            for (String nodeId : set) {
                try {
                    NodeInfo node = (NodeInfo) RedisOptFactory.getInstance().hget(nodeInfoKey, nodeId);
                    long lastActiveTime = node.getLastActiveTime();
                    // Off-line after 300000 ms without a write: last active at 1,000,000 with now
                    // at 1,400,000 gives 400,000, so OFF_LINE is set on the object read here; no
                    // status is written back to Redis.
                    if (System.currentTimeMillis() - lastActiveTime > 5 * 60 * 1000l) {
                        node.setStatus(NodeStatus.OFF_LINE);
                    }
                    list.add(node);
                } catch (SerializerException e) {
                    logger.error("getNode:" + nodeId + " had SerializerException, begin clear", e);
                    // An entry that cannot be deserialized is deleted from the hash and left out
                    // of the list.
                    RedisOptFactory.getInstance().hdel(nodeInfoKey, nodeId);
                }
            }
        } else {
            // 单机模式返回当前节点
            list.add(getCurrentNodeInfo());
        }
        return list;
    }


    /**
     * 获得当前节点的完整信息，用静态来保存
     */
    public static NodeInfo getCurrentNodeInfo() {
        // Double-checked locking: the outer check skips the lock once built, and the inner one
        // stops a thread that waited on obj from building a second object.
        if (currentNode == null) {
            synchronized (obj) {
                if (currentNode == null) {
                    // A local variable shadows the static field so the object is filled completely
                    // before the assignment below publishes it.
                    NodeInfo currentNode = new NodeInfo();
                    ClusterConfigBean instance = ClusterConfigBean.getInstance();
                    if (instance.isClusterEnabled()) {
                        // 注册集群时配置的集群端口
                        currentNode.setPort(instance.getClusterMainHostPort());
                        currentNode.setIp(instance.getLocalhost());
                        currentNode.setMain(instance.isClusterMain());
                        currentNode.setNodeId(instance.getClusterHostIndex());
                        currentNode.setNodeModel(NodeModel.CLUSTER);
                        currentNode.setCluterName(instance.getClusterName());
                        currentNode.setStartTime(System.currentTimeMillis());
                        currentNode.setLastActiveTime(System.currentTimeMillis());
                    } else {
                        // Standalone nodes report port "80" and use the host's IPv4 address as
                        // both ip and node id.
                        currentNode.setPort("80");// 单机服务端口
                        currentNode.setIp(getHostIp());
                        currentNode.setMain(instance.isClusterMain());
                        currentNode.setNodeId(getHostIp());// 单机的nodeId 用机器的ip
                        currentNode.setNodeModel(NodeModel.SINGLE);
                        currentNode.setCluterName(NodeModel.SINGLE.toString());
                        currentNode.setStartTime(System.currentTimeMillis());
                        currentNode.setLastActiveTime(System.currentTimeMillis());
                    }
                    NodeManager.currentNode = currentNode;
                }
                // Sits outside the inner null check, so it also logs for a thread that waited on
                // the lock after another built the object.
                logger.info(String.format("首次构建节点对象: ip:%s ; port:%s ; isMain:%s ; nodeId:%s ; nodeModel:%s ; cluserName:%s",
                        currentNode.getIp(), currentNode.getPort(), currentNode.isMain(), currentNode.getNodeId(),
                        currentNode.getNodeModel(), currentNode.getCluterName()));
            }
        }
        return currentNode;
    }

    /**
     * Takes the first non-loopback address, across interfaces in enumeration order, written as
     * four dot-separated groups of one to three digits. The result is cached in localIp, as an
     * empty string when nothing matches or the scan throws, so later calls never rescan.
     */
    private static String getHostIp() {

        if (localIp == null) {
            String sIP = "";
            InetAddress ip = null;
            try {
                boolean bFindIP = false;
                Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
                while (netInterfaces.hasMoreElements()) {
                    if (bFindIP) {
                        break;
                    }
                    NetworkInterface ni = netInterfaces.nextElement();
                    Enumeration<InetAddress> ips = ni.getInetAddresses();
                    while (ips.hasMoreElements()) {
                        ip = ips.nextElement();
                        if (!ip.isLoopbackAddress() && ip.getHostAddress().matches("(\\d{1,3}\\.){3}\\d{1,3}")) {
                            bFindIP = true;
                            break;
                        }
                    }
                }
                // Without this, ip would still hold the last address examined, such as a loopback
                // or IPv6 one.
                if (!bFindIP) {
                    ip = null;
                }
            } catch (Exception e) {
                logger.error(e);
            }

            if (null != ip) {
                sIP = ip.getHostAddress();
            }
            localIp = sIP;
        }
        return localIp;
    }


}
