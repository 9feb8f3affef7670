/*
 * Converts request input into maps, lists and beans, and converts beans back into maps. The JSON
 * payload is read as a string from the thread context and parsed by jsonObj, which caches the
 * untyped result there, so the getJson* readers and currentJsonDomainMap share one parsed tree per
 * thread. Each reader checks for the shape it expects and returns an empty Map or List instead of
 * failing when the shape differs. The *ToBean variants pass those results to mapToBean, which
 * matches public setters to map keys by reflection, while beanToMap reads public getters into a
 * map. The get* helpers read single typed values from any Map, and the request helpers copy
 * servlet parameters into a map.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.log.CtpLogFactory;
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
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;

/**
 * <p>
 * 方法调用传递参数获取的工具类。<br>
 * 将传递的参数，从外在的表现形式，转成标准的Map， List，List< Map >等对象，方便进行操作。
 * </p>
 *
 */
public class ParamUtil {

    private static final Log LOGGER = CtpLogFactory.getLog(ParamUtil.class);

    public static final String webSession = "webSessionFlag__";

    /**
     * Reduces a servlet parameter value to one string: the first element of a String[], "" for an
     * empty array, otherwise toString(). A null argument would throw, so callers check for null
     * first.
     */
    private static String objectToString(Object valueObj) {
        if (valueObj instanceof String[]) {
            String[] array = (String[]) valueObj;
            if (array.length == 0) {
                return "";
            }
            return array[0];
        }
        return valueObj.toString();
    }

