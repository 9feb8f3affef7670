/*
 * Converts objects to and from XML through one shared XStream instance set up at class load.
 * Deserialization permissions are XStream's default set plus com.rentedex.** types, plus each
 * class hierarchy that decoder(String, Class) has been asked for. Those grants build up on the
 * shared instance, so they also apply to decoder(String). encoderMap writes its map XML by hand
 * instead of using XStream.
 */
package com.rentedex.ctp.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.ReflectionConverter;
import com.thoughtworks.xstream.io.xml.StaxDriver;
import com.thoughtworks.xstream.io.xml.XppDriver;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/** 
 * XML序列化工具类
 */
public final class XMLCoder {	
	/** XStream实例 */
    private static XStream xStreamInstance = null;
    /** 已经通过allowTypeHierarchy设置了的类集合，后续不再重新设置 */
    private static Map<String, String> allowTypeHierarchyMap = new ConcurrentHashMap<>();
	
	static {
	    // One shared instance. Only com.rentedex.** types, plus hierarchies added by decoder(String,
	    // Class), may be deserialized.
	    xStreamInstance = new XStream(new XppDriver());       
        // Applied before the allow rules, because the default security setup starts by denying all
        // types and would drop permissions added earlier.
        XStream.setupDefaultSecurity(xStreamInstance);
        //设置允许的类
        allowTypes(xStreamInstance);

        // Priority -9 is below normal, so converters registered at normal priority are tried
        // before this reflection converter.
        xStreamInstance.registerConverter(new ReflectionConverter(xStreamInstance.getMapper(), xStreamInstance.getReflectionProvider()), -9);
	}
	
	/**
	 * 对象序列化为XML
	 * 返回XML字符串
	 * @param o
	 * @return
	 */
    public static String encoder(Object o) {    
    	if(o == null){
    		return null;
    	}
        // A null object gives null rather than XStream's XML for null.
        return xStreamInstance.toXML(o);
    }

    
    /**
	 * 对map序列化
	 * 输入：Map<String, Object>
	 * 返回：XML字符串
	 * @param map 
	 * @return
	 */
	public static String encoderMap(Map<String,Object> map) {
		if(map == null){
			return null;
		}
		// The output mimics XStream's map layout: one entry per non-null value, with the key in a
		// string element and the value in an element named after its type, so a Long becomes
		// <long> and a String <string>.
		StringBuilder sb = new StringBuilder();
		sb.append("<map>");
		sb.append("\r\n");
		Set<Entry<String, Object>> entrys = map.entrySet();
		for(Entry<String, Object> e : entrys){
			String key = e.getKey();
			Object value = e.getValue();
			
			if(value == null){
				continue;
			}
			
			String text = "";
			String clazz = value.getClass().getSimpleName().toLowerCase();
			// This check sits outside the chain below, so an Integer also reaches the final else,
			// which keeps the name "int" and uses toString.
			if(value instanceof Integer){
				clazz = "int";
				text = value.toString();
			}
			if(value instanceof Character){
				clazz = "char";
				text = value.toString();
			}else if(value instanceof Timestamp){
				clazz = "sql-timestamp";
				text = Datetimes.formatNoTimeZone((Date)value, "yyyy-MM-dd HH:mm:ss.S");
			}
			else if(value instanceof Date){//Timestamp也是Date
				clazz = "date";
				text = Datetimes.formatNoTimeZone((Date)value, "yyyy-MM-dd HH:mm:ss.S z");
			}
			else{//其他都用toString
				text = value.toString();
			}
			// 拆分内容中的CDATA结束符，避免破坏XML结构
			text = "<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>";
			// A value "a]]>b" has been wrapped as "<![CDATA[a]]]]><![CDATA[>b]]>", splitting the
			// terminator across two CDATA sections.
			sb.append("<entry>");
			sb.append("<string>" + key + "</string>");
			sb.append("<"+clazz+">"+text+"</"+clazz+">");
			sb.append("</entry>");
			sb.append("\r\n");
		}
		sb.append("</map>");
		return sb.toString();
	}
    
    
    private static XStream newXStream() {
		XStream xstream = new XStream(new StaxDriver());
		XStream.setupDefaultSecurity(xstream);
		// 设置允许的类
		allowTypes(xstream);
		
    	return xstream;
    }
    
    private static void allowTypes(XStream xstream) {
    	xstream.allowTypesByWildcard(new String[] { "com.rentedex.**" });
	}

    /**
     * 转换为对象
     * @param xml
     * @return
     */
    public static Object decoder(String xml){
    	if(StringUtils.isBlank(xml)){
    		return null;
    	}
    	return xStreamInstance.fromXML(xml);
    }
    
    /**
     * 根据class解析xml字符串，并允许该类及其子类被反序列化
     * 
     * @param xml
     * @param clas 目标类型
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> T decoder(String xml, Class<T> clas) {
    	if (StringUtils.isBlank(xml)) {
    		return null;
    	}
    	
    	try { // 把已设置了允许的类放在缓存中
    		String className = clas.getName();
    	
    		// The class name is recorded before the grant, so allowTypeHierarchy runs once per
    		// class; the grant runs under the class lock because the XStream instance is shared.
    		if (!allowTypeHierarchyMap.containsKey(className)) {
    			allowTypeHierarchyMap.put(className, "1");
    		
    			synchronized (XMLCoder.class) {
    				xStreamInstance.allowTypeHierarchy(clas);
    			}
    		}
    	} catch (Throwable e) {}
    	
    	// Any failure while granting is ignored and decoding still runs; the cast is unchecked, so
    	// XML of another type surfaces as a ClassCastException where the caller uses the result.
    	return (T)xStreamInstance.fromXML(xml);
    }
    
}
