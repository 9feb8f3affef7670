/*
 * Keeps the data-transfer settings in static fields and builds the HTTP endpoints of the remote
 * transfer service from them. The settings are read from services_config.properties under the
 * config home when the class loads, and saveToProperties writes them back. Main and slave ("fk")
 * database connection settings are loaded lazily on first need. initialize creates the slave
 * schema from classpath SQL scripts, then reads the version row (CTP_CONFIG ID 5003) from both
 * databases. The main version must be read first, because a slave without a version is given the
 * main one.
 */
package com.rentedex.ctp.common.microserver;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.datasource.util.DataSourceUtil;
import com.rentedex.ctp.util.PwdCoder;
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

public class DataTransferServiceUtil {
	
	private static Log logger = LogFactory.getLog(DataTransferServiceUtil.class);

	/**
	 * Fixed once, at class load, as <cfgHome>/base/services_config.properties; loadProperties and
	 * saveToProperties both use this path.
	 */
	private static String servicesConfigFilePath = AppContext.getCfgHome().getAbsolutePath() + File.separator + "base" + File.separator + "services_config.properties";

	/**
	 * Set only when loadProperties finishes without an IOException; while it is false, the URL
	 * getters try loading again.
	 */
	private static boolean isLoaded = false;

	public static boolean isOpen = false;
	
	/**
	 * Filled by initialize; loadDBVersion(false) copies this value into a slave that has no
	 * version, so it must be set before the slave is read.
	 */
	public static String mainDBVersion = null;
	
	public static String slaveDBVersion = null;

	public static String ip;

	public static int port;

	public static String frequence;

	public static String startTime;

	public static String endTime;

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
	 * Stays false when the datasource system property is absent, so every lazy getter tries
	 * loading again on each call.
	 */
	private static boolean hasLoadDataSourceProperties = false;
	
	static {
		loadProperties();
	}
	
	/**
	 * Synchronized lazy load; the user, password and driver getters do not load and return null
	 * until this, getSlaveDBUrl, initialize or loadDBVersion has run.
	 */
	public static synchronized String getMainDBUrl() {
		if(!hasLoadDataSourceProperties){
			loadDataSourceProperties();
		}
		return mainDBUrl;
	}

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
		if(!hasLoadDataSourceProperties){
			loadDataSourceProperties();
		}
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
	 * Reports the fk.enable switch ("on" means true); it is false until the data source properties
	 * have been loaded.
	 */
	public static boolean fkIsOk() {
		return slaveDBIsOk;
	}

	public static String getRequestUrl() {
		if (!isLoaded) {
			loadProperties();
		}
		// An ip containing ':' (an IPv6 literal) is wrapped in brackets so the following ":port"
		// still parses as the port.
		return "http://" + (ip.contains(":") ? ("[" + ip + "]") : ip) + ":" + port + SystemEnvironment.getContextPath()
				+ "/dataTransfer/updateConfig";
	}
	
	public static String getUpgradeRequestUrl() {
		if (!isLoaded) {
			loadProperties();
		}
		return "http://" + (ip.contains(":") ? ("[" + ip + "]") : ip) + ":" + port + SystemEnvironment.getContextPath()
				+ "/dataTransfer/upgradeSlaveDB";
	}
	
	public static String getRequestVersionUrl() {
		if (!isLoaded) {
			loadProperties();
		}
		// Builds the same /dataTransfer/updateConfig path as getRequestUrl.
		return "http://" + (ip.contains(":") ? ("[" + ip + "]") : ip) + ":" + port + SystemEnvironment.getContextPath()
				+ "/dataTransfer/updateConfig";
	}

