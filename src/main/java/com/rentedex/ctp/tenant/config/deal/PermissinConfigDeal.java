/*
 * Stores each tenant's permission config and publishes plugin parameters as system properties. For
 * each entry with a tenant id, the whole entry is saved as JSON under the PERMISSION group while
 * that tenant is current. fireEvent then reads the plugin list under the content key and splits
 * each plugin's param string into key=value pieces, prefixing each key with the plugin code. All
 * pieces from one entry go into one Properties object, sent as a single SysPropertyLoadEvent.
 */
package com.rentedex.ctp.tenant.config.deal;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.tenant.config.MultiTenantConfigInitializer;
import com.rentedex.ctp.tenant.event.SysPropertyLoadEvent;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.logging.log4j.util.Strings;

/**
 * 
 * Description:nacos group为PERMISSION时的配置
 */
public class PermissinConfigDeal implements TenantConfigDeal{

    private static final Log log = CtpLogFactory.getLog(PermissinConfigDeal.class);
    
    @Override
    public void dealConfig(List<Map<String, Object>> configBody) {
        
        for(Map<String, Object> config:configBody){
            Object rawTenantId = config.get(TenantConfigConsts.TENANT_ID);
            // String.valueOf is applied only to a non-null id, so a missing prodID fails the blank
            // check instead of becoming the text "null".
            String tenantId = rawTenantId == null ? null : String.valueOf(rawTenantId);
            if(StringUtils.isBlank(tenantId)){
                log.error("租户权限配置信息不合法:"+config);
                continue;
            }
            
            try {
                AppContext.setCurrentTenantId(tenantId);
                // The config is stored before fireEvent runs. The tenant id stays set during
                // fireEvent because finally clears it only afterwards.
                MultiTenantConfigInitializer.putTenantConfig(TenantConfigConsts.GROUP_PERMISSION, JSONUtil.toJSONString(config));
                
                fireEvent(config);
            } finally {
                AppContext.removeCurrentTenantId();
            }
           
        }
    }

    
    /**
     * Nothing is fired when content or its plugin key is absent, or when no plugin yields a piece
     * containing '='.
     */
    private void fireEvent(Map<String, Object> config) {
        if(config.containsKey(TenantConfigConsts.SYSPARAM_CONTENT)){
            @SuppressWarnings("unchecked")
            Map<String, Object> content = (Map<String, Object>) config.get(TenantConfigConsts.SYSPARAM_CONTENT);
            if(content.containsKey("plugin")){
                Properties pro = null;
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> plugin = (List<Map<String, Object>>) content.get("plugin");
                for(Map<String, Object> map:plugin){
                    
                    // Plugins without a param key are skipped, as are those whose code equals Mx
                    // or zx; the comparison is case sensitive.
                    if(map.containsKey("param") &&  !"Mx".equals(map.get("code")) && !"zx".equals(map.get("code"))){
                        String param = (String) map.get("param");
                        if(Strings.isNotBlank(param)){
                            // Example: code "sso" with param "host=a;port=80;flag" adds sso.host=a
                            // and sso.port=80.
                            String[] params = param.split(";");
                            for(String p:params){
                                // Pieces without '=' are ignored. In "a=b=c" only b is kept as the
                                // value, and "a=" gives an empty value.
                                if(p.contains("=")){
                                   // Properties is created lazily, so a null pro after the loop
                                   // means there is nothing to publish.
                                   if(pro == null){
                                       pro = new Properties();
                                   }
                                   String[] ps = p.split("=", -1);
                                   // A later piece with the same code and key replaces an earlier
                                   // one, including across plugins that share a code.
                                   pro.put(String.format("%s.%s", map.get("code").toString(),ps[0]), ps[1]);
                                }
                              
                            }
                        }
                       
                    }
                }
                
                if(pro != null){
                    SysPropertyLoadEvent event = new SysPropertyLoadEvent(this);
                    event.setProperties(pro);
                    EventDispatcher.fireEvent(event);
                }
                
            }
        }
    }

}
