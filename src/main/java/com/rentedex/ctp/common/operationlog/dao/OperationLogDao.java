/*
 * Declares persistence for operation log records: filtered lookup by module and time range, and
 * deletion by numeric id.
 */
package com.rentedex.ctp.common.operationlog.dao;

import com.rentedex.ctp.common.dao.CTPBaseHibernateDao;
import com.rentedex.ctp.common.po.operationlog.OperationLog;

import java.util.List;

public interface OperationLogDao extends CTPBaseHibernateDao<OperationLog> {


	public List<OperationLog> queryByCondition(String category,String startTime,String endTime) throws Exception;
	public void deleteById(long id);
}
