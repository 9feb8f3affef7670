/*
 * Holds the process-wide configuration in one eagerly created instance: a concurrent key/value map
 * filled by init or putAll, with ${name} placeholders expanded by interpolateHelper, plus a
 * separate response-header map filled by putResponseHeader. Lookups read the concurrent map and
 * cast values to String. The static getBeansOfTypeAndSysConfig builds an ordered bean map from a
 * '|'-separated list of class names in a system property together with the Spring beans of the
 * same type. Loading the class also sets java.net.preferIPv4Stack to true.
 */
package com.rentedex.ctp.common.constants;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.spring.SortOrderable;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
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

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.logging.Log;

/**
 * 系统参数配置
 */
public final class SystemProperties {

	private static Log LOGGER = CtpLogFactory.getLog(SystemProperties.class);

	//系统位置根路径key
	public static String CONFIG_APPLICATION_ROOT_KEY  = "ApplicationRoot";

	// 分页器
	public static String CONFIG_PAGINATE_PAGE_SIZE = "paginate.page.size";

	public static String CONFIG_SYSTEM_NAME  = "ctp.systemName";

	public static String CONFIG_RUNNING_MODE = "ctp.runningMode";

	public static String CONFIG_INITIALIZER = "ctp.init.initializer";

	public static String CONFIG_LOGIN_INTERCEPTER = "ctp.login.intercepters.intercepter";

	public static String CONFIG_LOGIN_AUTHENTICATION = "ctp.login.authentications.authentication";

	public static String CONFIG_LOGIN_ACTIVEX = "ctp.login.activexes.activex";

	public static String CONFIG_ENUM_EXPORT = "ctp.enum.export";

	// 系统上下文参数
	private Map<Object, Object>  props = new ConcurrentHashMap<Object, Object>();

	/** 响应头信息 */
	private Map<Object, Object> responseHeader = new HashMap<Object, Object>();

	static{
		// Runs once when the class is loaded, before the instance below is created; it sets a
		// JVM-wide system property, not an entry in props.
		System.setProperty("java.net.preferIPv4Stack", "true");
	}

	private static SystemProperties instance = new SystemProperties();

	private SystemProperties(){

	}

	public static SystemProperties getInstance(){
		return instance;
	}

	/**
	 * Builds a new Properties copy on each call, so changing the result leaves props untouched.
	 */
	public Properties getAllProperties(){
		Properties p = new Properties();
		p.putAll(props);
		return p;
	}

	// 获得配置参数
	public String getProperty(String key){
		// Values are cast to String; a non-String value under the key would raise
		// ClassCastException.
		return (String)props.get(key);
	}

	// 获得配置参数
	public Integer getIntegerProperty(String key){
		String t = this.getProperty(key);
		if(t!=null){
			// A present but non-numeric value such as "abc" throws NumberFormatException; only an
			// absent key returns null.
			return Integer.parseInt(t);
		}
		return null;
	}

	// 获得配置参数
	public Integer getIntegerProperty(String key,int defaultValue){
		String t = this.getProperty(key);
		if(t!=null){
			// The default applies only when the key is absent, not when the value fails to parse.
			return Integer.parseInt(t);
		}
		return defaultValue;
	}

	// 获得配置参数
	public String getProperty(String key,String defaultValue){
		String val = getProperty(key);
		return val==null ? defaultValue : val;
	}

	public boolean containsKey(String key){
		return props.containsKey(key);
	}

	// 初始化参数
	public void init(Properties props){
		init(props, true);
	}

	// 初始化参数
	public void init(Properties props, boolean replaceIfExist){
		// Snapshot of the settings held before this call, used as the second source for
		// placeholders the incoming set cannot resolve.
		Properties global = MapUtils.toProperties(this.props);
		Set<String> absents = Collections.emptySet();
		if (!replaceIfExist) {
			// Keys new to the map; only these may be overwritten when replaceIfExist is false.
			absents = new HashSet<String>(CollectionUtils.subtract(props.keySet(), global.keySet()));
		}

		if (replaceIfExist) {
			this.props.putAll(props);
		} else {
			for (Object key : props.keySet()) {
				this.props.putIfAbsent(key, props.get(key));
			}
		}

		Set<Map.Entry<Object, Object>> enities = props.entrySet();
		for (Map.Entry<Object, Object> entry : enities) {
			String key = String.valueOf(entry.getKey());
			String value = String.valueOf(entry.getValue());
			// Placeholders resolve against the incoming set first, then any leftover ${ against
			// the snapshot; incoming a=${b}/x with b=1 gives 1/x, and if b exists only in the old
			// settings as 2 it gives 2/x.
			value = interpolateHelper(value, props);
			if (value.indexOf(START_TOKEN) > -1) {
				value = interpolateHelper(value, global);
			}
			// When not replacing, a key that already existed keeps its old value since putIfAbsent
			// finds it present; new keys have their raw value replaced by the interpolated one.
			if (!replaceIfExist && !absents.contains(key)) {
				this.props.putIfAbsent(key, value);
			} else {
				this.props.put(key, value);
			}
		}
	}

