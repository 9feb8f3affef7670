/*
 * Extends the base DAO contract with the paging, counting, uniqueness, batch and bulk
 * update/delete operations that BaseHibernateDao implements. Criteria-based and HQL-based paging
 * both return Page, while paginate returns a List sized by Pagination's state. The update and
 * delete overloads describe conditions as rows of {property, value} pairs, joined with and.
 */
package com.rentedex.ctp.common.dao;

import com.rentedex.ctp.common.dao.support.CriteriaSetup;
import com.rentedex.ctp.common.dao.support.page.Page;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Order;
import org.hibernate.type.Type;

public interface CTPBaseHibernateDao<T> extends CTPBaseDao<T>{
	 /**
	  * criteriaSetup is called only when filterMap has entries.
	  */
	 public Page findBy(final Map filterMap,final Map orderMap,final int pageNo,final  int pageSize,final CriteriaSetup criteriaSetup);
	 public Page pagedQuery(Criteria criteria, int pageNo, int pageSize);
	 public Page pagedQuery(Criteria criteria, int pageNo, int pageSize,int mode) ;
	 public Page pagedQuery(String hql,int pageNo,int pageSize,Object... args);
	 /**
	  * In BaseHibernateDao, mode COUNT_MODE runs a separate count query, and a pageSize of -1 then
	  * means one page holding all rows.
	  */
	 public Page pagedQuery(String hql,int pageNo,int pageSize,int mode,Object... args);
	 /**
	  * qryHql must start at its from clause, since "select count(*) " is prefixed to it.
	  */
	 public int getQueryCount(final String qryHql, final Object[] values, final Type[] types);
	 public List paginate(Criteria criteria);
	 public List paginate(Criteria criteria, Order order);
	 public List paginate(Query query);
	 public  void removeById(Long id);
	 public void remove(final Object entity);
	 public void deleteObject(final Object entity) ;
	 /**
	  * names is a comma-separated list of properties compared against the entity's own values.
	  */
	 public boolean isNotUnique(final Object entity, final String names);
      public void withPagination() ;
      public void withoutPagination();
      public void saveAll(final Collection<? extends Object> objects);
      public void updateAll(final Collection<Object> entities);
      public void update(final Long id, final Map<String, Object> columns);
      public void update(final Class entityClazz, final Long id, final Map<String, Object> columns);
      public void update(final Class clazz, final Map<String, Object> columns, Object[][] where);
      /**
       * columns, values and types must have equal, non-zero lengths, or the call only logs and
       * returns.
       */
      public void update(final Class clazz, final String[] columns, final Object[] values, final Type[] types, final Object[][] where);
      public void update(String fieldName, Object fieldValue,Map<String, Object> columns);
	  public List<T> findByExample(final T example);	
	  public void delete(Class entityType,long id);
	  public void delete(String[] columns, Object[] values);
	  public void delete(Object[][] where) ;
	  /**
	   * A null where deletes every row of entityType.
	   */
	  public void delete(Class entityType, Object[][] where);
	
}
