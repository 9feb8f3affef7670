/*
 * Shares platform configuration through Redis. Each application's config item list lives in a hash
 * "Platform:Config:<appId>", with a Data field for the list and a ModifyTime field. At startup
 * isNeedPublishConfig reports whether this process's hash has no ModifyTime yet, and publishConfig
 * then builds items from local SystemProperties and stores them with ModifyTime -1.
 * getAllProperties later merges the base list with the app list into Properties. The class also
 * maps bit-flag app ids to service names, reads address and URL routing sets from Redis, builds
 * REST URLs from @Path annotations, and runs Redis pub/sub with one publishing connection and one
 * subscribing connection. A single background subscription covers every registered channel.
 */
package com.rentedex.ctp.common.config;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.redis.RedisHandler;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.concurrent.ExecutorServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.ws.rs.Path;

import org.apache.commons.logging.Log;
import org.springframework.data.redis.core.RedisTemplate;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/**
 * 描述：平台配置数据中心工具类
 */
@SuppressWarnings("unchecked")
public class PlatformConfigUtil {

    private static Log logger = CtpLogFactory.getLog(PlatformConfigUtil.class);

    /**
     * Config hashes and the address and URL sets are read through this template; messages go
     * through messageRedisTemplate, a separate template.
     */
    private static RedisTemplate redisTemplate = RedisHandler.getConfigRedisTemplate();
    private static RedisTemplate messageRedisTemplate = RedisHandler.getMessageRedisTemplate();

    /**
     * The pub/sub connections and subscription handle below are created lazily and reused; they
     * are only assigned inside synchronized methods.
     */
    private static Jedis messagePubJedis = null;
    private static Jedis messageSubJedis = null;
    private static JedisPubSub messagePubSub = null;
    private static ExecutorService messageSubExecutor = ExecutorServiceFactory.getDefaultThreadPool();
    private static Future<?> messageSubFuture = null;

    /**
     * Channel to listeners; the key set decides which channels the background subscription listens
     * on, and onMessage reads it on the subscriber thread.
     */
    private static Map<MessageChannel, Set<MessageListener>> messagehandlers = new ConcurrentHashMap<MessageChannel, Set<MessageListener>>();

    private static String CONFIG_PREFIX = "Platform:Config";

    private static String APP_CONFIG_KEY = CONFIG_PREFIX + ":" + RedisHandler.APP_ID;
    /**
     * The base service's hash is fixed at the ":1" suffix, while other services use their own
     * APP_ID suffix.
     */
    private static String BASE_CONFIG_KEY = CONFIG_PREFIX + ":1";
    private static String CONFIG_DATA_KEY = "Data";
    private static String CONFIG_MODIFY_TIME_KEY = "ModifyTime";

    private static Set<Class<?>> restResourceClasses = new HashSet<Class<?>>();

    /**
     * URL to service name lookup filled through addUrlToServiceName; a ConcurrentHashMap, so
     * clear, put and get can run from different threads.
     */
    private static final Map<String, String> url2ServiceNameMap = new ConcurrentHashMap<String, String>();

    /**
     * Keys listed here are dropped by convertToProperties, so values from Redis never replace
     * their local values.
     */
    private final static Set<String> nativeFirstProperties = new HashSet<String>();
    static {
        nativeFirstProperties.add("ctp.moduleName");
    }

    /**
     * 存储配置数据
     * @param configItemMap 配置数据, appid -> PlatformConfigItem lists
     */
    public static void saveConfig(Map<String, List<PlatformConfigItem>> configItemMap) {
        // A null or empty map is logged and ignored, so no hash is touched.
        if (configItemMap == null || configItemMap.size() == 0) {
            logger.error("\u53c2\u6570\u4e0d\u5408\u6cd5(configItemMap\u4e3a\u7a7a)");
            return;
        }
        for (Map.Entry<String, List<PlatformConfigItem>> entry : configItemMap.entrySet()) {
            //写入新数据
            redisTemplate.opsForHash().put(CONFIG_PREFIX + ":" + entry.getKey(), CONFIG_DATA_KEY, entry.getValue());
            // Writing the current time marks the entry as set through this method, unlike the -1
            // that reportLocalConfig writes.
            redisTemplate.opsForHash().put(CONFIG_PREFIX + ":" + entry.getKey(), CONFIG_MODIFY_TIME_KEY, System.currentTimeMillis());
        }
    }

