/*
 * Exposes the configuration and data-access calls of Spring's Hibernate 3 template through a
 * wrapper that holds one template instance and forwards each operation to it unchanged, returning
 * its results and letting its DataAccessException or other runtime exceptions propagate. The only
 * state is the wrapped template. Setters such as setSessionFactory, setFlushMode or setMaxResults
 * therefore change that instance and apply to every later call made through it, including calls
 * from any other holder of the same template. Configuration comes first: set the session factory,
 * then call afterPropertiesSet, then run queries, callbacks and writes.
 */
package com.rentedex.ctp.common.dao;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Filter;
import org.hibernate.HibernateException;
import org.hibernate.Interceptor;
import org.hibernate.LockMode;
import org.hibernate.ReplicationMode;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.support.SQLExceptionTranslator;
import org.springframework.orm.hibernate3.HibernateCallback;

/**
 * 对 Spring HibernateTemplate 的封装，所有方法均委托给 proxy
 *
 */
public class HibernateTemplate {
	/**
	 * Held by reference, not copied, and must be non-null, because no method checks it and every
	 * method dereferences it.
	 */
	private org.springframework.orm.hibernate3.HibernateTemplate proxy;
	public HibernateTemplate(org.springframework.orm.hibernate3.HibernateTemplate proxy) {
		this.proxy = proxy;
	}
	/**
	 * Derived from the wrapped template, so two wrappers that equals reports as equal (it compares
	 * the templates) also share a hash code.
	 */
	public int hashCode() {
		return proxy.hashCode();
	}
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof is false for null, so equals(null) returns false without touching proxy.
		if (!(obj instanceof HibernateTemplate)) {
			return false;
		}
		// Equality is delegated to the wrapped templates, so two separate wrappers around the same
		// template compare equal.
		return proxy.equals(((HibernateTemplate) obj).proxy);
	}
	/**
	 * Required before afterPropertiesSet and before any data access, which opens or joins sessions
	 * from this factory.
	 */
	public void setSessionFactory(SessionFactory sessionFactory) {
		proxy.setSessionFactory(sessionFactory);
	}
	public SessionFactory getSessionFactory() {
		return proxy.getSessionFactory();
	}
	public void setEntityInterceptorBeanName(String entityInterceptorBeanName) {
		proxy.setEntityInterceptorBeanName(entityInterceptorBeanName);
	}
	/**
	 * When false, data access fails unless a session is already bound to the thread, for example
	 * by a surrounding transaction.
	 */
	public void setAllowCreate(boolean allowCreate) {
		proxy.setAllowCreate(allowCreate);
	}
	public void setEntityInterceptor(Interceptor entityInterceptor) {
		proxy.setEntityInterceptor(entityInterceptor);
	}
	public boolean isAllowCreate() {
		return proxy.isAllowCreate();
	}
	public Interceptor getEntityInterceptor() throws IllegalStateException, BeansException {
		return proxy.getEntityInterceptor();
	}
	public void setAlwaysUseNewSession(boolean alwaysUseNewSession) {
		proxy.setAlwaysUseNewSession(alwaysUseNewSession);
	}
	public void setJdbcExceptionTranslator(SQLExceptionTranslator jdbcExceptionTranslator) {
		proxy.setJdbcExceptionTranslator(jdbcExceptionTranslator);
	}
	public boolean isAlwaysUseNewSession() {
		return proxy.isAlwaysUseNewSession();
	}
	/**
	 * When false, callbacks receive a session proxy that suppresses close;
	 * executeWithNativeSession ignores this flag.
	 */
	public void setExposeNativeSession(boolean exposeNativeSession) {
		proxy.setExposeNativeSession(exposeNativeSession);
	}
	public String toString() {
		return proxy.toString();
	}
	public SQLExceptionTranslator getJdbcExceptionTranslator() {
		return proxy.getJdbcExceptionTranslator();
	}
	public boolean isExposeNativeSession() {
		return proxy.isExposeNativeSession();
	}
	/**
	 * Takes a constant name such as FLUSH_AUTO and resolves it to the same value that setFlushMode
	 * accepts.
	 */
	public void setFlushModeName(String constantName) {
		proxy.setFlushModeName(constantName);
	}
	/**
	 * With write checks on, write operations under a manual or never flush mode are rejected with
	 * an exception instead of going unflushed.
	 */
	public void setCheckWriteOperations(boolean checkWriteOperations) {
		proxy.setCheckWriteOperations(checkWriteOperations);
	}
	public void setFlushMode(int flushMode) {
		proxy.setFlushMode(flushMode);
	}
	public int getFlushMode() {
		return proxy.getFlushMode();
	}
	public boolean isCheckWriteOperations() {
		return proxy.isCheckWriteOperations();
	}
	public void setFilterName(String filter) {
		proxy.setFilterName(filter);
	}
	public void setCacheQueries(boolean cacheQueries) {
		proxy.setCacheQueries(cacheQueries);
	}
	public void setFilterNames(String... filterNames) {
		proxy.setFilterNames(filterNames);
	}
	public boolean isCacheQueries() {
		return proxy.isCacheQueries();
	}
	public void setQueryCacheRegion(String queryCacheRegion) {
		proxy.setQueryCacheRegion(queryCacheRegion);
	}
	public String[] getFilterNames() {
		return proxy.getFilterNames();
	}
	public void setBeanFactory(BeanFactory beanFactory) {
		proxy.setBeanFactory(beanFactory);
	}
	public String getQueryCacheRegion() {
		return proxy.getQueryCacheRegion();
	}
	/**
	 * Fails with IllegalArgumentException when no session factory has been set, so call it after
	 * setSessionFactory.
	 */
	public void afterPropertiesSet() {
		proxy.afterPropertiesSet();
	}
	public void setFetchSize(int fetchSize) {
		proxy.setFetchSize(fetchSize);
	}
	public int getFetchSize() {
		return proxy.getFetchSize();
	}
	/**
	 * Zero leaves the limit to the driver. A positive value caps every query run through this
	 * template, including find calls that pass no explicit bounds.
	 */
	public void setMaxResults(int maxResults) {
		proxy.setMaxResults(maxResults);
	}
	public int getMaxResults() {
		return proxy.getMaxResults();
	}
	/**
	 * Runs the callback in the thread-bound session, or in a new one if allowCreate permits, and
	 * translates any HibernateException it throws into a DataAccessException.
	 */
	public <T> T execute(HibernateCallback<T> action) throws DataAccessException {
		return proxy.<T>execute(action);
	}
	/**
	 * Behaves like execute, but the callback's result is cast to List.
	 */
	public List executeFind(HibernateCallback<?> action) throws DataAccessException {
		return proxy.executeFind(action);
	}
	/**
	 * Uses a fresh session even when one is already bound to the thread.
	 */
	public <T> T executeWithNewSession(HibernateCallback<T> action) {
		return proxy.<T>executeWithNewSession(action);
	}
	public <T> T executeWithNativeSession(HibernateCallback<T> action) {
		return proxy.<T>executeWithNativeSession(action);
	}
	/**
	 * Maps Hibernate exceptions onto Spring's DataAccessException hierarchy; JDBC errors go
	 * through the configured SQLExceptionTranslator when one is set.
	 */
	public DataAccessException convertHibernateAccessException(HibernateException ex) {
		return proxy.convertHibernateAccessException(ex);
	}
	/**
	 * Returns null when no row has this id, unlike load.
	 */
	public <T> T get(Class<T> entityClass, Serializable id) throws DataAccessException {
		return proxy.<T>get(entityClass, id);
	}
	public <T> T get(Class<T> entityClass, Serializable id, LockMode lockMode) throws DataAccessException {
		return proxy.<T>get(entityClass, id, lockMode);
	}
	public Object get(String entityName, Serializable id) throws DataAccessException {
		return proxy.get(entityName, id);
	}
	public Object get(String entityName, Serializable id, LockMode lockMode) throws DataAccessException {
		return proxy.get(entityName, id, lockMode);
	}
	/**
	 * May return an uninitialized proxy, so a missing row can raise an exception only when the
	 * proxy is first accessed.
	 */
	public <T> T load(Class<T> entityClass, Serializable id) throws DataAccessException {
		return proxy.<T>load(entityClass, id);
	}
	public <T> T load(Class<T> entityClass, Serializable id, LockMode lockMode) throws DataAccessException {
		return proxy.<T>load(entityClass, id, lockMode);
	}
	public Object load(String entityName, Serializable id) throws DataAccessException {
		return proxy.load(entityName, id);
	}
	public Object load(String entityName, Serializable id, LockMode lockMode) throws DataAccessException {
		return proxy.load(entityName, id, lockMode);
	}
	public <T> List<T> loadAll(Class<T> entityClass) throws DataAccessException {
		return proxy.<T>loadAll(entityClass);
	}
	/**
	 * Fills the given instance with the state of the row that has this id, instead of creating a
	 * new object.
	 */
	public void load(Object entity, Serializable id) throws DataAccessException {
		proxy.load(entity, id);
	}
	public void refresh(Object entity) throws DataAccessException {
		proxy.refresh(entity);
	}
	public void refresh(Object entity, LockMode lockMode) throws DataAccessException {
		proxy.refresh(entity, lockMode);
	}
	public boolean contains(Object entity) throws DataAccessException {
		return proxy.contains(entity);
	}
	public void evict(Object entity) throws DataAccessException {
		proxy.evict(entity);
	}
	/**
	 * Forces a lazy proxy or collection to load, and must run while the session that loaded it is
	 * still open.
	 */
	public void initialize(Object target) throws DataAccessException {
		proxy.initialize(target);
	}
	public Filter enableFilter(String filterName) throws IllegalStateException {
		return proxy.enableFilter(filterName);
	}
	public void lock(Object entity, LockMode lockMode) throws DataAccessException {
		proxy.lock(entity, lockMode);
	}
	public void lock(String entityName, Object entity, LockMode lockMode) throws DataAccessException {
		proxy.lock(entityName, entity, lockMode);
	}
	/**
	 * Returns the identifier assigned to the entity, which may be generated during this call.
	 */
	public Serializable save(Object entity) throws DataAccessException {
		return proxy.save(entity);
	}
	public Serializable save(String entityName, Object entity) throws DataAccessException {
		return proxy.save(entityName, entity);
	}
	public void update(Object entity) throws DataAccessException {
		proxy.update(entity);
	}
	public void update(Object entity, LockMode lockMode) throws DataAccessException {
		proxy.update(entity, lockMode);
	}
	public void update(String entityName, Object entity) throws DataAccessException {
		proxy.update(entityName, entity);
	}
	public void update(String entityName, Object entity, LockMode lockMode) throws DataAccessException {
		proxy.update(entityName, entity, lockMode);
	}
	public void saveOrUpdate(Object entity) throws DataAccessException {
		proxy.saveOrUpdate(entity);
	}
	public void saveOrUpdate(String entityName, Object entity) throws DataAccessException {
		proxy.saveOrUpdate(entityName, entity);
	}
	public void replicate(Object entity, ReplicationMode replicationMode) throws DataAccessException {
		proxy.replicate(entity, replicationMode);
	}
	public void replicate(String entityName, Object entity, ReplicationMode replicationMode) throws DataAccessException {
		proxy.replicate(entityName, entity, replicationMode);
	}
	public void persist(Object entity) throws DataAccessException {
		proxy.persist(entity);
	}
	public void persist(String entityName, Object entity) throws DataAccessException {
		proxy.persist(entityName, entity);
	}
	/**
	 * Returns the persistent copy while the argument itself stays detached, so callers must keep
	 * using the returned object.
	 */
	public <T> T merge(T entity) throws DataAccessException {
		return proxy.<T>merge(entity);
	}
	public <T> T merge(String entityName, T entity) throws DataAccessException {
		return proxy.<T>merge(entityName, entity);
	}
	public void delete(Object entity) throws DataAccessException {
		proxy.delete(entity);
	}
	public void delete(Object entity, LockMode lockMode) throws DataAccessException {
		proxy.delete(entity, lockMode);
	}
	public void delete(String entityName, Object entity) throws DataAccessException {
		proxy.delete(entityName, entity);
	}
	public void delete(String entityName, Object entity, LockMode lockMode) throws DataAccessException {
		proxy.delete(entityName, entity, lockMode);
	}
	/**
	 * Deletes each entity in the collection within one session call.
	 */
	public void deleteAll(Collection<?> entities) throws DataAccessException {
		proxy.deleteAll(entities);
	}
	/**
	 * Pushes pending changes to the database now instead of waiting for the flush mode to trigger
	 * it.
	 */
	public void flush() throws DataAccessException {
		proxy.flush();
	}
	public void clear() throws DataAccessException {
		proxy.clear();
	}
	public List find(String queryString) throws DataAccessException {
		return proxy.find(queryString);
	}
	public List find(String queryString, Object value) throws DataAccessException {
		return proxy.find(queryString, value);
	}
	/**
	 * values is forwarded as an Object[], which selects the proxy's varargs overload; each element
	 * binds to a positional parameter in order, for example two values for two question marks. A
	 * caller passing one non-array argument reaches the single-value overload above instead.
	 */
	public List find(String queryString, Object... values) throws DataAccessException {
		return proxy.find(queryString, values);
	}
	public List findByNamedParam(String queryString, String paramName, Object value) throws DataAccessException {
		return proxy.findByNamedParam(queryString, paramName, value);
	}
	/**
	 * paramNames and values are paired by index, so both arrays must have the same length. For
	 * example, names {"a","b"} with values {1,2} binds a=1 and b=2.
	 */
	public List findByNamedParam(String queryString, String[] paramNames, Object[] values) throws DataAccessException {
		return proxy.findByNamedParam(queryString, paramNames, values);
	}
	/**
	 * Binds each named parameter in the query from the bean property with the same name.
	 */
	public List findByValueBean(String queryString, Object valueBean) throws DataAccessException {
		return proxy.findByValueBean(queryString, valueBean);
	}
	public List findByNamedQuery(String queryName) throws DataAccessException {
		return proxy.findByNamedQuery(queryName);
	}
	public List findByNamedQuery(String queryName, Object value) throws DataAccessException {
		return proxy.findByNamedQuery(queryName, value);
	}
	/**
	 * Same positional binding as the varargs find, applied to a query defined by name in the
	 * mapping.
	 */
	public List findByNamedQuery(String queryName, Object... values) throws DataAccessException {
		return proxy.findByNamedQuery(queryName, values);
	}
	public List findByNamedQueryAndNamedParam(String queryName, String paramName, Object value) throws DataAccessException {
		return proxy.findByNamedQueryAndNamedParam(queryName, paramName, value);
	}
	public List findByNamedQueryAndNamedParam(String queryName, String[] paramNames, Object[] values) throws DataAccessException {
		return proxy.findByNamedQueryAndNamedParam(queryName, paramNames, values);
	}
	public List findByNamedQueryAndValueBean(String queryName, Object valueBean) throws DataAccessException {
		return proxy.findByNamedQueryAndValueBean(queryName, valueBean);
	}
	public List findByCriteria(DetachedCriteria criteria) throws DataAccessException {
		return proxy.findByCriteria(criteria);
	}
	/**
	 * A negative firstResult and a maxResults of zero or less leave those bounds unset. For
	 * example, firstResult 20 with maxResults 10 returns the 21st to 30th matching rows.
	 */
	public List findByCriteria(DetachedCriteria criteria, int firstResult, int maxResults) throws DataAccessException {
		return proxy.findByCriteria(criteria, firstResult, maxResults);
	}
	/**
	 * Matches on the example's non-null property values to build the criteria.
	 */
	public <T> List<T> findByExample(T exampleEntity) throws DataAccessException {
		return proxy.<T>findByExample(exampleEntity);
	}
	public <T> List<T> findByExample(String entityName, T exampleEntity) throws DataAccessException {
		return proxy.<T>findByExample(entityName, exampleEntity);
	}
	/**
	 * Uses the same paging rules as the bounded findByCriteria.
	 */
	public <T> List<T> findByExample(T exampleEntity, int firstResult, int maxResults) throws DataAccessException {
		return proxy.<T>findByExample(exampleEntity, firstResult, maxResults);
	}
	public <T> List<T> findByExample(String entityName, T exampleEntity, int firstResult, int maxResults)
			throws DataAccessException {
		return proxy.<T>findByExample(entityName, exampleEntity, firstResult, maxResults);
	}
	/**
	 * The returned iterator keeps its result set open until it is exhausted or passed to
	 * closeIterator.
	 */
	public Iterator<?> iterate(String queryString) throws DataAccessException {
		return proxy.iterate(queryString);
	}
	public Iterator<?> iterate(String queryString, Object value) throws DataAccessException {
		return proxy.iterate(queryString, value);
	}
	public Iterator<?> iterate(String queryString, Object... values) throws DataAccessException {
		return proxy.iterate(queryString, values);
	}
	public void closeIterator(Iterator<?> it) throws DataAccessException {
		proxy.closeIterator(it);
	}
	/**
	 * Returns the number of entities affected. The statement runs directly in the database and
	 * does not update objects already loaded in the session.
	 */
	public int bulkUpdate(String queryString) throws DataAccessException {
		return proxy.bulkUpdate(queryString);
	}
	public int bulkUpdate(String queryString, Object value) throws DataAccessException {
		return proxy.bulkUpdate(queryString, value);
	}
	public int bulkUpdate(String queryString, Object... values) throws DataAccessException {
		return proxy.bulkUpdate(queryString, values);
	}

}
