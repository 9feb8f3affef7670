/*
 * Runs report SQL through JDBCAgent with positional parameters and wraps any failure in a
 * BusinessException. Each method opens its own agent and closes it in finally, so calls share no
 * connection state. The methods read a full row list, one page of rows, or a single total count.
 */
package com.rentedex.ctp.report.data.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.JDBCAgent;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class SQLReportDataDaoImpl implements SQLReportDataDao {

    @Override
    public List findReportList(String sql, List params) throws BusinessException {
        // A fresh agent is created for each call, and it is closed in the finally block even when
        // execution throws.
        JDBCAgent jdbcAgent = new JDBCAgent();
        List datalist = null;
        try {
            jdbcAgent.execute(sql, params);
            datalist = jdbcAgent.resultSetToList(false);
        } catch (Exception e) {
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
            // The paging call writes its rows into fpi, which the caller owns, so the page is read
            // back from fpi after the agent has been closed.
            jdbcAgent.findByPaging(sql, params, fpi);
        } catch (Exception e) {
            throw new BusinessException(e);
        } finally {
            jdbcAgent.close();
        }
        return fpi.getData();
    }

    @Override
    public Integer getReportCount(String sql, List params) throws BusinessException {
        JDBCAgent jdbcAgent = new JDBCAgent();
        List<Map> count = null;
        try {
            jdbcAgent.execute(sql, params);
            count = (List) jdbcAgent.resultSetToList(false);
        } catch (Exception e) {
            throw new BusinessException(e);
        } finally {
            jdbcAgent.close();
        }

        // 在第一行结果中查找名为 total 的列（不区分大小写）
        Set<String> resultKey = count.get(0).keySet();
        for (String key : resultKey) {
            if ("total".equalsIgnoreCase(key)) {
                // The value is parsed from its string form, so a column returning the long 42
                // becomes Integer 42.
                return Integer.valueOf(count.get(0).get(key).toString());
            }
        }

        // Reached when no column in the first row is named total, in any letter case.
        return 0;
    }


}
