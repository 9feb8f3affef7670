/*
 * Static forwarder that lets form-data update code register the tables an SQL operation will touch
 * with JMTrackUtils before that operation runs.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMSQLOperation;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMTrackUtils;

/**
 *  在更新表单的到数据的方法中,显式的添加跟踪表
 */
public class DataTraceUtil {
	
	/**
	 * 在操作对应的数据库前,提前跟踪下操作的sql
	 * 
	 * @param operation
	 * @param tableNames
	 */
	public static final void putTrackTableInfo(JMSQLOperation operation,String... tableNames){
		JMTrackUtils.putTrackTableInfo(operation, tableNames);
	}

}
