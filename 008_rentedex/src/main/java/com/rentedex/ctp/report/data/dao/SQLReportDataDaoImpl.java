/*
 * Runs report SQL through a new JDBCAgent on each call, turning SQLException into
 * BusinessException and closing the agent in finally on both success and failure. The two list
 * methods return rows, plain or paged, and the count method reads a column named total from the
 * first row.
 */
package com.rentedex.ctp.report.data.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.JDBCAgent;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description SQL 查询数据源数据
 */
public class SQLReportDataDaoImpl implements SQLReportDataDao {

	@Override
	public List findReportList(String sql, List params) throws BusinessException {
		JDBCAgent jdbcAgent = new JDBCAgent();
		List datalist = null;
		try {
			jdbcAgent.execute(sql, params);
			datalist = jdbcAgent.resultSetToList(false);
		} catch (SQLException e) {
			throw new BusinessException(e);
		} finally {
			jdbcAgent.close();
		}
		return datalist;
	}

	@Override
	public List findReportList(String sql, List params, FlipInfo fpi) throws BusinessException {
		JDBCAgent jdbcAgent = new JDBCAgent();
		try {
			jdbcAgent.findByPaging(sql, params, fpi);
		} catch (SQLException e) {
			throw new BusinessException(e);
		} finally {
			jdbcAgent.close();
		}
		// The paged call stores the rows in fpi itself, so they are read from it after the agent
		// is closed.
		return fpi.getData();
	}

	@Override
	public Integer getReportCount(String sql, List params) throws BusinessException {
		JDBCAgent jdbcAgent = new JDBCAgent();
		List<Map> count = null;
		try {
			jdbcAgent.execute(sql, params);
			count = jdbcAgent.resultSetToList(false);
		} catch (SQLException e) {
			throw new BusinessException(e);
		} finally {
			jdbcAgent.close();
		}
		// The key match ignores case, so TOTAL and Total both hit, and the value is parsed from
		// its string form; a first row without such a column gives 0.
		Set<String> resultKey = count.get(0).keySet();
        for(String key : resultKey) {
            if ("total".equalsIgnoreCase(key)) {
				return Integer.valueOf(count.get(0).get(key).toString());
            }
        };
		return 0;
	}

}