    /**
     * 是否需要推送配置数据
     * @return true/false
     */
    public static boolean isNeedPublishConfig() {
        // Outside distributed mode nothing is ever published.
        if(!SystemEnvironment.isDistributedMode()){
            return false;
        }
        // The base service checks the base hash and every other service checks its own, so each
        // process publishes only its own entry, and only while that entry has no ModifyTime.
        if (SystemEnvironment.isBaseService()) {
            //Base,校验基础配置的MODIFY_TIME
            return redisTemplate.opsForHash().get(BASE_CONFIG_KEY, CONFIG_MODIFY_TIME_KEY) == null;
        }
        //其他应用,校验应用配置的MODIFY_TIME
        return redisTemplate.opsForHash().get(APP_CONFIG_KEY, CONFIG_MODIFY_TIME_KEY) == null;
    }

    /**
     * 把本地的配置推送到Redis集中管理
     */
    public static void publishConfig() {
        if (SystemEnvironment.isBaseService()) {
            logger.info("\u5f53\u524d\u662fBase\u670d\u52a1, \u63a8\u9001Base\u76f8\u5173\u7684\u7f3a\u7701\u914d\u7f6e");
        } else {
            logger.info("\u5f53\u524d\u662f[" + SystemEnvironment.getAppId() + "]\u670d\u52a1, \u63a8\u9001\u76f8\u5173\u7684\u7f3a\u7701\u914d\u7f6e");
        }

        reportLocalConfig();
    }

    public static Properties getAllProperties() {

        // The base list is the starting point for every service; for a non-base service the app
        // list is appended after it.
        List<PlatformConfigItem> configItems = (List<PlatformConfigItem>)redisTemplate.opsForHash().get(BASE_CONFIG_KEY, CONFIG_DATA_KEY);

        if (!SystemEnvironment.isBaseService()) {
            //如果是App应用,追加APP配置信息(APP_CONFIG_KEY)
            Long modifyTime = (Long)redisTemplate.opsForHash().get(APP_CONFIG_KEY, CONFIG_MODIFY_TIME_KEY);
            // saveConfig stores a millisecond timestamp and reportLocalConfig stores -1, so a
            // negative value means the app list was last written by this service's own publish.
            if (modifyTime < 0) {
                logger.warn(" ***** \u7ba1\u7406\u5458\u672a\u5bf9\u8be5\u5e94\u7528\u7684\u53c2\u6570\u8fdb\u884c\u76f8\u5e94\u914d\u7f6e\uff0c\u4f7f\u7528\u521d\u59cb\u9ed8\u8ba4\u914d\u7f6e ...");
            }
            configItems.addAll((List<PlatformConfigItem>)redisTemplate.opsForHash().get(APP_CONFIG_KEY, CONFIG_DATA_KEY));
        }
        // setProperty in convertToProperties lets a later item overwrite an earlier one with the
        // same key, so app items win over base items.
        return convertToProperties(configItems);
    }

    public static List<PlatformConfigItem> getBaseConfig() {
        return (List<PlatformConfigItem>)redisTemplate.opsForHash().get(BASE_CONFIG_KEY, CONFIG_DATA_KEY);
    }

    public static List<PlatformConfigItem> getAppConfig() {
        if (SystemEnvironment.isBaseService()) {
            return null;
        }

        return (List<PlatformConfigItem>)redisTemplate.opsForHash().get(APP_CONFIG_KEY, CONFIG_DATA_KEY);
    }

    public static Map<String, List<PlatformConfigItem>> getAllPlatformConfig() {
        Map<String, List<PlatformConfigItem>> map = new HashMap<String, List<PlatformConfigItem>>();
        // KEYS with the pattern "Platform:Config:*" finds every application's hash; the prefix is
        // then stripped, so "Platform:Config:1" becomes the map key "1".
        Set configKeys = redisTemplate.keys(CONFIG_PREFIX + ":*");
        for (Object configKey : configKeys) {
            map.put(((String)configKey).replace(CONFIG_PREFIX + ":", ""), (List<PlatformConfigItem>)redisTemplate.opsForHash().get(configKey, CONFIG_DATA_KEY));
        }

        return map;
    }

    public static String getServiceName() {
        return getServiceName(Integer.parseInt(SystemEnvironment.getAppId()));
    }

