/*
 * Ordered string-keyed map that collects page data and writes itself out as JSON object text by
 * hand. The typed add overloads and the Map methods all store into one LinkedHashMap, so keys come
 * out in first-insertion order. getJson walks the entries and picks a rendering for each value
 * type, handing off to BasePO.toJSON, to nested containers and to the static convertList and
 * convertArray helpers, which share a length limit and the fromatBuffer step that strips the
 * trailing comma. get("json") returns that rendering, and parseJsonToMap goes the other way using
 * fastjson.
 */
package com.rentedex.ctp.common.po;

import com.alibaba.fastjson.JSON;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 用于封装数据，当有一些比较特殊的数据到页面展示的时候使用，返回json格式的数据
 */
public class DataContainer implements Map<String, Object>, Serializable {
    
    private static final Log log = LogFactory.getLog(DataContainer.class);
    
    /**
     * 双引号分隔符
     */
    private static final String STRING_SEPARATOR = "\"";
    
    /**
     * json对象开始符
     */
    private static final String JSON_OBJECT_START = "{";
    
    /**
     * json对象结束符
     */
    private static final String JSON_OBJECT_END = "}";

    /**
     * json数组开始符
     */
    private static final String JSON_ARRAY_START = "[";
    
    /**
     * json数组结束符
     */
    private static final String JSON_ARRAY_END = "]";
    
    /**
     * 键值对分隔符
     */
    private static final String KEY_VALUE_SEPARATOR = ":";
    
    /**
     * 属性分隔符
     */
    private static final String ATTRIBUTE_SEPARATOR = ",";
    
    /**
     * 回车符
     */
    private static final String ENTER_BREAK = "";

    /**
     * 要进行json转换的list、数组的默认长度上限，超过部分不再转换
     */
    private  static final int LIST_CONVERT_LIMIT = 5000;
    
    /**
     * 转换json时的字符缓冲区大小
     */
    private static final int CONVERT_JSON_BUFFER = 10000;
    
    /**
     * Backing store for every add and Map method; LinkedHashMap keeps insertion order, and putting
     * an existing key again keeps its first position.
     */
    private Map<String,Object> dataMap = new LinkedHashMap<String,Object>();
    
    /**
     * Same effect as remove(Object); Java picks this overload for String arguments.
     */
    public Object remove(String key){
        return this.dataMap.remove(key);
    }

    /**
     * The primitive overloads box their value; every overload ends in addDataItem, which
     * overwrites any existing entry for the key.
     */
    public void add(String key, int value) {
        this.addDataItem(key, Integer.valueOf(value));
    }
    
    public void add(String key, long value) {
        this.addDataItem(key, Long.valueOf(value));
    }
    
    public void add(String key, short value) {
        this.addDataItem(key, Short.valueOf(value));
    }

    public void add(String key, byte value) {
        this.addDataItem(key, Byte.valueOf(value));
    }

    public void add(String key, float value) {
        this.addDataItem(key, Float.valueOf(value));
    }

    public void add(String key, double value) {
        this.addDataItem(key, Double.valueOf(value));
    }

    public void add(String key, boolean value) {
        this.addDataItem(key, Boolean.valueOf(value));
    }

    public void add(String key, char value) {
        this.addDataItem(key, Character.valueOf(value));
    }

    public void add(String key, String value) {
        this.addDataItem(key, value);
    }

    public void add(String key, Date value) {
        this.addDataItem(key, value);
    }

    public void add(String key, DataContainer value) {
        this.addDataItem(key, value);
    }
    
    public void add(String key, BasePO value) {
        this.addDataItem(key, value);
    }

    public void add(String key, List<? extends Object> value) {
        this.addDataItem(key, value);
    }

    public void add(String key, String[] value) {
        this.addDataItem(key, value);
    }
    
    public void add(String key, int[] value) {
        this.addDataItem(key, value);
    }

    private void addDataItem(String key, Object value){
        this.dataMap.put(key, value);
    }
    
    /**
     * 获取最终的json字符串
     * @return
     */
    public String getJson() {
        // Nesting is allowed and the default limit of 5000 is used.
        return getJson(true, LIST_CONVERT_LIMIT);
    }
    
