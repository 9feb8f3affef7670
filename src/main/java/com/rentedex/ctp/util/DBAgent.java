package com.rentedex.ctp.util;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * 静态的数据访问入口：通过 Spring 的 sessionFactory bean 在当前事务的 Hibernate 会话中执行
 * HQL、Criteria 与实体的增删改。HQL 参数：Map 为命名参数（:name，值为集合时用于 in），
 * 其它为按次序的 ? 参数。
 */
public final class DBAgent {

	private static volatile HibernateTemplate template;

	private DBAgent() {
	}

	private static HibernateTemplate template() {
		if (template == null) {
			synchronized (DBAgent.class) {
				if (template == null) {
					SessionFactory sf;
					try {
						// AppContext is looked up by reflection, as JSONUtil does for TimeZoneUtil.
						Method m = Class.forName("com.rentedex.ctp.common.AppContext").getMethod("getBean", String.class);
						sf = (SessionFactory) m.invoke(null, "sessionFactory");
					} catch (Exception e) {
						throw new IllegalStateException("no sessionFactory bean", e);
					}
					template = new HibernateTemplate(sf);
				}
			}
		}
		return template;
	}

	private static Object execute(HibernateCallback callback) {
		return template().execute(callback);
	}

	/*
	 * The paging argument is a com.rentedex.ctp.util.FlipInfo (page from 1, size, needTotal; total
	 * and data are written back). It is reached by reflection, as JSONUtil reaches TimeZoneUtil, so
	 * this class does not depend on FlipInfo's own dependencies.
	 */
	private static Object flip(Object flipInfo, String name, Class<?> type, Object value) {
		try {
			if (type == null) {
				return flipInfo.getClass().getMethod(name).invoke(flipInfo);
			}
			return flipInfo.getClass().getMethod(name, type).invoke(flipInfo, value);
		} catch (Exception e) {
			throw new IllegalArgumentException(flipInfo.getClass().getName() + "." + name, e);
		}
	}

	static boolean needTotal(Object flipInfo) {
		return Boolean.TRUE.equals(flip(flipInfo, "isNeedTotal", null, null));
	}

	static int getPage(Object flipInfo) {
		return ((Number) flip(flipInfo, "getPage", null, null)).intValue();
	}

	static int getSize(Object flipInfo) {
		return ((Number) flip(flipInfo, "getSize", null, null)).intValue();
	}

	static void setTotal(Object flipInfo, int total) {
		flip(flipInfo, "setTotal", int.class, total);
	}

	static void setData(Object flipInfo, List<?> data) {
		flip(flipInfo, "setData", List.class, data);
	}

	static void setParameters(Query q, Object params) {
		if (params instanceof Map) {
			for (Object o : ((Map<?, ?>) params).entrySet()) {
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
				String name = String.valueOf(e.getKey());
				Object v = e.getValue();
				if (v instanceof Collection) {
					q.setParameterList(name, (Collection<?>) v);
				} else if (v instanceof Object[]) {
					q.setParameterList(name, (Object[]) v);
				} else {
					q.setParameter(name, v);
				}
			}
		} else if (params instanceof Object[]) {
			Object[] a = (Object[]) params;
			for (int i = 0; i < a.length; i++) {
				q.setParameter(i, a[i]);
			}
		} else if (params != null) {
			q.setParameter(0, params);
		}
	}

	/** hql 的 "select count(*) from ..." 形式，去掉 order by；多列 distinct 或 group by 时为 null（只能数行） */
	static String toCountHql(String hql) {
		String h = hql.trim();
		String lower = h.toLowerCase();
		int order = lower.lastIndexOf(" order by ");
		if (order > 0) {
			h = h.substring(0, order);
			lower = lower.substring(0, order);
		}
		if (lower.contains(" group by ")) {
			return null;
		}
		int from = lower.startsWith("from ") ? 0 : lower.indexOf(" from ");
		String select = from > 0 ? h.substring(0, from).trim() : "";
		String tail = h.substring(from).trim();
		if (select.toLowerCase().startsWith("select distinct ")) {
			String what = select.substring("select distinct ".length()).trim();
			if (what.toLowerCase().startsWith("new ") || what.contains(",")) {
				return null;
			}
			return "select count(distinct " + what + ") " + tail;
		}
		return "select count(*) " + tail;
	}

