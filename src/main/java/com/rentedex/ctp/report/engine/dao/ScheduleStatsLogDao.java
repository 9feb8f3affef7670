/*
 * Declares access to scheduled-task execution logs: save, lookup by id, latest run per design, and
 * filtered lists.
 */
package com.rentedex.ctp.report.engine.dao;

import com.rentedex.ctp.report.engine.api.bo.SchStatsLogBO;
import com.rentedex.ctp.report.engine.po.ScheduleStatsLog;

import java.util.List;
import java.util.Map;

public interface ScheduleStatsLogDao {
    /**
     * 保存定时任务执行日志
     * 
     * @param scheduleStatsLog
     */
    void save(ScheduleStatsLog scheduleStatsLog);

    /**
     * 根据id获取日志
     * 
     * @param id
     * @return
     */
    ScheduleStatsLog get(Long id);
    
    ScheduleStatsLog getLastDesignByDesignId(Long designId);

    /**
     * 根据条件获取日志列表
     * 
     * @param params
     * @return
     */
    List<Map<String, Object>> findSchStatsList(Map<String, Object> params);

    /**
     * Uses the same filters as findSchStatsList but returns typed objects.
     */
    List<SchStatsLogBO> find(Map<String, Object> params);

}
