/*
 * Entry point for a tenant configuration message received as JSON text. It parses the text into a
 * map and requires a non-blank resource name and a non-empty body list. It then publishes a
 * NacosConfigChangeEvent carrying the raw text and passes the body to the handler chosen by the
 * resource name. Each call creates a new handler instance.
 */
package com.rentedex.ctp.tenant.config.deal;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.tenant.event.NacosConfigChangeEvent;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

public class TenantConfigFactory {

    private static final Log log = CtpLogFactory.getLog(TenantConfigFactory.class);
    
    /**
     * 
     * 配置信息入参格式：
     *    1、必须有一个resource来描述这个配置的内容类型
     *    2、内容体body是一个json数组格式。每一个数组的对象属性为：{"prodID":"","xxx","yyy"}; prodID是租户id,xxx,yyy为内容参数
     */
    public static void dealTenantConfig(String nacosConfig) {
        Map<String, Object> configMap = new HashMap<>();
        try {
            // A parse failure is logged and the method returns before any event is fired.
            configMap = (Map<String, Object>) JSONUtil.parseJSONString(nacosConfig);
        } catch (Exception e) {
            log.error("nacosconfig parsejson error:"+nacosConfig, e);
            return;
        }
        String resource = (String)configMap.get(TenantConfigConsts.RESOURCE);
        List<Map<String, Object>> body = (List<Map<String, Object>>) configMap.get(TenantConfigConsts.BODY);
        // Messages that fail this check also return before the event, so listeners only see
        // messages with a resource and at least one body entry.
        if(StringUtils.isBlank(resource) || body==null || body.isEmpty()){
            log.error("nacos配置信息不合法：resource="+resource+", body="+body);
            return;
        }

        //组合nacos资源，并发送nacos资源变更事件
        NacosConfigChangeEvent event = new NacosConfigChangeEvent("", resource, nacosConfig);
        // The change event fires before the switch, so it goes out even for a resource name that
        // no case handles.
        EventDispatcher.fireEvent(event);

        // Case labels are the GROUP_ constants, which are compile-time strings. Matching is exact
        // and case sensitive, and an unknown resource reaches default and does nothing.
        switch(resource){
            case TenantConfigConsts.GROUP_WEBURL:
                // The variable declared in this case is reused by the later cases, which share the
                // switch block's scope.
                TenantConfigDeal tenantConfigDeal = new WebUrlConfigDeal();
                tenantConfigDeal.dealConfig(body);
                break;
            case TenantConfigConsts.GROUP_FS:
                tenantConfigDeal = new FsConfigDeal();
                tenantConfigDeal.dealConfig(body);
                break;
            case TenantConfigConsts.GROUP_PERMISSION:
                tenantConfigDeal = new PermissinConfigDeal();
                tenantConfigDeal.dealConfig(body);
                break;
            case TenantConfigConsts.GROUP_REDIS:
                tenantConfigDeal = new RedisConfigDeal();
                tenantConfigDeal.dealConfig(body);
                break;
            case TenantConfigConsts.GROUP_SYSPARAM:
                tenantConfigDeal = new SysParamConfigDeal();
                tenantConfigDeal.dealConfig(body);
                break;
            case TenantConfigConsts.GROUP_PRODID:
                tenantConfigDeal = new ProdIdConfigDeal();
                tenantConfigDeal.dealConfig(body);
                break;
            case TenantConfigConsts.GROUP_JDBC:
                tenantConfigDeal = new JdbcConfigDeal();
                tenantConfigDeal.dealConfig(body);
                break;
            default:
                break;
        }
    }

}
