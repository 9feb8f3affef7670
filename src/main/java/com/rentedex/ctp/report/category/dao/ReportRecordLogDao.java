/*
 * Declares saving a record log entry and listing a record's log entries.
 */
package com.rentedex.ctp.report.category.dao;

import com.rentedex.ctp.report.category.po.ReportRecordLog;

import java.util.List;

public interface ReportRecordLogDao {

	void save(ReportRecordLog reportRecordLog);

	List<ReportRecordLog> findByRecordId(Long id);

}
