/*
 * Starts and holds a single process-wide Apache Geode cache member configured from
 * ClusterConfigBean, and hands out replicated regions grouped by cache name. initialize builds the
 * member properties and the locator list, which takes at most the first two configured hosts. It
 * then creates the region factories and four event regions, and registers membership, disconnect
 * and reconnect listeners. On reconnect the cache and factories are rebuilt, and every group cache
 * already handed out is bound again to fresh regions with the same names. All state is static and
 * shared, and the region getters call initialize lazily. When a non-main node finds itself alone
 * in the view, a timer waits two minutes and exits the process if no member has rejoined and the
 * master locator still answers.
 */
package com.rentedex.ctp.common.cache.geode;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.cluster.notification.Notification;
import com.rentedex.ctp.cluster.notification.NotificationListener;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.geode.cache.Cache;
import org.apache.geode.cache.CacheFactory;
import org.apache.geode.cache.Region;
import org.apache.geode.cache.RegionFactory;
import org.apache.geode.cache.RegionShortcut;
import org.apache.geode.cache.Scope;
import org.apache.geode.distributed.internal.DistributionManager;
import org.apache.geode.distributed.internal.InternalDistributedSystem;
import org.apache.geode.distributed.internal.MembershipListener;
import org.apache.geode.distributed.internal.membership.InternalDistributedMember;
import org.springframework.util.StopWatch;

/**
 * All members are static; initialize, getGroupCacheInstance and the region rebuild inside
 * onReconnect all synchronize on this class.
 */
public class GeodeService {
    private static Log logger = CtpLogFactory.getLog(GeodeService.class);

    public final static String CLUSTER_NAME = "rentedex-cluster";

    /**
     * Reassigned in onReconnect to the reconnected cache, so it changes after a reconnect.
     */
    private static Cache rootCache;
    /**
     * Like the three regions below it, this region is created from eventRegionFactory, so
     * eventHandler listens on all four.
     */
    private static Region<NotificationType, ? extends Serializable> eventRegion;
    private static Region<? extends Serializable, ? extends Serializable> cacheNotifyRegion;
    private static Region<? extends Serializable, ? extends Serializable> linkedCacheMapRegion;
    private static Region<? extends Serializable, ? extends Serializable> lruCacheMapRegion;

    /**
     * REPLICATE with DISTRIBUTED_NO_ACK scope; used for each group cache region and its
     * subregions.
     */
    private static RegionFactory regionFactory;
    /**
     * GLOBAL scope; this class only creates it and exposes it through getLockRegionFactory.
     */
    private static RegionFactory lockRegionFactory;
    private static RegionFactory localRegionFactory;
    private static RegionFactory eventRegionFactory;

    /**
     * Set only at the end of a successful initialize, so after a failure it stays false and each
     * lazy getter tries initialize again.
     */
    private static boolean hasInitialized = false;

    /**
     * Group name to accessor; entries are only added, never removed, and every entry is replayed
     * onto new regions on reconnect.
     */
    private static final Map<String, GeodeCacheAccessable> groupCacheMap = new ConcurrentHashMap<String, GeodeCacheAccessable>();
    private static GeodeEventHandler eventHandler = new GeodeEventHandler();

    /**
     * Set only on a non-main node, to the first of the first two hosts that is not the local host;
     * it stays null on the main node, which turns off the suicide check.
     */
    private static String masterIp;
    private static int locatorPort;
    /**
     * Cleared by suicideIfNecessary and set again by memberJoined or a reconnect; the delayed task
     * reads it to decide whether the cluster recovered.
     */
    private static AtomicBoolean online = new AtomicBoolean(true);

