/*
 * Reads and writes platform configuration in Redis, one hash per application under a shared
 * prefix, each hash holding a data field and a modify-time field. It also reads address,
 * URL-routing and manager-name sets from the same Redis. At startup a service calls
 * isNeedPublishConfig and, when it returns true, publishConfig, which builds items from local
 * system properties and stores them with modify time -1. saveConfig later overwrites them with the
 * current time, and getAllProperties merges base and application items into Properties. Static
 * sets and maps hold REST resource classes and a URL-to-service-name table, and sendMessage and
 * addMessageListener share one pub/sub subscriber that runs on a single background thread.
 */
package com.rentedex.ctp.common.config;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.cache.redis.RedisHandler;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.ws.rs.Path;

import org.apache.commons.logging.Log;
import org.springframework.data.redis.core.RedisTemplate;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

public class PlatformConfigUtil {
    private static Log logger = CtpLogFactory.getLog(PlatformConfigUtil.class);
    /**
     * Both templates are fetched once during class initialization, so configuration and messaging
     * keep whatever RedisHandler returned at that moment.
     */
    private static RedisTemplate redisTemplate = RedisHandler.getConfigRedisTemplate();
    private static RedisTemplate messageRedisTemplate = RedisHandler.getMessageRedisTemplate();
    /**
     * Native connections taken lazily: one for publishing and one held by the blocking subscribe
     * call; each is created on first use and then reused.
     */
    private static Jedis messagePubJedis = null;
    private static Jedis messageSubJedis = null;
    /**
     * One subscriber object serves every channel; its onMessage looks up listeners by channel name
     * in messagehandlers.
     */
    private static JedisPubSub messagePubSub = null;
    /**
     * With a single thread, queued subscribe tasks run one at a time in the order they were
     * submitted.
     */
    private static ExecutorService messageSubExecutor = Executors.newSingleThreadExecutor();
    /**
     * Channel to listener sets; the key set also decides which channels each new subscribe task
     * covers.
     */
    private static Map<MessageChannel, Set<MessageListener>> messagehandlers = new ConcurrentHashMap<MessageChannel, Set<MessageListener>>();
    // 配置存储的KEY前缀
    private static String CONFIG_PREFIX = "Platform:Config";
    // 应用配置的KEY
    private static String APP_CONFIG_KEY = CONFIG_PREFIX + ":" + RedisHandler.APP_ID;
    // 基础配置的KEY
    private static String BASE_CONFIG_KEY = CONFIG_PREFIX + ":1";
    // 配置内容的key
    private static String CONFIG_DATA_KEY = "Data";
    // 配置最后修改时间的key
    private static String CONFIG_MODIFY_TIME_KEY = "ModifyTime";

    // REST_API Class
    private static Set<Class<?>> restResourceClasses = new HashSet<Class<?>>();
    // url与微服务名对应关系
    private static final Map<String, String> url2ServiceNameMap = new ConcurrentHashMap<String, String>();

    /**
     * <p>Title: 保存配置信息</p>
     * <p>Description: 保存本服务下所有的配置信息</p>
     */
    public static void saveConfig(Map<String, List<PlatformConfigItem>> configItemMap) {
        // Null or empty input is logged and ignored, so no Redis key is touched.
        if (configItemMap == null || configItemMap.size() == 0) {
            logger.error("参数不合法(configItemMap为空)");
            return;
        }
        for (Map.Entry<String, List<PlatformConfigItem>> entry : configItemMap.entrySet()) {
            // Each map key is an application id, stored as Platform:Config:<key>; the modify time
            // written next to it is the current time, which is never negative, so getAllProperties
            // does not warn for it.
            redisTemplate.opsForHash().put(CONFIG_PREFIX + ":" + entry.getKey(), CONFIG_DATA_KEY, entry.getValue());
            redisTemplate.opsForHash().put(CONFIG_PREFIX + ":" + entry.getKey(), CONFIG_MODIFY_TIME_KEY, System.currentTimeMillis());
        }
    }

