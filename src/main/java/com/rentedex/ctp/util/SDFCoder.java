/*
 * Turns a map of simple values into text and parses it back. serializeMap writes "{", then
 * key=<type letter><value>;\n for each non-null entry, then "}". deSerializeMap scans that text
 * character by character, and generateObject turns each tag letter and its value text back into
 * the matching type.
 */
package com.rentedex.ctp.util;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 负责对属性业务类的序列化和反序列化
 */
public class SDFCoder {
	/** 属性业务类序列化的分割属性符号，如 属性 = 值 那么属性结束后只有为该字符 才作为一个属性结束 */
	private static final String SPLIT_STR = ";\n";
	
	/** 属性业务类序列化的属性赋值符号，如 属性 = 值 那么属性和值中间只有为该字符 才作为属性和值的区分 */
	private static final char ASSIGN_STR = '=';
	
	/**
	 * 序列化属性业务对象，如果属性不支持自动实现对象转换，你可以自行扩展
	 * @param map  属性名:属性值  这里不建议对象中还嵌套Map或List，如果遇到这种情况请自行转换成可解析的字符串再执行操作
	 * @return
	 */
	public static String serializeMap(Map<String,Object> map) {
		// 序列化
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("{");
		for(Map.Entry<String, Object> e: map.entrySet()) {
			String key = e.getKey();
			Object value = e.getValue();
			// Null values are dropped, so they come back as absent keys rather than null entries.
			if(value == null){
				continue;
			}
			//如果遇到不同的数据类型，请手工扩展
			sBuilder.append(key);
			sBuilder.append(ASSIGN_STR);
			// WARNING! 请注意前后拼接的顺序对后续反序列化时判断数据类型等相关业务紧密联系，请勿随意调整 
			if (value instanceof String) {
				sBuilder.append("s").append(value.toString()).append(SPLIT_STR);
			} else if (value instanceof Integer) {
				// For example, {"n": 5} gives "{n=i5;\n}", where the "i" right after "=" is the
				// type tag deSerializeMap reads.
				sBuilder.append("i").append(value.toString()).append(SPLIT_STR);
			} else if (value instanceof Long) {
				sBuilder.append("l").append(value.toString()).append(SPLIT_STR);
			} else if (value instanceof Boolean) {
				sBuilder.append("b").append(value.toString()).append(SPLIT_STR);
			} else if (value instanceof Timestamp) {
				// Timestamp is tested before Date because it is a subclass; with the order
				// swapped, Timestamps would be written with the "D" tag.
				sBuilder.append("T").append(Datetimes.formatNoTimeZone((Date)value, "yyyy-MM-dd HH:mm:ss.S")).append(SPLIT_STR);
			} else if (value instanceof Date) {
				sBuilder.append("D").append(Datetimes.formatNoTimeZone((Date)value, "yyyy-MM-dd HH:mm:ss.S z")).append(SPLIT_STR);
			}else if (value instanceof Short) {
				sBuilder.append("S").append(value.toString()).append(SPLIT_STR);
			}else if (value instanceof Float) {
				sBuilder.append("f").append(value.toString()).append(SPLIT_STR);
			}else if (value instanceof Double) {
				sBuilder.append("d").append(value.toString()).append(SPLIT_STR);
			}else if (value instanceof Byte) {
				sBuilder.append("B").append(value.toString()).append(SPLIT_STR);
			}
		}
		sBuilder.append("}");
		return sBuilder.toString();
	}

	/**
	 * 反序列化得到map属性类对象
	 * 
	 * @param extProps
	 *            序列化返回的属性字符串
	 * @return
	 */
	public static Map<String, Object> deSerializeMap(String extProps) {
		// Blank input returns null, not an empty map.
		if (StringUtils.isBlank(extProps))
			return null;
		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// 处理反序列化
		StringBuilder nBuilder = new StringBuilder();
		String type = null;
		StringBuilder vBuilder = new StringBuilder();
		char preChar = ' ';
		// Starts at index 1 to skip the leading "{". The name is collected until "=", the next
		// character becomes the type, and value characters follow; a ";" directly followed by "\n"
		// ends the entry. The closing "}" is gathered as the start of a new name and never stored.
		for (int i = 1; i < extProps.length(); i++) {
			preChar = extProps.charAt(i-1);
			char curChar = extProps.charAt(i);
			if (type == null && preChar == ASSIGN_STR) { // 找到了配置名和配置值中间分割符号
				type = String.valueOf(curChar);
			} else if (type == null && curChar != ASSIGN_STR) { // 未找到配置名和配置值中间分割符号并且探测到了配置名
				nBuilder.append(curChar);
			} else if (type != null || curChar != ASSIGN_STR) {
				//WARNING! 主动换行和被迫字符转义换行要区分，注意后期修改不要占用系列字符，特别是JAVA中典型的一些字符，比如\r \n \t ''等暗含语义的字符
				if (type != null && curChar == '\n' && preChar == ';') { // 上一个类型读取结束
					dataMap.put(nBuilder.toString(), generateObject(type, vBuilder.toString()));
					type = null;
					nBuilder.setLength(0);
					vBuilder.setLength(0);
				} else if (type != null && curChar != '\n' && preChar == ';') { // 数据内容中出现的分号
					vBuilder.append(preChar);
					if(curChar != ';') vBuilder.append(curChar);
				} else if (type != null && curChar != ';') { // 配置值开始
					vBuilder.append(curChar);
				}
			} 
		}
		return dataMap;
	}

	private static Object generateObject(String type, String value) {
		if ("s".equals(type)) {
			return value;
		} else if ("i".equals(type)) {
			return new Integer(value);
		} else if ("l".equals(type)) {
			return new Long(value);
		} else if ("b".equals(type)) {
			return new Boolean(value);
		} else if ("T".equals(type)) {
			return new Timestamp(Datetimes.parseNoTimeZone(value, "yyyy-MM-dd HH:mm:ss.S").getTime());
		} else if ("D".equals(type)) {
			return Datetimes.parseNoTimeZone(value, "yyyy-MM-dd HH:mm:ss.S z");
		}else if ("S".equals(type)) {
			return new Short(value);
		}else if ("f".equals(type)) {
			return new Float(value);
		}else if ("d".equals(type)) {
			return new Double(value);
		}else if ("B".equals(type)) {
			return new Byte(value);
		}
		// Unknown tags give null; the number tags throw NumberFormatException on malformed text.
		return null;
	}
	
}
