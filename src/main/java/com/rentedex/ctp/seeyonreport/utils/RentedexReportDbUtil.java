/*
 * Creates and drops database accounts, grants and revokes SELECT on views, and creates and drops
 * views for reporting. It builds the DDL text for whichever database ReportDBUtils reports at
 * runtime: MySQL, PostgreSQL, SQL Server, Oracle, DM, or a fallback. Each public method gets its
 * own connection from JDBCAgent, closes the statement and connection in finally, and wraps every
 * SQLException in a logged BusinessException. saveDbUser calls deleteDbUser first, so creating a
 * user replaces any account of that name. On SQL Server, saveView drops existing views before
 * creating them. User names pass checkIdentifier before being spliced into SQL, and quoted
 * literals pass through escapeLiteral.
 */
package com.rentedex.ctp.seeyonreport.utils;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.utils.ReportDBUtils;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * rentedex link database
 *
 */
public class RentedexReportDbUtil {

	/**
	 * Private constructor: every member is static, so the class is never instantiated.
	 */
	private RentedexReportDbUtil() {
	}

	/**
	 * Shared logger; each caught SQLException is logged here before being rethrown inside a
	 * BusinessException.
	 */
	private static final Log LOG = LogFactory.getLog(RentedexReportDbUtil.class);

	/**
	 * Accepts a name only if it is not blank and every character is a letter, digit, underscore or
	 * dollar sign, or '#' when not on MySQL. For example "rpt_user1" passes and "rpt-user" fails
	 * at the hyphen. The loop stops at the first rejected character. Callers append the name
	 * straight into DDL text, so this check keeps it a single bare word. Character.isLetterOrDigit
	 * also accepts non-ASCII letters.
	 */
	private static void checkIdentifier(String name) throws BusinessException {
		boolean valid = Strings.isNotBlank(name);
		for (int i = 0; valid && i < name.length(); i++) {
			char c = name.charAt(i);
			valid = Character.isLetterOrDigit(c) || c == '_' || c == '$' || (c == '#' && !ReportDBUtils.isMySQLRuntime());
		}
		if (!valid) {
			LOG.error("数据库用户名或者密码不合法");
			throw new BusinessException("数据库用户名或者密码不合法");
		}
	}

	/**
	 * Prepares a value for a single-quoted SQL literal by doubling each single quote, so ab'c
	 * becomes ab''c. On MySQL, backslashes are doubled first because MySQL treats them as escapes
	 * inside string literals, so a\'b becomes a\\''b.
	 */
	private static String escapeLiteral(String value) {
		String escaped = value;
		if (ReportDBUtils.isMySQLRuntime()) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped.replace("'", "''");
	}

