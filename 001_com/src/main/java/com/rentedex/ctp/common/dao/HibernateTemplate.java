/*
 * Wraps a Spring hibernate3 HibernateTemplate and forwards every call to it unchanged, so callers
 * depend on this class rather than on Spring's type directly. The wrapped instance, held in proxy,
 * is the only state. Configuration setters, session settings and data-access calls all act on that
 * one template, and any other code holding the same Spring template sees the same settings.
 * Setters such as setSessionFactory are meant to run before afterPropertiesSet, which validates
 * the setup, and before the first query. Hibernate failures reach callers translated into Spring's
 * unchecked DataAccessException.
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

public class HibernateTemplate{

	/**
	 * The single delegate for all behaviour; it is set in the constructor and not reassigned
	 * anywhere in this class.
	 */
	@SuppressWarnings("rawtypes")
	private org.springframework.orm.hibernate3.HibernateTemplate proxy;
	
	@SuppressWarnings("rawtypes")
	public HibernateTemplate(org.springframework.orm.hibernate3.HibernateTemplate proxy){
		this.proxy = proxy;
	}

	@Override
	public int hashCode() {
		return proxy.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// A raw Spring template is never equal to a wrapper, not even the wrapper around it,
		// because this instanceof check rejects it first.
		if (!(obj instanceof HibernateTemplate)) {
			return false;
		}
		// Equality is decided by the wrapped templates, so two distinct wrapper objects around one
		// template compare equal.
		return proxy.equals(((HibernateTemplate) obj).proxy);
	}

	
	/**
	 * Required, because Spring's afterPropertiesSet rejects a template with no SessionFactory, and
	 * every Session the data-access methods use comes from this factory.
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
	 * With allowCreate set to false, a call made when no Session is already bound fails instead of
	 * opening a new non-transactional Session.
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

	/**
	 * When true, each call runs in a fresh Session instead of joining the one bound to the current
	 * transaction.
	 */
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
	 * Decides whether HibernateCallback code sees the native Session or a proxy that suppresses
	 * close().
	 */
	public void setExposeNativeSession(boolean exposeNativeSession) {
		proxy.setExposeNativeSession(exposeNativeSession);
	}

	@Override
	public String toString() {
		return proxy.toString();
	}

	public SQLExceptionTranslator getJdbcExceptionTranslator() {
		return proxy.getJdbcExceptionTranslator();
	}

	public boolean isExposeNativeSession() {
		return proxy.isExposeNativeSession();
	}

	public void setFlushModeName(String flushModeName) {
		proxy.setFlushModeName(flushModeName);
	}

	/**
	 * When true, write operations such as save or delete throw InvalidDataAccessApiUsageException
	 * if the Session's flush mode is MANUAL.
	 */
	public void setCheckWriteOperations(boolean checkWriteOperations) {
		proxy.setCheckWriteOperations(checkWriteOperations);
	}

	/**
	 * Takes one of the int FLUSH_* constants from Spring's HibernateAccessor, such as FLUSH_AUTO.
	 * setFlushModeName above takes the constant's name as a string instead, for example
	 * "FLUSH_EAGER".
	 */
	public void setFlushMode(int flushMode) {
		proxy.setFlushMode(flushMode);
	}

	public int getFlushMode() {
		return proxy.getFlushMode();
	}

	public boolean isCheckWriteOperations() {
		return proxy.isCheckWriteOperations();
	}

	public void setFilterName(String filterName) {
		proxy.setFilterName(filterName);
	}

	/**
	 * Query caching only takes effect if the SessionFactory has its query cache enabled;
	 * setQueryCacheRegion picks the cache region those queries use.
	 */
	public void setCacheQueries(boolean cacheQueries) {
		proxy.setCacheQueries(cacheQueries);
	}

	/**
	 * Each named Hibernate filter is enabled on the Session before every callback runs, so each
	 * name must match a filter definition in the mappings.
	 */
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
	 * Validates the configuration and throws IllegalArgumentException when no SessionFactory was
	 * set, so call it after all the setters.
	 */
	public void afterPropertiesSet() {
		proxy.afterPropertiesSet();
	}

	/**
	 * A value of 0 leaves the JDBC driver's default in place, and setMaxResults below treats 0 the
	 * same way.
	 */
	public void setFetchSize(int fetchSize) {
		proxy.setFetchSize(fetchSize);
	}

	public int getFetchSize() {
		return proxy.getFetchSize();
	}

	public void setMaxResults(int maxResults) {
		proxy.setMaxResults(maxResults);
	}

	public int getMaxResults() {
		return proxy.getMaxResults();
	}

	/**
	 * 如果可能最好不要使用此方式
	 */
	public <T> T execute(HibernateCallback<T> action) throws DataAccessException {
		// The callback runs with a Session from the configured factory, and any HibernateException
		// it throws comes back translated into a DataAccessException.
		return proxy.execute(action);
	}

	/**
	 * 如果可能最好不要使用此方式
	 */
	public List executeFind(HibernateCallback<?> action) throws DataAccessException {
		// The callback must return a List or null; any other result type triggers
		// InvalidDataAccessApiUsageException.
		return proxy.executeFind(action);
	}

	/**
	 * 如果可能最好不要使用此方式
	 */
	public <T> T executeWithNewSession(HibernateCallback<T> action) {
		// Runs the callback in a Session opened just for this call, whatever
		// setAlwaysUseNewSession says.
		return proxy.executeWithNewSession(action);
	}

	/**
	 * 如果可能最好不要使用此方式
	 */
	public <T> T executeWithNativeSession(HibernateCallback<T> action) {
		// Hands the callback the native Session whatever setExposeNativeSession says.
		return proxy.executeWithNativeSession(action);
	}

	public DataAccessException convertHibernateAccessException(HibernateException ex) {
		return proxy.convertHibernateAccessException(ex);
	}

	/**
	 * Returns null when no row has this id. The load variants below instead throw
	 * ObjectRetrievalFailureException or may return an uninitialized proxy.
	 */
	public <T> T get(Class<T> entityClass, Serializable id) throws DataAccessException {
		return proxy.get(entityClass, id);
	}

	public <T> T get(Class<T> entityClass, Serializable id, LockMode lockMode) throws DataAccessException {
		return (T) proxy.get(entityClass, id, lockMode);
	}

	public Object get(String entityName, Serializable id) throws DataAccessException {
		return proxy.get(entityName, id);
	}

	public Object get(String entityName, Serializable id, LockMode lockMode) throws DataAccessException {
		return proxy.get(entityName, id, lockMode);
	}

	public <T> T load(Class<T> entityClass, Serializable id) throws DataAccessException {
		return proxy.load(entityClass, id);
	}

	public <T> T load(Class<T> entityClass, Serializable id, LockMode lockMode) throws DataAccessException {
		return (T) proxy.load(entityClass, id, lockMode);
	}

	public Object load(String entityName, Serializable id) throws DataAccessException {
		return proxy.load(entityName, id);
	}

	public Object load(String entityName, Serializable id, LockMode lockMode) throws DataAccessException {
		return proxy.load(entityName, id, lockMode);
	}

	public <T> List<T> loadAll(Class<T> entityClass) throws DataAccessException {
		return proxy.loadAll(entityClass);
	}

	/**
	 * Fills the given instance with the state of the row that has this id, instead of returning a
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
	 * Forces a lazy proxy or collection to load now, so it stays usable after its Session closes.
	 */
	public void initialize(Object target) throws DataAccessException {
		proxy.initialize(target);
	}

	/**
	 * Needs a transactional Session to be bound already; otherwise it throws
	 * IllegalStateException, because a filter on a throwaway Session would have no effect.
	 */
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
	 * Returns the identifier Hibernate assigned to the new entity, for example a generated key.
	 */
	public Serializable save(Object entity) throws DataAccessException {
		return (Serializable) proxy.save(entity);
	}

	@SuppressWarnings("deprecation")
	public Serializable save(String entityName, Object entity) throws DataAccessException {
		return (Serializable) proxy.save(entityName, entity);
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

	/**
	 * Inserts when the entity counts as unsaved under Hibernate's unsaved-value rules, and updates
	 * otherwise.
	 */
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

	public <T> T merge(T entity) throws DataAccessException {
		// Returns the managed copy while the argument itself stays detached, so later changes must
		// go to the returned object.
		return proxy.merge(entity);
	}

	public <T> T merge(String entityName, T entity) throws DataAccessException {
		return proxy.merge(entityName, entity);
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

	public void deleteAll(Collection<?> entities) throws DataAccessException {
		proxy.deleteAll(entities);
	}

	public void flush() throws DataAccessException {
		// Writes pending changes to the database now; clear below drops every entity from the
		// Session without writing it.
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

	public List find(String queryString, Object... values) throws DataAccessException {
		// Each value binds to a '?' placeholder in order, so find("from X where a=? and b=?", 1,
		// 2) sets a=1 and b=2.
		return proxy.find(queryString, values);
	}

	public List findByNamedParam(String queryString, String paramName, Object value) throws DataAccessException {
		return proxy.findByNamedParam(queryString, paramName, value);
	}

	public List findByNamedParam(String queryString, String[] paramNames, Object[] values) throws DataAccessException {
		// paramNames and values are paired by index and must have the same length; otherwise an
		// IllegalArgumentException is thrown.
		return proxy.findByNamedParam(queryString, paramNames, values);
	}

	public List findByValueBean(String queryString, Object valueBean) throws DataAccessException {
		// Binds each named parameter in the query from the bean property of the same name.
		return proxy.findByValueBean(queryString, valueBean);
	}

	public List findByNamedQuery(String queryName) throws DataAccessException {
		// queryName refers to a named query defined in the Hibernate mappings, not to query text.
		return proxy.findByNamedQuery(queryName);
	}

	public List findByNamedQuery(String queryName, Object value) throws DataAccessException {
		return proxy.findByNamedQuery(queryName, value);
	}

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

	/**
	 * 使用此种方式，子表来源于父表(或父表的集合)必须是一某一个对象为开始点，如果有多个集合必须选取出真正的目标对象，否则会有笛卡尔积
	 */
	public List findByCriteria(DetachedCriteria criteria) throws DataAccessException {
		return proxy.findByCriteria(criteria);
	}

	public List findByCriteria(DetachedCriteria criteria, int firstResult, int maxResults) throws DataAccessException {
		// Rows are skipped and capped as given: firstResult 20 with maxResults 10 returns rows 21
		// to 30. A negative firstResult, or a maxResults of 0 or less, leaves that limit unset.
		return proxy.findByCriteria(criteria, firstResult, maxResults);
	}

	public <T> List<T> findByExample(T exampleEntity) throws DataAccessException {
		// Matches on the example's non-null properties; identifier and association properties are
		// not compared.
		return proxy.findByExample(exampleEntity);
	}

	public <T> List<T> findByExample(String entityName, T exampleEntity) throws DataAccessException {
		return proxy.findByExample(entityName, exampleEntity);
	}

	public <T> List<T> findByExample(T exampleEntity, int firstResult, int maxResults) throws DataAccessException {
		return proxy.findByExample(exampleEntity, firstResult, maxResults);
	}

	public <T> List<T> findByExample(String entityName, T exampleEntity, int firstResult, int maxResults) throws DataAccessException {
		return proxy.findByExample(entityName, exampleEntity, firstResult, maxResults);
	}

	public Iterator<?> iterate(String queryString) throws DataAccessException {
		// Rows load lazily as the iterator advances, and closeIterator releases the underlying
		// database resources early.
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
	 * 如果可能最好不要使用此方式
	 */
	public int bulkUpdate(String queryString) throws DataAccessException {
		// Returns the number of rows updated or deleted. The statement bypasses the Session, so
		// entities already loaded keep their old state.
		return proxy.bulkUpdate(queryString);
	}

	/**
	 * 如果可能最好不要使用此方式
	 */
	public int bulkUpdate(String queryString, Object value) throws DataAccessException {
		return proxy.bulkUpdate(queryString, value);
	}

	/**
	 * 如果可能最好不要使用此方式
	 */
	public int bulkUpdate(String queryString, Object... values) throws DataAccessException {
		return proxy.bulkUpdate(queryString, values);
	}

}
