/*
 * Tracks per-key cooldowns in a shared concurrent map: begin stores an expiry time in
 * milliseconds, and cding reports whether that time has not yet passed, dropping keys once it has.
 */
package com.rentedex.ctp.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ColdDownUtil {
	private static Map<String,Long> cache = new ConcurrentHashMap<String, Long>();
	
	public static void begin(String key , long period){
		cache.put(key, System.currentTimeMillis()+period);
	}
	public static boolean cding(String key){
		Long expiredTimeStamp = cache.get(key);
		if(expiredTimeStamp!=null){
			// The expiry millisecond itself still counts as cooling down.
			if(System.currentTimeMillis() <= expiredTimeStamp){
				return true;
			}else{
				cache.remove(key);
			}
		}
		return false;
	}
}