	/**
	 * Create database user add permissions corresponding database ,if it exists then first drop it,then create
	 * user and password only the login role without permissions!
	 *
	 * @param userName
	 *            Username
	 * @param password
	 *            Password
	 */
	public static void saveDbUser(String userName,
			String password) throws BusinessException {
		// A blank name or password is rejected before any connection is opened.
		if (Strings.isBlank(userName) || Strings.isBlank(password)) {
			LOG.error("数据库用户名或者密码为空");
			throw new BusinessException("数据库用户名或者密码为空");
		}
		checkIdentifier(userName);
		List<String> userNames = new ArrayList<String>();
		userNames.add(userName);
		// Drops any existing account of this name on its own connection before this method opens
		// one, so the create statements below do not hit an already existing user.
		deleteDbUser(userNames);
		Connection conn = JDBCAgent.getConnection();
		Statement stat = null;
		try {
			stat = conn.createStatement();
			String createUser = "";
			String grantUser = "";
			if (ReportDBUtils.isMySQLRuntime()) {
				// MySQL accounts are user@host pairs, so two accounts with the same password are
				// created, one for any host '%' and one for 'localhost'. The grant and revoke
				// methods below likewise target both hosts.
				createUser = "create user " + userName + "@'%'" + " identified by '" + escapeLiteral(password) + "'";
				stat.addBatch(createUser);
			
				createUser = "create user " + userName + "@'localhost'" + " identified by '" + escapeLiteral(password) + "'";
				stat.addBatch(createUser);
			
			} else if (ReportDBUtils.isPostgreSQLRuntime()) {
				// PostgreSQL gets a LOGIN role with no privileges; access to views comes later
				// from saveViewGrantUser.
				createUser = "create user " + userName + " with password '" + escapeLiteral(password) + "' login ";
				stat.addBatch(createUser);
			} else if (ReportDBUtils.isSQLServerRuntime()) {
				// check exists
				if (!checkDbUserLoginExists(userName)) {
					// SQL Server keeps server logins separate from database users. A login may
					// survive deleteDbUser when it still has sessions, so it is created only when
					// absent.
					String loginUser = "create login " + userName + " with password ='" + escapeLiteral(password) + "'";
					stat.addBatch(loginUser);
				}
				// The database user is mapped to the login of the same name.
				createUser = "create user " + userName + " for login " + userName;
				stat.addBatch(createUser);
			} else if (ReportDBUtils.isDMSQLRuntime()) {
			    // DM takes the password as a double-quoted string with embedded double quotes
			    // doubled, so pa"ss becomes "pa""ss".
			    createUser = "create user " + userName + " identified by \"" + password.replace("\"", "\"\"") + "\"";
			    stat.addBatch(createUser);
			} else {
				// In the fallback branch the password is written unquoted, so it must meet the
				// same character rules as a user name. The following grant connect lets the new
				// user log in.
				checkIdentifier(password);
				createUser = "create user " + userName + " identified by " + password;
				stat.addBatch(createUser);
				grantUser = "grant connect to " + userName;
				stat.addBatch(grantUser);
			}
			// All create and grant statements for this user run as one batch on one statement.
			stat.executeBatch();
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw new BusinessException(e);
		} finally {
			// A failure while closing also becomes a BusinessException; if the try block had
			// already thrown, this exception replaces that one.
			try {
				if (stat != null) {
					stat.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				LOG.error(e.getMessage(), e);
				throw new BusinessException(e);
			}
		}
	}

	/**
	 * Drop the given database users if they exist
	 *
	 * @param userNameList
	 */
	public static void deleteDbUser(List<String> userNameList) throws BusinessException {
		// An empty list is an error here, unlike the grant methods, which return silently.
		if (userNameList.isEmpty()) {
			LOG.error("数据库用户名为空");
			throw new BusinessException("数据库用户名为空");
		}
		Connection conn = JDBCAgent.getConnection();
		Statement stat = null;
		try {
			stat = conn.createStatement();
			for (String userName : userNameList) {
				// An invalid name throws before executeBatch, so none of the drops already batched
				// for earlier names are run.
				checkIdentifier(userName);
				// checkDbUserExists opens a separate connection for each name; users that do not
				// exist are skipped without error.
				boolean dbUserExists = checkDbUserExists(userName);
				if (dbUserExists) {
					if (ReportDBUtils.isMySQLRuntime()) {
						// One drop is batched per host row found for this user, which covers both
						// the '%' and 'localhost' accounts made by saveDbUser. The host is escaped
						// because it sits inside a quoted literal.
						String mySql = "select host,user from mysql.user where USER=?";
						PreparedStatement query = conn.prepareStatement(mySql);
						try {
							query.setString(1, userName);
							ResultSet res = query.executeQuery();
							while (res.next()) {
								String host = res.getString(1);
								String dropUser = "drop user " + userName + "@'" + escapeLiteral(host) + "'";
								stat.addBatch(dropUser);
							}
						} finally {
							query.close();
						}
					} else if (ReportDBUtils.isSQLServerRuntime()) {
						List<String> loginNames = new ArrayList<String>();
						loginNames.add(userName);
						// If the login has active sessions it is kept and only the database user
						// is dropped; saveDbUser then reuses that login.
						if (getLoginStatusSpid(loginNames).isEmpty()) {
							// the login is dropped only when it has no active sessions and exists
							if (checkDbUserLoginExists(userName)) {
								stat.addBatch("drop login " + userName);
							}
						}
						stat.addBatch("drop user " + userName);
					} else {
						String dropUser = "drop user " + userName;
						stat.addBatch(dropUser);
					}
				}
			}
			// When no listed user exists, the batch is empty.
			stat.executeBatch();
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw new BusinessException(e);
		} finally {
			try {
				if (stat != null) {
					stat.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				LOG.error(e.getMessage(), e);
				throw new BusinessException(e);
			}
		}
	}

	/**
	 * Check user already exists
	 *
	 * @param dbUsername
	 * @return false does not exist,true exists
	 * @throws BusinessException
	 *             classException
	 */
	public static boolean checkDbUserExists(String dbUsername) throws BusinessException {
		// the default exists
		if (Strings.isBlank(dbUsername)) {
			return true;
		}
		Connection conn = JDBCAgent.getConnection();
		PreparedStatement stat = null;
		ResultSet rs = null;
		try {
			String sql = "";
			// Oracle, DM and the fallback store unquoted names in upper case, so the query matches
			// both forms: "rpt" finds a stored "RPT" or "rpt".
			boolean singleParam = true;
			if (ReportDBUtils.isSQLServerRuntime()) {
				sql = "select count(*) from sys.sysusers where name=?";
			} else if (ReportDBUtils.isMySQLRuntime()) {
				sql = "select count(*) from mysql.user where USER=?";
			} else if (ReportDBUtils.isOracleRuntime()) {
				sql = "select count(*) from all_users where username = ? or username = ?";
				singleParam = false;
			} else if (ReportDBUtils.isPostgreSQLRuntime()) {
				sql = "select count(*) from pg_user where usename = ?";
			} else if (ReportDBUtils.isDMSQLRuntime()) {
			    sql = "select count(*) from all_users where username = ? or username = ?";
			    singleParam = false;
			} else {
				sql = "select count(*) from all_users where username = ? or username = ?";
				singleParam = false;
			}
			stat = conn.prepareStatement(sql);
			if (singleParam) {
				stat.setString(1, dbUsername);
			} else {
				stat.setString(1, dbUsername.toUpperCase());
				stat.setString(2, dbUsername);
			}
			rs = stat.executeQuery();
			int rowCount = 0;
			// count(*) returns a single row; rowCount stays 0 if no row comes back.
			if (rs.next()) {
				rowCount = rs.getInt(1);
			}
			return rowCount > 0;
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw new BusinessException(e);
		} finally {
			try {
				if (stat != null) {
					stat.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				LOG.error(e.getMessage(), e);
				throw new BusinessException(e);
			}
		}
	}

	/**
	 * Check user is exists
	 *
	 * @param dbUserloginName
	 * @return
	 * @throws BusinessException
	 *             classException SQL
	 */
	private static boolean checkDbUserLoginExists(String dbUserloginName) throws BusinessException {
		// the default exists
		if (Strings.isBlank(dbUserloginName)) {
			return true;
		}
		Connection conn = JDBCAgent.getConnection();
		PreparedStatement stat = null;
		ResultSet rs = null;
		try {
			String sql = "";
			// Only SQL Server has a login query; in this class the method is called only from SQL
			// Server branches.
			if (ReportDBUtils.isSQLServerRuntime()) {
				sql = "select count(*) from sys.syslogins where name=?";
			}
			stat = conn.prepareStatement(sql);
			if (ReportDBUtils.isSQLServerRuntime()) {
				stat.setString(1, dbUserloginName);
			}
			rs = stat.executeQuery();
			int rowCount = 0;
			if (rs.next()) {
				rowCount = rs.getInt(1);
			}
			return rowCount > 0;
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw new BusinessException(e);
		} finally {
			try {
				if (stat != null) {
					stat.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				LOG.error(e.getMessage(), e);
				throw new BusinessException(e);
			}
		}
	}

	/**
	 * Increase view has permissions to access the database
	 *
	 * @param viewNames
	 *            view name
	 * @param dbUsername
	 *            Username
	 */
	public static void saveViewGrantUser(List<String> viewNames,
			List<String> dbUsername) throws BusinessException {
		// Empty input means there is nothing to grant, so the method returns without touching the
		// database.
		if (dbUsername.isEmpty() || viewNames.isEmpty()) {
			return;
		}
		Connection conn = JDBCAgent.getConnection();
		Statement stat = null;
		try {
			stat = conn.createStatement();
			// One grant is batched per view and user pair, and two per pair on MySQL. For example,
			// 2 views and 3 users give 6 statements, or 12 on MySQL.
			for (String viewName : viewNames) {
				for (String user : dbUsername) {
					checkIdentifier(user);
					StringBuilder grantSql = new StringBuilder();
					if (ReportDBUtils.isMySQLRuntime()) {
						grantSql.append("grant select on ").append(viewName);
						grantSql.append(" to ").append(user);
						grantSql.append("@'%'");
						stat.addBatch(grantSql.toString());

						grantSql.setLength(0);
						grantSql.append("grant select on ").append(viewName);
						grantSql.append(" to ").append(user);
						grantSql.append("@'localhost'");
						stat.addBatch(grantSql.toString());
					} else {
						grantSql.append("grant select on ").append(viewName);
						grantSql.append(" to ").append(user);
						stat.addBatch(grantSql.toString());
					}
				}
			}
			stat.executeBatch();
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw new BusinessException(e);
		} finally {
			try {
				if (stat != null) {
					stat.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				LOG.error(e.getMessage(), e);
				throw new BusinessException(e);
			}
		}
	}

	/**
	 * Create View
	 *
	 * @param viewSQLMap
	 */
	public static void saveView(Map<String, String> viewSQLMap) throws BusinessException {
		// An empty map is an error.
		if (viewSQLMap.isEmpty()) {
			LOG.error("创建视图SQL为空");
			throw new BusinessException("创建视图SQL为空");
		}
		Connection conn = JDBCAgent.getConnection();
		Statement stat = null;
		try {
			stat = conn.createStatement();
			List<String> createViewSQL = getViewSQL(viewSQLMap);
			// Plain CREATE VIEW fails on an existing view, so SQL Server first drops existing
			// views through deleteView. It then runs each create immediately, and the return skips
			// the batch path below.
			if (ReportDBUtils.isSQLServerRuntime()) {
				Set<String> viewNames = viewSQLMap.keySet();
				List<String> viewNameList = new ArrayList<String>();
				viewNameList.addAll(viewNames);
				deleteView(viewNameList);
				for (String sql : createViewSQL) {
					LOG.info("执行创建视图SQL：" + sql);
					stat.execute(sql);
				}
				return;
			}
			// The other databases use CREATE OR REPLACE, so existing views need no drop and all
			// creates go in one batch.
			for (String sql : createViewSQL) {
				stat.addBatch(sql);
				LOG.info("执行创建视图SQL：" + sql);
			}
			stat.executeBatch();
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw new BusinessException(e);
		} finally {
			try {
				if (stat != null) {
					stat.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				LOG.error(e.getMessage(), e);
				throw new BusinessException(e);
			}
		}
	}

	/**
	 * Get View of SQL according to view the name and SQL,the corresponding database types of view splicing
	 * SQL
	 *
	 * @param viewSQLMap
	 * @return
	 */
	private static List<String> getViewSQL(Map<String, String> viewSQLMap) {
		List<String> viewList = new ArrayList<String>();
		if (viewSQLMap.isEmpty()) {
			return viewList;
		}
		Iterator<Map.Entry<String, String>> iter = viewSQLMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String viewName = entry.getKey();
			String selectSql = entry.getValue();
			// For example, the entry ("v_sales", "select * from t") becomes "CREATE VIEW v_sales
			// AS select * from t" on SQL Server and "CREATE OR REPLACE VIEW v_sales AS select *
			// from t" elsewhere.
			if (ReportDBUtils.isSQLServerRuntime()) {
				// SQL server should be after drop To create!
				StringBuilder view = new StringBuilder();
				view.append("CREATE VIEW ").append(viewName).append(" AS ");
				view.append(selectSql);
				viewList.add(view.toString());
			} else {
				StringBuilder view = new StringBuilder();
				view.append("CREATE OR REPLACE VIEW ").append(viewName).append(" AS ");
				view.append(selectSql);
				viewList.add(view.toString());
			}
		}
		return viewList;
	}

	/**
	 * Check the View exists
	 *
	 * @param viewName
	 * @return
	 * @throws BusinessException
	 */
	public static boolean checkViewExists(String viewName) throws BusinessException {
		// the default exists
		if (Strings.isBlank(viewName)) {
			return true;
		}
		Connection conn = JDBCAgent.getConnection();
		PreparedStatement stat = null;
		ResultSet rs = null;
		try {
			String sql = "";
			// The MySQL query also filters by schema, taking RentedexReportUtil.sysEnvDbUsername
			// as the schema name.
			boolean withSchema = false;
			if (ReportDBUtils.isSQLServerRuntime()) {
				sql = "SELECT count(*) FROM sys.views where name=?";
			} else if (ReportDBUtils.isOracleRuntime()) {
				sql = "SELECT count(*) FROM user_views where view_name=?";
			} else if (ReportDBUtils.isMySQLRuntime()) {
				sql = "SELECT count(*) FROM information_schema.views where TABLE_SCHEMA=? and TABLE_NAME=?";
				withSchema = true;
			} else if (ReportDBUtils.isPostgreSQLRuntime()) {
				sql = "SELECT count(*) FROM pg_views where viewname=?";
			}
			int rowCount = 0;
			// For databases without a query above, such as DM, nothing is executed and the method
			// returns false.
			if (Strings.isNotBlank(sql)) {
				stat = conn.prepareStatement(sql);
				if (withSchema) {
					stat.setString(1, RentedexReportUtil.sysEnvDbUsername);
					stat.setString(2, viewName);
				} else {
					stat.setString(1, viewName);
				}
				rs = stat.executeQuery();
				if (rs.next()) {
					rowCount = rs.getInt(1);
				}
			}
			return rowCount > 0;
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw new BusinessException(e);
		} finally {
			try {
				if (stat != null) {
					stat.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				LOG.error(e.getMessage(), e);
				throw new BusinessException(e);
			}
		}
	}

	/**
	 * Revoke permissions View
	 *
	 * @param viewName
	 * @param dbUserName
	 * @throws BusinessException
	 */
	public static void deleteViewGrant(String viewName,
			List<String> dbUserName) throws BusinessException {
		// A blank view name or empty user list returns silently.
		if (Strings.isBlank(viewName) || dbUserName.isEmpty()) {
			return;
		}
		Connection conn = JDBCAgent.getConnection();
		Statement stat = null;
		try {
			stat = conn.createStatement();
			StringBuilder sb;
			for (String username : dbUserName) {
				checkIdentifier(username);
				sb = new StringBuilder();
				// MySQL revokes from both the '%' and 'localhost' accounts, mirroring the grants.
				if (ReportDBUtils.isMySQLRuntime()) {
					sb.append("revoke select on ");
					sb.append(viewName);
					sb.append(" from ");
					sb.append(username);
					sb.append("@'%'");
					stat.addBatch(sb.toString());

					sb.setLength(0);
					sb.append("revoke select on ");
					sb.append(viewName);
					sb.append(" from ");
					sb.append(username);
					sb.append("@'localhost'");
					stat.addBatch(sb.toString());
				} else {
					sb.append("revoke select on ");
					sb.append(viewName);
					sb.append(" from ");
					sb.append(username);
					stat.addBatch(sb.toString());
				}
			}
			stat.executeBatch();
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw new BusinessException(e);
		} finally {
			try {
				if (stat != null) {
					stat.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				LOG.error(e.getMessage(), e);
				throw new BusinessException(e);
			}
		}
	}

	/**
	 * Revoke permissions View
	 *
	 * @param viewNames
	 * @param dbUserNames
	 * @throws BusinessException
	 */
	public static void deleteViewGrant(List<String> viewNames,
			List<String> dbUserNames) throws BusinessException {
		if (viewNames.isEmpty() || dbUserNames.isEmpty()) {
			return;
		}
		Connection conn = JDBCAgent.getConnection();
		Statement stat = null;
		try {
			stat = conn.createStatement();
			StringBuilder sb;
			for (String username : dbUserNames) {
				checkIdentifier(username);
				// Unlike the single-view overload, users that do not exist are skipped, each check
				// running on its own connection.
				if (checkDbUserExists(username)) {
					for (String viewName : viewNames) {
						sb = new StringBuilder();
						if (ReportDBUtils.isMySQLRuntime()) {
							sb.append("revoke select on ");
							sb.append(viewName);
							sb.append(" from ");
							sb.append(username);
							sb.append("@'%'");
							stat.addBatch(sb.toString());

							sb.setLength(0);
							sb.append("revoke select on ");
							sb.append(viewName);
							sb.append(" from ");
							sb.append(username);
							sb.append("@'localhost'");
							stat.addBatch(sb.toString());
						} else {
							sb.append("revoke select on ");
							sb.append(viewName);
							sb.append(" from ");
							sb.append(username);
							stat.addBatch(sb.toString());
						}
					}
				}
			}
			stat.executeBatch();
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw new BusinessException(e);
		} finally {
			try {
				if (stat != null) {
					stat.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				LOG.error(e.getMessage(), e);
				throw new BusinessException(e);
			}
		}
	}

	/**
	 * Query the session ids of the given database login names, supported on SQL Server and Oracle
	 *
	 * @param dbLoginName
	 * @return login name mapped to session id
	 * @throws BusinessException
	 */
	public static Map<String, String> getLoginStatusSpid(List<String> dbLoginName) throws BusinessException {
		Map<String, String> spidMap = new HashMap<String, String>();
		Connection conn = JDBCAgent.getConnection();
		PreparedStatement stat = null;
		ResultSet rs = null;
		try {
			String sql = "";
			StringBuilder logins = new StringBuilder();
			// Builds one placeholder per login name, so 3 names give "?,?,?".
			for (int i = 0; i < dbLoginName.size(); i++) {
				if (i < (dbLoginName.size() - 1)) {
					logins.append("?,");
				} else {
					logins.append("?");
				}
			}
			boolean upperCase = false;
			// SQL Server reads sysprocesses. Oracle reads v$session and upper-cases the bound
			// names to match how unquoted user names are stored.
			if (ReportDBUtils.isSQLServerRuntime()) {
				sql = "SELECT loginame,spid FROM sys.sysprocesses where loginame in (" + logins.toString() + ")";
			} else if (ReportDBUtils.isOracleRuntime()) {
				sql = "select username,sid from v$session WHERE username in(" + logins.toString() + ")";
				upperCase = true;
			}
			stat = conn.prepareStatement(sql);
			if (Strings.isNotBlank(sql)) {
				for (int i = 0; i < dbLoginName.size(); i++) {
					String login = dbLoginName.get(i);
					stat.setString(i + 1, upperCase && login != null ? login.toUpperCase() : login);
				}
			}
			rs = stat.executeQuery();
			while (rs.next()) {
				// Values are trimmed so keys compare with plain names. A login with several
				// sessions keeps only the last session id read.
				spidMap.put(rs.getString(1).trim(), rs.getString(2).trim());
			}
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw new BusinessException(e);
		} finally {
			try {
				if (stat != null) {
					stat.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				LOG.error(e.getMessage(), e);
				throw new BusinessException(e);
			}
		}
		// An empty map means no sessions were found; deleteDbUser relies on this to decide whether
		// to drop a SQL Server login.
		return spidMap;
	}

	/**
	 * Delete View
	 *
	 * @param viewNames
	 * @throws BusinessException
	 */
	public static void deleteView(List<String> viewNames) throws BusinessException {
		// An empty list of view names is an error.
		if (viewNames.isEmpty()) {
			LOG.error("删除视图的视图名称为空");
			throw new BusinessException("删除视图的视图名称为空");
		}
		Connection conn = JDBCAgent.getConnection();
		Statement stat = null;
		try {
			stat = conn.createStatement();
			for (String viewName : viewNames) {
				// Each view is checked on a separate connection and dropped immediately with
				// execute, so views dropped before a failure stay dropped.
				if (checkViewExists(viewName)) {
					stat.execute("drop view " + viewName);
				}
			}
			stat.executeBatch();
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			throw new BusinessException(e);
		} finally {
			try {
				if (stat != null) {
					stat.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				LOG.error(e.getMessage(), e);
				throw new BusinessException(e);
			}
		}
	}

}
