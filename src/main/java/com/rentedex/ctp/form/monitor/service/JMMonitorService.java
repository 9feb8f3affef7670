/*
 * Declares the monitor calls. putJMCall returns a JMCallingObj, which is the type endJMCall takes,
 * so a caller keeps that object between the two calls. getJMMonitor and getHistoryData hand back
 * their results as strings.
 */
package com.rentedex.ctp.form.monitor.service;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.JMCallingObj;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.JMTimeObject;

public interface JMMonitorService {

    JMCallingObj putJMCall(long runTime,Object runId,String monitorType,String name) throws BusinessException ;

    void endJMCall(JMCallingObj jmCallingObj) throws BusinessException ;

    String getJMMonitor(String type, int topNum, long runId, JMTimeObject jt,String key) ;

    String getHistoryData(String monitorType,String startDate, int topNum,long time)  throws BusinessException ;

}
