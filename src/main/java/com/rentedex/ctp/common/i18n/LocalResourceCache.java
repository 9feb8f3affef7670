/*
 * Keeps resource entries per locale in a static in-process map, keyed by the getKey string. Each
 * value is a synchronized HashMap of key to ResourceInfo. Lookups through get create an empty map
 * for an unseen locale, so getValue, getResourceInfo, the single-entry put, remove and containsKey
 * all register the locale. Stored ResourceInfo objects are returned as they are, not copied.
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

class LocalResourceCache extends ResourceCache{
    private static final Map<String, Map<String, ResourceInfo>> cacheMap = new ConcurrentHashMap<String, Map<String, ResourceInfo>>();
    
    @Override
    public Map<String, ResourceInfo> get(Locale loc){
        Map<String, ResourceInfo> cache = cacheMap.get(getKey(loc));
        // Double-checked creation: the unlocked read serves the common case, and the second read
        // inside the lock stops two threads from each installing a map for the same locale.
        if(cache == null){
            synchronized (cacheMap) {
                cache = cacheMap.get(getKey(loc));
                if(cache == null){
                    cache = Collections.synchronizedMap(new HashMap<String, ResourceInfo>());
                    cacheMap.put(getKey(loc), cache);
                }
            }
        }
        return cache;
    }
    
    @Override
    public void put(Locale locale, Map<String, ResourceInfo> resourceMap){
        if(locale != null){
            synchronized (cacheMap) {
            Map<String, ResourceInfo> map = cacheMap.get(getKey(locale));
            if(map == null){
                // The caller's map is wrapped, not copied, so later changes the caller makes to
                // resourceMap show through the cache for this locale.
                cacheMap.put(getKey(locale), Collections.synchronizedMap(resourceMap));
            }else{
                // With a map already present, entries are merged and existing keys are overwritten
                // by the new values.
                map.putAll(resourceMap);
                cacheMap.put(getKey(locale), map);
            }
            }
        }
    }
    
    @Override
    public Set<Locale> keySet(){
        return transSet(cacheMap.keySet());
    }

    @Override
    public String getValue(Locale loc, String key) {
        Map<String, ResourceInfo> map = get(loc);
        if (map == null) {
            return null;
        }
        ResourceInfo info = map.get(key);
        if (info != null) {
            return info.getValue();
        }
        return null;
    }

    @Override
    public ResourceInfo getResourceInfo(Locale loc, String key) {
        Map<String, ResourceInfo> map = get(loc);
        if (map == null) {
            return null;
        }
        return map.get(key);
    }

    @Override
    public void put(Locale locale, String key, ResourceInfo value) {
        if (locale != null && StringUtils.isNotBlank(key) && value != null) {
            Map<String, ResourceInfo> resMap = get(locale);
            if (resMap != null) {
                resMap.put(key, value);
            }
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
        // Calls get, so even a false result leaves an empty map for the locale; only a locale with
        // at least one entry counts as present.
        Map<String, ResourceInfo> map = get(loc);
        return map != null && !map.isEmpty();
    }

}