    /**
     * <p>Title: 判断是否需要发布应用的默认配置</p>
     * <p>Description: 判断redis中是否存在配置</p>
     *
     * @return
     */
    public static boolean isNeedPublishConfig() {
        if (!SystemEnvironment.isDistributedMode()) {
            return false;
        }
        if (SystemEnvironment.isBaseService()) {
            // True only when the modify-time field is absent, meaning nothing has been published
            // for this service; the -1 written by publishConfig counts as published.
            return !(null != redisTemplate.opsForHash().get(BASE_CONFIG_KEY, CONFIG_MODIFY_TIME_KEY));
        } else {
            return !(null != redisTemplate.opsForHash().get(APP_CONFIG_KEY, CONFIG_MODIFY_TIME_KEY));
        }
    }

    /**
     * <p>Title: 发布应用的默认配置</p>
     * <p>Description: 把应用默认的配置发布到redis中</p>
     */
    public static void publishConfig() {
        if (SystemEnvironment.isBaseService()) {
            logger.info("当前是Base服务, 推送Base相关的缺省配置");
        } else {
            logger.info("当前是[" + SystemEnvironment.getAppId() + "]服务, 推送相关的缺省配置");
        }
        reportLocalConfig();
    }

    /**
     * <p>Title: 获取Base和当前应用的配置(动态更新形式的配置)</p>
     * <p>Description: 接口触发时动态获取Base和应用的配置</p>
     *
     * @return
     */
    public static Properties getAllProperties() {
        // Base items come first and an application's own items are appended to the same list, so
        // on a duplicate key the application value wins in convertToProperties because the later
        // setProperty overwrites the earlier one.
        List<PlatformConfigItem> configItems = (List<PlatformConfigItem>) redisTemplate.opsForHash().get(BASE_CONFIG_KEY, CONFIG_DATA_KEY);
        if (!SystemEnvironment.isBaseService()) {
            // A negative modify time is the -1 written by reportLocalConfig, meaning only defaults
            // exist for this application; this is only logged.
            if ((Long) redisTemplate.opsForHash().get(APP_CONFIG_KEY, CONFIG_MODIFY_TIME_KEY) < 0) {
                logger.warn(" ***** 管理员未对该应用的参数进行相应配置，使用初始默认配置 ...");
            }
            configItems.addAll((List<PlatformConfigItem>) redisTemplate.opsForHash().get(APP_CONFIG_KEY, CONFIG_DATA_KEY));
        }
        return convertToProperties(configItems);
    }

    /**
     * <p>Title: 获取Base配置</p>
     * <p>Description: </p>
     *
     * @return
     */
    public static List<PlatformConfigItem> getBaseConfig() {
        return (List<PlatformConfigItem>) redisTemplate.opsForHash().get(BASE_CONFIG_KEY, CONFIG_DATA_KEY);
    }

    /**
     * <p>Title: 获取当前应用的配置</p>
     * <p>Description: </p>
     *
     * @return
     */
    public static List<PlatformConfigItem> getAppConfig() {
        if (SystemEnvironment.isBaseService()) {
            // The base service has no separate application entry.
            return null;
        } else {
            return (List<PlatformConfigItem>) redisTemplate.opsForHash().get(APP_CONFIG_KEY, CONFIG_DATA_KEY);
        }
    }

    /**
     * 获取所有应用的配置
     *
     * @return 返回格式：appId, List<PlatformConfigItem>
     */
    public static Map<String, List<PlatformConfigItem>> getAllPlatformConfig() {
        Map<String, List<PlatformConfigItem>> map = new HashMap<String, List<PlatformConfigItem>>();
        // The pattern also matches the base key, so the result has an entry "1" for base besides
        // one per application id.
        Set configKeys = redisTemplate.keys(CONFIG_PREFIX + ":*");
        for (Object configKey : configKeys) {
            // Stripping the prefix turns Platform:Config:1 into 1.
            map.put(((String) configKey).replace(CONFIG_PREFIX + ":", ""), (List<PlatformConfigItem>) redisTemplate.opsForHash().get(configKey, CONFIG_DATA_KEY));
        }
        return map;


    }

