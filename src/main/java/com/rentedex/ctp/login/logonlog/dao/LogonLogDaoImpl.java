/*
 * Hibernate-backed storage and querying of logon records, built on BaseHibernateDao with some
 * queries going through DBAgent. Writes cover insert, batch insert, updates to logout and location
 * fields by record id, and deletion by id or by cutoff date. Reads filter by time window, member,
 * department or account, and an accountId of -1 consistently means no account filter. The paged
 * queries getOnlineTime and getUnlogon read the page window from Pagination and write the total
 * row count back with Pagination.setRowCount, so callers set up Pagination before calling and read
 * the count afterwards.
 */
package com.rentedex.ctp.login.logonlog.dao;

import com.google.common.collect.Maps;
import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.dao.paginate.Pagination;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.web.util.WebUtil;
import com.rentedex.ctp.login.po.LogonLog;
import com.rentedex.ctp.organization.po.OrgMember;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.Strings;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.Type;
import org.springframework.orm.hibernate3.HibernateCallback;

public class LogonLogDaoImpl extends BaseHibernateDao<LogonLog> implements LogonLogDao {

	private static final Log log = CtpLogFactory.getLog(LogonLogDaoImpl.class);

	public void deleteById(long id) {
		super.delete(id);
	}

	public void save(LogonLog log) {
		super.save(log);
	}

	public void saveAll(List<LogonLog> logs) {
		// Delegates the whole list to the base class's batch save (savePatchAll) rather than
		// saving each record on its own.
		super.savePatchAll(logs);
	}

	public void updateOnlineTime(long logId, Date logoutTime, int onlineTime, int logoutType) {
		// Placeholders are positional, so the argument array below must follow this order:
		// logoutTime, logoutType, onlineTime, then the id; it differs from the method's own
		// parameter order.
		String sql = "update " + LogonLog.class.getName() + "  log set log.logoutTime=?,log.logoutType=?,log.onlineTime=? where log.id=?";
		super.bulkUpdate(sql, null, new Object[] { logoutTime, logoutType, onlineTime, logId });
	}
	
	public void updateLngLat(long logId, String city, Double x,Double y) {
		// x and y are boxed Doubles and are bound as given, so a null coordinate is passed
		// straight into the update.
		String sql = "update " + LogonLog.class.getName() + "  log set log.city=?,log.x=?,log.y=? where log.id=?";
		super.bulkUpdate(sql, null, new Object[] { city,x,y, logId });
	}	

	@Override
	public long getTotalAccess(long accountId, Date startTime, Date endTime) {
		// The account clause is appended only when accountId is not -1, so the placeholder count
		// is either 2 or 3.
		String sql = " from " + LogonLog.class.getName() + " log where log.logonTime>=? and log.logonTime<=?" + (accountId == -1 ? "" : " and log.accountId=?");
		Object[] paras = null;
		Type[] types = null;
		// The parameter and type arrays are sized to match the placeholders; for accountId 5 both
		// get length 3 and index 2 holds the account as a LONG.
		if (accountId == -1) {
			paras = new Object[2];
			types = new Type[2];
		} else {
			paras = new Object[3];
			types = new Type[3];
		}
		paras[0] = startTime;
		paras[1] = endTime;
		types[0] = Hibernate.TIMESTAMP;
		types[1] = Hibernate.TIMESTAMP;
		if (accountId != -1) {
			paras[2] = accountId;
			types[2] = Hibernate.LONG;
		}
		// Counts matching rows through getQueryCount; both time bounds are inclusive.
		return super.getQueryCount(sql, paras, types);
	}

