/*
 * Declares persistence for report read history: saving a read, finding one user's reads among
 * given records, and deleting reads by record, optionally limited to members.
 */
package com.rentedex.ctp.report.category.dao;

import com.rentedex.ctp.report.category.po.ReportRecordRead;

import java.util.List;

//报表访问历史表
public interface ReportRecordReadDao {

	void saveReportRecordRead(ReportRecordRead read);

	List<ReportRecordRead> findReportRecordRead(Long userId, List<Long> reportRecordIds);

	void deleteBatchByRecordIdAndMemberIds(Long recordId, List<Long> memberIds);

	void deleteBatchByRecordId(Long recordId);

}
