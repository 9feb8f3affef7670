/*
 * Reads and writes logon records through Hibernate: single records are saved, deleted or closed
 * with logout data, and reports are built with HQL, Criteria or native SQL. Time-window queries
 * filter on logonTime. Per-member reports group by memberId and either sum onlineTime or take the
 * latest logonTime. getOnlineTime reads its page window from the static Pagination holder and
 * writes the matching member total back to it, so paging must be set before that call and the row
 * count read after it.
 */
package com.rentedex.ctp.login.logonlog.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.dao.paginate.Pagination;
import com.rentedex.ctp.login.po.LogonLog;
import com.rentedex.ctp.organization.po.OrgMember;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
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

	/**
	 * Used only to record a failed query in getMaxLogonTime.
	 */
	private static final Log log = LogFactory.getLog(LogonLogDaoImpl.class);	
	
	@Override
	public void deleteById(long id) {
		super.delete(id);
	}
	
	@Override
	public void save(LogonLog logonLog) {
		super.save(logonLog);		
	}

	@Override
	public void updateOnlineTime(long logId, Date logoutTime, int onlineTime,
			int logoutType) {
		// Placeholders are bound in the order logoutTime, logoutType, onlineTime, id, which
		// differs from this method's parameter order, so the argument list on the next line must
		// follow the query text, not the signature.
		String hql = new StringBuilder("update ").append(LogonLog.class.getName()).append("  log set log.logoutTime=?,log.logoutType=?,log.onlineTime=? where log.id=?").toString();
		super.bulkUpdate(hql, null, logoutTime,logoutType,onlineTime,logId);
	}

	@Override
	public long getTotalAccess(long accountId, Date startTime, Date endTime) {
		// An accountId of -1 drops the account filter, so the count covers all accounts in the
		// window; both time bounds are inclusive.
		String hql = new StringBuilder(" from ").append(LogonLog.class.getName()).append(" log where log.logonTime>=? and log.logonTime<=?")
		.append(accountId == -1L ? "" : " and log.accountId=?").toString();
		Object[] paras = null;
		Type[] types = null;
		// The parameter and type arrays are sized to match the placeholders: for accountId 5 they
		// hold start, end and 5 with TIMESTAMP, TIMESTAMP and LONG; for -1 they hold only the two
		// dates.
		if (accountId == -1L){
			paras = new Object[2];
			types = new Type[2];
		}else {
			paras = new Object[3];
			types = new Type[3];
		}
		paras[0] = startTime;
		paras[1] = endTime;
		types[0] = Hibernate.TIMESTAMP;
		types[1] = Hibernate.TIMESTAMP;
		if (accountId != -1L){
			paras[2] = accountId;
			types[2] = Hibernate.LONG;
		}
		return super.getQueryCount(hql, paras, types);
	}

	@Override
	public List<Object[]> getMaxAccess(final long accountId,final Date startTime, final Date endTime) {
		final List<Object[]> list = (List<Object[]>) super.getHibernateTemplate().execute(new HibernateCallback() { 
			@Override
			public Object doInHibernate(Session session) throws HibernateException, SQLException { 
				// Yields one row per year and month pair that has at least one logon between
				// startTime and endTime, each row an Object[] of logonYear and logonMonth.
				StringBuilder sql = new StringBuilder("select distinct log.logonYear,log.logonMonth from ");
				sql.append(LogonLog.class.getName());
				sql.append(" log where log.logonTime>=:begin and log.logonTime<=:end ");
				sql.append(" group by log.logonYear,log.logonMonth");
		        Query query = session.createQuery(sql.toString());
		        query.setTimestamp("begin", startTime);
		        query.setTimestamp("end", endTime); 
				return query.list();
			} 
	     }); 
		return list;
	}

	@Override
	public List<Object[]> getOnlineTime(long accountId,final Long[] users, final Date startTime, final Date endTime,final int isAscOrder) {
		
        return (List<Object[]>)getHibernateTemplate().execute(new HibernateCallback() {
        	
             @Override
             public Object doInHibernate(org.hibernate.Session session) throws org.hibernate.HibernateException, SQLException {{            	
            	 	// The main query joins each log to its member so deleted members can be
            	 	// excluded, and yields rows of memberId and total onlineTime; the count query
            	 	// applies the same filters to count distinct members for paging.
            	 	StringBuilder hql = new StringBuilder(new StringBuilder("select distinct(log.memberId),sum(log.onlineTime)  from ").append(LogonLog.class.getName()).append(" log,").append(OrgMember.class.getName()).append(" m").toString());
     				StringBuilder countHql = new StringBuilder(new StringBuilder("select count(distinct log.memberId) from ").append(LogonLog.class.getName()).append(" log,").append(OrgMember.class.getName()).append(" m").toString());
     				hql.append(" where log.memberId=m.id ");
     				countHql.append(" where log.memberId=m.id ");
     				// The time window applies only when both dates are given: the logon must fall
     				// within it and the logout must come before endTime, so a session running past
     				// endTime is left out.
     				if(startTime!=null && endTime!=null){
     					hql.append(" and log.logonTime between ? and ? and log.logoutTime < ? ");
     					countHql.append(" and log.logonTime between ? and ? and log.logoutTime < ? ");     					
     				}     				
     				// Negative onlineTime values are kept out of the sum.
     				hql.append(" and log.onlineTime >= 0 ");  
     				countHql.append(" and log.onlineTime >= 0 ");  
     				List<Long> userList = new ArrayList<Long>();           		
     				if(users!=null && users.length>0){
     					hql.append(" and log.memberId in(:members)");
     					countHql.append(" and log.memberId in(:members)");
     					for(Long user : users){
     						userList.add(user);
     					}
     				}  
     				hql.append(" and m.deleted=:isDeleted ");
     				countHql.append(" and m.deleted=:isDeleted ");
     				hql.append(" group by log.memberId");
     				hql.append(" order by sum(log.onlineTime) ");
     				// isAscOrder 0 sorts by total online time descending; any other value keeps
     				// ascending order.
     				if(isAscOrder == 0){ //是否降序排列
     					hql.append(" desc");
     				}     				
     				Query query = session.createQuery(hql.toString());
     				// The positional placeholders take indexes 0 to 2; endTime is bound twice
     				// because it serves both as the between bound and as the logout cutoff.
     				if(startTime!=null && endTime!=null){
	     				query.setParameter(0, startTime);
	     				query.setParameter(1, endTime);
	     				query.setParameter(2, endTime);
     				}    			
     				query.setParameter("isDeleted", false);
     				if(users!=null && users.length>0){
     					query.setParameterList("members", userList);
     				} 
     				// The page window comes from the static Pagination state, so only one page of
     				// members is returned.
     				query.setFirstResult(Pagination.getFirstResult());
     				query.setMaxResults(Pagination.getMaxResults());
     				List<Object []> list = query.list();
     				Query queryCount = session.createQuery(countHql.toString());
     				if(startTime!=null && endTime!=null){
     					queryCount.setParameter(0,startTime).setParameter(1,endTime).setParameter(2,endTime);
     				}  
     				queryCount.setParameter("isDeleted", false);
     				if(users!=null && users.length>0){
     					queryCount.setParameterList("members", userList);
     				}  
     				// The count query yields a single value, which is parsed to int and stored
     				// with Pagination.setRowCount for the caller to read after this call.
     				List countList = queryCount.list(); 
     				String countStr = countList.get(0).toString();
     				int count = (countList == null || countList.isEmpty()) ? 0 : Integer.parseInt(countStr);
     				Pagination.setRowCount(count);
     				return list;           			
     			}
           }
        });          
	}
	
	@Override
	public List<Object[]> getAllOnlineTime(long accountId,Long[] users,Date startTime, Date endTime,int isAscOrder){
			// Computes the same per-member totals as getOnlineTime, but with named parameters, no
			// count query and no paging, so every matching member is returned.
			StringBuilder hql = new StringBuilder(new StringBuilder("select distinct(log.memberId),sum(log.onlineTime) from ").append(LogonLog.class.getName()).append(" log,").append(OrgMember.class.getName()).append(" m where log.memberId=m.id  ").toString());
			Map<String,Object> parameterMap = new HashMap<String,Object>();
			hql.append(" and m.deleted=:deleted ");
			parameterMap.put("deleted", false);
			if(startTime!=null && endTime!=null){
				// The endTime name appears twice in the text but is bound only once in the map.
				hql.append(" and log.logonTime between :startTime and :endTime and log.logoutTime < :endTime ");
				parameterMap.put("startTime", startTime);
				parameterMap.put("endTime", endTime);
			} 
			List<Long> userList = new ArrayList<Long>();	
			hql.append(" and log.onlineTime >= 0 ");
			if(users!=null && users.length>0){
				hql.append("and log.memberId in (:members)");
				for(Long user : users){
					userList.add(user);
				}
				parameterMap.put("members", userList);
			} 
			
			hql.append(" group by log.memberId");
			hql.append(" order by sum(log.onlineTime)");
			if(isAscOrder == 0){
				hql.append(" desc");
			}			
			return super.find(hql.toString(),-1,-1,parameterMap,new Object[0]);
	}
	
	@Override
	public List<LogonLog> getDetail(long accountId,Long[] users,Date startTime, Date endTime,String ipAddress,boolean needPager){
		DetachedCriteria detachedCriteria = DetachedCriteria.forClass(LogonLog.class);
		
		// Each filter is added only when its argument is non-null, so with all nulls every log is
		// returned, newest logon first.
		if(startTime!=null){
			detachedCriteria.add(Restrictions.ge("logonTime", startTime));
		}
		if(endTime!=null){
			detachedCriteria.add(Restrictions.le("logonTime", endTime));
		}
		if(users!=null){
			detachedCriteria.add(Restrictions.in("memberId", users));
		}
		// Unlike getAllLogonLogs, which skips blank addresses, any non-null ipAddress here, even
		// an empty one, becomes an exact-match filter.
		if(ipAddress!=null){
			detachedCriteria.add(Restrictions.eq("ipAddress", ipAddress));
		}
		detachedCriteria.addOrder(Order.desc("logonTime"));
		// When needPager is true the single-argument overload is used; otherwise the -1,-1
		// overload that getAllLogonLogs also calls.
		if(needPager){
			return super.executeCriteria(detachedCriteria);
		}else{
			return super.executeCriteria(detachedCriteria,-1,-1);
		}
	}
	
	@Override
	public List<LogonLog> getAllLogonLogs(Long[] users,Date startTime, Date endTime,String ipAddress){
		// Builds the same newest-first criteria as getDetail but always calls the -1,-1 overload
		// and ignores a blank ipAddress.
		DetachedCriteria detachedCriteria = DetachedCriteria.forClass(LogonLog.class);
		if(startTime!=null){
			detachedCriteria.add(Restrictions.ge("logonTime", startTime));
		}
		if(endTime!=null){
			detachedCriteria.add(Restrictions.le("logonTime", endTime));
		}
		if(users!=null){
			detachedCriteria.add(Restrictions.in("memberId", users));
		}
		if(Strings.isNotBlank(ipAddress)){
			detachedCriteria.add(Restrictions.eq("ipAddress", ipAddress));
		}
		detachedCriteria.addOrder(Order.desc("logonTime"));
		return super.executeCriteria(detachedCriteria,-1,-1);
	}

	@Override
	public List<LogonLog> getDetailList(long memberId,Date startDate,Date endDate) {
		DetachedCriteria detachedCriteria = DetachedCriteria.forClass(LogonLog.class);
		if(startDate!=null){
			detachedCriteria.add(Restrictions.ge("logonTime", startDate));
		}
		if(endDate!=null){
			detachedCriteria.add(Restrictions.le("logonTime", endDate));
		}
		// The member filter is always applied, while either date bound may be omitted; results go
		// through the single-argument overload.
		detachedCriteria.add(Restrictions.eq("memberId", memberId));
		detachedCriteria.addOrder(Order.desc("logonTime"));
		return super.executeCriteria(detachedCriteria);
	}
	
	@Override
	public List<Object[]> getUnlogon(final long accountId,final Date startTime, final Date endTime,final boolean isGroupVer){
		List<Object[]> list = null;
		// When isGroupVer is false no query runs and null is returned, so callers must handle a
		// null list.
		if(isGroupVer){
				list = (List<Object[]>)super.getHibernateTemplate().execute(new HibernateCallback() {
		           @Override
		           public Object doInHibernate(org.hibernate.Session session) throws org.hibernate.HibernateException, SQLException {           	
           			// Native SQL lists undeleted members that have no logon row in the window;
           			// each row holds the member id, member name, post name and unit name.
           			StringBuilder sql = new StringBuilder();           			
           			sql.append("select * from  ");
           			sql.append("(select ");
           			// SQL Server rejects ORDER BY inside a derived table unless TOP is present, so
           			// TOP (100) PERCENT is added there to keep the sort by account and sort id.
           			if("Microsoft SQL Server".equalsIgnoreCase(JDBCAgent.getDBType())){
           				sql.append(" top (100) percent ");
           			}
           			sql.append(" m.id,m.name m_name,p.name p_name,u.name u_name from org_member m ");
           			// Left joins keep members that have no matching post or unit row, with null
           			// names in those columns.
           			sql.append("LEFT JOIN org_post p  on  p.ID=m.ORG_POST_ID LEFT JOIN org_unit u ");
           			sql.append("on m.ORG_ACCOUNT_ID=u.ID where  ");
           			// The subquery drops null member ids because NOT IN over a list containing
           			// null would match no member at all.
           			sql.append("m.id not in (select log.member_id from logon_log log "); //查询未登录
           			sql.append("where log.logon_time between ? and ? ");
           			sql.append("and log.MEMBER_ID is not null) and m.IS_DELETED=?   order by m.ORG_ACCOUNT_ID, m.SORT_ID) a");
					SQLQuery query = session.createSQLQuery(sql.toString());  
					query.setParameter(0, startTime);
					query.setParameter(1, endTime);
					// IS_DELETED is compared with 0 to select members not marked as deleted.
					query.setParameter(2, 0);
					return query.list();           
		           }
		        });
		 }
		return list;		
	}
	
	@Override
	public Map getMaxLogonTime(Long[] users,Date startTime, Date endTime,boolean isGroupVer){
		// A LinkedHashMap keeps the query's row order while mapping each memberId to its latest
		// logonTime.
		Map map = new LinkedHashMap();
		List<Object[]> result = null;
		if(isGroupVer){
			// This branch groups only the given users; the other branch groups every member found
			// in the log.
			DetachedCriteria detachedCriteria = DetachedCriteria.forClass(LogonLog.class);			
			detachedCriteria.setProjection(Projections.projectionList()
						.add(Projections.groupProperty("memberId"))
						.add(Projections.max("logonTime")));
			detachedCriteria.add(Restrictions.in("memberId", users));
			result = super.executeCriteria(detachedCriteria, -1, -1);
		}else{
			String hql = "select log.memberId ,max(log.logonTime) from LogonLog log where " +
					" EXISTS ( from V3xOrgMember ) group by log.memberId"; // 未过滤已删除(离职)人员
			// A failure here is logged and swallowed, leaving result null so that an empty map is
			// returned.
			try {
				result = super.find(hql, -1, -1, null, new Object[0]);
			} catch (Exception e) { 
				log.error(e.getMessage(), e);
			}
		}
		// A null or empty result yields the empty map, never null.
		if(result!=null && result.size() > 0){
			for(Object[] obj:result){
				map.put(obj[0], obj[1]);
			}
			return map;
		}
		return map;
	}
	 
	@Override
	public int clearData(final long accountId, final Date clearDate) {
		// A null date deletes nothing and returns 0.
		if(clearDate == null){
			return 0;
		}
		// The bound is inclusive: a record whose logonTime equals clearDate is removed too; the
		// method returns whatever the base bulkUpdate returns.
		StringBuilder hql = new StringBuilder("delete from ").append(LogonLog.class.getName()).append(" where logonTime<=:logonTime");
		Map<String,Object> nameParameters = new HashMap<String,Object>();
		nameParameters.put("logonTime", clearDate);
		return super.bulkUpdate(hql.toString(), nameParameters);
	}

}
