/*
 * Stores and queries report read history with HQL through DBAgent, and deletes it with bulk HQL
 * deletes from BaseDao.
 */
package com.rentedex.ctp.report.category.dao;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.dao.BaseDao;
import com.rentedex.ctp.report.category.po.ReportRecordRead;
import com.rentedex.ctp.util.DBAgent;

import java.util.List;
import java.util.Map;

public class ReportRecordReadDaoImpl extends BaseDao<ReportRecordRead> implements ReportRecordReadDao{

	@Override
	public void saveReportRecordRead(ReportRecordRead read) {
		super.save(read);
	}

	@Override
	public List<ReportRecordRead> findReportRecordRead(Long userId, List<Long> reportRecordIds) {
		StringBuilder hql = new StringBuilder(50);
		hql.append("from ReportRecordRead ");
		hql.append(" where ");
		// Returns only the given user's reads, limited to the listed record ids.
		hql.append(" readUserId = :readUserId ");
		hql.append(" and reportRecordId in (:reportRecordIds)");
		Map<String,Object> params = Maps.newHashMap();
		params.put("readUserId", userId);
		params.put("reportRecordIds", reportRecordIds);
		return DBAgent.find(hql.toString(), params);
	}

	@Override
	public void deleteBatchByRecordIdAndMemberIds(Long recordId, List<Long> memberIds) {
		String hql = "delete from ReportRecordRead where reportRecordId = :recordId AND readUserId IN (:memberIds)";
		Map<String, Object> hqlParams = Maps.newHashMap();
		hqlParams.put("recordId", recordId);
		//按每批最多1000个人员分批删除
		List<List<Long>> partition = Lists.partition(memberIds, 1000);
		// Each partition of up to 1000 ids runs its own delete, reusing the map with memberIds
		// replaced each time. For example, 2500 ids give deletes of 1000, 1000 and 500, and an
		// empty list gives no partitions and no delete.
		for (List<Long> ids : partition) {
			hqlParams.put("memberIds", ids);
			super.bulkUpdate(hql, hqlParams);
		}
	}

	@Override
	public void deleteBatchByRecordId(Long recordId) {
		String hql = "delete from ReportRecordRead where reportRecordId = :recordId";
		Map<String, Object> hqlParams = Maps.newHashMap();
		hqlParams.put("recordId", recordId);
		// Removes the record's read history for all users at once.
		super.bulkUpdate(hql, hqlParams);
	}

}