    /**
     * appId is a bit set: each enum constant whose type bit is set adds "|name", and substring(1)
     * removes the first bar. With the Base and Report bits set, for example, the result is Base's
     * name, a bar, then Report's name, in declaration order.
     */
    public static String getServiceName(int appId) {
        StringBuilder stringBuilder = new StringBuilder();
        for (PlatformAppEnum appEnum : PlatformAppEnum.values()) {
            if ((appId & appEnum.getType()) > 0) {
                stringBuilder.append("|");
                stringBuilder.append(appEnum.getServiceName());
            }
        }
        return stringBuilder.substring(1);
    }

    public static void clearUrl2ServiceNameMap() {
        url2ServiceNameMap.clear();
    }

    public static void addUrlToServiceName(String url, String serviceName) {
        url2ServiceNameMap.put(url, serviceName);
    }

    public static String getServiceNameFromUrl(String url) {
        return url2ServiceNameMap.get(url);
    }

    public static String getSimpleServiceName(String appIdStr) {
        Integer appId = Integer.parseInt(appIdStr);
        // The Other bit is checked first, so an id that also carries other bits still gets the
        // Other label; otherwise the first matching constant in declaration order wins, and no
        // match falls back to the same label.
        if ((appId & PlatformAppEnum.Other.getType()) > 0) {
            return "\u5e94\u7528\u670d\u52a1(other)";
        }
        for (PlatformAppEnum appEnum : PlatformAppEnum.class.getEnumConstants()) {
            if ((appId & appEnum.getType()) > 0) {
                return appEnum.getServiceName();
            }
        }

        return "\u5e94\u7528\u670d\u52a1(other)";
    }

    public static Map<String, Set<String>> getServiceAddressInfo() {
        Map<String, Set<String>> addressMap = new HashMap<String, Set<String>>();
        try {
            // Each "Platform:Address:<name>" set becomes an entry keyed by <name>; a Redis failure
            // is logged and whatever was collected so far, possibly empty, is returned.
            Set<String> addressKeySet = RedisHandler.getConfigRedisTemplate().keys("Platform:Address:*");
            for (String adressKey : addressKeySet) {
                addressMap.put(adressKey.replaceAll("Platform:Address:", ""), RedisHandler.getConfigRedisTemplate().opsForSet().members(adressKey));
            }
        } catch (Exception e) {
            logger.error("\u83b7\u53d6\u670d\u52a1\u76d1\u542c\u5730\u5740\u914d\u7f6e\u53d1\u751f\u5f02\u5e38 ", e);
        }
        return addressMap;
    }

    public static Map<String, Set<String>> getUrlRoutingConfig() {
        Map<String, Set<String>> urlMap = new HashMap<String, Set<String>>();
        try {
            Set<String> appUrlKeySet = RedisHandler.getConfigRedisTemplate().keys("Platform:Url:*");
            for (String urlKey : appUrlKeySet) {
                urlMap.put(urlKey.replaceAll("Platform:Url:", ""), RedisHandler.getConfigRedisTemplate().opsForSet().members(urlKey));
            }
        } catch (Exception e) {
            logger.error("\u83b7\u53d6Url\u8def\u7531\u914d\u7f6e\u53d1\u751f\u5f02\u5e38 ", e);
        }
        return urlMap;
    }

    public static Map<String, Set<String>> getAjaxManagerNamesMap(String typePrefix) {
        Map<String, Set<String>> managerNameMap = new HashMap<String, Set<String>>();
        try {
            // typePrefix acts as a glob in keys() and as a regular expression in replaceAll, so
            // the prefix is removed only when it matches itself as a regex.
            Set<String> appUrlKeySet = RedisHandler.getConfigRedisTemplate().keys(typePrefix + "*");
            for (String urlKey : appUrlKeySet) {
                managerNameMap.put(urlKey.replaceAll(typePrefix, ""), RedisHandler.getConfigRedisTemplate().opsForSet().members(urlKey));
            }
        } catch (Exception e) {
            logger.error("\u83b7\u53d6Url\u8def\u7531\u914d\u7f6e\u53d1\u751f\u5f02\u5e38 ", e);
        }
        return managerNameMap;
    }

    public static void putRestResourceClasses(Set<Class<?>> resourceClasses) {
        // Classes are collected across calls; getRestResourceUrlSet reads whatever has been added
        // by the time it runs.
        restResourceClasses.addAll(resourceClasses);
    }

