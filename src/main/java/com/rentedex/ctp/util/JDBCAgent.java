package com.rentedex.ctp.util;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.resolver.DialectFactory;
import org.hibernate.engine.SessionFactoryImplementor;
import org.springframework.jdbc.datasource.DataSourceUtils;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;

/**
 * 直接执行 SQL。
 * <ul>
 * <li>new JDBCAgent()：用当前事务的连接（Spring 事务中与 Hibernate 会话同一连接），close 时交还；</li>
 * <li>new JDBCAgent(true[, autoCommit])：从数据源 dataSource 另取一个连接，close 时关闭；
 * autoCommit 缺省为 true；</li>
 * <li>new JDBCAgent(connection)：用给定的连接，close 时不关闭它。</li>
 * </ul>
 * 数据源与会话工厂是 Spring 的 dataSource、sessionFactory 两个 bean；分页参数是 FlipInfo（见 DBAgent）。
 */
public class JDBCAgent implements AutoCloseable {
	private static final Log log = CtpLogFactory.getLog(JDBCAgent.class);

	private static final ThreadLocal<List<JDBCAgent>> OPENED = new ThreadLocal<List<JDBCAgent>>();
	private static final Pattern NAMED_PARAM = Pattern.compile("(?<![:\\w]):(\\w+)");

	private static volatile String dbType;
	private static volatile Dialect dialect;

	private final boolean newConnection;
	private final boolean autoCommit;
	private final boolean ownsConnection;
	private Connection connection;
	private Statement statement;
	private ResultSet resultSet;
	private PreparedStatement batchStatement;

	public JDBCAgent() {
		this(false, true);
	}

	public JDBCAgent(boolean newConnection) {
		this(newConnection, true);
	}

	public JDBCAgent(boolean newConnection, boolean autoCommit) {
		this.newConnection = newConnection;
		this.autoCommit = autoCommit;
		this.ownsConnection = true;
	}

	public JDBCAgent(Connection connection) {
		this.newConnection = false;
		this.autoCommit = true;
		this.ownsConnection = false;
		this.connection = connection;
	}

	/** Spring 的 dataSource bean */
	public static DataSource getDataSource() {
		return (DataSource) getBean("dataSource");
	}

	private static Object getBean(String name) {
		// AppContext is looked up by reflection, as JSONUtil does for TimeZoneUtil.
		try {
			Method m = Class.forName("com.rentedex.ctp.common.AppContext").getMethod("getBean", String.class);
			return m.invoke(null, name);
		} catch (Exception e) {
			throw new IllegalStateException("no bean " + name, e);
		}
	}

	/** 当前事务的连接（没有事务时为新连接） */
	public static Connection getConnection() {
		return DataSourceUtils.getConnection(getDataSource());
	}

	/** 数据源的新连接，由调用者关闭 */
	public static Connection getRawConnection() throws SQLException {
		return getDataSource().getConnection();
	}

	/** JNDI 数据源的新连接，由调用者关闭 */
	public static Connection getRawConnection(String jndiName) throws SQLException, NamingException {
		DataSource ds = (DataSource) new InitialContext().lookup(jndiName);
		return ds.getConnection();
	}

	/**
	 * 数据库类型：数据库产品名的小写，如 mysql、oracle、dm dbms、microsoft sql server、postgresql；
	 * MariaDB 记为 mysql
	 */
	public static String getDBType() {
		if (dbType == null) {
			Connection c = null;
			try {
				c = getRawConnection();
				dbType = toDBType(c.getMetaData().getDatabaseProductName());
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			} finally {
				closeQuietly(c);
			}
		}
		return dbType;
	}

	static String toDBType(String productName) {
		String t = productName == null ? "" : productName.trim().toLowerCase(Locale.ENGLISH);
		return t.contains("mariadb") ? "mysql" : t;
	}

	public static boolean isDMRuntime() {
		return "dm dbms".equals(getDBType());
	}

	public static boolean isKingBaseesRunTime() {
		return getDBType().contains("kingbase");
	}

	/** 会话工厂的方言；没有会话工厂时按数据库类型 */
	public static Dialect getDialect() {
		if (dialect == null) {
			Object sf = null;
			try {
				sf = getBean("sessionFactory");
			} catch (IllegalStateException e) {
				log.debug(e.getMessage());
			}
			if (sf instanceof SessionFactoryImplementor) {
				dialect = ((SessionFactoryImplementor) sf).getDialect();
			} else {
				Connection c = null;
				try {
					c = getRawConnection();
					dialect = DialectFactory.buildDialect(new Properties(), c);
				} catch (SQLException e) {
					throw new IllegalStateException(e);
				} finally {
					closeQuietly(c);
				}
			}
		}
		return dialect;
	}

