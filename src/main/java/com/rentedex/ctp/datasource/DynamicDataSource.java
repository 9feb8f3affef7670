/*
 * Routes every JDBC call to a per-tenant DataSource, using the current tenant id from AppContext
 * as the lookup key for Spring's AbstractRoutingDataSource. The dataSources map is the only
 * registry: bindDataSourceToTenant adds to it, and afterPropertiesSet hands it to the parent,
 * which resolves the targets again on each call. In suite deploy mode every afterPropertiesSet run
 * also registers the tenant named by the context path. It tries a JNDI source first, then an
 * already registered one, then a pool built from datasourceCtp.properties.
 */
package com.rentedex.ctp.datasource;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.datasource.exception.DynamicDataSourceException;
import com.rentedex.ctp.datasource.util.DataSourceUtil;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

//动态数据源
public class DynamicDataSource extends AbstractRoutingDataSource {
    private static final Log LOGGER = CtpLogFactory.getLog(DynamicDataSource.class); 
    
    /**
     * Keys are tenant ids. The same map instance is handed to the parent each time, so an added
     * entry is only resolved once afterPropertiesSet runs again.
     */
    private Map<Object, Object> dataSources = new HashMap<Object, Object>();

    /**
     * Runs at Spring startup and again after every bind. In suite mode each run looks up this
     * tenant's JNDI data source again; a pool from the properties file is built only when no entry exists.
     */
    @Override
    public void afterPropertiesSet() {
        if(SystemEnvironment.isSuitDeployMode()){
            initDatasourceForSuit();
        }
        super.setTargetDataSources(dataSources);
        super.afterPropertiesSet();
    }
    /**
     * A tenant id with no registered entry is handled by the parent class's lookup rules, not
     * here.
     */
    protected Object determineCurrentLookupKey() {
    	//直接通过当前租户id获取数据源
    	//getTargetDataSources关键字即通过此方法决定
        return AppContext.getCurrentTenantId();
    }

    public static String getDataSourceKey(){
        return AppContext.getCurrentTenantId();
    }
    
    
    /**
     * 绑定租户信息与数据源 
     * @param tenant
     * @param ds
     * @throws DynamicDataSourceException
     */
    public void bindDataSourceToTenant(String tenant, DataSource ds) throws DynamicDataSourceException, SQLException {
        if (Strings.isBlank(tenant)) {
            throw new DynamicDataSourceException("tenant is null");
        }
        if (ds == null) {
            throw new DynamicDataSourceException("dataSource is null");
        }
        // Opening and closing one connection proves the source works before it is stored. A
        // getConnection failure throws SQLException and leaves the map unchanged.
        Connection conn = ds.getConnection();
        if (conn == null) {
            throw new DynamicDataSourceException("dataSource ");
        }
        if (conn != null) {
            conn.close();
        }
        // Binding a tenant that already has an entry replaces its source.
        dataSources.put(tenant, ds);
        //把新加入的dataSources重新设置进去
        afterPropertiesSet();
    }
    
    /**
     * 和套件集成初始化的数据源只存tenantId
     */
    private void initDatasourceForSuit(){
        // The context path must start with one leading character such as a slash: "/tenantA" gives
        // tenant id "tenantA".
        String tenantId = SystemEnvironment.getContextPath().substring(1);
        DataSource dataSource = null;
        Exception jndiException = null;
        if (SystemEnvironment.isSuitDeployMode()) {// 套件部署时先检查jndi数据源有没有
            try {
                dataSource = getJNDIDataSource();
            } catch (NamingException e) {
                jndiException = e;
            }
        }

        // A fresh JNDI source wins over a stored one, so the stored entry is reused only when JNDI
        // yields nothing.
        if (dataSource == null && dataSources.get(tenantId) instanceof DataSource) {
            dataSource = (DataSource) dataSources.get(tenantId);
        }
        if (dataSource == null) {// 如果jndi获取失败，读配置文件生成单独的dbpool

            String filePath = SystemEnvironment.getBaseFolder() + File.separator + "conf" + File.separator + "datasourceCtp.properties";
            Properties prop = new Properties();

            try (FileInputStream file = new FileInputStream(filePath)) {
                prop.load(file);
                // Any failure reading the file or building the pool is logged and leaves
                // dataSource null, so nothing is stored for this tenant.
                dataSource = DataSourceUtil.createDataSource(tenantId, prop);
            } catch (Exception e) {
                LOGGER.error("动态添加数据源异常", e);
            }

        }
        if (dataSource != null) {
            dataSources.put(tenantId, dataSource);
        } else {
            // The JNDI error is logged only when no fallback produced a source.
            if (jndiException != null) {
                LOGGER.error("获取JNDI数据源异常", jndiException);
            }
        }
    }
    private DataSource getJNDIDataSource() throws NamingException{
        
        DataSource source = null;
        Context ic = new InitialContext();
        try {
            // The java:comp/env-prefixed name is tried first, and on any failure the bare name is
            // tried. A failure on the second lookup propagates to the caller, while the context is
            // still closed in finally.
            source = (DataSource) ic.lookup("java:comp/env/jdbc/ctpDataSource");
        } catch (Exception e) {
            source = (DataSource) ic.lookup("jdbc/ctpDataSource");
        } finally {
            ic.close();
        }
        return source;
    }

}
