/*
 * An insertion-ordered, String-keyed map that also renders itself as a JSON string by hand. The
 * add overloads and put all funnel into one LinkedHashMap. getJson walks that map, formatting each
 * value by its runtime type, and hands lists, arrays, nested containers and BasePO objects to the
 * static converters or toJSON. Every converter writes a comma after each item, then strips the
 * last comma in the buffer before returning. A get with the key "json" returns that rendering
 * instead of a stored value.
 */
package com.rentedex.ctp.common.po;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

public class DataContainer implements Map<String,Object>, Serializable {
	
	private static final long serialVersionUID = -579838255747924295L;
	
	private static final Log log =CtpLogFactory.getLog(DataContainer.class);
	
	/**
	 * This String-key overload and remove(Object) both remove from the same map and return the old
	 * value or null.
	 */
	public Object remove(String key) {
		return dataMap.remove(key);
	}

	/**
	 * Every add overload ends in addDataItem, so the declared type only decides how the value is
	 * boxed; getJson later formats by runtime type. E.g. add("n", 'x') stores a Character that
	 * renders as "x", while add("n", 120) stores an Integer that renders as 120.
	 */
	public void add(String key, int value) {
		this.addDataItem(key, value);
	}
	
	public void add(String key, long value) {
		this.addDataItem(key, value);
	}
	
	public void add(String key, short value) {
		this.addDataItem(key, value);
	}
	
	public void add(String key, byte value) {
		this.addDataItem(key, value);
	}
	
	public void add(String key, float value) {
		this.addDataItem(key, value);
	}
	
	public void add(String key, double value) {
		this.addDataItem(key, value);
	}
	
	public void add(String key, boolean value) {
		this.addDataItem(key, value);
	}
	
