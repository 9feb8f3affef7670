/*
 * Declares the report schedule service. It loads a report's schedule XML and applies it by
 * creating missing tables and running its update SQL, lists reports' schedule XML by category, and
 * parses XML strings into ScheduleCfg objects.
 */
package com.rentedex.ctp.report.schedule.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.schedule.bo.Schedule4ReportBO;
import com.rentedex.ctp.report.schedule.po.ScheduleCfg;

import java.util.List;

public interface Schedule4ReportManager {
    void transReportSchedule(Long _reportId) throws BusinessException;

    void transReportTable(ScheduleCfg _scheduleCfg) throws BusinessException;

    void transScheduleQuery(ScheduleCfg _scheduleCfg, Long _reportId) throws BusinessException;

    List<Schedule4ReportBO> findScheduleCfgList(int _firstCategory, int _secondCategory, int _thirdCategory)
            throws BusinessException;

    List<ScheduleCfg> parseXML2Cfg(List<String> _xmlList) throws BusinessException;
}
