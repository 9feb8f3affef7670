/*
 * Runs upgrade SQL scripts from folders under the config home at startup, over one JDBC connection
 * that run opens first, keeps in a field for every helper, and closes last. run works out a
 * database type and may run an extra xc folder picked by product line and a menu name. Unless the
 * build id is already in the upgrade record row, it then runs the startup/sql and runonce folders
 * and appends the build to that record. runIt and _run order each folder's scripts by type and
 * pass them to executeSql.
 */
package com.rentedex.ctp.startup;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.IOUtility;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;

/**
 * 启动时执行 cfgHome/startup/sql 下的升级 sql
 */
public class StartupSQLTask {
	
    private static Log logger = CtpLogFactory.getLog(StartupSQLTask.class);
	/**
	 * Set at the start of run and closed in its finally block; the query and script helpers all
	 * read it, so they work only while run is in progress.
	 */
	private Connection connection = null;
	/**
	 * 数据库类型（数据库产品名，或 SqlServer、DM、Kingbase、OSCAR）
	 */
	private String dbType = null;
	/**
	 * When false, deleteFile keeps scripts after they run; run sets it false before each runIt
	 * call.
	 */
	private boolean deleteFile = true;
	
	public void run() {
		try{
			
			connection = getConnection();	
	
			String databaseName = connection.getMetaData().getDatabaseProductName();
			
			String dialect = SystemProperties.getInstance().getProperty("db.hibernateDialect");
			
			// Falls back to the raw product name, so for example "Oracle" is kept as is, which
			// executeSql compares for its session settings, while "Microsoft SQL Server" becomes
			// "SqlServer". The dialect property lets DM, Kingbase and OSCAR be chosen even when
			// the product name does not match.
			dbType = databaseName;
			if(databaseName.startsWith("Microsoft SQL Server") || databaseName.toLowerCase().indexOf("sqlserver") > -1)
				dbType = "SqlServer";
			else if(databaseName.startsWith("DM ") || "org.hibernate.dialect.DmDialect".equals(dialect))
				dbType = "DM";
			else if(databaseName.startsWith("Kingbase") || "org.hibernate.dialect.Kingbase8Dialect".equals(dialect))
				dbType = "Kingbase";
			else if(databaseName.toUpperCase().startsWith("OSCAR") || "org.hibernate.dialect.OscarDialect".equals(dialect))
				dbType = "OSCAR";

			logger.debug("startup:database type is " + dbType);

			// Only the two listed product line values map to a script folder; any other value
			// leaves productLineDir empty and the xc step is skipped.
			Class<?> clz = MclclzUtil.ioiekc("com.rentedex.ctp.product.ProductInfo");
			String productLine = (String)MclclzUtil.invoke(clz, "getProductLine", null, null, null);
			String productLineDir = "";
			if("A8NV5".equalsIgnoreCase(productLine)) {
				productLineDir = "A8";
			} else if("G6NV5".equalsIgnoreCase(productLine)) {
				productLineDir = "G6";
			}
			
			if(Strings.isNotBlank(productLineDir)) {
				String aboutProduct = getAboutProduct();
				// The xc scripts run only when getAboutProduct returns the key built from the
				// folder name, and they run on every start, apart from the build-record check.
				if(("system.menuname.About" + productLineDir).equals(aboutProduct)) {
					logger.info(String.format("database is %S,dog is %S-N,run xc sql...",productLineDir,productLineDir));
					deleteFile = false;
					runIt(AppContext.getCfgHome() + "/startup/sql/xc/"+productLineDir+"/");
					logger.info(String.format("database is %S,dog is %S-N,run xc sql finish...",productLineDir,productLineDir));
				}
			}
			
			//如果已经执行过 记录版本信息  就不执行
			String buildId = String.format("B%s.%s.CTP%s",Datetimes.format(SystemEnvironment.getProductBuildDate(), "yyMMdd"),
					SystemEnvironment.getProductBuildVersion(),SystemEnvironment.getCtpProductBuildVersion());
			// The build id is B, the build date as yyMMdd, a dot, the product build version, then
			// .CTP and the CTP version; it is matched by plain substring search of the stored
			// JSON, so a blank record makes the scripts run.
			String sqlUpdateRecord = getProductRecord();
			if(!Strings.isBlank(sqlUpdateRecord) && sqlUpdateRecord.contains(buildId)){
				logger.info("已存在build信息 跳过升级sql");
			}
			else{
				//cfgHome/startup/sql
				deleteFile = false;
				runIt(AppContext.getCfgHome() + "/startup/sql/");

				//cfgHome/startup/sql/runonce
				deleteFile = false;
				runIt(AppContext.getCfgHome() + "/startup/sql/runonce/");
				
				//记录已经执行过版本信息
				List<Map<String, String>> listUpdate = new ArrayList<Map<String,String>>();
				if(Strings.isNotBlank(sqlUpdateRecord)){
					try {
						// If parsing fails the list stays empty, so the stored history is replaced
						// by only the new entry.
						listUpdate = (List<Map<String, String>>) JSONUtil.parseJSONString(sqlUpdateRecord);
					} catch (Exception e) {
						logger.error("sqlUpdateRecord 转换失败", e);
					}
				}
				Map<String, String> updateInfo = new HashMap<String, String>();
				updateInfo.put("updateTime", Datetimes.formatDate(new Date()));
				updateInfo.put("updateVer", buildId);
				listUpdate.add(updateInfo);
				PreparedStatement stmt = null;
				try {
					// Writes the same ctp_config row getProductRecord reads; if that row does not
					// exist nothing is stored and the scripts run again on the next start.
					String sql = "update ctp_config set EXT_CONFIG_VALUE = ? where ID = 5003";
					stmt = connection.prepareStatement(sql);
					stmt.setString(1, JSONUtil.toJSONString(listUpdate));
					stmt.execute();
				} catch (Exception e) {
					logger.error("", e);
				} finally{
					if(stmt!=null){
						stmt.close();
					}
				}
			}
			
		}catch (Throwable e) {
			// Any failure, including getting the connection, is logged rather than thrown, so
			// startup goes on.
			logger.error(e.getLocalizedMessage(), e);
		}finally {
			closeConnection();
		}
	}
	
