package com.rentedex.ctp.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * 调用存储过程：call 为 JDBC 调用串（如 {call proc(?,?,?)}），params 依次为输入参数，
 * 最后一个占位符为 BIGINT 输出参数，其值（Long，空为 null）即返回值。
 * 用当前事务的连接（见 JDBCAgent.getConnection）。
 */
public final class StoredProcedureCaller {

	private StoredProcedureCaller() {
	}

	public static Object execute(String call, Object... params) throws SQLException {
		Connection connection = JDBCAgent.getConnection();
		CallableStatement cs = null;
		try {
			cs = connection.prepareCall(call);
			for (int i = 0; i < params.length; i++) {
				cs.setObject(i + 1, params[i]);
			}
			int out = params.length + 1;
			cs.registerOutParameter(out, Types.BIGINT);
			cs.execute();
			long value = cs.getLong(out);
			return cs.wasNull() ? null : Long.valueOf(value);
		} finally {
			if (cs != null) {
				cs.close();
			}
			DataSourceUtils.releaseConnection(connection, JDBCAgent.getDataSource());
		}
	}
}
