/*
 * Generic Hibernate data access for one entity type T, whose Class is resolved in the constructor
 * and used by the id, criteria and delete helpers. Every operation goes through the single
 * HibernateTemplate held in the hibernateTemplate field, either by a direct template call or
 * through a HibernateCallback that works on the session the template supplies. The query helpers
 * fall into three families: criteria queries, HQL queries whose named and positional parameters
 * are bound by setParameters, and projection queries that copy selected columns back onto new T
 * instances by property name. Several methods read the page window from Pagination's static
 * accessors. When Pagination.isNeedCount() is true, they also run a count and store it with
 * Pagination.setRowCount. Either setSessionFactory or setHibernateTemplate must be called before
 * use, or checkDaoConfig rejects the configuration.
 */
package com.rentedex.ctp.common.dao;

import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.dao.paginate.Pagination;
import com.rentedex.ctp.util.GenericsUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.DetachedCriteriaConversion;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.support.DaoSupport;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateSystemException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * BaseDao是spring hibernate的模版类的一层封装，主要是方便操作。
 * 对hibernate对应的 sessionFactory、hibernateTemplate做了对应的set、get封装。并提供了session操作的相应方法。
 *
 */
public abstract class BaseDao<T> extends DaoSupport implements CTPBaseDao<T> {

	/**
	 * Static logger shared by all subclasses; updatePatchAll and sortCriteria log through the
	 * logger inherited from DaoSupport instead.
	 */
	private static final Log log = LogFactory.getLog(BaseDao.class);

	/**
	 * hibernateTemplate主要是用来执行sql语句，事务提交
	 */
	private HibernateTemplate hibernateTemplate;

	/**
	 * 进行sessionFactory对象的设置。同时调用createHibernateTemplate对象
	 * 
	 * @param sessionFactory
	 *            hibernate相关的sessionFactory
	 */

	@Override
	public final void setSessionFactory(SessionFactory sessionFactory) {
		// This setter and setHibernateTemplate both write the same field, so whichever runs last
		// decides the template in use.
		this.hibernateTemplate = createHibernateTemplate(sessionFactory);
	}

	/**
	 * 创建HibernateTemplate。HibernateTemplate主要是用来执行sql语句，事务提交。
	 * 有需要进行扩展可以重构这个方法
	 * 
	 * @param sessionFactory
	 * @return 返回HibernateTemplate对象
	 */
	protected HibernateTemplate createHibernateTemplate(SessionFactory sessionFactory) {
		// Whatever this returns is stored as the template, so an override can hand back a
		// preconfigured instance.
		return new HibernateTemplate(sessionFactory);
	}

	/**
	 * 返回相应的sessionFactory。同时在相应的hibernateTemplate不为null的情况下返回sessionFactory。否则返回null。
	 * 
	 * @return 返回SessionFactory对象
	 */
	@Override
	public final SessionFactory getSessionFactory() {
		// Returns null, rather than throwing, while neither setter has run yet.
		return (this.hibernateTemplate != null ? this.hibernateTemplate.getSessionFactory() : null);
	}

