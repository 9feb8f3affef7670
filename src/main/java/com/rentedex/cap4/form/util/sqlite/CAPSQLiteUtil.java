/*
 * Static helpers for SQLite database files kept in a SQLite folder under the system base folder. A
 * caller opens a connection with getConnection and builds DDL and INSERT text with
 * getCreateTableSql and getInsertDataSql. It runs that text through createTable, execute or
 * updateBatch, reads rows back with select (which isExistTable also uses), and releases the
 * connection with closeConnection. Each statement helper closes its own PreparedStatement but
 * leaves the connection open, so the caller owns it. deleteDbFile removes a database file using
 * the same folder and name rule as getConnection.
 */
package com.rentedex.cap4.form.util.sqlite;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.sqlite.JDBC;

/**
 * 描述: sQLite连接工具
 */
public class CAPSQLiteUtil {
	private static final Log LOGGER = CtpLogFactory.getLog(CAPSQLiteUtil.class);
	private static final String SQLITE_JDBC="org.sqlite.JDBC";
	/**
	 * Prefix of the JDBC URL; getConnection appends the absolute folder path and the database name
	 * to it.
	 */
	private static final String CONNECTION_NAME="jdbc:sqlite:";
	/**
	 * Name of the subfolder under the system base folder that holds the database files;
	 * getConnection and deleteDbFile both build their paths from it.
	 */
	private static final String BASE_SQLITE = "SQLite";
	/**
	 * 创建SQLITE连接
	 * @param dbName
	 * @return
	 * @throws SQLException
	 */
	public static Connection getConnection(String dbName) throws SQLException{
	    // Example: with base folder /data, separator '/' and dbName app.db, the URL passed to
	    // connect is jdbc:sqlite:/data/SQLite/app.db.
	    String baseSQLiteDir = SystemEnvironment.getBaseFolder()+File.separator  + BASE_SQLITE;
        File baseSQLiteFile = new File(SystemEnvironment.getBaseFolder()+File.separator +BASE_SQLITE);
        // The folder is created first because SQLite creates a missing database file but not its
        // missing parent folders. The result of mkdirs is not checked, so a failure shows up as an
        // error from connect instead.
        if(!baseSQLiteFile.exists()) {
            baseSQLiteFile.mkdirs();
        }
		//加载驱动
		Driver driver = new JDBC();
		// The driver is instantiated and connected directly, so it needs no DriverManager
		// registration; the empty Properties leaves every driver setting at its default.
		Properties info = new Properties();
		return driver.connect(CONNECTION_NAME + baseSQLiteDir+ File.separator + dbName, info);
	}
	
	
	/**
	 * close 连接
	 */
	public static void closeConnection(Connection connection) {
		// A null connection is ignored and a close failure is only logged, so this can be called
		// from a finally block without masking another exception.
		if (null != connection) {
			try {
				connection.close();
			} catch (SQLException e) {
				LOGGER.error("closeConnection.close.SQLException", e);
			}
		}
	}
	
	/**
	 * 创建table
	 * @param connection
	 * @param createTableSql
	 * @throws SQLException
	 */
	public static void createTable(Connection connection,String createTableSql) throws SQLException{
		// Blank SQL is skipped without error; otherwise the statement is closed in finally even
		// when executeUpdate throws.
		if(Strings.isNotBlank(createTableSql)){
		PreparedStatement preparedStatement = connection.prepareStatement(createTableSql);
		try{
			preparedStatement.executeUpdate();
		}finally{
		    preparedStatement.close();
        }
	  }
	}
	
	/**
	 * 删除table
	 * @param connection
	 * @param tableName
	 * @throws SQLException
	 */
	public static void deleteTable(Connection connection,String tableName) throws SQLException{
		if(Strings.isNotBlank(tableName)){
			// No IF EXISTS clause is added, so dropping a table that does not exist makes execute
			// throw SQLException.
			String deleteTableSql = "drop table "+tableName;
			// Starts as null so the finally block closes the statement only if prepareStatement
			// succeeded.
			PreparedStatement preparedStatement = null;
			try {
				 preparedStatement = connection.prepareStatement(deleteTableSql);
				preparedStatement.execute();
			}finally {
				if(preparedStatement!=null){
					preparedStatement.close();
				}
			}
		}
	}


