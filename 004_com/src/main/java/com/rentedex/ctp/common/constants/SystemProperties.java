/*
 * Holds the system configuration as one process-wide in-memory map and resolves ${name}
 * placeholders in its values against other entries. Properties are loaded through init or putAll,
 * read through the typed getters, and changed in memory only through put. Loading the class also
 * makes the JVM prefer the IPv4 stack. A separate static helper builds ordered bean maps from
 * classes named in a configuration entry plus beans of the same type from the application context.
 */
package com.rentedex.ctp.common.constants;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.spring.SortOrderable;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * 读取系统参数
 */
public final class SystemProperties {
	
	private static Logger LOGGER = Logger.getLogger(SystemProperties.class);
	
	static{
		//默认使用IPv4
		System.setProperty("java.net.preferIPv4Stack","true");        	
	}

    public static String CONFIG_APPLICATION_ROOT_KEY = "ApplicationRoot";
    public static String CONFIG_PAGINATE_PAGE_SIZE = "paginate.page.size";
    public static String CONFIG_LOCALES = "ctp.locales";
    public static String CONFIG_SYSTEM_NAME = "ctp.systemName";
    public static String CONFIG_RUNNING_MODE = "ctp.runningMode";
    public static String CONFIG_INITIALIZER = "ctp.init.initializer";

    public static String CONFIG_LOGIN_INTERCEPTER = "ctp.login.intercepters.intercepter";
    public static String CONFIG_LOGIN_AUTHENTICATION = "ctp.login.authentications.authentication";
    
    /**
     * 获取登录插件在线用户信息
     */
    public static String CONFIG_LOGIN_ACTIVEX = "ctp.login.activexes.activex";

    public static String CONFIG_ENUM_EXPORT = "ctp.enum.export";

    private static SystemProperties instance = new SystemProperties();

    /**
     * 缓存所有系统参数
     */
    private Map<Object, Object> props = new ConcurrentHashMap<Object, Object>();

    private SystemProperties() {
    }

    public static SystemProperties getInstance() {
        return SystemProperties.instance;
    }

    /**
     * Returns a new Properties copy, so changes to it don't reach the cache.
     */
    public Properties getAllProperties() {
        Properties p = new Properties();
        p.putAll(props);
        return p;
    }

    public String getProperty(String key) {
        return (String) (props.get(key));
    }

	public Integer getIntegerProperty(String key) {
	    String t = getProperty(key);
	    if (t != null){
	        // Integer.parseInt does not trim, so a value like " 20" or "abc" throws
	        // NumberFormatException rather than returning null.
	        return Integer.parseInt(t);
	    }
		return null;
	}

    public Integer getIntegerProperty(String key, int defaultValue) {
        String t = getProperty(key);
        if (t != null){
            return Integer.parseInt(t);
        }
        return defaultValue;
    }

	public String getProperty(String key, String defaultValue) {
	    String val = getProperty(key);
		return (val == null) ? defaultValue : val;
	}

	public boolean containsKey(String key){
	    return props.containsKey(key);
	}

    /**
     * 该处未做同步锁定
     * @param props
     */
    public void init(Properties props) {
        // Raw entries are copied first, then each value is overwritten with its interpolated form.
        // Placeholders resolve only against the incoming Properties, not entries loaded earlier,
        // so ${x} stays literal when x came from a previous load.
        this.props.putAll(props);
        Set<Map.Entry<Object, Object>> enities = props.entrySet();
		for(Map.Entry<Object, Object> entry : enities) {
            String key = String.valueOf(entry.getKey());
            String value = String.valueOf(entry.getValue());
            value = interpolateHelper(value, props);
			this.props.put(key, value);
		}
    }

	/**
	 * 更改内存中系统变量的值<br>
	 * 注意：该方法仅仅改变内存中的值，重启服务器后，原来的值还会覆盖新设置的值
	 * @param key
	 * @param value
	 */
	public void put(String key, String value) {
	    props.put(key, value);
	}

	public void putAll(Properties props){
	    this.props.putAll(props);
        // Unlike init, interpolation here runs over the whole cache, so placeholders can refer to
        // any entry already held.
        interpolateAll();
	}

	public void printAll(Properties properties) {
		if (LOGGER.isDebugEnabled()) {
			Map tmap = new TreeMap();
			// Copied into a TreeMap so debug output is sorted by key; keys and values are cast to
			// String.
			tmap.putAll(properties);
			Iterator ite = tmap.keySet().iterator();
			while (ite.hasNext()) {
				String key = (String) ite.next();
				String val = (String) tmap.get(key);
				LOGGER.debug(new StringBuilder("Loaded property: ").append(key)
						.append("=").append(val).toString());
			}
		}
	}

    public void save(String key, String fileName) {
        throw new UnsupportedOperationException();
    }

    private void interpolateAll() {
        Set enus = props.keySet();
        // ConcurrentHashMap allows writing back while iterating its key set; only existing keys
        // are replaced, so the key set itself does not change.
        for (Object obj : enus) {
            String key = (String) obj;
            String val = (String) props.get(key);
            props.put(key, interpolateHelper(val, null, (Map) props));
        }
    }

    protected static final String START_TOKEN = "${";
    protected static final String END_TOKEN = "}";

