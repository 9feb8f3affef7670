/*
 * Contract for reloading a group's caches, either from a loader context or by a single cache name.
 */
package com.rentedex.ctp.component.cache;

import java.util.Map;

public interface GroupCacheableReloader {

    /**
     * 获取缓存的组标签
     * @return
     */
    String getName();

    Map<String, String> getNamingMap();

    GroupCacheableReloadResult reloadCache(GroupCacheableLoaderContext loaderContext);

    GroupCacheableReloadResult reloadCache(String cacheName);
}
