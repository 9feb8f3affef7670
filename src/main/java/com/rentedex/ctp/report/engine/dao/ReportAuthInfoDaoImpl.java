/*
 * Stores report permissions with HQL over the ReportAuthInfo entity. Reads go through DBAgent.find
 * or DBAgent.count, while saves and bulk deletes go through the inherited Hibernate DAO helpers.
 * Both id-based lookups build a parameter map and pass it to one private query builder, which
 * turns each key it recognizes into an HQL clause and a bound value.
 */
package com.rentedex.ctp.report.engine.dao;

import com.google.common.collect.Maps;
import com.rentedex.ctp.common.dao.AbstractHibernateDao;
import com.rentedex.ctp.report.engine.po.ReportAuthInfo;
import com.rentedex.ctp.util.DBAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class ReportAuthInfoDaoImpl extends AbstractHibernateDao<ReportAuthInfo> implements ReportAuthInfoDao {

	/* 根据报表ID查询权限信息， (non-Javadoc)
	 * @see com.rentedex.ctp.report.engine.dao.ReportAuthInfoDao#findByDesignId(java.lang.Long)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<ReportAuthInfo> findByDesignId(Long reportId) {
		// The "reportId" key makes the shared builder add an equality clause on reportId.
		Map<String, Object> params = Maps.newHashMap();
		params.put("reportId", reportId);
		return findReportAuthInfo(params);
	}
	
	@Override
	public List<ReportAuthInfo> findReportAuthInfoByDesignId(List<Long> designIds) {
		Map<String, Object> params = Maps.newHashMap();
		// The "reportIds" key makes the builder add an IN clause, split into chunks when the list
		// is long.
		params.put("reportIds", designIds);
		return findReportAuthInfo(params);
	}
	
    /**
     * The clauses are appended after "where 1=1", so a map with neither key adds no filter and the
     * query returns all rows. If both keys are present, both clauses are ANDed together.
     */
    private List<ReportAuthInfo> findReportAuthInfo(Map<String, Object> params) {
        Map<String, Object> hqlParams = Maps.newHashMap();
        StringBuilder hql = new StringBuilder();
    	hql.append(" from ReportAuthInfo where 1=1 ");
		if (params.containsKey("reportId")) {
			hql.append(" AND reportId = :reportId");
			hqlParams.put("reportId", params.get("reportId"));
		}
		if (params.containsKey("reportIds")) {
			int index = 0;
			List<Long> reportIds = (List<Long>) params.get("reportIds");
			// Lists longer than 990 ids are split into chunks of at most 990. Each chunk is bound
			// to its own parameter (reportIds0, reportIds1, and so on), and the IN tests are
			// joined with OR inside one pair of brackets.
			if (reportIds.size() > 990) {
				int size = reportIds.size();
				// This is ceiling division. For example, 2000 ids give (2000+989)/990 = 3 chunks
				// covering 0–989, 990–1979 and 1980–1999.
				int len = (size + 989) / 990;
				int start = index;
				hql.append(" AND ( ");
				// 防止in条件过多出错，分批进行查询
				for (int i = 0; i < len; i++) {
					hql.append("  reportId IN (:reportIds").append(i).append(") or ");
					// The chunk end is clamped to the list size, so the last chunk can be shorter
					// than 990.
					hqlParams.put("reportIds"+i, reportIds.subList(start, (start+990) > size ? size : (start+990)));
					start += 990;
				}
				// Drops the "or " left by the last loop pass so the grouped condition is valid
				// HQL.
				hql.delete(hql.length() - 3, hql.length());
				hql.append(" ) ");
			} else {
				hql.append(" AND reportId IN (:reportIds)");
	            hqlParams.put("reportIds", reportIds);
			}
        }
		
		return (List<ReportAuthInfo>) DBAgent.find(hql.toString(), hqlParams);
    }
	
	/* Batch存储权限信息， (non-Javadoc)
	 * @see com.rentedex.ctp.report.engine.dao.ReportAuthInfoDao#saveReportAuthInfo(java.util.List)
	 */
	@Override
	public void saveReportAuthInfo(List<ReportAuthInfo> list) {
		super.savePatchAll(list);
		
	}
	
	/* 删除报表对应的权限信息， (non-Javadoc)
	 * @see com.rentedex.ctp.report.engine.dao.ReportAuthInfoDao#deleteAuthByDesignId(java.lang.Long)
	 */
	@Override
	public void deleteAuthByDesignId(Long designId) {
		String hql = "DELETE FROM ReportAuthInfo WHERE reportId = :reportId";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("reportId", designId);
		super.bulkUpdate(hql, params);
	}

	@Override
	public void deleteReportAuthInfoBatchByDesignId(List<Long> designIds) {
		// Unlike the lookup, this delete binds the whole list to a single IN clause with no
		// chunking.
		String hql = "DELETE FROM ReportAuthInfo WHERE reportId in (:reportIds)";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("reportIds", designIds);
		super.bulkUpdate(hql, params);
	}

    @Override
    public List<Long> findAuthReportDesignIds(List<Long> domainIds) {
        // A null or empty domain list returns an empty list without running a query.
        if (CollectionUtils.isEmpty(domainIds)) {
            return Collections.emptyList();
        }
        String hql = "select reportId from ReportAuthInfo WHERE orgentId IN (:domainIds)";
        Map<String, Object> hqlParams = Maps.newHashMap();
        hqlParams.put("domainIds", domainIds);
        return DBAgent.find(hql, hqlParams);
    }

    @Override
    public boolean checkReportAuth(List<Long> domainIds, Long designId) {
        // A null or empty domain list counts as no permission, and no query is run.
        if (CollectionUtils.isEmpty(domainIds)) {
            return false;
        }
        String hql = "from ReportAuthInfo WHERE orgentId IN (:domainIds) AND reportId = :designId";
        Map<String, Object> hqlParams = Maps.newHashMap();
        hqlParams.put("domainIds", domainIds);
        hqlParams.put("designId", designId);
        // Permission is granted when at least one record links any of the domains to the design.
        return (DBAgent.count(hql, hqlParams) > 0);
    }

    @Override
    public void deleteReportAuthInfoBySystemId(List<Long> systemIds) {
        // The subquery finds the design ids whose systemReportId is in the given list, then
        // deletes their permission records.
        String hql = "DELETE FROM ReportAuthInfo WHERE reportId in (select id from ReportDesign where systemReportId in(:systemIds) )";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("systemIds", systemIds);
        super.bulkUpdate(hql, params);
    }
}
