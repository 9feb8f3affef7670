/*
 * Records the product id and unit org code for each tenant. For each body entry, the prodID value
 * becomes the tenant id and is made current. The id itself and the entry's unitOrgCode are then
 * stored in the tenant config under their own key names, and the tenant id is cleared in finally.
 */
package com.rentedex.ctp.tenant.config.deal;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.tenant.config.MultiTenantConfigInitializer;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

/**
 * 
 * Description:nacos group为PRODID时的配置
 */
public class ProdIdConfigDeal implements TenantConfigDeal{

    private static final Log log = CtpLogFactory.getLog(ProdIdConfigDeal.class);
    
    @Override
    public void dealConfig(List<Map<String, Object>> configBody) {
        
        for(Map<String, Object> config:configBody){
            String tenantId = config.get(TenantConfigConsts.PRODID_PRODID) == null ? null : String.valueOf(config.get(TenantConfigConsts.PRODID_PRODID));
            // The org code is read before the tenant check, but an entry without a prodID is
            // skipped regardless of its org code.
            String orgCode = String.valueOf(config.get(TenantConfigConsts.PRODID_UNITORGCODE));
            if(StringUtils.isBlank(tenantId) ){
                // The whole body is logged here, not only the rejected entry.
                log.error("租户ProdId配置信息不合法:"+configBody);
                continue;
            }
            
            try {
                AppContext.setCurrentTenantId(tenantId);
                MultiTenantConfigInitializer.putTenantConfig(TenantConfigConsts.PRODID_PRODID, tenantId);
                MultiTenantConfigInitializer.putTenantConfig(TenantConfigConsts.PRODID_UNITORGCODE, orgCode);
            } finally {
                AppContext.removeCurrentTenantId();
            }
        }
    }
    
}
