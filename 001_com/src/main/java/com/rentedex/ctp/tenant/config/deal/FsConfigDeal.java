/*
 * Loads tenant file-storage partitions into the shared partition caches. For each body entry that
 * has a tenant id, it makes that tenant current, converts the whole entry into a Partition through
 * JSON, and stores both the partition and the entry's path under the partition's id. Entries
 * without a tenant id are logged and skipped. A failing entry is logged without stopping the rest.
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
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

/**
 * 
 * Description:nacos group为FS时的配置
 */
public class FsConfigDeal implements TenantConfigDeal{

    private static final Log log = CtpLogFactory.getLog(FsConfigDeal.class);
    private static final CacheAccessable cacheFactory = CacheFactory.getInstance(PartitionManagerImpl.class);
    
    @Override
    public void dealConfig(List<Map<String, Object>> configBody) {
        // Both caches are fetched once and reused for every entry. They share the partition id as
        // key.
        AdvancedCacheMap<Long, Partition, Byte> allPartitions = PartitionCacheFactory.getInstance().getAllPartitionsCache();
        AdvancedCacheMap<Long, String, Byte> allPartitionPaths = PartitionCacheFactory.getInstance().getAllPartitionPathsCache();
      
        
        for(Map<String, Object> config:configBody){
            String tenantId = Objects.toString(config.get(TenantConfigConsts.TENANT_ID), null);
            if(StringUtils.isBlank(tenantId)){
                log.error("租户分区配置信息不合法:"+config);
                continue;
            }
            Partition partition = new Partition();
            try {
                // The tenant id is set before conversion and caching, and the finally block clears
                // it so it does not carry into the next entry.
                AppContext.setCurrentTenantId(tenantId);
                // The map is written to JSON text and read back as a Partition, so entry keys must
                // match Partition property names.
                partition = (Partition) JSONUtil.parseJSONString(JSONUtil.toJSONString(config), Partition.class);
                allPartitions.put(partition.getId(), partition);
                // The path is read from the raw entry, not from the Partition. If this cast or put
                // throws, the partition put above has already taken effect.
                allPartitionPaths.put(partition.getId(),(String) config.get(TenantConfigConsts.FS_PATH));
            } catch (Exception e) {
                log.error("租户FS信息转Partition对象异常:"+config, e);
            }finally{
                AppContext.removeCurrentTenantId();
            }
            
            
        }
    }
    
    
    
}
