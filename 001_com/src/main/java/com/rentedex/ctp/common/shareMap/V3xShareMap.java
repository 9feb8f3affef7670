/*
 * Keeps objects under keys in a static ConcurrentHashMap, stamping each entry with its insertion
 * time. A sweep registered with TimerHolder when the class is first loaded removes entries older
 * than two hours. get takes an entry out, while getReserved leaves it in place.
 */
package com.rentedex.ctp.common.shareMap;

import com.rentedex.ctp.common.timer.TimerHolder;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用来保存<KEY, OBJECT>类型的key-value对，对象超过两小时失效，由定时任务清理。
 */
public final class V3xShareMap {
	private static Map<Object, Entry> map = new ConcurrentHashMap<Object, Entry>();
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
			// 1000 × 3600 × 2 = 7,200,000 ms, so an entry counts as valid for strictly less than
			// two hours.
			long validTime = 1000L * 3600 * 2;
			return (System.currentTimeMillis() - timestamp) < validTime;
		}
	}
	
	static {
		TimerHolder.newTimer(new Runnable(){
			@Override
			public void run() {
				V3xShareMap.clearUnvalidationObject();
			}
		}, 30000L, 600000L);
	}
	
	/**
	 * 缓存对象
	 * @param key
	 * @param object
	 */
	public static void put(Object key, Object object){
		if(key == null)
			throw new IllegalArgumentException("key is null");
		map.put(key, new Entry(object));
	}
	
	/**
	 * 缓存对象并将自动生成的key返回
	 * @param object
	 * @return
	 */
	public static String put(Object object){
		// The key is the UUID's high 64 bits written as a decimal string, which may be negative.
		// Callers must look it up by that String, not by a Long.
		Long key = UUID.randomUUID().getMostSignificantBits();
		String keyStr = key.toString();
		put(keyStr, object);
		return keyStr;
	}
	
	/**
	 * 获取并移除对象
	 * @param key
	 * @return
	 */
	public static Object get(Object key){
		if(key==null)
			return null;
		// Validity is not checked here, so an expired entry is still returned until the sweep
		// removes it. A stored null object looks the same as a missing key.
		Entry entry = map.remove(key);
		if(entry != null)
			return entry.getObject();
		return null;
	}
	
	/**
	 * 获取对象，不移除
	 * @param key
	 * @return
	 */
	public static Object getReserved(Object key){
		if(key==null)
			return null;
		Entry entry = map.get(key);
		if(entry != null)
			return entry.getObject();
		return null;
	}
	
	/**
	 * 移除对象
	 * @param key
	 */
	public static void remove(Object key){
		if(key != null)
			map.remove(key);
	}
	
	/**
	 * 移除map中所有不能用的对象
	 */
	public static void clearUnvalidationObject(){
		Iterator<Map.Entry<Object, Entry>> iterator = map.entrySet().iterator();
		while(iterator.hasNext()){
			Entry entry = iterator.next().getValue();
			if(!entry.isValid()){
				iterator.remove();
			}
		}
	}
}
