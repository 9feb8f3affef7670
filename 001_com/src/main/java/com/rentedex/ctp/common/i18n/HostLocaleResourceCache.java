/*
 * Keeps per-locale i18n resources in a shared global cache, storing each entry as a
 * GlobalResourceInfo and handing callers ResourceInfo copies. Every read and write goes through
 * getGlobal. getGlobal looks up the locale's map under a lock on cacheMap, and when none exists it
 * creates and registers an empty ConcurrentHashMap, so even reading an unknown locale leaves an
 * empty entry behind. Values are converted in both directions by BeanUtils property copying, so
 * callers never hold the cached objects themselves.
 */
package com.rentedex.ctp.common.i18n;

import com.rentedex.ctp.cache.Cache;
import com.rentedex.ctp.cache.GlobalCache;
import com.rentedex.ctp.cache.GlobalResourceInfo;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;

class HostLocaleResourceCache extends ResourceCache {


	/**
	 * Maps the key that getKey builds for a locale to that locale's resource map; it is fetched
	 * once from GlobalCache under the LocalResourceCache class.
	 */
	private final static Cache<String, Map<String, GlobalResourceInfo>> cacheMap;

	static {
		cacheMap = GlobalCache.getCache(LocalResourceCache.class);
		
	}

	@Override
	public Map<String,ResourceInfo> get(Locale loc) {
		Map<String, GlobalResourceInfo> cache = getGlobal(loc);
		// The result is a new HashMap of copies, so editing it does not change the cache; updates
		// must go through put.
		Map<String,ResourceInfo> appCache = convertGlobalToLocal(cache);
		return appCache;
	}
	private Map<String, GlobalResourceInfo> getGlobal(Locale loc){
		// The lock makes the check and the create one atomic step, so two threads asking for the
		// same new locale share one map rather than the second overwriting the first.
		synchronized (cacheMap) {
		if (containsKey(loc)) {

			Map<String, GlobalResourceInfo> cache = cacheMap.get(getKey(loc));
			return cache;
		} else {
			Map<String, GlobalResourceInfo> cache = new ConcurrentHashMap<String, GlobalResourceInfo>();
			cacheMap.put(getKey(loc), cache);
			return cache;
		}
		}

	}


	private Map<String, ResourceInfo> convertGlobalToLocal(Map<String, GlobalResourceInfo> globalMaps){

		Map<String, ResourceInfo> localMaps = new HashMap<String, ResourceInfo>();
		if(globalMaps!=null&&globalMaps.size()>0){
			
			for(String key:globalMaps.keySet()){
				
				ResourceInfo info = this.convertGlobalToLocal(globalMaps.get(key));
				localMaps.put(key, info);
			}
		}
		return localMaps;

	}

	private GlobalResourceInfo convertLocalToGlobal(ResourceInfo local){
		GlobalResourceInfo info = new GlobalResourceInfo();
		// A failed property copy is swallowed here, and the new, possibly partly filled object is
		// still returned and stored.
		try {
			BeanUtils.copyProperties(info, local);
		} catch (Throwable e) {

		}
		return info;
	}


	private ResourceInfo convertGlobalToLocal(GlobalResourceInfo global){
		ResourceInfo info =  new ResourceInfo();
		try {
			BeanUtils.copyProperties(info, global);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return info;

	}

	@Override
	public void put(Locale locale, Map<String, ResourceInfo> resourceMap) {
		// Merges into the locale's existing map: keys absent from resourceMap stay, and matching
		// keys are replaced. A null locale makes the call do nothing.
		if (locale != null) {
			Map<String, GlobalResourceInfo> map = getGlobal(locale);
			Iterator<String> iterator = resourceMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				GlobalResourceInfo info = convertLocalToGlobal(resourceMap.get(key));
				map.put(key, info);
			}
		}
	}


	@Override
	public Set<Locale> keySet() {
		return transSet(cacheMap.keySet());
	}

	@Override
	public String getValue(Locale loc, String key) {
		Map<String, GlobalResourceInfo> map = getGlobal(loc);
		if(map == null){
			return null;
		}
		GlobalResourceInfo globalInfo = map.get(key);
		if( globalInfo != null){
			return globalInfo.getValue();
		}else{
			return null;
		}
	}

	@Override
	public ResourceInfo getResourceInfo(Locale loc, String key) {
		Map<String, GlobalResourceInfo> map = getGlobal(loc);
		if(map == null){
			return null;
		}
		GlobalResourceInfo globalInfo = map.get(key);
		if( globalInfo != null){
			return convertGlobalToLocal(globalInfo);
		}else{
			return null;
		}
	}


	@Override
	public void put(Locale locale, String key, ResourceInfo value) {
		// A null locale, a blank key or a null value is ignored without error.
		if (locale != null && StringUtils.isNotBlank(key) && value != null) {
			Map<String, GlobalResourceInfo> map = getGlobal(locale);
			GlobalResourceInfo info = convertLocalToGlobal(value);
			map.put(key, info);
		}
	}


	@Override
	public void remove(Locale locale, String key) {
		// Removing from an unknown locale still creates an empty map for it through getGlobal.
		if (locale != null && StringUtils.isNotBlank(key) ) {
			Map<String, GlobalResourceInfo> resMap  = getGlobal(locale);
			if( resMap != null && resMap.containsKey(key)){
				resMap.remove(key);
			}
		}
	}


	@Override
	public boolean containsKey(Locale loc) {
		return cacheMap.containsKey(getKey(loc));
	}

}
