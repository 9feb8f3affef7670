/*
 * A generic Hibernate data-access base that runs every operation through one HibernateTemplate,
 * built from an injected SessionFactory or injected directly. The entity class comes from the
 * subclass's type argument, and single-entity lookups, criteria queries and deletes by id all
 * target it. Paged HQL and criteria queries read offset, limit and the need-count flag from the
 * static Pagination accessors. Where a count is wanted, they write the total back through
 * Pagination.setRowCount. Count statements are made by cutting the HQL from its first "from " up
 * to "order by". Every HQL path binds its parameters through setParameters.
 */
package com.rentedex.ctp.common.dao;

import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.dao.paginate.Pagination;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.GenericsUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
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
import org.springframework.orm.hibernate3.CTPHibernateTemplate;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateSystemException;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.util.Assert;

/**
 * Spring's DaoSupport calls checkDaoConfig during afterPropertiesSet, so a bean of this type fails
 * at start-up unless one of the two setters has run.
 */
public abstract class BaseDao<T> extends DaoSupport implements CTPBaseDao<T> {
  /** log 日志 */
  private static final Log log = CtpLogFactory.getLog(BaseDao.class);

  /**
   * The one template used by every method. setSessionFactory and setHibernateTemplate both
   * overwrite it, so whichever runs last wins.
   */
  private HibernateTemplate hibernateTemplate;

  /** 设置hibernateTemplate的SessionFactory */
  public final void setSessionFactory(SessionFactory sessionFactory) {
    // The factory goes through the overridable createHibernateTemplate, so a subclass can supply
    // its own template type.
    this.hibernateTemplate = createHibernateTemplate(sessionFactory);
  }

  /**
   * Subclass hook; by default it wraps the factory in a CTPHibernateTemplate.
   */
  protected HibernateTemplate createHibernateTemplate(SessionFactory sessionFactory) {
    return new CTPHibernateTemplate(sessionFactory);
  }

  /** 获得hibernateTemplate的SessionFactory */
  public final SessionFactory getSessionFactory() {
    // Returns null while neither setter has been called.
    return (this.hibernateTemplate != null ? this.hibernateTemplate.getSessionFactory() : null);
  }

