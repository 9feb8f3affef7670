/*
 * Moves request data between maps and beans by reflection, for a JSON body parsed per thread and
 * for servlet parameters. Every JSON accessor goes through jsonObj, which parses the string stored
 * in the thread context under THREAD_CONTEXT_JSONSTR_KEY and caches the untyped result there, so
 * that string must be set first, and a returned map or list may be the cached object itself.
 * Map-to-bean conversion calls public one-argument setters through mapToBean, while beanToMap
 * reads public getters the other way. The get* helpers read one map value, taking an array's first
 * element, and convert it or throw InfrastructureException.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.util.json.JSONUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class ParamUtil
{

    private static final Logger LOGGER = Logger.getLogger(ParamUtil.class);

    /**
     * Flattens a parameter value to one string: a String[] yields its first element, or "" when it
     * is empty, e.g. {"a","b"} gives "a"; any other object gives its toString().
     */
    private static String objectToString(Object valueObj){
    	if(valueObj instanceof String[]){
    		String[] array=(String[])valueObj;
    		if(array.length==0){
    			return "";
    		}
    		else{
    			String firstElement=array[0];
    			return firstElement;
    		}
    	}
		return valueObj.toString();
    }
    /**
     * Returns the whole top-level JSON map only when at least one of its values is a String; a map
     * holding only nested objects or arrays, e.g. {"d":{...}}, counts as domain data and yields an
     * empty HashMap. A null or non-map parse result also yields an empty map, so callers never get
     * null.
     */
    public static Map getJsonParams()
    {
        Object dataObj = jsonObj(null);

        if (dataObj == null)
        {
            LOGGER.error("No json data commited!");

            return new HashMap();
        }

        if (dataObj instanceof Map)
        {
            Map mp = (Map) dataObj;

            for (Object element : mp.values())
            {
                if (!(element instanceof String))
                {
                    continue;
                }

                // The first String value found is enough to accept the map; the remaining values
                // are not checked.
                return mp;
            }

            LOGGER.error("No json params data commited,it's a domain param!");

            return new HashMap();
        }

        LOGGER.error("No json params data commited!");

        return new HashMap();
    }

    /**
     * Returns the top-level JSON array when it holds at least one map. The list is returned as
     * parsed, so any non-map elements stay in it; an empty list, a list without maps, a non-list
     * or no data all give a new empty ArrayList.
     */
    public static List getJsonParamsGroup()
    {
        Object dataObj = jsonObj(null);

        if (dataObj == null)
        {
            LOGGER.error("No json data commited!");

            return new ArrayList();
        }

        if (dataObj instanceof List)
        {
            List dataList = (List) dataObj;

            for (int i = 0; i < dataList.size(); i++)
            {
                if (!(dataList.get(i) instanceof Map))
                {
                    continue;
                }

                return dataList;
            }

            LOGGER.error("No json params group data commited,it's a unknown data format!");

            return new ArrayList();
        }

        LOGGER.error("No json group data commited!");

        return new ArrayList();
    }

    /**
     * Looks up domainId in the top-level JSON object and returns its value only when that value is
     * itself an object; a missing key, an array value, or a top level that is not a map all give
     * an empty HashMap.
     */
    public static Map getJsonDomain(String domainId)
    {
        Object dataObj = jsonObj(null);

        if (dataObj == null)
        {
            LOGGER.debug("No json data commited!");

            return new HashMap();
        }

        if (dataObj instanceof Map)
        {
            Map dataMap = (Map) dataObj;

            Object domainObj = dataMap.get(domainId);

            if (domainObj == null)
            {
                LOGGER.debug("No json domain data commited by domainId:" + domainId);

                return new HashMap();
            }

            if (!(domainObj instanceof Map))
            {
                LOGGER.debug("No json domain data commited by domainId:" + domainId + ", it's a group domain, use getJsonDomainGroup() instead.");

                return new HashMap();
            }

            return (Map) domainObj;
        }

        LOGGER.error("No json domain data commited by domainId:" + domainId);

        return new HashMap();
    }

    /**
     * Counterpart of getJsonDomain for array values: returns the list under domainId, as parsed,
     * when it contains at least one map, and an empty ArrayList for a missing key, a non-list
     * value, a list without maps or a top level that is not a map.
     */
    public static List getJsonDomainGroup(String domainId)
    {
        Object dataObj = jsonObj(null);

        if (dataObj == null)
        {
            LOGGER.error("No json data commited!");

            return new ArrayList();
        }

        if (dataObj instanceof Map)
        {
            Map dataMap = (Map) dataObj;

            Object domainObj = dataMap.get(domainId);

            if (domainObj == null)
            {
                LOGGER.error("No json domain data commited by domainId:" + domainId);

                return new ArrayList();
            }

            if (!(domainObj instanceof List))
            {
                LOGGER.debug("No json domain data commited by domainId:" + domainId + ", it's not a domain group, use getJsonDomain() instead.");

                return new ArrayList();
            }

            List domainList = (List) domainObj;

            for (int i = 0; i < domainList.size(); i++)
            {
                if (!(domainList.get(i) instanceof Map))
                {
                    continue;
                }

                return domainList;
            }

            LOGGER.debug("No json domain group data commited,it's a unknown data format!");

            return new ArrayList();
        }

        LOGGER.error("No json domain data commited by domainId:" + domainId);

        return new ArrayList();
    }

    /**
     * Returns the top-level JSON object without the String-value check that getJsonParams makes,
     * so objects holding only domains come back too; anything else gives an empty HashMap.
     */
    public static Map currentJsonDomainMap()
    {
        Object dataObj = jsonObj(null);

        if (dataObj == null)
        {
            LOGGER.error("No json data commited!");

            return new HashMap();
        }

        if (dataObj instanceof Map)
        {
            Map dataMap = (Map) dataObj;

            return dataMap;
        }

        LOGGER.error("No json domain data commited!");

        return new HashMap();
    }

    /**
     * Fills the given bean in place from getJsonParams and returns it; with processNull true, a
     * setter whose property has no value is still called, with ClassUtil.CASE(null, type) as its
     * argument.
     */
    public static Object getJsonParamsToBean(Object bean)
    {
        return mapToBean(getJsonParams(), bean, true);
    }

    /**
     * Same as above with the caller's processNull; false leaves properties that have no value
     * untouched.
     */
    public static Object getJsonParamsToBean(Object bean, boolean processNull)
    {
        return mapToBean(getJsonParams(), bean, processNull);
    }

    /**
     * Needs a public no-arg constructor. Errors are logged and rethrown, so no partial list is
     * returned.
     */
    public static List getJsonParamsGroupToBeanList(Class beanCls)
    {
        List resultList = new ArrayList();

        try
        {
            List paramsGroup = getJsonParamsGroup();

            // One bean per element, in list order, so index i of the result matches element i of
            // the group.
            for (int i = 0; i < paramsGroup.size(); i++)
            {
                Object bean = (Object) beanCls.newInstance();

                // Added before filling; a bean that fails mapping ends the call with the error.
                resultList.add(bean);

                // A non-map element makes this cast throw ClassCastException, which the catch
                // below logs and wraps.
                mapToBean((Map) paramsGroup.get(i), bean, true);
            }

            return resultList;
        }
        catch (Exception e)
        {
            LOGGER.error("", e);
            throw new InfrastructureException(e);
        }
    }

    /**
     * Same flow as the overload above, passing processNull through to mapToBean for every element.
     */
    public static List getJsonParamsGroupToBeanList(Class beanCls, boolean processNull)
    {
        List resultList = new ArrayList();

        try
        {
            List paramsGroup = getJsonParamsGroup();

            for (int i = 0; i < paramsGroup.size(); i++)
            {
                Object bean = (Object) beanCls.newInstance();

                resultList.add(bean);

                mapToBean((Map) paramsGroup.get(i), bean, processNull);
            }

            return resultList;
        }
        catch (Exception e)
        {
            LOGGER.error("", e);
            throw new InfrastructureException(e);
        }
    }

    /**
     * Fills the bean from the object under domainId; a missing or non-object domain yields an
     * empty map, so with processNull true every setter is still called with ClassUtil.CASE(null,
     * type).
     */
    public static Object getJsonDomainToBean(String domainId, Object bean)
    {
        return mapToBean(getJsonDomain(domainId), bean, true);
    }

    public static Object getJsonDomainToBean(String domainId, Object bean, boolean processNull)
    {
        return mapToBean(getJsonDomain(domainId), bean, processNull);
    }

    /**
     * Builds one new beanCls instance per map under domainId, in order; an absent or empty group
     * gives an empty list, and any reflection or cast failure is logged and rethrown as
     * InfrastructureException.
     */
    public static List getJsonDomainGroupToBeanList(String domainId, Class beanCls)
    {
        List resultList = new ArrayList();

        try
        {
            List paramsGroup = getJsonDomainGroup(domainId);

            for (int i = 0; i < paramsGroup.size(); i++)
            {
                Object bean = (Object) beanCls.newInstance();

                resultList.add(bean);

                mapToBean((Map) paramsGroup.get(i), bean, true);
            }

            return resultList;
        }
        catch (Exception e)
        {
            LOGGER.error("", e);
            throw new InfrastructureException(e);
        }
    }

    /**
     * As above, with processNull passed to mapToBean for each element.
     */
    public static List getJsonDomainGroupToBeanList(String domainId, Class beanCls, boolean processNull)
    {
        List resultList = new ArrayList();

        try
        {
            List paramsGroup = getJsonDomainGroup(domainId);

            for (int i = 0; i < paramsGroup.size(); i++)
            {
                Object bean = (Object) beanCls.newInstance();

                resultList.add(bean);

                mapToBean((Map) paramsGroup.get(i), bean, processNull);
            }

            return resultList;
        }
        catch (Exception e)
        {
            LOGGER.error("", e);
            throw new InfrastructureException(e);
        }
    }

    /**
     * Passing clz makes jsonObj parse the stored string again on every call and bypass the cache;
     * the cast to T is unchecked.
     */
    public static <T> T getRawJsonToBean(Class<T> clz)
    {
        return (T) jsonObj(clz);
    }

    private static Object jsonObj(Class cls)
    {
        // Holds the untyped object from an earlier parse on this thread, or null before the first
        // one.
        Object jsonObj = AppContext.getThreadContext("THREAD_CONTEXT_JSONOBJ_KEY");
        Object deviceObj = AppContext.getThreadContext("isIphone");
        // When the device flag is "1", or when a target type is given, the string is always parsed
        // again. Only the untyped result is cached, so later untyped calls on this thread never get
        // a typed object.
        if (deviceObj != null && deviceObj.toString().equals("1"))  //iphone 请求每次都重新解析json字符串
        {
            String jsonString = (String) AppContext.getThreadContext("THREAD_CONTEXT_JSONSTR_KEY");

            jsonObj = JSONUtil.parseJSONString(jsonString, cls);
            if (cls == null)
                AppContext.putThreadContext("THREAD_CONTEXT_JSONOBJ_KEY", jsonObj);           
        }
        else if (jsonObj == null || cls != null)
        {
            String jsonString = (String) AppContext.getThreadContext("THREAD_CONTEXT_JSONSTR_KEY");

            jsonObj = JSONUtil.parseJSONString(jsonString, cls);
            if (cls == null)
                AppContext.putThreadContext("THREAD_CONTEXT_JSONOBJ_KEY", jsonObj);
        }

        return jsonObj;
    }

    /**
     * Defaults used by the shorter overloads: date pattern yyyy-MM-dd, scale -1 so BigDecimal
     * values are not rescaled, and keys kept in their derived case.
     */
    public static Map beanToMap(Object beanObj, Map map, boolean processNull)
    {
        return beanToMap(beanObj, map, processNull, "yyyy-MM-dd", -1);
    }

    public static Map beanToMap(Object beanObj, Map map, boolean processNull, String datePattern)
    {
        return beanToMap(beanObj, map, processNull, datePattern, -1);
    }

    public static Map beanToMap(Object beanObj, Map map, boolean processNull, int scale)
    {
        return beanToMap(beanObj, map, processNull, "yyyy-MM-dd", scale);
    }

    public static Map beanToMap(Object beanObj, Map map, boolean processNull, String datePattern, int scale)
    {
        return beanToMap(beanObj, map, processNull, datePattern, scale, false);
    }

    /**
     * Copies bean properties into the given map, which is changed in place and returned. Methods
     * are read per class from the bean's class up to, not including, Object, so Object's own
     * methods such as getClass are never read; getModifiers() == 1 keeps only methods whose sole
     * modifier is public, leaving out, for example, public static or public final ones.
     */
    public static Map beanToMap(Object beanObj, Map map, boolean processNull, String datePattern, int scale, boolean forceUpperCase)
    {
	    Map result = map;
	    
	    Class lClass = beanObj.getClass();
	    
	    for (; lClass != Object.class; lClass = lClass.getSuperclass())
	    {
	      Method[] methods = lClass.getDeclaredMethods();
	      
	      for (int i = 0; i < methods.length; i++)
	      {
	        Method method = methods[i];
	        if ((method != null) && (method.getModifiers() == 1)) {
	          fillFieldToMap(method, beanObj, processNull, datePattern, scale, result, forceUpperCase);
	        }
	      }
	    }
	    
	    return result;
    }

    /**
     * Turns one no-argument getX or isX method into a map entry: the prefix is cut and the next
     * letter lowered, so getUserName gives key userName and isActive gives active, or USERNAME and
     * ACTIVE when forceUpperCase is set. Any exception from invoking or formatting is logged and
     * skips only this entry.
     */
    private static void fillFieldToMap(Method m, Object obj, boolean processNull, String datePattern, int scale, Map result, boolean forceUpperCase)
    {
        String methodName = m.getName();

        try
        {
            boolean isGet = methodName.startsWith("get");

            if ((isGet) || (methodName.startsWith("is")))
            {
                if (m.getParameterTypes().length != 0)
                {
                    return;
                }

                String key;

                if (isGet)
                {
                    key = String.valueOf(Character.toLowerCase(methodName.charAt(3)));

                    if (methodName.length() > 4)
                    {
                        key = key + methodName.substring(4);
                    }
                }
                else
                {
                    key = String.valueOf(Character.toLowerCase(methodName.charAt(2)));

                    if (methodName.length() > 3)
                    {
                        key = key + methodName.substring(3);
                    }
                }

                Object valueObj = m.invoke(obj);

                // A getCompositeId result is not stored under its own key; the public methods
                // declared by its class are fed back through this method, so the id's properties
                // land as flat keys in the same map.
                if ("getCompositeId".equals(methodName))
                {
                    if (valueObj != null)
                    {
                        Method[] pkMethods = valueObj.getClass().getDeclaredMethods();

                        for (int j = 0; j < pkMethods.length; j++)
                        {
                            Method pkMethod = pkMethods[j];

                            if (pkMethod.getModifiers() != 1)
                            { continue; }
                            fillFieldToMap(pkMethod, valueObj, processNull, datePattern, scale, result, forceUpperCase);
                        }
                    }
                    return;
                }

                if (valueObj != null)
                {
                    String value = null;

                    if (valueObj instanceof Date)
                    {
                        // Dates are formatted with datePattern, yyyy-MM-dd in the shorter
                        // overloads.
                        value = DateUtil.format((Date) valueObj, datePattern);
                    }
                    else if ((valueObj instanceof BigDecimal) && (scale > 0))
                    {
                        BigDecimal bd = (BigDecimal) valueObj;

                        // Rounding mode 4 is BigDecimal.ROUND_HALF_UP: with scale 2, 2.345 becomes
                        // "2.35" and 2.344 becomes "2.34". With the default -1 or with 0, a
                        // BigDecimal goes through toString instead.
                        bd = bd.setScale(scale, 4);

                        value = bd.toString();
                    }
                    else
                    {
                        value = valueObj.toString();
                    }

                    // Values are stored as strings, not as the objects the getters return.
                    if ((processNull) || (value != null))
                    {
                        result.put(forceUpperCase ? key.toUpperCase() : key, value);
                    }
                }
                else if (processNull)
                {
                    // A null getter result is stored as an explicit null only when processNull is
                    // set; otherwise the key is left as it was in the map.
                    result.put(forceUpperCase ? key.toUpperCase() : key, null);
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.error("", e);
        }
    }

    /**
     * findOther defaults to true, allowing case-insensitive key matches.
     */
    public static <T> List<T> mapsToBeans(List<Map<String, Object>> data, Class<T> type, boolean processNull)
    {
    	return mapsToBeans(data, type, processNull,true);
    }

    /**
     * Each map produces a new instance of type, since mapToBean receives the Class; the output
     * list keeps the input order and size.
     */
    public static <T> List<T> mapsToBeans(List<Map<String, Object>> data, Class<T> type, boolean processNull,boolean findOther)
    {
    	List<T> rt = new ArrayList();
        
	    for (Map<String, Object> item : data) {
	    	Object rs = mapToBean(item, type, processNull,findOther);
	    	rt.add((T) rs);
	    }
	    
	    return rt;
    }

    /**
     * Only the bean's class is used: mapToBean gets bean.getClass(), so a new instance is filled
     * and returned and the passed bean itself is left unchanged. findOther is true, so parameter
     * names also match setters case-insensitively.
     */
    public static Object requestToBean(HttpServletRequest request,Object bean,boolean processNull){
    	Map<String,Object> tmpdatas=new HashMap<String,Object>(request.getParameterMap());
    	for(Map.Entry<String,Object> item:tmpdatas.entrySet()){
    		Object tdata=item.getValue();
    		// String[] values in a copy of the request parameter map are replaced by their first
    		// element.
    		if(tdata!=null)
    			if(!(tdata instanceof Map))
    				item.setValue(objectToString(tdata));
    	}
    	return ParamUtil.mapToBean(tmpdatas,bean.getClass(),processNull);
    }
    
    public static Object mapToBean(Map<String, Object> data, Object bean, boolean processNull)
    {
        return mapToBean(data, bean, processNull,true);
    }

    /**
     * Calls each public setX method, inherited ones included, on the bean, or on a new instance
     * when bean is a Class. The key is tried as the name ClassUtil.getBeanPro derives, then its
     * upper-case form, then, with findOther, by a case-insensitive scan: for a derived name
     * userName, keys userName, USERNAME and username all match. Only the four reflection
     * exceptions below are wrapped in InfrastructureException; others propagate.
     */
    public static Object mapToBean(Map<String, Object> data, Object bean, boolean processNull,boolean findOther)
    {
        try
        {
            Object rt = bean;

            Class type;
            if ((bean instanceof Class))
            {
                type = (Class) bean;
                rt = type.newInstance();
            }
            else
            {
                type = rt.getClass();
            }

            Method[] methods = type.getMethods();

            Method[] arrayOfMethod1 = methods;int j = methods.length;
            for (int i = 0; i < j; i++)
            {
                Method method = arrayOfMethod1[i];

                String methodName = method.getName();

                if (!"set".equals(methodName.substring(0, 3))) {
                    continue;
                }
                String name = ClassUtil.getBeanPro(methodName, "set", false);

                Class[] types = method.getParameterTypes();

                Object value = null;

                if (!data.containsKey(name))
                {
                    // The else branch below runs when the upper-case key exists or when findOther
                    // is false; in the latter case an absent key reads as null.
                    if ((!data.containsKey(name.toUpperCase())) && findOther)
                    {
                        for (Iterator iterator = data.keySet().iterator(); iterator.hasNext();)
                        {
                            String key = (String) iterator.next();
                            // The first case-insensitive match wins, so with several such keys the
                            // result depends on the map's iteration order.
                            if (key.equalsIgnoreCase(name)) {
                                value = data.get(key);
                                break;
                            }
                        }
                    } else {
                        value = data.get(name.toUpperCase());
                    }
                } else {
                    value = data.get(name);
                }

                // Setters with other than one parameter are skipped; a null value reaches the
                // setter only when processNull is set, passed through ClassUtil.CASE with the
                // parameter type first.
                if (((value == null) && (!processNull)) || (types.length != 1)) {
                    continue;
                }
                method.invoke(rt, new Object[] { ClassUtil.CASE(value, types[0]) }); continue;
            }

            return rt;
        }
        catch (IllegalAccessException e)
        {
            throw new InfrastructureException(e);
        }
        catch (IllegalArgumentException e)
        {
            throw new InfrastructureException(e);
        }
        catch (InvocationTargetException e)
        {
            throw new InfrastructureException(e);
        }
        catch (InstantiationException e)
        {
            throw new InfrastructureException(e);
        }
    }

    /**
     * Reads name from m as a string: an array value gives its first element's toString, an empty
     * array keeps defaultValue, anything else gives its toString, e.g. {"id": ["7","8"]} gives
     * "7". When the value is missing or null and b is true, an InfrastructureException is thrown
     * instead of returning the default.
     */
    public static String getString(Map m, String name, String defaultValue, boolean b)
    {
        String str = defaultValue;
        Object val = m.get(name);
        if (val != null)
            if (val.getClass().isArray()) {
                Object[] objs = (Object[]) val;
                if (objs.length > 0) str = objs[0].toString();
            } else {
                str = val.toString();
            }
        else if (b) {
            throw new InfrastructureException(name + "参数为空NULL");
        }
        return str;
    }

    /**
     * The default is turned into a string and handed to getString, so a missing key with default 5
     * comes back as "5" and parses to 5; with b false, no default and no value, null is returned.
     * A present but non-numeric value, "" included, throws InfrastructureException wrapping the
     * NumberFormatException whatever b is.
     */
    public static Integer getInt(Map m, String name, Integer defaultValue, boolean b)
    {
        Integer i = defaultValue;
        String str = getString(m, name, defaultValue == null ? null : String.valueOf(defaultValue), b);
        if ((!b) && (str == null)) return defaultValue;
        try {
            i = Integer.parseInt(str); } catch (NumberFormatException nfe) {
            throw new InfrastructureException(name + "参数值'" + str + "'转换Integer异常", nfe);
        }

        return i;
    }

    /**
     * Same steps as getInt, parsing with Long.parseLong.
     */
    public static Long getLong(Map m, String name, Long defaultValue, boolean b)
    {
        Long l = defaultValue;
        String str = getString(m, name, defaultValue == null ? null : String.valueOf(defaultValue), b);
        if ((!b) && (str == null)) return defaultValue;
        try {
            l = Long.parseLong(str); } catch (NumberFormatException nfe) {
            throw new InfrastructureException(name + "参数值'" + str + "'转换Long异常", nfe);
        }

        return l;
    }

    /**
     * Same steps as getInt, parsing with Double.parseDouble, e.g. "1e3" gives 1000.0.
     */
    public static Double getDouble(Map m, String name, Double defaultValue, boolean b)
    {
        Double d = defaultValue;
        String str = getString(m, name, defaultValue == null ? null : String.valueOf(defaultValue), b);
        if ((!b) && (str == null)) return defaultValue;
        try
        {
            d = Double.parseDouble(str); } catch (NumberFormatException nfe) {
            throw new InfrastructureException(name + "参数值'" + str + "'转换Double异常", nfe);
        }

        return d;
    }

    /**
     * 转换Map 里面的name为name的值为日期
     * 
     * @param m
     * @param name
     * @param defaultValue
     * @param pattern 转换的日期格式
     * @param b
     * @return
     */
    public static Date getDate(Map m, String name, Date defaultValue, String pattern, boolean b)
    {
        // Unlike the numeric getters, the default is not passed through getString; it is returned
        // directly when the value is absent and b is false, and text that DateUtil.parse rejects
        // with ParseException becomes an InfrastructureException.
        Date d = defaultValue;
        String str = getString(m, name, null, b);
        if ((!b) && (str == null)) return defaultValue;
        try
        {
            d = DateUtil.parse(str, pattern); } catch (ParseException nfe) {
            throw new InfrastructureException(name + "参数值'" + str + "'转换Date异常", nfe);
        }

        return d;
    }

    /**
     * Parses with yyyy-MM-dd and no default.
     */
    public static Date getDate(Map m, String name, boolean b)
    {
        return getDate(m, name, null, "yyyy-MM-dd", b);
    }

    /**
     * Optional form: an absent value gives null.
     */
    public static Date getDate(Map m, String name)
    {
        return getDate(m, name, false);
    }

    /**
     * Optional, without a default: an absent value gives null.
     */
    public static Long getLong(Map m, String name)
    {
        return getLong(m, name, null, false);
    }

    public static Long getLong(Map m, String name, Long defaultValue)
    {
        return getLong(m, name, defaultValue, false);
    }

    public static String getString(Map m, String name)
    {
        return getString(m, name, null, false);
    }

    public static String getString(Map m, String name, String defaultValue)
    {
        return getString(m, name, defaultValue, false);
    }

    public static String getString(Map m, String name, boolean b)
    {
        return getString(m, name, null, b);
    }

    public static Integer getInt(Map m, String name)
    {
        return getInt(m, name, null, false);
    }

    /**
     * The primitive default is boxed, so an absent key returns it.
     */
    public static Integer getInt(Map m, String name, int defaultValue)
    {
        return getInt(m, name, Integer.valueOf(defaultValue), false);
    }

    /**
     * Without a default; a missing value throws only when b is true.
     */
    public static Integer getInt(Map m, String name, boolean b)
    {
        return getInt(m, name, null, b);
    }
    /**
     * Matches a name followed by a bracketed part, spaces allowed around each, e.g. " items [ 0 ]
     * " gives group 1 "items" and group 2 "0"; the bracketed part may hold only word characters,
     * =, < and >.
     */
    private static final Pattern arrayRegex = Pattern.compile("\\s*(\\w*)\\s*\\[\\s*([\\w=<>]*)\\s*\\]");
    public static final String webSession = "webSessionFlag__";
}
