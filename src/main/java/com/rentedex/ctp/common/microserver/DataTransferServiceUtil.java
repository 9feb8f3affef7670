/*
 * Holds, in static fields, the data-transfer service settings read from services_config.properties
 * under the configuration home, plus JDBC settings for a main and a slave database. A static
 * initializer reads the service settings, the URL getters read them again while that has not
 * succeeded, and saveToProperties writes the current public fields back to the same file. Database
 * settings load on the first call to getMainDBUrl, getSlaveDBUrl, initialize or loadDBVersion.
 * initialize runs classpath SQL scripts against the slave database and then reads the main version
 * before the slave version, because the slave step may copy the main one.
 */
package com.rentedex.ctp.common.microserver;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.util.TextEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * 数据迁移服务工具类
 *
 */
public class DataTransferServiceUtil {
    
    private static Log logger = LogFactory.getLog(DataTransferServiceUtil.class);

    /**
     * Resolved once at class load, so later changes to the configuration home are not seen.
     */
    private static String servicesConfigFilePath = AppContext.getCfgHome().getAbsolutePath() + File.separator + "base"
            + File.separator + "services_config.properties";
    /**
     * Becomes true only after a complete successful read; after a failure it stays false and each
     * URL getter retries the read.
     */
    private static boolean isLoaded = false;
    
    public static boolean isOpen = false;

    /**
     * Set by initialize; loadDBVersion(false) reads this value, so it must be filled first for the
     * slave to copy it.
     */
    public static String mainDBVersion = null;
    public static String slaveDBVersion = null;
    
    public static String ip;
    public static int port;
    public static String frequence;    //频率
    public static String startTime;    //起始时间
    public static String endTime;      //结束时间
    public static String dateBefore;
    
    private static String mainDBUrl;
    private static String mainDBUser;
    private static String mainDBPassword;
    private static String mainDBDirverClassName;
    
    private static String slaveDBUrl;
    private static String slaveDBUser;
    private static String slaveDBPassword;
    private static String slaveDBDirverClassName;
    private static boolean slaveDBIsOk = false;
    
    /**
     * Stays false when the file-path system property is absent, so every lazy caller tries to load
     * again.
     */
    private static boolean hasLoadDataSourceProperties = false;
    
    static{
        // Runs when the class is first used; if it fails, the fields keep their defaults (null, 0,
        // false).
        loadProperties();
    }
        
    /**
     * Synchronized so the lazy load happens under the class lock; the plain getters below neither
     * load nor lock.
     */
    public static synchronized String getMainDBUrl() {
    	if(!hasLoadDataSourceProperties)
    		loadDataSourceProperties();
        return mainDBUrl;
    }
    
    /**
     * Returns null until a method that triggers loadDataSourceProperties has run.
     */
    public static String getMainDBUser() {
        return mainDBUser;
    }

    public static String getMainDBPassword() {
        return mainDBPassword;
    }

    public static String getMainDBDirverClassName() {
        return mainDBDirverClassName;
    }
    
    public static synchronized String getSlaveDBUrl() {
    	if(!hasLoadDataSourceProperties)
    		loadDataSourceProperties();
        return slaveDBUrl;
    }
    
    public static String getSlaveDBUser() {
        return slaveDBUser;
    }

    public static String getSlaveDBPassword() {
        return slaveDBPassword;
    }

    public static String getSlaveDBDirverClassName() {
        return slaveDBDirverClassName;
    }
    
    /**
     * 分库是否启用（fk.enable=on）
     */
    public static boolean fkIsOk(){return slaveDBIsOk;}
    
    public static String getRequestUrl() {
        if (!isLoaded) {
            loadProperties();
        }
        return "http://"+ (ip.contains(":") ? "["+ip+"]" : ip) + ":" + port + "/rentedex/dataTransfer/updateConfig";
    }
    
    public static String getUpgradeRequestUrl() {
        if (!isLoaded) {
            loadProperties();
        }
        return "http://"+ (ip.contains(":") ? "["+ip+"]" : ip) + ":" + port + "/rentedex/dataTransfer/upgradeSlaveDB";
    }
    
    public static String getRequestVersionUrl() {
        if (!isLoaded) {
            loadProperties();
        }
        return "http://"+ (ip.contains(":") ? "["+ip+"]" : ip) + ":" + port + "/rentedex/dataTransfer/updateConfig";
    }
    
