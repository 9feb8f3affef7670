/*
 * Runs an H2 TCP server and shares one JDBC connection to the in-memory database h2memdb for
 * tests. start loads the driver, starts the server if it is not running and opens the connection.
 * The mode overloads first append a MODE option to the URL, and the file overloads then load .sql
 * scripts and run them as one batch. server and conn are static, so every caller shares them until
 * stop closes both. In the URL, DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no
 * connection is open, and IGNORECASE=TRUE makes text comparisons case-insensitive.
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

public class H2Helper {

	public final static String MODE_DB2 = "DB2";
	public final static String MODE_Derby = "Derby";
	public final static String MODE_HSQLDB = "HSQLDB";
	public final static String MODE_MSSQLServer = "MSSQLServer";
	public final static String MODE_MySQL = "MySQL";
	public final static String MODE_Oracle = "Oracle";
	public final static String MODE_PostgreSQL = "PostgreSQL";
	/**
	 * start(mode) checks against this list with contains, so names are case-sensitive; for example
	 * "mysql" is rejected.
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

	// 访问的数据库名
	public static final String DATABASE_NAME = "h2memdb";
	// 告诉JVM要用h2的JDBC Driver
	public static final String driver = "org.h2.Driver";

	// 连接但格式如下：
	// jdbc:h2:~/test 该方法只保存嵌入式文件
	// jdbc:h2:file:~/sample 使用文件
	// jdbc:h2:mem:test 内存的数据库
	// jdbc:h2:tcp://localhost//~/test 远程连接
	public static String sourceURL = "jdbc:h2:tcp://localhost/mem:" + DATABASE_NAME + ";IGNORECASE=TRUE;DB_CLOSE_DELAY=-1";

	// 帐号
	private final static String user = "sa";
	// 密码
	private final static String password = "sa";

	private static H2Helper h2;
	public static Server server = null;
	public static Connection conn = null;

	private H2Helper() {

	}
	
	/**
	 * Creates the single instance lazily on the first call.
	 */
	public static H2Helper getInstrance() {
		if (h2 == null) {
			h2 = new H2Helper();
		}
		return h2;
	}

	public Connection getConnection() throws SQLException {
		
		// The connection is opened once and reused. After stop sets it to null, the next call
		// reconnects using the current sourceURL.
		if(conn == null) {
			conn = DriverManager.getConnection(H2Helper.sourceURL, H2Helper.user, H2Helper.password);
			System.out.println("username: " + H2Helper.user);
			System.out.println("password: ******");
			System.out.println("JDBC Connection String: " + H2Helper.sourceURL);
		}
		return conn;
	}

	/**
	 * 启动H2的TCP服务并建立连接
	 * @throws Exception
	 */
	public void start() throws Exception {
		try{
			Class.forName(driver);
		} catch(ClassNotFoundException e) {
			throw new ClassNotFoundException("请确认H2的jar包是否在classpath中！",
					e.getCause());
		}
		if(server == null){
			// The server is created with no arguments, so it takes H2's defaults. sourceURL names
			// localhost with no port, so it relies on the default TCP port.
			server = Server.createTcpServer(new String[0]).start();
		}
		
		System.out.println("H2Server is running on " + server.getURL());
		this.getConnection();

	}

	/**
	 * @param mode
	 *            兼容模式(MySQL,Oracle,PostgreSQL...更多参见H2Helper.MODES)
	 * @throws Exception
	 */
	public void start(String mode) throws Exception {
		if (MODES.contains(mode)) {
			// For example, MySQL gives "...;DB_CLOSE_DELAY=-1;MODE=MySQL". The URL is read only
			// when getConnection opens a connection, so the mode does not affect a connection that
			// is already open.
			H2Helper.sourceURL += ";MODE=" + mode;
		} else {
			throw new Exception(mode + " does not support by h2! Compatibility Modes :["+MODES.toString()+"]");
		}

		this.start();

	}
	
	public void start(String mode, File initSql) throws Exception {
		String name = initSql.getName();
		// The file name is checked before the server starts, so a wrong name leaves no server
		// running.
		if(!name.endsWith(".sql")){
			throw new RuntimeException(name + " do not matches *.sql" );
		}
		
		this.start(mode);
		List<String> sql = this.loadSql(initSql);
		this.executeBatch(sql);
	}

	public void start(String mode, List<File> initSqls) throws Exception {
		List<String> sqls = new ArrayList<String>();
		// Every file is checked and read, in list order, before the server starts, so a bad name
		// or unreadable file stops the run without starting a server.
		for(File initSql : initSqls){
			String name = initSql.getName();
			if(!name.endsWith(".sql")){
				throw new RuntimeException(name + " do not matches *.sql" );
			}
			sqls.addAll(loadSql(initSql));
		}
		
		this.start(mode);
		this.executeBatch(sqls);
	}

	public List<String> loadSql(File sqlFile) throws Exception {
		List<String> sqlList = new ArrayList<String>();
		BufferedReader br = null;
		try {
			InputStreamReader sqlFileIn = new InputStreamReader(
					new FileInputStream(sqlFile.getAbsolutePath()), "UTF-8"); // 字符流

			StringBuilder sqlSb = new StringBuilder();
			String oLine = "";
			br = new BufferedReader(sqlFileIn); // 缓冲
			while ((oLine = br.readLine()) != null) {
				// A newline is appended after every line, including the last, so a final ";" still
				// matches the split pattern.
				sqlSb.append(oLine + "\n");
			}

			Pattern p = Pattern.compile("/\\*.+?\\*/");
			String pRet = p.matcher(sqlSb.toString()).replaceAll("");
			// Example: "create table a(x int);\ninsert into a values(1);\n" splits into "create
			// table a(x int)" and "insert into a values(1)". Because \s* also matches blank lines,
			// ";\n\n" causes only one split.
			String[] sqlArr = pRet.split("(;\\s*\\r\\n)|(;\\s*\\n)"); // 用正则表达式来判断；结尾的，但问题是sql中内容必须不能自带这些符在才行

			for (int i = 0; i < sqlArr.length; i++) {
				if (sqlArr[i] !=null){
                    String sSql = sqlArr[i].trim();
                    if ("".equalsIgnoreCase(sSql)) continue;
                    sqlList.add(sSql);
				}
			}
		} catch (Exception e) {
			throw new Exception("获取sql脚本出错!", e);
		} finally {
			if (br != null) {
				br.close();
			}
		}
		
		return sqlList;
	}

	/**
	 * The connection is closed and cleared before the server stops, so getConnection will open a
	 * new one later.
	 */
	public void stop() throws Exception {
		if (H2Helper.conn != null) {
			H2Helper.conn.close();
			H2Helper.conn = null;
		}
		server.stop();
		server = null;
	}

	/**
	 * 执行SQL命令
	 * 
	 * @param sql
	 * @throws SQLException
	 */
	public void executeSQL(String sql) throws Exception {
		Statement stmt = null;
		try {
			conn = this.getConnection();
			boolean autoCommit = conn.getAutoCommit();
		
			// Autocommit is forced on so the statement commits at once, and the caller's setting
			// is restored after a successful run.
			conn.setAutoCommit(true);
			stmt = conn.createStatement();
			stmt.execute(sql);
			conn.setAutoCommit(autoCommit);
		} catch (SQLException e) {

			throw new SQLException("Execute failed: " + sql,
					e);

		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	public ResultSet executeQuery(String sql) throws Exception {
		ResultSet rs = null;
		try {
			conn = getConnection();
			 // The statement is scroll-insensitive and read-only, so the caller can move freely
			 // through the rows and must close the result set.
			 rs = conn.createStatement(ResultSet.
			 TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY).
			 executeQuery(sql);
		} catch (SQLException e) {
			throw new SQLException("executeQuery failed:"
					+ sql, e.getCause());
		}
		return rs;
	}

	public void executeBatch(List<String> sqls) throws Exception {
		Statement stmt = null;
		try {
			conn = this.getConnection();
			boolean autoCommit = conn.getAutoCommit();
			
			conn.setAutoCommit(true);
			stmt = conn.createStatement();
			// All statements go into one batch and are sent to the database in a single
			// executeBatch call.
			for(String sql : sqls){
				stmt.addBatch(sql);
			}
			stmt.executeBatch();
			conn.setAutoCommit(autoCommit);
		} catch (SQLException e) {
			throw new SQLException("executeBatch failed!\r\n"
					+ sqls.toString(), e.getCause());
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

}