    /**
     * 获取最终的json字符串
     * @return size为负数时使用默认长度上限LIST_CONVERT_LIMIT
     */
    public String getJson(int size) {
    	int tempSize = size;
    	// A negative size falls back to 5000; 0 is passed through and keeps only element 0 of each
    	// list or array.
    	if(tempSize < 0)
    		tempSize = LIST_CONVERT_LIMIT;
        return getJson(true, tempSize);
    }
    
    /**
     * 获取最终的json字符串
     * @param nestedFlag    是否允许DataContainer多层嵌套. true 允许 false 不允许
     * @return
     */
    private String getJson(boolean nestedFlag, int size) {
        // This is only the initial capacity; the builder grows as needed.
        StringBuilder tempBuffer = new StringBuilder(CONVERT_JSON_BUFFER);
        tempBuffer.append(DataContainer.JSON_OBJECT_START);
        Set<Entry<String, Object>> entrySet = this.dataMap.entrySet();
        // An empty map skips the loop and yields "{}".
        if(entrySet != null && entrySet.size() > 0){
            for (Entry<String, Object> entry : entrySet) {
                String key = new StringBuilder(STRING_SEPARATOR).append(entry.getKey()).append(STRING_SEPARATOR).toString();
                Object value = entry.getValue();
                // A null value is written as the bare literal null.
                String valueString = "null";
                if(value != null){
                    // Type checks run in this order and the first match wins; numbers, Booleans
                    // and any other type fall through to toString() without quotes.
                    if(value instanceof String){
                        valueString = new StringBuilder(STRING_SEPARATOR).append(Strings.escapeJson((String)value)).append(STRING_SEPARATOR).toString();
                    }else if(value instanceof DataContainer){
                        if(nestedFlag ){
                            DataContainer container = (DataContainer)value;
                            // A nested container is rendered with nesting turned off, so a
                            // container inside it is replaced by a fixed quoted message instead of
                            // its contents; the size limit is passed down.
                            valueString = container.getJson(false, size);
                        }else{
                            valueString = "\"DataContainer类型的对象只支持一层嵌套！ \"";
                        }
                    }else if(value instanceof java.util.Date){
                        valueString = new StringBuilder(STRING_SEPARATOR).append(DateUtil.getStandard19DateAndTime((java.util.Date)value)).append(STRING_SEPARATOR).toString();
                    }else if(value instanceof BasePO){
                        // If toJSON returns null after a mapping error, the append below writes
                        // the text null.
                        valueString = ((BasePO) value).toJSON();
                    }else if(value instanceof String []){
                        valueString = convertArray((String [])value, size);
                    }else if(value instanceof int []){
                        valueString = convertArray((int [])value, size);
                    }else if(value instanceof List){
                        // Lists get the same size limit, but convertList writes only some element
                        // types.
                        valueString = convertList((List)value, size);
                    }else if(value instanceof Character){
                        valueString = new StringBuilder(STRING_SEPARATOR).append(Strings.escapeJson(String.valueOf(value))).append(STRING_SEPARATOR).toString();
                    }else{
                        valueString = value.toString();
                    }
                    
                }
                // Every entry, including the last, ends with a comma; the trailing one is removed
                // after the closing brace has been added.
                tempBuffer.append(new StringBuilder(key).append(KEY_VALUE_SEPARATOR).append(valueString).append(ATTRIBUTE_SEPARATOR).toString());
            }
        }
        
        tempBuffer.append(JSON_OBJECT_END);
        //处理最后一个","
        int start = tempBuffer.lastIndexOf(ATTRIBUTE_SEPARATOR);
        // The last comma in the buffer is the one after the final entry, because it follows all of
        // that entry's own text; with no entries there is no comma and nothing is removed.
        if(start != -1){
            int end = (start + ATTRIBUTE_SEPARATOR.length());
            tempBuffer.replace(start, end, "");
        }
        return tempBuffer.toString();
    }
    
    @Override
    public int size() {
        return dataMap.size();
    }

