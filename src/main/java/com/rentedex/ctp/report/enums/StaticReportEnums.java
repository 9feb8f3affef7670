/*
 * Names fixed built-in reports by a Long report id and a display name, exposed through the
 * EnumsCode getValue and getText pair.
 */
package com.rentedex.ctp.report.enums;

import com.rentedex.ctp.common.code.EnumsCode;

public enum StaticReportEnums implements EnumsCode{
	coll_cube(-5568626836243592249L, "协同立方"),
	coll_360(3815720913634216305L, "协同360°"),
	performance_report(1942728482375027918L, "绩效报表");
	
	private Long reportId;
	private String reportName;

	StaticReportEnums(Long reportId, String reportName) {
        this.reportId = reportId;
        this.reportName = reportName;
    }


    /**
     * getValue gives the id as decimal text, so coll_cube yields "-5568626836243592249";
     * getReportId returns the same id as a Long.
     */
    public String getValue() {
        return String.valueOf(reportId);
    }
    
    public String getText() {
        return reportName;
    }

	public Long getReportId() {
		return reportId;
	}

	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

}