	/**
	 * Returns the name of one fixed priv_menu row, or an empty string when the row is missing or
	 * the query fails, which makes the xc check in run false.
	 */
	private String getAboutProduct() throws SQLException{
		String about = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select cc.ID as id,cc.NAME as name from priv_menu cc where ID = -5810051334704771402";
			stmt = connection.prepareStatement(sql);
			rs = stmt.executeQuery();
			if(rs.next()){
				about = rs.getString("name");
			}
		} catch (Exception e) {
			logger.error("", e);
		} finally{
			if(rs!=null){
				rs.close();
			}
			if(stmt!=null){
				stmt.close();
			}
		}
		return about;
	}
	
	/**
	 * 获取已经升级的记录
	 */
	private String getProductRecord() throws SQLException{
		// Stays empty when the row is missing or the query fails, and run then treats the build as
		// not yet recorded.
		String sqlUpdateRecord = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select cc.ID as id,cc.EXT_CONFIG_VALUE as extvalue from ctp_config cc where ID = 5003";
			stmt = connection.prepareStatement(sql);
			rs = stmt.executeQuery();
			if(rs.next()){
				sqlUpdateRecord = rs.getString("extvalue");
			}
		} catch (Exception e) {
			logger.error("", e);
		} finally{
			if(rs!=null){
				rs.close();
			}
			if(stmt!=null){
				stmt.close();
			}
		}
		return sqlUpdateRecord;
	}
	
    /**
     * Picks scripts by the history version from getHistoryData: with history V8.0SP2 and dbType
     * Oracle it runs Oracle_V8.0SP2.sql during the scan and Default_V8.0SP2.sql after it, names
     * matched ignoring case. Every plain file in the folder is then deleted, run or not.
     */
    private void runUpdateBeta(String baseDir) {

    	CtpLocalFile directory = new CtpLocalFile(baseDir);
    	CtpLocalFile[] array = directory.listFiles();
        if(ArrayUtils.isNotEmpty(array)) {
        	String[] history = getHistoryData();
            if(ArrayUtils.isNotEmpty(history)) {
                String defaultSQL = String.format("Default_%s.sql", history[0]);
                String dbTypeSQL = String.format("%s_%s.sql", dbType, history[0]);
                CtpLocalFile defaultFile = null;
                for (CtpLocalFile item: array) {
                	if(item.isFile()) {
                		if(defaultSQL.equalsIgnoreCase(item.getName())) {
                            defaultFile = item;
                        } else if(dbTypeSQL.equalsIgnoreCase(item.getName())) {
                            try{
                            	String fileName = item.getAbsolutePath();
                                logger.info("runUpdateBeta file:" + fileName);
                                executeSql(fileName,connection);
                            }catch (Throwable e) {
                                logger.error(e.getLocalizedMessage(), e);
                            }
                        }
                	}
                }
                if(null != defaultFile) {
                    try{
                    	String fileName = defaultFile.getAbsolutePath();
                        logger.info("runUpdateBeta file:" + fileName);
                        executeSql(fileName,connection);
                    }catch (Throwable e) {
                        logger.error(e.getLocalizedMessage(), e);
                    }
                }
            }
            for (CtpLocalFile item: array) {
            	if(item.isFile()) {
                    item.delete();
                }
            }
        }
    }

    /**
     * Reads four install keys from RELEASE.properties and returns the history version and date
     * only when the current and history versions are equal but their dates differ; otherwise, or
     * if the file is missing, it returns null. A V8.0 history on either listed date counts as
     * V8.0SP2.
     */
    private String[] getHistoryData() {
        String release = SystemEnvironment.getBaseFolder() + "/RELEASE.properties";
        CtpLocalFile file = new CtpLocalFile(release);
        if(file.exists()) {
            String curVersion = null, curDate = null, historyVersion = null, historyDate = null;
            try {
                String line = null;
                @SuppressWarnings("resource")
                Scanner scan = new Scanner(file);
                while(scan.hasNext()) {
                    line = scan.nextLine().trim();
                    if(line.startsWith("rentedex_ctp_install_beta_version")) {
                        curVersion = getValue(line);
                    }else if(line.startsWith("rentedex_ctp_install_beta_install_date")) {
                        curDate = getValue(line);
                    }else if(line.startsWith("rentedex_ctp_install_beta_history_version")) {
                        historyVersion = getValue(line);
                    }else if(line.startsWith("rentedex_ctp_install_beta_history_date")) {
                        historyDate = getValue(line);
                    }
                }
                scan.close();
            } catch (Exception e) {
                logger.error("", e);
            }
            if(Strings.isNotBlank(curDate) && Strings.isNotBlank(historyDate)) {
                if("V8.0".equals(historyVersion) && ("2020-12-29".equals(historyDate) || "2020-12-28".equals(historyDate))) {
                    historyVersion = "V8.0SP2";
                }
                //如果是同一个版本， 历史版本日期和现版本日期不能相同
                if(curVersion.equalsIgnoreCase(historyVersion) && (!curDate.equalsIgnoreCase(historyDate))) {
                    return new String[] {historyVersion, historyDate};
                }
            }
        }
        return null;
    }

    /**
     * "key = V8.0" gives "V8.0"; a line with no '=' or with two, as in "a=b=c", gives null.
     */
    private String getValue(String line) {
        String value = null;
        String[] strs = line.split("=");
        if(strs.length == 2) {
            value = strs[1].trim();
        }
        return value;
    }
	
	/**
	 * Runs the folder itself, then its subfolder named by the current product edition key.
	 */
	private void runIt(String baseDir) {
        //Default
        _run(baseDir);
        //Edition
        _run(baseDir + ProductEditionEnum.getCurrentProductEditionEnum().getKey() + "/");
	}
	
	/**
	 * Only .properties files are scripts. With dbType SqlServer, SqlServer_x.properties runs
	 * first, default_x.properties after, and Oracle_x.properties goes to deleteFile without
	 * running; the prefix checks are case-sensitive.
	 */
	private void _run(String baseDir) {
		CtpLocalFile d = new CtpLocalFile(baseDir);
		if(!d.exists()) {
			logger.debug("startup:directory is not exist:" + d.getAbsolutePath());
			return;
		}
		
		String[] fileNameArray = d.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".properties");
			}
		});
		
		if(fileNameArray.length == 0) {
			logger.debug("startup:directory is empty:" + d.getAbsolutePath());
			return;
		}
		
		try {
		    List<String> defaultSqlFiles = new ArrayList<String>(), sqlFiles = new ArrayList<String>();
		    for(String name : fileNameArray) {
		        if(name.startsWith("default_")) {
                    defaultSqlFiles.add(name);
		        }else if(name.startsWith(dbType)) {
		            sqlFiles.add(name);
		        }else {
		            deleteFile(baseDir + name);
		        }
		    }
		    //先执行与数据库类型对应的 sql
			for(String name : sqlFiles) {
				runonce(baseDir, name, connection);
			}
			//default 的 sql 最后执行
			for(String name : defaultSqlFiles) {
                runonce(baseDir, name, connection);
            }
		}catch (Throwable e) {
			logger.error(e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Deletes only when the flag is true and the ctp.mode.test system property is not "true",
	 * returning whether a file was removed.
	 */
	private boolean deleteFile(String fileName) {
		if(!deleteFile) {
			return false;
		}
		if(isUnittest()) {
			return false;
		}
		logger.info("startup:delete file:" + fileName);
		return new CtpLocalFile(fileName).delete();
	}
	
	/**
	 * Errors are logged here so the caller's loop moves on; the file is deleted only if executeSql
	 * did not throw.
	 */
	private void runonce(String baseDir, String name, Connection connection){
		try{
			String fileName = baseDir + name;
			executeSql(fileName,connection);
			//执行完之后删除执行文件
			deleteFile(fileName);
		}catch (Throwable e) {
			logger.error(e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Splits at a semicolon followed by optional whitespace and an LF or CRLF, so "A;\r\nB;" gives
	 * "A" and "B;", whose last semicolon is cut below; a semicolon inside a line does not split.
	 */
	private void executeSql(String fileName, Connection connection) throws Exception {
		logger.info("startup : execute runonce sql in " + fileName);
		String text = readTextFile(fileName);
		if(Strings.isBlank(text)) {
			return;
		}
		String[] sqls = text.split("(;\\s*\\r\\n)|(;\\s*\\n)");
		if (sqls.length < 1){
			return;
		}
		Statement stmt = connection.createStatement();
		try {
		    //Oracle处理时间格式错误的问题
	        if("Oracle".equals(dbType)) {
	            stmt.execute("ALTER SESSION SET NLS_DATE_FORMAT='YYYY-MM-DD HH24:MI:SS'");
	            stmt.execute("ALTER SESSION SET NLS_TIMESTAMP_FORMAT='YYYY-MM-DD HH24:MI:SS.FF'");
	        }
	        // These counts include chunks later skipped as empty or comment-only.
	        logger.info(String.format("About to run %s SQL...",sqls.length));
			for (String sql : sqls) {
				String s = sql.trim();
				// Leading "--" comment lines are dropped, so a statement after them still runs. A
				// chunk made only of comment lines is skipped.
				while(s.startsWith("--")) {
					int nl = s.indexOf('\n');
					s = nl < 0 ? "" : s.substring(nl + 1).trim();
				}
				if(s.isEmpty()) {
					continue;
				}
				if (s.endsWith(";")) {
					s = s.substring(0, s.length() - 1);
				}
				logger.debug("startup:execute:" + s);
				try {
					stmt.execute(s);
				} catch (Exception e) {
					// A failing statement is logged and the remaining ones still run.
					logger.error("runonce execute errorSql=" + s, e);
				}
			}
			logger.info(String.format("Run %s SQL finish...",sqls.length));
		} finally {
			stmt.close();
		}
	}
	
	/**
	 * Returns an empty string when the file is missing or unreadable, and executeSql then runs
	 * nothing.
	 */
	private String readTextFile(String fileName) {
		String str = "";
		InputStream input = null;
		try {
			CtpLocalFile f = new CtpLocalFile(fileName);
			if(f.exists()) {
				input = new FileInputStream(f);
				str = IOUtility.toString(input, "UTF-8");
			}
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
		} finally {
			IOUtils.closeQuietly(input);
		}
		return str;
	}
	
	private Connection getConnection() throws SQLException {
		return JDBCAgent.getDataSource().getConnection();
	}
	
	private boolean isUnittest() {
		return "true".equals(System.getProperty("ctp.mode.test"));
	}
	
	/**
	 * The field is reset only after a successful close; a failed close is logged and the field
	 * keeps the connection.
	 */
	private void closeConnection() {
		if (connection != null) {
			try {
				connection.close();
				connection = null;
			} catch (SQLException e) {
			    logger.error("close connection error!", e);
			}
		}
	}
}
