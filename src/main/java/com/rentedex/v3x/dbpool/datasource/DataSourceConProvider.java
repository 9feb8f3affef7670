package com.rentedex.v3x.dbpool.datasource;

import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import com.alibaba.druid.pool.DruidDataSource;

/**
 * A named connection pool (over the Druid pool), set up from the data source settings
 * (the ctpDataSource.* keys without their prefix): driverClassName, url, username, password, validationQuery,
 * minCount, maxCount, tryCount (retries of a failed connect) and tryWait (seconds between them).
 * Every pool that has been set up is listed by {@link #getDataSources()}.
 */
public class DataSourceConProvider extends DruidDataSource {

    private static final long serialVersionUID = 1L;

    private static final List<DataSourceConProvider> DATA_SOURCES = new CopyOnWriteArrayList<DataSourceConProvider>();

    private Properties configProperties;

    public static List<DataSourceConProvider> getDataSources() {
        return DATA_SOURCES;
    }

    public void setConfigProperties(Properties configProperties) {
        this.configProperties = configProperties;
    }

    /** Sets the pool up from the Spring properties name and configProperties. */
    @Override
    public void init() throws SQLException {
        if (!inited && configProperties != null) {
            init(getName(), configProperties);
        } else {
            boolean wasInited = inited;
            super.init();
            if (!wasInited && inited) {
                DATA_SOURCES.add(this);
            }
        }
    }

    public void init(String name, Properties p) throws SQLException {
        if (inited) {
            return;
        }
        this.configProperties = p;
        setName(name);
        setDriverClassName(p.getProperty("driverClassName"));
        setUrl(p.getProperty("url"));
        setUsername(p.getProperty("username"));
        setPassword(p.getProperty("password"));
        setValidationQuery(p.getProperty("validationQuery"));
        int min = Integer.parseInt(p.getProperty("minCount", "1"));
        int max = Integer.parseInt(p.getProperty("maxCount", "50"));
        setMinIdle(Math.min(min, max));
        setMaxActive(max);
        setConnectionErrorRetryAttempts(Integer.parseInt(p.getProperty("tryCount", "0")));
        setTimeBetweenConnectErrorMillis(Integer.parseInt(p.getProperty("tryWait", "10")) * 1000L);
        super.init();
        DATA_SOURCES.add(this);
    }

    @Override
    public void close() {
        DATA_SOURCES.remove(this);
        super.close();
    }

    /** 连接池自身（监控页与健康检查按旧的连接池取数的写法） */
    public DataSourceConProvider getFProvider() {
        return this;
    }

    /** 空闲的连接数 */
    public int getNoUseCount() {
        return getPoolingCount();
    }

    /** 在用的连接数 */
    public int getBusyConnectionCount() {
        return getActiveCount();
    }

    public int getPeakConnectionCount() {
        return getActivePeak();
    }

    public String getSQLdriver() {
        return getDriverClassName();
    }

    public String getSQLUrl() {
        return getUrl();
    }

    public String getUserName() {
        return getUsername();
    }

    /** 连接池的编号 */
    public long getBianhao() {
        return getID();
    }

    public int getMinCount() {
        return getMinIdle();
    }

    public int getMaxCount() {
        return getMaxActive();
    }
}