	@Override
	public List<Object[]> getMaxAccess(final long accountId, final Date startTime, final Date endTime) {
		return (List<Object[]>) super.getHibernateTemplate().execute(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				StringBuilder sql = new StringBuilder("select distinct log.logonYear,log.logonMonth from ");
				sql.append(LogonLog.class.getName());
				// Returns each year/month pair that has at least one logon in the inclusive
				// window; distinct plus group by yields one row per pair.
				sql.append(" log where log.logonTime>=:begin and log.logonTime<=:end" + (accountId == -1 ? "" : " and log.accountId=:accountId") + " group by log.logonYear,log.logonMonth");
				Query query = session.createQuery(sql.toString());
				query.setTimestamp("begin", startTime);
				query.setTimestamp("end", endTime);
				if (accountId != -1) {
					query.setParameter("accountId", accountId);
				}
				return query.list();
			}
		});
	}

	@Override
	public List<Object[]> getOnlineTime(final long accountId, final Long[] users, final Date startTime, final Date endTime, final int desc) {
		return (List<Object[]>) getHibernateTemplate().execute(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				// Two queries share the same filters: this one sums onlineTime per member for the
				// current page, and countSql counts distinct members to give the total row count.
				StringBuilder sql = new StringBuilder("select distinct(log.memberId),sum(log.onlineTime)  from " + LogonLog.class.getName() + " log," + OrgMember.class.getName() + " m");
				StringBuilder countSql = new StringBuilder("select count(distinct log.memberId) from " + LogonLog.class.getName() + " log," + OrgMember.class.getName() + " m");
				sql.append(" where log.memberId=m.id ");
				countSql.append(" where log.memberId=m.id ");
				if (startTime != null && endTime != null) {
					// endTime fills two placeholders, so only sessions that began in the window
					// and logged out before its end are summed.
					sql.append(" and log.logonTime between ? and ? and log.logoutTime < ? ");
					countSql.append(" and log.logonTime between ? and ? and log.logoutTime < ? ");
				}
				// Rows with a negative onlineTime are excluded from both the sum and the count.
				sql.append(" and log.onlineTime >= 0 ");
				countSql.append(" and log.onlineTime >= 0 ");
				List<Long> list = new ArrayList<Long>();
				if (users != null && users.length > 0) {
					sql.append(" and log.memberId in(:members)");
					countSql.append(" and log.memberId in(:members)");
					for (Long m : users) {
						list.add(m);
					}
				}
				if (accountId != -1) {
					sql.append(" and m.orgAccountId = :accountId ");
					countSql.append(" and m.orgAccountId = :accountId ");
				}
				sql.append(" and m.deleted=:isDeleted ");
				countSql.append(" and m.deleted=:isDeleted ");
				// desc == 0 sorts by largest total online time first; any other value sorts
				// ascending.
				sql.append(" group by log.memberId");
				sql.append(" order by sum(log.onlineTime) ");
				if (desc == 0) {
					sql.append(" desc");
				}
				Query query = session.createQuery(sql.toString());
				if (startTime != null && endTime != null) {
					// Positional indexes 0 to 2 exist only when both dates were given, matching
					// the clause appended above.
					query.setParameter(0, startTime);
					query.setParameter(1, endTime);
					query.setParameter(2, endTime);
				}
				query.setParameter("isDeleted", Boolean.FALSE);
				if (users != null && users.length > 0) {
					query.setParameterList("members", list);
				}
				if (accountId != -1) {
					query.setParameter("accountId", accountId);
				}
				// Only the page described by Pagination is fetched; the total comes from the
				// separate count query below.
				query.setFirstResult(Pagination.getFirstResult());
				query.setMaxResults(Pagination.getMaxResults());
				Object results = query.list();
				Query queryCount = session.createQuery(countSql.toString());
				if (startTime != null && endTime != null) {
					queryCount.setParameter(0, startTime).setParameter(1, endTime).setParameter(2, endTime);
				}
				if (accountId != -1) {
					queryCount.setParameter("accountId", accountId);
				}
				queryCount.setParameter("isDeleted", Boolean.FALSE);
				if (users != null && users.length > 0) {
					queryCount.setParameterList("members", list);
				}
				List<Object> objects = queryCount.list();
				String s = objects.get(0).toString();
				int totalCount = (objects != null && !objects.isEmpty()) ? Integer.parseInt(s) : 0;
				// Publishes the member count so the caller's pagination can show the total number
				// of pages.
				Pagination.setRowCount(totalCount);
				return results;
			}
		});
	}

	@Override
	public List<Object[]> getAllOnlineTime(long accountId, Long[] users, Date startTime, Date endTime, int desc) {
		// Same filters and sorting as getOnlineTime, but uses only named parameters collected in
		// parameterMap and runs without a count query.
		StringBuilder sql = new StringBuilder("select distinct(log.memberId),sum(log.onlineTime) from " + LogonLog.class.getName() + " log," + OrgMember.class.getName()
				+ " m where log.memberId=m.id  ");
		Map<String, Object> parameterMap = new HashMap<String, Object>();

		sql.append(" and m.deleted=:deleted ");
		parameterMap.put("deleted", Boolean.FALSE);
		if (startTime != null && endTime != null) {
			// endTime is bound once by name and used twice, for the upper logon bound and the
			// logout bound.
			sql.append(" and log.logonTime between :startTime and :endTime and log.logoutTime < :endTime ");
			parameterMap.put("startTime", startTime);
			parameterMap.put("endTime", endTime);
		}
		List<Long> list = new ArrayList<Long>();
		sql.append(" and log.onlineTime >= 0 ");
		if (users != null && users.length > 0) {
			sql.append("and log.memberId in (:members)");
			for (Long m : users) {
				list.add(m);
			}
			parameterMap.put("members", list);
		}
		if (accountId != -1) {
			sql.append(" and m.orgAccountId = :accountId ");
			parameterMap.put("accountId", accountId);
		}
		sql.append(" group by log.memberId");
		sql.append(" order by sum(log.onlineTime)");
		if (desc == 0) {
			sql.append(" desc");
		}
		// Passes -1 for both paging arguments of find, unlike getOnlineTime, which applies the
		// Pagination window.
		return super.find(sql.toString(), -1, -1, parameterMap, new Object[0]);
	}

	@Override
	public List<LogonLog> getDetail(long accountId, final Long[] users, final Date startTime, final Date endTime, final String ipAddress, final boolean needPage) {
		DetachedCriteria detachedCriteria = DetachedCriteria.forClass(LogonLog.class);
		if (startTime != null) {
			detachedCriteria.add(Restrictions.ge("logonTime", startTime));
		}
		if (endTime != null) {
			detachedCriteria.add(Restrictions.le("logonTime", endTime));
		}
		if (users != null) {
			// A non-null users array restricts to those member ids; a null array applies no member
			// filter.
			detachedCriteria.add(Restrictions.in("memberId", users));
		}
		if (ipAddress != null) {
			// The address is passed through SQLWildcardUtil.escape and wrapped in %, so the given
			// text matches anywhere in the stored IP.
			detachedCriteria.add(Restrictions.like("ipAddress", "%" + SQLWildcardUtil.escape(ipAddress.toString()) + "%"));
		}
		if (accountId != -1) {
			detachedCriteria.add(Restrictions.eq("accountId", accountId));
		}
		detachedCriteria.addOrder(Order.desc("logonTime"));
		if (needPage) {
			return super.executeCriteria(detachedCriteria);
		} else {
			// With no paging, the export reads from row 0 and is capped at 32776 - 10 = 32766
			// records.
			int maxExportNum = 32776 - 10;
			return super.executeCriteria(detachedCriteria, 0, maxExportNum);
		}
	}

	@Override
	public List<LogonLog> getAllLogonLogs(final Long[] users, final Date startTime, final Date endTime, final String ipAddress) {
		DetachedCriteria detachedCriteria = DetachedCriteria.forClass(LogonLog.class);
		if (startTime != null) {
			detachedCriteria.add(Restrictions.ge("logonTime", startTime));
		}
		if (endTime != null) {
			detachedCriteria.add(Restrictions.le("logonTime", endTime));
		}
		if (users != null) {
			detachedCriteria.add(Restrictions.in("memberId", users));
		}
		// Unlike getDetail, the IP filter here is an exact match and is skipped for blank input,
		// and no account filter is applied.
		if (Strings.isNotBlank(ipAddress)) {
			detachedCriteria.add(Restrictions.eq("ipAddress", ipAddress));
		}
		detachedCriteria.addOrder(Order.desc("logonTime"));
		return super.executeCriteria(detachedCriteria, -1, -1);
	}


	public List<LogonLog> getDetailList(long userId, Date startDate, Date endDate) {
		DetachedCriteria detachedCriteria = DetachedCriteria.forClass(LogonLog.class);
		if (startDate != null) {
			detachedCriteria.add(Restrictions.ge("logonTime", startDate));
		}
		if (endDate != null) {
			detachedCriteria.add(Restrictions.le("logonTime", endDate));
		}
		// The member filter always applies; only the date bounds are optional. Newest logons come
		// first.
		detachedCriteria.add(Restrictions.eq("memberId", userId));
		detachedCriteria.addOrder(Order.desc("logonTime"));
		return super.executeCriteria(detachedCriteria);
	}

	@Override
	public LogonLog getLastLogonLog(long userId) {
		// Sorting by logonTime descending puts the member's latest logon first for findUnique.
		String hqlStr = " from LogonLog where memberId=:memberId order by logonTime desc ";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("memberId", userId);
		return (LogonLog) super.findUnique(hqlStr, map, new Object[]{});
	}

	@Override
	public LogonLog getFirstLogonLog(Long userId) {
		Map<String, Object> map = new HashMap<String, Object>();
		StringBuilder hqlStr = new StringBuilder();
		hqlStr.append(" from LogonLog ");
		// With a null userId no member filter is added, so the earliest logon of any user is
		// returned.
		if (userId != null){
			hqlStr.append(" where memberId=:memberId ");
			map.put("memberId", userId);
		}
		hqlStr.append(" order by logonTime asc ");
		return (LogonLog) super.findUnique(hqlStr.toString(), map, new Object[]{});
	}

	@Override
	public List<Object[]> getUnlogon(final long accountId, final String state, final Date startTime, final Date endTime, boolean flag) {
		// When flag is false, no query runs and the method returns null.
		if (flag) {
			return (List<Object[]>) super.getHibernateTemplate().execute(new HibernateCallback() {
				@Override
				public Object doInHibernate(Session session) throws HibernateException, SQLException {
					StringBuilder sql = new StringBuilder();
					// Native SQL: selects members with no logon_log row in the window, joined to
					// their post and their account unit for names.
					sql.append(" from org_member m ");
					sql.append("LEFT JOIN org_post p  on  p.ID=m.ORG_POST_ID LEFT JOIN org_unit u ");
					sql.append("on m.ORG_ACCOUNT_ID=u.ID where  ");
					sql.append("m.id not in (select log.member_id from logon_log log ");
					sql.append("where log.logon_time between ? and ? ) ");
					// Parameters 2 and 3 are both bound to 0 below, restricting to rows whose
					// IS_DELETED and external_type equal 0.
					sql.append("and m.IS_DELETED=? and m.external_type=? ");
					if (accountId != -1) {
						sql.append("and m.ORG_ACCOUNT_ID = ? ");
					}
					// State "1" or "2" adds a STATE filter; any other value, including null,
					// applies none.
					if ("1".equals(state)) {
						sql.append(" and m.STATE=1 ");
					} else if ("2".equals(state)) {
						sql.append(" and m.STATE=2 ");
					}

					Integer rowCount = 0;
					// 首页时查询总数，翻页时沿用请求中的总数
					if (Pagination.getFirstResult() == 0) {
						Query countQuery = session.createSQLQuery("select count(*) " + sql.toString());
						countQuery.setParameter(0, startTime);
						countQuery.setParameter(1, endTime);
						countQuery.setParameter(2, 0);
						countQuery.setParameter(3, 0);
						// Index 4 exists only when the account clause was appended, so the same
						// condition guards it here and in the page query.
						if (accountId != -1) {
							countQuery.setParameter(4, accountId);
						}
						rowCount = ((Number) countQuery.uniqueResult()).intValue();
						Pagination.setRowCount(rowCount);
					} else {
						rowCount = Integer.parseInt(WebUtil.getRequest().getParameter("count"));
						Pagination.setRowCount(rowCount);
					}
					String preSql = "select m.id m_id,m.name m_name,p.name p_name,u.name u_name";
					String orderStr = " order by m.ORG_ACCOUNT_ID, m.SORT_ID";
					SQLQuery query = session.createSQLQuery(preSql + sql.toString() + orderStr);
					query.setParameter(0, startTime);
					query.setParameter(1, endTime);
					query.setParameter(2, 0);
					query.setParameter(3, 0);
					if (accountId != -1) {
						query.setParameter(4, accountId);
					}
					// Declares the result columns so each row is an Object[] of id as Long
					// followed by member, post and unit names.
					query.addScalar("m_id", Hibernate.LONG);
					query.addScalar("m_name");
					query.addScalar("p_name");
					query.addScalar("u_name");
					query.setFirstResult(Pagination.getFirstResult());
					query.setMaxResults(Pagination.getMaxResults());
					return query.list();
				}
			});
		}
		return null;
	}

	@Override
	public Map getMaxLogonTime(Long[] users, Date startTime, Date endTime, boolean flag) {
		Map map = new LinkedHashMap();
		List<Object[]> results = new ArrayList<Object[]>();
		if (flag) {
			// For flag true, runs one grouped max(logonTime) query per given id; ids with no logon
			// return null and are left out of the map.
			for (Long userId : users) {
				DetachedCriteria detachedCriteria = DetachedCriteria.forClass(LogonLog.class);
				detachedCriteria.setProjection(Projections.projectionList().add(Projections.groupProperty("memberId")).add(Projections.max("logonTime")));
				detachedCriteria.add(Restrictions.eq("memberId", userId));
				Object[] rt = (Object[]) super.executeUniqueCriteria(detachedCriteria);
				if (rt != null) {
					results.add(rt);
				}
			}
		} else {
			// For flag false, a single grouped query returns the latest logon for every member; on
			// any exception the error is logged and results stays the empty list, giving an empty
			// map.
			String hql = "select log.memberId ,max(log.logonTime) from LogonLog log where  EXISTS ( from V3xOrgMember ) group by log.memberId";
			try {
				results = super.find(hql, -1, -1, null, new Object[0]);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
		// Keys are member ids and values their latest logon time; the LinkedHashMap keeps the
		// order in which rows were added.
		if (results != null && results.size() > 0) {
			for (Object[] result : results) {
				map.put(result[0], result[1]);
			}
		}
		return map;
	}

	@Override
	public int  clearData(long accountId,Date clearDate) {
		// A null cutoff deletes nothing and reports 0 rows.
		if(clearDate==null){
			return 0;
		}
		// The cutoff is inclusive: records logged on exactly at clearDate are deleted too. Returns
		// the number of deleted rows from bulkUpdate.
		String hql="delete from " + LogonLog.class.getName()+" where logonTime<=:logonTime" + (accountId == -1 ? "" : " and accountId=:accountId");
		Map<String, Object> nameParameters = new HashMap<String, Object>();
		nameParameters.put("logonTime", clearDate);
		if (accountId != -1) {
			nameParameters.put("accountId", accountId);
		}
		return bulkUpdate(hql, nameParameters, new Object[]{});
	}

	/**
	 * 获取人员 开始时间/结束时间 的登陆记录
	 *
	 * @param memberId
	 *            人员id
	 * @param startDate
	 *            开始时间
	 * @param endDate
	 *            结束时间
	 * @return
	 * @throws com.rentedex.ctp.common.exceptions.BusinessException
	 */
	@Override
	public List<LogonLog> findMemberLogonLog(Long memberId, Date startDate, Date endDate) throws BusinessException {
		// A record matches if it logged out inside the half-open window [startDate, endDate) with
		// a logout time different from its logon time, or logged on inside it; with a 9:00 to
		// 10:00 window, a 8:30 to 9:15 session matches the first branch and a 9:59 logon matches
		// the second.
		String hql = " FROM " + LogonLog.class.getCanonicalName();
		hql += " WHERE memberId = :memberId ";
		hql += " AND ((logoutTime >= :startDate AND logoutTime < :endDate AND logonTime <> logoutTime)";
		hql += " OR (logonTime >= :startDate and logonTime < :endDate) ";
		hql += ")";
		hql += "ORDER BY logonTime";
		Map<String, Object> hqlParams = Maps.newHashMap();
		hqlParams.put("memberId", memberId);
		hqlParams.put("startDate", startDate);
		hqlParams.put("endDate", endDate);
		return DBAgent.find(hql, hqlParams);
	}

	/**
	 * 获取部门 开始时间/结束时间 的登陆记录
	 *
	 * @param departmentId
	 *            部门id
	 * @param startDate
	 *            开始时间
	 * @param endDate
	 *            结束时间
	 * @return
	 * @throws com.rentedex.ctp.common.exceptions.BusinessException
	 */
	@Override
	public List<LogonLog> findDepartmentLogonLog(Long departmentId, Date startDate, Date endDate) throws BusinessException {
		// Same window rules as findMemberLogonLog, keyed on departmentId instead of memberId, with
		// results in ascending logon order.
		String hql = " FROM " + LogonLog.class.getCanonicalName();
		hql += " WHERE departmentId = :departmentId ";
		hql += " AND ((logoutTime >= :startDate AND logoutTime < :endDate AND logonTime <> logoutTime)";
		hql += " OR (logonTime >= :startDate and logonTime < :endDate) ";
		hql += ")";
		hql += "ORDER BY logonTime";
		Map<String, Object> hqlParams = Maps.newHashMap();
		hqlParams.put("departmentId", departmentId);
		hqlParams.put("startDate", startDate);
		hqlParams.put("endDate", endDate);
		return DBAgent.find(hql, hqlParams);
	}
}