    public static String interpolateHelper(String base, Properties  config){
    	return interpolateHelper(base, null, config);
    }
    // For example: a=${b} b=${c} c=${a}
    // Will cause infinity loop
    private static String interpolateHelper(String base, List<String> priorVariables, Map config) {
        if (base == null) {
            return null;
        }
        if (priorVariables == null) {
            priorVariables = new ArrayList<String>();
            priorVariables.add(base);
        }

        int begin = -1;
        int end = -1;
        // prec marks the last consumed END_TOKEN; starting it at minus the token length makes prec
        // + END_TOKEN.length() equal 0, the start of base.
        int prec = 0 - END_TOKEN.length();
        StringBuilder result = new StringBuilder();
        while ((begin = base.indexOf(START_TOKEN, prec + END_TOKEN.length())) > -1) {
            if ((end = base.indexOf(END_TOKEN, begin)) > -1) {
                result.append(base.substring(prec + END_TOKEN.length(), begin));
                String variable = base.substring(begin + START_TOKEN.length(), end);
                // The chain holds the base string itself followed by the names being resolved.
                // With a=${b} and b=${a}, resolving "${b}" builds [${b}, b, a], meets b again and
                // throws IllegalStateException with "infinite loop in property interpolation of
                // ${b}: b->a->b".
                if (priorVariables.contains(variable)) {
                    String initialBase = priorVariables.remove(0).toString();
                    priorVariables.add(variable);
                    StringBuilder priorVariableSb = new StringBuilder();
                    Iterator it = priorVariables.iterator();
                    while (it.hasNext()) {
                        priorVariableSb.append(it.next());
                        if (it.hasNext()) {
                            priorVariableSb.append("->");
                        }
                    }
                    throw new IllegalStateException("infinite loop in property interpolation of "
                                                    + initialBase + ": "
                                                    + priorVariableSb.toString());
                } else {
                    priorVariables.add(variable);
                    Object value = config.get(variable);
                    if (value != null) {
                        // The value is resolved recursively with the same chain, then its name is
                        // popped so a later placeholder may reuse it, e.g. "${h}/${h}" with h=/opt
                        // gives "/opt//opt".
                        result.append(interpolateHelper(value.toString(), priorVariables, config));
                        priorVariables.remove(priorVariables.size() - 1);
                    } else {
                        priorVariables.remove(priorVariables.size() - 1);
                        // An unknown name is kept literally as ${name} and scanning continues
                        // after it.
                        result.append(START_TOKEN);
                        result.append(variable);
                        result.append(END_TOKEN);
                    }
                    prec = end;
                }
            } else {
                // A ${ with no closing brace ends the scan, and the rest of the string is appended
                // unchanged.
                break;
            }
        }
        result.append(base.substring(prec + END_TOKEN.length(), base.length()));
        return result.toString();
    }

    /**
     * 从系统配置参数中读取类名，并将Bean的类型和子类Bean根据子类的排序进行排序
     * @param type
     * @param configKey
     * @return
     */
	public static <T> Map<String, T> getBeansOfTypeAndSysConfig(Class<T> type,String configKey){
		Map<String, T> result = new LinkedHashMap<String, T>();
		String sysConfig = AppContext.getSystemProperty(configKey);
		if(sysConfig != null){
			// Entries are separated by |, and each non-blank entry must name a class with an
			// accessible no-argument constructor.
			String inits[] = sysConfig.split("\\|");
			for(String c:inits){
					if(Strings.isNotBlank(c)){
					try {
						Object instance = Class.forName(c).newInstance();
						if(type.isAssignableFrom(instance.getClass())){
							result.put(c, (T)instance);
						}else{
							LOGGER.error(new StringBuilder("Bean [").append(c).append("] doesn't implement ")
									.append(type).toString());
						}
					} catch (Exception e) {
						// A class that fails to load or construct is logged and skipped, so one
						// bad entry does not stop the rest.
						LOGGER.error(new StringBuilder("Bean initilize failed: ").append(c).toString(), e);
					}
				}
			}
		}

		final Map<String, T> initsMap = AppContext.getBeansOfType(type);

		// Beans implementing SortOrderable go before the others, in ascending sort order among
		// themselves. The comparator never returns 0, so the TreeMap drops no entry and a tie
		// lands after the entry inserted earlier.
		Comparator<String> comp = new Comparator<String>() {
			public int compare(String o1, String o2) {
				boolean ob1 = false;
				boolean ob2 = false;
				Object obj1 = initsMap.get(o1);
				Object obj2 = initsMap.get(o2);

				if(obj1 instanceof SortOrderable){
					ob1 = true;
				}
				if(obj2 instanceof SortOrderable){
					ob2 = true;
				}

				if(ob1 && !ob2) return -1;
				if(ob1 && ob2){
					SortOrderable s1 = (SortOrderable)obj1;
					SortOrderable s2 = (SortOrderable)obj2;
					if(s1.getSortOrder() < s2.getSortOrder()) return -1;
				}
				return 1;
			}
		};

		Map<String, T> sortedMap = new TreeMap<String,T>(comp);
		sortedMap.putAll(initsMap);

		// Configured instances come first in the LinkedHashMap, then context beans; a context bean
		// named like a configured class replaces its value but keeps the earlier position.
		result.putAll(sortedMap);

		return result;
	}
	
}
