/*
 * Saves each tenant's REDIS group entry as JSON text under that tenant, one entry at a time, after
 * skipping entries whose tenant id is blank.
 */
package com.rentedex.ctp.tenant.config.deal;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.tenant.config.MultiTenantConfigInitializer;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

/**
 * 
 * Description:nacos group为REDIS时的配置
 */
public class RedisConfigDeal implements TenantConfigDeal{

    private static final Log log = CtpLogFactory.getLog(RedisConfigDeal.class);
    
    @Override
    public void dealConfig(List<Map<String, Object>> configBody) {
        
        for(Map<String, Object> config:configBody){
            // A null id stays null rather than becoming the text "null", so the blank check below
            // catches it. Other values, such as numbers, are stringified.
            String tenantId = config.get(TenantConfigConsts.TENANT_ID) == null ? null : String.valueOf(config.get(TenantConfigConsts.TENANT_ID));
            if(StringUtils.isBlank(tenantId)){
                log.error("租户Redis配置信息不合法:"+configBody);
                continue;
            }
            
            try {
                // putTenantConfig is given no tenant id, so this binding decides which tenant
                // receives the entry.
                AppContext.setCurrentTenantId(tenantId);
                // The whole entry, prodID included, replaces the tenant's REDIS config as JSON
                // text. Nothing is compared and no event fires.
                MultiTenantConfigInitializer.putTenantConfig(TenantConfigConsts.GROUP_REDIS, JSONUtil.toJSONString(config));
            } finally {
                // Clearing in finally keeps the id from leaking into the next entry or later work
                // on this thread, even when the write throws.
                AppContext.removeCurrentTenantId();
            }
        }
    }
    
}
