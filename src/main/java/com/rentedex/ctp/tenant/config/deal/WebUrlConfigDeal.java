/*
 * Maps web domain names to tenants. Each body entry needs both a tenant id and a domain name. The
 * domain's current owner is looked up before the mapping is written, and writing the same domain
 * again for its own tenant is allowed.
 */
package com.rentedex.ctp.tenant.config.deal;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.tenant.config.MultiTenantConfigInitializer;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

/**
 * 
 * Description:nacos group为WEBURL时的配置
 */
public class WebUrlConfigDeal implements TenantConfigDeal{

    private static final Log log = CtpLogFactory.getLog(WebUrlConfigDeal.class);
    
    @Override
    public void dealConfig(List<Map<String, Object>> configBody) {
        
        for(Map<String, Object> config:configBody){
            String tenantId = Objects.toString(config.get(TenantConfigConsts.TENANT_ID), null);
            // The domain name is cast directly, so a non-string value throws ClassCastException
            // and ends the loop for the remaining entries.
            String domainName = (String)config.get(TenantConfigConsts.WEBURL_DOMAIN_NAME);
            if(StringUtils.isBlank(tenantId) || StringUtils.isBlank(domainName)){
                // The whole body is logged here, not only the rejected entry.
                log.error("租户域名配置信息不合法:"+configBody);
                continue;
            }
            
            String oldTenantId = MultiTenantConfigInitializer.getTenantIdByDomainName(domainName);
            // The entry is rejected when the requested domain already maps to another tenant.
            // Otherwise the mapping is written.
            if(oldTenantId!=null && !oldTenantId.equals(tenantId)){
                log.error("不同租户的域名配置信息不允许重复: "+domainName+"--->"+tenantId);
                continue;
            }
            
            // A rejected entry leaves the existing mapping untouched, and later entries are still
            // processed.
            MultiTenantConfigInitializer.putTenantDomainName(tenantId, domainName);
        }
    }
    
}