	/**
	 * Null values are ignored, as the concurrent map cannot store them, and equal values are
	 * skipped; no interpolation happens here.
	 */
	public void put(String key, String value){
		if(value == null) return;
		Object oldValue = props.get(key);
		if(value.equals(oldValue)) return;
		props.put(key, value);
	}

	/**
	 * After merging, every entry in the whole map is re-interpolated, not only the new ones.
	 */
	public void putAll(Properties props){
		this.props.putAll(props);
		interpolateAll();
	}

	/**
	 * Logs the given properties, not the internal map, sorted by key through the TreeMap, and only
	 * when debug logging is on.
	 */
	public void printAll(Properties properties){
		if(LOGGER.isDebugEnabled()){
			Map tmap = new TreeMap();
			tmap.putAll(properties);
			String key = null;
			String val = null;
			for(Iterator ite = tmap.keySet().iterator();ite.hasNext();){
				key = (String)ite.next();
				val = (String)tmap.get(key);
				LOGGER.debug("Loaded property: "+key+"="+val);
			}
		}
	}

	public void save(String key, String object){
		throw new UnsupportedOperationException();
	}

	// 替换变量
	private void interpolateAll(){
		// Writing to existing keys during this loop is allowed because a ConcurrentHashMap key
		// view never throws ConcurrentModificationException; each value is expanded against the
		// whole map.
		Set enus = props.keySet();
		String key = null;
		String val = null;
		for(Object k : enus){
			key = (String)k;
			val = (String)props.get(key);
			props.put(key, interpolateHelper(val, null, props));
		}
	}

	// 替换变量
	public static String interpolateHelper(String base, Properties config){
		// Starts with no chain; an unresolvable ${x} stays in the output as is.
		return interpolateHelper(base, null, config);
	}

	/**
	 * Interpolate property variables for the specified string. e.g.
	 * interpolateHelper("${a} World", [a => "Hello"]) => "Hello World"
	 * @param base
	 *              input to interpolate
	 * @param priorVariables
	 *              variables already interpolated
	 * @param config
	 *              config file
	 * @return result of interpolation
	 */
	private static String interpolateHelper(String base, List<String> priorVariables, Map config){
		// CONTRACT: for input null input, reduces to null
		if (base == null) {
			return null;
		}

		// create & initialize variables
		if (priorVariables == null) {
			// The chain starts with the base text itself so a loop message can name where
			// expansion began.
			priorVariables = new ArrayList<String>();
			priorVariables.add(base);
		}
		int begin = -1, end = -1;

		// CONTRACT: initialize cursor for prec match at beginning of string
		int prec = 0 - END_TOKEN.length();

		StringBuilder result = new StringBuilder();
		// prec starts at -1 so the first search begins at index 0, and each later search resumes
		// after the previous '}'; a ${ with no closing brace ends the loop and is copied with the
		// tail, and since a name runs to the first '}', ${a${b}} is not expanded as a unit.
		while ((begin = base.indexOf(START_TOKEN, prec + END_TOKEN.length())) > -1
				&& (end = base.indexOf(END_TOKEN, begin)) > -1) {
			// CONTRACT: copy [last postfix, current prefix) to buffer
			result.append(base.substring(prec + END_TOKEN.length(), begin));
			// CONTRACT: read variable name, adjust prefix & postfix postions
			String variable = base.substring(begin + START_TOKEN.length(), end);
			// CONTRACT: check infinite recursion
			if (priorVariables.contains(variable)) {
				// Trace for a=${b}, b=${a} expanding "${a}": the chain grows to [${a}, a, b], a
				// repeats, the base is removed and a appended, giving "...of ${a}: a->b->a".
				String initialBase = priorVariables.remove(0).toString();
				priorVariables.add(variable);
				StringBuilder priorVariableSb = new StringBuilder();
				// create a pretty message indicating the infinite loop of
				// variables
				for (Iterator it = priorVariables.iterator(); it.hasNext();) {
					priorVariableSb.append(it.next());
					if (it.hasNext()) {
						priorVariableSb.append("->");
					}
				}
				// Not caught here, so it propagates out of init and putAll.
				throw new IllegalStateException(
						"infinite loop in property interpolation of " + initialBase + ": " + priorVariableSb.toString());
			} else {
				priorVariables.add(variable);
			}
			// CONTRACT: if variable exists in config, use it; otherwise, keep
			// the token
			Object value = config.get(variable);
			if (value != null) {
				// The value is expanded with the same chain so nested references resolve; dropping
				// the name afterwards lets "${a}-${a}" use a twice without a false loop error.
				result.append(interpolateHelper(value.toString(), priorVariables, config));
				// remove the last value to allow a variable to be interpolated
				// again
				// in the same base w/o throwing an exception
				priorVariables.remove(priorVariables.size() - 1);
			} else {
				// need to re-add token (if it wasn't resolved)
				result.append(START_TOKEN);
				// Keeping the literal token is what lets init see a leftover ${ and retry against
				// its snapshot.
				result.append(variable);
				result.append(END_TOKEN);
				priorVariables.remove(priorVariables.size() - 1);
			}
			prec = end;
		}

		// CONTRACT: copy tail (index of last end token + 1 to base length)
		result.append(base.substring(prec + END_TOKEN.length(), base.length()));

		return result.toString();
	}

