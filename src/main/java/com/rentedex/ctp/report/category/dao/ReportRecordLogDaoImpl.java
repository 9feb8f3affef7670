/*
 * Saves report record log entries through BaseDao and lists them for one record.
 */
package com.rentedex.ctp.report.category.dao;

import com.google.common.collect.Maps;
import com.rentedex.ctp.common.dao.BaseDao;
import com.rentedex.ctp.report.category.po.ReportRecordLog;
import com.rentedex.ctp.util.DBAgent;

import java.util.List;
import java.util.Map;

public class ReportRecordLogDaoImpl extends BaseDao<ReportRecordLog> implements ReportRecordLogDao {

	@Override
	public void save(ReportRecordLog reportRecordLog) {
		super.save(reportRecordLog);
	}

	@Override
	public List<ReportRecordLog> findByRecordId(Long recordId) {
		// Entries of one record come back oldest first, by creation date.
		String hql = "FROM ReportRecordLog WHERE recordId = :recordId ORDER BY createDate ASC";
		Map<String, Object> hqlParam = Maps.newHashMap();
		hqlParam.put("recordId", recordId);
		return DBAgent.find(hql, hqlParam);
	}

}
