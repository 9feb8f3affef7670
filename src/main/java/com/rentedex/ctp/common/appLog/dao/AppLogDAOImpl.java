/*
 * Implements application log queries and deletion on top of the Hibernate base DAO. Queries build
 * a DetachedCriteria in which each non-null or non-empty argument adds a filter. Id lists are
 * split into IN groups of at most 1000 by getOrRelationSQL, and results come newest first. The
 * shorter queryAppLogs overload delegates here with no user-type filter. clearAppLogs builds the
 * same filters as an HQL bulk delete with named parameters.
 */
package com.rentedex.ctp.common.appLog.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.po.applog.AppLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class AppLogDAOImpl extends BaseHibernateDao<AppLog> implements AppLogDAO {

	@Override
	public List<AppLog> queryAppLogs(Integer moduleId, Integer actionId, List<Long> actionUserIds,
                                     List<Long> departmentIds, List<Long> actionAccountIds, Date beginDate, Date endDate, Boolean isPage) {
		// Passing null for actionUserType makes the full overload skip that filter.
		return queryAppLogs(moduleId,actionId,actionUserIds,departmentIds,actionAccountIds,beginDate,endDate,null,isPage);
	}
	@Override
	public List<AppLog> queryAppLogs(Integer moduleId, Integer actionId, List<Long> actionUserIds,
                                     List<Long> departmentIds, List<Long> actionAccountIds, Date beginDate, Date endDate, Integer actionUserType, Boolean isPage) {
		// 声明返回结果
		List<AppLog> resultList = null;
		// 分组过滤
		DetachedCriteria criteria = DetachedCriteria.forClass(AppLog.class);
		// 设置模块代码
		if (moduleId != null) {
			criteria.add(Expression.eq("moduleId", moduleId));
		}
		// 设置操作代码
		if (actionId != null) {
			criteria.add(Expression.eq("actionId", actionId));
		}
		// When both user and department ids are given, a log matches if either list contains its
		// value; when only one is given, that list alone is a required filter. Example: users [5]
		// and departments [9] keep logs written by user 5 or in department 9.
		if (!CollectionUtils.isEmpty(actionUserIds)&&!CollectionUtils.isEmpty(departmentIds)) {
			criteria.add(Expression.or(getOrRelationSQL(Restrictions.disjunction(), actionUserIds, "actionUserId"),
					getOrRelationSQL(Restrictions.disjunction(), departmentIds, "actionDepartmentId")));
		} else {
			if (!CollectionUtils.isEmpty(actionUserIds)) {// 操作人
				//如果操作人的ids的数量超过1000个的时候将以下disjunction()对象重复创建就不会超过1000个的限制
		        Disjunction dis = Restrictions.disjunction();
				criteria.add(getOrRelationSQL(dis, actionUserIds, "actionUserId"));
			}
			//操作人部门
			if (!CollectionUtils.isEmpty(departmentIds)) {
				criteria.add(getOrRelationSQL(Restrictions.disjunction(), departmentIds, "actionDepartmentId"));
			}
		}

		// 操作单位
		if (!CollectionUtils.isEmpty(actionAccountIds)) {
			// Account, date and user-type filters are ANDed with everything before them, and both
			// date bounds are inclusive.
			criteria.add(getOrRelationSQL(Restrictions.disjunction(), actionAccountIds, "actionAccountId"));
		}
		if (beginDate != null) {// 操作时间
			criteria.add(Expression.ge("actionDate", beginDate));
		}

		if (endDate != null) {
			criteria.add(Expression.le("actionDate", endDate));
		}

		//  前台、管理员操作日志
		if (actionUserType != null) {
			criteria.add(Expression.eq("actionUserType", actionUserType));
		}
		// 按照操作日期排序
		criteria.addOrder(Order.desc("actionDate"));
		// isPage chooses between the base class's single-argument executeCriteria and the variant
		// called with -1 for both extra arguments.
		if (isPage) {
			resultList =(ArrayList<AppLog>) super.executeCriteria(criteria);
		} else {
			resultList = (ArrayList<AppLog>) super.executeCriteria(criteria, -1, -1);
		}
		return resultList;
	}

    //如果ids的数量超过1000个的时候将进行递归拆分，每1000个为一组，进行表达式过滤追加
	private Disjunction getOrRelationSQL(Disjunction dis,List<Long> ids,String propertyName){
		// Each call adds at most 1000 ids to the same disjunction and recurses on the rest, so
		// 2500 ids give IN groups of 1000, 1000 and 500 joined by OR. Callers pass only non-empty
		// lists, so no empty IN group is built.
		if(ids.size()<=1000){
			dis.add(Restrictions.in(propertyName, ids));
		}else{
			List<Long> ids1 = ids.subList(0, 1000);
			dis.add(Restrictions.in(propertyName, ids1));
			List<Long> ids2 = ids.subList(1000, ids.size());
			getOrRelationSQL(dis,ids2,propertyName);
		}
		return dis;
	}

	@Override
	public void clearAppLogs(Integer moduleId, Integer actionId, List<Long> actionUserIds,List<Long> departmentIds,
			List<Long> actionAccountIds, Date beginDate, Date endDate) {
		Map<String,Object> nameParameters = new HashMap<String,Object>();
		StringBuilder hql = new StringBuilder();
		// The always-true '1'='1' lets every optional clause begin with ' and '. With no filters
		// at all, the statement deletes every AppLog row.
		hql.append("delete from " + AppLog.class.getName()).append(" where '1'='1'");
		if (moduleId != null) {// 设置模块代码
			hql.append(" and moduleId=:moduleId ");
			nameParameters.put("moduleId", moduleId);
		}
		if (actionId != null) {// 设置操作代码
			hql.append(" and actionId=:actionId");
			nameParameters.put("actionId", actionId);
		}
		// As in queryAppLogs, user and department filters are ORed when both are given; each list is
		// bound whole without splitting into groups of 1000.
		if (!CollectionUtils.isEmpty(actionUserIds)) {// 操作人
			// The opening parenthesis here is closed by the department clause, so these two blocks
			// must stay in this order. With both lists the text reads ' and (actionUserId
			// in(:actionUserId) or actionDepartmentId in(:departmentIds))'.
			hql.append(!CollectionUtils.isEmpty(departmentIds) ? " and (actionUserId in(:actionUserId)" : " and actionUserId in(:actionUserId)");
			nameParameters.put("actionUserId", actionUserIds);
		}
		if (!CollectionUtils.isEmpty(departmentIds)) {// 操作人部门
			hql.append(!CollectionUtils.isEmpty(actionUserIds) ? " or actionDepartmentId in(:departmentIds))" : " and actionDepartmentId in(:departmentIds)");
			nameParameters.put("departmentIds", departmentIds);
		}
		if (!CollectionUtils.isEmpty(actionAccountIds)) {// 操作单位
			hql.append(" and actionAccountId in(:actionAccountId)");
			nameParameters.put("actionAccountId", actionAccountIds);
		}

		if (beginDate != null) {// 操作时间
			hql.append(" and actionDate>=:beginDate");
			nameParameters.put("beginDate", beginDate);
		}

		if (endDate != null) {
			hql.append(" and actionDate<=:endDate");
			nameParameters.put("endDate", endDate);
		}
		// Each placeholder added above has its value stored in nameParameters under the same key.
		super.bulkUpdate(hql.toString(), nameParameters);
	}


}
