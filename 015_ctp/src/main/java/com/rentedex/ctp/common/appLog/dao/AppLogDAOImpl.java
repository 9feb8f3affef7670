/*
 * Builds Hibernate queries over AppLog entries from optional filters: module, action, users,
 * departments, accounts and an action-date range. queryAppLogs adds one Criteria restriction per
 * filter that is given, orders the result newest first and runs it paged or unpaged. clearAppLogs
 * builds the same kind of filter as an HQL bulk delete with named parameters. Null or empty
 * filters are left out, so passing nothing matches every entry.
 */
package com.rentedex.ctp.common.appLog.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.po.applog.AppLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * 应用日志DAO实现类
 * 
 */
public class AppLogDAOImpl extends BaseHibernateDao<AppLog> implements AppLogDAO {

	@Override
	public List<AppLog> queryAppLogs(Integer moduleId,
			Integer actionId,
			List<Long> actionUserIds,
			List<Long> departmentIds,
			List<Long> actionAccountIds,
			Date beginDate,
			Date endDate,
			Boolean isPage) {
		// Stays null only until one of the two executeCriteria branches assigns it.
		List<AppLog> resultList = null;
		DetachedCriteria criteria = DetachedCriteria.forClass(AppLog.class);
		
		// 操作模块
		if (moduleId != null) {
			criteria.add(Expression.eq("moduleId", moduleId));
		}
		// 操作名称
		if (actionId != null) {
			criteria.add(Expression.eq("actionId", actionId));
		}
		// 操作人员 与  单位部门查询  条件或者关系
		if (CollectionUtils.isNotEmpty(actionUserIds) && CollectionUtils.isNotEmpty(departmentIds)) {
			criteria.add(
					Expression.or(getOrRelationSQL(Restrictions.disjunction(), actionUserIds, "actionUserId"),
							getOrRelationSQL(Restrictions.disjunction(), departmentIds, "actionDepartmentId")
					)
			);
		}else {
			if(CollectionUtils.isNotEmpty(actionUserIds)){
				Disjunction dis = Restrictions.disjunction();
				criteria.add(getOrRelationSQL(dis, actionUserIds, "actionUserId"));
			}
			if(CollectionUtils.isNotEmpty(departmentIds)){
				criteria.add(getOrRelationSQL(Restrictions.disjunction(), departmentIds, "actionDepartmentId"));
			}
		}
		//所在单位
		if (CollectionUtils.isNotEmpty(actionAccountIds)) {
			criteria.add(getOrRelationSQL(Restrictions.disjunction(), actionAccountIds, "actionAccountId"));
		}
		// 操作时间
		if (beginDate != null) {
			criteria.add(Expression.ge("actionDate", beginDate));
		}
		if (endDate != null) {
			criteria.add(Expression.le("actionDate", endDate));
		}
		// Newest entries come first in both the paged and unpaged result.
		criteria.addOrder(Order.desc("actionDate"));
		
		// True selects the base class's plain executeCriteria overload; false passes -1 for both
		// extra arguments, the form that getAllAppLogsList selects.
		if(isPage){
			resultList = (ArrayList<AppLog>)super.executeCriteria(criteria);
		}else{
			resultList = (ArrayList<AppLog>)super.executeCriteria(criteria, -1, -1);
		}
		
		return resultList;
	}
	
	/**
	 * OR或者拼接，每1000个ID拆成一个in条件
	 * @param dis
	 * @param ids
	 * @param propertyName
	 * @return
	 */
	private Disjunction getOrRelationSQL(Disjunction dis, List<Long> ids, String propertyName) {
		// Splits the IDs into IN clauses of at most 1000 values, all ORed into the same
		// disjunction. For example, 2500 IDs give in(first 1000) OR in(next 1000) OR in(last 500)
		// through two recursive calls.
		if(ids.size() <= 1000) {
			dis.add(Restrictions.in(propertyName, ids));
		} else {
			// subList returns views of the caller's list, so that list must not be changed while
			// the criteria is still in use.
			List<Long> ids1 = ids.subList(0, 1000);
			dis.add(Restrictions.in(propertyName, ids1));
			List<Long> ids2 = ids.subList(1000, ids.size());
			getOrRelationSQL(dis, ids2, propertyName);
		}
		return dis;
	}

	@Override
	public void clearAppLogs(Integer moduleId,
			Integer actionId,
			List<Long> actionUserIds,
			List<Long> departmentIds,
			List<Long> actionAccountIds,
			Date beginDate,
			Date endDate){
		Map<String, Object> nameParameters = new HashMap<String, Object>();
		
		StringBuilder hql = new StringBuilder();
		// The always-true '1'='1' lets every condition below start with " and ", whether or not
		// any earlier condition was added.
		hql.append(new StringBuilder("delete from ").append(AppLog.class.getName()).toString()).append(" where '1'='1'");
		
		// 操作模块
		if (moduleId != null) {
			hql.append(" and moduleId=:moduleId ");
			nameParameters.put("moduleId", moduleId);
		}
		// 操作名称
		if (actionId != null) {
			hql.append(" and actionId=:actionId");
			nameParameters.put("actionId", actionId);
		}
		// 操作人员
		if (CollectionUtils.isNotEmpty(actionUserIds)) {
			// If departments are also given, this opens a parenthesis that the department branch
			// closes, so the delete matches users OR departments.
			hql.append(CollectionUtils.isNotEmpty(departmentIds) ? " and (actionUserId in(:actionUserId)" : " and actionUserId in(:actionUserId)");
			nameParameters.put("actionUserId", actionUserIds);
		}
		// 所在部门
		if (CollectionUtils.isNotEmpty(departmentIds)) {
			hql.append(CollectionUtils.isNotEmpty(actionUserIds) ? " or actionDepartmentId in(:departmentIds))" : " and actionDepartmentId in(:departmentIds)");
			nameParameters.put("departmentIds", departmentIds);
		}
		// 所在单位
		if (CollectionUtils.isNotEmpty(actionAccountIds)) {
			hql.append(" and actionAccountId in(:actionAccountId)");
			nameParameters.put("actionAccountId", actionAccountIds);
		}
		// 操作时间
		if (beginDate != null) {
			hql.append(" and actionDate>=:beginDate");
			nameParameters.put("beginDate", beginDate);
		}
		if (endDate != null) {
			hql.append(" and actionDate<=:endDate");
			nameParameters.put("endDate", endDate);
		}
		
		super.bulkUpdate(hql.toString(), nameParameters, new Object[0]);
	}
}
