/*
 * At startup, opens one JDBC connection through JNDI and reads the database product name. It
 * normalizes the name and caches it, then runs SQL scripts stored as .properties files. The
 * scripts sit in startup/sql, startup/sql/runonce and, under each, a subdirectory named after the
 * current product edition key. Scripts whose names start with the database type run first, then
 * those starting with default_. Files in the runonce tree are deleted after they run, and so are
 * files meant for other databases. Files in startup/sql are kept. The connection is closed once
 * everything has run.
 */
package com.rentedex.ctp.startup;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.GlobalNames;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.IOUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.logging.log4j.util.Strings;

/**
 * 启动时执行/startup/sql及/startup/sql/runonce目录下的SQL脚本。
 */
public class StartupSQLTask implements StartupTask {
	private static Log logger = CtpLogFactory.getLog(StartupSQLTask.class);

	/**
	 * Container JNDI name; getConnection switches to jdbc/ctpDataSource when the system property
	 * ctp.mode.test is "true".
	 */
	private static final String DS_NAME = "java:comp/env/jdbc/ctpDataSource";

	/**
	 * Opened once by getConnection, shared by every script in run, and closed in run's finally
	 * block.
	 */
	private Connection connection = null;
	private String dbType = null;

	/**
	 * Read by deleteFile. run must set it before each runIt call, because the two trees use
	 * opposite values.
	 */
	private boolean deleteFile = true;

	@Override
	public void run() throws BusinessException {
		try {
			connection = getConnection();
			String databaseName = connection.getMetaData().getDatabaseProductName();
			dbType = databaseName;

			// Product names that start with "Microsoft SQL Server" or contain "sqlserver" in any
			// case both become "Microsoft SQL Server". Other names stay as the driver reports
			// them, for example "Oracle", which executeSql compares exactly. The result is the
			// prefix that script file names must carry.
			if(dbType.startsWith("Microsoft SQL Server")) {
				dbType = "Microsoft SQL Server";
			} else if(dbType.toLowerCase().indexOf("sqlserver") > -1){
				dbType = "Microsoft SQL Server";
			} else if(dbType.toLowerCase().contains("mariadb")) {
				// MariaDB speaks MySQL's SQL (JDBCAgent.getDBType names it mysql too)
				dbType = "MySQL";
			}
			logger.debug("startup:database type is " + dbType);
			// the database's name as the statistics' SQL builders read it (FormReportCfg, ReportDBUtils)
			AppContext.putCache(GlobalNames.CACHE_DATABASE_NAME_KEY, dbType);

			deleteFile = false;// /startup/sql目录下的文件执行后不删除
			runIt( AppContext.getCfgHome() + "/startup/sql/");

			deleteFile = true;// runonce目录下的文件执行后删除
			runIt( AppContext.getCfgHome() + "/startup/sql/runonce/");
		} catch (Throwable e) {
			logger.error(e.getLocalizedMessage(), e);
		} finally {
			closeConnection(connection);
		}
	}

	/**
	 * Runs the base directory first, then its edition subdirectory, for example startup/sql/
	 * followed by startup/sql/ plus the edition key and "/".
	 */
	private void runIt(String baseDir) {
		_run(baseDir);
		_run(baseDir + ProductEditionEnum.getCurrentProductEditionEnum().getKey() + "/");
	}