    @Override
    public void clear() {
        dataMap.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return dataMap.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return dataMap.containsValue(value);
    }

    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        return dataMap.entrySet();
    }

    @Override
    public Object get(Object key) {
    	//通过dc.json直接获取json字符串
    	Object result = null;
    	// Reading the key "json" renders the whole container instead of looking up a stored value,
    	// so an entry stored under "json" cannot be read back through get.
    	if("json".equals(key)){
    		result = getJson();
		}else{
			result = dataMap.get(key);
		}
        return result;
    }

    @Override
    public boolean isEmpty() {
        return dataMap.isEmpty();
    }

    @Override
    public Set<String> keySet() {
        return dataMap.keySet();
    }

    @Override
    public Object put(String key, Object value) {
        // Reads dataMap directly, so the previous value is returned even for the key "json".
        Object previous = this.dataMap.get(key);
        addDataItem(key, value);
        return previous;
    }

    @Override
    public void putAll(Map<? extends String, ? extends Object> t) {
        dataMap.putAll(t);
    }

    @Override
    public Object remove(Object key) {
        return dataMap.remove(key);
    }

    @Override
    public Collection<Object> values() {
        return dataMap.values();
    }
    
    /**
     * 将list转换成json格式的数据,默认长度上限为LIST_CONVERT_LIMIT
     * @param list
     * @return
     */
    public static String convertList(List<? extends Object> list) {
        return convertList(list, LIST_CONVERT_LIMIT);
    }
    
    /**
     * 将list转换成json格式的数据
     * @param list
     * @return
     */
    public static String convertList(List<? extends Object> list, int size) {
        // Only BasePO, DataContainer, String[] and String elements are written; null and any other
        // type, numbers included, are skipped with no placeholder.
        StringBuffer listBuffer = new StringBuffer();
        listBuffer.append(JSON_ARRAY_START);
        if(list != null && list.size() > 0){
            int len = list.size();
            for (int i = 0 ;i < len;i++) {
                Object object = list.get(i);
                //当超过要进行json转换的list的长度极限，则不再执行转换
                if(i > size){
                	break;
                }
                try {
                    if(object instanceof BasePO){
                        BasePO bean = (BasePO)object;
                        // Each element's text is followed by a comma, and fromatBuffer removes the
                        // last one afterwards.
                        listBuffer.append(bean.toJSON() + ATTRIBUTE_SEPARATOR);
                    }else if(object instanceof DataContainer){
                        DataContainer container = (DataContainer)object;
                        // Containers in a list use getJson(), so nesting is allowed again and the
                        // default limit applies, not the size passed in.
                        listBuffer.append(container.getJson() + ATTRIBUTE_SEPARATOR);
                    }else if(object instanceof String[]){
                        String [] array= (String [])object;
                        // Inner arrays also use the default limit rather than size.
                        listBuffer.append(convertArray(array) + ATTRIBUTE_SEPARATOR);
                    }else if(object instanceof String ){
                        listBuffer.append(new StringBuilder(STRING_SEPARATOR).append(Strings.escapeJson(object.toString())).append(STRING_SEPARATOR).append(ATTRIBUTE_SEPARATOR).
                                toString());
                    }
                    //当某个元素在转换时出现了问题，不应该影响后续的转换
                } catch (Exception e) {
                    log.error("转换json时出现异常", e);
                }
            }
        }
        listBuffer.append(JSON_ARRAY_END);
        //处理字符串
        fromatBuffer(listBuffer);
        return listBuffer.toString();
    }
    
    /**
     * 将数组转换成json格式的数据
     * @param array
     * @return
     */
    public static String convertArray(String [] array) {
    	return convertArray(array, LIST_CONVERT_LIMIT);
    }
    
    /**
     * 将数组转换成json格式的数据
     * @param array
     * @return
     */
    public static String convertArray(String [] array, int size) {
        // Null elements become the literal null, while the others are escaped and quoted; the
        // condition i <= size keeps up to size + 1 elements.
        StringBuffer listBuffer = new StringBuffer();
        listBuffer.append(JSON_ARRAY_START);
        if(array != null && array.length > 0){
            int len = array.length;
            for (int i = 0 ; i < len && i <= size ;i++) {
            	String tempString = array[i];
                try {
                	listBuffer.append(tempString == null ? "null" + ATTRIBUTE_SEPARATOR :
                		new StringBuilder(STRING_SEPARATOR).append(Strings.escapeJson(tempString)).append(STRING_SEPARATOR).append(ATTRIBUTE_SEPARATOR).toString());
                    
                    //当某个元素在转换时出现了问题，不应该影响后续的转换
                } catch (Exception e) {
                    log.error("转换json时出现异常", e);
                }
            }
        }
        listBuffer.append(JSON_ARRAY_END);
        //处理字符串
        fromatBuffer(listBuffer);
        return listBuffer.toString();
    }
    
    /**
     * 将数组转换成json格式的数据
     * @param array
     * @return
     */
    public static String convertArray(int [] array) {
    	return convertArray(array, LIST_CONVERT_LIMIT);
    }
    
    /**
     * 将数组转换成json格式的数据
     * @param array
     * @return
     */
    public static String convertArray(int [] array, int size) {
        StringBuffer listBuffer = new StringBuffer();
        listBuffer.append(JSON_ARRAY_START);
        if(array != null && array.length > 0){
            int len = array.length;
            // The limit works as in the String version: with size 0 only array[0] is written.
            for (int i = 0 ; i < len && i <= size ;i++) {
            	int tempInt = array[i];
                try {
                	listBuffer.append(new StringBuilder(String.valueOf(tempInt)).append(ATTRIBUTE_SEPARATOR).toString());
                    //当某个元素在转换时出现了问题，不应该影响后续的转换
                } catch (Exception e) {
                    log.error("转换json时出现异常", e);
                }
            }
        }
        listBuffer.append(JSON_ARRAY_END);
        //处理字符串
        fromatBuffer(listBuffer);
        return listBuffer.toString();
    }
    
  public static String createArrayByJsonObject(String[] array) {
    return createArrayByJsonObject(array , LIST_CONVERT_LIMIT);
  }
  /**
   * 将json对象的String[]封装成array对象
   * @param array
   * @return
   */
  public static String createArrayByJsonObject(String[] array , int size) {
	  StringBuffer listBuffer = new StringBuffer();
	  listBuffer.append(JSON_ARRAY_START);
	  if(array != null && array.length > 0){
		  int len = array.length;
		  for (int i = 0 ; i < len && i <= size ;i++) {
			  String tempJson  = array[i];
			  try {
				  // Each element is inserted as raw JSON text with no quoting or escaping; a null
				  // element becomes the text null through string concatenation.
				  listBuffer.append(tempJson + ATTRIBUTE_SEPARATOR);
			  } catch (Exception e) {
				  log.error("转换json时出现异常", e);
			  }
		  }
	  }
	  listBuffer.append(JSON_ARRAY_END);
	  //处理字符串
	  fromatBuffer(listBuffer);
	  return listBuffer.toString();
  }
    
    /**
     * 将json属性转到为Map属性
     * @param jsonString    
     * @return
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseJsonToMap(String jsonString) {
        Map<String, Object> result = null;
        // A null input, one that is blank after trimming, or the exact text "undefined" returns
        // null without parsing.
        if (jsonString != null && !"".equals(jsonString.trim()) && !"undefined".equals(jsonString)) {
            try {
                // fastjson parses the text into a Map; a parse error is logged along with the
                // input, and null is returned.
                result = JSON.parseObject(jsonString, Map.class);
            }
            catch (Exception e) {
                log.error("DataContainer解析json异常，json=" + jsonString, e);
            }
        }
        return result;
    }
    
    /**
     * 去掉转换为json的字符串中最后一个","
     * @param buffer
     */
   private static StringBuffer fromatBuffer(StringBuffer buffer){
        // Only the last comma in the buffer is removed; callers append each element followed by a
        // comma and then the closing bracket, so that comma is the trailing one. Example: "[1,2,]"
        // becomes "[1,2]".
        int start = buffer.lastIndexOf(ATTRIBUTE_SEPARATOR);
        if(start != -1){
            int end = (start + ATTRIBUTE_SEPARATOR.length());
            buffer.replace(start, end, "");
        }
        return buffer;
    }

}