	/**
	 * The file is read first and only the seven data-transfer keys are overwritten, so other keys
	 * in it survive the rewrite. Properties rejects null values, so ip and the strategy strings
	 * must be non-null. Returns false only on an IOException.
	 */
	public static boolean saveToProperties() {
		boolean success = false;
		Resource resource = new FileSystemResource(servicesConfigFilePath);
		try {
			Properties props = PropertiesLoaderUtils.loadProperties(resource);
			props.setProperty("datatransfer.switch", (isOpen ? "on" : "off"));
			props.setProperty("datatransfer.service.ip", ip);
			props.setProperty("datatransfer.service.port", String.valueOf(port));
			props.setProperty("datatransfer.strategy.startTime", startTime);
			props.setProperty("datatransfer.strategy.endTime", endTime);
			props.setProperty("datatransfer.strategy.dateBefore", dateBefore);
			props.setProperty("datatransfer.strategy.frequence", frequence);
			// Replaces the whole file; Properties.store writes the given comment and a timestamp
			// header line before the entries.
			FileOutputStream out = new FileOutputStream(resource.getFile());
			try {
				props.store(out, "ctp system user update config");
			} finally {
				out.close();
			}
			success = true;
		} catch (IOException e) {
			logger.error("保存数据迁移配置出错", e);
		}
		return success;
	}

	public static void loadProperties() {
		Resource resource = new FileSystemResource(servicesConfigFilePath);
		try {
			Properties props = PropertiesLoaderUtils.loadProperties(resource);
			// Only the exact value "on" opens the switch; a missing key or any other value leaves
			// it closed.
			isOpen = "on".equals(props.getProperty("datatransfer.switch"));
			ip = props.getProperty("datatransfer.service.ip");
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
	 * The main database settings come from the file named by a system property, and its password
	 * is decoded with a key file located from that path. The slave settings come from
	 * SystemProperties. A read failure is rethrown as a RuntimeException, and in that case the
	 * loaded flag stays false.
	 */
	private static void loadDataSourceProperties(){
		String filepath = System.getProperty("A8.datasource.properies.filepath");
		if(filepath == null){
			return;
		}
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(filepath);
			props.load(in);

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e1) {
				}

			}

		}
		
		mainDBUrl = props.getProperty("ctpDataSource.url");
		mainDBUser = props.getProperty("ctpDataSource.username");
		String keyFilePath = DataSourceUtil.getKeyFilePath(filepath);		
		mainDBPassword = PwdCoder.decode(props.getProperty("ctpDataSource.password"), keyFilePath);
		mainDBDirverClassName = props.getProperty("ctpDataSource.driverClassName");
		
