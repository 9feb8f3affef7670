/*
 * Queries and updates report grants (ReportAuth) and their detail rows (ReportAuthDetail), with
 * HQL entity names taken from the classes themselves. Reads go through static DBAgent calls with a
 * parameter map. Writes and bulk deletes go through the inherited BaseDao save, savePatchAll,
 * update and bulkUpdate. Deleting grants and deleting their details are separate calls here, and
 * neither one removes the other's rows.
 */
package com.rentedex.ctp.report.auth.dao;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.dao.BaseDao;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public class PerformanceAuthDaoImpl extends BaseDao implements PerformanceAuthDao {

	/**
	 * 查询报表在单位下的权限
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ReportAuth> findReportAuth(Long reportId, Long orgAccountId, FlipInfo fi) {
		// The grants of one report under one account, with paging pushed into the query through
		// fi.
		String hql = "from "+ReportAuth.class.getSimpleName()+" where reportId = :reportId and createOrg = :accountId";

		Map<String, Object> hqlParams = Maps.newHashMap();
		hqlParams.put("reportId", reportId);
		hqlParams.put("accountId", orgAccountId);
        return (List<ReportAuth>) DBAgent.find(hql, hqlParams, fi);
	}

	/**
	 * 查询报表的权限明细
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ReportAuthDetail> findReportAuthDetail(Long reportId) {
		// Matches details by their own reportId column, not through ReportAuth, so details of
		// every account's grants for the report come back.
		String hql = "from "+ReportAuthDetail.class.getCanonicalName()+" r where r.reportId = :reportId";

		Map<String, Object> hqlParams = Maps.newHashMap();
		hqlParams.put("reportId", reportId);

		return (List<ReportAuthDetail>) DBAgent.find(hql, hqlParams);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ReportAuthDetail> findReportAuthDetail(List<Long> reportIds) {
		// The batch form binds the report ids as an in-list.
		String hql = "from "+ReportAuthDetail.class.getCanonicalName()+" r where r.reportId in (:reportIds)";

		Map<String, Object> hqlParams = Maps.newHashMap();
		hqlParams.put("reportIds", reportIds);

		return (List<ReportAuthDetail>) DBAgent.find(hql, hqlParams);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ReportAuthDetail> findReportAuthDetailByAuthId(Long authId, int resourceType) {
		// Only the grant's details of the given resourceType are returned.
		String hql = "from "+ReportAuthDetail.class.getCanonicalName()+" r where r.reportAuthId = :authId and r.resourceType = :resourceType";

		Map<String, Object> hqlParams = Maps.newHashMap();
		hqlParams.put("authId", authId);
		hqlParams.put("resourceType", resourceType);

		return (List<ReportAuthDetail>) DBAgent.find(hql, hqlParams);
	}

	@Override
	public void saveReportAuth(ReportAuth reportAuth) {
		super.save(reportAuth);
	}

	@Override
	public void saveReportAuthDetail(List<ReportAuthDetail> authDetails) {
		super.savePatchAll(authDetails);
	}

	@Override
	public void deleteReportAuthDetailByAuthId(Long authId) {
		// Removes one grant's details with a single HQL statement, without loading them first.
		String hql = "delete from " + ReportAuthDetail.class.getCanonicalName() + " where reportAuthId = :authId";

		Map<String, Object> hqlParams = Maps.newHashMap();
		hqlParams.put("authId", authId);

		super.bulkUpdate(hql, hqlParams);
	}

	@Override
	public void updateReportAuth(ReportAuth reportAuth) {
		super.update(reportAuth);
	}

	@Override
	public ReportAuth getReportAuth(Long authId) {
		return DBAgent.get(ReportAuth.class, authId);
	}

	@Override
	public void deleteReportAuth(Long authId) {
		// Removes only the ReportAuth row. Its details need deleteReportAuthDetailByAuthId.
		String hql = "delete from " + ReportAuth.class.getCanonicalName() + " where id = :authId";

		Map<String, Object> hqlParams = Maps.newHashMap();
		hqlParams.put("authId", authId);

		super.bulkUpdate(hql, hqlParams);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ReportAuthDetail> findReportAuthDetail(Map<String, Object> param) {
		// Joins each detail to its grant so filters can apply to both. distinct keeps each detail
		// once in the result.
		String hql = "select distinct rd from "+ReportAuthDetail.class.getCanonicalName()+" rd, "+ReportAuth.class.getCanonicalName()+" r where r.id=rd.reportAuthId";

		Map<String, Object> hqlParams = Maps.newHashMap();
		// Each key that is present adds one condition, and a missing key leaves that column
		// unfiltered. An empty map therefore returns every detail whose grant still exists.
		if(param.containsKey("reportId")){
			hql += " and rd.reportId = :reportId";
			hqlParams.put("reportId", param.get("reportId"));
		}

		if(param.containsKey("values")){
			hql += " and rd.value in (:values)";
			// Each element is converted with toString, e.g. [101L, 102L] binds as ["101", "102"],
			// so the values must be non-null.
			List<String> values= Lists.newArrayList();
			for(Object value : (List<Object>)param.get("values")){
				values.add(value.toString());
			}
			hqlParams.put("values", values);
		}

		// This filters on the grant id through r, not on the detail.
		if(param.containsKey("authIds")) {
		    hql += " and r.id in (:authIds) ";
		    hqlParams.put("authIds", param.get("authIds"));
		}

        if(param.containsKey("resourceType")){
            hql += " and rd.resourceType = :resourceType";
            hqlParams.put("resourceType", param.get("resourceType"));
        }

        if(param.containsKey("accountId")){
            // accountId and createUser restrict the joined grant, not the detail row.
            hql += " and r.createOrg = :accountId";
            hqlParams.put("accountId", param.get("accountId"));
        }

        if(param.containsKey("createUser")){
            hql += " and r.createUser = :createUser";
            hqlParams.put("createUser", param.get("createUser"));
        }

        return (List<ReportAuthDetail>) DBAgent.find(hql, hqlParams);
	}

	/**
	 *
	 * <B>Summary: 批量保存</B>
	 *
	 * @param authList
	 * @return void
	 */
	@Override
	public void saveReportAuth(List<ReportAuth> authList) {
		// Batch save through savePatchAll, the same call used for detail lists.
		super.savePatchAll(authList);
	}

	/**
	 *
	 * <B>Summary: ids批量查询数据</B>
	 *
	 * @param ids
	 * @return List<ReportAuth>
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ReportAuth> findReportAuth(List<Long> ids) {
	    String hql = "from "+ReportAuth.class.getSimpleName()+" where id in (:ids)";

        Map<String, Object> hqlParams = Maps.newHashMap();
        hqlParams.put("ids", ids);

        return (List<ReportAuth>) DBAgent.find(hql, hqlParams);
	}

	/**
	 *
	 * <B>Summary: ids批量删除数据</B>
	 *
	 * @param ids
	 * @return void
	 */
	@Override
	public void deleteReportAuth(List<Long> ids) {
	    // Deletes many grants by id in one statement; their details are left in place.
	    String hql = "delete from " + ReportAuth.class.getCanonicalName() + " where id in (:ids)";

        Map<String, Object> hqlParams = Maps.newHashMap();
        hqlParams.put("ids", ids);

        super.bulkUpdate(hql, hqlParams);
	}

	/**
	 *
	 * <B>Summary: 根据批量权限Id 删除详细权限</B>
	 *
	 * @param authIds
	 * @return void
	 */
	@Override
	public void deleteReportAuthDetailByAuthId(List<Long> authIds) {
	    // Deletes the details of many grants in one statement, matching on reportAuthId.
	    String hql = "delete from " + ReportAuthDetail.class.getCanonicalName() + " where reportAuthId in (:authIds)";

        Map<String, Object> hqlParams = Maps.newHashMap();
        hqlParams.put("authIds", authIds);

        super.bulkUpdate(hql, hqlParams);
	}

}
