/*
 * Holds the application's configuration as one process-wide map of string keys and values, and
 * expands `${name}` placeholders so one value can be built from others. `init` and `putAll` load
 * entries and run them through the recursive `interpolateHelper`, which resolves nested references
 * and throws when a chain of references loops back on itself. `put` stores single values without
 * expansion. The static `getBeansOfTypeAndSysConfig` builds an ordered map of plugin objects. It
 * first instantiates the class names listed in a config value, then adds same-typed Spring beans
 * whose classes were not already listed, ordered by `SortOrderable`. A separate map keeps response
 * header entries.
 */
package com.rentedex.ctp.common.constants;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.spring.SortOrderable;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

/**
 * 系统配置文件读入后将由此类负责运行时的操作
 * <p>
 * SystemProperties读入后，将集中管理seeyon.properties，
 * 同时系统运行过程中，如果需要将用户做过的修改或选择保存在properties中，
 * 将由此类提供方法，执行动态的修改<br>
 */
public final class SystemProperties {
    private static Log LOGGER = CtpLogFactory.getLog(SystemProperties.class);

    public static String CONFIG_APPLICATION_ROOT_KEY = "ApplicationRoot";

    public static String CONFIG_PAGINATE_PAGE_SIZE = "paginate.page.size";

    public static String CONFIG_LOCALES = "ctp.locales";

    public static String CONFIG_SYSTEM_NAME = "ctp.systemName";

    public static String CONFIG_RUNNING_MODE = "ctp.runningMode";

    public static String CONFIG_INITIALIZER = "ctp.init.initializer";

    public static String CONFIG_LOGIN_INTERCEPTER = "ctp.login.intercepters.intercepter";

    public static String CONFIG_LOGIN_AUTHENTICATION = "ctp.login.authentications.authentication";

    public static String CONFIG_LOGIN_ACTIVEX = "ctp.login.activexes.activex";

    public static String CONFIG_ENUM_EXPORT = "ctp.enum.export";

    /**
     * ConcurrentHashMap rejects null keys and values, which is one reason `put` returns early on a
     * null value.
     */
    private Map<Object, Object> props = new ConcurrentHashMap<Object, Object>();

    /**
     * Plain HashMap with no synchronization; `setResponseHeader` can replace it outright.
     */
    private Map<Object, Object> responseHeader = new HashMap<Object, Object>();

    /**
     * Created eagerly during class initialization, after LOGGER, so `getInstance` never returns
     * null.
     */
    private static SystemProperties instance = new SystemProperties();

    static
    {
        // Runs once, the first time this class is initialized, and sets the property for the whole
        // JVM.
        System.setProperty("java.net.preferIPv4Stack", "true");
    }

    private SystemProperties() {}

    /**
     * 获取SystemProperties的单例
     *
     * @return 应用系统配置属性单例
     */
    public static SystemProperties getInstance() {
        return instance;
    }

    /**
     * 返回系统所有配置项，
     * 包括配置文件中的配置项和外部数据库中的其它配置
     *
     * @return 返回所有配置选项
     */
    public Properties getAllProperties() {
        Properties p = new Properties();
        // Callers get a separate Properties object, so adding or removing keys on it leaves
        // `props` unchanged.
        p.putAll(this.props);
        return p;
    }

    /**
     * 根据序属性键，获取静态配置属性值
     *
     * @param key 属性Key
     * @return 静态配置文件中保存的属性值
     */
    public String getProperty(String key) {
        // Returns null for an absent key; the cast assumes values are Strings, which `init` and
        // `put` ensure.
        return (String) props.get(key);
    }

    /**
     * 根据属性键，返回对应的Interger值
     *
     * @param key 属性名称
     * @return 对应的Integer值
     */
    public Integer getIntegerProperty(String key) {
        String t = getProperty(key);
        if (t != null) {
            // A value that is present but not numeric, such as "abc", throws NumberFormatException
            // rather than returning null.
            return Integer.parseInt(t);
        }
        return null;
    }

