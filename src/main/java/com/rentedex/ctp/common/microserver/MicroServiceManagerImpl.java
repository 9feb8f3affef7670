/*
 * Tracks registered microservices in three named caches: properties text by service id, last
 * heartbeat time by service id, and service id by ticket, plus an in-memory heartbeat counter per
 * service. A service calls regist with a registration code that is kept as a config item, and gets
 * a ticket back. It then calls keeplive with its latest ticket, which may come back replaced. A
 * scheduled sweep drops services whose heartbeat has gone stale. Online and offline changes are
 * fired as MicroServiceOnlineEvent, which for the file service updates the file service URL and
 * partitions and is relayed through a notification.
 */
package com.rentedex.ctp.common.microserver;

import com.rentedex.client.SpringRestClient;
import com.rentedex.ctp.cluster.notification.Notification;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.PartitionManager;
import com.rentedex.ctp.common.fileupload.util.FileServiceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.common.properties.CommentProperties;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.component.cache.CacheMap;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.HandleNotification;
import com.rentedex.ctp.util.annotation.ListenEvent;
import com.rentedex.ctp.util.concurrent.ExecutorServiceFactory;
import com.rentedex.ctp.util.concurrent.ThreadGroupEnum;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;

/**
 * 微服务管理<br/>
 */
@ProcessInDataSource(name = DataSourceName.BASE)
public class MicroServiceManagerImpl extends AbstractSystemInitializer implements MicroServiceManager {
    /**
     * 微服务系统参数，用于定义微服务相关的属性
     */
    private static final String SERVICE_CONTEXT_PATH = "server.servlet.context-path";
    /**
     * Keys looked up in a service's registered properties for its host, port and name; together
     * with the context path they build its URL and its REST client.
     */
    private static final String SERVICE_IP = "server.ip";
    private static final String SERVICE_PORT = "server.port";
    private static final String SERVICE_NAME = "server.name";
    /**
     * Appended to the service's context path and followed by the service id to form the
     * config-change callback path, e.g. context path /file gives
     * /file/microService/configChanged/FILE_SERVICE.
     */
    private static final String SERVICE_NOTIFY_PATH = "microService/configChanged";

    private static final Log logger = CtpLogFactory.getLog(MicroServiceManagerImpl.class);
    /**
     * 当前微服务的配置信息
     */
    private CacheMap<String, String> msConfigCacheMap = CacheFactory.getInstance("MicroService").createMap("MicroServiceConfig", null);
    /**
     * Maps each issued ticket to its service id; a service keeps only its newest ticket, because
     * issuing one clears the others.
     */
    private CacheMap<String, String> ticketCacheMap = CacheFactory.getInstance("MicroService").createMap("MicroServiceTicketMap", null);
    /**
     * Last heartbeat time in milliseconds per service id, set by regist and keeplive and read by
     * the sweep scheduled in initialize.
     */
    private CacheMap<String, Long> keepliveCacheMap = CacheFactory.getInstance("MicroService").createMap("lastHeartBeatTime", null);
    /**
     * Heartbeat counters per service id, held only in this instance's memory; keeplive rejects a
     * ticket whose service was never registered here, because only regist and ticket issue fill
     * this map and nothing removes entries.
     */
    private Map<String, AtomicInteger> tiketKeepLiveNums = new ConcurrentHashMap<String, AtomicInteger>();
    /**
     * Divisor for the counter checked in getNewTicketIfNecessary; a ticket is replaced when the
     * counter value read before incrementing is a multiple of it.
     */
    private final int TICKET_CHANGE_PERIOD = 10;
    private PartitionManager partitionManager;
    private ConfigManager configManager;

