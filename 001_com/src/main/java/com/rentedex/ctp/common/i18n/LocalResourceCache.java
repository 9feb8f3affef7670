/*
 * Keeps i18n resource entries in process memory, in one static map from Locale to a per-locale
 * synchronized HashMap shared by all instances. get creates a locale's inner map on first request,
 * so every other method works on a non-null map once it has a locale. A null locale reaching get
 * makes the ConcurrentHashMap lookup throw.
 */
package com.rentedex.ctp.common.i18n;

import com.rentedex.ctp.common.i18n.domain.ResourceInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

class LocalResourceCache extends ResourceCache {
	
	private static final Map<Locale, Map<String, ResourceInfo>> cacheMap = new ConcurrentHashMap<Locale, Map<String,ResourceInfo>>();
	
	/**
	 * 取得某一个国际化的cache Map
	 */
	@Override
	public Map<String, ResourceInfo> get(Locale loc) {
		Map<String, ResourceInfo> cache = cacheMap.get(loc);
		if (cache == null) {
			// Double-checked creation: the second lookup under the lock stops two threads from
			// each installing a separate map for the same locale and losing writes made to the
			// first one.
			synchronized (cacheMap) {
				cache = cacheMap.get(loc);
				if (cache == null) {
					cache = Collections.synchronizedMap(new HashMap<String, ResourceInfo>());
					cacheMap.put(loc, cache);
				}
			}
		}
		
		return cache;
	}

	@Override
	public void put(Locale locale, Map<String, ResourceInfo> resourceMap) {
		if (locale != null)
			get(locale).putAll(resourceMap);
	}

	/**
	 * 取得所有国际化的key set
	 */
	@Override
	public Set<Locale> keySet() {
		// Returns the live key view of the shared map, which also includes locales created only by
		// lookups.
		return cacheMap.keySet();
	}
	
	/**
	 * 根据local , key取得国际化的值
	 */
	@Override
	public String getValue(Locale loc, String key) {
		Map<String, ResourceInfo> map = get(loc);
		// get never returns null, so this branch is never taken.
		if (map == null)
			return null;
 
		ResourceInfo info = map.get(key);
		if (info != null) {
			return info.getValue();
		}
		
		return null;
	}

	/**
	 * 根据locale, key取得资源信息对象
	 */
	@Override
	public ResourceInfo getResourceInfo(Locale loc, String key) {
		Map<String, ResourceInfo> map = get(loc);
		if (map == null)
			return null;
		return map.get(key);
	}

	/**
	 * 添加或修改某一国际化信息
	 */
	@Override
	public void put(Locale locale, String key, ResourceInfo value) {
		if (locale != null && StringUtils.isNotBlank(key) && value != null) {
			Map<String, ResourceInfo> resMap = get(locale);
			if (resMap != null)
				resMap.put(key, value);
		}
	}

	@Override
	public void remove(Locale locale, String key) {
		if (locale != null && StringUtils.isNotBlank(key)) {
			Map<String, ResourceInfo> resMap = get(locale);
			if (resMap != null && resMap.containsKey(key)) {
				resMap.remove(key);
			}
		}
	}

	@Override
	public boolean containsKey(Locale loc) {
		// For any non-null locale this returns true and leaves an empty map behind for it. A null
		// locale throws from the ConcurrentHashMap lookup.
		return get(loc) != null;
	}

}
