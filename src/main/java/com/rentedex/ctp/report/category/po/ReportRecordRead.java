/*
 * Persistent marker that a user has read a report record, keyed by reader and record id with the
 * read date. The manager's saveReportRecordReadIfNew and findReportRecordRead work with these
 * rows.
 */
package com.rentedex.ctp.report.category.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * 报表记录已阅读
 */
public class ReportRecordRead  extends BasePO {

	private static final long serialVersionUID = 1L;
	
    /* 阅读人 */
    private Long			  readUserId;
	
    /* 报表记录主键ID */
    private Long			  reportRecordId;
    
    /* 阅读日期 */
    private Date			  readDate;

	public Long getReadUserId() {
		return readUserId;
	}

	public void setReadUserId(Long readUserId) {
		this.readUserId = readUserId;
	}

	public Long getReportRecordId() {
		return reportRecordId;
	}

	public void setReportRecordId(Long reportRecordId) {
		this.reportRecordId = reportRecordId;
	}

	public Date getReadDate() {
		return readDate;
	}

	public void setReadDate(Date readDate) {
		this.readDate = readDate;
	}
    
    
}