    /**
     * Builds the Geode member once; any Throwable is logged and swallowed, leaving hasInitialized
     * false.
     */
    public synchronized static void initialize() {
        if (hasInitialized)
            return;
        try {
            // 禁止jmx
            System.setProperty("gemfire.disableManagement", "true");

            ClusterConfigBean clusterConfigBean = ClusterConfigBean.getInstance();
            locatorPort = clusterConfigBean.getGeodeLocatorPort();

            logger.info("启动Geode服务...");
            StopWatch watch = new StopWatch();
            watch.start();

            // Auto reconnect stays enabled, with up to 100 tries and 60000 ms between them; the
            // member joins the group named by CLUSTER_NAME.
            CacheFactory cacheFactory = new CacheFactory().set("log-level", "warning").set("bind-address", clusterConfigBean.getLocalhost()).set("tcp-port", String.valueOf(clusterConfigBean.getGeodeServerPort()))
                    .set("membership-port-range", clusterConfigBean.getMemeberPortRange()).set("name", clusterConfigBean.getClusterHostIndex()).set("disable-auto-reconnect", "false").set("max-num-reconnect-tries", "100").set("max-wait-time-reconnect", "60000")
                    .set("enable-network-partition-detection", "true").set("async-distribution-timeout", "500")
                    .set("async-max-queue-size", "64")
                    .set("member-timeout", "30000") // 单位为毫秒
                    .set("groups", CLUSTER_NAME);

            String locators = clusterConfigBean.getHosts();
            Set<String> locatorIps = new LinkedHashSet<String>();
            if (Strings.isNotBlank(locators)) {
                String[] locatorArray = locators.split(",");
                // Example: hosts "a,b,c" on non-main local host b gives locatorIps {a, b} and
                // masterIp a; c is never used. The LinkedHashSet keeps that order and drops
                // duplicates.
                for (int i = 0; i < locatorArray.length && i < 2; i++) {
                    // 找到主节点的地址，找到就行，不用找2个
                    if (!clusterConfigBean.isClusterMain() && !clusterConfigBean.getLocalhost().equals(locatorArray[i]) && masterIp == null) {
                        masterIp = locatorArray[i];
                    }

                    // 最多只能2个
                    locatorIps.add(locatorArray[i]);
                }
            }

            String locator = null;

            // 启动locator服务
            if (clusterConfigBean.isClusterEnabled() && clusterConfigBean.isGeodeLocatorOn() && locatorIps.contains(clusterConfigBean.getLocalhost())) {
                locator = clusterConfigBean.getLocalhost() + "[" + locatorPort + "]";
                cacheFactory.set("start-locator", locator);
            }

            // 拼接locators配置
            StringBuilder locatorsBuffer = new StringBuilder();
            for (String ipAddress : locatorIps) {
                locatorsBuffer.append(ipAddress).append("[").append(locatorPort).append("]").append(",");
            }

            // The trailing comma is dropped: {a, b} with port P gives "a[P],b[P]". With no hosts
            // the locators value stays an empty string.
            String locatorsValue = "";
            if (Strings.isNotBlank(locatorsBuffer.toString())) {
                locatorsValue = locatorsBuffer.substring(0, locatorsBuffer.length() - 1);
            }

            cacheFactory.set("locators", locatorsValue);

            logger.info("locatorServer: " + (locator == null ? "无" : locator));
            logger.info("locators: " + locatorsValue);

            rootCache = cacheFactory.create();

            regionFactory = rootCache.createRegionFactory(RegionShortcut.REPLICATE);
            regionFactory.setScope(Scope.DISTRIBUTED_NO_ACK);
            lockRegionFactory = rootCache.createRegionFactory(RegionShortcut.REPLICATE);
            lockRegionFactory.setScope(Scope.GLOBAL);
            localRegionFactory = rootCache.createRegionFactory(RegionShortcut.LOCAL);

            // The listener is attached to the factory, so every region it creates dispatches its
            // events to eventHandler.
            eventRegionFactory = rootCache.createRegionFactory(RegionShortcut.REPLICATE).addCacheListener(eventHandler);
            eventRegionFactory.setScope(Scope.DISTRIBUTED_NO_ACK);
            eventRegion = eventRegionFactory.create("GEODE_EVENT");

            cacheNotifyRegion = eventRegionFactory.create("CACHE_NOTIFICATION");

            linkedCacheMapRegion = eventRegionFactory.create("LINKED_CACHE_MAP_REGION");

            lruCacheMapRegion = eventRegionFactory.create("LRU_CACHE_MAP_REGION");

            final InternalDistributedSystem ds = (InternalDistributedSystem) rootCache.getDistributedSystem();

            // Passes true when at least one other member is already in the view at startup.
            int memberNum = ds.getDistributionManager().getViewMembers().size();
            com.rentedex.ctp.common.cache.CacheFactory.setSkipFillData(memberNum > 1);

            // 监听集群成员变化
            ds.getDM().addMembershipListener(new MembershipListener() {
                @Override
                public void memberJoined(DistributionManager distributionManager, InternalDistributedMember id) {
                    printDistributedMembers(ds, "memberJoined");
                    online.set(true);
                }

                @Override
                public void memberDeparted(DistributionManager distributionManager, InternalDistributedMember id, boolean crashed) {
                    int memberSize = printDistributedMembers(ds, "memberDeparted");
                    if (memberSize == 1 && null != masterIp) {
                        suicideIfNecessary();
                    }
                }

                @Override
                public void memberSuspect(DistributionManager distributionManager, InternalDistributedMember id, InternalDistributedMember whoSuspected, String reason) {
                    printDistributedMembers(ds, "memberSuspect");
                }

                @Override
                public void quorumLost(DistributionManager distributionManager, Set<InternalDistributedMember> failures, List<InternalDistributedMember> remaining) {
                    printDistributedMembers(ds, "quorumLost");
                }
            });

            // Only logs; reconnecting is left to Geode's auto-reconnect configured above.
            ds.addDisconnectListener(new InternalDistributedSystem.DisconnectListener() {
                @Override
                public void onDisconnect(InternalDistributedSystem sys) {
                    logger.warn("--------------------- Geode集群连接断开 --------------------");
                }
            });

            // The listeners above belong to the old system, so the same set is attached again to
            // newSystem.
            InternalDistributedSystem.addReconnectListener(new InternalDistributedSystem.ReconnectListener() {
                @Override
                public void onReconnect(InternalDistributedSystem oldSystem, final InternalDistributedSystem newSystem) {
                    newSystem.addDisconnectListener(new InternalDistributedSystem.DisconnectListener() {
                        @Override
                        public void onDisconnect(InternalDistributedSystem sys) {
                            logger.warn("--------------------- Geode集群连接断开 --------------------");
                        }
                    });

                    newSystem.getDM().addMembershipListener(new MembershipListener() {
                        @Override
                        public void memberJoined(DistributionManager distributionManager, InternalDistributedMember id) {
                            printDistributedMembers(newSystem, "memberJoined");
                            online.set(true);
                        }

                        @Override
                        public void memberDeparted(DistributionManager distributionManager, InternalDistributedMember id, boolean crashed) {
                            int memberSize = printDistributedMembers(newSystem, "memberDeparted");
                            if (memberSize == 1 && null != masterIp) {
                                suicideIfNecessary();
                            }

                        }

                        @Override
                        public void memberSuspect(DistributionManager distributionManager, InternalDistributedMember id, InternalDistributedMember whoSuspected, String reason) {
                            printDistributedMembers(newSystem, "memberSuspect");
                        }

                        @Override
                        public void quorumLost(DistributionManager distributionManager, Set<InternalDistributedMember> failures, List<InternalDistributedMember> remaining) {
                            printDistributedMembers(newSystem, "quorumLost");
                        }
                    });

                    logger.warn("Geode集群重连成功,开始重新加载缓存...");
                    online.set(true);
                    StopWatch watch = new StopWatch();
                    watch.start();

                    // Holding the class lock keeps getGroupCacheInstance from creating regions
                    // with a stale factory while the factories and group regions are rebuilt.
                    synchronized (GeodeService.class) {
                    rootCache = rootCache.getReconnectedCache();

                    regionFactory = rootCache.createRegionFactory(RegionShortcut.REPLICATE);
                    regionFactory.setScope(Scope.DISTRIBUTED_NO_ACK);
                    lockRegionFactory = rootCache.createRegionFactory(RegionShortcut.REPLICATE);
                    lockRegionFactory.setScope(Scope.GLOBAL);
                    localRegionFactory = rootCache.createRegionFactory(RegionShortcut.LOCAL);

                    // Each group region is recreated under its own name, with a subregion per map
                    // key and per set key. The object map gets a subregion with a fixed name, and
                    // each object is pointed at that object map rather than at its own region.
                    for (Map.Entry<String, GeodeCacheAccessable> entry : groupCacheMap.entrySet()) {
                        GeodeCacheAccessable groupCache = entry.getValue();
                        Region parentRegion = regionFactory.create(entry.getKey());
                        groupCache.setRegion(parentRegion);

                        for (String mapKey : groupCache.mapKeySet()) {
                            groupCache.getGeodeMap(mapKey).setRegion(regionFactory.createSubregion(parentRegion, mapKey));
                        }

                        for (String setKey : groupCache.setKeySet()) {
                            groupCache.getSet(setKey).setRegion(regionFactory.createSubregion(parentRegion, setKey));
                        }

                        if (groupCache.getObjectMap() != null) {

                            String  OBJECT_REGION_NAME = "OBJECT_REGION_NAME";
                            groupCache.getObjectMap().setRegion(regionFactory.createSubregion(parentRegion, OBJECT_REGION_NAME));

                            for (String objectKey : groupCache.objectKeySet()) {
                                groupCache.getObject(objectKey).setRegion(groupCache.getObjectMap());
                            }
                        }
                    }
                    }

                    // The event regions are rebuilt after the lock is released, and the new event
                    // region is handed to the notification manager, which must be a
                    // GeodeNotificationManager for the cast to succeed.
                    eventRegionFactory = rootCache.createRegionFactory(RegionShortcut.REPLICATE).addCacheListener(eventHandler);
                    eventRegionFactory.setScope(Scope.DISTRIBUTED_NO_ACK);
                    eventRegion = eventRegionFactory.create("GEODE_EVENT");

                    ((GeodeNotificationManager) NotificationManager.getInstance()).setEventRegion(eventRegion);

                    cacheNotifyRegion = eventRegionFactory.create("CACHE_NOTIFICATION");

                    linkedCacheMapRegion = eventRegionFactory.create("LINKED_CACHE_MAP_REGION");

                    lruCacheMapRegion = eventRegionFactory.create("LRU_CACHE_MAP_REGION");

                    watch.stop();
                    logger.warn("重新加载缓存成功，耗时：" + watch.getTotalTimeMillis() + "ms");
                }

                @Override
                public void reconnecting(InternalDistributedSystem oldSystem) {
                    logger.warn("Geode集群重连中... ");
                }
            });

            // Reached only if every step above succeeded.
            hasInitialized = true;

            watch.stop();

            logger.info(" 启动Geode服务完成，耗时：" + watch.getTotalTimeMillis() + "ms");
        } catch (Throwable t) {
            logger.error("Geode 初始化出错", t);
        }
    }