    /**
     * 保存数据迁移服务配置信息
     */
    public static boolean saveToProperties() {
        // Set to true only after store has finished writing.
        boolean success = false;
        Resource resource = new FileSystemResource(servicesConfigFilePath);
        try {
            // Loads the existing file first so keys not set here are kept; Properties rejects null
            // values, so a null field throws a NullPointerException that the IOException handler
            // does not catch.
            Properties props = PropertiesLoaderUtils.loadProperties(resource);
            props.setProperty("datatransfer.switch", isOpen?"on":"off");
            props.setProperty("datatransfer.service.ip", ip);
            props.setProperty("datatransfer.service.port", String.valueOf(port));
            props.setProperty("datatransfer.strategy.startTime", startTime);
            props.setProperty("datatransfer.strategy.endTime", endTime);
            props.setProperty("datatransfer.strategy.dateBefore", dateBefore);
            props.setProperty("datatransfer.strategy.frequence", frequence);
            // Replaces the whole file; store also writes the given comment and a timestamp header.
            try (FileOutputStream out = new FileOutputStream(resource.getFile())) {
                props.store(out, "ctp system user update config");
            }
            success=true;
        } catch (IOException e) {
            logger.error("保存数据迁移配置出错", e);
        }
        
        return success;
    }
    
    /**
     * 从properties文件中读取数据迁移配置信息
     */
    public static void loadProperties() {
        Resource resource = new FileSystemResource(servicesConfigFilePath);
        try {
            Properties props = PropertiesLoaderUtils.loadProperties(resource);
            // Any value other than exactly "on", including a missing key, turns the switch off.
            isOpen = "on".equals(props.getProperty("datatransfer.switch"));
            ip = props.getProperty("datatransfer.service.ip");
            // A missing or non-numeric port throws NumberFormatException, which is not caught
            // here, so isLoaded stays false.
            port = Integer.parseInt(props.getProperty("datatransfer.service.port"));
            startTime = props.getProperty("datatransfer.strategy.startTime");
            endTime = props.getProperty("datatransfer.strategy.endTime");
            dateBefore = props.getProperty("datatransfer.strategy.dateBefore");
            frequence = props.getProperty("datatransfer.strategy.frequence");
            isLoaded = true;
        } catch (IOException e) {
            logger.error("加载数据迁移配置出错", e);
        }
    }
    
    /**
     * 加载数据库连接信息
     */
    private static void loadDataSourceProperties() {
    	// The properties file path comes from a JVM system property; when it is absent, nothing is
    	// read.
    	String filepath = System.getProperty("A8.datasource.properies.filepath");
    	if(filepath == null)
    		return;
    	
        Properties props = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(filepath);
			props.load(in);
		} catch (Exception e) {
			// Any read failure is rethrown unchecked to the getter or method that triggered the
			// load.
			throw new RuntimeException(e);
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (Exception e) {
				}
		}

		mainDBUrl = props.getProperty("ctpDataSource.url");
        mainDBUser = props.getProperty("ctpDataSource.username");
        // The stored password is passed through TextEncoder.decode before use.
        mainDBPassword = TextEncoder.decode(props.getProperty("ctpDataSource.password"));
        mainDBDirverClassName = props.getProperty("ctpDataSource.driverClassName");
        
        // Slave settings come from SystemProperties, not from the file read above.
        slaveDBUrl = SystemProperties.getInstance().getProperty("fk.db.url");
        slaveDBUser = SystemProperties.getInstance().getProperty("fk.db.username");
        slaveDBPassword = TextEncoder.decode(SystemProperties.getInstance().getProperty("fk.db.password"));
        slaveDBDirverClassName = SystemProperties.getInstance().getProperty("fk.db.driverClassName");
        // A missing or empty driver class falls back to a fixed default driver class name.
        if(slaveDBDirverClassName == null || "".equals(slaveDBDirverClassName))
        	slaveDBDirverClassName = "oracle.jdbc.driver.OracleDriver";
        // Only the exact value "on" enables the slave database, as reported by fkIsOk.
        slaveDBIsOk = "on".equals(SystemProperties.getInstance().getProperty("fk.enable"));
        
