/*
 * Runs the schedule JDBC work on the connection returned by JDBCAgent.getConnection(), which each
 * method fetches when it is called. Except for the table probe, statements and result sets are
 * closed in finally blocks and SQLException reaches the manager. The table probe turns any
 * SQLException into false. Queries on REPORT_DEFINITION only see rows whose DELETE_FLAG is 0.
 */
package com.rentedex.ctp.report.schedule.dao;

import com.rentedex.ctp.report.schedule.bo.Schedule4ReportBO;
import com.rentedex.ctp.util.JDBCAgent;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Schedule4ReportDaoImpl implements Schedule4ReportDao {
    private Log log = LogFactory.getLog(Schedule4ReportDaoImpl.class);

    @Override
    public Boolean checkDBExsit(String dbTable) {
        // The count is never read: only whether preparing and running the statement succeeds
        // matters.
        String sql = "SELECT COUNT(1) FROM " + dbTable + " WHERE 1=1";
        PreparedStatement ps = null;
        try {
            ps = JDBCAgent.getConnection().prepareStatement(sql);
            ps.executeQuery();
            ps.close();
            return true;
        } catch (SQLException e) {
            // Any SQLException lands here, not only a missing table, and reports the table as
            // absent, which makes the manager run its create statements.
            this.log.error("#report#找不到指定的调度报表:" + dbTable + ",随后执行报表创建操作！", e);
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e1) {
                    /** Nothing **/
                }
            }
            return false;
        }
    }

    @Override
    public DatabaseMetaData getDBMetaData() throws SQLException {
        // The manager's dialect check calls this once per statement, and getDBName also relies on
        // it.
        Connection conn = JDBCAgent.getConnection();
        return conn.getMetaData();
    }

    @Override
    public String getDBName() throws SQLException {
        DatabaseMetaData metaData = getDBMetaData();
        return metaData.getDatabaseProductName();
    }

    @Override
    public int createTable(final String _sql) throws SQLException {
        Connection conn = JDBCAgent.getConnection();
        Statement st = conn.createStatement();
        int r_value;
        try {
            // JDBC returns 0 for statements that return nothing, such as CREATE TABLE, so callers
            // mostly get 0 here.
            r_value = st.executeUpdate(_sql);
        } finally {
            st.close();
        }
        return r_value;
    }

    @Override
    public int saveScheduleQuery(String _sql) throws SQLException {
        Connection conn = JDBCAgent.getConnection();
        // No parameters are bound, so the SQL must arrive as complete text with no ? markers.
        PreparedStatement ps = conn.prepareStatement(_sql);
        int r_value;
        try {
            r_value = ps.executeUpdate();
        } finally {
            ps.close();
        }
        return r_value;
    }

    @Override
    public String getScheduleInfoById(Long _reportId) throws SQLException {
        String sql = "SELECT r.SCHEDULE_INFO FROM REPORT_DEFINITION r WHERE r.ID=? AND r.DELETE_FLAG=0";
        Connection conn = JDBCAgent.getConnection();
        PreparedStatement ps = conn.prepareStatement(sql);
        // Stays null when no live row has this ID or when its SCHEDULE_INFO is null, and the
        // manager then hands that null to ScheduleCfg.loadFromXML.
        String r_value = null;
        try {
            // The Long is unboxed here, so a null report ID throws NullPointerException.
            ps.setLong(1, _reportId);
            ResultSet rs = ps.executeQuery();
            try {
                // Only the first matching row is read.
                if (rs.next()) {
                    r_value = rs.getString(1);
                }
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
        return r_value;
    }

    @Override
    public List<Schedule4ReportBO> findScheduleInfo(final int _firstCategory, final int _secondCategory,
            final int _thirdCategory) throws SQLException {
        // Each non-zero category adds one filter ending in AND, and the fixed tail closes the
        // clause, so 0 means no filter at that level. For (3, 0, 7) the clause is FIRST_CATEGORY=?
        // AND THIRD_CATEGORY=? AND SCHEDULE_INFO IS NOT NULL AND DELETE_FLAG=0.
        StringBuilder sql = new StringBuilder(
                "SELECT r.ID,r.SCHEDULE_INFO FROM REPORT_DEFINITION r WHERE ");
        if (_firstCategory != 0) {
            sql.append("r.FIRST_CATEGORY=? AND ");
        }
        if (_secondCategory != 0) {
            sql.append("r.SECOND_CATEGORY=? AND ");
        }
        if (_thirdCategory != 0) {
            sql.append("r.THIRD_CATEGORY=? AND ");
        }
        sql.append("r.SCHEDULE_INFO IS NOT NULL AND r.DELETE_FLAG=0");
        Connection conn = JDBCAgent.getConnection();
        PreparedStatement ps = conn.prepareStatement(sql.toString());
        List<Schedule4ReportBO> r_list = null;
        try {
            // Binding repeats the same non-zero tests in the same order as the clauses above, so
            // for (3, 0, 7) index 1 gets 3 and index 2 gets 7. The two blocks must change
            // together.
            int i = 1;
            if (_firstCategory != 0) {
                ps.setInt(i++, _firstCategory);
            }
            if (_secondCategory != 0) {
                ps.setInt(i++, _secondCategory);
            }
            if (_thirdCategory != 0) {
                ps.setInt(i++, _thirdCategory);
            }
            ResultSet rs = ps.executeQuery();
            try {
                while (rs.next()) {
                    // The list is created on the first row, so a query with no rows returns null
                    // rather than an empty list.
                    if (r_list == null) {
                        r_list = new ArrayList<Schedule4ReportBO>();
                    }
                    r_list.add(new Schedule4ReportBO(rs.getLong(1), rs.getString(2)));
                }
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
        return r_list;
    }

}