	private void _run(String baseDir) {
		File directory = new File(baseDir);
		if (!directory.exists()) {
			logger.debug("startup:" + "directory is not exist:" + directory.getAbsolutePath());
			return;
		}
		// Only names ending in .properties count as scripts; any other file is ignored and never
		// deleted.
		String[] fileNameArray = directory.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".properties");
			}
		});

		if (fileNameArray.length == 0) {
			logger.debug("startup:" + "directory is empty:" + directory.getAbsolutePath());
			return;
		}
		try {
			List<String> defaultSqlFiles = new ArrayList<String>();
			List<String> sqlFiles = new ArrayList<String>();
			// 先执行数据库定制语间，再执行所有数据库都使用的语句。
			for (String name : fileNameArray) {
				// For example, under MySQL the file MySQL_init.properties is queued and the file
				// Oracle_init.properties is deleted without running, but only while deleteFile is
				// on. Within each group the order follows File.list, which guarantees no order.
				if (name.startsWith("default_")) {
					defaultSqlFiles.add(name);
				} else {
					if (name.startsWith(dbType)) {
						sqlFiles.add(name);
					} else {
						deleteFile(baseDir + name);
					}
				}
			}
			for (String name : sqlFiles) {
				runonce(baseDir, name, connection);
			}
			for (String name : defaultSqlFiles) {
				runonce(baseDir, name, connection);
			}
		} catch (Throwable e) {
			logger.error(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * @param fileName
	 * @return 是否已删除；单元测试中不删除文件。
	 */
	private boolean deleteFile(String fileName) {
		// Returns false and keeps the file when the flag is off or ctp.mode.test is "true".
		if (!deleteFile) {
			return false;
		}
		if (isUnittest()) {
			return false;
		}
		logger.debug("startup:delete file:" + fileName);
		return (new File(fileName)).delete();
	}

	private void runonce(String baseDir, String name, Connection connection) {
		try {
			String fileName = baseDir + name;
			executeSql(fileName, connection);
			// Deletion follows execution even when single statements failed, since executeSql only
			// logs those. If creating the Statement throws, the method exits before this line and
			// the file stays.
			deleteFile(fileName);
		} catch (Throwable e) {
			logger.error(e.getLocalizedMessage(), e);
		}
	}

	private void executeSql(String fileName, Connection connection) throws Exception {

		logger.debug("startup:execute sql in " + fileName);
		String str = readTextFile(fileName);
		if (Strings.isBlank(str)) {
			return;
		}

		// Splits on a semicolon followed by optional whitespace and then LF or CRLF. For example,
		// "a;\nb; \r\nc" gives a, b and c. A semicolon in the middle of a line doesn't split.
		String[] sqls = str.split("(;\\s*\\r\\n)|(;\\s*\\n)");// 仅按行尾的分号拆分语句
		if (sqls.length < 1) {
			return;
		}
		Statement stmt = connection.createStatement();
		try {
			// Oracle sessions get fixed date and timestamp formats, so text dates in the form
			// YYYY-MM-DD HH24:MI:SS convert implicitly.
			if ("Oracle".equals(dbType)) {
				stmt.execute("ALTER SESSION SET NLS_DATE_FORMAT='YYYY-MM-DD HH24:MI:SS'");
				stmt.execute("ALTER SESSION SET NLS_TIMESTAMP_FORMAT='YYYY-MM-DD HH24:MI:SS.FF'");
			}

			for (String sql : sqls) {
				// The "--" test looks at the untrimmed piece, so it covers everything up to the
				// next split point.
				if (sql.trim().isEmpty() || sql.startsWith("--")) {
					continue;//空语句或注释行跳过
				}
				sql = sql.trim();
				// The last piece keeps its semicolon when no line break follows it in the file, so
				// the semicolon is removed here.
				if(sql.endsWith(";"))
				{
					sql = sql.substring(0, sql.length()-1);//去除结尾;避免报错
				}
				logger.debug("startup:execute:" + sql);
				try {
					// A failing statement, such as creating a table that already exists, is logged
					// as a warning and the next statement still runs.
					stmt.execute(sql);
				} catch (Exception e) {
					logger.warn(e.getLocalizedMessage());
				}
			}
		} finally {
			stmt.close();
		}
	}

	/**
	 * Returns an empty string when the file is missing or unreadable; executeSql treats that as
	 * blank and runs nothing.
	 */
	private String readTextFile(String fileName) {
		String str = "";
		InputStream input = null;
		try {
			File file = new File(fileName);
			if (file.exists()) {
				input = new FileInputStream(file);
				str = IOUtility.toString(input, "UTF-8");
			}
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
		} finally {
			IOUtils.closeQuietly(input);
		}
		return str;
	}

	/**
	 * Returns the already open connection, so every script in one run shares it.
	 */
	private Connection getConnection() throws NamingException, SQLException {
		if(connection!=null){
			return connection;
		}
		Context ctx = new InitialContext();
		String dsName = DS_NAME;
		if (isUnittest()) {
			dsName = "jdbc/ctpDataSource";
		}
		DataSource ds = (DataSource) ctx.lookup(dsName);
		connection = ds.getConnection();
		return connection;
	}


	private boolean isUnittest() {
		return "true".equals(System.getProperty("ctp.mode.test"));
	}

	/**
	 * Close errors are ignored, because this runs in run's finally block after all scripts.
	 */
	private void closeConnection(Connection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
			}
		}
	}
}