	/**
	 * 设置hibernateTemplate。同时这个方法主要是进行依赖注入
	 * 
	 * @param hibernateTemplate
	 *            模版类，主要用来执行sql，事务提交
	 */
	@Override
	public final void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}

	/**
	 * 返回相应的hibernateTemplate。hibernateTemplates主要是用来执行相应的sql语句。
	 * 
	 * @return 返回HibernateTemplate对象
	 */
	@Override
	public final HibernateTemplate getHibernateTemplate() {
		return this.hibernateTemplate;
	}

	/**
	 * spring的一些检查
	 */
	@Override
	protected final void checkDaoConfig() {
		// DaoSupport runs this check during bean initialisation, so a DAO wired with neither a
		// session factory nor a template fails at startup instead of on its first query.
		if (this.hibernateTemplate == null) {
			throw new IllegalArgumentException("sessionFactory or hibernateTemplate is required");
		}
	}

	/**
	 * 重构spring提供的异常
	 * 
	 * @param ex
	 *            HibernateException
	 * @return 返回被重构后的异常信息
	 */

	protected final DataAccessException convertHibernateAccessException(HibernateException ex) {
		// Lets Hibernate exceptions raised in custom callbacks map to the same Spring
		// DataAccessException types that template calls produce.
		return this.hibernateTemplate.convertHibernateAccessException(ex);
	}

	/**
	 * Raw Class accessor used by get, getAll, delete(long) and the criteria builders; the
	 * unchecked casts in get and findBy rely on it matching T.
	 */
	protected Class getEntityClass() {
		return entityClass;
	}

	/**
	 * Set once per instance by the constructor; the projection methods call newInstance() on it,
	 * which needs an accessible no-argument constructor on T.
	 */
	protected Class<T> entityClass;

	/**
	 * Resolved through GenericsUtils from the runtime class; because the class is abstract,
	 * getClass() is always a concrete subclass, and the value is fixed before any setter runs.
	 */
	public BaseDao() {
		entityClass = GenericsUtils.getGenericClass(getClass());
	}

	/**
	 * 批处理大小，读取系统属性db.jdbc.batch_size，读取失败时默认为20
	 */
	private static int batch_size = -1;

	/**
	 * Lazy static cache: the property is read on the first call and kept for all instances. A
	 * missing or non-numeric value makes parseInt throw, so 20 is used and then kept as well.
	 */
	protected int getBatchSize() {
		if (batch_size < 0) {
			try {
				batch_size = Integer.parseInt(SystemProperties.getInstance().getProperty("db.jdbc.batch_size"));
			} catch (Exception e) {
				batch_size = 20;
			}
		}
		return batch_size;
	}

	/**
	 * 保存该对象的数据.保存到数据库中。
	 * 
	 * @param o
	 *            Object
	 */
	@Override
	public void save(Object o) {
		// Inserts through the template's session, which assigns the identifier.
		getHibernateTemplate().save(o);
	}

	/**
	 * 批量保存,每达到batch_size条记录时刷新并清空会话
	 * 
	 * @param os
	 *            collection
	 */
	@Override
	public void savePatchAll(final Collection<? extends Object> os) {
		// Null or empty input returns before any session callback is opened, so nothing is
		// flushed.
		if (os == null || os.isEmpty()) {
			return;
		}

		// Read once outside the callback so the anonymous class can capture a final local.
		final int BATCH_SIZE = getBatchSize();
		getHibernateTemplate().execute(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				// Counts the objects saved so far. A flush and clear happen at every multiple of
				// the batch size and after the last element. With 45 objects and a batch size of
				// 20, that is after the 20th, 40th and 45th objects, so the final partial batch is
				// written inside this callback.
				int i = 0;
				try {
					for (Object object : os) {
						session.save(object);
						// increment the counter
						i++;
						// Batch JDBC statements
						if ((i % BATCH_SIZE == 0) || i == os.size()) {

							// flush a batch of updates and release memory:
							session.flush();
							// Clearing after each flush detaches the saved objects, so the session
							// holds at most one batch of them; the passed objects are no longer
							// managed afterwards.
							session.clear();
						}
					}
				} catch (Exception e) {
					// Rethrown after logging so the failure still reaches the template and the
					// caller; batches flushed earlier are not undone by this code.
					log.error("批量插入异常", e);
					throw e;
				}
				return null;
			}
		});
	}

	/**
	 * 批量更新,每达到batch_size条记录时刷新并清空会话
	 * 
	 * @param os
	 *            Collection<? extends Object>
	 */
	@Override
	public void updatePatchAll(final Collection<? extends Object> os) {
		if (os == null || os.isEmpty()) {
			return;
		}

		final int BATCH_SIZE = getBatchSize();
		getHibernateTemplate().execute(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				// Uses the same counting as savePatchAll, but null elements are skipped while
				// still counted, so the last flush still fires when i reaches os.size(). merge
				// copies each object's state onto a session instance and leaves the passed object
				// detached.
				int i = 0;
				try {
					for (Object object : os) {
						if (object != null) {
							session.merge(object);
						}
						// increment the counter
						i++;
						// Batch JDBC statements
						if ((i % BATCH_SIZE == 0) || i == os.size()) {

							// flush a batch of updates and release memory:
							session.flush();
							// Drops the merged instances after each flushed batch to keep the
							// session small.
							session.clear();
						}
					}
				} catch (Exception e) {
					logger.error("批量更新异常", e);
					throw e;
				}
				return null;
			}
		});
	}

	/**
	 * 保存该对象的数据.保存到数据库中。
	 * 
	 * @param o
	 *            Object
	 */
	@Override
	public void update(Object o) {
		// When the template reports a HibernateSystemException, the same object is merged instead,
		// which copies its state rather than attaching it to the session.
		try {
			getHibernateTemplate().update(o);
		} catch (HibernateSystemException e) {
			// update失败时改用merge
			getHibernateTemplate().merge(o);
		}
	}

	/**
	 * 获取对象.根据类和ID
	 * 
	 * @param id
	 *            Long
	 * @return 一个实体对象
	 */
	@Override
	public T get(Long id) {
		// The template's get returns null when no row has this id, instead of returning a proxy.
		return (T) getHibernateTemplate().get(getEntityClass(), id);
	}

	/**
	 * 获取对象的所有记录
	 * 
	 * @return 一个list 所有记录
	 */
	@Override
	public List<T> getAll() {
		// Loads every row of the entity without paging, so the cost grows with the table.
		return getHibernateTemplate().loadAll(getEntityClass());
	}

	/**
	 * HQL
	 * 
	 * @param hsql
	 *            语句
	 * @param values
	 *            参数集合
	 * @return List
	 */
	@Override
	public List find(String hsql, Object... values) {
		// A null or empty varargs array uses the parameterless template call; otherwise the values
		// bind in order to the positional '?' markers.
		return ((values == null) || (values.length == 0)) ? getHibernateTemplate().find(hsql)
				: getHibernateTemplate().find(hsql, values);
	}

	/**
	 * 根据唯一的属性名找到唯一的属性
	 * 
	 * @param name
	 *            属性名
	 * @param value
	 *            属性值
	 * @return 一个对象
	 */
	@Override
	public T findUniqueBy(String name, Object value) {
		// Limited to one row by findByCriteria(criteria, 0, 1). If several rows match, the first
		// returned row wins without a warning; no match gives null.
		DetachedCriteria criteria = DetachedCriteria.forClass(getEntityClass());
		criteria.add(Restrictions.eq(name, value));
		List list = getHibernateTemplate().findByCriteria(criteria, 0, 1);
		return (list == null) || list.isEmpty() ? null : (T) list.get(0);
	}

	/**
	 * 根据传入的属性名，进行查询，返回对象
	 * 
	 * @param name
	 *            属性名
	 * @param value
	 *            属性值
	 * @return 一个对象
	 */

	@Override
	public List<T> findBy(String name, Object value) {
		DetachedCriteria criteria = DetachedCriteria.forClass(getEntityClass());
		criteria.add(Restrictions.eq(name, value));
		// Returns every match without paging; the cast assumes the criteria root is T.
		return (List<T>) getHibernateTemplate().findByCriteria(criteria);
	}

	/**
	 * 根据传入的属性名，进行查询，返回对象
	 * 
	 * @param name
	 *            属性名
	 * @param value
	 *            属性值
	 * @return 一个List
	 */
	@Override
	public List<T> findByLike(String name, String value) {
		DetachedCriteria criteria = DetachedCriteria.forClass(getEntityClass());
		// MatchMode.ANYWHERE wraps the value in wildcards, so 'ab' matches any value containing
		// ab.
		criteria.add(Restrictions.like(name, value, MatchMode.ANYWHERE));
		return (List<T>) getHibernateTemplate().findByCriteria(criteria);
	}

	/**
	 * 重构排序方法，将用户需要指定排序的需求继续保留
	 * 
	 * @param criteria
	 *            Criteria
	 * @param sortMap
	 *            排序的内容 key存储的是字段名称，value存储字段顺序
	 * @param entity
	 *            相关的是属性
	 */

	protected void sortCriteria(Criteria criteria, Map sortMap, Object entity) {
		// For each key, the value's toString decides the direction: only 'asc', in any case, gives
		// ascending, and every other value gives descending. A dotted key such as 'dept.name'
		// first registers an alias named 'dept' on the path 'dept', so the order can reach through
		// the association.
		if (!sortMap.isEmpty()) {
			for (Object o : sortMap.keySet()) {
				String fieldName = o.toString();
				String orderType = sortMap.get(fieldName).toString();
				if (fieldName.indexOf('.') != -1) {
					String alias = StringUtils.substringBefore(fieldName, ".");
					String aliasType = alias;
					try {
						aliasType = PropertyUtils.getProperty(entity, alias).getClass().getSimpleName();
					} catch (Exception e) {
						logger.error(new StringBuilder("Get property").append(alias).append(" error").toString());
					}
					criteria.createAlias(alias, alias);
				}
				if ("asc".equalsIgnoreCase(orderType))
					criteria.addOrder(Order.asc(fieldName));
				else {
					criteria.addOrder(Order.desc(fieldName));
				}
			}
		}
	}

	/**
	 * 删除指定的一个对象
	 * 
	 * @param id
	 *            对象的id
	 */
	@Override
	public void delete(long id) {
		// Runs an HQL bulk delete on the entity's canonical class name, with the id as positional
		// parameter 0. The row is removed without being loaded into the session, and the affected
		// count is discarded.
		bulkUpdate(new StringBuilder("DELETE FROM ").append(getEntityClass().getCanonicalName()).append(" WHERE id=?")
				.toString(), null, Long.valueOf(id));
	}

	/**
	 * 删除指定的一个对象
	 * 
	 * @param entity
	 *            实体对象或Long类型的id
	 */

	@Override
	public void delete(Object entity) {
		// 传入Long时按id删除
		if (entity instanceof Long) {
			// A Long argument is treated as an id and sent to the bulk delete; any other object is
			// deleted through the session by the template.
			delete(((Long) entity).longValue());
			return;
		}
		getHibernateTemplate().delete(entity);
	}

	/**
	 * 基本的带分页信息查询
	 * 
	 * @param detachedCriteria
	 *            DetachedCriteria
	 * @return List
	 */
	@Override
	public List executeCriteria(DetachedCriteria detachedCriteria) {

		// The page window comes from Pagination. Rows are fetched before counting because
		// getCountByCriteria sets a row-count projection on the executable form of this same
		// criteria.
		int firstResult = Pagination.getFirstResult();
		int maxResults = Pagination.getMaxResults();

		List list = executeCriteria(detachedCriteria, firstResult, maxResults);

		if (Pagination.isNeedCount()) {
			int rowCount = this.getCountByCriteria(detachedCriteria);
			Pagination.setRowCount(rowCount);
		}
		return list;
	}

	/**
	 * Explicit-window variant that leaves Pagination untouched.
	 */
	@Override
	public List executeCriteria(final DetachedCriteria detachedCriteria, final int firstResult, final int maxResults) {
		return (List) getHibernateTemplate().execute(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException {
				Criteria criteria = detachedCriteria.getExecutableCriteria(session);
				// A negative bound, by the -1 convention, leaves that side unlimited; for example,
				// firstResult 20 with maxResults 10 returns rows 21 to 30.
				if (firstResult > -1) {
					criteria.setFirstResult(firstResult);
				}
				if (maxResults > -1) {
					criteria.setMaxResults(maxResults);
				}
				return criteria.list();
			}

		});
	}

	/**
	 * 根据DetachedCriteria返回满足条件的唯一对象。
	 * 
	 * @param 
	 *            detachedCriteria
	 * @return 返回查询的唯一一个对象。
	 */
	@Override
	public Object executeUniqueCriteria(final DetachedCriteria detachedCriteria) {
		return this.getHibernateTemplate().execute(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException {
				Criteria criteria = detachedCriteria.getExecutableCriteria(session);
				// Fetches every match, not just one, so the size can be checked. More than one
				// match is only logged and the first is returned; no match yields null.
				List<Object> totalCount = criteria.list();
				if (totalCount != null && totalCount.size() > 1)
					log.warn(
							new StringBuilder("当前查询到[").append(totalCount.size()).append("]条记录，而你只取了一条 ").append(detachedCriteria).toString());
				return (totalCount == null) || totalCount.isEmpty() ? null : totalCount.get(0);
			}
		});
	}

	/**
	 * 得到满足条件的行数。
	 * 
	 * @param detachedCriteria
	 * @return 返回满足条件的对象个数。
	 */
	@Override
	public int getCountByCriteria(final DetachedCriteria detachedCriteria) {
		Integer count = (Integer) getHibernateTemplate().execute(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				// The criteria passes through DetachedCriteriaConversion before it is bound to
				// this session; the projection then turns the query into a single row count.
				DetachedCriteriaConversion.conversion(detachedCriteria);
				Criteria criteria = detachedCriteria.getExecutableCriteria(session);
				criteria.setProjection(Projections.rowCount());

				// Only one row is read; its value is cast to Integer by the caller above, and an
				// empty result becomes 0.
				criteria.setFirstResult(0);
				criteria.setMaxResults(1);

				List<Object> totalCount = criteria.list();

				if (totalCount != null && totalCount.size() > 1)
					log.warn(
							new StringBuilder("当前查询到[").append(totalCount.size()).append("]条记录，而你只取了一条 ").append(detachedCriteria).toString());
				return (totalCount != null && !totalCount.isEmpty()) ? totalCount.get(0) : Integer.valueOf(0);
			}
		});

		return count.intValue();
	}

	/**
	 * 通过ID 得到一个简单对象 不允许下属对象不为空的这种模式。
	 * 
	 * @param id
	 * @param propertyNames
	 *            需要在简单对象中取回的属性名
	 * @return 返回一个Entity的简单对象
	 */
	@Override
	public T getSimpleObject(long id, String... propertyNames) {
		// With no property names there is nothing to project, so null is returned without a query.
		if ((propertyNames == null) || (propertyNames.length == 0)) {
			return null;
		}

		ProjectionList projections = Projections.projectionList();
		for (String propertyName : propertyNames) {
			projections.add(Projections.property(propertyName));
		}

		// Projects only the named properties, in the order given, for the row with this id.
		DetachedCriteria criteria = DetachedCriteria.forClass(getEntityClass()).setProjection(projections)
				.add(Expression.idEq(Long.valueOf(id)));
		try {
			// With a single projected property, Hibernate returns the bare value rather than a
			// one-element array, hence this separate branch.
			if (propertyNames.length == 1) {
				Object result = executeUniqueCriteria(criteria);
				if (result == null) {
					return null;
				}
				T bean = this.entityClass.newInstance();
				PropertyUtils.setProperty(bean, propertyNames[0], result);
				PropertyUtils.setProperty(bean, "id", Long.valueOf(id));

				return bean;
			}

			// Several properties come back as an Object[] in propertyNames order. For example,
			// names ('name','code') and result ['A','B'] set bean.name to 'A' and bean.code to
			// 'B', and then the id is copied in.
			Object[] result = (Object[]) executeUniqueCriteria(criteria);
			if (result == null) {
				return null;
			}
			T bean = this.entityClass.newInstance();
			for (int i = 0; i < result.length; i++) {
				PropertyUtils.setProperty(bean, propertyNames[i], result[i]);
			}
			PropertyUtils.setProperty(bean, "id", Long.valueOf(id));
			return bean;
		} catch (Exception e) {
			// Any query or reflection failure, such as a missing setter or a type mismatch, is
			// logged and becomes a null return.
			log.error(criteria, e);
		}
		return null;
	}

	/**
	 * Paged through Pagination: rows are mapped onto new T instances as in getSimpleObject, but no
	 * id is set. When Pagination asks for a count, it uses the same criteria and runs after the
	 * mapping.
	 */
	@Override
	public List<T> findSimpleObjects(List<Criterion> criterions, List<Order> orders, String... propertyNames) {
		DetachedCriteria criteria = getSimpleObjectDetachedCriteria(getEntityClass(), criterions, orders, propertyNames);

		int firstResult = Pagination.getFirstResult();
		int maxResults = Pagination.getMaxResults();

		List<T> result = new ArrayList();
		try {

			// One property yields bare values and several yield Object[] rows; the branch chooses
			// the element type to cast.
			if (propertyNames.length == 1) {
				List<Object> list = executeCriteria(criteria, firstResult, maxResults);
				for (Object object : list) {
					T bean = this.entityClass.newInstance();
					PropertyUtils.setProperty(bean, propertyNames[0], object);
					result.add(bean);
				}
			} else {
				List<Object[]> list = executeCriteria(criteria, firstResult, maxResults);
				for (Object[] objects : list) {
					T bean = this.entityClass.newInstance();
					for (int i = 0; i < objects.length; i++) {
						PropertyUtils.setProperty(bean, propertyNames[i], objects[i]);
					}

					result.add(bean);
				}
			}

		} catch (Exception e) {
			// An error stops the mapping, and beans added before the failure stay in the returned
			// list.
			log.error("", e);
		}

		if (Pagination.isNeedCount()) {
			int rowCount = this.getCountByCriteria(criteria);
			Pagination.setRowCount(rowCount);
		}

		return result;
	}

	/**
	 * 查询指定的部分属性,参数指明,并指定排序和分页范围。
	 * 
	 * @param criterions
	 * @param orders
	 * @param firstResult
	 * @param maxResult
	 * @param propertyNames
	 * @return 返回满足条件的的对象List集合。
	 */
	@Override
	public List<T> findSimpleObjects(List<Criterion> criterions, List<Order> orders, int firstResult, int maxResult,
			String... propertyNames) {
		// Same mapping as the Pagination-driven overload, but with an explicit window and no
		// count, so Pagination's row count is left as it was.
		DetachedCriteria criteria = getSimpleObjectDetachedCriteria(getEntityClass(), criterions, orders, propertyNames);
		List<T> result = new ArrayList();

		try {

			if (propertyNames.length == 1) {
				List<Object> list = executeCriteria(criteria, firstResult, maxResult);
				for (Object object : list) {
					T bean = this.entityClass.newInstance();
					PropertyUtils.setProperty(bean, propertyNames[0], object);
					result.add(bean);
				}
			} else {
				List<Object[]> list = executeCriteria(criteria, firstResult, maxResult);
				for (Object[] objects : list) {
					T bean = this.entityClass.newInstance();
					for (int i = 0; i < objects.length; i++) {
						PropertyUtils.setProperty(bean, propertyNames[i], objects[i]);
					}
					result.add(bean);
				}
			}
		} catch (Exception e) {
			log.error("", e);
		}

		return result;
	}

	/**
	 * Shared by both findSimpleObjects overloads. Projection columns follow propertyNames order,
	 * criterions are ANDed in list order, and orders apply in list order; null lists add nothing.
	 */
	private static DetachedCriteria getSimpleObjectDetachedCriteria(Class clazz, List<Criterion> criterions,
			List<Order> orders, String... propertyNames) {
		if ((propertyNames == null) || (propertyNames.length == 0)) {
			return null;
		}

		ProjectionList projections = Projections.projectionList();
		for (String propertyName : propertyNames) {
			projections.add(Projections.property(propertyName));
		}

		DetachedCriteria criteria = DetachedCriteria.forClass(clazz).setProjection(projections);

		if (criterions != null) {
			for (Criterion criterion : criterions) {
				criteria.add(criterion);
			}
		}

		if (orders != null) {
			for (Order order : orders) {
				criteria.addOrder(order);
			}
		}

		return criteria;
	}

	/**
	 * count查詢. 改查詢，不會影響到分頁的信息，所以無所謂。。。
	 * 
	 * @param hqlStr
	 * @param namedParameterMap
	 *            命名參數,按名稱绑定.
	 * @param indexParameter
	 *            命名參數,按照顺序绑定.
	 * @return 返回符合条件的对象数量。
	 */
	@Override
	public int count(final String hqlStr, Map<String, Object> namedParameterMap, List<Object> indexParameter) {
		Object[] indexParameterC = (Object[]) null;
		if (indexParameter != null) {
			indexParameterC = indexParameter.toArray();
		}
		// A null list becomes a null array, which setParameters treats as no positional
		// parameters; the count is COUNT(*) without distinct.
		return count(hqlStr, "*", false, namedParameterMap, indexParameterC);
	}

	/**
	 * count查詢. 改查詢，不會影響到分頁的信息，所以無所謂。。。
	 * 
	 * @param hqlStr
	 * @param namedParameterMap
	 *            命名參數,按名稱绑定.
	 * @param indexParameter
	 *            命名參數,按照顺序绑定.
	 * @return 返回符合条件的对象数量。
	 */
	@Override
	public int count(final String hqlStr, Map<String, Object> namedParameterMap, Object... indexParameter) {
		return count(hqlStr, "*", false, namedParameterMap, indexParameter);
	}

	/**
	 * 用于查询分页外的count总数信息
	 * 
	 * @param hqlStr
	 * @param countPropertiesName
	 * @param isDistinct
	 * @param namedParameterMap
	 *            命名參數,按名稱绑定.
	 * @param indexParameter
	 *            命名參數,按照顺序绑定.
	 * @return 返回符合条件的对象数量。
	 */
	@Override
	public int count(final String hqlStr, final String countPropertiesName, final boolean isDistinct,
			final Map<String, Object> namedParameterMap, final Object... indexParameter) {
		return ((Integer) getHibernateTemplate().execute(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				// The count HQL is cut from the original string at positions found in a
				// lower-cased copy, so 'FROM' and 'ORDER BY' are matched in any case. For example,
				// 'select u from User u where u.age > ? order by u.name' becomes 'select COUNT(*)
				// from User u where u.age > ? '. With isDistinct and 'u.id', it becomes 'select
				// COUNT(distinct u.id) from ...'.
				String tempCountSql = hqlStr.toLowerCase();

				int fromIndex = tempCountSql.indexOf("from");
				if (fromIndex > -1) {
					// If 'order by' is absent or found at position 0, the tail is left uncut.
					int orderByIndex = tempCountSql.indexOf("order by");
					String countSql = null;
					if (orderByIndex > 0)
						countSql = hqlStr.substring(fromIndex, orderByIndex);
					else {
						countSql = hqlStr.substring(fromIndex);
					}
					countSql = new StringBuilder("select COUNT(").append(isDistinct ? "distinct " : "")
							.append(countPropertiesName).append(") ").append(countSql).toString();

					Query countQuery = session.createQuery(countSql);

					// The count query binds the same named and positional parameters, so the
					// removed select and order-by parts must hold none of them for the binding to
					// line up.
					setParameters(countQuery, namedParameterMap, indexParameter);

					List<Object> objects = countQuery.list();
					if (objects != null && objects.size() > 1)
						log.warn(new StringBuilder("当前查询到[").append(objects.size()).append("]条记录，而你只取了一条 ").append(hqlStr)
								.toString());
					// Only the first row is used, and any Number type is narrowed to int.
					int totalCount = (objects == null) || objects.isEmpty() ? 0
							: ((Number) objects.get(0)).intValue();

					return Integer.valueOf(totalCount);
				}
				// No 'from' was found, so the result is 0 and no query runs.
				return Integer.valueOf(0);
			}
		})).intValue();
	}

	/**
	 * 按HQL分页查询.
	 * 
	 * @param hqlStr
	 *            hql语句.
	 * @param firstResult
	 *            开始位置.
	 * @param maxResults
	 *            最大返回行数.
	 * @param namedParameterMap
	 *            命名參數,按名稱绑定.
	 * @param indexParameter
	 *            命名參數,按照顺序绑定.
	 * @return List
	 */
	@Override
	public List find(String hqlStr, int firstResult, int maxResults, Map<String, Object> namedParameterMap,
			List<Object> indexParameter) {
		Object[] indexParameterC = (Object[]) null;
		if (indexParameter != null) {
			indexParameterC = indexParameter.toArray();
		}
		// Converts the list to an array so the varargs overload does the work.
		return find(hqlStr, firstResult, maxResults, namedParameterMap, indexParameterC);
	}

	/**
	 * 按HQL分页查询.
	 * 
	 * @param hqlStr
	 *            hql语句.
	 * @param firstResult
	 *            开始位置.
	 * @param maxResults
	 *            最大返回行数.
	 * @param namedParameterMap
	 *            命名參數,按名稱绑定.
	 * @param indexParameter
	 *            命名參數,按照顺序绑定.
	 * @return List
	 */
	@Override
	public List find(final String hqlStr, int firstResult, int maxResults, Map<String, Object> namedParameterMap,
			final Object... indexParameter) {
		return (List) getHibernateTemplate().execute(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query query = session.createQuery(hqlStr);

				setParameters(query, namedParameterMap, indexParameter);

				// This overload ignores Pagination: the window comes from the arguments, and -1
				// means unbounded.
				if (firstResult > -1) {
					query.setFirstResult(firstResult);
				}
				if (maxResults > -1) {
					query.setMaxResults(maxResults);
				}
				return query.list();
			}
		});
	}

	/**
	 * 按HQL分页查询，只有按名稱绑定的参数.
	 */
	public List find(String hqlStr, int firstResult, int maxResults, Map<String, Object> namedParameterMap) {
		// An empty array binds no positional parameters and makes the call resolve to the varargs
		// overload rather than the List one.
		return find(hqlStr, firstResult, maxResults, namedParameterMap, new Object[0]);
	}

	/**
	 * 重载函数,可以自定义Count查询的属性，countPropertiesName为COUNT中统计的属性。
	 * 
	 * @param hqlStr
	 * @param countPropertiesName
	 * @param isDistinct
	 * @param namedParameterMap
	 *            命名參數,按名稱绑定.
	 * @param indexParameter
	 *            命名參數,按照顺序绑定.
	 * @return 返回一个List
	 */
	@Override
	public List find(String hqlStr, String countPropertiesName, boolean isDistinct,
			Map<String, Object> namedParameterMap, List<Object> indexParameter) {
		Object[] indexParameterC = (Object[]) null;
		if (indexParameter != null) {
			indexParameterC = indexParameter.toArray();
		}
		// Converts the list to an array for the varargs overload; a null list binds no positional
		// parameters.
		return find(hqlStr, countPropertiesName, isDistinct, namedParameterMap, indexParameterC);
	}

	/**
	 * 重载函数,可以自定义Count查询的属性，countPropertiesName为COUNT中统计的属性。
	 * 
	 * @param hqlStr
	 * @param countPropertiesName
	 * @param isDistinct
	 * @param namedParameterMap
	 *            命名參數,按名稱绑定.
	 * @param indexParameter
	 *            命名參數,按照顺序绑定.
	 * @return 返回一个List
	 */
	@Override
	public List find(final String hqlStr, final String countPropertiesName, final boolean isDistinct,
			final Map<String, Object> namedParameterMap, final Object... indexParameter) {
		return (List) getHibernateTemplate().execute(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				// Only when Pagination asks for a count is the derived COUNT query run first. It
				// is built exactly as in count(...), and its result goes to
				// Pagination.setRowCount.
				if (Pagination.isNeedCount()) {
					String tempCountSql = hqlStr.toLowerCase();

					int fromIndex = tempCountSql.indexOf("from");
					if (fromIndex > -1) {
						int orderByIndex = tempCountSql.indexOf("order by");
						String countSql = null;
						if (orderByIndex > 0)
							countSql = hqlStr.substring(fromIndex, orderByIndex);
						else {
							countSql = hqlStr.substring(fromIndex);
						}
						countSql = new StringBuilder("select COUNT(").append(isDistinct ? "distinct " : "")
								.append(countPropertiesName).append(") ").append(countSql).toString();

						Query countQuery = session.createQuery(countSql);

						setParameters(countQuery, namedParameterMap, indexParameter);

						List<Object> objects = countQuery.list();
						if (objects != null && objects.size() > 1)
							log.warn(new StringBuilder("当前查询到[").append(objects.size()).append("]条记录，而你只取了一条 ")
									.append(hqlStr).toString());
						int totalCount = (objects == null) || objects.isEmpty() ? 0 : ((Number) objects.get(0))
								.intValue();

						Pagination.setRowCount(totalCount);

						// A zero count returns an empty list without running the main query.
						if (totalCount == 0) {
							int firstResult = Pagination.getFirstResult();
							int maxResults = Pagination.getMaxResults();

							return new ArrayList(0);
						}
					}
				}
				Query query = session.createQuery(hqlStr);

				setParameters(query, namedParameterMap, indexParameter);

				// The window is read from Pagination; here only exactly -1 disables a bound,
				// unlike the '> -1' checks elsewhere.
				int firstResult = Pagination.getFirstResult();
				if (firstResult != -1) {
					query.setFirstResult(firstResult);
				}
				int maxResults = Pagination.getMaxResults();
				if (maxResults != -1) {
					query.setMaxResults(maxResults);
				}
				return query.list();
			}

		});
	}

	/**
	 * 按HQL查询对象列表.
	 * 
	 * @param hqlStr
	 *            hql语句.
	 * @param namedParameterMap
	 *            命名參數,按名稱绑定.
	 * @param indexParameter
	 *            命名參數,按照顺序绑定.
	 * @return List
	 */
	@Override
	public List find(String hqlStr, Map<String, Object> namedParameterMap, List<Object> indexParameter) {
		Object[] indexParameterC = (Object[]) null;
		if (indexParameter != null) {
			indexParameterC = indexParameter.toArray();
		}
		// Converts the list to an array for the varargs overload.
		return find(hqlStr, namedParameterMap, indexParameterC);
	}

	/**
	 * 按HQL查询对象列表.
	 * 
	 * @param hqlStr
	 *            hql语句.
	 * @param namedParameterMap
	 *            命名參數,按名稱绑定.
	 * @param indexParameter
	 *            命名參數,按照顺序绑定.
	 * @return List
	 */
	@Override
	public List find(String hqlStr, Map<String, Object> namedParameterMap, Object... indexParameter) {
		// Routes through the counting overload with COUNT(*) and no distinct, so plain HQL lookups
		// also honour Pagination's window and count flag.
		return find(hqlStr, "*", false, namedParameterMap, indexParameter);
	}

	/**
	 * 按HQL查询唯一对象.
	 * 
	 * @param hqlStr
	 *            hql语句.
	 * @param namedParameterMap
	 *            命名參數,按名稱绑定.
	 * @param indexParameter
	 *            命名參數,按照顺序绑定.
	 * @return 返回唯一查询对象。
	 */
	@Override
	public Object findUnique(String hqlStr, Map<String, Object> namedParameterMap, List<Object> indexParameter) {
		Object[] indexParameterC = (Object[]) null;
		if (indexParameter != null) {
			indexParameterC = indexParameter.toArray();
		}
		return findUnique(hqlStr, namedParameterMap, indexParameterC);
	}

	/**
	 * 按HQL查询唯一对象.
	 * 
	 * @param hqlStr
	 *            hql语句.
	 * @param namedParameterMap
	 *            命名參數,按名稱绑定.
	 * @param indexParameter
	 *            命名參數,按照顺序绑定.
	 * @return 返回唯一查询对象。
	 */
	@Override
	public Object findUnique(final String hqlStr, Map<String, Object> namedParameterMap, final Object... indexParameter) {
		return getHibernateTemplate().execute(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query query = session.createQuery(hqlStr);

				setParameters(query, namedParameterMap, indexParameter);

				// Only the first row is fetched; extra matches are ignored without a warning, and
				// no match returns null.
				query.setFirstResult(0);
				query.setMaxResults(1);
				List<Object> objects = query.list();

				return (objects == null) || objects.isEmpty() ? null : objects.get(0);
			}
		});
	}

	/**
	 * 设置参数。该方法主要是用来进行参数复制，和Hibernate  query.setParameterList  的基本类似。
	 * 
	 * @param query
	 * @param namedParameterMap
	 *            命名參數,按名稱绑定.
	 * @param indexParameter
	 *            命名參數,按照顺序绑定.
	 */
	protected void setParameters(Query query, Map<String, Object> namedParameterMap, Object... indexParameter) {
		// Collection or array values go through setParameterList so they can fill an 'in (:name)'
		// list; other values, null included, bind as single parameters.
		if (namedParameterMap != null) {
			Set<Map.Entry<String, Object>> entries = namedParameterMap.entrySet();
			for (Map.Entry<String, Object> entry : entries) {
				String name = entry.getKey();
				Object value = entry.getValue();
				if (value instanceof Collection)
					query.setParameterList(name, (Collection) value);
				else if (value instanceof Object[])
					query.setParameterList(entry.getKey(), (Object[]) value);
				else {
					query.setParameter(entry.getKey(), value);
				}
			}
		}
		// Positional values bind to 0-based indexes in array order; for example, {5L, 'a'} sets ?0
		// to 5L and ?1 to 'a'. A null array binds nothing.
		if (indexParameter != null)
			for (int i = 0; i < indexParameter.length; i++)
				query.setParameter(i, indexParameter[i]);
	}

	/**
	 * 批量更新.
	 * 
	 * @param hql
	 *            hql语句.
	 * @param nameParameters
	 *            命名參數,按名稱绑定.
	 * @param indexParameter
	 *            命名參數,按照顺序绑定.
	 * @return 影响的行数。
	 */
	@Override
	public int bulkUpdate(String hql, Map<String, Object> nameParameters, List<Object> indexParameter) {
		Object[] indexParameterC = (Object[]) null;
		if (indexParameter != null) {
			indexParameterC = indexParameter.toArray();
		}
		// Converts the list to an array for the varargs overload.
		return bulkUpdate(hql, nameParameters, indexParameterC);
	}

	/**
	 * 批量更新.
	 * 
	 * @param hql
	 *            hql语句.
	 * @param nameParameters
	 *            命名參數,按名稱绑定.
	 * @param indexParameter
	 *            命名參數,按照顺序绑定.
	 * @return 影响的行数。
	 */
	@Override
	public int bulkUpdate(final String hql, final Map<String, Object> nameParameters, final Object... indexParameter) {
		Integer updateCount = (Integer) getHibernateTemplate().execute(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException {
				Query queryObject = session.createQuery(hql);
				setParameters(queryObject, nameParameters, indexParameter);
				// executeUpdate runs the HQL update or delete directly in the database and returns
				// the affected row count, which is unboxed after the callback.
				return Integer.valueOf(queryObject.executeUpdate());
			}
		});
		return updateCount.intValue();
	}

	/**
	 * 设置分页过的查询属性信息
	 * 
	 * @param hqlStr
	 *            hql语句.
	 * @param countSql
	 * @param namedParameterMap
	 *            命名參數,按名稱绑定.
	 * @param indexParameter
	 *            命名參數,按照顺序绑定.
	 * @return 返回List
	 */
	@Override
	public List findWithCount(final String hqlStr, final String countSql, final Map<String, Object> namedParameterMap,
			final Object... indexParameter) {
		return (List) getHibernateTemplate().execute(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				// The caller supplies the count HQL; a null countSql skips counting and leaves
				// Pagination's row count as it was.
				if (countSql != null) {
					Query countQuery = session.createQuery(countSql);

					setParameters(countQuery, namedParameterMap, indexParameter);

					List<Object> objects = countQuery.list();
					if (objects != null && objects.size() > 1)
						BaseDao.log.warn(new StringBuilder("当前查询到[").append(objects.size()).append("]条记录，而你只取了一条 ")
								.append(hqlStr).toString());
					int totalCount = (objects == null) || objects.isEmpty() ? 0 : ((Number) objects.get(0)).intValue();

					Pagination.setRowCount(totalCount);

					// Zero matches return an empty list at once, skipping the main query.
					if (totalCount == 0) {
						int firstResult = Pagination.getFirstResult();
						int maxResults = Pagination.getMaxResults();

						return new ArrayList(0);
					}
				}
				Query query = session.createQuery(hqlStr);
				setParameters(query, namedParameterMap, indexParameter);
				// The page window comes from Pagination, and a negative value means unbounded.
				int firstResult = Pagination.getFirstResult();
				if (firstResult > -1) {
					query.setFirstResult(firstResult);
				}
				int maxResults = Pagination.getMaxResults();
				if (maxResults > -1) {
					query.setMaxResults(maxResults);
				}
				return query.list();
			}

		});
	}

	/**
	 * 设置分页过的查询属性信息
	 * 
	 * @param hqlStr
	 *            hql语句.
	 * @param countSql
	 * @param namedParameterMap
	 *            命名參數,按名稱绑定.
	 * @param indexParameter
	 *            命名參數,按照顺序绑定.
	 * @return 返回List
	 */
	@Override
	public List findWithCount(String hqlStr, String countSql, Map<String, Object> namedParameterMap,
			List<Object> indexParameter) {
		Object[] indexParameterC = (Object[]) null;
		if (indexParameter != null) {
			indexParameterC = indexParameter.toArray();
		}
		// Converts the list to an array; a null list becomes a null array and binds no positional
		// parameters.
		return findWithCount(hqlStr, countSql, namedParameterMap, indexParameterC);
	}
}