	/**
	 * 更新
	 * @param connection
	 * @param updateBatchSql
	 * @param param
	 * @throws SQLException
	 */
	public static void execute(Connection connection,String updateBatchSql,List<Object> param) throws SQLException{
        // Value j of the list is bound to placeholder j+1 because JDBC placeholders count from 1.
        PreparedStatement preparedStatement = connection.prepareStatement(updateBatchSql);
        try {
            if(param != null && !param.isEmpty()){
                for (int j = 0; j < param.size(); j++) {
                    preparedStatement.setObject(j+1, param.get(j));
                }
                preparedStatement.execute();
            }else{
            	preparedStatement.execute();
            }
            // Commits only when the caller has turned auto-commit off, so in that mode each call
            // ends the caller's open transaction.
            if(connection.getAutoCommit() == false){
                connection.commit();
            }
        } catch (Exception ex) {
            // Every failure after preparing, including SQLException, is wrapped unchecked, so the
            // declared SQLException can come only from prepareStatement.
            throw  new RuntimeException(ex);
        } finally {
            preparedStatement.close();
        }
    }
	
	/**
     * 批量更新
     * @param connection
     * @param sql
     * @param params
     * @throws SQLException
     */
    public static void executeBatch(Connection connection, String sql, List<List<Object>> params) throws SQLException {
        // Plain alias: the behaviour is entirely that of updateBatch.
        updateBatch(connection, sql, params);
    }
	/**
	 * 批量更新
	 * @param connection
	 * @param updateBatchSql
	 * @param params
	 * @throws SQLException
	 */
	public static void updateBatch(Connection connection, String updateBatchSql, List<List<Object>> params) throws SQLException {
        // Auto-commit is turned off so that all rows share one transaction, which is either
        // committed together or rolled back together.
        connection.setAutoCommit(false);//设置手动提交
        PreparedStatement preparedStatement = connection.prepareStatement(updateBatchSql);
        try {
            if(params != null && !params.isEmpty()){
                // Example: params [[1,'a'],[2,'b']] binds 1 and 'a' to placeholders 1 and 2 and
                // adds a batch entry, then does the same for the second row; executeBatch runs
                // both.
                for (int i = 0; i < params.size(); i++) {
                    List<Object> param = params.get(i);
                    for (int j = 0; j < param.size(); j++) {
                        preparedStatement.setObject(j+1, param.get(j));
                    }
                    preparedStatement.addBatch();
                }
                preparedStatement.executeBatch();

            }else{
            	// With no parameter rows, the SQL still runs once with nothing bound.
            	preparedStatement.execute();
            }
            connection.commit();
        } catch (Exception ex) {
            // Rollback runs before the wrap; if rollback itself throws, that SQLException
            // propagates in place of the original one.
            connection.rollback();
            throw  new RuntimeException(ex);
        } finally {
            preparedStatement.close();
            // Auto-commit is turned back on after a normal close, whatever its state was before
            // the call.
            connection.setAutoCommit(true);
        }
    }
	