    /**
     * Lazily initializes, then returns the accessor for groupName, creating a replicated region of
     * that name on first request. It returns null when initialization failed and regionFactory was
     * never set.
     */
    public synchronized static GeodeCacheAccessable getGroupCacheInstance(String groupName) {
        if (!hasInitialized) {
            initialize();
        }

        if (regionFactory != null) {
            // The check and put run inside this synchronized method, so each name gets a single
            // region and accessor.
            if (!groupCacheMap.containsKey(groupName)) {
                GeodeCacheAccessable groupCache = new GeodeCacheAccessable(regionFactory.create(groupName));
                groupCacheMap.put(groupName, groupCache);
            }

            return groupCacheMap.get(groupName);
        }

        logger.warn(" regionFactory 为空， 请检查集群相关配置！");
        return null;
    }

    /**
     * Affects only the groups registered so far; a group created later does not get linked-map or
     * LRU notification from this call.
     */
    public static void enableCacheNotify() {
        if (groupCacheMap == null) {
            return;
        }

        for (Map.Entry<String, GeodeCacheAccessable> cacheMapEntry : groupCacheMap.entrySet()) {
            GeodeCacheAccessable cacheAccessable = cacheMapEntry.getValue();

            cacheAccessable.enableLinkedCacheMapNotify();
            cacheAccessable.enableLRUCacheMapNotify();
        }
    }