		slaveDBUrl = SystemProperties.getInstance().getProperty("fk.db.url");
		slaveDBUser = SystemProperties.getInstance().getProperty("fk.db.username");
		slaveDBPassword = TextEncoder.decode(SystemProperties.getInstance().getProperty("fk.db.password"));
		slaveDBDirverClassName = SystemProperties.getInstance().getProperty("fk.db.driverClassName");
		// A missing or blank slave driver falls back to the Oracle JDBC driver class.
		if(slaveDBDirverClassName==null||"".equals(slaveDBDirverClassName)){
			slaveDBDirverClassName = "oracle.jdbc.driver.OracleDriver";
		}
		slaveDBIsOk = "on".equals(SystemProperties.getInstance().getProperty("fk.enable"));
		hasLoadDataSourceProperties = true;
	}
	
	/**
	 * Errors while creating the schema are logged and not rethrown, so the version lookups below
	 * still run.
	 */
	public static void initialize(){
		if(!hasLoadDataSourceProperties){
			loadDataSourceProperties();
		}
		Connection conn = null;
		try {
			Class.forName(slaveDBDirverClassName).newInstance();
			conn = DriverManager.getConnection(slaveDBUrl, slaveDBUser, slaveDBPassword);
			// Worked example: "Microsoft SQL Server" becomes "MICROSOFT SQL SERVER", then
			// "SQLSERVER", which selects sql_fk/SQLSERVER_CREATE.SQL and
			// sql_fk/SQLSERVER_INDEX.SQL. "Oracle" selects sql_fk/ORACLE_CREATE.SQL.
			String databaseType = conn.getMetaData().getDatabaseProductName().toUpperCase();
			//兼容SQL SERVER的产品名
			if(databaseType.contains("SQL SERVER")){
				databaseType = "SQLSERVER";
			}
			Resource createTalbeSqlRes = new ClassPathResource("sql_fk/" + databaseType + "_CREATE.SQL");
			Resource createIndexSqlRes = new ClassPathResource("sql_fk/" + databaseType + "_INDEX.SQL");
			ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
			// Continuing on error lets the scripts run again on a schema that already exists,
			// where CREATE statements fail; the table script runs before the index script.
			populator.setContinueOnError(true);
			populator.setSqlScriptEncoding("UTF-8");
			populator.addScript(createTalbeSqlRes);
			populator.addScript(createIndexSqlRes);
			populator.populate(conn);
		} catch(SQLException e){
			logger.error(e.getLocalizedMessage(), e);
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
		} finally{
			JdbcUtils.closeConnection(conn);
		}
		// The main version is read first because the slave lookup may copy mainDBVersion.
		mainDBVersion = loadDBVersion(true);
		slaveDBVersion = loadDBVersion(false);
	}
	
	/**
	 * For the main database, returns CONFIG_VALUE of row 5003, or null. For the slave, a missing
	 * row leads to a probe. If the probe fails, "V6.1" is recorded. Otherwise mainDBVersion is
	 * written into the row. An SQLException on the slave yields "V6.1". Errors on the main side
	 * leave the result null or at the value already read.
	 */
	public static String loadDBVersion(boolean isMain){
		if(!hasLoadDataSourceProperties){
			loadDataSourceProperties();
		}
		String sql = "select CONFIG_VALUE from CTP_CONFIG where ID = 5003";
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String version = null;
		
		try {
			Class.forName(isMain ? mainDBDirverClassName : slaveDBDirverClassName).newInstance();
			if(isMain){
				conn = DriverManager.getConnection(mainDBUrl, mainDBUser, mainDBPassword);
			} else {
				conn = DriverManager.getConnection(slaveDBUrl, slaveDBUser, slaveDBPassword);
			}
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			// Tells a row whose value is null (which is updated below) apart from a missing row
			// (which is inserted).
			boolean hasRecord = false;
			if(rs.next()){
				hasRecord = true;
				version = rs.getString(1);
			} else if(!isMain){
				//这段代码主要用来做版本号为6.1的分库兼容
				try {
					// The slave is treated as a V6.1 schema when CTP_AFFAIR has no usable
					// SUMMARY_STATE column; the insert then stores "V6.1" so later calls find the
					// row.
					stmt.executeQuery("select count(SUMMARY_STATE) from CTP_AFFAIR");
				} catch(Exception e){
					logger.warn("分库版本为6.1，需要升级");
					version = "V6.1";
					stmt.execute("insert into CTP_CONFIG(ID,CONFIG_VALUE)values(5003,'V6.1')");
				}
			}
			
			// Reached on the slave when there is no row and the probe succeeded, or when the row's
			// value is null. If mainDBVersion is still null, null is written.
			if(!isMain && version == null) {
				version = mainDBVersion;
				logger.warn("分库初次安装，版本号设置为主库对应版本号");
				PreparedStatement pstmt;
				if(hasRecord){
					pstmt = conn.prepareStatement("update CTP_CONFIG set CONFIG_VALUE=? where ID=5003");
				} else {
					pstmt = conn.prepareStatement("insert into CTP_CONFIG(ID,CONFIG_VALUE)values(5003,?)");
				}
				try {
					pstmt.setString(1, mainDBVersion);
					pstmt.execute();
				} finally {
					JdbcUtils.closeStatement(pstmt);
				}
			}
		} catch(SQLException e){
			// On the main database an SQLException is not logged, and version keeps whatever was
			// read before the failure.
			if(!isMain){
				version = "V6.1";
				logger.warn("出现异常，分库版本号设置为6.1", e);
			} 
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			
		} finally{
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(stmt);
			JdbcUtils.closeConnection(conn);
		}
		return version;
	}
}
