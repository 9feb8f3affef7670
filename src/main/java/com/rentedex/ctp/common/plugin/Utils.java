/*
 * Opens a JDBC connection to the platform database and reads, once per process, the set of plugin
 * IDs configured as disabled. On Tomcat, getConnection reads the driver, URL, user name and
 * password from a properties file whose path comes from a system property. On other servers it
 * looks the data source up through JNDI. getDisabledPlugins switches the dynamic data source to
 * BASE around its getConnection call and caches what the query returns.
 */
package com.rentedex.ctp.common.plugin;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.datasource.CtpDynamicDataSource;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.ServerDetector;
import com.rentedex.ctp.util.Strings;
import com.rentedex.v3x.dbpool.util.PwdEncoder;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 插件系统工具类
 */
public class Utils {

    private static final Log LOGGER = LogFactory.getLog(Utils.class);

    /**
     * 获取数据库连接
     */
    public static Connection getConnection() {
        // Tomcat gets a DriverManager connection built from the properties file; other servers use
        // a container data source. A missing path or a failed connection returns null, but a file
        // that cannot be read throws a RuntimeException.
        if (ServerDetector.isTomcat()) {
            String filepath = System.getProperty("A8.datasource.properies.filepath");
            if (filepath == null) return null;
            Properties props = new Properties();
            // 加载资源文件
            InputStream in = null;
            try {
                in = new FileInputStream(filepath);
                props.load(in);
            } catch (Exception e) {
                // Unlike a connection failure, an unreadable properties file is not turned into a
                // null return; the exception reaches the caller wrapped.
                throw new RuntimeException(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
            String driver = props.getProperty("ctpDataSource.driverClassName");
            String url = props.getProperty("ctpDataSource.url");
            String userName = props.getProperty("ctpDataSource.username");
            // The stored password goes through PwdEncoder.decode before it is passed to the
            // driver.
            String passWord = PwdEncoder.decode(props.getProperty("ctpDataSource.password"));
            try {
                Class.forName(driver);
                return DriverManager.getConnection(url, userName, passWord);
            } catch (Exception e) {
                LOGGER.error("获取数据库连接失败：" + e.getMessage());
                return null;
            }
        } else {
            try {
                Context ic = new InitialContext();
                DataSource source = null;
                try {
                    // The java:comp/env prefixed name is tried first; any lookup failure falls
                    // back to the bare name, and a failure there is caught below and yields null.
                    source = (DataSource) ic.lookup("java:comp/env/jdbc/ctpDataSource");
                } catch (Exception e) {
                    source = (DataSource) ic.lookup("jdbc/ctpDataSource");
                }
                return source.getConnection();
            } catch (Exception e) {
                LOGGER.error("获取数据库连接失败：" + e.getMessage());
                return null;
            }
        }
    }

    // 设置停用的插件ID
    private static Set<String> disabledPlugins = null;

    /**
     * 获取设置停用的插件ID
     */
    public static synchronized Set<String> getDisabledPlugins() {
        // The set is built on the first call only. Later calls get the same instance even if the
        // first query failed or returned nothing, so a changed database setting is not picked up
        // until the process restarts.
        if (disabledPlugins != null) return disabledPlugins;
        disabledPlugins = new HashSet<>();
        // Outside suit deploy mode no query is made and the cached set stays empty.
        if (!SystemEnvironment.isSuitDeployMode()) return disabledPlugins;
        // The query must run against the BASE data source, so the key is set before the connection
        // is taken and cleared in the finally block, or at once when no connection is obtained.
        CtpDynamicDataSource.setDataSourceKey(DataSourceName.BASE.getSource());
        Connection conn = getConnection();
        if (conn == null) CtpDynamicDataSource.clearDataSourceKey();
        if (conn != null) {
            JDBCAgent agent = new JDBCAgent(conn);
            try {
                agent.execute("SELECT CONFIG_VALUE FROM ctp_config WHERE CONFIG_CATEGORY='disabled_plugin' AND CONFIG_ITEM='disabled_ids'");
                List r = agent.resultSetToList();
                if (!r.isEmpty()) {
                    // Only the first row is read, and its value is split on commas with no
                    // trimming, so "a,b" gives {"a","b"} while "a, b" keeps the leading space in "
                    // b".
                    String disabledPluginStr = (String) ((Map) r.get(0)).get("config_value");
                    if (!Strings.isEmpty(disabledPluginStr)) {
                        for (String s : disabledPluginStr.split(",")) {
                            disabledPlugins.add(s);
                        }
                    }
                }
                LOGGER.info("设置停用的插件：" + Strings.escapeNULL(disabledPlugins, "无"));
            } catch (Throwable e) {
                // Any failure during the query is logged and swallowed, so callers get whatever
                // IDs were added before the failure.
                LOGGER.error(e.getLocalizedMessage(), e);
            } finally {
                agent.close();
                try {
                    conn.close();
                } catch (Exception e) {
                }
                CtpDynamicDataSource.clearDataSourceKey();
            }
        }
        return disabledPlugins;
    }
}