	/**
	 * 判断表是否存在
	 * @param connection
	 * @param tableName
	 * @return
	 * @throws SQLException
	 */
	public static boolean isExistTable(Connection connection, String tableName) throws SQLException {
		// The alias must be "count" because select lowercases labels and the code below reads that
		// key. A failed query makes select throw SQLException.
		String isExistTableSql = "SELECT COUNT(0) count FROM sqlite_master WHERE type = 'table' AND name = ? ";
		// The table name is bound as a parameter rather than joined into the SQL text.
		List<Object> selectParam = new ArrayList<Object>();
		selectParam.add(tableName);
        List<Map<String, Object>> results = select(connection, isExistTableSql, selectParam);
        boolean isExisted = false;
        // An aggregate query without GROUP BY returns exactly one row; the size check only guards
        // get(0).
        if(results.size() > 0) {
        	 Integer count = (Integer) results.get(0).get("count");
        	 // Example: a count of 1 yields true and a count of 0 yields false.
        	 isExisted = (count > 0) ? true:false;
        }
        return isExisted;
	}
	
	
	 /**
     * 查询结果
     * @param connection
     * @param selectSql
     * @param param
     * @return
     * @throws SQLException
     */
	public static List<Map<String, Object>> select(Connection connection,String selectSql,List<Object> param) throws SQLException{        
        // A failure while preparing the statement throws. Any later failure is logged and
        // rethrown.
        PreparedStatement preparedStatement = connection.prepareStatement(selectSql);
        // Each row becomes a HashMap keyed by the lowercased column label, so callers look values
        // up by lowercase name and the column order is lost.
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        ResultSet resultSet = null;
        try {
        	 // A null list binds nothing; as in execute, value j goes to placeholder j+1.
        	 if(param != null){
                 for (int j = 0; j < param.size(); j++) {
                     preparedStatement.setObject(j+1, param.get(j));
                 }
             }
        	resultSet = preparedStatement.executeQuery();
            ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
            Integer columns = resultSetMetaData.getColumnCount();
            while(resultSet.next()) {
                Map<String,Object> result = new HashMap<String, Object>();
                for (int j = 1; j <= columns; j++) {
                	// Two columns whose labels lowercase to the same text end up under a single
                	// key.
                	String columnName = resultSetMetaData.getColumnLabel(j).toLowerCase();
                	Object value = resultSet.getObject(columnName);
                	result.put(columnName, value);
                }
                results.add(result);
            }
        } catch (SQLException e) {
        	LOGGER.error(e.getMessage(), e);
        	 // The finally block still closes the result set and the statement before this rethrow.
        	 throw e;
		}finally{
			if(resultSet != null){
				resultSet.close();
			}
    		preparedStatement.close();
		}
        return results;
    }
	
	 /**
	   * 获取主表表结构SQL
	   * @param tableName
	   * @param tableFields
	   * @return
	   */
	    public static String getCreateTableSql(String tableName,List<String> tableFields) {

	    	// Each list entry must already be a full column definition, because entries are joined
	    	// only with commas. Example: table t with fields ['id INTEGER', 'v TEXT'] gives
	    	// 'CREATE TABLE IF NOT EXISTS t (id INTEGER,v TEXT )'.
	    	StringBuilder createMasterTableSql = new StringBuilder();
	    	createMasterTableSql.append("CREATE TABLE IF NOT EXISTS ");
	    	createMasterTableSql.append(tableName);
	    	createMasterTableSql.append(" (");
	    	createMasterTableSql.append(StringUtils.join(tableFields, ","));
	    	createMasterTableSql.append(" )");
	        return createMasterTableSql.toString();
	    }


	/**
	 * 获取主表数据插入SQL
	 * @param tableName
	 * @param tableFields
	 * @return
	 */
	public static String getInsertDataSql(String tableName,List<String> tableFields){

		// One ? is emitted per field, so values bound in field order through execute or
		// updateBatch line up with the columns. Example: table t with fields [a, b] gives 'INSERT
		// INTO t (a,b ) VALUES ( ?,? )'.
		StringBuilder insertMasterDataSql = new StringBuilder();
		insertMasterDataSql.append("INSERT INTO ");
		insertMasterDataSql.append(tableName);
		insertMasterDataSql.append(" (");
		insertMasterDataSql.append(StringUtils.join(tableFields, ","));
		insertMasterDataSql.append(" ) VALUES ( ");
		for(int i=0;i<tableFields.size();i++){
			insertMasterDataSql.append("?");
			if(i<tableFields.size()-1){
				insertMasterDataSql.append(",");
			}
		}
		insertMasterDataSql.append(" )");

		return insertMasterDataSql.toString();
	}
	
	/**
	 * Builds the same folder and name path that getConnection opens. A missing file is ignored and
	 * the boolean returned by delete is discarded.
	 */
	public static void deleteDbFile(String dbName){
		 String baseSQLiteDir = SystemEnvironment.getBaseFolder()+ File.separator + BASE_SQLITE;
		 StringBuilder fileSb = new StringBuilder();
		String filePath = fileSb.append(baseSQLiteDir).
				append(File.separator).append(dbName).toString();
		File baseSQLiteFile = new File(filePath);
		
	        if(baseSQLiteFile.exists()) {
	        	baseSQLiteFile.delete();
	        }
	}
	
	
}
