/*
 * Carries a group tag and the list of cache names chosen for reload, filled from arrays or from a
 * comma-separated string.
 */
package com.rentedex.ctp.component.cache;

import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class GroupCacheableLoaderContext {

    private String groupTag;

    private String      cacheNames;
    private List<String> reloadCacheNames = new ArrayList<>();

    public GroupCacheableLoaderContext(String goupTag) {
        this.groupTag = goupTag;
    }

    public String getGroupTag() {
        return groupTag;
    }

    public boolean addReloadCache(String[] cacheNames) {
        if (Objects.isNull(cacheNames)) {
            return false;
        }
        // Null input returns false and leaves the list unchanged; duplicate names are kept.
        return Collections.addAll(this.reloadCacheNames, cacheNames);
    }

    public List<String> getReloadCacheNames() {
        return reloadCacheNames;
    }

    public String getCacheNames() {
        return cacheNames;
    }

    public void setCacheNames(String cacheNames) {
        if (Strings.isEmpty(cacheNames)) {
            return;
        }
        // Parts are not trimmed, so "a, b" appends "a" and " b", and each call appends again.
        this.cacheNames = cacheNames;
        // 以逗号分隔的多个缓存名称
        addReloadCache(cacheNames.split(","));
    }

}