    /**
     * 根据属性键（和默认值），返回对应的Interger值
     *
     * @param key          属性名称
     * @param defaultValue 默认值
     * @return 对应的Integer值
     */
    public Integer getIntegerProperty(String key, int defaultValue) {
        String t = getProperty(key);
        if (t != null) {
            // The default applies only when the key is absent; malformed text still throws
            // NumberFormatException.
            return Integer.parseInt(t);
        }
        return defaultValue;
    }

    /**
     * 根据序属性键和默认值，获取静态配置属性值
     *
     * @param key           属性键
     * @param defaultValue  默认值
     * @return  返回属性值
     */
    public String getProperty(String key, String defaultValue) {
        String val = getProperty(key);
        // An empty string counts as present and is returned instead of the default.
        return (val == null) ? defaultValue : val;
    }

    /**
     * 判断key是否是SystemProperties的一个键
     *
     * @param key   目标值
     * @return      是否有对应的key
     */
    public boolean containsKey(String key) {
        return props.containsKey(key);
    }

    /**
     * 初始化Properties。这里主要对读入的Config执行处理，
     * 包括对${}的处理
     *
     * @param props 待处理属性
     */
    public void init(Properties props) {
        // The raw copy comes first, so if interpolation throws partway through, the un-expanded
        // values are still stored. The parameter shadows the field, so placeholders resolve only
        // against the entries passed in. A "${key1}" whose key1 came from an earlier `init` call
        // stays literal.
        this.props.putAll(props);
        Set<Map.Entry<Object, Object>> enities = props.entrySet();
        for (Map.Entry<Object, Object> entry : enities) {
            String key = String.valueOf(entry.getKey());
            // String.valueOf turns any non-String key or value into text before it is stored.
            String value = String.valueOf(entry.getValue());
            /** 进行${}的处理 */
            value = interpolateHelper(value, props);
            this.props.put(key, value);
        }
    }

    /**
     * 增加属性,如果属性存在，则覆盖
     *
     * @param key    属性名
     * @param value  属性值
     */
    public void put(String key, String value) {
        // A null value leaves any existing value in place. Values stored here are not
        // interpolated, so "${x}" stays literal until `putAll` triggers `interpolateAll`.
        if (value == null)
            return;
        if (value.equals(props.get(key)))
            return;
        props.put(key, value);
    }

    /**
     * 批量增加属性,如果属性存在，则覆盖
     *
     * @param props 新增属性
     */
    public void putAll(Properties props) {
        // Merges first and then re-expands the whole map, so new entries can reference existing
        // ones and the reverse.
        this.props.putAll(props);
        interpolateAll();
    }

    /**
     * 输出Properties中的所有值。在debug级别开启时，
     * 输出一段log，列出properties中的内容
     */
    public void printAll(Properties properties) {
        if (!LOGGER.isDebugEnabled()) {
            return;
        }
        // The TreeMap logs keys in sorted order; the casts below expect String keys and values.
        Map tmap = new TreeMap();
        tmap.putAll(properties);
        Iterator ite = tmap.keySet().iterator();
        while (ite.hasNext()) {
            String key = (String) ite.next();
            String val = (String) tmap.get(key);
            LOGGER.debug("Loaded property: " + key + "=" + val);
        }
    }

    /**
     * 将额外的数据存入properties中，目前不支持
     *
     * @param key
     * @param object
     */

    public void save(String key, String object) {
        // Always throws; nothing is persisted.
        throw new UnsupportedOperationException();
    }

    /**
     * 对Properties中的${}值进行处理，使得properties中的值可以相互参考
     * <p>
     * 此处提供了一种参考属性的方法，<br>
     * 如在properties文件中，有如下定义:
     * <code>key1=site.example ;  key2=www.${key1}</code>则key2的
     * 实际值是www.site.example。类似的定义可以一层层进行
     */
    private void interpolateAll() {
        // ConcurrentHashMap iterators tolerate puts during iteration, and overwriting existing
        // keys adds none. Each value is expanded against the live map.
        Set enus = props.keySet();
        for (Object k : enus) {
            String key = (String) k;
            String val = (String) props.get(key);
            props.put(key, interpolateHelper(val, null, props));
        }
    }

