/*
 * Runs SQL through a fresh JDBCAgent for each call and closes it in a finally block whether the
 * call succeeds or fails. Any exception is wrapped in a BusinessException carrying the original
 * message and cause.
 */
package com.rentedex.ctp.common.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.JDBCAgent;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class JDBCBaseDao {
    public List<Map<String, Object>> query(String sql, Map<String, Object> params) throws BusinessException {

        JDBCAgent jdbcAgent = null;

        try {
            jdbcAgent = new JDBCAgent();
            // Parameters are bound by name; a null result is turned into an immutable empty list,
            // so callers need no null check.
            List<Map<String, Object>> result = jdbcAgent.findNamedSql(sql, params);
            if (result == null) {
                return Collections.emptyList();
            } else {
                return result;
            }
        } catch (Exception e) {
            throw new BusinessException(e.getLocalizedMessage(), e);
        } finally {
            if (jdbcAgent != null) {
                jdbcAgent.close();
            }
        }
    }

	/**
	 * Chooses the execution path by the number of parameter rows. With none, the SQL runs once
	 * without bindings. With one row, a single parameterized statement runs. With two or more, the
	 * agent's prepare, add and execute batch steps run, and they must stay in that order. The int
	 * returned is whatever the chosen agent call returns.
	 */
	public int batchExecute(String sql, List<List<Object>> params) throws BusinessException{
        JDBCAgent jdbcAgent = null;

        try {
            jdbcAgent = new JDBCAgent();
            if (params == null || params.isEmpty()) {
                return jdbcAgent.execute(sql);
            } else if (params.size() == 1) {
                return jdbcAgent.execute(sql, params.get(0));
            } else {
            	jdbcAgent.batch1Prepare(sql);
                for (List<Object> p : params) {
                	jdbcAgent.batch2Add (p);
                }
                return jdbcAgent.batch3Execute();
            }
        } catch (Exception e) {
            throw new BusinessException(e.getLocalizedMessage(), e);
        } finally {
            if (jdbcAgent != null) {
                jdbcAgent.close();
            }
        }
	}
}
