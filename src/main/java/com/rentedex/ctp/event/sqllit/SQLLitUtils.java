/*
 * Static JDBC helpers for SQLite database files kept in a SQLite folder under the system base
 * folder. getConnection opens a file there through the SQLite driver. The other methods take that
 * connection to create or drop tables, run single or batched statements with positional
 * parameters, and read query results into lists of maps keyed by lowercased column label. The SQL
 * builders only assemble text, and deleteDbFile removes a database file from the same folder.
 */
package com.rentedex.ctp.event.sqllit;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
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

public class SQLLitUtils {

    private static final Log LOGGER = CtpLogFactory.getLog(SQLLitUtils.class);

    /**
     * SQLite 驱动
     */
    private static final String SQLITE_JDBC = "org.sqlite.JDBC";
    /**
     * 连接名称
     */
    private static final String CONNECTION_NAME = "jdbc:sqlite:";
    private static final String BASE_SQLITE = "SQLite";

    /**
     * 创建 SQLite 数据库并获取连接
     *
     * @param dbName 数据库名
     * @return 数据库连接
     * @throws SQLException SQL异常
     */
    public static Connection getConnection(String dbName) throws SQLException {
        // The database file lives under the base folder, then SQLite, then dbName. The folder is
        // created on first use so SQLite can create the file inside it.
        String baseSQLiteDir = SystemEnvironment.getBaseFolder() + File.separator + BASE_SQLITE;
        CtpLocalFile baseSQLiteFile = new CtpLocalFile(SystemEnvironment.getBaseFolder() + File.separator + BASE_SQLITE);
        // 目录不存在,生成目录
        if (!baseSQLiteFile.exists()) {
            baseSQLiteFile.mkdirs();
        }

        // The driver is instantiated directly and connected with empty properties, so no
        // DriverManager registration is involved.
        Driver sqlite = new org.sqlite.JDBC();
        Properties info = new Properties();
        return sqlite.connect(CONNECTION_NAME + baseSQLiteDir + File.separator + dbName, info);
    }