    /**
     * 属性替换器,用于把属性中含有${}占位符的占位符替换为真正的值 <br>
     * Handles multiple correct substitution and
     * detects infinite loops.
     * <p>
     * Example:<br>
     * stooge.level=woo<br>
     * stooge.name=larry stooge.nickname=${stooge.name} ${stooge.level} <br>
     * String is interpolated to 'larry woo'
     *
     * @param base
     * 待检查字符串
     * @return 替换后字符串
     * @throws IllegalStateException
     */
    public static String interpolateHelper(final String base,
                                           Properties config) {
        // Starts with no recorded chain; the private overload seeds it with `base`.
        return interpolateHelper(base, null, config);
    }

    /**
     * 属性替换器,用于把属性中含有${}占位符的占位符替换为真正的值, <br>
     * 功能同interpolateHelper(String, java.util.Properties)
     *
     * @param base
     * 待处理的字符串
     * @param priorVariables
     * 已经过替换的占位符名，用于检测循环引用
     * @return 替换后的字符串
     * @throws IllegalStateException
     */
    @SuppressWarnings("unchecked")
    private static String interpolateHelper(final String base,
                                            List<String> priorVariables, Map config) {
        if (base == null) {
            return null;
        }
        // The chain's first element is the base text itself, used only as the head of the loop
        // error message.
        if (priorVariables == null) {
            priorVariables = new ArrayList<String>();
            priorVariables.add(base);
        }
        int begin = -1;
        int end = -1;
        // prec starts at -1 so the first search begins at index 0; afterwards prec is the last "}"
        // and scanning resumes just after it.
        int prec = 0 - END_TOKEN.length();
        StringBuilder result = new StringBuilder();
        // Stops when no "${" remains or a "${" has no later "}"; the unterminated tail is then
        // copied verbatim.
        while ((begin = base.indexOf(START_TOKEN, prec + END_TOKEN.length())) > -1
                && (end = base.indexOf(END_TOKEN, begin)) > -1) {
            result.append(base.substring(prec + END_TOKEN.length(), begin));
            String variable = base.substring(begin + START_TOKEN.length(), end);
            // With a="${b}" and b="${a}", expanding "${b}" records b, then a, then finds b again.
            // It throws "infinite loop in property interpolation of ${b}: b->a->b".
            if (priorVariables.contains(variable)) {
                String initialBase = priorVariables.remove(0).toString();
                priorVariables.add(variable);
                StringBuilder priorVariableSb = new StringBuilder();
                for (Iterator it = priorVariables.iterator(); it.hasNext();) {
                    priorVariableSb.append(it.next());
                    if (it.hasNext()) {
                        priorVariableSb.append("->");
                    }
                }
                throw new IllegalStateException("infinite loop in property"
                        + " interpolation of " + initialBase + ": "
                        + priorVariableSb.toString());
            }
            priorVariables.add(variable);
            Object value = config.get(variable);
            if (value != null) {
                // Nested placeholders inside the looked-up value are expanded recursively with the
                // same chain.
                result.append(interpolateHelper(value.toString(),
                        priorVariables, config));
                // The name is popped after use, so "${a}${a}" in one value is not mistaken for a
                // loop.
                priorVariables.remove(priorVariables.size() - 1);
            } else {
                // Unknown names are kept as literal "${name}" text instead of failing.
                result.append(START_TOKEN);
                result.append(variable);
                result.append(END_TOKEN);
                priorVariables.remove(priorVariables.size() - 1);
            }
            prec = end;
        }
        result.append(base.substring(prec + END_TOKEN.length(), base.length()));
        return result.toString();
    }

