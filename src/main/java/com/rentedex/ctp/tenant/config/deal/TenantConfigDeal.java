/*
 * Contract for one resource-group handler, which receives the parsed body entries.
 */
package com.rentedex.ctp.tenant.config.deal;

import java.util.List;
import java.util.Map;

/**
 * 
 * Description:多租户配置信息处理入口
 */
public interface TenantConfigDeal {

    public void dealConfig(List<Map<String, Object>> configBody);
    
}
