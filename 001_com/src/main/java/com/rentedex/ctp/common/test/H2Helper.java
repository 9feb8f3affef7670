/*
 * Runs an H2 TCP server on localhost and one shared JDBC connection to a named in-memory database,
 * optionally in a compatibility mode and seeded from .sql scripts. The server, connection and URL
 * are static, so every caller of the singleton shares them. The usual order is getInstrance, then
 * one start variant, then executeSQL, executeQuery or executeBatch, and finally stop, which closes
 * the connection and the server. start creates the server before connecting, because the URL
 * reaches the database through that tcp server.
 */
package com.rentedex.ctp.common.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.h2.tools.Server;

/**
 * 
 * H2 DB 内存数据库帮助类，运行时数据在内存，不会写入磁盘，但是程序退出，关闭数据库，DB数据丢失；
 * 
 * 
 */
public class H2Helper {
    // 兼容模式
    public static final String MODE_DB2 = "DB2";
    public static final String MODE_Derby = "Derby";
    public static final String MODE_HSQLDB = "HSQLDB";
    public static final String MODE_MSSQLServer = "MSSQLServer";
    public static final String MODE_MySQL = "MySQL";
    public static final String MODE_Oracle = "Oracle";
    public static final String MODE_PostgreSQL = "PostgreSQL";
    /**
     * An anonymous ArrayList subclass filled in its initializer. start(mode) checks names against
     * it case-sensitively, so "oracle" is rejected while "Oracle" passes.
     */
    public static final List<String> MODES = new ArrayList<String>() {
        {
            add(MODE_DB2);
            add(MODE_Derby);
            add(MODE_HSQLDB);
            add(MODE_MSSQLServer);
            add(MODE_MySQL);
            add(MODE_Oracle);
            add(MODE_PostgreSQL);
        }
    };

    public static final String DATABASE_NAME = "h2memdb";
    public static final String driver = "org.h2.Driver";

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive while the JVM runs, even after
     * connections close, and IGNORECASE=TRUE makes string comparisons case-insensitive.
     * start(mode) appends to this static value, so a second call adds a second MODE setting.
     */
    public static String sourceURL = "jdbc:h2:tcp://localhost/mem:" + DATABASE_NAME + ";IGNORECASE=TRUE;DB_CLOSE_DELAY=-1";
    private static final String user = "sa";
    private static final String password = "sa";
    
    private static H2Helper h2 = null;

    public static Server server = null;
    public static Connection conn = null;

    private H2Helper() {}

    /**
     * Creates the single instance lazily on the first call; the constructor is private.
     */
    public static H2Helper getInstrance() {
        if (h2 == null) {
            h2 = new H2Helper();
        }
        return h2;
    }
    
    public Connection getConnection() throws SQLException {
        // Opens a connection only when none is cached. stop clears the cache, so the next call
        // reconnects.
        if (conn == null) {
            conn = DriverManager.getConnection(sourceURL, user, password);
			System.out.println("username: " + user);
			System.out.println("password: " + password);
			System.out.println("JDBC Connection String: " + sourceURL);
		}
		return conn;
	}

    public void start() throws Exception {
        try {
            Class.forName(driver);
        } catch (ClassNotFoundException e) {
            throw new ClassNotFoundException("请确认H2的jar包是否在classpath中！", e.getCause());
        }
        // An existing server is reused, so calling start again only prints the URL again and keeps
        // the cached connection.
        if (server == null) {
            server = Server.createTcpServer(new String[] {}).start();
        }
        System.out.println("H2Server is running on " + server.getURL());
        getConnection();
    }

    /**
     * 创建 DB h2，可以兼容Oracle 语法
     * 
     * @param mode
     * @throws Exception
     */
    public void start(String mode) throws Exception {
        if (!MODES.contains(mode)) {
            throw new Exception(mode + " does not support by h2! Compatibility Modes :[" + MODES.toString() + "]");
        }
        sourceURL = sourceURL + ";MODE=" + mode;
        start();
    }