    public static Set<String> getRestResourceUrlSet() {
        Set<String> restUrlSet = new HashSet<String>();
        for (Class clazz : restResourceClasses) {
            Path pathAnnotation = (Path)clazz.getAnnotation(Path.class);
            if (pathAnnotation == null) {
                logger.debug(clazz.getCanonicalName() + "\u6ca1\u6709Path\u6ce8\u89e3\uff0c\u81ea\u52a8\u8df3\u8fc7");
                continue;
            }
            String restPath = pathAnnotation.value();
            // Removes an optional backslash, a "{" and the non-space text after it. For example,
            // "user/{id}" becomes "user/", which gets a leading slash and becomes "/rest/user/";
            // "/orgs" becomes "/rest/orgs".
            restPath = restPath.replaceAll("\\\\?\\{\\S+", "").trim();
            restUrlSet.add("/rest" + (restPath.startsWith("/") ? "" : "/") + restPath);
        }
        return restUrlSet;
    }

    public static boolean isBaseService(String appId) {
        // Each of these tests parses the id and checks one enum bit, so an id can be several
        // service kinds at once; a non-numeric id throws NumberFormatException.
        return (Integer.parseInt(appId) & PlatformAppEnum.Base.getType()) > 0;
    }

    public static boolean isReportService(String appId) {
        return (Integer.parseInt(appId) & PlatformAppEnum.Report.getType()) > 0;
    }

    public static boolean isCAPService(String appId) {
        return (Integer.parseInt(appId) & PlatformAppEnum.Cap.getType()) > 0;
    }

    public static boolean isOtherService(String appId) {
        return (Integer.parseInt(appId) & PlatformAppEnum.Other.getType()) > 0;
    }

    /**
     * 发送消息
     *
     * @param channel 消息通道
     * @param message 消息
     */
    public static synchronized void sendMessage(MessageChannel channel, String message) {
        // A null channel is logged and dropped, so nothing is published.
        if (channel == null) {
            logger.warn("\u53c2\u6570\u9519\u8bef\uff0c channel\u4e0d\u5e94\u8be5\u4e3a\u7a7a\uff01");
            return;
        }

        if (messagePubJedis == null) {
            // Created on first send and kept for every later send; the synchronized modifier keeps
            // two callers from creating it twice.
            messagePubJedis = (Jedis)messageRedisTemplate.getConnectionFactory().getConnection().getNativeConnection();
        }

        messagePubJedis.publish(channel.name(), message);
    }

    public static synchronized void addMessageListener(MessageChannel channel, MessageListener listener) {
        // Registering the same listener twice on one channel is a logged no-op, and the
        // subscription is left as it is.
        if (messagehandlers.containsKey(channel) && messagehandlers.get(channel).contains(listener)) {
            logger.warn("\u901a\u9053[" + channel.name() + "]\u7684\u76d1\u542c\u5668[" + listener + "]\u5df2\u7ecf\u5b58\u5728\uff0c\u5ffd\u7565\u672c\u5730\u6ce8\u518c\uff01");
            return;
        }

        Set<MessageListener> listeners = messagehandlers.get(channel);
        if (listeners == null) {
            // A copy-on-write set lets the subscriber thread iterate listeners while new ones are
            // added under this lock.
            listeners = new CopyOnWriteArraySet<MessageListener>();
            messagehandlers.put(channel, listeners);
        }
        listeners.add(listener);

        if (messagePubSub != null) {
            // subscribe blocks its thread until unsubscribed, so adding a channel means ending the
            // running subscription and starting a new one over all channels. The future is awaited
            // so the shared subscriber connection is free before it is reused; an interrupt is
            // recorded on the thread and the resubscribe still goes ahead.
            messagePubSub.unsubscribe();
            // Wait for the running subscription to end before the connection is used again.
            if (messageSubFuture != null) {
                try {
                    messageSubFuture.get();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    logger.error("Previous subscription ended with an error", e);
                }
            }
        } else {
            // The first registration creates the single JedisPubSub handler; later registrations
            // reuse it after unsubscribe.
            messagePubSub = new JedisPubSub() {

                @Override
                public void onMessage(String channel, String message) {
                    try {
                        // valueOf throws for a channel name with no matching constant; the catch
                        // below logs that, and it also logs a listener's exception, which stops
                        // the remaining listeners for that message.
                        MessageChannel mChannel = MessageChannel.valueOf(channel);
                        if (mChannel != null) {
                            Set<MessageListener> lsnSet = messagehandlers.get(mChannel);
                            if (lsnSet != null) {
                                for (MessageListener lsn : lsnSet) {
                                    lsn.onMessage(message);
                                }
                            }
                        }
                    } catch (Throwable t) {
                        logger.error("\u5904\u7406\u6d88\u606f\u51fa\u9519", t);
                    }
                }
            };
        }

        if (messageSubJedis == null) {
            messageSubJedis = (Jedis)messageRedisTemplate.getConnectionFactory().getConnection().getNativeConnection();
        }

        messageSubFuture = messageSubExecutor.submit(new Runnable() {

            @Override
            public void run() {
                // The channel array is built when the task runs, so every channel registered by
                // then is subscribed, not just the one added by this call.
                String[] channels = new String[messagehandlers.size()];
                int i = 0;
                for (MessageChannel messageChannel : messagehandlers.keySet()) {
                    channels[i++] = messageChannel.name();
                }
                messageSubJedis.subscribe(messagePubSub, channels);
            }
        });
    }