  /** 设置hibernateTemplate */
  public final void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
    this.hibernateTemplate = hibernateTemplate;
  }

  /** 获得hibernateTemplate */
  public final HibernateTemplate getHibernateTemplate() {
    return this.hibernateTemplate;
  }

  /**
   * Throws as soon as no template is present, giving a clear start-up error instead of a
   * NullPointerException on the first query.
   */
  protected final void checkDaoConfig() {
    if (this.hibernateTemplate == null) {
      throw new IllegalArgumentException("sessionFactory or hibernateTemplate is required");
    }
  }

  /** 将HibernateException 转换为 Spring 的 DataAccessException */
  protected final DataAccessException convertHibernateAccessException(HibernateException ex) {
    // Delegates to the template, so the template must already be set.
    return this.hibernateTemplate.convertHibernateAccessException(ex);
  }
  
  /**
   * get, getAll, the criteria builders and delete(long) all use this, so a subclass can redirect
   * them by overriding it.
   */
  protected Class getEntityClass(){
    return this.entityClass;
  }
  
  /**
   * The initializer runs as each instance is built, with getClass() giving the concrete subclass.
   * The result therefore depends on that subclass declaring its type argument, e.g. UserDao
   * extends BaseDao<User>.
   */
  @SuppressWarnings("unchecked")
  protected Class<T> entityClass = GenericsUtils.getGenericClass(getClass());
  /** 每执行batch_size条记录，session flush 一次、clear一次 */
  private static int batch_size = -1;
  
  /**
   * The value is read lazily on the first call and cached in the static field for every DAO
   * instance. A missing or non-numeric db.jdbc.batch_size falls back to 1000. Because the check is
   * "< 0", a configured negative number is parsed again on every call.
   */
  protected int getBatchSize(){
    if(batch_size < 0) {
      try {
        batch_size  = Integer.parseInt(SystemProperties.getInstance().getProperty("db.jdbc.batch_size"));
      }
      catch(Exception e) {
        batch_size = 1000;
      }
    }
    return batch_size;
  }
  
  /**
   * Saves through the template, which opens or joins the current session.
   */
  public void save(Object entity){
    this.getHibernateTemplate().save(entity);
  }
  
  /**
   * 批量插入
   */
  public void savePatchAll(final Collection<? extends Object> os){
    // A null or empty collection returns before any session work happens.
    if(os == null || os.isEmpty()){
      return;
    }
    // The batch size is read once, outside the callback, so it stays the same for the whole loop.
    final int bts = getBatchSize();
    this.getHibernateTemplate().execute(new HibernateCallback(){
      public Object doInHibernate(Session session) throws HibernateException, SQLException {
        int i = 0;
        try{
          for (Object object : os){
            session.save(object);
            i++;
            // The session is flushed and cleared every bts saves and after the last element. For
            // example, 2500 objects with bts 1000 flush at 1000, 2000 and 2500. Clearing detaches
            // what was saved, so the session's memory stays bounded.
            if (i % bts == 0 || i == os.size()){
              session.flush();
              session.clear();
            }
          }
        } catch (Exception e) {
          // Any failure stops the loop, is logged and is passed on to the caller.
          log.error("\u6279\u91cf\u63d2\u5165\u5f02\u5e38", e);
          throw e;
        }
        return null;
      }
    });
  }
 
  /**
   * Works like savePatchAll but merges each element. Null elements are skipped yet still counted,
   * so flush points stay tied to positions in the collection. With 1000 elements, the last of them
   * null, the final flush still happens at i == 1000.
   */
  public void updatePatchAll(final Collection<? extends Object> os){
    if(os == null || os.isEmpty()){
      return;
    }
    final int bts = getBatchSize();
    this.getHibernateTemplate().execute(new HibernateCallback(){
      public Object doInHibernate(Session session) throws HibernateException, SQLException{
        int i = 0;
        try{
          for (Object object : os){
            if(object != null){
              session.merge(object);
            }
            i++;
            if (i % bts == 0 || i == os.size()){
              session.flush();
              session.clear();
            }
          }
        } catch (Exception e) {
          // Here logger is the protected field inherited from DaoSupport, not the static log used
          // elsewhere in this class.
          logger.error("\u6279\u91cf\u66f4\u65b0\u5f02\u5e38", e);
          throw e;
        }
        return null;
      }
    });
  }
  
  @SuppressWarnings("unchecked")
  public void update(Object entity){
    try{
      this.getHibernateTemplate().update(entity);
    }catch(HibernateSystemException e){
      this.getHibernateTemplate().merge(entity);
    }
  }
  
  @SuppressWarnings("unchecked")
  public T get(Long id){
    // Uses Session.get semantics: null when no row has this id.
    return (T)this.getHibernateTemplate().get(getEntityClass(), id);
  }
  
  public List<T> getAll(){
    // Loads every row of the entity's table with no paging.
    return  this.getHibernateTemplate().loadAll(this.getEntityClass());
  }
  
  /**
   * 执行HSQL查询.
   * @param values 参数值
   */
  @SuppressWarnings("unchecked")
  public List findVarargs(final String hsql, Object... values){
    // A null or empty varargs array goes to the no-parameter find.
    if (values == null || values.length == 0){
      return this.getHibernateTemplate().find(hsql);
    }

    return this.getHibernateTemplate().find(hsql, values);
  }

  /**
   * Fetches at most one row, using offset 0 and limit 1, and returns null when nothing matches. No
   * order is added, so when several rows match, the one returned depends on the database.
   */
  public T findUniqueBy(final String name, Object value){
    DetachedCriteria criteria = DetachedCriteria.forClass(getEntityClass());
    criteria.add(Restrictions.eq(name, value));
    List<T> list = (List<T>)this.getHibernateTemplate().findByCriteria(criteria, 0, 1);
    return  list != null && !list.isEmpty() ? list.get(0) : null;
  }
  
  @SuppressWarnings("unchecked")
  public List<T> findBy(final String name, Object value){
    DetachedCriteria criteria= DetachedCriteria.forClass(getEntityClass());
    criteria.add(Restrictions.eq(name, value));
    return this.getHibernateTemplate().findByCriteria(criteria);
  }
  
  @SuppressWarnings("unchecked")
  public List<T> findByLike(final String name, String value){
    DetachedCriteria criteria= DetachedCriteria.forClass(getEntityClass());
    // ANYWHERE wraps the value as %value%, so "ab" matches "xaby". Any % or _ inside the value
    // still acts as a wildcard.
    criteria.add(Restrictions.like(name, value,MatchMode.ANYWHERE));
    return this.getHibernateTemplate().findByCriteria(criteria);
  }
  
  /**
   * Each sortMap key is a property path and its value an order type. "asc", in any case, sorts
   * ascending; any other value sorts descending. Keys are applied in the map's iteration order, so
   * the first key is the primary sort; a LinkedHashMap keeps that order predictable. sortMap must
   * not be null.
   */
  protected void sortCriteria(Criteria criteria, Map sortMap, Object entity){
    if (!sortMap.isEmpty()){
      Iterator sortIter = sortMap.keySet().iterator();
      while (sortIter.hasNext()) {
        String fieldName = sortIter.next().toString();
        String orderType = sortMap.get(fieldName).toString();
        
        // For a dotted path such as "dept.name" an alias "dept" is created. Its association path
        // is the property name "dept" itself.
        if (fieldName.indexOf('.') != -1) {
          // Only the text before the first dot becomes the alias. "a.b.c" creates alias "a" and
          // orders on "a.b.c".
          String alias = StringUtils.substringBefore(fieldName, ".");
          String aliasType = alias;
          
          try {
            Object object = PropertyUtils.getProperty(entity, alias);
            aliasType = (object.getClass()).getSimpleName();
          } catch (Exception e) {
            logger.error("Get property" + alias + " error");
          }

          criteria.createAlias(alias, alias);
        }

        if ("asc".equalsIgnoreCase(orderType)) {
          criteria.addOrder(org.hibernate.criterion.Order.asc(fieldName));
        } else {
          criteria.addOrder(org.hibernate.criterion.Order.desc(fieldName));
        }
      }
    }
  }
  
  /**
   * 根据ID删除对象.
   * 
   * @param id
   *          实体对象ID,属性名必须为id
   */
  public void delete(long id){
    // Runs as a bulk HQL delete through bulkUpdate. The entity is never loaded, so Hibernate
    // cascades do not run and instances already in the session are not removed. The id is the only
    // positional parameter.
    this.bulkUpdate("DELETE FROM " + this.getEntityClass().getCanonicalName() + " WHERE id=?", null,id);
  }

  public void delete(Object entity){
    // A Long is treated as an id and deleted by HQL; anything else is handed to the session as an
    // entity instance.
    if(entity instanceof java.lang.Long){
      delete(((java.lang.Long)entity).longValue());
    }else{
      this.getHibernateTemplate().delete(entity);
    }
  }
  
  /**
   *  通过DetachedCriteria进行分页查询
   * @param detachedCriteria
   */
  public List executeCriteria(DetachedCriteria detachedCriteria){
    // Offset and limit come from Pagination. The count runs only after the page query, on the same
    // criteria object, because getCountByCriteria changes that object's projection.
    final DetachedCriteria detachedCriteriaFinal = detachedCriteria;

    //查询此次请求所传的参数
    int firstResult = Pagination.getFirstResult();
    int maxResults = Pagination.getMaxResults();
    
    List list = this.executeCriteria(detachedCriteriaFinal, firstResult, maxResults);
    
    if(Pagination.isNeedCount()) {
      int rowCount = this.getCountByCriteria(detachedCriteria);
      Pagination.setRowCount(rowCount);
    }

    return  list;
  }
  
  /**
   * A value of -1 or below leaves the offset or limit unset, so passing -1 for both returns every
   * row.
   */
  public List executeCriteria(DetachedCriteria detachedCriteria, final int firstResult, final int maxResults) {
    final DetachedCriteria detachedCriteriaFinal = detachedCriteria;
    return (List) getHibernateTemplate().execute(new HibernateCallback(){
      public Object doInHibernate(Session session)
      throws HibernateException {

        Criteria criteria = detachedCriteriaFinal
        .getExecutableCriteria(session);

        if (firstResult > -1) {
          criteria.setFirstResult(firstResult);
        }
        if (maxResults > -1) {
          criteria.setMaxResults(maxResults);
        }
        List items = criteria.list();
        return items;
      }
    });
  }
  
  /**
   * Unlike findUniqueBy, this fetches every matching row. It logs a warning when more than one
   * comes back, returns the first, and returns null when there are none.
   */
  public Object executeUniqueCriteria(DetachedCriteria detachedCriteria) {
    final DetachedCriteria detachedCriteriaFinal = detachedCriteria;
    return getHibernateTemplate().execute(new HibernateCallback(){
      public Object doInHibernate(Session session)
      throws HibernateException {
            
        Criteria criteria = detachedCriteriaFinal
        .getExecutableCriteria(session);
        List<Object> totalCount = criteria.list();
        if (totalCount != null && totalCount.size() > 1) {
          log.warn("\u5f53\u524d\u67e5\u8be2\u5230[" + totalCount.size() + "]\u6761\u8bb0\u5f55\uff0c\u800c\u4f60\u53ea\u53d6\u4e86\u4e00\u6761 " + detachedCriteriaFinal);
        }
        return  totalCount != null && !totalCount.isEmpty() ? totalCount.get(0) : null;
      }
    });
  }
  
  /**
   * getExecutableCriteria binds the detached criteria's own underlying object to the session. The
   * projection and limits set below therefore stay on the caller's DetachedCriteria. Run any list
   * query on it before counting.
   */
  public int getCountByCriteria(DetachedCriteria detachedCriteria) {
    final DetachedCriteria detachedCriteriaFinal = detachedCriteria;
    Integer count = (Integer) getHibernateTemplate().execute(new HibernateCallback(){
      public Object doInHibernate(Session session)
      throws HibernateException, SQLException {
          		  
        DetachedCriteriaConversion.conversion(detachedCriteriaFinal);
            
        Criteria criteria = detachedCriteriaFinal
        .getExecutableCriteria(session);

        // The row-count projection replaces any projection already present, and the single result
        // is the total. An empty result becomes 0.
        criteria.setProjection(Projections.rowCount());
        criteria.setFirstResult(0);
        criteria.setMaxResults(1);
        List<Object> totalCount = criteria.list();
        if (totalCount != null && totalCount.size() > 1) {
          log.warn("\u5f53\u524d\u67e5\u8be2\u5230[" + totalCount.size() + "]\u6761\u8bb0\u5f55\uff0c\u800c\u4f60\u53ea\u53d6\u4e86\u4e00\u6761 " + detachedCriteriaFinal);
        }
        return  totalCount != null && !totalCount.isEmpty() ? totalCount.get(0) : 0;
      }
    });
    return count.intValue();
  }
  
  /**
   * 根据id取得指定属性值的对象.
   */
  public T getSimpleObject(long id, String... propertyNames){
    // With no property names there is nothing to project, so null is returned without a query.
    if(propertyNames == null || propertyNames.length == 0) return null;

    ProjectionList projections = Projections.projectionList();

    for (String propertyName : propertyNames) {
      projections.add(Projections.property(propertyName));
    }
    DetachedCriteria criteria = DetachedCriteria.forClass(getEntityClass())
    .setProjection(projections).add(Expression.idEq(id));
    try {
      // One projected property makes Hibernate return a bare value per row; several return an
      // Object[] per row. Each case is unpacked to match. The bean is built through its
      // no-argument constructor, and its id property is then set to the requested id.
      if (propertyNames.length == 1) {
        Object result = executeUniqueCriteria(criteria);

        if (result == null) {
          return null;
        } else {
          T bean =  entityClass.newInstance();
          PropertyUtils.setProperty(bean, propertyNames[0], result);
          PropertyUtils.setProperty(bean, "id", id);
          return bean;
        }
      } else {
        Object[] result = (Object[]) executeUniqueCriteria(criteria);
        if (result == null) {
          return null;
        } else {
          T bean =  entityClass.newInstance();
          for (int i = 0; i < result.length; i++) {
            // Array positions follow propertyNames. getSimpleObject(7, "name", "code") with row
            // ["A", "C"] yields a bean with name=A, code=C and id=7, and its other properties keep
            // their defaults.
            PropertyUtils.setProperty(bean, propertyNames[i], result[i]);
          }
          PropertyUtils.setProperty(bean, "id", id);
          return bean;
        }
      }
    } catch (Exception e) {
      // Any reflection or query failure is logged, and the method then returns null.
      log.error(criteria, e);
    }
    return null;
  }

  /**
   * 根据查询函数与参数列表查询对象列表.
   * 
   * @param criterions
   *          查询条件
   * @param orders
   *          排序条件
   * @param propertyNames
   *          要获取的属性字段串数组 .
   * @return 查询出来的对象.
   */
  public List<T> findSimpleObjects(List<Criterion> criterions, List<Order> orders, String... propertyNames) {
    // Paging comes from Pagination. propertyNames must be non-empty, because the builder returns
    // null for an empty array and the length check below needs the array.
    DetachedCriteria criteria = getSimpleObjectDetachedCriteria(getEntityClass(), criterions, orders, propertyNames);

    int firstResult = Pagination.getFirstResult();
    int maxResults = Pagination.getMaxResults();
    
    List<T> result = new ArrayList<T>();
    try {
      if (propertyNames.length == 1) {
        List<Object> list = executeCriteria(criteria, firstResult, maxResults) ;
            
        for (Object object : list) {
          T bean = entityClass.newInstance();
          PropertyUtils.setProperty(bean, propertyNames[0], object);
          result.add(bean);
        }
      } else {
        List<Object[]> list = executeCriteria(criteria, firstResult, maxResults);
        for (Object[] objects : list) {
          T bean = entityClass.newInstance();
          for (int i = 0; i < objects.length; i++) {
            PropertyUtils.setProperty(bean, propertyNames[i], objects[i]);
          }
          result.add(bean);
        }
      }
    } catch (Exception e) {
      log.error("", e);
    }
    
    if(Pagination.isNeedCount()) {
      // The count reuses the same criteria after the list query, so the projection is swapped for
      // a row count only once the page has been read.
      int rowCount = this.getCountByCriteria(criteria);
      Pagination.setRowCount(rowCount);
    }
    
    return result;
  }
  
  /**
   * Takes paging from the arguments and never counts, so it leaves Pagination's row count
   * untouched.
   */
  public List<T> findSimpleObjects(List<Criterion> criterions, List<Order> orders, int firstResult, int maxResult, String... propertyNames) {
    DetachedCriteria criteria = getSimpleObjectDetachedCriteria(getEntityClass(), criterions, orders, propertyNames);

    Assert.notNull(propertyNames, "propertyNames is null");

    List<T> result = new ArrayList<T>();
    try {
      if (propertyNames.length == 1) {
        List<Object> list = executeCriteria(criteria, firstResult, maxResult);
        for (Object object : list) {
          T bean = entityClass.newInstance();
          PropertyUtils.setProperty(bean, propertyNames[0], object);
          result.add(bean);
        }
      } else {
        List<Object[]> list = executeCriteria(criteria, firstResult, maxResult);
        for (Object[] objects : list) {
          T bean = entityClass.newInstance();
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
   * Projects the listed properties in the given order, which is the order the multi-property
   * callers rely on when they map array positions. It then adds each criterion and order; a null
   * list adds nothing.
   */
  private static DetachedCriteria getSimpleObjectDetachedCriteria(Class clazz, List<Criterion> criterions, List<Order> orders, String... propertyNames) {
    if(propertyNames == null || propertyNames.length == 0) return null;
    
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
   * 取得某表的查询的条数
   */
  public int count(String hqlStr, Map<String, Object> namedParameterMap, List<Object> indexParameter){
    // A null list stays a null array, so no positional parameters are bound.
    Object[] indexParameterC = null;
    if(indexParameter!=null){
      indexParameterC = indexParameter.toArray();
    }
    // Counts rows with COUNT(*) and no distinct.
    return this.count(hqlStr, "*", false, namedParameterMap,indexParameterC);
  }
  
  /**
   * 取得某表的查询的条数
   */
  public int count(String hqlStr, Map<String, Object> namedParameterMap, Object... indexParameter){
    return this.count(hqlStr, "*", false, namedParameterMap,indexParameter);
  }
  
  /**
   * 取得某表的查询的条数
   */
  public int count(String hqlStr, String countPropertiesName,boolean isDistinct, Map<String, Object> namedParameterMap, Object... indexParameter){
    Integer totalCount = (Integer)this.getHibernateTemplate()
    .execute(new HibernateCallback(){
    public Object doInHibernate(Session session)
    throws HibernateException, SQLException {
    // The lowercase copy is used only to find positions. The cut itself comes from the original
    // string, so identifiers keep their case. "select u from User u where u.a=? order by u.b"
    // becomes "select COUNT(*) from User u where u.a=? ". The first "from " in the text is used,
    // so the outer FROM must come before any other occurrence.
    String tempCountSql = hqlStr.toLowerCase();
    int fromIndex = tempCountSql.indexOf("from ");
    if(fromIndex>-1)
    {
      int orderByIndex = tempCountSql.indexOf("order by");
      String countSql = null;
      if(orderByIndex>0)
      {
        countSql = hqlStr.substring(fromIndex,orderByIndex);
      }else
      {
        countSql = hqlStr.substring(fromIndex);
      }
      countSql = "select COUNT("+ (isDistinct?"distinct ":"")+ countPropertiesName+ ") "+ countSql;
      
      Query countQuery = session.createQuery(countSql);
      setParameters(countQuery, namedParameterMap,indexParameter);
      
      List<Object> objects = countQuery.list();
      if(objects!=null && objects.size()>1){
        log.warn("\u5f53\u524d\u67e5\u8be2\u5230[" + objects.size() + "]\u6761\u8bb0\u5f55\uff0c\u800c\u4f60\u53ea\u53d6\u4e86\u4e00\u6761 "+hqlStr);
      }
      // The count is read as a Number, so either Integer or Long results work. An empty result
      // gives 0.
      int totalCount = objects!=null && !objects.isEmpty()? ((Number) objects .get(0)).intValue():0;
      return totalCount;
    }
    // With no "from " in the statement, no query runs and the count is 0.
    return 0;
    } 
    });
    return totalCount.intValue();
  }
  
  /**
   * Converts the list to an array the same way count does, then runs the explicit-paging find.
   */
  public List find(String hqlStr, int firstResult, int maxResults, Map<String, Object> namedParameterMap, List<Object> indexParameter) {
    Object[] indexParameterC = null;
    if(indexParameter!=null){
      indexParameterC = indexParameter.toArray();
    }
    return this.find(hqlStr, firstResult, maxResults, namedParameterMap,indexParameterC);
  }
  
  /**
   * Explicit paging where -1 or below means unset. Pagination is neither read nor updated here.
   */
  public List find(String hqlStr, int firstResult, int maxResults, Map<String, Object> namedParameterMap, Object... indexParameter) {

    return (List) getHibernateTemplate()
    .execute(new HibernateCallback(){
      public Object doInHibernate(Session session) throws HibernateException, SQLException {
        Query query = session.createQuery(hqlStr);
        setParameters(query, namedParameterMap,indexParameter);
        
        if (firstResult > -1) {
          query.setFirstResult(firstResult);
        }
        if (maxResults > -1) {
          query.setMaxResults(maxResults);
        }
        return  query.list();
      }
    });
  }
  
  /**
   * 查询列表
   */
  public List find(String hqlStr, String countPropertiesName,boolean isDistinct,
      Map<String, Object> namedParameterMap, List<Object> indexParameter) {
      Object[] indexParameterC = null;
      if(indexParameter!=null){
        indexParameterC = indexParameter.toArray();
      }
      return this.find(hqlStr, countPropertiesName, isDistinct, namedParameterMap,indexParameterC);
  }
  
  /**
   * 查询列表
   */
  public List find(String hqlStr, String countPropertiesName,boolean isDistinct,
      Map<String, Object> namedParameterMap, Object... indexParameter) {
      // Runs in HQL mode; the entity class is only needed for native SQL.
      return this.find(false,null,hqlStr, countPropertiesName, isDistinct, namedParameterMap, indexParameter);
  }
  
  private List findNativeSQL(String hqlStr,Class entityClass, String countPropertiesName,boolean isDistinct,
      Map<String, Object> namedParameterMap, Object... indexParameter) {
    return this.find(true,entityClass,hqlStr, countPropertiesName, isDistinct, namedParameterMap, indexParameter);
  }
  
  /**
   * When Pagination asks for a count, the count runs first and the total is stored. A total of 0
   * returns an empty list without running the main query. The main query is then paged from
   * Pagination, where exactly -1 means unset.
   */
  private List find(final boolean isNativeSQL,final Class entityClass,final String hqlStr, final String countPropertiesName,final boolean isDistinct,
      final Map<String, Object> namedParameterMap, final Object... indexParameter) {

    return (List) getHibernateTemplate()
    .execute(new HibernateCallback(){
    public Object doInHibernate(Session session)
    throws HibernateException, SQLException {
    if (Pagination.isNeedCount()) {
      String tempCountSql = hqlStr.toLowerCase();
      int fromIndex = tempCountSql.indexOf("from ");
      if (fromIndex > -1) {
      int orderByIndex = tempCountSql.indexOf("order by");
      String countSql = null;
      if (orderByIndex > 0) {
        countSql = hqlStr.substring(fromIndex, orderByIndex);
      } else {
        countSql = hqlStr.substring(fromIndex);
      }
      countSql = "select COUNT("+ (isDistinct ? "distinct " : "")+ countPropertiesName + ") " + countSql;
      // SQLQuery extends Query, so both kinds of statement can be bound and listed through the
      // Query casts below.
      Object queryObject = isNativeSQL ? session.createSQLQuery(countSql):session.createQuery(countSql);
        
      setParameters((Query) queryObject, namedParameterMap,indexParameter);

      List<Object> objects = ((Query) queryObject).list();
      if (objects != null && objects.size() > 1) {
        log.warn("\u5f53\u524d\u67e5\u8be2\u5230[" + objects.size() + "]\u6761\u8bb0\u5f55\uff0c\u800c\u4f60\u53ea\u53d6\u4e86\u4e00\u6761 "+hqlStr);
      }
      int totalCount = objects != null && !objects.isEmpty()?  ((Number) objects.get(0)).intValue(): 0;
      Pagination.setRowCount(totalCount);
      
      if(totalCount==0){
        int firstResult = Pagination.getFirstResult();
        int maxResults = Pagination.getMaxResults();
        return new ArrayList(0);
      }
      }
    }
    Object queryObject = null;
    if(isNativeSQL){
      queryObject = session.createSQLQuery(hqlStr);
      ((SQLQuery)queryObject).addEntity("a", entityClass);
    }else{
      queryObject = session.createQuery(hqlStr);
    }
    setParameters((Query) queryObject, namedParameterMap,indexParameter);
    
    int firstResult = Pagination.getFirstResult();
    if(firstResult!=-1)
      ((Query) queryObject).setFirstResult(firstResult);
    int maxResults = Pagination.getMaxResults();
    if(maxResults!=-1)
      ((Query) queryObject).setMaxResults(maxResults);

    return ((Query) queryObject).list();
    } });
  }

  public List find(String hqlStr,Map<String, Object> namedParameterMap, List<Object> indexParameter){
    Object[] indexParameterC = null;
    if(indexParameter!=null){
      indexParameterC = indexParameter.toArray();
    }
    return this.find(hqlStr, namedParameterMap,indexParameterC);
  }
  
  public List find(String hqlStr,Map<String, Object> namedParameterMap, Object... indexParameter){
    // Lists with COUNT(*) and no distinct when a count is requested.
    return this.find(hqlStr, "*", false, namedParameterMap,indexParameter);
  }
  
  public List findNativeSQL(String nativeSQL,Class entityClass,Map<String, Object> namedParameterMap, Object... indexParameter){
    // The native statement counts with COUNT(*) and maps each row to entityClass.
    return this.findNativeSQL(nativeSQL, entityClass, "*", false,namedParameterMap,indexParameter);
  }
  
  /**
   * 取得一个对象，如果query返回是多个对象时，只取第一个
   */
  public Object findUnique(String hqlStr,Map<String, Object> namedParameterMap, List<Object> indexParameter){
    Object[] indexParameterC = null;
    if(indexParameter!=null){
      indexParameterC = indexParameter.toArray();
    }
    return this.findUnique(hqlStr, namedParameterMap, indexParameterC);
  }
  
  /**
   * 取得一个对象，如果query返回是多个对象时，只取第一个
   */
  public Object findUnique(final String hqlStr, final Map<String, Object> namedParameterMap, final Object... indexParameter){

    // The limit of 1 means only the first row is fetched. Unlike executeUniqueCriteria, no warning
    // is logged when more rows match, and null comes back when none do.
    return getHibernateTemplate().execute(new HibernateCallback(){
      public Object doInHibernate(Session session)
      throws HibernateException, SQLException {
      Query query = session.createQuery(hqlStr);
      setParameters((Query)query, namedParameterMap,indexParameter);
      query.setFirstResult(0);
      query.setMaxResults(1);
      List<Object> objects = query.list();
      return objects!=null&&!objects.isEmpty()?objects.get(0):null;
      }
    });  
  }
  
  /** 设置查询的参数 */
  @SuppressWarnings("unchecked")
  protected void setParameters(Query query, Map<String, Object> namedParameterMap, Object... indexParameter) {
    // Named parameters are bound first. A Collection or array value is bound as a list, which
    // suits "in (:name)". Every other value is bound as a single parameter.
    if(namedParameterMap!=null){
      Set<Entry<String, Object>> entries = namedParameterMap.entrySet();
      for (Entry<String, Object> entry : entries) {
        String name = entry.getKey();
        Object value = entry.getValue();
        if (value instanceof Collection) {
          query.setParameterList(name, (Collection) value);
        } else if (value instanceof Object[]) {
          query.setParameterList(name, (Object[]) value);
        } else {
          query.setParameter(name, value);
        }
      }
    }
    // Positional parameters bind from index 0 in array order. A null array, which is what the List
    // overloads pass for a null list, binds none.
    if(indexParameter!= null){
      for (int i = 0; i < indexParameter.length; i++) {
          query.setParameter(i, indexParameter[i]);
      }
    }
  }
  
  /**
   * 合并批量更新表语句。
   */
  public int bulkUpdate(String hql, Map<String, Object> nameParameters, List<Object> indexParameter){
    Object[] indexParameterC = null;
    if(indexParameter!=null){
      indexParameterC = indexParameter.toArray();
    }
    return bulkUpdate(hql, nameParameters, indexParameterC);
  }
  
  /**
   * 合并批量更新表语句。
   */
  public int bulkUpdate(final String hql, final Map<String, Object> nameParameters, final Object... indexParameter){
    // Returns the number of rows the statement changed. The statement runs directly against the
    // database and bypasses the session's cached objects.
    Integer updateCount = (Integer) getHibernateTemplate().execute(
        new HibernateCallback(){
          public Object doInHibernate(Session session) throws HibernateException{

            Query queryObject = session.createQuery(hql);
            setParameters(queryObject, nameParameters,indexParameter);

            return queryObject.executeUpdate();
          }
        });
    
    return updateCount.intValue();

  }
  
  /**
   * The caller supplies the count statement. A null countSql skips counting and leaves
   * Pagination's row count untouched. Both statements get the same parameters, so they must use
   * the same placeholders. A count of 0 returns an empty list without running the main query.
   */
  public List findWithCount(final String hqlStr,final String countSql,final Map<String, Object> namedParameterMap, final Object... indexParameter){
    
    return (List) getHibernateTemplate().execute(new HibernateCallback(){
      public Object doInHibernate(Session session) throws HibernateException, SQLException{
        if (countSql != null) {
          Query countQuery = session.createQuery(countSql);
          setParameters((Query) countQuery, namedParameterMap,indexParameter);

          List<Object> objects = countQuery.list();
          if (objects != null && objects.size() > 1) {
            log.warn("\u5f53\u524d\u67e5\u8be2\u5230[" + objects.size() + "]\u6761\u8bb0\u5f55\uff0c\u800c\u4f60\u53ea\u53d6\u4e86\u4e00\u6761 "+hqlStr);
          }
          int totalCount = objects != null && !objects.isEmpty()? ((Number) objects.get(0)).intValue(): 0;
          Pagination.setRowCount(totalCount);
        
          if(totalCount==0){
            int firstResult = Pagination.getFirstResult();
            int maxResults = Pagination.getMaxResults();
            return new ArrayList(0);
          }
        }
        Query query = session.createQuery(hqlStr);
        setParameters((Query) query, namedParameterMap,indexParameter);
        // As in find, -1 leaves the offset or limit unset.
        if (Pagination.getFirstResult() > -1) {
          query.setFirstResult(Pagination.getFirstResult());
        }
        if (Pagination.getMaxResults() > -1) {
          query.setMaxResults(Pagination.getMaxResults());
        }
        return query.list();
    }});
  }
  
  /**
   * A null list becomes a null array, so no positional parameters are bound.
   */
  public List findWithCount(final String hqlStr,final String countSql,final Map<String, Object> namedParameterMap, final List<Object> indexParameter){
    Object[] indexParameterC = null;
    if(indexParameter!=null){
      indexParameterC = indexParameter.toArray();
    }
    return this.findWithCount(hqlStr, countSql, namedParameterMap, indexParameterC);
  }
}
