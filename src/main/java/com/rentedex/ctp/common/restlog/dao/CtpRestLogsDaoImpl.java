/*
 * Hibernate-backed access to CtpRestLogs records. getRestLog builds a criteria query with optional
 * inclusive loginTime bounds, ordered newest first. clearData builds a bulk HQL delete with
 * optional exclusive loginTime bounds and returns the number of rows removed.
 */
package com.rentedex.ctp.common.restlog.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.po.restlog.CtpRestLogs;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class CtpRestLogsDaoImpl extends BaseHibernateDao<CtpRestLogs> implements CtpRestLogsDao
{

	private static final Log	log	= LogFactory.getLog(CtpRestLogsDaoImpl.class);

	@Override
	public void insertLog() {
	}

	public List<Object[]> getRestLog(long userid, Date startTime, Date endTime, boolean pageQuery) {
		DetachedCriteria detachedCriteria = DetachedCriteria.forClass(CtpRestLogs.class);
		if (startTime != null) {
			detachedCriteria.add(Restrictions.ge("loginTime", startTime));
		}
		if (endTime != null) {
			detachedCriteria.add(Restrictions.le("loginTime", endTime));
		}
		detachedCriteria.addOrder(Order.desc("loginTime"));
		// The userid and pageQuery arguments are not applied; -1, -1 asks the base DAO for the
		// full unpaged result.
		return (List<Object[]>) super.executeCriteria(detachedCriteria, -1, -1);
	}

	@SuppressWarnings("unchecked")
	@Override
	public int clearData(long userId, Date startTime, Date endTime) {
		// With neither bound given, nothing is deleted and 0 is returned, so a call without dates
		// can never empty the table.
		if (startTime == null && endTime == null) {
			return 0;
		}
		Map<String, Object> p = new HashMap<String, Object>();
		// "where 1=1" lets each optional condition be appended uniformly with " and".
		String sql = "delete from CtpRestLogs where 1=1";

		if (startTime != null) {
			sql += " and loginTime>:s";
			p.put("s", startTime);
		}
		if (endTime != null) {
			sql += " and loginTime<:e";
			p.put("e", endTime);
		}

		return super.bulkUpdate(sql, p, new Object[] {});

	}

}