	/** 把列转为字符：to_char(列)（Oracle、达梦），MySQL 为 cast(列 as char)，其它为列本身 */
	public static String toChar(String column) {
		String t = getDBType();
		if ("oracle".equals(t) || "dm dbms".equals(t) || t.contains("postgres") || t.contains("kingbase")) {
			return "to_char(" + column + ")";
		}
		if ("mysql".equals(t)) {
			return "cast(" + column + " as char)";
		}
		if (t.contains("server")) {
			return "cast(" + column + " as varchar)";
		}
		return column;
	}

	/** 关闭本线程中尚未 close 的 JDBCAgent（请求结束时调用） */
	public static void release() {
		List<JDBCAgent> list = OPENED.get();
		OPENED.remove();
		if (list != null) {
			for (JDBCAgent a : new ArrayList<JDBCAgent>(list)) {
				a.close();
			}
		}
	}

	private Connection connection() throws SQLException {
		if (connection == null) {
			if (newConnection) {
				connection = getRawConnection();
				connection.setAutoCommit(autoCommit);
			} else {
				connection = getConnection();
			}
			List<JDBCAgent> list = OPENED.get();
			if (list == null) {
				list = new ArrayList<JDBCAgent>();
				OPENED.set(list);
			}
			list.add(this);
		}
		return connection;
	}

	public String getCatalog() throws SQLException {
		return connection().getCatalog();
	}

