/*
 * Built-in reloader with the default name "DEFAULT". initialize collects every CacheReloader bean
 * from AppContext into two maps keyed by cache name, one holding the reloader and one its title.
 * reloadCache then runs the reloaders for the requested names and gathers their results into one
 * group result. Until initialize has run, both maps are empty and every reload returns an empty
 * result.
 */
package com.rentedex.ctp.component.cache;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemInitializer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.MapUtils;

public class DefaultGroupCacheableReloader implements GroupCacheableReloader, SystemInitializer {

    private String loaderName = "DEFAULT";
    private Map<String, CacheReloader> reloaderMap = new ConcurrentHashMap<String, CacheReloader>();
    private Map<String, String> titleMap = new ConcurrentHashMap<String, String>();

    public void setLoaderName(String loaderName) {
        this.loaderName = loaderName;
    }

    @Override
    public String getName() {
        return this.loaderName;
    }

    /**
     * 获取到命名映射关系
     */
    @Override
    public Map<String, String> getNamingMap(){
        // Returns the live title map, not a copy.
        return this.titleMap;
    }

    @Override
    public GroupCacheableReloadResult reloadCache(GroupCacheableLoaderContext reloadContext) {
        GroupCacheableReloadResult groupResult = new GroupCacheableReloadResult(reloadContext.getGroupTag());
        for (String cacheName : reloadContext.getReloadCacheNames()) {
            // Names without a registered reloader are skipped silently, so the result covers only
            // the reloaders that ran. Each reloader gets a fresh, empty context.
            if (this.reloaderMap.get(cacheName) != null) {
                CacheReloader.RelaodContext context = new CacheReloader.RelaodContext();
                CacheReloadResult result = this.reloaderMap.get(cacheName).doReloadCache(context);
                groupResult.add(result);
            }
        }
        return groupResult;
    }

    @Override
    public GroupCacheableReloadResult reloadCache(String groupTag) {
        GroupCacheableLoaderContext context = new GroupCacheableLoaderContext(groupTag);
        return this.reloadCache(context);
    }

    @Override
    public void initialize() {
        Map<String, CacheReloader> loaders = AppContext.getBeansOfType(CacheReloader.class);
        if (MapUtils.isNotEmpty(loaders)) {
            for (CacheReloader reloader : loaders.values()) {
                // If two reloaders share a cache name, the one iterated later replaces the earlier
                // one in both maps.
                this.reloaderMap.put(reloader.getDefine().getCacheName(), reloader);
                this.titleMap.put(reloader.getDefine().getCacheName(),reloader.getDefine().getTitle());
            }
        }
    }

}