    /**
     * Reads the current membership view; rootCache must already exist, so this needs a successful
     * initialize first.
     */
    public static boolean isAlone() {
        InternalDistributedSystem ds = (InternalDistributedSystem) rootCache.getDistributedSystem();
        int memberNum = ds.getDistributionManager().getViewMembers().size();
        return memberNum == 1;
    }

    /**
     * Unlike the region getters, these three factory getters do not initialize lazily and return
     * null before initialize succeeds.
     */
    public static RegionFactory getRegionFactory() {
        return regionFactory;
    }

    public static RegionFactory getLockRegionFactory() {
        return lockRegionFactory;
    }

    public static RegionFactory getLocalRegionFactory() {
        return localRegionFactory;
    }

    /**
     * The four region getters call initialize lazily and return null if it failed.
     */
    public static Region getEventRegion() {
        if (!hasInitialized) {
            initialize();
        }
        return eventRegion;
    }

    public static Region getCacheNotifyRegion() {
        if (!hasInitialized) {
            initialize();
        }
        return cacheNotifyRegion;
    }

    public static Region getLinkedCacheMapRegion() {
        if (!hasInitialized) {
            initialize();
        }
        return linkedCacheMapRegion;
    }

    public static Region getLRUCacheMapRegion() {
        if (!hasInitialized) {
            initialize();
        }
        return lruCacheMapRegion;
    }