    @Override
    public void initialize() {
        // Registration codes must exist before any regist call can succeed; configManager must
        // already be set through its setter, or this throws NullPointerException.
        initRegisteCodesIfNecessary();
        // The sweep first runs 60 s after start and then every 30 s.
        ExecutorServiceFactory.getScheduledThreadPool(ThreadGroupEnum.CTP.name()).scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                long currTimeMillis = System.currentTimeMillis();
                // Drops any config whose service has no heartbeat entry, so isOnline and
                // getMicroServiceUrl report only services that have a heartbeat.
                for (String serviceId : msConfigCacheMap.keySet()) {
                    if (!keepliveCacheMap.contains(serviceId)) {
                        msConfigCacheMap.remove(serviceId);
                    }
                }
                for (String serviceId : keepliveCacheMap.keySet()) {
                    long lastKeepLiveTimeMillis = keepliveCacheMap.get(serviceId);
                    // 150000 ms is 150 s, or five sweep periods; a service whose last keeplive is
                    // older than that is treated as offline: its config and tickets are removed
                    // and an offline event fires.
                    if (currTimeMillis - lastKeepLiveTimeMillis > 150000L) {
                        keepliveCacheMap.remove(serviceId);
                        msConfigCacheMap.remove(serviceId);
                        clearTickets(serviceId);
                        notifyMicroServiceOnline(serviceId, false);
                    }
                }
            }
        }, 60, 30, TimeUnit.SECONDS);
    }

    public void setPartitionManager(PartitionManager partitionManager) {
        this.partitionManager = partitionManager;
    }

    public void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Creates a random UUID code under category MicroServiceRegistCode for each enum name that has
     * none; existing codes are left as they are.
     */
    private void initRegisteCodesIfNecessary() {
        for (MicroServiceEnum msEnum : MicroServiceEnum.values()) {
            ConfigItem configItem = configManager.getConfigItem("MicroServiceRegistCode", msEnum.name());
            if (configItem == null) {
                //不存在，创建默认的注册码
                configItem = new ConfigItem();
                configItem.setIdIfNew();
                configItem.setConfigCategory("MicroServiceRegistCode");
                configItem.setConfigItem(msEnum.name());
                configItem.setConfigValue(getRandomRegistCode());
                configManager.addConfigItem(configItem);
            }
        }
    }

    private String getRandomRegistCode() {
        return UUID.randomUUID().toString();
    }

    @Override
    public String regist(String serviceId, CommentProperties properties) throws BusinessException {
        String reqRegistCode = properties.getProperty("regist.code");
        if (reqRegistCode == null
                || !reqRegistCode.equals(configManager.getConfigValue("MicroServiceRegistCode", serviceId))) {
            // Code 403 marks a rejected registration code; a missing regist.code is rejected the
            // same way.
            BusinessException be = new BusinessException("微服务[" + serviceId + "]注册失败，注册码失效");
            be.setCode("403");
            throw be;
        }
        this.msConfigCacheMap.put(serviceId, properties.toString());
        this.keepliveCacheMap.put(serviceId, System.currentTimeMillis());
        this.tiketKeepLiveNums.put(serviceId, new AtomicInteger(0));
        String ticket = getNewTicketIfNecessary(serviceId, null);
        notifyMicroServiceOnline(serviceId, true);
        return ticket;
    }

    @Override
    public String getRegistCode(String serviceId) {
        return configManager.getConfigValue("MicroServiceRegistCode", serviceId);
    }

    @Override
    public void refreshRegistCode(String serviceId) {
        ConfigItem configItem = configManager.getConfigItem("MicroServiceRegistCode", serviceId);
        if (configItem != null) {
            configItem.setConfigValue(getRandomRegistCode());
            configManager.updateConfigItem(configItem);
        }else
            logger.warn("找不到对应的微服务的配置信息： "+serviceId);
    }

    /**
     * Collects the matching tickets first and removes them in one removeAll call instead of
     * removing from the map while its key set is iterated; the cost grows with the number of
     * tickets across all services.
     */
    private void clearTickets(String serviceId) {
        Iterator<String> tIterator = this.ticketCacheMap.keySet().iterator();
        Set<String> delTickets = new HashSet<String>();
        while (tIterator.hasNext()) {
            String t = tIterator.next();
            String ticket = this.ticketCacheMap.get(t);
            if (ticket != null) {
                if (ticket.equals(serviceId)) {
                    delTickets.add(t);
                }
            }
        }
        this.ticketCacheMap.removeAll(delTickets);
    }

    @Override
    public Map<String, String[]> getAllServiceConfig() {
        Map<String, String[]> configMap = new HashMap<String, String[]>();
        synchronized (this.msConfigCacheMap) {
            for (String serviceId : this.msConfigCacheMap.keySet()) {
                String commentPropertiesString = this.msConfigCacheMap.get(serviceId);
                CommentProperties commentProperties = stringToProperties(commentPropertiesString);
                configMap.put(serviceId, new String[] { commentProperties.getProperty(SERVICE_NAME), commentProperties.toString() });
            }
        }
        return configMap;
    }

    @Override
    public String getServiceName(String serviceId) {
        // Returns null when the service has no cached config or its text is blank.
        String commentPropertiesString = this.msConfigCacheMap.get(serviceId);
        CommentProperties commentProperties = stringToProperties(commentPropertiesString);
        if (commentProperties != null) {
            return commentProperties.getProperty(SERVICE_NAME);
        }
        return null;
    }

    @Override
    public CommentProperties getConfig(String ticket) throws BusinessException {
        String serviceId = this.ticketCacheMap.get(ticket);
        checkServiceId(serviceId);
        String commonPropertiesString = this.msConfigCacheMap.get(serviceId);
        return stringToProperties(commonPropertiesString);
    }

    @Override
    public CommentProperties getConfigByServiceId(String serviceId) {
        String commentPropertiesString = this.msConfigCacheMap.get(serviceId);
        return stringToProperties(commentPropertiesString);
    }

    @Override
    public void saveConfig(String serviceId, String configString) {
        if (!this.msConfigCacheMap.contains(serviceId)) {
            logger.error("微服务（" + serviceId + "）在缓存中不存在，请检查...");
            return;
        }
        CommentProperties commentProperties = new CommentProperties();
        try {
            commentProperties.load(new ByteArrayInputStream(configString.getBytes("UTF-8")));
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            return;
        }
        saveConfig(serviceId, commentProperties);
    }

    @Override
    public void saveConfig(String serviceId, CommentProperties properties) {
        this.msConfigCacheMap.put(serviceId, properties.toString());
        notifyUpdateConfig(serviceId);
    }

    private void notifyUpdateConfig(String serviceId) {
        // Reads back the config just stored, so the host, port and context path come from the new
        // values.
        String commentPropertiesString = this.msConfigCacheMap.get(serviceId);
        CommentProperties configProperties = stringToProperties(commentPropertiesString);
        SpringRestClient restClient = getRestClient(serviceId, configProperties);
        restClient.post(configProperties.getProperty(SERVICE_CONTEXT_PATH) + "/" + SERVICE_NOTIFY_PATH + "/" + serviceId, null, String.class);
    }

    @Override
    public String keeplive(String ticket) throws BusinessException {
        String serviceId = this.ticketCacheMap.get(ticket);
        if (serviceId != null && !tiketKeepLiveNums.containsKey(serviceId)) {
            serviceId = null;
        }
        checkServiceId(serviceId);
        String newTicket = getNewTicketIfNecessary(serviceId, ticket);
        // The heartbeat is stamped after ticket handling, which keeps the service clear of the 150
        // s sweep.
        this.keepliveCacheMap.put(serviceId, System.currentTimeMillis());
        return newTicket;
    }

    @Override
    public String getMicroServiceUrl(MicroServiceEnum serviceEnum) {
        String commentPropertiesString = this.msConfigCacheMap.get(serviceEnum.name());
        CommentProperties commentProperties = stringToProperties(commentPropertiesString);
        if (commentProperties == null) {
            return null;
        }
        return "http://" + commentProperties.getProperty(SERVICE_IP) + ":" + commentProperties.getProperty(SERVICE_PORT)
                + commentProperties.getProperty(SERVICE_CONTEXT_PATH);
    }

    @Override
    public boolean isOnline(MicroServiceEnum serviceEnum) {
        return this.msConfigCacheMap.contains(serviceEnum.name());
    }

    private void checkServiceId(String serviceId) throws BusinessException {
        if (serviceId == null) {
            throw new BusinessException("ticket不合法");
        }
    }

    private String getNewTicketIfNecessary(String serviceId, String ticket) {
        // A new ticket is issued when none is given (regist), when the service has no counter, or
        // when the counter value read before incrementing is a multiple of TICKET_CHANGE_PERIOD.
        // Issuing resets the counter to 0 and clears the service's other tickets before caching
        // the new one.
        if (ticket == null || !tiketKeepLiveNums.containsKey(serviceId) || tiketKeepLiveNums.get(serviceId).getAndIncrement() % TICKET_CHANGE_PERIOD == 0) {
            tiketKeepLiveNums.put(serviceId, new AtomicInteger(0));
            ticket = String.valueOf(UUIDLong.longUUID());
            clearTickets(serviceId);
            this.ticketCacheMap.put(ticket, serviceId);
        } else {
            return ticket;
        }
        return ticket;
    }

    private SpringRestClient getRestClient(String serviceId, CommentProperties configProperties) {
        // The client targets the service's server.ip and server.port over http; callers supply the
        // context path in the request path.
        return new SpringRestClient("http", configProperties.getProperty(SERVICE_IP), configProperties.getProperty(SERVICE_PORT));
    }

    private void notifyMicroServiceOnline(String serviceId, boolean online) {
        MicroServiceOnlineEvent mssce = new MicroServiceOnlineEvent(serviceId);
        mssce.setServiceId(serviceId);
        mssce.setOnline(online);
        EventDispatcher.fireEvent(mssce);
    }

    @ListenEvent(event = MicroServiceOnlineEvent.class)
    public void MicroServiceOnline(MicroServiceOnlineEvent evt) {
        try {
            MicroServiceEnum microServiceEnum = MicroServiceEnum.fromName(evt.getServiceId());
            switch (microServiceEnum) {
                case FILE_SERVICE:
                    // On an offline event from the sweep, the config is already removed, so the
                    // URL set here is null.
                    FileServiceUtil.setServicesConfigFilePath(getMicroServiceUrl(microServiceEnum));
                    Notification notification = new Notification();
                    notification.setType(NotificationType.FILEDOWN_SERVICE_NOTIFY);
                    notification.setContent(microServiceEnum);
                    logger.info("发起文件下载微服务事件通知");
                    NotificationManager.getInstance().send(notification);
                    if (evt.isOnline())
                        this.partitionManager.updateFileServicePartitions();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            logger.error("服务[" + evt.getServiceId() + "]注册监听处理出错", e);
        }
    }

    @HandleNotification(type = NotificationType.FILEDOWN_SERVICE_NOTIFY)
    public void loadServiceContextPath(Object content) {
        logger.info("接收到文件下载微服务事件通知");
        MicroServiceEnum microServiceEnum = (MicroServiceEnum) content;
        FileServiceUtil.setServicesConfigFilePath(getMicroServiceUrl(microServiceEnum));
    }

    private CommentProperties stringToProperties(String commonPropertiesString) {
        // Returns null for null or blank text; if loading fails partway, the error is logged and
        // the partly loaded object is still returned.
        CommentProperties commentProperties = null;
        if (Strings.isNotBlank(commonPropertiesString)) {
            try {
                commentProperties = new CommentProperties();
                commentProperties.load(new ByteArrayInputStream(commonPropertiesString.getBytes("UTF-8")));
            } catch (Exception e) {
                logger.error("string转化为commonProperties失败" + e);
            }
        }
        return commentProperties;
    }

}