    /**
     * 根据当前的应用Id，获取微服务名
     *
     * @return
     */
    public static String getServiceName() {
        // The environment's application id must be a decimal integer; parseInt throws
        // NumberFormatException otherwise.
        return getServiceName(Integer.parseInt(SystemEnvironment.getAppId()));
    }

    /**
     * 根据应用Id，获取微服务名
     *
     * @return
     */
    public static String getServiceName(int appId) {
        StringBuilder stringBuilder = new StringBuilder();
        for (PlatformAppEnum appEnum : PlatformAppEnum.values()) {
            // The application id is a bit mask: every enum constant whose type bit is set
            // contributes its service name, in declaration order.
            if ((appId & appEnum.getType()) > 0) {
                stringBuilder.append("|");
                stringBuilder.append(appEnum.getServiceName());
            }
        }
        // Each name is preceded by |, so dropping the first character gives X|Y when two constants
        // X and Y match.
        return stringBuilder.substring(1);
    }

    public static void clearUrl2ServiceNameMap() {
        // Entries are only replaced or cleared by explicit calls; nothing expires them.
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
        // The Other bit is checked first, so an id that has it reports the generic label even if
        // other bits are set.
        if ((appId & PlatformAppEnum.Other.getType()) > 0) {
            return "应用服务(other)";
        }
        // Otherwise the first matching constant in declaration order is returned, whereas
        // getServiceName joins all matches.
        for (PlatformAppEnum appEnum : PlatformAppEnum.class.getEnumConstants()) {
            if ((appId & appEnum.getType()) > 0) {
                return appEnum.getServiceName();
            }
        }
        return "应用服务(other)";
    }

    /**
     * 获取所有服务的监听地址配置
     *
     * @return: 返回 Map<应用标识, 地址列表>
     */
    public static Map<String, Set<String>> getServiceAddressInfo() {
        Map<String, Set<String>> addressMap = new HashMap<String, Set<String>>();
        try {
            // Each Platform:Address:<id> set becomes one entry keyed by <id>; a Redis failure is
            // logged and the entries collected so far are returned.
            Set<String> addressKeySet = RedisHandler.getConfigRedisTemplate().keys("Platform:Address:*");
            for (String adressKey : addressKeySet) {
                addressMap.put(adressKey.replaceAll("Platform:Address:", ""), RedisHandler.getConfigRedisTemplate().opsForSet().members(adressKey));
            }
        } catch (Exception e) {
            logger.error("获取服务监听地址配置发生异常 ", e);
        }
        return addressMap;
    }

    /**
     * 获取所有应用的接口URl路由配置
     *
     * @return: 返回 Map<应用标识, URL列表>
     */
    public static Map<String, Set<String>> getUrlRoutingConfig() {
        Map<String, Set<String>> urlMap = new HashMap<String, Set<String>>();
        try {
            // Same shape as getServiceAddressInfo, over the Platform:Url:<id> sets.
            Set<String> appUrlKeySet = RedisHandler.getConfigRedisTemplate().keys("Platform:Url:*");
            for (String urlKey : appUrlKeySet) {
                urlMap.put(urlKey.replaceAll("Platform:Url:", ""), RedisHandler.getConfigRedisTemplate().opsForSet().members(urlKey));
            }
        } catch (Exception e) {
            logger.error("获取Url路由配置发生异常 ", e);
        }
        return urlMap;
    }

    /**
     * 获取指定前缀下的Key与Mananger名称集合的对应关系
     *
     * @return: 返回 Map<去掉前缀的Key, manangerName集合>
     */
    public static Map<String, Set<String>> getAjaxManagerNamesMap(String typePrefix) {
        Map<String, Set<String>> managerNameMap = new HashMap<String, Set<String>>();
        try {
            // The prefix serves both as a Redis key pattern here and as a regular expression in
            // replaceAll below.
            Set<String> appUrlKeySet = RedisHandler.getConfigRedisTemplate().keys(typePrefix + "*");

            for (String urlKey : appUrlKeySet) {
                managerNameMap.put(urlKey.replaceAll(typePrefix, ""), RedisHandler.getConfigRedisTemplate().opsForSet().members(urlKey));
            }
        } catch (Exception e) {
            logger.error("获取Url路由配置发生异常 ", e);
        }
        return managerNameMap;
    }

