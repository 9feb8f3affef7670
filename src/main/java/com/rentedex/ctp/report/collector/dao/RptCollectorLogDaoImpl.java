/*
 * Builds HQL queries and deletes over RptCollectorLog records, adding a WHERE condition for each
 * filter that is supplied. Filters arrive as typed arguments, -1 sentinels or keys in a parameter
 * map, and the code binds each value by name. Reads and saves go through the inherited
 * AbstractHibernateDao methods, while the paged-list read and the delete go through DBAgent. The
 * two check methods return true when no log row matches.
 */
package com.rentedex.ctp.report.collector.dao;

import com.rentedex.ctp.common.dao.AbstractHibernateDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.collector.enums.RptTypeEnum;
import com.rentedex.ctp.report.collector.po.RptCollectorLog;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

public class RptCollectorLogDaoImpl extends AbstractHibernateDao<RptCollectorLog> implements RptCollectorLogDao {

	@Override
	public void save(RptCollectorLog rptCollectorLog) throws BusinessException {
		super.save(rptCollectorLog);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<RptCollectorLog> find(List<String> categorys, RptTypeEnum rptType, Integer year, Integer month, int firstResult, int maxResult, String... orderBy) throws BusinessException {
		StringBuilder hql = new StringBuilder(300);
		hql.append("FROM ").append(RptCollectorLog.class.getCanonicalName());
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// "1=1" lets every optional filter below start with AND.
		hql.append(" WHERE 1=1 ");
		if (CollectionUtils.isNotEmpty(categorys)) {
			hql.append(" AND category in( :categorys ) ");
			paramMap.put("categorys", categorys);
		}
		if (rptType != null) {
			hql.append(" AND rptType=:rptType ");
			// The enum's name() string is bound, so the rptType column is matched against the
			// constant's name.
			paramMap.put("rptType", rptType.name());
		}
		if (year != null) {
			hql.append(" AND rptYear=:rptYear ");
			paramMap.put("rptYear", year);
		}
		if (month != null) {
			hql.append(" AND rptMonth=:rptMonth ");
			paramMap.put("rptMonth", month);
		}

		// Sort fields are appended as given, in order. Multiple fields are joined with commas.
		if (ArrayUtils.isNotEmpty(orderBy)) {
			hql.append(" ORDER BY ").append(orderBy[0]);
			if (orderBy.length > 1) {
				for (int i = 1; i < orderBy.length; i++) {
					hql.append(",").append(orderBy[i]);
				}
			}
		}

		return (List<RptCollectorLog>) super.find(hql.toString(), firstResult, maxResult, paramMap);
	}

	@Override
	public boolean checkExistLogByCategory(Map<String, Object> params) {
		StringBuilder hql = new StringBuilder(50);
		hql.append(" from ").append(RptCollectorLog.class.getCanonicalName())
				.append(" log ");
		hql.append(" where log.category =:category ");

		// Only the keys present in params are bound. category is always required.
		if (params.containsKey("year")) {
			hql.append(" and log.rptYear =:year ");
		}
		if (params.containsKey("month")) {
			hql.append(" and log.rptMonth =:month ");
		}
		if (params.containsKey("day")) {
			hql.append(" and log.rptDay =:day ");
		}
		// Passing -1 for both limits asks the inherited find for every matching row, and the
		// result is then only tested for emptiness.
		return CollectionUtils.isEmpty(super.find(hql.toString(), -1, -1,
				params));
	}

	@Override
	public boolean checkQuartResultByCategory(Map<String, Object> params) {
		StringBuilder hql = new StringBuilder(50);
		hql.append(" from ").append(RptCollectorLog.class.getCanonicalName())
				.append(" log ");
		// Matches on the query date, not on the report's year, month and day. All of category,
		// year, month, day and state must be present in params.
		hql.append(" where log.category =:category and year(log.queryDate)=:year and month(log.queryDate)=:month and day(log.queryDate)=:day ");
		hql.append(" and log.queryState =:state ");
		return CollectionUtils.isEmpty(super.find(hql.toString(), -1, -1,
				params));
	}

	@Override
	public FlipInfo find(FlipInfo fi, Map<String, Object> params) {
		StringBuilder hql = new StringBuilder();
		hql.append(" from ").append(RptCollectorLog.class.getCanonicalName())
				.append(" log ");
		hql.append(" where 1=1 ");

		Map<String, Object> queryParams = new HashMap<String, Object>();
		if (params.containsKey("queryState")) {
			hql.append(" and log.queryState =:queryState ");
			queryParams.put("queryState",
					Integer.parseInt(params.get("queryState").toString()));
		}
		if (params.containsKey("year")) {
			hql.append(" and log.rptYear =:year ");
			queryParams.put("year",
					Integer.parseInt(params.get("year").toString()));
		}
		if (params.containsKey("month")) {
			hql.append(" and log.rptMonth =:month ");
			queryParams.put("month",
					Integer.parseInt(params.get("month").toString()));
		}
		if (params.containsKey("day")) {
			hql.append(" and log.rptDay =:day ");
			queryParams
					.put("day", Integer.parseInt(params.get("day").toString()));
		}
		// A present but empty category list adds no filter.
		if (params.containsKey("categorys")) {
			@SuppressWarnings("unchecked")
			List<String> categorys = (List<String>) params.get("categorys");
			if (CollectionUtils.isNotEmpty(categorys)) {
				hql.append(" AND category in( :categorys ) ");
				queryParams.put("categorys", categorys);
			}
		}
		// The newest report period comes first, then later run times, then category in descending
		// order.
		hql.append(" order by rptYear desc,rptMonth desc,runTime desc,category desc");
		@SuppressWarnings("rawtypes")
		List list = DBAgent.find(hql.toString(), queryParams);
		// The full result list is stored as the data of the given FlipInfo, and that same object
		// is returned.
		fi.setData(list);
		return fi;
	}

	@Override
	public void deleteLog(int year, int month, int day, List<String> logCategorys) {
		StringBuilder hql = new StringBuilder();
		hql.append(" delete ").append(RptCollectorLog.class.getCanonicalName());
		hql.append(" where 1=1 ");

		Map<String, Object> queryParams = new HashMap<String, Object>();
		// With every date set to -1 and no categories, the delete removes all collector logs.
		if (year != -1) {
			hql.append(" and rptYear =:year ");
			queryParams.put("year", year);
		}
		if (month != -1) {
			hql.append(" and rptMonth =:month ");
			queryParams.put("month", month);
		}
		if (day != -1) {
			hql.append(" and rptDay =:day ");
			queryParams.put("day", day);
		}
		if (CollectionUtils.isNotEmpty(logCategorys)) {
			hql.append(" AND category in( :categorys ) ");
			queryParams.put("categorys", logCategorys);
		}

		// The bulk HQL delete acts directly on the table and bypasses entity loading.
		DBAgent.bulkUpdate(hql.toString(), queryParams);
	}
}