	protected static final String START_TOKEN = "${";

	protected static final String END_TOKEN = "}";


	/**
	 * Config-listed classes come first, in listed order and keyed by class name; Spring beans
	 * follow, keyed by bean name and sorted by the comparator below.
	 */
	public static <T> Map<String, T> getBeansOfTypeAndSysConfig(Class<T> type, String configKey) {
		Map<String, T> result = new LinkedHashMap<String, T>();
		// initialize beans
		String sysConfig = AppContext.getSystemProperty(configKey);
		final Set<String> classNames = new HashSet<String>();

		if (sysConfig != null) {
			String[] inits = sysConfig.split("\\|");
			for (String c : inits) {
				if (Strings.isNotBlank(c)) {
					try {
						// Needs an accessible no-arg constructor; any failure is logged and
						// skipped, and the name is recorded only after instantiation succeeds.
						Object instance = Class.forName(c).newInstance();
						if (type.isAssignableFrom(instance.getClass())) {
							result.put(c, (T) instance);
						} else {
							LOGGER.error("Bean [" + c + "] doesn't implement " + type);
						}
						// Recorded even when the type check failed, so a Spring bean of that class
						// is still dropped below.
						classNames.add(c);
					} catch (Exception e) {
						LOGGER.warn("Bean initilize failed: " + c, e);
					}
				}

			}
		}
		final Map<String, T> initsMap = AppContext.getBeansOfType(type);
		// Keys are copied into a new set so the removals below do not disturb this loop.
		Set<String> keySet = new HashSet<String>(initsMap.keySet());
		for (String beanName : keySet) {
			T bean = initsMap.get(beanName);
			String name = bean.getClass().getCanonicalName();
			if (classNames.contains(name)) {
				LOGGER.warn("getBeansOfTypeAndSysConfig: " + beanName + "'s class " + name + " is existed.please remove spring bean definition from xml.");
				initsMap.remove(beanName);
				continue;
			}
			// Recording each Spring bean's class name also drops a second bean of the same class,
			// with the same warning.
			classNames.add(name);
		}

		// SortOrderable beans go first in ascending order, others after; the comparator never
		// returns 0, so the TreeMap keeps every bean and a tie lands after those already inserted;
		// orders 5 and 3 come out 3 then 5.
		Comparator<String> comp = new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {

				boolean ob1 = false;
				boolean ob2 = false;

				//o1和o2有可能是property文件里指定的，也有可能是spring里定义的,o1和o2必须是bean的名字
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
				} else if (ob1 && ob2) {
					SortOrderable s1 = (SortOrderable) obj1;
					SortOrderable s2 = (SortOrderable) obj2;
					if (s1.getSortOrder() < s2.getSortOrder()) {
						return -1;
					}
				}
				return 1;
			}
		};
		// 排序
		Map<String, T> sortedMap = new TreeMap<String, T>(comp);
		sortedMap.putAll(initsMap);

		// Appended after the config beans, so the LinkedHashMap keeps config-listed beans ahead of
		// all Spring beans.
		result.putAll(sortedMap);

		return result;
	}

	/**
	 * Merges, so a header name loaded again overwrites its earlier value.
	 */
	public void putResponseHeader(Properties props){
		this.responseHeader.putAll(props);
	};

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<Object, Object> getResponseHeader() {
		return responseHeader;
	}

	/**
	 * Swaps in the caller's map; later putResponseHeader calls write into it.
	 */
	public void setResponseHeader(Map<Object, Object> responseHeader) {
		this.responseHeader = responseHeader;
	}

}