    /**
     * 保存rest接口的Class对像
     *
     * @param resourceClasses
     */
    public static void putRestResourceClasses(Set<Class<?>> resourceClasses) {
        // Classes accumulate across calls; nothing in this class removes them.
        restResourceClasses.addAll(resourceClasses);
    }

    /**
     * 获取所有rest接口的url列表
     *
     * @return
     */
    public static Set<String> getRestResourceUrlSet() {
        Set<String> restUrlSet = new HashSet<String>();
        for (Class clazz : restResourceClasses) {
            // Only the class-level @Path is read.
            Path pathAnnotation = (Path) clazz.getAnnotation(Path.class);
            if (pathAnnotation == null) {
                logger.debug(clazz.getCanonicalName() + "没有Path注解，自动跳过");
                continue;
            }
            String restPath = pathAnnotation.value();
            // Everything from the first { (with an optional backslash before it) through the
            // following non-space characters is removed, so /user/{id} becomes /user/.
            restPath = restPath.replaceAll("\\\\?\\{\\S+", "").trim();
            // A leading slash is added when missing, so user and /user both become /rest/user.
            restUrlSet.add("/rest" + (restPath.startsWith("/") ? "" : "/") + restPath);
        }
        return restUrlSet;
    }

    public static boolean isBaseService(String appId) {
        // Each of these checks tests one bit of the decimal application id against the enum
        // constant's type value.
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
     * @param channel
     * @param message
     */
    public synchronized static void sendMessage(MessageChannel channel, String message) {
        if (channel == null) {
            logger.warn("参数错误， channel不应该为空！");
            return;
        }

        // The publishing connection is taken from the connection factory on the first send and
        // kept; synchronized stops two callers from creating it twice.
        if (messagePubJedis == null) {
            messagePubJedis = (Jedis) messageRedisTemplate.getConnectionFactory().getConnection().getNativeConnection();
        }
        // The enum name is used as the Redis channel name, which onMessage converts back with
        // valueOf.
        messagePubJedis.publish(channel.name(), message);
    }

    /**
     * 监听消息
     *
     * @param channel
     */
    public synchronized static void addMessageListener(MessageChannel channel, MessageListener listener) {
        //检查该channel上是不是已经存在该监听
        if (messagehandlers.containsKey(channel) && messagehandlers.get(channel).contains(listener)) {
            // A listener already registered on the channel is not added again, and no resubscribe
            // takes place.
            logger.warn("通道[" + channel.name() + "]的监听器[" + listener + "]已经存在，忽略本地注册！");
            return;
        }

        // 存储监听器
        Set<MessageListener> listeners = messagehandlers.get(channel);
        if (listeners == null) {
            // A copy-on-write set lets onMessage iterate while another thread adds listeners.
            listeners = new CopyOnWriteArraySet<MessageListener>();
            messagehandlers.put(channel, listeners);
        }
        listeners.add(listener);

        if (messagePubSub != null) {
            if (messagePubSub.isSubscribed()) {
                // Unsubscribing makes the blocking subscribe on the executor thread return,
                // freeing the single thread for the new task queued below; otherwise that task
                // would wait behind the old subscribe.
                messagePubSub.unsubscribe(); //停止监听
            }
        } else {
            // 创建监听器
            messagePubSub = new JedisPubSub() {
                public void onMessage(String channel, String message) {
                    //对channel做判断，那个频道的消息都会发给这个回调函数。但是收到消息后对应不同的handler来处理
                    try {
                        // valueOf throws for unknown channel names, and the Throwable catch logs
                        // it; a listener that throws also ends delivery of that message to the
                        // remaining listeners.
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
                        logger.error("处理消息出错", t);
                    }
                }
            };
        }

        if (messageSubJedis == null) {
            // The subscriber uses its own connection because subscribe blocks the connection until
            // it is unsubscribed.
            messageSubJedis = (Jedis) messageRedisTemplate.getConnectionFactory().getConnection().getNativeConnection();
        }

        messageSubExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Channel names are collected when the task runs, so it subscribes to every
                // channel registered by then, not only the new one.
                String[] channels = new String[messagehandlers.size()];
                int i = 0;
                for (MessageChannel messageChannel : messagehandlers.keySet()) {
                    channels[i++] = messageChannel.name();
                }
                // Blocks the executor thread until the next unsubscribe.
                messageSubJedis.subscribe(messagePubSub, channels);
            }
        });
    }

    /**
     * 发布应用的配置信息到Redis中
     */
    private static void reportLocalConfig() {
        List<PlatformConfigItem> configItems = generateConfigItems();
        if (SystemEnvironment.isBaseService()) {
            // -1 marks defaults not yet edited: isNeedPublishConfig now finds a modify time and
            // will not republish, and getAllProperties warns for applications.
            redisTemplate.opsForHash().put(BASE_CONFIG_KEY, CONFIG_DATA_KEY, configItems);
            redisTemplate.opsForHash().put(BASE_CONFIG_KEY, CONFIG_MODIFY_TIME_KEY, -1L);
        } else {
            redisTemplate.opsForHash().put(APP_CONFIG_KEY, CONFIG_DATA_KEY, configItems);
            redisTemplate.opsForHash().put(APP_CONFIG_KEY, CONFIG_MODIFY_TIME_KEY, -1L);
        }
    }

    /**
     * 生成配置项
     */
    private static List<PlatformConfigItem> generateConfigItems() {
        boolean isBase = SystemEnvironment.isBaseService();
        // The properties are copied so that removing base keys leaves the shared SystemProperties
        // instance unchanged.
        Properties allProperties = SystemProperties.getInstance().getAllProperties();
        Properties tmpProps = new Properties();
        tmpProps.putAll(allProperties);
        if (!SystemEnvironment.isBaseService()) {
            // Applications read the published base items here, so base must have published first;
            // keys base already owns, with their .mark and .desc entries, are dropped so only
            // application-specific items remain.
            List<PlatformConfigItem> baseConfigItems = (List<PlatformConfigItem>) PlatformConfigUtil.getBaseConfig(); // 获取Base配置及缺省值

            for (PlatformConfigItem configItem : baseConfigItems) {
                tmpProps.remove(configItem.getKey());
                tmpProps.remove(configItem.getKey() + ".mark");
                tmpProps.remove(configItem.getKey() + ".desc");
            }
        }


        List<PlatformConfigItem> configItems = new ArrayList<PlatformConfigItem>();
        for (Object key : tmpProps.keySet()) {
            String keyStr = (String) key;
            // An item is built from a .mark key, and only when the matching .desc key exists; a=1,
            // a.mark=m, a.desc=d give key a, default 1, mark m and description d.
            if (keyStr.endsWith(".mark")) {
                // Removing the five characters of .mark gives the property key.
                String propKey = keyStr.substring(0, keyStr.length() - 5);
                if (!tmpProps.containsKey(propKey + ".desc")) {
                    continue;
                }

                PlatformConfigItem item = new PlatformConfigItem();
                item.setKey(propKey);
                item.setDefaultValue(tmpProps.getProperty(propKey));
                item.setMark(tmpProps.getProperty(keyStr));
                item.setDescription(tmpProps.getProperty(propKey + ".desc"));
                // Only base items get a value here; application items are left without one and
                // fall back to the default in convertToProperties.
                if (isBase) {
                    item.setValue(item.getDefaultValue());
                }
                configItems.add(item);
            }
        }
        return configItems;
    }

    /**
     * <p>Title: 将应用的配置转换为Properties配置</p>
     * <p>Description: </p>
     *
     * @param configItems
     * @return
     */
    private static Properties convertToProperties(List<PlatformConfigItem> configItems) {
        Properties p = new Properties();
        for (PlatformConfigItem configItem : configItems) {
            // An empty value falls back to the default value; an item with neither is left out.
            String value = Strings.isEmpty(configItem.getValue()) ? configItem.getDefaultValue() : configItem.getValue();
            if (value != null) {
                p.setProperty(configItem.getKey(), value);
            }
        }
        return p;
    }

}
