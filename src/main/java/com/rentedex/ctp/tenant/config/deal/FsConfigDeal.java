/*
 * Loads tenant file-storage entries into the partition caches. Each map in configBody describes
 * one partition, and its prodID names the tenant. Inside that tenant's context, the whole map is
 * turned into a Partition by a JSON round trip, and the partition and its "path" value are stored
 * under the partition id. An entry with a missing or blank prodID is logged and skipped, and a
 * failing entry is logged without stopping the rest.
 */
package com.rentedex.ctp.tenant.config.deal;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.filemanager.manager.PartitionCacheFactory;
import com.rentedex.ctp.common.filemanager.manager.PartitionManagerImpl;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.filemanager.Partition;
import com.rentedex.ctp.component.cache.AdvancedCacheMap;
import com.rentedex.ctp.component.cache.CacheAccessable;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

/**
 * 处理 FS 配置数据
 *
 */
public class FsConfigDeal implements TenantConfigDeal {
    private static final Log log = CtpLogFactory.getLog(FsConfigDeal.class);
    // 缓存服务
    private final static CacheAccessable cacheFactory = CacheFactory.getInstance(PartitionManagerImpl.class);

    /**
     * 处理 FS 配置
     *
     * @param configBody
     */
    @Override
    public void dealConfig(List<Map<String, Object>> configBody) {
        @SuppressWarnings("unchecked")
        AdvancedCacheMap<Long, Partition, Byte> allPartitions = PartitionCacheFactory.getInstance()
                .getAllPartitionsCache();
        @SuppressWarnings("unchecked")
        AdvancedCacheMap<Long, String, Byte> allPartitionPaths = PartitionCacheFactory.getInstance()
                .getAllPartitionPathsCache();

        for (Map<String, Object> config : configBody) {
            Object prodId = config.get("prodID");
            // A null prodID stays null rather than becoming the text "null", so the blank check
            // below catches it.
            String tenantId = prodId == null ? null : String.valueOf(prodId);
            // 数据异常
            if (StringUtils.isBlank(tenantId)) {
                log.error("租户分区配置信息不合法:" + config);
                continue;
            }

            // 在租户上下文中将配置转换为分区信息并更新缓存
            Partition partition = new Partition();
            try {
                // The tenant is set for the conversion and both cache writes, and finally removes
                // it so it does not carry over to the next entry.
                AppContext.setCurrentTenantId(tenantId);

                // Serializing the map and parsing it back fills any Partition field whose name
                // matches a config key.
                partition = JSONUtil.parseJSONString(JSONUtil.toJSONString(config), Partition.class);
                allPartitions.put(partition.getId(), partition);
                // A non-string path throws ClassCastException, which is caught below, but the
                // partition stored on the line before stays in the cache.
                allPartitionPaths.put(partition.getId(), (String) config.get("path"));
            } catch (Exception e) {
                log.error("租户FS信息转Partition对象异常:" + config, e);
            } finally {
                AppContext.removeCurrentTenantId();
            }
        }
    }
}
