/*
 * Turns request data into maps and beans and back. The JSON getters read the string stored in the
 * thread context under THREAD_CONTEXT_JSONSTR_KEY, parse it, and view the result as a flat
 * parameter map, a list of maps, or a map or list found under a domain key. Each of these getters
 * returns a new empty collection when the data has a different shape. The ToBean variants pass
 * those maps to mapToBean, which fills a bean through its cached public setters, and beanToMap
 * goes the other way, turning public getters into string values. The getString, getInt, getLong,
 * getDouble and getDate helpers read typed values from a map, either with a default or as a
 * required value.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.json.JSONUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;

public class ParamUtil {
    private static final Log LOGGER = CtpLogFactory.getLog(ParamUtil.class);
    
    public static final String webSession = "webSessionFlag__";
    
    private final static Pattern arrayRegex = Pattern.compile("\\s*(\\w*)\\s*\\[\\s*([\\w=<>]*)\\s*\\]"); 
    
    /**
     * Returns the first element of a String[], or an empty string when the array is empty; any
     * other value gives its toString. The value must not be null, and requestToBean checks for
     * null before calling this.
     */
    private static String objectToString(Object valueObj){
        if(valueObj instanceof String[]){
            String[] array = (String[]) valueObj;
            if(array.length == 0)
                return "";
            return array[0];
        }
        return valueObj.toString();
    }
    
	/**
	 * Returns the parsed root only when it is a map with at least one String or Number value. A
	 * root whose values are all maps, lists or null is treated as domain data and yields a new
	 * empty map, and so does an empty map. Example: {"a":{"x":1}} gives {}, while
	 * {"a":{"x":1},"b":"y"} gives the whole map, nested entry included.
	 */
	public static Map getJsonParams() {
		Object dataObj = jsonObj(null);
        if (dataObj == null) {
            LOGGER.debug("No json data commited!");
			return new HashMap();
        }

        if (dataObj instanceof Map) {
            Map mp = (Map) dataObj;
			for (Iterator ite = mp.values().iterator(); ite.hasNext();) {
                Object next = ite.next();
                if (next instanceof String || next instanceof Number) {
                    return mp;
                }
            }
			LOGGER.debug("No json params data commited,it's a domain param!");
			return new HashMap();
        }
        LOGGER.debug("No json params data commited!");
		return new HashMap();
    }

	/**
	 * Returns the root list as parsed when at least one element is a map, and any non-map elements
	 * stay in it. A list with no map, an empty list, or a non-list root yields a new empty list.
	 */
	public static List getJsonParamsGroup() {
		Object dataObj = jsonObj(null);
        if (dataObj == null) {
            LOGGER.debug("No json data commited!");
			return new ArrayList();
        }
        if (dataObj instanceof List) {
            List dataList = (List) dataObj;
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i) instanceof Map) {
                    return dataList;
                }
            }
			LOGGER.debug("No json params group data commited,it's a unknown data format!");
			return new ArrayList();
        }
        LOGGER.debug("No json group data commited!");
		return new ArrayList();
    }

	/**
	 * Looks up domainId in the root map and returns that entry only if it is itself a map. A
	 * missing entry, a list entry or a non-map root each yields a new empty map, so callers cannot
	 * tell these cases apart by the result.
	 */
	public static Map getJsonDomain(String domainId) {
        Object dataObj = jsonObj(null);
        if (dataObj == null) {
            LOGGER.debug("No json data commited!");
			return new HashMap();
        }
        if (dataObj instanceof Map) {
            Map dataMap = (Map) dataObj;
            Object domainObj = dataMap.get(domainId);
            if (domainObj == null) {
				LOGGER.debug("No json domain data commited by domainId:" + domainId);
				return new HashMap();
            }
            if (domainObj instanceof Map) {
                return (Map) domainObj;
            }
			LOGGER.debug("No json domain data commited by domainId:" + domainId + ", it's a group domain, use getJsonDomainGroup() instead.");
			return new HashMap();
        }
		LOGGER.debug("No json domain data commited by domainId:" + domainId);
		return new HashMap();
    }

	/**
	 * Works like getJsonDomain but for list entries. The entry under domainId is returned when it
	 * is a list holding at least one map; otherwise a new empty list is returned.
	 */
	public static List getJsonDomainGroup(String domainId) {
        Object dataObj = jsonObj(null);
        if (dataObj == null) {
            LOGGER.debug("No json data commited!");
			return new ArrayList();
        }
        if (dataObj instanceof Map) {
            Map dataMap = (Map) dataObj;
            Object domainObj = dataMap.get(domainId);
            if (domainObj == null) {
				LOGGER.debug("No json domain data commited by domainId:" + domainId);
				return new ArrayList();
            }
            if (domainObj instanceof List) {
                List domainList = (List) domainObj;
                for (int i = 0; i < domainList.size(); i++) {
                    if (domainList.get(i) instanceof Map) {
                        return domainList;
                    }
                }
				LOGGER.debug("No json domain group data commited,it's a unknown data format!");
				return new ArrayList();
            }
			LOGGER.debug("No json domain data commited by domainId:" + domainId + ", it's not a domain group, use getJsonDomain() instead.");
			return new ArrayList();
        }
		LOGGER.debug("No json domain data commited by domainId:" + domainId);
		return new ArrayList();
    }
	
	/**
	 * Unlike getJsonParams, this returns any map root without checking its values, so domain
	 * entries and plain values come back together.
	 */
	public static Map currentJsonDomainMap() {
        Object dataObj = jsonObj(null);
        if (dataObj == null) {
            LOGGER.debug("No json data commited!");
			return new HashMap();
        }
        if (dataObj instanceof Map) {
            return (Map) dataObj;
        }
		LOGGER.debug("No json domain data commited!");
		return new HashMap();
    }
	
	/**
	 * bean may be an instance, which is filled and returned, or a Class, from which mapToBean
	 * creates the instance. Passing processNull true hands null JSON values on to the setters.
	 */
	public static Object getJsonParamsToBean(Object bean) {
		return mapToBean(getJsonParams(), bean, true);
    }
	
	public static Object getJsonParamsToBean(Object bean, boolean processNull) {
		return mapToBean(getJsonParams(), bean, processNull);
    }

	/**
	 * Every element of the group must be a map, because a non-map element makes the cast fail and
	 * that failure surfaces as InfrastructureException. beanCls needs an accessible no-argument
	 * constructor for newInstance.
	 */
	public static List getJsonParamsGroupToBeanList(Class beanCls) {
		List resultList  = new ArrayList();
        try {
            List paramsGroup = getJsonParamsGroup();
            for (int i = 0; i < paramsGroup.size(); i++) {
                // The bean is added before it is filled. If any item fails, the loop stops and the
                // error is logged and rethrown, so no partial list is returned.
                Object bean = beanCls.newInstance();
				resultList.add(bean);
				mapToBean((Map) paramsGroup.get(i), bean, true);
            }
        } catch (Exception e) {
            LOGGER.error("", e);
            throw new InfrastructureException(e);
        }
		return resultList;
    }

	public static List getJsonParamsGroupToBeanList(Class beanCls, boolean processNull) {
		List resultList  = new ArrayList();
        try {
            List paramsGroup = getJsonParamsGroup();
            for (int i = 0; i < paramsGroup.size(); i++) {
                Object bean = beanCls.newInstance();
				resultList.add(bean);
				mapToBean((Map) paramsGroup.get(i), bean, processNull);
            }
        } catch (Exception e) {
            LOGGER.error("", e);
            throw new InfrastructureException(e);
        }
		return resultList;
    }

	/**
	 * An unmatched or non-map domain gives an empty map, so the bean comes back without any of its
	 * setters being called.
	 */
	public static Object getJsonDomainToBean(String domainId, Object bean) {
		return mapToBean(getJsonDomain(domainId), bean, true);
    }

	public static Object getJsonDomainToBean(String domainId, Object bean, boolean processNull) {
		return mapToBean(getJsonDomain(domainId), bean, processNull);
    }

	/**
	 * Same conversion as getJsonParamsGroupToBeanList, but over the list found under domainId. An
	 * unmatched domain gives an empty result list rather than an error.
	 */
	public static List getJsonDomainGroupToBeanList(String domainId, Class beanCls) {
		List resultList  = new ArrayList();
        try {
            List paramsGroup = getJsonDomainGroup(domainId);
            for (int i = 0; i < paramsGroup.size(); i++) {
                Object bean = beanCls.newInstance();
				resultList.add(bean);
				mapToBean((Map) paramsGroup.get(i), bean, true);
            }
        } catch (Exception e) {
            LOGGER.error("", e);
            throw new InfrastructureException(e);
        }
		return resultList;
    }
	
	public static List getJsonDomainGroupToBeanList(String domainId, Class beanCls, boolean processNull) {
		List resultList  = new ArrayList();
        try {
            List paramsGroup = getJsonDomainGroup(domainId);
            for (int i = 0; i < paramsGroup.size(); i++) {
                Object bean = beanCls.newInstance();
				resultList.add(bean);
				mapToBean((Map) paramsGroup.get(i), bean, processNull);
            }
        } catch (Exception e) {
            LOGGER.error("", e);
            throw new InfrastructureException(e);
        }
		return resultList;
    }

	/**
	 * Always re-parses into clz; the typed result is not cached, so the thread keeps the generic parse.
	 */
	public static <T> T getRawJsonToBean(Class<T> clz) {
		return (T) jsonObj(clz);
    }
	
	// Parses the request's JSON string once per thread; a typed parse always re-parses
	private static Object jsonObj(Class cls) {
        Object jsonObj = AppContext.getThreadContext("THREAD_CONTEXT_JSONOBJ_KEY");
        if (jsonObj == null || cls != null) {
			String jsonStr = (String) AppContext.getThreadContext("THREAD_CONTEXT_JSONSTR_KEY");			
			// Emoji are removed before parsing, so the parsed text can differ from the string
			// stored in the thread context.
			jsonStr = Strings.removeEmoji(jsonStr);
			
			jsonObj = JSONUtil.parseJSONString(jsonStr, cls);
			// Only the generic parse is cached, so the map and list getters never see a typed one.
			if (cls == null)
				AppContext.putThreadContext("THREAD_CONTEXT_JSONOBJ_KEY", jsonObj);
        }
        return jsonObj;
    }
	
	/**
	 * The defaults are date pattern yyyy-MM-dd and scale -1. Any scale of zero or below leaves
	 * BigDecimal values as their toString gives them.
	 */
	public static Map beanToMap (Object beanObj, Map map, boolean processNull) {
    	return beanToMap(beanObj, map, processNull, "yyyy-MM-dd", -1);
    }
	
	public static Map beanToMap (Object beanObj, Map map, boolean processNull, String datePattern) {
    	return beanToMap(beanObj, map, processNull, datePattern, -1);
    }
	
	public static Map beanToMap (Object beanObj, Map map, boolean processNull, int scale) {
    	return beanToMap(beanObj, map, processNull, "yyyy-MM-dd", scale);
    }
	
	public static Map beanToMap (Object beanObj, Map map, boolean processNull, String datePattern, int scale) {
		return beanToMap(beanObj, map, processNull, datePattern, scale, false);
	}
	
	/**
	 * Walks from the bean's class up through each superclass, stopping before Object, and fills
	 * the caller's map, which is also the return value. Only methods whose modifiers equal exactly
	 * Modifier.PUBLIC are read, so public static, public final, public synchronized and bridge
	 * methods are skipped. An override in a subclass is read again through the superclass
	 * declaration, and virtual dispatch makes that call write the same key and value.
	 */
	public static Map beanToMap (Object beanObj, Map map, boolean processNull, String datePattern, int scale, boolean forceUpperCase){
	    Map result = map;
	    Class lClass = beanObj.getClass();
	    while(lClass != Object.class){
	        Method[] methods = lClass.getDeclaredMethods();
	        for(int i = 0 ; i < methods.length ; i ++){
	         Method method = methods[i];
	         if(method != null && method.getModifiers()==Modifier.PUBLIC ) {
	          fillFieldToMap(method, beanObj, processNull, datePattern, scale, result, forceUpperCase);
                }         
            }
            lClass = lClass.getSuperclass();
        }
	    return result;
	}
	
	/**
	 * Treats a public no-argument method named get... or is... as a property: the prefix is
	 * dropped and the next letter lowered, so getUserName gives key userName and isActive gives
	 * active. A Date becomes a string through DateUtil.format with datePattern, and a BigDecimal
	 * is rounded half up when scale is positive (2.345 at scale 2 gives "2.35"). Any other value
	 * goes through toString. An exception while reading one method is logged, and only that
	 * property is skipped.
	 */
	private static void fillFieldToMap(Method m, Object obj, boolean processNull, String datePattern, int scale, Map result, boolean forceUpperCase) {
        String methodName = m.getName();
        try {
            boolean isGet = methodName.startsWith("get");
            if ((isGet || methodName.startsWith("is")) && m.getParameterTypes().length == 0) {
                String key;
                if (isGet) {
                    key = String.valueOf(Character.toLowerCase(methodName.charAt(3)));
                    if (methodName.length() > 4)
                        key = key + methodName.substring(4);
                } else {
                    key = String.valueOf(Character.toLowerCase(methodName.charAt(2)));
                    if (methodName.length() > 3)
                        key = key + methodName.substring(3);
                }
                Object valueObj = m.invoke(obj);
                // A composite id is flattened: the public methods declared on the id's own class
                // are read into the same map, so its parts appear as top-level keys. A null id
                // adds nothing, even when processNull is true.
                if ("getCompositeId".equals(methodName)) {
                    if (valueObj != null) {
                        Method[] pkMethods = valueObj.getClass().getDeclaredMethods();
                        for (int j = 0; j < pkMethods.length; j++) {
                            Method pkMethod = pkMethods[j];
                            if (pkMethod.getModifiers() == Modifier.PUBLIC)
                                fillFieldToMap(pkMethod, valueObj, processNull, datePattern, scale, result, forceUpperCase);
                        }
                    }
                } else if (valueObj != null) {
                	String value = null;
                	if(valueObj instanceof Date) {
                		value = DateUtil.format((Date) valueObj, datePattern);
                    } else if(valueObj instanceof BigDecimal && scale > 0) {
                    	BigDecimal bd = (BigDecimal)valueObj;
                    	bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
                    	value = bd.toString();
                    } else {
                    	value = valueObj.toString();
                    }
                	
                	if(processNull || value != null) {
                		// With forceUpperCase the whole key is upper-cased, so userName becomes
                		// USERNAME.
                		result.put(forceUpperCase ? key.toUpperCase() : key, value);
                	}
                } else if (processNull) {
                	// A null getter result is written as a null entry only when processNull is
                	// true; otherwise the key is left out of the map.
                	result.put(forceUpperCase ? key.toUpperCase() : key, null);
                }
            }
        } catch (Exception e) {
            LOGGER.error("", e);
        }
    }
	
	/**
	 * findOther defaults to true, so keys that differ from a property name only in letter case
	 * still match.
	 */
	public static <T> List<T> mapsToBeans(List<Map<String, Object>> data,Class<T> type, boolean processNull){
		return mapsToBeans(data, type, processNull, true);
	}
	
	/**
	 * Each map produces a fresh instance of type, so type needs an accessible no-argument
	 * constructor. The result list keeps the input order.
	 */
	public static <T> List<T> mapsToBeans(List<Map<String, Object>> data,Class<T> type, boolean processNull,boolean findOther){
		List<T> rt = new ArrayList<T>();
		for(Map<String, Object> item:data){
			rt.add((T)mapToBean(item, type,processNull,findOther));
		}
		return rt;
	}
	/**
	 * The bean argument only supplies its class. mapToBean is given bean.getClass(), so a new
	 * instance is created, filled and returned, and the passed bean is left untouched. Parameter
	 * values arrive as single strings, and when a name repeats, its last value wins.
	 */
	public static Object requestToBean(HttpServletRequest request,Object bean,boolean processNull){
		Map<String, Object> tmpdatas = getParameterMapFromRequest(request,Object.class);
		for(Entry<String, Object > item : tmpdatas.entrySet()){
    		Object tdata = item.getValue();
    		if(tdata!=null && !(tdata instanceof Map)){
    			item.setValue(objectToString(tdata));
    		}  
    	}
    	return mapToBean(tmpdatas, bean.getClass(),processNull);
	}
	
	/**
	 * findOther defaults to true.
	 */
	public static Object mapToBean(Map<String, Object> data,Object bean, boolean processNull){
		return mapToBean(data, bean, processNull,true);
	}
	/**
	 * bean is either an instance, which is filled in place and returned, or a Class, from which a
	 * new instance is made. For each one-parameter setter, the name from ClassUtil.getBeanPro is
	 * looked up in data, and the value is passed through ClassUtil.CASE with the parameter type
	 * before the setter is invoked. The four reflection exceptions are wrapped in
	 * InfrastructureException; other runtime exceptions pass through unwrapped.
	 */
	public static Object mapToBean(Map<String, Object> data,Object bean, boolean processNull,boolean findOther){
		try {
			Object rt = bean;
			Class type;
			if(bean instanceof Class){
				type = (Class)bean;
				rt = type.newInstance();
			}
			else
				type = rt.getClass();
			
			// setter methods are collected once per type and cached
			if(!typeMethodCache.containsKey(type)){
				// The check is repeated under the lock so that two threads meeting a new type
				// build its setter list only once. The first check keeps types that are already
				// cached off the lock.
				synchronized (typeMethodCache) {
					if(!typeMethodCache.containsKey(type)){
					 	List<Method> setMethodList = new ArrayList<Method>();
					 	// getMethods includes inherited public methods, so setters declared on
					 	// superclasses are collected too. Set methods with more than one parameter
					 	// are kept here and skipped later.
					 	Method[] methodArray = type.getMethods();
					    for (Method method:methodArray) {
					        String methodName = method.getName();
					        if("set".equals(methodName.substring(0, 3))){
					        	method.setAccessible(true);
					        	setMethodList.add(method);
					        }
					    }
					    typeMethodCache.put(type, setMethodList);
					}
				}
			}
			List<Method> methods = typeMethodCache.get(type);
			// Overloaded setters that share a name, such as setId(String) and setId(Long), each
			// receive the same value, in the order getMethods listed them, which is unspecified.
			for(Method method:methods){
		        String methodName = method.getName();
        		String name = ClassUtil.getBeanPro(methodName, "set", false);
                Class<?>[] types = method.getParameterTypes();
                Object value = null;
                boolean checkField = data.containsKey(name) || data.containsKey(name.toUpperCase());
                // exact key first, then upper case, then optionally a case-insensitive match
                if(!data.containsKey(name)){
                	// Example with name userName: key userName is used directly, then USERNAME is
                	// tried, and with findOther a key such as username is found by the scan. With
                	// findOther false and no USERNAME key, the lookup gives null and checkField
                	// stays false, so the setter is skipped.
                	if(data.containsKey(name.toUpperCase())||!findOther)
                		value = data.get(name.toUpperCase());
                	else{
                		for(String key:data.keySet()){
                			if(key.equalsIgnoreCase(name)){
                				value = data.get(key);
                				checkField = true;
                				break;
                			}
                		}
                	}
                	
                }else
                	value = data.get(name);
                // A property absent from data is left as it is; with processNull true, a null value is
                // still passed to the setter.
                if(!checkField || (value == null && !processNull))
                	continue;
                
                // Only one-parameter setters are invoked.
                if(types.length == 1){
                	Class<?> type0 = types[0];
                	// A null value is never passed to a primitive parameter, because reflection
                	// cannot unbox null. Such setters are left untouched even when processNull is
                	// true.
                	if(value==null && ( type0 == boolean.class || type0 == char.class || type0 ==float.class
        					|| type0 == double.class || type0 == byte.class 
        					|| type0 == short.class || type0 == int.class || type0 == long.class ))
        				continue;
                	method.invoke(rt, ClassUtil.CASE(value, types[0]));
                }
			}
			return rt;
		} catch (IllegalAccessException e) {
			throw new InfrastructureException(e);
		} catch (IllegalArgumentException e) {
			throw new InfrastructureException(e);
		} catch (InvocationTargetException e) {
			throw new InfrastructureException(e);
		} catch (InstantiationException e) {
			throw new InfrastructureException(e);
		}
		
	}
	
	/**
	 * Holds, for each class, every public method whose name starts with set. Entries are added on
	 * first use and never removed, so each class is scanned only once.
	 */
	private static final Map<Class,List<Method>> typeMethodCache = new ConcurrentHashMap<Class,List<Method>>();
	
    /**
     * Returns the value's toString, or for an array the first element's toString; an empty array
     * keeps defaultValue. The array must hold objects, since it is cast to Object[]. A missing or
     * null value returns defaultValue when b is false and throws InfrastructureException when b is
     * true, so b marks the parameter as required.
     */
    public static String getString(Map m,String name,String defaultValue,boolean b){
		String str = defaultValue;
		Object val = m.get(name);
		if(val != null){
            if(val.getClass().isArray()){
                Object [] objs = (Object [])val;
                if(objs.length > 0){
                    str = objs[0].toString();
                }
            }else{
                str = val.toString();
            }
		} else {
			if(b) {
				throw new InfrastructureException(name + "参数为空NULL");
			}
        }
		return str;
    }
    
    /**
     * defaultValue is turned into a string with String.valueOf, so a null default arrives as
     * "null", which is why "null" is checked. With b false, a blank or "null" string returns
     * defaultValue; any other string is parsed, so a default of 5 with the key missing gives 5
     * through parseInt. With b true, a blank value reaches parseInt and fails as
     * InfrastructureException.
     */
    public static Integer getInt(Map m,String name,Integer defaultValue,boolean b){
		Integer i = defaultValue;
		String str = getString(m,name,String.valueOf(defaultValue),b);
		if (!b && (Strings.isBlank(str) || "null".equals(str))) {
			return defaultValue;
		} else {
			try {
				i = Integer.parseInt(str);
				return i;
			} catch (NumberFormatException nfe) {
				throw new InfrastructureException(name + "参数值'" + str + "'转换Integer异常", nfe);
			}
		}
    }
    
    /**
     * Unlike getInt, a null default is passed on as null, so no "null" string is created from it.
     * A stored "null" string goes to parseLong and fails as InfrastructureException. When b is
     * false, Strings.isBlank decides whether defaultValue is returned.
     */
    public static Long getLong(Map m,String name,Long defaultValue,boolean b){
		Long l = defaultValue;
		String str = getString(m,name,defaultValue == null ? null : String.valueOf(defaultValue),b);
		if (!b && Strings.isBlank(str)) {
			return defaultValue;
		} else {
			try {
				l = Long.parseLong(str);
				return l;
			} catch (NumberFormatException nfe) {
				throw new InfrastructureException(name + "参数值'" + str + "'转换Long异常", nfe);
			}
		}
    }
    
    /**
     * Only a null string returns defaultValue when b is false. An empty or blank value goes to
     * parseDouble, which rejects it, and the error becomes InfrastructureException. A non-null
     * default with the key missing is parsed back from its string form.
     */
    public static Double getDouble(Map m,String name,Double defaultValue,boolean b){
		Double d = defaultValue;
		String str = getString(m,name,defaultValue == null ? null : String.valueOf(defaultValue),b);
		if (!b && str == null) {
			return defaultValue;
		} else {
			try {
				d = Double.parseDouble(str);
				return d;
			} catch (NumberFormatException nfe) {
				throw new InfrastructureException(name + "参数值'" + str + "'转换Double异常", nfe);
			}
		}
    }
    
    /**
     * defaultValue is not passed to getString, so a missing key yields null and, with b false,
     * defaultValue itself is returned without any formatting. Parsing uses pattern through
     * DateUtil.parse, and only its ParseException is wrapped.
     */
    public static Date getDate(Map m,String name,Date defaultValue,String pattern,boolean b){
		Date d = defaultValue;
		String str = getString(m,name,null,b);
		if (!b && str ==  null) {
			return defaultValue;
		} else {
			try {
				d = DateUtil.parse(str, pattern);
				return d;
			} catch (ParseException nfe) {
				throw new InfrastructureException(name + "参数值'" + str + "'转换Date异常", nfe);
			}
		}
    }
    
    /**
     * Uses pattern yyyy-MM-dd and a null default.
     */
    public static Date getDate(Map m,String name,boolean b){
        return getDate(m, name, null, "yyyy-MM-dd", b);
    }
    
    public static Date getDate(Map m,String name) {
    	return getDate(m, name, false);
    }
    
    public static Long getLong(Map m,String name) {
    	return getLong(m, name, null, false);
    }
    
    public static Long getLong(Map m,String name,Long defaultValue) {
    	return getLong(m, name, defaultValue, false);
    }
    
    public static String getString(Map m,String name) {
    	return getString(m, name, null, false);
    }
    
    public static String getString(Map m,String name,String defaultValue) {
    	return getString(m, name, defaultValue, false);
    }
    
    public static String getString(Map m,String name,boolean b) {
    	return getString(m, name, null, b);
    }
    
    public static Integer getInt(Map m,String name) {
    	return getInt(m, name, null, false);
    }
    
    /**
     * The int default is boxed. getInt then passes it through its string form, so with the key
     * missing it is parsed back to the same number.
     */
    public static Integer getInt(Map m,String name,int defaultValue) {
    	return getInt(m, name, Integer.valueOf(defaultValue), false);
    }
    
    public static Integer getInt(Map m,String name,boolean b) {
    	return getInt(m, name, null, b);
    }
    
    /**
     * Copies request parameters into a new map with one string per name. For a repeated name each
     * value is put in turn, so the last one wins (id=1&id=2 gives "2"), and a name with no values
     * is left out. valueType only sets the map's static type; the stored values are always the
     * String parameter values, cast unchecked.
     */
    public static <T> Map<String,T> getParameterMapFromRequest(HttpServletRequest request,Class<T> valueType){
    	Map<String,T> rtMap = new HashMap<String,T>();
    	Map<String,String[]> reqMap = request.getParameterMap();
        Set<Entry<String,String[]>> set = reqMap.entrySet(); 
        Iterator<Entry<String, String[]>> it = set.iterator(); 
        while (it.hasNext()) { 
           Entry<String,String[]> entry = it.next(); 
           for(String str : entry.getValue()){
        	   rtMap.put(entry.getKey(), (T)str);
           }
       } 
       return rtMap;
    }
}