        hasLoadDataSourceProperties = true;
    }
    
    /**
     * 初始化副库数据库
     */
    public static void initialize() {
    	if(!hasLoadDataSourceProperties)
    		loadDataSourceProperties();
    	
        Connection conn = null;
        try {
            Class.forName(slaveDBDirverClassName).newInstance();
            conn = DriverManager.getConnection(slaveDBUrl, slaveDBUser, slaveDBPassword);
            // The product name is upper-cased and any name containing "SQL SERVER" becomes
            // "SQLSERVER", giving a script name such as sql_fk/SQLSERVER_CREATE.SQL with no space.
            String databaseType = conn.getMetaData().getDatabaseProductName().toUpperCase();
            if(databaseType.contains("SQL SERVER"))
            	databaseType = "SQLSERVER";
            Resource createTalbeSqlRes = new ClassPathResource("sql_fk/"+databaseType+"_CREATE.SQL");
            Resource createIndexSqlRes = new ClassPathResource("sql_fk/"+databaseType+"_INDEX.SQL");
            ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
            // A failing statement is logged and skipped rather than aborting the remaining
            // statements.
            populator.setContinueOnError(true);
            populator.setSqlScriptEncoding("UTF-8");
            // The table script is added before the index script, so tables exist when the indexes
            // are created.
            populator.addScript(createTalbeSqlRes);
            populator.addScript(createIndexSqlRes);
            populator.populate(conn);
        } catch (SQLException e) {
        	logger.error(e.getLocalizedMessage(), e);
        } catch (Exception e) {
        	logger.error(e.getLocalizedMessage(), e);
        } finally {
            JdbcUtils.closeConnection(conn);
        }

        // Main runs first because loadDBVersion(false) reads mainDBVersion.
        mainDBVersion = loadDBVersion(true);
        slaveDBVersion = loadDBVersion(false);
    }
    
    /**
     * 读取主库/分库DBVersion
     */
    public static String loadDBVersion(boolean isMain) {
    	if(!hasLoadDataSourceProperties)
    		loadDataSourceProperties();
    	
        // Row 5003 of CTP_CONFIG holds the version string; only the first returned row is used.
        String sql = "select CONFIG_VALUE from CTP_CONFIG where ID = 5003";
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String version = null;
        try {
            Class.forName(isMain ? mainDBDirverClassName : slaveDBDirverClassName).newInstance();
            if(isMain)
            	conn = DriverManager.getConnection(mainDBUrl, mainDBUser, mainDBPassword);
            else
            	conn = DriverManager.getConnection(slaveDBUrl, slaveDBUser, slaveDBPassword);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            boolean hasRecord = false;
            if (rs.next()) {
                hasRecord = true;
                version = rs.getString(1);
            }else{
            	// When the slave has no row, it probes CTP_AFFAIR.SUMMARY_STATE; if that query
            	// fails, the slave is taken as "V6.1" and the row is inserted, otherwise version
            	// stays null.
            	if(!isMain){
            		try{
                		stmt.executeQuery("select count(SUMMARY_STATE) from CTP_AFFAIR");
                	}catch(Exception e){
                		logger.warn("分库版本为6.1，需要升级");
                		version = "V6.1";
                		stmt.execute("insert into CTP_CONFIG(ID,CONFIG_VALUE)values(5003,'V6.1')");
                	}
            	}
            }
            // A slave with no version takes the main version; hasRecord picks the statement, so a
            // row that exists with a null value is updated and a missing row is inserted.
            if(!isMain && version == null && mainDBVersion != null){
            	version = mainDBVersion;
            	logger.warn("分库初次安装，版本号设置为主库对应版本号");
            	String versionSql = hasRecord
            			? "update CTP_CONFIG set CONFIG_VALUE=? where ID=5003"
            			: "insert into CTP_CONFIG(ID,CONFIG_VALUE)values(5003,?)";
            	PreparedStatement pstmt = conn.prepareStatement(versionSql);
            	try {
            		pstmt.setString(1, String.valueOf(mainDBVersion));
            		pstmt.execute();
            	} finally {
            		JdbcUtils.closeStatement(pstmt);
            	}
            }
        } catch(SQLException e){
        	// An SQL failure on the slave still yields "V6.1"; on the main database it is only
        	// logged and null is returned.
        	if(!isMain){
            	version = "V6.1";
        		logger.warn("出现异常，分库版本号设置为6.1",e);
            } else {
            	logger.error(e.getLocalizedMessage(), e);
            }
        } catch (Exception e) {
        	logger.error(e.getLocalizedMessage(), e);
        } finally {
            // Resources are closed in reverse order of opening, and each close also runs after a
            // failure.
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeStatement(stmt);
            JdbcUtils.closeConnection(conn);
        }
        // Null when the main read fails, or when the slave has no version and the main version is
        // unknown.
        return version;
    }
}