    protected static final String START_TOKEN = "${";

    protected static final String END_TOKEN = "}";

    /**
     * 获取某种类型的Bean,并且验证此类型的Bean类型必须实现type类型
     *
     * @param type   目标类型
     * @param configKey  规定类型Spring的存放Key
     * @return 一个类实例的Map
     */
    public static <T> Map<String, T> getBeansOfTypeAndSysConfig(Class<T> type, String configKey) {
        // LinkedHashMap keeps configured classes first, in their listed order, with Spring beans
        // appended afterwards.
        Map<String, T> result = new LinkedHashMap<String, T>();
        String sysConfig = AppContext.getSystemProperty(configKey);
        Set<String> classNames = new HashSet<String>();
        if (sysConfig != null) {
            // The "|" is escaped because split takes a regular expression.
            String[] inits = sysConfig.split("\\|");
            for (String c : inits) {
                if (Strings.isNotBlank(c)) {
                    try {
                        // Needs a public no-argument constructor; any failure to load or create
                        // the class is logged and that name is skipped.
                        Object obj = Class.forName(c);
                        Object instance = ((Class<?>) obj).newInstance();
                        if (type.isAssignableFrom(instance.getClass())) {
                            result.put(c, (T) instance);
                        } else {
                            LOGGER.error("Bean [" + c + "] doesn't implement " + type);
                        }
                        // Recorded after any successful instantiation, even when the type check
                        // failed, so a Spring bean of that class is still dropped.
                        classNames.add(c);
                    } catch (Exception e) {
                        LOGGER.warn("Bean initilize failed: " + c, e);
                    }
                }
            }
        }


        Map<String, T> initsMap = AppContext.getBeansOfType(type);
        // Iterates over a copy of the names because entries are removed from `initsMap` inside the
        // loop.
        Set<String> keySet = new HashSet<String>(initsMap.keySet());
        for (String beanName : keySet) {
            T bean = initsMap.get(beanName);
            // Compared by canonical name; a second Spring bean of an already-seen class is dropped
            // as well.
            String name = bean.getClass().getCanonicalName();
            if (classNames.contains(name)) {
                LOGGER.warn("getBeansOfTypeAndSysConfig: " + beanName + "'s class " + name + " is existed.please remove spring bean definition from xml.");
                initsMap.remove(beanName);
            } else {
                classNames.add(name);
            }
        }

        // Never returns 0, so the TreeMap never merges two bean names. SortOrderable beans come
        // before others, and between two of them the lower order wins: orders 5 and 2 put the bean
        // with 2 first.
        Comparator<String> comp = new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                boolean ob1 = false;
                boolean ob2 = false;
                Object obj1 = initsMap.get(o1);
                Object obj2 = initsMap.get(o2);
                if (obj1 instanceof SortOrderable) {
                    ob1 = true;
                }
                if (obj2 instanceof SortOrderable) {
                    ob2 = true;
                }

                if (ob1 && !ob2) {
                    return -1;
                }

                if (ob1 && ob2) {
                    SortOrderable s1 = (SortOrderable) obj1;
                    SortOrderable s2 = (SortOrderable) obj2;
                    if (s1.getSortOrder() < s2.getSortOrder()) {
                        return -1;
                    }
                }
                return 1;
            }
        };
        Map<String, T> sortedMap = new TreeMap<String, T>(comp);
        sortedMap.putAll(initsMap);

        // A Spring bean name equal to a configured class name overwrites that entry's value but
        // keeps its earlier position.
        result.putAll(sortedMap);
        return result;
    }

    public void putResponseHeader(Properties props) {
        this.responseHeader.putAll(props);
    }

    public Map<Object, Object> getResponseHeader() {
        // Returns the live map, so callers' changes affect the stored headers.
        return responseHeader;
    }

    public void setResponseHeader(Map<Object, Object> responseHeader) {
        this.responseHeader = responseHeader;
    }
}
