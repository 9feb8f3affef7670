/*
 * Declares persistence for report record authorization rows: batch save, delete of given rows,
 * lookup by record id, and delete by record ids.
 */
package com.rentedex.ctp.report.category.dao;

import com.rentedex.ctp.report.category.po.ReportRecordAuth;

import java.util.List;

public interface ReportRecordAuthDao {
	
	public void saveBatch(List<ReportRecordAuth> list);

	public void deleteBatch(List<ReportRecordAuth> authRecordList);

	public List<ReportRecordAuth> findRecordAuthByRecordId(Long recordId);

	public void deleteBatchByRecordId(List<Long> recordIds);
}