	public static List find(String hql) {
		return find(hql, null, null);
	}

	public static List find(String hql, Map<String, ?> params) {
		return find(hql, params, null);
	}

	/**
	 * 查询；有 flipInfo 时先数总数（needTotal 时）写入 total，再取该页写入 data（size 不大于 0 时取全部，如 FlipInfo(-1,-1)）
	 */
	public static List find(final String hql, final Map<String, ?> params, final Object flipInfo) {
		return (List) execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException {
				if (flipInfo != null && needTotal(flipInfo)) {
					setTotal(flipInfo, count(session, hql, params));
				}
				Query q = session.createQuery(hql);
				setParameters(q, params);
				if (flipInfo != null && getSize(flipInfo) > 0) {
					q.setFirstResult(Math.max(0, (getPage(flipInfo) - 1) * getSize(flipInfo)));
					q.setMaxResults(getSize(flipInfo));
				}
				List list = q.list();
				if (flipInfo != null) {
					setData(flipInfo, list);
				}
				return list;
			}
		});
	}

	/** HQL（可用 new map(...)）命名参数查询 */
	public static List findByValueBean(String hql, Map<String, ?> params) {
		return find(hql, params, null);
	}

	public static List findByValueBean(String hql, Map<String, ?> params, Object flipInfo) {
		return find(hql, params, flipInfo);
	}

	public static int count(String hql) {
		return count(hql, null);
	}

	public static int count(final String hql, final Map<String, ?> params) {
		return ((Number) execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException {
				return count(session, hql, params);
			}
		})).intValue();
	}

	private static int count(Session session, String hql, Map<String, ?> params) {
		String h = hql.trim().toLowerCase().startsWith("select count(") ? hql : toCountHql(hql);
		Query q = session.createQuery(h == null ? hql : h);
		setParameters(q, params);
		if (h == null) {
			return q.list().size();
		}
		Object n = q.uniqueResult();
		return n == null ? 0 : ((Number) n).intValue();
	}

	public static int count(final DetachedCriteria criteria) {
		Object n = execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException {
				Criteria c = criteria.getExecutableCriteria(session);
				c.setProjection(Projections.rowCount());
				return c.uniqueResult();
			}
		});
		return n == null ? 0 : ((Number) n).intValue();
	}

	public static boolean exists(String hql, Map<String, ?> params) {
		return count(hql, params) > 0;
	}

	public static List findByNamedQuery(String queryName) {
		return findByNamedQuery(queryName, null);
	}

	public static List findByNamedQuery(final String queryName, final Map<String, ?> params) {
		return (List) execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException {
				Query q = session.getNamedQuery(queryName);
				setParameters(q, params);
				return q.list();
			}
		});
	}

	public static List findByCriteria(DetachedCriteria criteria) {
		return template().findByCriteria(criteria);
	}

	public static List findByCriteria(final DetachedCriteria criteria, final Object flipInfo) {
		if (flipInfo == null) {
			return findByCriteria(criteria);
		}
		return (List) execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException {
				Criteria c = criteria.getExecutableCriteria(session);
				if (needTotal(flipInfo)) {
					c.setProjection(Projections.rowCount());
					Object n = c.uniqueResult();
					setTotal(flipInfo, n == null ? 0 : ((Number) n).intValue());
					c.setProjection(null);
					c.setResultTransformer(CriteriaSpecification.ROOT_ENTITY);
				}
				if (getSize(flipInfo) > 0) {
					c.setFirstResult(Math.max(0, (getPage(flipInfo) - 1) * getSize(flipInfo)));
					c.setMaxResults(getSize(flipInfo));
				}
				List list = c.list();
				setData(flipInfo, list);
				return list;
			}
		});
	}

	/** 执行 HQL 的 update/delete，按次序的 ? 参数 */
	public static int bulkUpdate(final String hql, final Object... params) {
		return ((Number) execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException {
				Query q = session.createQuery(hql);
				setParameters(q, params);
				return q.executeUpdate();
			}
		})).intValue();
	}

	/** 执行 HQL 的 update/delete，命名参数 */
	public static int bulkUpdate(final String hql, final Map<String, ?> params) {
		return ((Number) execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException {
				Query q = session.createQuery(hql);
				setParameters(q, params);
				return q.executeUpdate();
			}
		})).intValue();
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Class<T> entityClass, Serializable id) {
		return template().get(entityClass, id);
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> loadAll(Class<T> entityClass) {
		return template().loadAll(entityClass);
	}

	/** 某实体的一页 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> loadAll(Class<T> entityClass, Object flipInfo) {
		return findByCriteria(DetachedCriteria.forClass(entityClass), flipInfo);
	}

	public static Serializable save(Object entity) {
		return template().save(entity);
	}

	/** @return 各实体的 id（按次序） */
	public static List<Long> saveAll(Collection<?> entities) {
		List<Long> ids = new ArrayList<Long>();
		if (entities != null) {
			for (Object o : entities) {
				Serializable id = template().save(o);
				ids.add(id instanceof Number ? Long.valueOf(((Number) id).longValue()) : null);
			}
		}
		return ids;
	}

	/** 保存后立即 flush */
	public static void saveAllForceFlush(Collection<?> entities) {
		saveAll(entities);
		template().flush();
	}

	public static void savePatchAll(Collection<?> entities) {
		savePatchAll(entities, false);
	}

	/** 大批量保存：batch 为 true 时每 50 条 flush 一次并清出会话 */
	public static void savePatchAll(final Collection<?> entities, final boolean batch) {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException {
				int i = 0;
				for (Object o : entities) {
					session.save(o);
					if (batch && ++i % 50 == 0) {
						session.flush();
						session.clear();
					}
				}
				if (batch) {
					session.flush();
				}
				return null;
			}
		});
	}

	public static void update(Object entity) {
		template().update(entity);
	}

	public static void updateAll(Collection<?> entities) {
		if (entities != null) {
			for (Object o : entities) {
				template().update(o);
			}
		}
	}

	public static void saveOrUpdate(Object entity) {
		template().saveOrUpdate(entity);
	}

	@SuppressWarnings("unchecked")
	public static <T> T merge(T entity) {
		return template().merge(entity);
	}

	public static void mergeAll(Collection<?> entities) {
		if (entities != null) {
			for (Object o : entities) {
				template().merge(o);
			}
		}
	}

	public static void delete(Object entity) {
		template().delete(entity);
	}

	public static void deleteAll(Collection<?> entities) {
		if (entities != null && !entities.isEmpty()) {
			template().deleteAll(entities);
		}
	}

	/** 从会话中移出实体（集合时逐个移出） */
	public static void evict(Object entity) {
		if (entity instanceof Collection) {
			for (Object o : (Collection<?>) entity) {
				template().evict(o);
			}
		} else if (entity != null) {
			template().evict(entity);
		}
	}

	/** flush 当前会话并提交其连接上的数据库事务（外层事务随后继续） */
	public static void commit() {
		execute(new HibernateCallback() {
			@SuppressWarnings("deprecation")
			public Object doInHibernate(Session session) throws HibernateException {
				session.flush();
				try {
					Connection c = session.connection();
					if (!c.getAutoCommit()) {
						c.commit();
					}
				} catch (SQLException e) {
					throw new HibernateException(e);
				}
				return null;
			}
		});
	}

	/** 内存分页：总数写入 total，该页写入 data，并返回该页 */
	public static <T> List<T> memoryPaging(List<T> list, Object flipInfo) {
		List<T> all = list == null ? new ArrayList<T>() : list;
		if (flipInfo == null) {
			return all;
		}
		setTotal(flipInfo, all.size());
		int size = getSize(flipInfo) > 0 ? getSize(flipInfo) : all.size();
		int from = Math.max(0, (getPage(flipInfo) - 1) * size);
		List<T> page = from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
		setData(flipInfo, page);
		return page;
	}
}
