/*
 * Holds objects in a process-wide map for handoff between callers, each entry stamped with the
 * time it was stored. A timer registered in the static block calls clearUnvalidationObject, which
 * drops entries older than 120 minutes. get removes the entry as it reads, while getReserved
 * leaves it in place.
 */
package com.rentedex.ctp.common.shareMap;

import com.rentedex.ctp.common.CTPConcurrentHashMap;
import com.rentedex.ctp.common.timer.TimerHolder;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public final class V3xShareMap {
	
	private static Map<Object,Entry> map = new CTPConcurrentHashMap<Object,Entry>();
	
	static{
		// Registers the sweep with TimerHolder using the values 30000 ms and 10 minutes.
		TimerHolder.newTimer(new Runnable(){
			@Override
			public void run() {
				clearUnvalidationObject();
			}}, 30000L, 10*60*1000L);
	}
	
	private static class Entry{
		private Object object;
		private long timestamp;
		
		public Entry(Object object){
			this.object = object;
			this.timestamp = System.currentTimeMillis();
		}
		
		public Object getObject(){
			return object;
		}
		
		public boolean isValid(){
			return System.currentTimeMillis()-timestamp< 120*60*1000;
		}
	}

	/**
	 * 放入map,根据key获得object
	 * @param key
	 * @param object
	 */
	public static void put(Object key,Object object){
		if(key == null){
			throw new java.lang.IllegalArgumentException("key is null");
		}
		map.put(key, new Entry(object));
	}
	
	/**
	 * 由map随机生成key,将object压入map
	 * @param object
	 * @return
	 */
	public static String put(Object object){
		// The key is the UUID's high 64 bits as a signed decimal string, so it may start with '-'.
		Long key = UUID.randomUUID().getMostSignificantBits();
        String keyStr = key.toString();
        
		put(keyStr,object);
		return keyStr;
	}
	
	/**
	 * 从map取出指定的key
	 * @param key
	 * @return
	 */
	public static Object get(Object key){
		if(key == null){
			return null;
		}
		// Entry age is not checked here, so an entry past 120 minutes is still returned until a
		// sweep removes it.
		Entry entry =  map.remove(key);
		if(entry != null){
			return entry.getObject();
		}
		else{
			return null;
		}
	}
	
	/**
	 * 从map取出指定的key,不会删除
	 * @param key
	 * @return
	 */
	public static Object getReserved(Object key){
		if(key == null){
			return null;
		}
		Entry entry =  map.get(key);
		if(entry != null){
			return entry.getObject();
		}
		else{
			return null;
		}
	}
	
	/**
	 * 删除map中的key值
	 * @param key
	 */
	public static void remove(Object key){
		if(key != null){
			map.remove(key);
		}
	}

	public static void clearUnvalidationObject(){
		Iterator<Map.Entry<Object, V3xShareMap.Entry>> it = map.entrySet().iterator();
		
		while (it.hasNext()) {
			Entry entry = (it.next()).getValue();
			if (!entry.isValid()) {
				it.remove();
			}
		}
	}
}
