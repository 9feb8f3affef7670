/*
 * Runs Hibernate criteria, HQL and native SQL searches through the inherited Hibernate template,
 * each inside a session callback. Paging goes through static methods of the imported Pagination
 * class. When a count is wanted, a count query runs first and its total goes to setRowCount. The
 * main query is then limited by getFirstResult and getMaxResults. Named parameters come from a map
 * bound by one of two setQueryValue overloads, and the five-argument searchByHql hands everything
 * to the inherited find.
 */
package com.rentedex.v3x.common.search.manager;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.dao.paginate.Pagination;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.springframework.orm.hibernate3.HibernateCallback;

public class SearchManagerImpl extends BaseHibernateDao implements
		SearchManager {

	/**
	 * Used only to log HibernateExceptions raised while reading count results.
	 */
	private static final Log log = LogFactory.getLog(SearchManagerImpl.class);

	
	/**
	 * Always applies the current Pagination window and runs no count, so a caller that needs the
	 * total uses getCountByCriteria with the same criteria.
	 */
	public List searchByCriteria(final DetachedCriteria detachedCriteria) {
		return (List)getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session session)
													throws HibernateException {
				Criteria criteria = detachedCriteria.getExecutableCriteria(session);
				List items = criteria.setFirstResult(Pagination.getFirstResult())
									 .setMaxResults(Pagination.getMaxResults()).list();

				return items;
			}
		});
	}

	
	/**
	 * Counts by setting a rowCount projection on the executable criteria and reading its single
	 * result as a Number, then converting it with intValue.
	 */
	public int getCountByCriteria(final DetachedCriteria detachedCriteria) {
		Number count = (Number)getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session session)
													throws HibernateException, SQLException {
				Criteria criteria = detachedCriteria.getExecutableCriteria(session);
			    return criteria.setProjection(Projections.rowCount()).uniqueResult();
			}
		});

		return count.intValue();
	}

	
	/**
	 * Same body as searchLike: value binds the single positional parameter of hql, so any wildcard
	 * for a like match has to be part of value or hql.
	 */
	public List searchEqual(String hql, String value) {
		List result = getHibernateTemplate().find(hql,value);

        return result;
	}

	
	public List searchLike(String hql, String value) {
		List result = getHibernateTemplate().find(hql,value);

        return result;
	}

	
    /**
     * 按条件查询信息  可以进行分页
     * 
     * @param hqlStr
     * @return
     */
    public List searchByHql(final String hqlStr,final Map<String,Object> parameterMap) {
		return (List) getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session session)
													throws HibernateException,
													SQLException {
				// When Pagination asks for a count, the total is stored before the paged query
				// runs, so a caller can read it together with this page.
				if (Pagination.isNeedCount()) {
					int index = hqlStr.toLowerCase().indexOf("from");
					String countSql = hqlStr.substring(index);
					countSql = "select COUNT(*) " + countSql;
					Query countQuery = session.createQuery(hqlStr);
					
			        setQueryValue(countQuery,parameterMap);
					
					List listNum = countQuery.list();
					int totalCount = 0;
					try {
						totalCount = listNum.size();
					} catch (HibernateException e) {
						log.error(e.getMessage(), e);
					}
					Pagination.setRowCount(totalCount);
				}

				Query query = session.createQuery(hqlStr);
				setQueryValue(query,parameterMap);
				
				// The window comes from Pagination whether or not a count ran.
				query.setFirstResult(Pagination.getFirstResult());
				query.setMaxResults(Pagination.getMaxResults());

				List list = query.list();

				return list;
			}
		});
	}
	
	/**
	 * Binds each map entry as a named parameter. Collection values go through setParameterList so
	 * they can fill an in (:name) list. A null map leaves the query unchanged.
	 */
	@SuppressWarnings("unchecked")
	public Query setQueryValue(Query query,Map<String,Object> map){
		if(map != null){
			Set<Map.Entry<String, Object>> entries = map.entrySet();
			for(Map.Entry<String, Object> entry : entries){
				// The NAME_LIST entry is never bound. An entry with a null key throws
				// NullPointerException at this equals call.
				if(entry.getKey().equals(SearchManager.NAME_LIST)){
					continue;
				}
				if(entry.getValue() instanceof java.util.Collection){
					query.setParameterList(entry.getKey(), (Collection) entry.getValue());
				}else{
					query.setParameter(entry.getKey(), entry.getValue());
				}
			}
		}
		return query;
	}

	
    /**
     * 按某字段的不同类型进行分别查询，并可以进行分页
     * 
     * @param hqlStr
     * @return
     */
	@Deprecated
	public List searchByHql(final String hqlStr, final String type,
			final Map map) {
		return (List) getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session session)
													throws HibernateException,
													SQLException {
				// Count HQL is everything from the first "from" in any case, prefixed with select
				// COUNT(*). For example, "select a from A a where ..." becomes "select COUNT(*)
				// from A a where ...". If "from" is absent, indexOf gives -1 and substring throws.
				if (Pagination.isNeedCount()) {
					int index = hqlStr.toLowerCase().indexOf("from");
					String countSql = hqlStr.substring(index);
					countSql = "select COUNT(*) " + countSql;
					Query countQuery = session.createQuery(countSql);
					
					setQueryValue(countQuery, type, map);
					
					int totalCount = 0;
					try {
						// The first row of the count query holds the COUNT(*) value. A
						// HibernateException is logged and leaves the total at 0.
						totalCount = ((Number) countQuery.iterate().next()).intValue();
					} catch (HibernateException e) {
						log.error(e.getMessage(), e);
					}
					Pagination.setRowCount(totalCount);
				}

				Query query = session.createQuery(hqlStr);
				setQueryValue(query, type, map);
				query.setFirstResult(Pagination.getFirstResult());
				query.setMaxResults(Pagination.getMaxResults());

				List list = query.list();

				return list;
			}
		});
	}

	
	/**
	 * Binds fixed parameter names chosen by type. "timestamp" binds timestamp1 and timestamp2 even
	 * when they are null. "string" binds subject, docMark, serialNo and startMemberName only when
	 * present, and any other type binds nothing. The map must be non-null for both recognised
	 * types.
	 */
	private Query setQueryValue(Query query, String type, Map map) {
		if ("timestamp".equals(type)) {
			Object stamp1 = map.get("timestamp1");
			// Because of the cast, a timestamp2 that is not a Timestamp throws ClassCastException,
			// while timestamp1 is bound as given.
			Object stamp2 = (Timestamp) map.get("timestamp2");
			query.setParameter("timestamp1", stamp1);
			query.setParameter("timestamp2", stamp2);
		}
		
		
		if ("string".equals(type)) {
			Object obj = map.get("subject");
			if (obj != null) {
				query.setParameter("subject", obj);
			}
			
			obj = map.get("docMark");
			if (obj != null) {
				query.setParameter("docMark", obj);
			}
			
			obj = map.get("serialNo");
			if (obj != null) {
				query.setParameter("serialNo", obj);
			}	
			
			Object startMemberName = map.get("startMemberName");
			if (startMemberName != null) {
				query.setParameter("startMemberName", startMemberName);
			}
			
			// The now entry acts only as a switch. Its text is ignored and the parameter gets the
			// current time, but a value that is not a String throws ClassCastException at the
			// cast.
			String now = (String) map.get("now");
			if (now != null) {
				Date date = new Date();
				Timestamp stamp = new Timestamp(date.getTime());
				query.setParameter("now", stamp);
			}		
			
		}
		return query;
	}


	/**
	 * 按SQL查询信息，结果映射为指定实体
	 * 
	 * @param sql
	 * @return
	 */
	
	public List searchBySql(final String sql, final Class clazz) {
		// Runs the native SQL unpaged and maps each row to clazz with addEntity, so the select has
		// to return that entity's mapped columns.
		return (List) getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session session)
													throws HibernateException,
													SQLException {

				return session.createSQLQuery(sql).addEntity(clazz).list();
			}
		});
	}

	
	/**
	 * 按条件查询信息  可以进行分页
	 * 
	 * @param sql
	 * @return
	 */
	
	public List searchBySql(final String sql, final Class clazz,
							final String cText, final Class cClazz,
							final String ctext) {
		return (List) getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session session)
													throws HibernateException,
													SQLException {
				if (Pagination.isNeedCount()) {
					// The word-boundary pattern finds the first standalone from in any case, so a
					// column such as fromDate is skipped. For example, "select {a.*}, {b.*} from A
					// a, B b where x" becomes "select COUNT(*) as myCount from A a, B b where x".
					// With no match, index is -1 and substring throws
					// StringIndexOutOfBoundsException.
					Matcher fromMatcher = Pattern.compile("\\bfrom\\b", Pattern.CASE_INSENSITIVE).matcher(sql);
					int index = fromMatcher.find() ? fromMatcher.start() : -1;
					String countSql = sql.substring(index);
					countSql = "select COUNT(*) as myCount " + countSql;

					SQLQuery countQuery = session.createSQLQuery(countSql);
					// The alias myCount is read back as an Integer scalar, matching the alias
					// added to the count SQL.
					int totalCount = ((Number)countQuery.addScalar("myCount", Hibernate.INTEGER)
															.uniqueResult()).intValue();
					Pagination.setRowCount(totalCount);
				}

				SQLQuery query = session.createSQLQuery(sql);
				query.setFirstResult(Pagination.getFirstResult());
				query.setMaxResults(Pagination.getMaxResults());
				// Each row is mapped to two entities, clazz under alias cText and cClazz under
				// alias ctext, so a result row is an Object array holding both in that order.
				query.addEntity(cText, clazz).addEntity(ctext, cClazz);
				return query.list();
			}
		});
	}

	@Override
	public List searchByHql(final String hqlStr,final Map<String,Object> parameterMap, final boolean isPaginate) {
		return (List) getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session session)
													throws HibernateException,
													SQLException {
				if (isPaginate) {
					// Positions found in this lowercased copy are used to cut the original string,
					// which relies on lowercasing keeping the length.
					String tempCountSql = hqlStr.toLowerCase();
					int fromIndex = tempCountSql.indexOf("from");
					
					//需要分页
					if(fromIndex > -1){
					    
						//如果存在order by，去掉order by语句
						int orderByIndex = tempCountSql.indexOf("order by");
						
						String countSql = null;
						// Dropping the order by tail keeps the count valid. For example, "from A a
						// where a.x=:x order by a.y" becomes "select COUNT(*) from A a where
						// a.x=:x ".
						if(orderByIndex > 0){
							countSql = hqlStr.substring(fromIndex,orderByIndex);
						}else{
							countSql = hqlStr.substring(fromIndex);
						}
						
						countSql = "select COUNT(*) " + countSql;
						Query countQuery = session.createQuery(countSql);
					    
						setQueryValue(countQuery,parameterMap);
						
						List<Object> objects = countQuery.list();
						int totalCount = 0;
						
						//存在 group by 时，以分组数作为总数
						if(tempCountSql.indexOf("group by") > 0){
							totalCount = (objects!=null && !objects.isEmpty()) ? objects.size():0;
						}else{
							// Without group by, the single row holds the count, and iterate runs
							// the count query again to read it.
							totalCount = ((Number) countQuery.iterate().next()).intValue();
						}
						Pagination.setRowCount(totalCount);
					}
					
					Query query = session.createQuery(hqlStr);
					setQueryValue(query,parameterMap);
					query.setFirstResult(Pagination.getFirstResult());
					query.setMaxResults(Pagination.getMaxResults());
					
					List list = query.list();
					
					return list;
				}else{
					// Unpaged branch: every matching row is returned, and Pagination is neither
					// read nor written.
					Query query = session.createQuery(hqlStr);
					setQueryValue(query,parameterMap);
					List list = query.list();
					
					return list;
				}

			}
		});
	}

	@Override
	public List searchByHql(String queryString, int firstResult, int maxResults,
			Map<String, Object> namedParameterMap, Object... indexParameter) {
		// Passes the explicit window and both named and positional parameters to the inherited
		// find, and Pagination is not consulted here.
		return find(queryString, firstResult, maxResults, namedParameterMap, indexParameter);
	}
}
