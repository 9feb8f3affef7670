/*
 * Keeps a last-modified timestamp in milliseconds for each category and key, all in one cache map
 * named eTagModifyCache, where each entry's key is the category, a pipe and the key. Reads create
 * a timestamp lazily, updates overwrite it with the current time, and clearing a category drops
 * every entry with that category's prefix.
 */
package com.rentedex.ctp.common.cache.etag;

import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ETagCacheManagerImpl implements ETagCacheManager {
    private static Log log = LogFactory.getLog(ETagCacheManagerImpl.class);

    // 使用统一的缓存Map,存储更新时间戳
    private static final CacheAccessable cacheFactory = CacheFactory.getInstance(ETagCacheManagerImpl.class);
    private CacheMap<String, Long> eTagModifyCache = cacheFactory.createMap("eTagModifyCache");

    @Override
    public Long getETagDate(String category, String key) {
        if (Strings.isBlank(category) || Strings.isBlank(key)) {
            return null;
        } else {
            String keys = category + "|" + key;
            Long date = eTagModifyCache.get(keys);
            // The first read of an unknown key stores the current time, so later reads return that
            // same value until updateETagDate runs.
            if (date == null) {
                date = System.currentTimeMillis();
                eTagModifyCache.put(keys, date);
            }
            return date;
        }
    }

    @Override
    public void updateETagDate(String category, String key) {
        if (Strings.isBlank(category) || Strings.isBlank(key)) {
            return;
        } else {
            String keys = category + "|" + key;
            if (log.isDebugEnabled()) {
                log.debug("更新ETag:" + keys);
            }

            eTagModifyCache.put(keys, System.currentTimeMillis());
        }
    }

    @Override
    public void clearCategoryETagDate(String category) {
    	// Removes any entry keyed by the bare category name before the prefix scan.
    	eTagModifyCache.remove(category);
        // 时间戳按 category|key 存储，按前缀清理该类型下的所有key
        if (category != null) {
            String prefix = category + "|";
            // Iterates a copy of the key set so that removals don't change the set being walked.
            for (String keys : new ArrayList<String>(eTagModifyCache.keySet())) {
                if (keys != null && keys.startsWith(prefix)) {
                    eTagModifyCache.remove(keys);
                }
            }
        }
    }
}