	private void closeResult() {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException e) {
				log.debug(e.getMessage());
			}
			resultSet = null;
		}
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
				log.debug(e.getMessage());
			}
			statement = null;
		}
	}

	private static List<Object> toList(Object[] params) {
		if (params == null) {
			return new ArrayList<Object>();
		}
		if (params.length == 1 && params[0] instanceof Collection) {
			return new ArrayList<Object>((Collection<?>) params[0]);
		}
		if (params.length == 1 && params[0] instanceof Object[]) {
			return Arrays.asList((Object[]) params[0]);
		}
		return Arrays.asList(params);
	}

	/**
	 * 执行 SQL，参数按 ? 的次序（可以是一个 List）；查询的结果用 resultSetToList 等取。
	 * @return 更新的行数；查询为 0
	 */
	public int execute(String sql, Object... params) throws BusinessException, SQLException {
		return run(sql, params);
	}

	private int run(String sql, Object... params) throws SQLException {
		closeResult();
		List<Object> ps = toList(params);
		PreparedStatement st = connection().prepareStatement(sql);
		statement = st;
		for (int i = 0; i < ps.size(); i++) {
			st.setObject(i + 1, ps.get(i));
		}
		if (st.execute()) {
			resultSet = st.getResultSet();
			return 0;
		}
		return st.getUpdateCount();
	}

	/** 用 :name 形式的命名参数执行；值为集合时展开为 ?,?,… */
	public int executeNamedSql(String sql, Map<String, ?> params) throws SQLException {
		List<Object> values = new ArrayList<Object>();
		return run(toPositional(sql, params, values), values);
	}

	static String toPositional(String sql, Map<String, ?> params, List<Object> values) {
		Matcher m = NAMED_PARAM.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			if (params == null || !params.containsKey(name)) {
				m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
				continue;
			}
			Object v = params.get(name);
			if (v instanceof Collection || v instanceof Object[]) {
				Collection<?> c = v instanceof Collection ? (Collection<?>) v : Arrays.asList((Object[]) v);
				StringBuilder q = new StringBuilder();
				for (Object o : c) {
					q.append(q.length() == 0 ? "?" : ",?");
					values.add(o);
				}
				m.appendReplacement(sb, q.length() == 0 ? "null" : q.toString());
			} else {
				m.appendReplacement(sb, "?");
				values.add(v);
			}
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** 命名参数查询的全部行 */
	public List<Map<String, Object>> findNamedSql(String sql, Map<String, ?> params) throws SQLException {
		executeNamedSql(sql, params);
		return resultSetToList();
	}

	public ResultSet getQueryResult() {
		return resultSet;
	}

	/** 结果集转为 List&lt;Map&gt;，键为小写的列名；调用方按需取元素类型 */
	@SuppressWarnings("rawtypes")
	public List resultSetToList() throws SQLException {
		return resultSetToList(true);
	}

	/** @param lowerCase 列名是否转小写 */
	public List<Map<String, Object>> resultSetToList(boolean lowerCase) throws SQLException {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (resultSet == null) {
			return list;
		}
		ResultSetMetaData md = resultSet.getMetaData();
		int n = md.getColumnCount();
		while (resultSet.next()) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (int i = 1; i <= n; i++) {
				String label = md.getColumnLabel(i);
				row.put(lowerCase ? label.toLowerCase(Locale.ENGLISH) : label, resultSet.getObject(i));
			}
			list.add(row);
		}
		return list;
	}

	/** 第一行（没有时为空 Map），键为小写的列名；调用方按列的类型取 Map 的值类型 */
	@SuppressWarnings("rawtypes")
	public Map resultSetToMap() throws SQLException {
		List<Map<String, Object>> list = resultSetToList(true);
		return list.isEmpty() ? new HashMap<String, Object>() : list.get(0);
	}

	/** 分页查询：总数写入 flipInfo.total，本页各行（键为小写列名）写入 flipInfo.data */
	public List<Map<String, Object>> findByPaging(String sql, List<?> params, Object flipInfo) throws SQLException {
		List<Object> ps = params == null ? new ArrayList<Object>() : new ArrayList<Object>(params);
		if (flipInfo == null) {
			run(sql, ps);
			return resultSetToList();
		}
		if (DBAgent.needTotal(flipInfo)) {
			run("select count(*) from (" + sql + ") t_count", ps);
			resultSet.next();
			DBAgent.setTotal(flipInfo, resultSet.getInt(1));
		}
		int size = DBAgent.getSize(flipInfo);
		int first = Math.max(0, (DBAgent.getPage(flipInfo) - 1) * size);
		Dialect d = getDialect();
		// a page size below 1 reads every row, as DBAgent.find does
		String paged = size < 1 ? sql : d.getLimitString(sql, first, size);
		List<Object> all = new ArrayList<Object>(ps);
		if (size > 0 && d.supportsLimit() && d.supportsVariableLimit()) {
			// The bound values follow the rules Hibernate's own Loader applies for each dialect.
			int a = d.convertToFirstRowValue(first);
			int b = d.useMaxForLimit() ? size + a : size;
			List<Object> limits = new ArrayList<Object>();
			if (d.supportsLimitOffset() && (first > 0 || d.forceLimitUsage())) {
				limits.add(d.bindLimitParametersInReverseOrder() ? b : a);
				limits.add(d.bindLimitParametersInReverseOrder() ? a : b);
			} else {
				limits.add(b);
			}
			all.addAll(d.bindLimitParametersFirst() ? 0 : all.size(), limits);
		}
		run(paged, all);
		List<Map<String, Object>> data = resultSetToList();
		DBAgent.setData(flipInfo, data);
		return data;
	}

	public List<Map<String, Object>> findByPaging(String sql, Object flipInfo) throws SQLException {
		return findByPaging(sql, null, flipInfo);
	}

	/** 命名参数的分页查询 */
	public List<Map<String, Object>> findNameByPaging(String sql, Map<String, ?> params, Object flipInfo) throws SQLException {
		List<Object> values = new ArrayList<Object>();
		return findByPaging(toPositional(sql, params, values), values, flipInfo);
	}

	/** 逐条执行（放在一个批中），返回更新的总行数 */
	public int executeBatch(List<String> sqls) throws SQLException {
		closeResult();
		Statement st = connection().createStatement();
		statement = st;
		for (String s : sqls) {
			st.addBatch(s);
		}
		int total = 0;
		for (int c : st.executeBatch()) {
			total += c > 0 ? c : 0;
		}
		return total;
	}

	/** 批量执行第一步：准备 SQL */
	public void batch1Prepare(String sql) throws BusinessException, SQLException {
		closeBatch();
		batchStatement = connection().prepareStatement(sql);
	}

	/** 第二步：加一组参数 */
	public void batch2Add(List<?> params) throws BusinessException, SQLException {
		for (int i = 0; i < params.size(); i++) {
			batchStatement.setObject(i + 1, params.get(i));
		}
		batchStatement.addBatch();
	}

	/** 第三步：执行，返回更新的总行数 */
	public int batch3Execute() throws BusinessException, SQLException {
		int total = 0;
		for (int c : batchStatement.executeBatch()) {
			total += c > 0 ? c : 0;
		}
		closeBatch();
		return total;
	}

	private void closeBatch() {
		if (batchStatement != null) {
			try {
				batchStatement.close();
			} catch (SQLException e) {
				log.debug(e.getMessage());
			}
			batchStatement = null;
		}
	}

	/** 关闭结果与语句，交还（或关闭）连接 */
	public void close() {
		closeResult();
		closeBatch();
		List<JDBCAgent> list = OPENED.get();
		if (list != null) {
			list.remove(this);
		}
		if (connection != null && ownsConnection) {
			if (newConnection) {
				closeQuietly(connection);
			} else {
				DataSourceUtils.releaseConnection(connection, getDataSource());
			}
			connection = null;
		}
	}

	private static void closeQuietly(Connection c) {
		if (c != null) {
			try {
				c.close();
			} catch (SQLException e) {
				log.debug(e.getMessage());
			}
		}
	}
}
