/*
 * Implements ResourceCache with fixed results. Every read returns an empty map or set, an empty
 * string, null or false, whatever the locale and key. Every write returns without storing
 * anything, so no state is kept between calls.
 */
package com.rentedex.ctp.common.i18n;

import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.component.cache.CacheMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class DistributedResourceCache extends ResourceCache {

    private CacheMap<String, ResourceInfo> getLocaleCache(Locale locale) {
        return null;
    }

    @Override
    @Deprecated
    public Map<String, ResourceInfo> get(Locale loc) {
        return new HashMap<>();
    }

    @Override
    public void put(Locale locale, Map<String, ResourceInfo> resourceMap) {
       return;
    }

    @Override
    public Set<Locale> keySet() {
        return new HashSet<>();
    }

    /**
     * Yields an empty string rather than null for every key, so a caller that treats null as a
     * miss sees a hit here.
     */
    @Override
    public String getValue(Locale loc, String key) {
        return "";
    }

    @Override
    public ResourceInfo getResourceInfo(Locale loc, String key) {
        return null;
    }

    @Override
    public void put(Locale locale, String key, ResourceInfo value) {
        return;
    }

    @Override
    public void remove(Locale locale, String key) {
        return;
    }

    @Override
    public boolean containsKey(Locale loc) {
        return false;
    }


}
