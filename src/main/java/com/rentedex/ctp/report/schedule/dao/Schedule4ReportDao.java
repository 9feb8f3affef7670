/*
 * Declares the database work the schedule manager relies on: probing whether a table exists,
 * reading database metadata and product name, running DDL and update SQL, and reading stored
 * schedule XML by report ID or by category.
 */
package com.rentedex.ctp.report.schedule.dao;

import com.rentedex.ctp.report.schedule.bo.Schedule4ReportBO;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;

public interface Schedule4ReportDao {
    DatabaseMetaData getDBMetaData() throws SQLException;

    Boolean checkDBExsit(String dbTable);

    String getDBName() throws SQLException;

    int createTable(String _sql) throws SQLException;

    int saveScheduleQuery(String _sql) throws SQLException;

    String getScheduleInfoById(Long _reportId) throws SQLException;

    List<Schedule4ReportBO> findScheduleInfo(int _firstCategory, int _secondCategory, int _thirdCategory) throws SQLException;
}
