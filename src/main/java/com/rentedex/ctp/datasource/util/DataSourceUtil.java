/*
 * Creates a pooled data source for a tenant from a general property set, and binds any data source
 * to a tenant on the application's dynamic data source. Only prefixed keys are passed to the pool,
 * and four pool settings get defaults before the provider is initialised.
 */
package com.rentedex.ctp.datasource.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.datasource.DynamicDataSource;
import com.rentedex.ctp.datasource.exception.DynamicDataSourceException;
import com.rentedex.v3x.dbpool.datasource.DataSourceConProvider;

import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

public class DataSourceUtil {

    private static final int DEFAULT_TRY_COUNT = 0;
    private static final int DEFAULT_TRY_WAIT  = 10;
    private static final int DEFAULT_MIN_COUNT = 10;
    private static final int DEFAULT_MAX_COUNT = 50;
    
    public static final String FLAG_DATASOURCE_PARAM = "ctpDataSource.";
    private static final int FLAG_DATASOURCE_PARAM_INDEX = FLAG_DATASOURCE_PARAM.length();
    
    public static DataSource createDataSource(String tenantId, Properties rawProperties) throws SQLException, DynamicDataSourceException {
    	Properties p = new Properties();
    	
    	//抽取数据源相关参数
    	for(Map.Entry<Object, Object> pro : rawProperties.entrySet()){
    		// Keys are cast to String, so a non-String key in the Properties throws
    		// ClassCastException.
    		String key = (String)pro.getKey();
    		if(key.startsWith(FLAG_DATASOURCE_PARAM)){
    			// The prefix is stripped, so ctpDataSource.maxCount becomes maxCount, and any key
    			// without the prefix is ignored.
    			p.put(key.substring(FLAG_DATASOURCE_PARAM_INDEX), pro.getValue());
    		}
    	}
    	
    	//设置默认连接池参数
    	if(!p.containsKey("tryCount")){
    		p.put("tryCount", String.valueOf(DEFAULT_TRY_COUNT));
    	}
    	if(!p.containsKey("tryWait")){
    		p.put("tryWait", String.valueOf(DEFAULT_TRY_WAIT));
    	}
    	if(!p.containsKey("minCount")){
    		p.put("minCount", String.valueOf(DEFAULT_MIN_COUNT));
    	}
    	if(!p.containsKey("maxCount")){
    		p.put("maxCount", String.valueOf(DEFAULT_MAX_COUNT));
    	}
    	DataSourceConProvider d = new DataSourceConProvider();
    	d.init(tenantId, p);
        return d;
    }

    public static void bindDataSourceToTenant(String tenant, DataSource ds) throws DynamicDataSourceException, SQLException {
        // The bean named dataSource must be a DynamicDataSource, or this cast throws.
        DynamicDataSource datasource = (DynamicDataSource)AppContext.getBean("dataSource");
        datasource.bindDataSourceToTenant(tenant, ds);
    }
}
