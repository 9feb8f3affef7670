/*
 * Adds or replaces a tenant's database connection from JDBC config entries. For each entry with a
 * tenant id, the entry's JSON text is compared with the JDBC config already stored. With none
 * stored it is an add, with different text it is an update, and with the same text nothing
 * happens. In either change case the new text is stored, a data source is built from the entry and
 * bound to the tenant, and a TenantConfigEvent is handed to TenantInitializer. The current tenant
 * id is set around each entry's work and cleared in finally.
 */
package com.rentedex.ctp.tenant.config.deal;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.boot.TenantInitializer;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.datasource.exception.DynamicDataSourceException;
import com.rentedex.ctp.datasource.util.DataSourceUtil;
import com.rentedex.ctp.tenant.config.MultiTenantConfigInitializer;
import com.rentedex.ctp.tenant.event.TenantConfigEvent;
import com.rentedex.ctp.util.json.JSONUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

/**
 * 
 * Description:nacos group为JDBC时的配置
 */
public class JdbcConfigDeal implements TenantConfigDeal{

    private static final Log log = CtpLogFactory.getLog(JdbcConfigDeal.class);

    @SuppressWarnings("unchecked")
    @Override
    public void dealConfig(List<Map<String, Object>> configBody) {
        for(Map<String, Object> jdbc:configBody){
            String tenantId = Objects.toString(jdbc.get(TenantConfigConsts.TENANT_ID), null);
            if(StringUtils.isBlank(tenantId)){
                log.error("租户数据源配置信息不合法");
                continue;
            }
            
            try {
                AppContext.setCurrentTenantId(tenantId);
                
                // This is read after the tenant id is set just above.
                String oldJdbc = MultiTenantConfigInitializer.getTenantConfig(TenantConfigConsts.GROUP_JDBC);
                if(StringUtils.isBlank(oldJdbc)){
                    // The config is stored before the data source is created. A creation failure
                    // is only logged inside dynamicAddDataSource, so the stored text and the event
                    // still go through.
                    MultiTenantConfigInitializer.putTenantConfig(TenantConfigConsts.GROUP_JDBC, JSONUtil.toJSONString(jdbc));
                    
                    //动态添加新数据源
                    dynamicAddDataSource(tenantId,jdbc);
                    
                    TenantConfigEvent event = new TenantConfigEvent(this, tenantId, "jdbc", "add");
                    TenantInitializer.processTenantConfigEvent(event);
                }
                // oldJdbc still holds the value read before the first branch, so at most one of
                // the two branches runs. Equality is on the serialized JSON text, so any
                // difference in that text counts as an update.
                if(StringUtils.isNotBlank(oldJdbc) && !oldJdbc.equals(JSONUtil.toJSONString(jdbc))){
                    MultiTenantConfigInitializer.putTenantConfig(TenantConfigConsts.GROUP_JDBC, JSONUtil.toJSONString(jdbc));
                    
                    //动态添加新数据源
                    dynamicAddDataSource(tenantId,jdbc);
                    
                    TenantConfigEvent event = new TenantConfigEvent(this, tenantId, "jdbc", "update");
                    TenantInitializer.processTenantConfigEvent(event);
                }
            } finally {
                AppContext.removeCurrentTenantId();
            }
        }
    }

    /**
     * 动态添加数据源
     * @param tenantId
     * @param jdbcInfo
     */
    @SuppressWarnings("unchecked")
    private void dynamicAddDataSource(String tenantId,Map<String, Object> jdbcInfo) {
        // The driver class is fixed here rather than read from the entry, unless the entry carries
        // its own ctpDataSource.driverClassName.
        String driverClass = "com.mysql.jdbc.Driver";
        
        String url = (String)jdbcInfo.get("jdbcURL");
        String username = (String)jdbcInfo.get("username");
        String password = (String)jdbcInfo.get("password");
        // maxCount and minCount may be numbers or numeric text, for example 20 or "20". Other text
        // throws NumberFormatException here, outside the try below. That exception propagates out
        // of dealConfig and the remaining entries are not processed.
        Integer maxCount = jdbcInfo.get("maxCount")==null?null:Integer.valueOf(Integer.parseInt(jdbcInfo.get("maxCount").toString()));
        Integer minCount = jdbcInfo.get("minCount")==null?null:Integer.valueOf(Integer.parseInt(jdbcInfo.get("minCount").toString()));
        
        try {
            //数据源配置
            Properties properties = new Properties();
            // Properties rejects null values, so url, username and password must all be present,
            // or a NullPointerException escapes. minCount and maxCount are optional.
            properties.put("ctpDataSource.driverClassName", driverClass);
            // Entry keys starting with ctpDataSource. are copied in after these puts. For example,
            // an entry holding ctpDataSource.url overrides the value taken from jdbcURL.
            properties.put("ctpDataSource.url", url);
            properties.put("ctpDataSource.username", username);
            properties.put("ctpDataSource.password", password);
            if(minCount != null){
                properties.put("ctpDataSource.minCount", minCount);
            }
            if(maxCount != null){
                properties.put("ctpDataSource.maxCount", maxCount);
            }
            
            //对于格式为ctpDataSource.XXX的参数进行特殊处理
            jdbcInfo.entrySet().stream()
                .filter(entry->entry.getKey().startsWith("ctpDataSource."))
                .forEach(entry->properties.put(entry.getKey(), entry.getValue()));
            
            //创建数据源并绑定到租户
            DataSource dataSource = DataSourceUtil.createDataSource(tenantId, properties);
            // Binding runs only after creation returns without an exception.
            DataSourceUtil.bindDataSourceToTenant(tenantId, dataSource);
        }catch(SQLException | DynamicDataSourceException e){
            // Only these two exception types are caught and logged here. Other runtime exceptions
            // still propagate to dealConfig.
            log.error("动态添加数据源异常："+e.getMessage(),e);
            e.printStackTrace();
        }
    }

}
