/*
 * Stores report record authorization rows with the BaseDao batch save and with DBAgent queries and
 * deletes.
 */
package com.rentedex.ctp.report.category.dao;

import com.google.common.collect.Maps;
import com.rentedex.ctp.common.dao.BaseDao;
import com.rentedex.ctp.report.category.po.ReportRecordAuth;
import com.rentedex.ctp.util.DBAgent;

import java.util.List;
import java.util.Map;

public class ReportRecordAuthDaoImpl extends BaseDao<ReportRecordAuth> implements ReportRecordAuthDao {
	
	@Override
	public void saveBatch(List<ReportRecordAuth> list) {
		super.savePatchAll(list);
	}
	
	@Override
	public void deleteBatch(List<ReportRecordAuth> authRecordList) {
		// Deletes the given entity objects, whereas deleteBatchByRecordId removes rows by record
		// id.
		DBAgent.deleteAll(authRecordList);
	}

	@Override
	public List<ReportRecordAuth> findRecordAuthByRecordId(Long recordId) {
		Map<String,Object> hqlParams = Maps.newHashMap();
        hqlParams.put("recordId", recordId);
        return DBAgent.find("from ReportRecordAuth where recordId = :recordId",hqlParams);
	}

	@Override
	public void deleteBatchByRecordId(List<Long> recordIds) {
		Map<String,Object> hqlParams = Maps.newHashMap();
        hqlParams.put("recordIds", recordIds);
		// All authorization rows of every listed record id are removed by one HQL delete
		// statement.
		super.bulkUpdate("delete from ReportRecordAuth where recordId in (:recordIds)", hqlParams);
	}

}