    /**
     * 关闭连接
     *
     * @param connection SQLite连接
     */
    public static void closeConnection(Connection connection) {
        // A null connection is ignored, and a failure to close is only logged.
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                LOGGER.error("closeConnection.close.SQLException", e);
            }
        }
    }

    /**
     * 创建表
     *
     * @param connection     SQLite连接
     * @param createTableSql 创建表的SQL
     * @throws SQLException SQL异常
     */
    public static void createTable(Connection connection, String createTableSql) throws SQLException {
        // A blank statement is skipped without error.
        if (Strings.isNotBlank(createTableSql)) {
            PreparedStatement preparedStatement = connection.prepareStatement(createTableSql);
            try {
                preparedStatement.executeUpdate();
            } finally {
                preparedStatement.close();
            }
        }
    }

    /**
     * 删除表
     *
     * @param connection SQLite连接
     * @param tableName  表名
     * @throws SQLException SQL异常
     */
    public static void deleteTable(Connection connection, String tableName) throws SQLException {
        if (Strings.isNotBlank(tableName)) {
            // The table name is joined into the statement text rather than bound, since SQL
            // identifiers cannot be parameters; a blank name does nothing.
            String deleteTableSql = "drop table " + tableName;
            PreparedStatement preparedStatement = null;
            try {
                preparedStatement = connection.prepareStatement(deleteTableSql);
                preparedStatement.execute();
            } finally {
                if (null != preparedStatement) {
                    preparedStatement.close();
                }
            }
        }
    }

    /**
     * 数据插入
     *
     * @param connection     SQLite连接
     * @param updateBatchSql 数据插入SQL
     * @param param          数据信息
     * @throws SQLException sql异常
     */
    public static void execute(Connection connection, String updateBatchSql, List<Object> param) throws SQLException {
        // Values bind to placeholders in list order starting at index 1, and a null or empty list
        // runs the statement with nothing bound. When auto-commit is off the method commits
        // itself. Any failure during binding, execution or commit is rethrown as RuntimeException
        // after the statement is closed; only a failure to prepare surfaces as SQLException.
        PreparedStatement preparedStatement = connection.prepareStatement(updateBatchSql);
        try {
            if (null != param && !param.isEmpty()) {
                for (int j = 0; j < param.size(); j++) {
                    preparedStatement.setObject(j + 1, param.get(j));
                }
                preparedStatement.execute();
            } else {
                preparedStatement.execute();
            }
            if (!connection.getAutoCommit()){
                connection.commit();
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            preparedStatement.close();
        }
    }

    /**
     * Same behaviour as updateBatch.
     */
    public static void executeBatch(Connection connection, String sql, List<List<Object>> params) throws SQLException {
        SQLLitUtils.updateBatch(connection, sql, params);
    }

    /**
     * 批量插入数据
     *
     * @param connection     SQLite连接
     * @param updateBatchSql 数据插入SQL
     * @param params         数据信息
     * @throws SQLException sql异常
     */
    public static void updateBatch(Connection connection, String updateBatchSql, List<List<Object>> params) throws SQLException {
        // Each inner list is one row of values added to a single batch; for example,
        // [[1,"a"],[2,"b"]] runs the statement twice and commits once. Null or empty params run it
        // once with nothing bound. Any failure rolls back and is rethrown as RuntimeException. The
        // caller's auto-commit setting is restored in the finally block.
        long startTime = System.currentTimeMillis();
        boolean autoCommit = connection.getAutoCommit();
        try {
            connection.setAutoCommit(false);
            try (PreparedStatement preparedStatement = connection.prepareStatement(updateBatchSql)) {
                if (null != params && !params.isEmpty()) {
                    for (int i = 0; i < params.size(); i++) {
                        List<Object> param = params.get(i);
                        for (int j = 0; j < param.size(); j++) {
                            preparedStatement.setObject(j + 1, param.get(j));
                        }
                        preparedStatement.addBatch();
                    }
                    preparedStatement.executeBatch();
                } else {
                    preparedStatement.execute();
                }
                connection.commit();
            }
        } catch (Exception ex) {
            connection.rollback();
            throw new RuntimeException(ex);
        } finally {
            connection.setAutoCommit(autoCommit);
            LOGGER.info("updateBatch use time:" + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * 检查表是否存在
     *
     * @param connection   SQLite连接
     * @param tableName    表名
     * @return 是否存在
     * @throws SQLException SQL异常
     */
    public static boolean isExistTable(Connection connection, String tableName) throws SQLException {
        // The alias makes the result key "count" once select lowercases labels, and the value is
        // read as an Integer.
        String isExistTableSql = "SELECT COUNT(0) count FROM sqlite_master WHERE type = 'table' AND name = ? ";
        List<Object> selectParam = new ArrayList<>();
        selectParam.add(tableName);
        List<Map<String, Object>> results = SQLLitUtils.select(connection, isExistTableSql, selectParam);
        // select swallows query errors and returns an empty list, which is treated here as no
        // table.
        if (results.size() > 0) {
            Integer count = (Integer) results.get(0).get("count");
            return count > 0;
        } else {
            return false;
        }
    }

    /**
     * 查询数据
     *
     * @param connection  数据库连接
     * @param selectSql   查询语句
     * @param param       查询参数
     * @return results    查询结果
     * @throws SQLException sql异常
     */
    public static List<Map<String, Object>> select(Connection connection, String selectSql, List<Object> param) throws SQLException {
        long startTime = System.currentTimeMillis();
        // Preparing happens outside the try, so a bad statement throws SQLException. Errors after
        // that point are logged and swallowed, and the rows read so far are returned.
        PreparedStatement preparedStatement = connection.prepareStatement(selectSql);
        List<Map<String, Object>> results = new ArrayList<>();
        ResultSet resultSet = null;
        try {
            // A null list binds nothing, so queries without placeholders can pass null.
            if (null != param) {
                for (int j = 0; j < param.size(); j++) {
                    preparedStatement.setObject(j + 1, param.get(j));
                }
            }
            resultSet = preparedStatement.executeQuery();
            ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
            Integer columns = resultSetMetaData.getColumnCount();
            while (resultSet.next()) {
                Map<String, Object> result = new HashMap<>();
                for (int j = 1; j <= columns; j++) {
                    // Keys are lowercased labels, so an alias such as "COUNT" is stored as
                    // "count". Labels that differ only in case overwrite each other within a row.
                    String columnName = resultSetMetaData.getColumnLabel(j).toLowerCase();
                    Object value = resultSet.getObject(columnName);
                    result.put(columnName, value);
                }
                results.add(result);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            preparedStatement.close();
            LOGGER.info("SQLite select use time" + (System.currentTimeMillis() - startTime));
        }
        return results;
    }

    /**
     * 获取建表SQL
     *
     * @param tableName   表名
     * @param tableFields 建表字段
     * @return 建表SQL
     */
    public static String getCreateTableSql(String tableName, List<String> tableFields) {
        // For table t and fields ["id INTEGER", "name TEXT"] this gives "CREATE TABLE IF NOT
        // EXISTS t (id INTEGER,name TEXT )", since each field string carries its own type.
        StringBuilder createMasterTableSql = new StringBuilder();
        createMasterTableSql.append("CREATE TABLE IF NOT EXISTS ");
        createMasterTableSql.append(tableName);
        createMasterTableSql.append(" (");
        createMasterTableSql.append(StringUtils.join(tableFields,","));
        createMasterTableSql.append(" )");
        return createMasterTableSql.toString();
    }

    /**
     * 获取插入数据SQL
     *
     * @param tableName   表名
     * @param tableFields 字段
     * @return 插入数据SQL
     */
    public static String getInsertDataSql(String tableName, List<String> tableFields) {
        StringBuilder insertMasterDataSql = new StringBuilder();
        insertMasterDataSql.append("INSERT INTO ");
        insertMasterDataSql.append(tableName);
        insertMasterDataSql.append(" (");
        insertMasterDataSql.append(StringUtils.join(tableFields,","));
        insertMasterDataSql.append(" ) VALUES ( ");
        // One placeholder per field, separated by commas: fields ["id", "name"] on table t give
        // "INSERT INTO t (id,name ) VALUES ( ?,? )".
        for (int i = 0; i < tableFields.size(); i++) {
            insertMasterDataSql.append("?");
            if (i < tableFields.size() - 1) {
                insertMasterDataSql.append(",");
            }
        }
        insertMasterDataSql.append(" )");
        return insertMasterDataSql.toString();
    }


    public static void deleteDbFile(String dbName) {
        // Builds the same path as getConnection, and a missing file is skipped.
        String baseSQLiteDir = SystemEnvironment.getBaseFolder() + File.separator + BASE_SQLITE;
        StringBuilder fileSb = new StringBuilder();
        String filePath = fileSb.append(baseSQLiteDir).append(File.separator).append(dbName).toString();
        CtpLocalFile baseSQLiteFile = new CtpLocalFile(filePath);
        // 数据库文件存在则删除
        if (baseSQLiteFile.exists()) {
            baseSQLiteFile.delete();
        }
    }

}
