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
 * Base interface of dao.
 * <p>
 * define a common method which uses the prepared statement Used The Spring
 * hibernateTemplate which all the dao class should extends
 * 
 */
public interface CTPBaseDao<T> {


    /**
     * 初始化Dao层.
     * 
     * @param sessionFactory
     */
    public void setSessionFactory(SessionFactory sessionFactory);

    /**
     * get the sessionFactory.
     * 
     * @return session factory.
     */
    public SessionFactory getSessionFactory();

    /**
     * 设置spring的HibernateTemplate.
     */
    public void setHibernateTemplate(HibernateTemplate hibernateTemplate);

    /**
     * 获取spring的HibernateTemplate.
     */
    public HibernateTemplate getHibernateTemplate();

    /**
     * save a object.
     * 
     * @param pojo
     *            the target which will be saved
     */
    public void save(Object pojo);
    
    /**
     * saveAll
     * @param entitys 目标entitys
     */
    public void savePatchAll(Collection<? extends Object> entitys);

    /**
     * updateAll
     * @param entitys 目标entitys
     */
    public void updatePatchAll(Collection<? extends Object> entitys);

    /**
     * 对象的更新.
     * 
     * @param object
     *            the pojo which will be updated
     */
    public void update(Object object);

    /**
     * get the object from db by id.
     * 
     * @param id
     *            the pojo id
     * @return the pojo
     */
    public T get(Long id);

    /**
     * get all objects.
     * 
     * @return the pojo list
     */
    public List<T> getAll();

    /**
     * select objects by the spec hql .
     * 
     * @param hql
     *            the hql
     * @param params
     *            the query parameters
     * @return the result
     */
    public List findVarargs(final String hql, final Object... params);

    /**
     * 按属性查找唯一对象, 匹配方式为相等.
     */
    public T findUniqueBy(final String propertyName, Object value);

    /**
     * 按属性查找对象列表, 匹配方式为相等.
     */
    public List<T> findBy(final String propertyName, Object value);

    /**
     * 按属性查找对象列表, 匹配方式为相似.
     */
    public List<T> findByLike(final String propertyName, String value);
    
    /**
     * 根据ID删除记录
     */
    public void delete(long id);

    /**
     * 根据对象删除记录
     */
    public void delete(Object pojo);

    /**
     * 通过detached Criteria执行查询.
     * 
     * @param criteria
     * @return list
     */
    public List executeCriteria(DetachedCriteria criteria);

    /**
     * 使用detachedCriteria直接执行CriteriaQuery,支持分页排序查询.
     * 
     * @param criteria
     * @param firstResult
     * @param maxResults
     * @return List
     */
    public List executeCriteria(DetachedCriteria criteria, int firstResult,
            int maxResults);

    /**
     * 使用detachedCriteria直接执行CriteriaQuery,返回唯一的对象.
     * 
     * @param criteria
     * @return Object
     */
    public Object executeUniqueCriteria(DetachedCriteria criteria);

    /**
     * 按detachedCriteria统计记录数.
     * 
     * @param criteria
     *            the detached criteria
     * @return the count number
     */
    public int getCountByCriteria(DetachedCriteria criteria);

    /**
     * 查询指定Entity的指定属性
     * 
     * @param id
     * @param properties
     */
    public T getSimpleObject(long id, String... properties);

    /**
     * 获取对象的指定的属性列表查询返回的对象列表
     * 
     * @param criterions
     * @param orders
     * @param properties
     */
    public List<T> findSimpleObjects(List<Criterion> criterions, List<Order> orders,
            String... properties);

    /**
     * 指定属性列表查询的对象 分页
     * 
     * @param criterions
     * @param orders
     * @param firstResults
     * @param maxResults
     * @param properties
     */
    public List<T> findSimpleObjects(List<Criterion> criterions, List<Order> orders, int firstResults,
            int maxResults, String... properties);

    /**
     * 执行hql语句的count(*)查询 参数分离版，用户自己保证参数符合要求
     * 
     * @param hql
     * @param args
     * @param values
     */
    public int count(String hql, Map<String, Object> args, List<Object> values);

    /**
     * 执行hql语句的count(*)查询 参数分离版，用户自己保证参数符合要求
     * 
     * @param hql
     * @param args
     * @param values
     */
    public int count(String hql, Map<String, Object> args, Object... values);

    /**
     * 执行count查询获得本次Hql查询所能获得的对象总数.
     * 
     * 本函数只能自动处理简单的hql语句,复杂的hql查询请另外编写count语句查询的代码.
     */
    public int count(String hql, String countHql, boolean isCount,
            Map<String, Object> args, Object... values);

    /**
     * 参数分离版，用户自己保证参数符合要求 设置与”:name”命名参数的文本参数。 *.
     */
    public List find(String hql, int pageno, int pageSize,
            Map<String, Object> args, List<Object> values);

    /**
     * 参数分离版，用户自己保证参数符合要求 设置与”:name”命名参数的文本参数。 *.
     */
    public List find(String hql, int pageno, int pageSize,
            Map<String, Object> args, Object... values);

    /**
     * 按hql分页查询.
     * 
     * @param hql
     *            hql语句.
     * @param countHql
     *            count查询语句.
     * @param isCounted
     *            是否需要执行count查询.
     * @param args
     *            命名参数,按名称绑定.
     * @param values
     *            参数值.
     * 
     * @return 查询结果列表.
     */
    public List find(String hql, String countHql, boolean isCounted,
            Map<String, Object> args, List<Object> values);

    /**
     * 参考find(String, String, boolean, Map, List)
     * 
     * @param hql
     * @param countHql
     * @param isCounted
     * @param args
     * @param values
     */
    public List find(String hql, String countHql, boolean isCounted,
            Map<String, Object> args, Object... values);

    /**
     * 根据原生sql查询数据项 参考find(String, int, int, Object)
     * 
     * @param sql
     * @param entityClass
     * @param args
     * @param vals
     */
    public List findNativeSQL(String sql, Class entityClass,
            Map<String, Object> args, Object... vals);

    /**
     * 执行使用分离版参数形式的hql查询
     * 
     * @see find(String, int, int, Object)
     */
    public List find(String hql, Map<String, Object> args, List<Object> values);

    /**
     * Varargs form of find(String, Map, List). args binds the named ":name" parameters and values
     * the positional ones; the caller keeps both consistent with the hql.
     */
    public List find(String hql, Map<String, Object> args, Object... values);

    /**
     * Same split of named args and positional values as find, for a query expected to yield a
     * single result.
     */
    public Object findUnique(String hql, Map<String, Object> args,
            List<Object> values);

    /**
     * Varargs form of findUnique(String, Map, List).
     */
    public Object findUnique(String hql, Map<String, Object> args,
            Object... values);

    /**
     * Runs an hql update or delete, with named args and positional values kept apart as in find.
     */
    public int bulkUpdate(String hql, Map<String, Object> args,
            List<Object> values);

    /**
     * Varargs form of bulkUpdate(String, Map, List).
     */
    public int bulkUpdate(String hql, Map<String, Object> args, Object... values);
    
    /**
     * 分页并返回记录总数.
     */
    public List findWithCount(String hql, String countHql, Map<String, Object> paMap, Object... values);
   
    /**
     * 分页并返回记录总数.
     */
    public List findWithCount(String hql, String countHql, Map<String, Object> paMap, List<Object> values);
}
