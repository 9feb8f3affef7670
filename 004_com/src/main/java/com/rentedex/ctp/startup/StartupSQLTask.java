/*
 * Runs SQL scripts at startup against the container data source. run looks up one JNDI connection,
 * reduces the database product name to a type prefix, then processes startup/sql under the config
 * home, keeping its files, and startup/sql/runonce, deleting each file after it runs and deleting
 * scripts meant for other databases. Each directory is processed first as is and then in a
 * subfolder named by the current product edition key. Failures are logged rather than thrown, so
 * startup continues.
 */
package com.rentedex.ctp.startup;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * START UP SQL TASK.
 *
 */
public class StartupSQLTask implements StartupTask {
	private static Log logger = LogFactory.getLog(StartupSQLTask.class);
	private static final String DS_NAME = "java:comp/env/jdbc/ctpDataSource";
	private Connection connection =null;
	private String dbType =null;
	private boolean deleteFile=true;

	/**
	 * RUN!
	 */
	public void run() throws BusinessException {
		try {
		    connection=getConnection();
		    String databaseName= connection.getMetaData().getDatabaseProductName();
		    dbType = databaseName;
			// A product name beginning with Microsoft SQL Server, or containing sqlserver in any
			// case, becomes the single prefix Microsoft SQL Server, which script file names are
			// matched against.
			if(databaseName.startsWith("Microsoft SQL Server")){
				dbType = "Microsoft SQL Server";
			}
			else if(databaseName.toLowerCase().indexOf("sqlserver")>-1){
			    dbType= "Microsoft SQL Server";
			}
			logger.debug("startup:database type is "+dbType);
			// The deleteFile flag is read by deleteFile during each directory pass, so it must be
			// set before the matching runIt call.
			deleteFile=false;
			runIt(AppContext.getCfgHome() + "/startup/sql/");
			deleteFile=true;
			runIt(AppContext.getCfgHome() + "/startup/sql/runonce/");
		}
		catch (Throwable e) {
			logger.error(e.getLocalizedMessage(), e);
		}
		finally{
		    closeConnection(connection);
		}
	}

	private void runIt(String baseDir){
	    _run(baseDir);
	    _run(baseDir+ProductEditionEnum.getCurrentProductEditionEnum().getKey()+"/");
	}
	private void _run(String baseDir) {
		File directory = new File(baseDir);
		if (!directory.exists()){
			logger.debug("startup:directory is not exist:"+directory.getAbsolutePath());
			return;
		}
		String[] fileNameArray = directory.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".properties");
			}
		});

		if (fileNameArray.length == 0){
			logger.debug("startup:directory is empty:"+directory.getAbsolutePath());
			return;
		}

		try {
		    List<String> defaultSqlFiles = new ArrayList<String>();
			List<String> sqlFiles = new ArrayList<String>();
			// Files prefixed default_ run for every database; files prefixed by dbType, such as
			// Oracle_init.properties when dbType is Oracle, run before them; any other file is
			// deleted, but only while deleteFile is true.
			for (String name : fileNameArray) {
				if(name.startsWith("default_")){
				    defaultSqlFiles.add(name);
				}
				else if(name.startsWith(dbType)){
					sqlFiles.add(name);
				}
				else{
				    deleteFile(baseDir+name);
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
	private boolean deleteFile(String fileName){
	    if(!this.deleteFile){
	        return false;
	    }
	    logger.debug("startup:delete file:"+fileName);
	    return new File(fileName).delete();
	}
	private void runonce(String baseDir, String name, Connection connection){
        try {
            String fileName = baseDir + name;
            executeSql(fileName, connection);
            deleteFile(fileName);
        } catch (Throwable e) {
            logger.error(e.getLocalizedMessage(), e);
        }
    }
	private void executeSql(String fileName , Connection connection) throws Exception{
	    logger.debug("startup:execute sql in "+fileName);
		String str = StartupTaskManager.readTextFile(fileName);
		// Each line is one statement: lines are trimmed, blank lines and lines starting with --
		// are skipped, and one trailing semicolon is removed, so a statement cannot span lines.
		String[] sqls = str.split("\n");
		Statement stmt = connection.createStatement();
		try {
		if("Oracle".equals(dbType)) {
		    // Sets Oracle session date and timestamp formats so date values written in scripts as
		    // text are parsed in that fixed layout.
		    stmt.execute("ALTER SESSION SET NLS_DATE_FORMAT='YYYY-MM-DD HH24:MI:SS'");
            stmt.execute("ALTER SESSION SET NLS_TIMESTAMP_FORMAT='YYYY-MM-DD HH24:MI:SS.FF'");
        }
		for(String sql:sqls) {
		    String s = sql.trim();
			if(s.isEmpty()||s.startsWith("--")) {
				continue;
			}
			if(s.endsWith(";")) {
				s=s.substring(0, s.length()-1);
			}
			logger.debug("startup:execute:"+s);
			// A failing statement is logged and the rest still run, so runonce deletes the file
			// even when some statements failed.
			try {
				stmt.execute(s);
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage(), e);
			}
		}
		} finally {
			stmt.close();
		}
	}

	private Connection getConnection() throws NamingException, SQLException {
	    if(connection!=null){
	        return connection;
	    }
		Context ctx = new InitialContext();
		DataSource ds = (DataSource) ctx.lookup(DS_NAME);
		connection= ds.getConnection();
		return connection;
	}

	private void closeConnection(Connection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
			}
		}
	}

}
