/*
 * Declares persistence for report records: a paged, filtered search, lookup by id or id list,
 * batch save, single and batch merge, and batch delete.
 */
package com.rentedex.ctp.report.category.dao;

import com.rentedex.ctp.report.category.po.ReportRecord;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface ReportRecordDao {

	/**
	 * @param fi            翻页
	 * @param fieldSearchs  查询参数
	 * @return List{@link ReportRecord}
	 */
	List<ReportRecord> findReportRecord(FlipInfo fi, Map<String, Object> fieldSearchs);

	void saveBatch(List<ReportRecord> recordList);

	ReportRecord getReportRecord(Long reportRecordId);

	/**
	 * merge = update + save
	 * @param reportRecord
	 */
	void merge(ReportRecord reportRecord);

	List<ReportRecord> findReportRecord(List<Long> recordIds);

	void mergeBatch(List<ReportRecord> reportRecords);

	/**
	 * Takes record ids rather than entities.
	 */
	void deleteBatch(List<Long> recordIds);

}