    /**
     * RPC的单个Domain的数据转换，将直接以Map的形式接受数据<br>
     * 解析之前，系统会自动检查数据直接的传递格式是否正确<br>
     * 检查正确：直接以Map形式返回<br>
     * 检查出错：返回一个空的Map<br>
     *
     * @return 转换后的Map数据,可能转换异常, 则返回一个空的Map
     */
    public static Map getJsonParams() {
        // Shared parse result from the thread context; null is treated as no JSON submitted.
        Object dataObj = jsonObj(null);
        if (dataObj == null) {
            LOGGER.debug("No json data commited!");
            return new HashMap();
        }
        if (dataObj instanceof Map) {
            Map dataMap = (Map) dataObj;
            // The root map counts as flat parameters as soon as one value is a String or Number.
            // For example, {"id":"5","user":{...}} is returned whole, nested map included, while
            // {"user":{...}}, whose values are all nested structures, yields an empty map.
            Iterator iterator = dataMap.values().iterator();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                if (next instanceof String || next instanceof Number) {
                    return dataMap;
                }
            }
            LOGGER.debug("No json params data commited,it's a domain param!");
            return new HashMap();
        } else {
            // 数据格式错误
            LOGGER.debug("No json params data commited!");
            return new HashMap();
        }
    }

    /**
     * RPC的多个Domain的数据转换为List的形式<br>
     * 解析之前，系统会自动检查数据直接的传递格式是否正确<br>
     * 检查正确：每个Domain的数据转为一个Map，再以List的形式返回<br>
     * 检查出错：返回一个空的List<br>
     *
     * @return 转换后的List数据,可能转换异常, 则返回一个空的List
     */
    public static List getJsonParamsGroup() {
        Object dataObj = jsonObj(null);
        if (dataObj == null) {
            LOGGER.debug("No json data commited!");
            return new ArrayList();
        }
        if (dataObj instanceof List) {
            // 数据格式正确
            List dataList = (List) dataObj;
            // The whole list is accepted if any element is a Map. For example, [1,{"a":2}] is
            // returned with the non-Map 1 still in it.
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i) instanceof Map) {
                    return dataList;
                }
            }
            LOGGER.debug("No json params group data commited,it's a unknown data format!");
            return new ArrayList();
        } else {
            // 数据格式错误
            LOGGER.debug("No json group data commited!");
            return new ArrayList();
        }
    }

    /**
     * 获取客户端传入的指定Domain的数据<br>
     * 解析之前，系统会自动检查数据直接的传递格式是否正确<br>
     * 检查正确：转化为一个Map数据返回<br>
     * 检查出错：返回一个空的Map<br>
     *
     * @param domainId Domain的标识ID
     * @return 转换后的Map数据,可能转换异常, 则返回一个空的Map
     */
    public static Map getJsonDomain(String domainId) {
        Object dataObj = jsonObj(null);
        if (dataObj == null) {
            LOGGER.debug("No json data commited!");
            return new HashMap();
        }
        if (dataObj instanceof Map) {
            Map dataMap = (Map) dataObj;
            // A Map under the key is returned as is. A List under the key is a group, which
            // getJsonDomainGroup handles, so it is rejected here.
            Object domainObj = dataMap.get(domainId);
            if (domainObj == null) {
                LOGGER.debug("No json domain data commited by domainId:" + domainId);
                return new HashMap();
            } else if (domainObj instanceof Map) {
                // 数据格式正确
                return (Map) domainObj;
            } else {
                LOGGER.debug("No json domain data commited by domainId:" + domainId +
                             ", it's a group domain, use getJsonDomainGroup() instead.");
                return new HashMap();
            }
        } else {
            // 数据格式错误
            LOGGER.debug("No json domain data commited by domainId:" + domainId);
            return new HashMap();
        }
    }

    /**
     * 从客户端传入的指定的Domain中，获取List<br>
     * 解析之前，系统会自动检查数据直接的传递格式是否正确<br>
     * 检查正确：转化为List数据返回<br>
     * 检查出错：返回一个空的List<br>
     *
     * @param domainId Domain的标识ID
     * @return 转换后的List数据,可能转换异常, 则返回一个空的List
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
            } else if (domainObj instanceof List) {
                List domainList = (List) domainObj;
                // Same acceptance rule as getJsonParamsGroup, applied one level down under the
                // domain key.
                for (int i = 0; i < domainList.size(); i++) {
                    if (domainList.get(i) instanceof Map) {
                        return domainList;
                    }
                }
                LOGGER.debug("No json domain group data commited,it's a unknown data format!");
                return new ArrayList();
            } else {
                // 不是组数据
                LOGGER.debug("No json domain data commited by domainId:" + domainId +
                             ", it's not a domain group, use getJsonDomain() instead.");
                return new ArrayList();
            }
        } else {
            // 数据格式错误
            LOGGER.debug("No json domain data commited by domainId:" + domainId);
            return new ArrayList();
        }
    }

    /**
     * RPC数据转换方法，可通过Domain的下标，直接以Map的形式，获取RPC传递的数据。
     *
     * @return 转换后的Map数据,可能转换异常, 则返回一个空的Map
     */
    public static Map currentJsonDomainMap() {
        Object dataObj = jsonObj(null);
        if (dataObj == null) {
            LOGGER.debug("No json data commited!");
            return new HashMap();
        }
        // Unlike getJsonParams, the root map is returned without inspecting its values, so nested
        // domains come back too.
        if (dataObj instanceof Map) {
            Map dataMap = (Map) dataObj;
            return dataMap;
        } else {
            // 数据格式错误
            LOGGER.debug("No json domain data commited!");
            return new HashMap();
        }
    }

    /**
     * 获取JSON参数，将Map中的数据，转换成Bean对象，是getJsonParams() + mapToBean(Map, Object)两步操作。
     *
     * @param bean
     * @return
     */
    public static Object getJsonParamsToBean(Object bean) {
        // Fills the passed bean in place and returns that same bean. processNull is true, so keys
        // present with null values set object-typed properties to null.
        return mapToBean(getJsonParams(), bean, true);
    }

    /**
     * 获取JSON参数，将Map中的数据，转换成Bean对象，是getJsonParams() + mapToBean(Map, Object)两步操作。
     *
     * @param bean
     * @return
     */
    public static Object getJsonParamsToBean(Object bean, boolean processNull) {
        return mapToBean(getJsonParams(), bean, processNull);
    }

    /**
     * 获取JSON数组数据，将组内每个Bean转换成Bean对象。
     *
     * @param beanCls
     * @return
     */
    public static List getJsonParamsGroupToBeanList(Class beanCls) {
        // Each element gets a fresh beanCls instance, which needs an accessible no-arg
        // constructor. Any failure, including the checked ones from newInstance, is logged and
        // rethrown as InfrastructureException.
        List resultList = new ArrayList();
        try {
            List paramsGroup = getJsonParamsGroup();
            for (int i = 0; i < paramsGroup.size(); i++) {
                // The bean is added before it is filled. If mapping throws, the loop stops there
                // and the exception is logged and rethrown, so no partial list is returned. A
                // non-Map element fails the cast and ends the loop the same way.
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

    /**
     * 获取JSON数组数据，将组内每个Bean转换成Bean对象，是getJsonParamsGroup() + mapToBean(Map, Object)两步操作。
     *
     * @param beanCls
     * @return
     */
    public static List getJsonParamsGroupToBeanList(Class beanCls, boolean processNull) {
        List resultList = new ArrayList();
        try {
            List paramsGroup = getJsonParamsGroup();
            for (int i = 0; i < paramsGroup.size(); i++) {
                // Same flow as the overload above, with the caller choosing whether null values
                // reach the setters.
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
     * 获取JSON参数中，某一项数据，合并getJsonDomain(String) + mapToBean(Map, Object)操作。
     *
     * @param bean
     * @return
     */
    public static Object getJsonDomainToBean(String domainId, Object bean) {
        return mapToBean(getJsonDomain(domainId), bean, true);
    }

    /**
     * 获取JSON参数中，某一项数据，合并getJsonDomain(String) + mapToBean(Map, Object)操作。
     *
     * @param bean
     * @return
     */
    public static Object getJsonDomainToBean(String domainId, Object bean, boolean processNull) {
        return mapToBean(getJsonDomain(domainId), bean, processNull);
    }

    /**
     * 获取JSON项中，组数据，合并getJsonDomainGroup(String) + mapToBean(Map, Object)操作。
     *
     * @param domainId
     * @param beanCls
     * @return
     */
    public static List getJsonDomainGroupToBeanList(String domainId, Class beanCls) {
        List resultList = new ArrayList();
        try {
            List paramsGroup = getJsonDomainGroup(domainId);
            for (int i = 0; i < paramsGroup.size(); i++) {
                // Same per-element flow as getJsonParamsGroupToBeanList, but reads the list stored
                // under domainId.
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

    /**
     * 获取JSON项中，组数据，合并getJsonDomainGroup(String) + mapToBean(Map, Object)操作。
     *
     * @param domainId
     * @param beanCls
     * @return
     */
    public static List getJsonDomainGroupToBeanList(String domainId, Class beanCls, boolean processNull) {
        List resultList = new ArrayList();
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
     * 获取原始的JSON对象包含实体
     *
     * @param clz
     * @param <T>
     * @return
     */
    public static <T> T getRawJsonToBean(Class<T> clz) {
        // Passing a class forces a fresh parse. The typed result is not cached, so later calls in
        // the same thread that expect a Map or List still see the untyped payload.
        return (T) jsonObj(clz);
    }

    /**
     * Parses the thread's raw JSON string. With cls null, it returns the untyped Map/List tree and
     * caches it in the thread context. A string must already be stored under
     * THREAD_CONTEXT_JSONSTR_KEY.
     */
    private static Object jsonObj(Class cls) {
        Object jsonObj = AppContext.getThreadContext("THREAD_CONTEXT_JSONOBJ_KEY");
        // Reparses when nothing is cached yet, and always reparses when a class is requested, so
        // the result takes that type.
        if (jsonObj == null || cls != null) {
            String jsonString = (String) AppContext.getThreadContext("THREAD_CONTEXT_JSONSTR_KEY");
            // Emoji are stripped from the raw string before parsing.
            jsonObj = JSONUtil.parseJSONString(Strings.removeEmoji(jsonString), cls);
            if (cls == null) {
                // Only untyped results are cached, so later readers in the same thread skip
                // reparsing.
                AppContext.putThreadContext("THREAD_CONTEXT_JSONOBJ_KEY", jsonObj);
            }
        }
        return jsonObj;
    }

    //--------------------
    //JavaBean 与  Map 的相互转换
    //--------------------
    /**
     *  key值不转大写，日期按yyyy-MM-dd格式化，不做浮点型数值精度处理
     */

    public static Map beanToMap(Object beanObj, Map map, boolean processNull) {
        return beanToMap(beanObj, map, processNull, "yyyy-MM-dd", -1);
    }

    public static Map beanToMap(Object beanObj, Map map, boolean processNull, String datePattern) {
        // Scale -1 means no rounding, since fillFieldToMap rounds only when scale > 0.
        return beanToMap(beanObj, map, processNull, datePattern, -1);
    }

    public static Map beanToMap(Object beanObj, Map map, boolean processNull, String datePattern, int scale) {
        return beanToMap(beanObj, map, processNull, datePattern, scale, false);
    }

    public static Map beanToMap(Object beanObj, Map map, boolean processNull, int scale) {
        return beanToMap(beanObj, map, processNull, "yyyy-MM-dd", scale);
    }

    /**
     * 将Bean及其父类中public的getter/is方法的值放入map
     *
     * @param beanObj
     * @param map
     * @param processNull
     * @param datePattern
     * @param scale
     * @param forceUpperCase
     * @return
     */
    public static Map beanToMap(Object beanObj, Map map, boolean processNull, String datePattern, int scale, boolean forceUpperCase) {
        // Writes into and returns the caller's map, which must be non-null. A key produced twice,
        // for example by a getter and a composite-id getter, keeps the last value written.
        Map result = map;
        // Walks from the runtime class up to, but not including, Object, reading each level's
        // declared methods so that inherited getters are covered.
        for (Class clazz = beanObj.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            Method methods[] = clazz.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];
                // Modifier value 1 is exactly Modifier.PUBLIC. Public methods that also carry
                // static, final, synchronized or other bits do not match and are skipped.
                if (method != null && method.getModifiers() == 1)
                    fillFieldToMap(method, beanObj, processNull, datePattern, scale, result, forceUpperCase);
            }
        }
        return result;
    }

    private static void fillFieldToMap(Method m, Object obj, boolean processNull, String datePattern, int scale, Map result,
                                       boolean forceUpperCase) {
        String methodName = m.getName();
        try {
            boolean isGet = methodName.startsWith("get");
            if ((isGet || methodName.startsWith("is"))
                    && m.getParameterTypes().length == 0) {
                String key;
                if (isGet) {
                    // Lower-cases only the first letter after the prefix: getUserName gives
                    // "userName", isActive gives "active" and getURL gives "uRL".
                    key = String.valueOf(Character.toLowerCase(methodName.charAt(3)));
                    if (methodName.length() > 4)
                        key = key + methodName.substring(4);
                } else {
                    key = String.valueOf(Character.toLowerCase(methodName.charAt(2)));
                    if (methodName.length() > 3)
                        key = key + methodName.substring(3);
                }
                Object valueObj = m.invoke(obj);
                // A composite id is not stored under its own key. Its exactly-public getters,
                // declared on its own class only, are flattened into the same map, and a null id
                // adds nothing.
                if ("getCompositeId".equals(methodName)) {
                    if (valueObj == null)
                        return;
                    Method[] pkMethods = valueObj.getClass().getDeclaredMethods();
                    for (int j = 0; j < pkMethods.length; j++) {
                        Method pkMethod = pkMethods[j];
                        if (pkMethod.getModifiers() == 1)
                            fillFieldToMap(pkMethod, valueObj, processNull, datePattern, scale, result, forceUpperCase);
                    }
                } else if (valueObj != null) {
                    String value = null;
                    if (valueObj instanceof Date) {
                        // Dates are formatted with datePattern, for example "2020-01-31" under the
                        // default yyyy-MM-dd.
                        value = DateUtil.format((Date) valueObj, datePattern);
                    } else if (valueObj instanceof BigDecimal && scale > 0) {
                        BigDecimal bd = (BigDecimal) valueObj;
                        // Rounding mode 4 is BigDecimal.ROUND_HALF_UP. With scale 2, 1.235 becomes
                        // "1.24" and 1.2 becomes "1.20".
                        bd = bd.setScale(scale, 4);
                        value = bd.toString();
                    } else {
                        // Every other type is stored through toString(), so the map holds strings,
                        // never the original objects.
                        value = valueObj.toString();
                    }
                    if (processNull || value != null) {
                        //将处理好的参数存入 Map
                        result.put((forceUpperCase ? key.toUpperCase() : key), value);
                    }
                } else if (processNull) {
                    // A null getter result becomes a null entry only when processNull is set;
                    // otherwise the key stays absent.
                    result.put((forceUpperCase ? key.toUpperCase() : key), null);
                }
            }
        } catch (Exception e) {
            // Any failure, including an exception thrown by the getter, is only logged. That key
            // is skipped and the rest of the bean still maps.
            LOGGER.error("", e);
        }
    }

    /**
     * 将Map列表转换成Bean的列表
     *
     * @param data
     * @param type
     * @return
     */
    public static <T> List<T> mapsToBeans(List<Map<String, Object>> data, Class<T> type, boolean processNull) {
        return mapsToBeans(data, type, processNull, true);
    }

    public static <T> List<T> mapsToBeans(List<Map<String, Object>> data, Class<T> type, boolean processNull, boolean findOther) {
        List<T> rt = new ArrayList<T>();
        // Each map goes through mapToBean's Class branch, so every item is a new instance of type;
        // a null data list throws.
        for (Map<String, Object> item : data) {
            rt.add((T) mapToBean(item, type, processNull, findOther));
        }
        return rt;
    }

    public static Object requestToBean(HttpServletRequest request, Object bean, boolean processNull) {
        // Parameters arrive as single strings, and a repeated name keeps only its last value, as
        // getParameterMapFromRequest builds the map.
        Map<String, Object> tmpdatas = getParameterMapFromRequest(request, Object.class);
        for (Map.Entry<String, Object> item : tmpdatas.entrySet()) {
            Object tdata = item.getValue();
            if (tdata != null && !(tdata instanceof Map)) {
                item.setValue(objectToString(tdata));
            }
        }
        // Passes the bean's class, so mapToBean creates and returns a new instance, and the bean
        // argument supplies only its type.
        return mapToBean(tmpdatas, bean.getClass(), processNull);
    }

    public static Object mapToBean(Map<String, Object> data, Object bean, boolean processNull) {
        return mapToBean(data, bean, processNull, true);
    }

    /**
     * Accepts either an instance to fill or a Class to instantiate, then calls each public
     * one-argument setter whose property name is found in data. It returns the filled object.
     */
    public static Object mapToBean(Map<String, Object> data, Object bean, boolean processNull, boolean findOther) {
        try {
            Object rt = bean;
            Class type;
            if (bean instanceof Class) {
                type = (Class) bean;
                rt = type.newInstance();
            } else {
                type = rt.getClass();
            }
            // getMethods lists public methods, inherited ones included, so superclass setters are
            // filled too.
            Method[] methods = type.getMethods();

            for (Method method : methods) {
                String methodName = method.getName();
                if ("set".equals(methodName.substring(0, 3))) {
                    String name = ClassUtil.getBeanPro(methodName, "set", false);
                    Class<?>[] types = method.getParameterTypes();
                    boolean checkField = false;
                    Object value = null;
                    // Keys are looked up in order: the exact name, then its upper-case form, then,
                    // if findOther is set, the first key equal to it ignoring case. For a name
                    // userName, the keys userName, USERNAME and then UserName would match.
                    if (data.containsKey(name)) {
                        value = data.get(name);
                        checkField = true;
                    } else if (data.containsKey(name.toUpperCase())) {
                        value = data.get(name.toUpperCase());
                        checkField = true;
                    } else if (findOther) {
                        for (String key : data.keySet()) {
                            if (key.equalsIgnoreCase(name)) {
                                value = data.get(key);
                                checkField = true;
                                break;
                            }
                        }
                    }

                    // A key that is found but holds null calls the setter only under processNull;
                    // absent keys never touch the bean.
                    if (checkField && (value != null || processNull)) {
                        if (types.length == 1) {
                            Class<?> paramType = types[0];
                            // Passing null to a primitive parameter would make invoke throw, so
                            // those setters are left unchanged instead.
                            if (value == null
                                    && (paramType == boolean.class || paramType == char.class || paramType == float.class || paramType == double.class
                                    || paramType == byte.class || paramType == short.class || paramType == int.class || paramType == long.class)) {
                                // 没有值且参数是基本类型时不调用setter
                                continue;
                            }
                            // The value is converted to the parameter type by ClassUtil.CASE
                            // before the setter is invoked.
                            method.invoke(rt, ClassUtil.CASE(value, types[0]));
                        }
                    }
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

    /**** MAp取值方法 开始 ****/

    private final static Pattern arrayRegex = Pattern.compile("\\s*(\\w*)\\s*\\[\\s*([\\w=<>]*)\\s*\\]");

    /**
     * b marks the value as required: a missing key or null value throws, otherwise defaultValue is
     * returned.
     */
    public static String getString(Map m, String name, String defaultValue, boolean b) {
        String result = defaultValue;
        Object val = m.get(name);
        if (val != null) {
            // Array values, as found in servlet parameter maps, yield their first element; an
            // empty array keeps the default.
            if (val.getClass().isArray()) {
                Object[] objs = (Object[]) val;
                if (objs.length > 0) {
                    result = objs[0].toString();
                }
            } else {
                result = val.toString();
            }
        } else if (b) {
            throw new InfrastructureException(name + "参数为空NULL");
        }
        return result;
    }

    public static Integer getInt(Map m, String name, Integer defaultValue, boolean b) {
        Integer i = defaultValue;
        // A null default becomes the string "null", which the check below maps back to
        // defaultValue. For example, getInt(m, "age") on a map without "age" returns null.
        String str = getString(m, name, String.valueOf(defaultValue), b);
        if (!b && (Strings.isBlank(str) || "null".equals(str))) {
            return defaultValue;
        }
        try {
            // Strings such as "12.5" or " 7" fail to parse and end in InfrastructureException,
            // whether or not the value is required.
            i = Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            throw new InfrastructureException(name + "参数值'" + str + "'转换Integer异常", nfe);
        }
        return i;
    }

    public static Long getLong(Map m, String name, Long defaultValue, boolean b) {
        Long l = defaultValue;
        // A null default stays null here, so a missing key yields null, and a blank value also
        // returns defaultValue when not required.
        String str = getString(m, name, defaultValue == null ? null : String.valueOf(defaultValue), b);
        if (!b && Strings.isBlank(str)) {
            return defaultValue;
        }
        try {
            l = Long.parseLong(str);
        } catch (NumberFormatException nfe) {
            throw new InfrastructureException(name + "参数值'" + str + "'转换Long异常", nfe);
        }
        return l;
    }

    public static Double getDouble(Map m, String name, Double defaultValue, boolean b) {
        Double d = defaultValue;
        String str = getString(m, name, defaultValue == null ? null : String.valueOf(defaultValue), b);
        // Only null is treated as absent. A blank string is passed to parseDouble and ends in
        // InfrastructureException.
        if (!b && str == null) {
            return defaultValue;
        }
        try {
            d = Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            throw new InfrastructureException(name + "参数值'" + str + "'转换Double异常", nfe);
        }
        return d;
    }

    public static Date getDate(Map m, String name, Date defaultValue, String pattern, boolean b) {
        Date d = defaultValue;
        // No default is passed down, so a missing key yields null here and defaultValue is
        // returned below when not required.
        String str = getString(m, name, null, b);
        if (!b && str == null) {
            return defaultValue;
        }
        try {
            // The text must match the given pattern; a ParseException is rethrown as
            // InfrastructureException with the offending value.
            d = DateUtil.parse(str, pattern);
        } catch (ParseException nfe) {
            throw new InfrastructureException(name + "参数值'" + str + "'转换Date异常", nfe);
        }
        return d;
    }

    public static Date getDate(Map m, String name, boolean b) {
        // Uses the yyyy-MM-dd pattern and no default.
        return getDate(m, name, null, "yyyy-MM-dd", b);
    }

    public static Date getDate(Map m, String name) {
        return getDate(m, name, false);
    }

    public static Long getLong(Map m, String name) {
        return getLong(m, name, null, false);
    }

    public static Long getLong(Map m, String name, Long defaultValue) {
        return getLong(m, name, defaultValue, false);
    }

    public static String getString(Map m, String name) {
        return getString(m, name, null, false);
    }

    public static String getString(Map m, String name, String defaultValue) {
        return getString(m, name, defaultValue, false);
    }

    public static String getString(Map m, String name, boolean b) {
        return getString(m, name, null, b);
    }

    public static Integer getInt(Map m, String name) {
        return getInt(m, name, null, false);
    }

    public static Integer getInt(Map m, String name, int defaultValue) {
        return getInt(m, name, Integer.valueOf(defaultValue), false);
    }

    public static Integer getInt(Map m, String name, boolean b) {
        return getInt(m, name, null, b);
    }

	/**** MAp取值方法 结束 ****/

	@SuppressWarnings("unchecked")
	public static <T> Map<String, T> getParameterMapFromRequest(HttpServletRequest request, Class<T> valueType) {
		// Copies servlet parameters into a plain map with one value per name.
		Map<String, T> rtMap = new HashMap<String, T>();
		Map<String, String[]> reqMap = request.getParameterMap();
		Set<Map.Entry<String, String[]>> set = reqMap.entrySet();
		for (Iterator<Map.Entry<String, String[]>> it = set.iterator(); it.hasNext();) {
			Map.Entry<String, String[]> entry = (Map.Entry<String, String[]>) it.next();
			// Each value overwrites the previous one, so ?a=1&a=2 leaves a="2".
			for (String str : entry.getValue()) {
				// The cast to T is unchecked; values are always Strings whatever valueType is
				// given.
				rtMap.put((String) entry.getKey(), (T) str);
			}
		}
		return rtMap;
	}
}