    private static void reportLocalConfig() {
        List<PlatformConfigItem> configItems = generateConfigItems();

        if (SystemEnvironment.isBaseService()) {
            //Base应用存储在 base_config中
            redisTemplate.opsForHash().put(BASE_CONFIG_KEY, CONFIG_DATA_KEY, configItems);
            // -1 marks the entry as published from local defaults; isNeedPublishConfig then sees a
            // ModifyTime and will not publish again.
            redisTemplate.opsForHash().put(BASE_CONFIG_KEY, CONFIG_MODIFY_TIME_KEY, -1L);
        } else {
            //非Base应用存储自己的配置到 app_config中
            redisTemplate.opsForHash().put(APP_CONFIG_KEY, CONFIG_DATA_KEY, configItems);
            redisTemplate.opsForHash().put(APP_CONFIG_KEY, CONFIG_MODIFY_TIME_KEY, -1L);
        }
    }

    private static List<PlatformConfigItem> generateConfigItems() {
        boolean isBase = SystemEnvironment.isBaseService();
        Properties allProperties = SystemProperties.getInstance().getAllProperties();
        Properties tmpProps = new Properties();
        tmpProps.putAll(allProperties);

        // A non-base service removes every key the base list already has, plus its ".mark" and
        // ".desc" companions, so its own list holds only keys the base list lacks.
        if (!SystemEnvironment.isBaseService()) {
            //如果不是基础应用, 需要把自己和基础应用相同的配置均去掉
            List<PlatformConfigItem> baseConfigItems = PlatformConfigUtil.getBaseConfig();
            for (PlatformConfigItem configItem : baseConfigItems) {
                tmpProps.remove(configItem.getKey());
                tmpProps.remove(configItem.getKey() + ".mark");
                tmpProps.remove(configItem.getKey() + ".desc");
            }
        }

        List<PlatformConfigItem> configItems = new ArrayList<PlatformConfigItem>();
        for (Object key : tmpProps.keySet()) {
            String keyStr = (String)key;

            // An item needs "<key>.mark" and "<key>.desc" to exist; the plain "<key>" gives the
            // default value. For example, a.b=1, a.b.mark=m and a.b.desc=d give key a.b with
            // default 1; a key missing either companion produces no item.
            if (keyStr.endsWith(".mark")) {
                // 5 is the length of ".mark", so "a.b.mark" yields "a.b".
                String propKey = keyStr.substring(0, keyStr.length() - 5);

                if (tmpProps.containsKey(propKey + ".desc")) {
                    //存在配置项格式的Key,加一个配置
                    PlatformConfigItem item = new PlatformConfigItem();
                    item.setKey(propKey);
                    item.setDefaultValue(tmpProps.getProperty(propKey));
                    item.setMark(tmpProps.getProperty(keyStr));
                    item.setDescription(tmpProps.getProperty(propKey + ".desc"));
                    // Only the base service fills the current value; app items keep value unset,
                    // and convertToProperties falls back to their default value.
                    if (isBase) {
                        //如果是基础应用, 当前值=默认值
                        item.setValue(item.getDefaultValue());
                    }
                    configItems.add(item);
                }
            }
        }

        return configItems;
    }

    private static Properties convertToProperties(List<PlatformConfigItem> configItems) {
        Properties p = new Properties();
        for (PlatformConfigItem configItem : configItems) {
            //跳过本地优先的属性
            if (nativeFirstProperties.contains(configItem.getKey())) {
                continue;
            }

            // An empty value falls back to the default value; an item with neither is left out.
            String value = Strings.isEmpty(configItem.getValue()) ? configItem.getDefaultValue() : configItem.getValue();
            if (value != null) {
                p.setProperty(configItem.getKey(), value);
            }
        }

        return p;
    }

}