    /**
     * 创建 DB h2，可以兼容Oracle 语法
     * 
     * @throws Exception
     */
    public void start(String mode, File initSql) throws Exception {
        String name = initSql.getName();
        // The extension is checked before start, so a wrong name fails without starting the
        // server.
        if (!name.endsWith(".sql")) {
            throw new RuntimeException(name + " do not matches *.sql");
        }
        start(mode);
        executeBatch(loadSql(initSql));
    }

    public void start(String mode, List<File> initSqls) throws Exception {
        // Every file is checked and loaded before the server starts, and all statements run as one
        // batch in list order.
        List<String> sqls = new ArrayList<String>();
        for (File initSql : initSqls) {
            String name = initSql.getName();
            if (!name.endsWith(".sql")) {
                throw new RuntimeException(name + " do not matches *.sql");
            }
            sqls.addAll(loadSql(initSql));
        }
        start(mode);
        executeBatch(sqls);
    }

    /**
     * 
     * @param sqlFile
     *            脚本文件
     * @return List<String> Sql 列表
     * @throws Exception
     */
    public List<String> loadSql(File sqlFile) throws Exception {
        List<String> sqlList = new ArrayList<String>();
        BufferedReader br = null;
        try {
            InputStreamReader sqlFileIn = new InputStreamReader(new FileInputStream(sqlFile.getAbsolutePath()), "UTF-8");
            StringBuilder sqlSb = new StringBuilder();
            String oLine = "";
            br = new BufferedReader(sqlFileIn);
            while ((oLine = br.readLine()) != null) {
                // Each line gets a newline, so the last statement's semicolon also sits before a
                // line end and is split off.
                sqlSb.append(oLine + "\n");
            }
            // 去掉单行内的 /* xxxx */ 注释
            Pattern p = Pattern.compile("/\\*.+?\\*/");
            // The reluctant match cannot cross a newline, so only comments that open and close on
            // one line are removed. Multi-line comments and -- comments stay in the statement
            // text.
            String pRet = p.matcher(sqlSb.toString()).replaceAll("");
            // 按行尾分号分割成语句
            String[] sqlArr = pRet.split("(;\\s*\\r\\n)|(;\\s*\\n)");
            for (int i = 0; i < sqlArr.length; i++) {
                if (sqlArr[i] == null) {
                    continue;
                }
                String sSql = sqlArr[i].trim();
                // Blank pieces, such as a line holding only a semicolon, are dropped.
                if ("".equalsIgnoreCase(sSql)) {
                    continue;
                }
                sqlList.add(sSql);
            }
            br.close();
        } catch (Exception e) {
            throw new Exception("获取sql脚本出错!", e);
        } finally {
            if (br != null) {
                br.close();
            }
        }
        return sqlList;
    }

    public void stop() throws Exception {
        if (conn != null) {
            conn.close();
            conn = null;
        }
        // Expects start to have created the server.
        server.stop();
        server = null;
    }

    public void executeSQL(String sql) throws Exception {
        Statement stmt = null;
        try {
            conn = getConnection();
            // Auto-commit is forced on for the statement, and the previous setting is restored
            // after it runs.
            boolean autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(true);
            stmt = conn.createStatement();
            stmt.execute(sql);
            conn.setAutoCommit(autoCommit);
        } catch (SQLException e) {
            throw new SQLException("Execute failed: " + sql, e);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    public ResultSet executeQuery(String sql) throws Exception {
        try {
            // The result set is scroll-insensitive and read-only, so the caller can move back and
            // forth through the rows.
            ResultSet rs = getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(sql);
            return rs;
        } catch (SQLException e) {
            throw new SQLException("executeQuery failed:" + sql, e.getCause());
        }
    }

    public void executeBatch(List<String> sqls) throws Exception {
        Statement stmt = null;
        try {
            conn = getConnection();
            boolean autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(true);
            stmt = conn.createStatement();
            // All statements go into one batch that runs together. A failure reports the whole
            // list in its message.
            for (String sql : sqls) {
                stmt.addBatch(sql);
            }
            stmt.executeBatch();
            conn.setAutoCommit(autoCommit);
        } catch (SQLException e) {
            throw new SQLException("executeBatch failed!\r\n" + sqls.toString(), e.getCause());
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }
}
