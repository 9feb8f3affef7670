/*
 * Declares the operations over scheduled statistics designs and their ScheduleStatsLog records:
 * querying results and lists, enabling or disabling a schedule by design id and schedule type, and
 * reading totals and chart data from a log.
 */
package com.rentedex.ctp.report.engine.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.bo.ReportQueryParams;
import com.rentedex.ctp.report.engine.api.bo.SchStatsLogBO;
import com.rentedex.ctp.report.engine.bean.AbstractStatsDesignBean;
import com.rentedex.ctp.report.engine.po.ScheduleStatsLog;

import java.util.List;
import java.util.Map;

public interface SchStatsManager {

    
    Map<String, Object> findSchStats(ReportQueryParams queryParam) throws BusinessException;
    
    List<Map<String, Object>> findSchStatsList(Map<String, Object> params);
    
    /**
     * Two overloads take a design id; the second also takes a map of total parameters, and both
     * return one ScheduleStatsLog.
     */
    ScheduleStatsLog getLastDesign(Long designId);
    
    ScheduleStatsLog getLastDesign(Long designId, Map<String, Object> totalParams);
    
    void enableSchStats(Long designId, String schType) throws BusinessException;
    
    void disableSchStats(Long designId, String schType) throws BusinessException;
    
    Map<String, Object> getStatsTotalResult(ScheduleStatsLog log) throws BusinessException;
    
    List<SchStatsLogBO> find(Map<String, Object> params) throws BusinessException;
    
    Map<String, Object> getChartData(AbstractStatsDesignBean statsBean, ScheduleStatsLog log) throws BusinessException;
    
    ScheduleStatsLog getScheduleStatsLog(Long id) throws BusinessException;
}
