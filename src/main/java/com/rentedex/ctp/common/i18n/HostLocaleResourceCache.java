/*
 * Keeps resource entries per locale in a shared cache obtained from GlobalCache, stored as
 * GlobalResourceInfo. Entries are converted to and from ResourceInfo by bean property copy on
 * every read and write. Every access goes through getGlobal, which installs an empty map the first
 * time a locale is touched, so reads also create entries. Values handed out are new objects, so
 * changing them does not change the cache; updates must go through put.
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

class HostLocaleResourceCache extends ResourceCache{
    /**
     * Maps the string from getKey(locale) to that locale's key-to-resource map, shared by every
     * instance of this class.
     */
    private static final Cache<String, Map<String, GlobalResourceInfo>> cacheMap = GlobalCache.getCache(LocalResourceCache.class);
    
    @Override
    public Map<String, ResourceInfo> get(Locale loc){
        Map<String, GlobalResourceInfo> cache = getGlobal(loc);
        return convertGlobalToLocal(cache);
    }
    
    /**
     * Check and create run under one lock on cacheMap, so two threads touching a new locale end up
     * with a single map. That map is a ConcurrentHashMap, so later puts into it take no lock.
     */
    private Map<String, GlobalResourceInfo> getGlobal(Locale loc){
        synchronized (cacheMap) {
        if(containsKey(loc)){
            return cacheMap.get(getKey(loc));
        }else{
            Map<String, GlobalResourceInfo> cache = new ConcurrentHashMap<String, GlobalResourceInfo>();
            cacheMap.put(getKey(loc), cache);
            return cache;
        }
        }
    }
    
    /**
     * Null or empty input gives an empty HashMap; otherwise each entry is copied into a new
     * ResourceInfo, so the result is detached from the cache.
     */
    private Map<String, ResourceInfo> convertGlobalToLocal(Map<String, GlobalResourceInfo> globalMaps){
        Map<String, ResourceInfo> localMaps = new HashMap<String, ResourceInfo>();
        if(globalMaps != null && globalMaps.size() > 0){
            for(String key : globalMaps.keySet()){
                ResourceInfo info = convertGlobalToLocal(globalMaps.get(key));
                localMaps.put(key, info);
            }
        }
        return localMaps;
    }
    
    private GlobalResourceInfo convertLocalToGlobal(ResourceInfo local){
        GlobalResourceInfo info = new GlobalResourceInfo();
        // Any failure while copying is swallowed, and the new, possibly unfilled,
        // GlobalResourceInfo is still returned and stored.
        try {
            BeanUtils.copyProperties(info, local);
        }
        catch (Throwable e) {
        }
        
        return info;
    }
    
    private ResourceInfo convertGlobalToLocal(GlobalResourceInfo global){
        ResourceInfo info = new ResourceInfo();
        try {
            // On failure the stack trace is printed and the new ResourceInfo is returned with
            // whatever properties were copied.
            BeanUtils.copyProperties(info, global);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        
        return info;
    }
    
    @Override
    public void put(Locale locale, Map<String, ResourceInfo> resourceMap){
        // A null locale is ignored; resourceMap must not be null. Entries are merged: cached {a,b}
        // plus {b,c} gives {a,b,c}, with the new value for b.
        if(locale != null){
            Map<String, GlobalResourceInfo> map = getGlobal(locale);
            Iterator<String> iterator = resourceMap.keySet().iterator();
            while(iterator.hasNext()){
                String key = iterator.next();
                GlobalResourceInfo info = convertLocalToGlobal(resourceMap.get(key));
                map.put(key, info);
            }
        }
    }
    
    @Override
    public Set<Locale> keySet(){
        return transSet(cacheMap.keySet());
    }

    @Override
    public String getValue(Locale loc, String key) {
        Map<String, GlobalResourceInfo> map = getGlobal(loc);
        if (map == null) {
            return null;
        }
        GlobalResourceInfo globalInfo = map.get(key);
        if (globalInfo != null) {
            return globalInfo.getValue();
        }
        return null;
    }

    @Override
    public ResourceInfo getResourceInfo(Locale loc, String key) {
        Map<String, GlobalResourceInfo> map = getGlobal(loc);
        if (map == null) {
            return null;
        }
        GlobalResourceInfo globalInfo = map.get(key);
        if(globalInfo != null){
            return convertGlobalToLocal(globalInfo);
        }
        
        return null;
    }

    @Override
    public void put(Locale locale, String key, ResourceInfo value) {
        // A null locale, blank key or null value makes this a no-op, though a null or blank key
        // still leaves nothing created for the locale.
        if (locale != null && StringUtils.isNotBlank(key) && value != null) {
            Map<String, GlobalResourceInfo> map = getGlobal(locale);
            GlobalResourceInfo info = convertLocalToGlobal(value);
            map.put(key, info);
        }
    }
    
    @Override
    public void remove(Locale locale, String key) {
        if (locale != null && StringUtils.isNotBlank(key)) {
            Map<String, GlobalResourceInfo> resMap = getGlobal(locale);
            if (resMap != null && resMap.containsKey(key)) {
                resMap.remove(key);
            }
        }
    }

    /**
     * True as soon as any map exists for the locale, even an empty one created by a read;
     * LocalResourceCache also requires entries.
     */
    @Override
    public boolean containsKey(Locale loc) {
        return cacheMap.containsKey(getKey(loc));
    }

}
