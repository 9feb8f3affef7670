/*
 * Declares the base Hibernate DAO contract for entity type T. It covers wiring of the
 * SessionFactory and HibernateTemplate, single-object save, update, get and delete, and batch
 * saves and updates. It also declares queries by property, by DetachedCriteria and by HQL. Most
 * HQL query, count and bulk-update methods come in pairs: one takes positional arguments as a
 * List, the other as varargs, and both also take a map of named parameters.
 */
package com.rentedex.ctp.common.dao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Base DAO interface, define the base operate of DAO.
 */
public interface CTPBaseDao <T>{
	/**
	 * These accessors let a container inject the factory and template that the other methods run
	 * on.
	 */
	void setSessionFactory(SessionFactory sessionFactory);
    SessionFactory getSessionFactory();
    void setHibernateTemplate(HibernateTemplate hibernateTemplate);
    HibernateTemplate getHibernateTemplate();
    
	 void save(final Object obj);
	 void savePatchAll(final Collection<? extends Object> objects);
	 void updatePatchAll(final Collection<? extends Object> objects);
	 void update(final Object obj);
	 /**
	  * Looks up by a boxed Long id; delete below takes a primitive long.
	  */
	 T get(final Long id);
	 List<T> getAll();
	 List find(String hql,Object... param);
	 T findUniqueBy(String propertyName,Object value);
	 List<T> findBy(String propertyName,Object value);
	 List<T> findByLike(String propertyName,String value);
	 void delete(long id);
	 void delete(final Object obj);
    
	  List executeCriteria(DetachedCriteria c);
	    
	  /**
	   * Variant of executeCriteria with a row window given by the first row and the maximum row
	   * count.
	   */
	  List executeCriteria(DetachedCriteria c, int firstRow, int maxRows);
	    
	  Object executeUniqueCriteria(DetachedCriteria c);
	    
	  int getCountByCriteria(DetachedCriteria c);
	  
	  /**
	   * Declared to return the object for an id, limited to the listed property names.
	   */
	  T getSimpleObject(final long id,String... includeProperties);
	  
	  List<T> findSimpleObjects(List<Criterion> cs, List<Order> orders, String... includeProperties);
		 
	  /**
	   * Adds a first-result and max-results window to the criterion and order lists.
	   */
	  List<T> findSimpleObjects(List<Criterion> cs, List<Order> orders, int firstResult, int maxResults, String... includeProperties);
	  
	  int count(String hql, final Map<String, Object> params, final List<Object> args);
	    
	  int count(String hql, final Map<String, Object> params, final Object... args);
	  
	  /**
	   * Adds a count field and a distinct flag to the plain count signatures.
	   */
	  int count(String hql, String countField, boolean isDistinct, final Map<String, Object> params, final Object... args);
	   
	  
	  List find(String hql, final int firstResult, final int maxResults, final Map<String, Object> params, final List<Object> args);
	  
	  List find(String hql, final int firstResult, final int maxResults, final Map<String, Object> params, final Object... args);
	  
	  /**
	   * Takes a single order field and direction instead of a row window.
	   */
	  List find(String hql, String orderField, boolean isAsc, final Map<String, Object> params, final List<Object> args);
	  
	  List find(String hql, String orderField, boolean isAsc, final Map<String, Object> params, final Object... args);
	    
	  List find(String hql, final Map<String, Object> params, final List<Object> args);
	  
	  List find(String hql, final Map<String, Object> params, final Object... args);
	  
	  Object findUnique(String hql, final Map<String, Object> params, final List<Object> args);

	  Object findUnique(String hql, final Map<String, Object> params, final Object... args);
	   
	  int bulkUpdate(String hql, final Map<String, Object> params, final List<Object> args);
	    
	  int bulkUpdate(String hql, final Map<String, Object> params, final Object... args);
	  
	  /**
	   * Takes a separate count HQL next to the data HQL.
	   */
	  List findWithCount(String countHql, String hql, final Map<String, Object> params, final Object... args);
	  
	  List findWithCount(String countHql, String hql, final Map<String, Object> params, final List<Object> args);

}