	public void add(String key, char value) {
		this.addDataItem(key, value);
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
	
	public void add(String key, Object value) {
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
	
	/**
	 * Single write path for add and put. A repeated key overwrites the value but keeps its first
	 * position in the LinkedHashMap.
	 */
	private void addDataItem(String key, Object value) {
		dataMap.put(key, value);
	}
	
	/**
	 * Uses the default limit of LIST_CONVERT_LIMIT items per list or array.
	 */
	public String getJson() {
		return this.getJson(true,LIST_CONVERT_LIMIT);
	}
	
	/**
	 * A negative size falls back to the default limit. Zero is kept, and because of the i>size
	 * check in the converters it still lets one item through per list or array.
	 */
	public String getJson(int size) {
	    int tempSize = size;
	    if(tempSize<0){
	        tempSize = LIST_CONVERT_LIMIT;
        }
		return this.getJson(true,tempSize);
	}

	/**
	 * nestedFlag is true only at the top call, and a DataContainer value is rendered with false. A
	 * container nested two levels down therefore becomes a fixed message string instead of JSON.
	 * Keys are wrapped in quotes but not escaped.
	 */
	private String getJson(boolean nestedFlag, int size) {
		StringBuilder tempBuffer = new StringBuilder(CONVERT_JSON_BUFFER);
		tempBuffer.append(JSON_OBJECT_START);
		
		Set<Map.Entry<String, Object>> entrySet = dataMap.entrySet();
		if (entrySet != null && entrySet.size() > 0) {
			for (Map.Entry<String, Object> entry : entrySet) {
				String key = STRING_SEPARATOR + entry.getKey() + STRING_SEPARATOR;
				Object value = entry.getValue();
				
				// A null value renders as the bare literal null.
				String valueString = "null";
				if (value != null) {
					if (value instanceof String) {
						valueString = STRING_SEPARATOR + Strings.escapeJson((String)value) + STRING_SEPARATOR;
					} else if (value instanceof DataContainer) {
						if (nestedFlag) {
							DataContainer container = (DataContainer)value;
							valueString = container.getJson(false,size);
						} else {
							valueString = "\"DataContainer类型的对象只支持一层嵌套！ \"";
						}
					} else if (value instanceof Date) {
						// Dates become a quoted string in the form
						// DateUtil.getStandard19DateAndTime returns.
						valueString = STRING_SEPARATOR + DateUtil.getStandard19DateAndTime((Date)value) + STRING_SEPARATOR;
                    } else if (value instanceof BasePO) {
                        // If toJSON fails it returns null, and the concatenation below writes that
                        // as the text null.
                        valueString = ((BasePO)value).toJSON();
                    } else if (value instanceof String[]) {
						valueString = convertArray((String[])value,size);
					} else if (value instanceof int[]) {
						valueString = convertArray((int[])value,size);
					} else if (value instanceof List) {
						// Lists and arrays receive the same size limit. A container found inside a
						// list is rendered by convertList through getJson(), with the default
						// limit and a fresh nesting level.
						valueString = convertList((List)value,size);
                    } else if(value instanceof Character) {
                        valueString = STRING_SEPARATOR + Strings.escapeJson(String.valueOf(value)) + STRING_SEPARATOR;
                    }else {
						// Numbers and Booleans yield JSON literals here. Any other object's
						// toString is inserted unquoted and unescaped.
						valueString = value.toString();
					}
				}
				// Every entry ends with a comma, including the last one. ENTER_BREAK is empty, so
				// no line breaks are added.
				tempBuffer.append(key + KEY_VALUE_SEPARATOR + valueString + ATTRIBUTE_SEPARATOR + ENTER_BREAK);
			}
		}
		tempBuffer.append(JSON_OBJECT_END);
		
		// Removes only the final comma in the buffer, which is the one after the last entry. E.g.
		// entries a=1 and b="x" build {"a":1,"b":"x",} and end as {"a":1,"b":"x"}. An empty map
		// gives {} with no comma to remove.
		int start = tempBuffer.lastIndexOf(ATTRIBUTE_SEPARATOR);
		if (start != -1) {
			int end = start + ATTRIBUTE_SEPARATOR.length();
			tempBuffer.replace(start, end, "");
		}
		
		return tempBuffer.toString();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#size()
	 */
	public int size() {
		return dataMap.size();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#clear()
	 */
	public void clear() {
		dataMap.clear();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#containsKey(java.lang.Object)
	 */
	public boolean containsKey(Object key) {
		return dataMap.containsKey(key);
	}

	/* (non-Javadoc)
	 * @see java.util.Map#containsValue(java.lang.Object)
	 */
	public boolean containsValue(Object value) {
		return dataMap.containsValue(value);
	}

	/* (non-Javadoc)
	 * @see java.util.Map#entrySet()
	 */
	public Set<Map.Entry<String, Object>> entrySet() {
		return dataMap.entrySet();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#get(java.lang.Object)
	 */
	public Object get(Object key) {
		// The key json is reserved here: it returns the rendered JSON. A value stored under json
		// can be reached only through entrySet, values or remove.
		Object result = null;
		if ("json".equals(key)) {
			result = this.getJson();
		} else {
			result = dataMap.get(key);
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see java.util.Map#isEmpty()
	 */
	public boolean isEmpty() {
		return dataMap.isEmpty();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#keySet()
	 */
	public Set<String> keySet() {
		return dataMap.keySet();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#put(java.lang.Object, java.lang.Object)
	 */
	public Object put(String key, Object value) {
		// Reads the previous value straight from the map, so put("json", v) returns the stored
		// entry, not the rendering that get("json") would give.
		Object previous = dataMap.get(key);
		this.addDataItem(key, value);
		return previous;
	}

	/* (non-Javadoc)
	 * @see java.util.Map#putAll(java.util.Map)
	 */
	public void putAll(Map<? extends String, ? extends Object> t) {
		// Copies entries directly into the map, which has the same effect as calling put for each
		// entry.
		dataMap.putAll(t);
	}

	/* (non-Javadoc)
	 * @see java.util.Map#remove(java.lang.Object)
	 */
	public Object remove(Object key) {
		return dataMap.remove(key);
	}

	/* (non-Javadoc)
	 * @see java.util.Map#values()
	 */
	public Collection<Object> values() {
		return dataMap.values();
	}
	
	public static String convertList(List<? extends Object> list) {
		return convertList(list, LIST_CONVERT_LIMIT);
	}
	
	/**
	 * The index check runs before each element, so at most size+1 elements are used: size 2 over
	 * five strings gives three. Only BasePO, DataContainer, String[], String and Long elements are
	 * written. Long values come out quoted, e.g. 7 as "7", and anything else, including null and
	 * Integer, is skipped without output.
	 */
	public static String convertList(List<? extends Object> list,int size) {
		
		StringBuilder listBuffer = new StringBuilder();
		listBuffer.append(JSON_ARRAY_START);
		
		if (list != null && list.size() > 0) {
			int len = list.size();
			for (int i=0; i<len; i++) {
				Object object = list.get(i);
				if(i>size){
					break;
				}
				try {
					if (object instanceof BasePO) {
						BasePO bean = (BasePO)object;
						listBuffer.append(ENTER_BREAK + bean.toJSON() + ATTRIBUTE_SEPARATOR + ENTER_BREAK);
					} else if (object instanceof DataContainer) {
						DataContainer container = (DataContainer)object;
						listBuffer.append(ENTER_BREAK + container.getJson() + ATTRIBUTE_SEPARATOR + ENTER_BREAK);
					} else if (object instanceof String[]) {
						String[] array = (String[])object;
						listBuffer.append(ENTER_BREAK + convertArray(array) + ATTRIBUTE_SEPARATOR + ENTER_BREAK);
					} else if (object instanceof String || object instanceof Long) {
						listBuffer.append(STRING_SEPARATOR + Strings.escapeJson(object.toString()) + STRING_SEPARATOR + ATTRIBUTE_SEPARATOR);
					} 
				} catch (Exception e) {
					log.error("转换json时出现异常", e);
				}
				
			}
		}
		
		listBuffer.append(JSON_ARRAY_END);
		// Strips the comma after the last written element so the array closes without a trailing
		// separator.
		fromatBuffer(listBuffer);
		return listBuffer.toString();
	}

	public static String convertArray(String[] array) {
		return convertArray(array, LIST_CONVERT_LIMIT);
	}
	
	/**
	 * Uses the same size+1 limit as convertList. A null entry becomes the bare literal null, and
	 * every other entry is escaped and quoted.
	 */
	public static String convertArray(String[] array,int size) {
		
		StringBuilder listBuffer = new StringBuilder();
		listBuffer.append(JSON_ARRAY_START);
		
		if (array != null && array.length > 0) {
			int len = array.length;
			for (int i=0; i<len; i++) {
				if(i>size){
					break;
				}
				String tempString = array[i];
				try {
					listBuffer.append((tempString == null) ? ("null" + ATTRIBUTE_SEPARATOR) : (STRING_SEPARATOR + Strings.escapeJson(tempString) + STRING_SEPARATOR + ATTRIBUTE_SEPARATOR));
				} catch (Exception e) {
					log.error("转换json时出现异常", e);
				}
				
			}
		}
		
		listBuffer.append(JSON_ARRAY_END);
		fromatBuffer(listBuffer);
		return listBuffer.toString();
	}

	public static String convertArray(int[] array) {
		return convertArray(array, LIST_CONVERT_LIMIT);
	}
	
	/**
	 * Integers are written unquoted, so the array 1, 2 becomes [1,2]; the limit again allows
	 * size+1 items.
	 */
	public static String convertArray(int[] array,int size) {
		
		StringBuilder listBuffer = new StringBuilder();
		listBuffer.append(JSON_ARRAY_START);
		
		if (array != null && array.length > 0) {
			int len = array.length;
			for (int i=0; i<len; i++) {
				if(i>size){
					break;
				}
				int tempInt = array[i];
				try {
					listBuffer.append(tempInt +ATTRIBUTE_SEPARATOR);
				} catch (Exception e) {
					log.error("转换json时出现异常", e);
				}
				
			}
		}
		
		listBuffer.append(JSON_ARRAY_END);
		fromatBuffer(listBuffer);
		return listBuffer.toString();
	}
	
	/**
	 * 输入的数组中的对象必须是json类型的
	 * @param array
	 * @return
	 */
	public static String createArrayByJsonObject(String[] array) {
		return createArrayByJsonObject(array,LIST_CONVERT_LIMIT);
	}
	
	/**
	 * 输入的数组中的对象必须是json类型的
	 * @param array
	 * @return
	 */
	public static String createArrayByJsonObject(String[] array,int size) {
		
		// Each entry is inserted verbatim with no quoting or escaping, so callers must pass
		// finished JSON texts. A null entry becomes null through string concatenation.
		StringBuilder listBuffer = new StringBuilder();
		listBuffer.append(JSON_ARRAY_START);
		
		if (array != null && array.length > 0) {
			int len = array.length;
			for (int i=0; i<len; i++) {
				if(i>size){
					break;
				}
				String tempJson = array[i];
				try {
					listBuffer.append(ENTER_BREAK + tempJson + ATTRIBUTE_SEPARATOR + ENTER_BREAK);
				} catch (Exception e) {
					log.error("转换json时出现异常", e);
				}
				
			}
		}
		
		listBuffer.append(JSON_ARRAY_END);
		fromatBuffer(listBuffer);
		return listBuffer.toString();
	}
	
	/**
	 * Returns null for a null, blank or exactly "undefined" input. It also returns null when
	 * JSONUtil fails to parse, after logging the input.
	 */
	public static Map<String,Object> parseJsonToMap(String jsonString){
		@SuppressWarnings("unchecked")
		Map<String,Object> result = null;
		// The undefined check compares the untrimmed string, so " undefined " goes on to the
		// parser.
		if (jsonString != null && !"".equals(jsonString.trim()) && !"undefined".equals(jsonString)) {
			try {
				result = JSONUtil.parseJSONString(jsonString, Map.class);
			} catch (Exception e) {
				log.error("DataContainer解析json异常，json="+jsonString,e);
			}
		}
		return result;
	}
	
	/**
	 * Removes the last comma anywhere in the buffer and returns the same builder, which callers
	 * ignore. Every item is followed by a comma, so that last comma is the trailing separator.
	 */
	private static StringBuilder fromatBuffer(StringBuilder buffer) {
		int start = buffer.lastIndexOf(ATTRIBUTE_SEPARATOR);
		if (start != -1) {
			int end = start + ATTRIBUTE_SEPARATOR.length();
			buffer.replace(start, end, "");
		}
		return buffer;
	}
	
	/**
	 * LinkedHashMap keeps insertion order, which becomes the key order of the JSON output.
	 */
	private Map<String,Object> dataMap = new LinkedHashMap<String,Object>();
	
	private static final String STRING_SEPARATOR = "\"";
	private static final String JSON_OBJECT_START = "{";
	private static final String JSON_OBJECT_END = "}";
	private static final String JSON_ARRAY_START = "[";
	private static final String JSON_ARRAY_END = "]";
	private static final String KEY_VALUE_SEPARATOR = ":";
	private static final String ATTRIBUTE_SEPARATOR = ",";
	private static final String ENTER_BREAK = "";
	/**
	 * Default cap on list and array items, used when no size is given or a negative one is passed.
	 */
	private static final int LIST_CONVERT_LIMIT = 500000;
	/**
	 * Only the initial capacity of the object builder; the output can grow past it.
	 */
	private static final int CONVERT_JSON_BUFFER = 10000;
}
