/*
 * Reverse reference index: each referenced key maps to the set of keys whose definitions reference
 * it. ConstDefCacheManager fills it at startup and on add, checks it before deletes and rewires it
 * on modify.
 */
package com.rentedex.ctp.common.constdef.cache;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 引用记录.
 * key: 键<br>
 * value: 哪些key引用了本key
 * 
 */
class ConstDefReferRecord {
	
	private ConcurrentHashMap<String, Set<String>> keyReferByMap;
	
	public ConstDefReferRecord() {
		keyReferByMap = new ConcurrentHashMap<String, Set<String>>();
	}
	
	/**
	 * 添加引用了 key 的键
	 * @param key 被引用的键
	 * @param refer 引用者的键
	 */
	public void addReferBy(String key, String refer) {
		if (!keyReferByMap.containsKey(key)) {
			keyReferByMap.put(key, new HashSet<String>());
		}
		
		keyReferByMap.get(key).add(refer);
	}
	
	/**
	 * Arguments are swapped relative to the two-String form: key is recorded as a referer of each
	 * key in refers.
	 */
	public void addReferBy(String key, Set<String> refers) {
		
		for (String s : refers) {
			addReferBy(s, key);
		}
		
	}
	
	/**
	 * 是否有被引用
	 * @param key 键
	 * @return 有引用者时为 true
	 */
	public boolean hasReferBy(String key) {
		boolean has = false;
		
		if (keyReferByMap.containsKey(key)) {
			has = keyReferByMap.get(key).size() == 0 ? false : true;
		}
		
		return has;
	}
	
	public Set<String> getReferBys(String key) {
		if (keyReferByMap.containsKey(key)) {
			// Returns the live internal set when present, so changes to it change the record;
			// otherwise a new empty set.
			return keyReferByMap.get(key);
		}
		
		return new HashSet<String>(); 
	}
	
	public void removeReferBy(String key, String refer) {
		if (keyReferByMap.containsKey(key)) {
			keyReferByMap.get(key).remove(refer);
		}
	}
	
	public void deleteKey(String key) {
		keyReferByMap.remove(key);
	}
	
}
