/*
 * Reloads one AdvancedCacheMap named in group:name form and reports the outcome. doReloadCache
 * resolves the group's CacheAccessable through CacheFactory, fetches the map by its bare name and
 * asks its loader whether it has an index. Indexed maps are only cleared, while others are filled
 * from loadAllDatasFromDB with the row count recorded. The result carries SUCCESS or FAIL and the
 * elapsed milliseconds.
 */
package com.rentedex.ctp.component.cache;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_Inner;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.logging.Log;

public class AdvancedCacheMapReloader implements CacheReloader {
    private static final Log logger = CtpLogFactory.getLog(AdvancedCacheMapReloader.class);
    private final String cacheName;
    private final String title;

    public AdvancedCacheMapReloader(String cacheName, String title) {
        this.cacheName = cacheName;
        this.title = title;
    }

    @Override
    public Define getDefine() {
        return new Define(cacheName, title);
    }

    @Override
    public CacheReloadResult doReloadCache(RelaodContext context) {
        // For example, org:users splits into org and users. A name like org or a:b:c throws here,
        // outside the try, so the caller gets the exception instead of a FAIL result.
        String[] names = cacheName.split(":");
        if(names.length != 2) {
            throw new IllegalArgumentException(cacheName);
        }
        CacheReloadResult cacheReloadResult = new CacheReloadResult(cacheName);

        long start = System.currentTimeMillis();
        logger.info("start relaod chche[" + cacheName + "]");
        try {
            CacheAccessable factory = CacheFactory.getInstance(names[0]);
            AdvancedCacheMap<Serializable, Serializable, Serializable> advancedMap = factory.getAdvancedMap(names[1]);

            L2CacheMapLoader_Inner cacheMapLoader = advancedMap.getCacheMapLoader();
            // Indexed maps are emptied instead of fully reloaded, and total is left unset.
            if(cacheMapLoader.hasIndex()) {
                // 不针对全部索引型缓存进行全量加载
                advancedMap.clear();
            } else {
                // 针对非索引型缓存的操作.
                Map map = cacheMapLoader.loadAllDatasFromDB();
                advancedMap.putAll(map);
                cacheReloadResult.setTotal(Long.valueOf(map.size()));
            }
            cacheReloadResult.setResultMessage("SUCCESS");
        } catch (Exception e) {
            // Any failure after the name check, including a missing map or loader, is logged and
            // reported as FAIL instead of propagating.
            cacheReloadResult.setResultMessage("FAIL");
            logger.error("", e);
        } finally {

            // Runs on success and failure alike, so cost is always set.
            Long speed = System.currentTimeMillis() - start;
            cacheReloadResult.setCost(speed);
            logger.info("end relaod chche[" + cacheName + "], cost : " + speed + "ms");
        }
        return cacheReloadResult;
    }


}
