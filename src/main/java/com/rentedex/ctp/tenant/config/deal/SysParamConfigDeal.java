/*
 * Turns each tenant's SYSPARAM entry into system properties. For an entry with a tenant id and a
 * content map, each param item with a non-blank code and a non-null value becomes one property,
 * both turned into text. For example, code "timeout" with value 30 gives timeout=30. The
 * Properties go first to TenantInitializer along with the tenant id, then are published as a
 * SysPropertyLoadEvent. The tenant id is passed explicitly rather than set as the current tenant.
 */
package com.rentedex.ctp.tenant.config.deal;

import com.rentedex.ctp.common.boot.TenantInitializer;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.tenant.event.SysPropertyLoadEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

/**
 * 
 * Description:nacos group为SYSPARAM时的配置
 */
public class SysParamConfigDeal implements TenantConfigDeal{

    private static final Log log = CtpLogFactory.getLog(SysParamConfigDeal.class);

    @Override
    public void dealConfig(List<Map<String, Object>> configBody) {
        
        for(Map<String, Object> config:configBody){
            String tenantId = config.get(TenantConfigConsts.TENANT_ID) == null ? null : String.valueOf(config.get(TenantConfigConsts.TENANT_ID));
            if(StringUtils.isBlank(tenantId)){
                log.error("租户SYSPARAM配置信息不合法:"+configBody);
                continue;
            }
            
            // A missing content skips this entry; later entries in the body are still
            // processed.
            Map content = (Map)config.get(TenantConfigConsts.SYSPARAM_CONTENT);
            if(content == null){
                continue;
            }
            
            // A HashMap keeps one value per code, so a repeated code keeps the last value seen.
            Map<String, String> pro = new HashMap<>();
            List<Map<String, String>> params = (List)content.get(TenantConfigConsts.SYSPARAM_PARAM);
            for(Map param:params){
                Object code = param.get(TenantConfigConsts.SYSPARAM_CODE);
                Object value = param.get(TenantConfigConsts.SYSPARAM_VALUE);
                if(code==null || StringUtils.isBlank(String.valueOf(code)) || value==null){
                    log.error("租户SYSPARAM配置信息不合法:code或value为空");
                    continue;
                }
                pro.put(String.valueOf(code), String.valueOf(value));
            }
            
            Properties properties = MapUtils.toProperties(pro);

            // This runs, and the event below fires, even when every param item was rejected and
            // the properties are empty.
            TenantInitializer.processTenantConfigProps(tenantId, properties);

            SysPropertyLoadEvent event = new SysPropertyLoadEvent(this);
            event.setProperties(properties);
            EventDispatcher.fireEvent(event);
        }
    }
    
}
