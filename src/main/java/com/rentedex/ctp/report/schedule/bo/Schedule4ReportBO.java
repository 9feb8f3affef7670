/*
 * Carries one report's ID together with its schedule configuration XML. The DAO's category query
 * builds it with both values through the two-argument constructor, and the setters allow filling
 * it field by field.
 */
package com.rentedex.ctp.report.schedule.bo;

import com.rentedex.ctp.common.po.BasePO;

public class Schedule4ReportBO extends BasePO {
    private static final long serialVersionUID = 5875306998031767032L;

    private Long reportId;
    private String scheduleXML;

    public Schedule4ReportBO() {
    }

    public Schedule4ReportBO(Long reportId, String scheduleXml) {
        this.reportId = reportId;
        this.scheduleXML = scheduleXml;
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(final Long _reportId) {
        this.reportId = _reportId;
    }

    public String getScheduleXML() {
        return scheduleXML;
    }

    public void setScheduleXML(final String _scheduleXML) {
        this.scheduleXML = _scheduleXML;
    }
}
