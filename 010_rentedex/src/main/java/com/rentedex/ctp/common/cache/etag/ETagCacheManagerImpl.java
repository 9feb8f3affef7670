/*
 * Keeps a last-modified time in milliseconds for each category and key pair, stored in an advanced
 * cache map under the combined key category|key. getETagDate returns the stored time, and on the
 * first read it records the current time so that later reads agree. updateETagDate overwrites the
 * time with the current time, and clearCategoryETagDate drops the pairs of one category. A blank
 * category or key makes the getter return null and the updater do nothing.
 */
package com.rentedex.ctp.common.cache.etag;

import com.rentedex.ctp.component.cache.AdvancedCacheMap;
import com.rentedex.ctp.component.cache.CacheAccessable;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_String;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * HTTP缓存（ETag）管理器。
 */
public class ETagCacheManagerImpl implements ETagCacheManager {
    
    private static Log log = LogFactory.getLog(ETagCacheManagerImpl.class);
	private static final CacheAccessable cacheFactory = CacheFactory.getInstance(ETagCacheManagerImpl.class);
    
	/**
	 * Cache of modification times. Its loader keeps no index and returns empty maps for bulk
	 * loads, while loading one key yields the current time.
	 */
	private AdvancedCacheMap<String, Long, Byte> eTagModifyCache = cacheFactory.createAdvancedMap("eTagModifyCache", new L2CacheMapLoader_String<String, Long, Byte>() {
		
		public boolean hasIndex() {
			return false;
		}
		
		public int getL2CacheSize() {
			return 100000;
		}
		
		public Map<String, Byte> loadIndexData() {
			return Collections.emptyMap();
		}
		
		public Long loadDataFromDB(String aKey) {
			return System.currentTimeMillis();
		}
		
		public Map<String, Long> loadDatasFromDB(String... aKeys) {
			return Collections.emptyMap();
		}
		
		public Map<String, Long> loadAllDatasFromDB() {
			return Collections.emptyMap();
		}
	}, true, 10000);
	
    
    @Override
    public Long getETagDate(String category, String key) {
        if(Strings.isBlank(category) || Strings.isBlank(key)) {
            return null;
        }
        
        // Example: category "news" and key "42" give the entry key "news|42".
        String keys = category + "|" + key;
        Long date = eTagModifyCache.get(keys);
        // The first read stores the current time, so repeated reads return the same value until
        // updateETagDate replaces it.
        if(date == null) {
            date = System.currentTimeMillis();
            eTagModifyCache.put(keys, date);
        }
        
        return date;
    }
    
    @Override
    public void updateETagDate(String category, String key) {
        if(Strings.isBlank(category) || Strings.isBlank(key)) {
            return;
        }
        String keys = category + "|" + key;
        if(log.isDebugEnabled()) {
            log.debug("更新ETag:"+keys);
        }
        eTagModifyCache.put(keys, System.currentTimeMillis());
    }
    
    
    public void clearCategoryETagDate(String category) {
    	eTagModifyCache.remove(category);
    	// Entries are stored as category|key, so every key under the category's prefix is removed.
    	if (category != null) {
    		for (String keys : new ArrayList<String>(eTagModifyCache.keySet())) {
    			if (keys != null && keys.startsWith(category + "|")) {
    				eTagModifyCache.remove(keys);
    			}
    		}
    	}
    }
    
}