    /**
     * A null listener is ignored; otherwise the listener is stored in eventHandler for that type.
     */
    public static void register(NotificationType type, NotificationListener listener) {
        if (listener == null)
            return;
        eventHandler.register(type, listener);
    }

    /**
     * Dispatches directly to the local handler without writing to any region.
     */
    public static void handleNotify(Notification n) {
        eventHandler.handleNotification(n.getType(), n);
    }

    /**
     * Logs every member in the current view and returns the view size, which memberDeparted uses
     * to detect that this node is alone.
     */
    private static int printDistributedMembers(InternalDistributedSystem ds, String reason) {
        List<InternalDistributedMember> members = ds.getDM().getViewMembers();
        logger.info(" ********************* Geode Cluster Member List (" + reason + ") ************************* ");
        for (InternalDistributedMember member : members) {
            logger.info(member.getHost() + "[" + member.getName() + "]");
        }

        logger.info(" ****************************************************************************************** ");

        return members.size();
    }

    /**
     * Clears online and schedules a single check on a daemon timer after 120000 ms (two minutes).
     * The task cancels its own timer so the thread ends after one run.
     */
    private static void suicideIfNecessary() {
        online.set(false);
        final Timer timer = new Timer("ClusterDeparted-SuicideThread", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // A join or reconnect during the wait set online back to true, so nothing is done.
                if (online.get()) {
                    logger.error("集群已恢复 ^_^ ");
                } else if (ClusterConfigBean.getInstance().isClusterMain() || !masterIsOnline()) {
                    // 主节点本身或主节点不在线时不处理
                } else {
                    // This branch means the master's locator answers but this node is still cut
                    // off, so the process exits with status -1 rather than keep a diverging cache.
                    logger.error("集群异常断开，请检查网络情况！");
                    logger.error(" ******************************** 集群异常断开，主节点正常在线，为避免集群缓存不一致，停止该节协同服务...");
                    System.exit(-1);
                }
            }
        }, 120000);
    }

    /**
     * Tries a TCP connect to masterIp on the locator port with a 10000 ms timeout. An IOException
     * counts as offline, and the socket is closed in every case.
     */
    private static boolean masterIsOnline() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(masterIp, locatorPort), 10000);
        } catch (IOException ie) {
            logger.error("监测主节点Locator连通性", ie);
            return false;
        } finally {
            try {
                socket.close();
            } catch (Throwable fe) {
                logger.error("socket关闭异常", fe);
            }
        }
        return true;
    }
}
