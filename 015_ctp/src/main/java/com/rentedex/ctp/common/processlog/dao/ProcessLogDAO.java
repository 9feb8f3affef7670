/*
 * Declares the data access contract for ProcessLog records. It reads logs by process or by
 * activity, using either a paging flag or a FlipInfo, deletes all logs of a process, fetches the
 * latest log of a process, and updates a single log.
 */
package com.rentedex.ctp.common.processlog.dao;

import com.rentedex.ctp.common.dao.CTPBaseHibernateDao;
import com.rentedex.ctp.common.po.processlog.ProcessLog;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;

/**
 * 对应的Bean:ProcessLog
 *
 */
public interface ProcessLogDAO extends CTPBaseHibernateDao<ProcessLog> {


    /**
     * 根据processId,画面上的条件，查询获得日志信息集合
     *
     * @param processId
     */
    public List<ProcessLog> getAppLogsByProcessId(long processId , boolean isPage);
    
    /**
     * 根据processId,画面上的条件，查询获得日志信息集合
     */
    public List<ProcessLog> getAppLogsByProcessId(long processId , FlipInfo fi);



    /**
     * 通过activityId获得日志信息
     *
     * @param activityId
     */
    public List<ProcessLog> getLogsByActivityId(long activityId , boolean isPage);

    public void deleteByProcessId(long processId);


    /**
     * Per ProcessLogDAOImpl, returns a log with the process's greatest actionTime, or null when
     * the process has none.
     */
    public ProcessLog getProcessLogByProcessIdMaxTime(Long processId);

    public void update(ProcessLog processLog);
}
