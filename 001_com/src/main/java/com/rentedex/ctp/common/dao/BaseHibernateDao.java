/*
 * Generic Hibernate DAO that adds paging, row counting, uniqueness checks and bulk HQL update and
 * delete on top of AbstractHibernateDao. Paged reads go one of two ways: Criteria queries pass
 * through findBy to CriteriaPage, and HQL strings go through pagedQuery, which in COUNT_MODE first
 * runs a count query derived from the HQL. The paginate methods share request state held by
 * Pagination: whether a count is needed, the row count they store back, and the first and max
 * result window. The bulk update and delete methods build "update ... a" or "delete from ... a"
 * HQL with positional ? placeholders, and fill a values array in exactly the order those
 * placeholders appear.
 */
package com.rentedex.ctp.common.dao;

import com.rentedex.ctp.common.dao.paginate.Pagination;
import com.rentedex.ctp.common.dao.support.CriteriaSetup;
import com.rentedex.ctp.common.dao.support.page.CriteriaPage;
import com.rentedex.ctp.common.dao.support.page.HqlPage;
import com.rentedex.ctp.common.dao.support.page.Page;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.impl.AbstractQueryImpl;
import org.hibernate.type.Type;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * Base use dao which provides the Common use method.
 */
public abstract class BaseHibernateDao<T> extends AbstractHibernateDao<T>
        implements CTPBaseHibernateDao<T> {

    /**
     * Used only by the typed update method to warn when its arguments are rejected.
     */
    private static Log log = CtpLogFactory.getLog(BaseHibernateDao.class);

    /**
     * Mode for pagedQuery. Only COUNT_MODE is branched on here; every mode is passed through
     * unchanged to CriteriaPage or HqlPage.
     */
    public static int COUNT_MODE = 1;

    public static int SCROLL_MODE = 2;

    public static int LIST_MODE = 3;

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public Page findBy(final Map filterMap, final Map orderMap,
            final int pageNo, final int pageSize,
            final CriteriaSetup criteriaSetup) {
        // Runs inside the template callback so that building the Criteria, counting and paging all
        // share one Session.
        return (Page) super.getHibernateTemplate().execute(new HibernateCallback() {
            /**
             * {@inheritDoc}
             */
            public Object doInHibernate(Session session)
                    throws HibernateException, SQLException {
                Criteria criteria = session
                        .createCriteria(getEntityClass());
                // Filters are applied only when filterMap is non-empty, so a null or empty map
                // pages over every row of the entity. Any exception from criteriaSetup is rethrown
                // as a HibernateException so the template can translate it.
                if (!CollectionUtils.isEmpty(filterMap)) {
                    try {
                        criteriaSetup.setup(criteria, filterMap);
                    } catch (final Exception e) {
                        throw new HibernateException(e);
                    }
                }
                if (!CollectionUtils.isEmpty(orderMap)) {
                    sortCriteria(criteria, orderMap, null);
                }
                // ROOT_ENTITY makes each result row the root entity, even when the setup added
                // joins or ordering on associations.
                criteria.setResultTransformer(CriteriaSpecification.ROOT_ENTITY);
                return pagedQuery(criteria, pageNo, pageSize);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    public Page pagedQuery(Criteria criteria, int pageNo, int pageSize) {
        // Defaults to COUNT_MODE, so the page knows its total row count.
        return this.pagedQuery(criteria, pageNo, pageSize, COUNT_MODE);
    }

    /**
     * {@inheritDoc}
     */
    public Page pagedQuery(Criteria criteria, final int pageNo,
            final int pageSize, int mode) {
        return CriteriaPage.getPageInstance(criteria, pageNo, pageSize,
                mode);
    }

    /**
     * {@inheritDoc}
     */
    public Page pagedQuery(final String hql, int pageNo, int pageSize,
            final Object... args) {
        return this.pagedQuery(hql, pageNo, pageSize, COUNT_MODE, args);

    }

    /**
     * {@inheritDoc}
     */
    public Page pagedQuery(final String hql, final int pageNo,
            final int pageSize, final int mode, final Object... args) {
        Assert.hasText(hql);
        return (Page) getHibernateTemplate().execute(
                new HibernateCallback() {
                    public Object doInHibernate(Session session)
                            throws HibernateException {
                        Query query = session.createQuery(hql);
                        // Arguments are bound positionally from index 0, so they must follow the
                        // order of the ? placeholders in hql.
                        for (int i = 0; i < args.length; i++) {
                            query.setParameter(i, args[i]);
                        }
                        if (mode == COUNT_MODE) {
                            // Example: "select u from User u where u.age > ? order by u.name"
                            // loses its order by and then everything before "from", which gives "
                            // select count (*) from User u where u.age > ? ". The count runs
                            // through the template with the same args.
                            String countQueryString = " select count (*) "
                                    + removeSelect(removeOrders(hql));
                            List countlist = getHibernateTemplate().find(
                                    countQueryString, args);
                            int totalCount = ((Number) countlist.get(0))
                                    .intValue();
                            // A pageSize of -1 means one page holding every row: with totalCount
                            // 37, the page size becomes 37.
                            int ps = pageSize == -1 ? totalCount : pageSize;
                            return HqlPage.getPageInstanceByCount(query,
                                    pageNo, ps, totalCount);
                        } else {
                            return HqlPage.getPageInstance(query, pageNo,
                                    pageSize, mode);
                        }
                    }
                });
    }

    private static String removeSelect(String hql) {
        Assert.hasText(hql);
        // Takes the first occurrence of the letters "from" in any case and drops everything before
        // it.
        int beginPos = hql.toLowerCase().indexOf("from");
        Assert.isTrue(beginPos != -1, " hql : " + hql
                + " must has a keyword 'from'");
        return hql.substring(beginPos);
    }

    /**
     * 去除hql的orderBy子句.
     */
    private static String removeOrders(String hql) {
        Assert.hasText(hql);
        // The character class matches any character, so "order", optional whitespace and "by"
        // match together with everything after them to the end of the string. The loop therefore
        // removes at most one trailing clause: "from A a order by a.x desc" becomes "from A a ".
        Pattern p = Pattern.compile("order\\s*by[\\w|\\W|\\s|\\S]*",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(hql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, "");
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    public int getQueryCount(final String qryHql, final Object[] values,
            final Type[] types) {
         // The count query is "select count(*) " placed in front of the original query string, so
         // qryHql must begin at its from clause. The same values and types are bound to both
         // queries.
         return (Integer) super.getHibernateTemplate().execute(new HibernateCallback() {
                    /**
                     * {@inheritDoc}
                     */
                    public Object doInHibernate(Session session)
                            throws HibernateException, SQLException {
                        Query query = createQuery(session, qryHql, values,
                                types);
                        String queryString = query.getQueryString();
                        String countString = "select count(*) "
                                + queryString;
                        Query countQuery = createQuery(session, countString,
                                values, types);
                        Integer count = ((Number) countQuery.uniqueResult()).intValue();
                        return count;
                    }

                });
    }

    /**
     * 创建一个查询接口.
     */
    private Query createQuery(Session session, String qryHql,
            Object[] args, Type[] types) {

        // If either array is null, no parameters are bound at all, even when the other array is
        // present.
        if (args == null || types == null) {
            return session.createQuery(qryHql);
        }
        return session.createQuery(qryHql).setParameters(args, types);
    }

    /**
     * 排序.
     */
    protected void sortCriteria(Criteria criteria, Map sortMap) {
        // Keys are taken in the map's iteration order, which sets the sort precedence. A value of
        // "asc", in any case, gives ascending order; any other value gives descending. A null
        // value throws from toString.
        if (!sortMap.isEmpty()) {
            for (Iterator iterator = sortMap.keySet().iterator(); iterator
                    .hasNext();) {
                String fieldName = iterator.next().toString();
                String orderType = sortMap.get(fieldName).toString();
                if ("asc".equalsIgnoreCase(orderType)) {
                    criteria.addOrder(Order.asc(fieldName));
                } else {
                    criteria.addOrder(Order.desc(fieldName));
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public List paginate(Criteria criteria) {
        return paginate(criteria, null);
    }

    @SuppressWarnings("unchecked")
    public List paginate(Criteria criteria, org.hibernate.criterion.Order order) {
        // The count reuses the same Criteria with a rowCount projection. The projection is then
        // cleared and ROOT_ENTITY restored so that the following list() returns entities and not
        // the count. The order is added after counting, so the count query has no ORDER BY.
        if (Pagination.isNeedCount()) {
            int rowCount = ((Number) criteria.setProjection(
                    Projections.rowCount()).uniqueResult()).intValue();
            criteria.setProjection(null);
            criteria.setResultTransformer(CriteriaSpecification.ROOT_ENTITY);
            Pagination.setRowCount(rowCount);
        }
        // The window comes from Pagination's state, which the count step above may just have
        // updated through setRowCount.
        criteria.setFirstResult(Pagination.getFirstResult()).setMaxResults(
                Pagination.getMaxResults());
        if (order != null) {
            criteria.addOrder(order);
        }
        List result = criteria.list();
        return result;
    }

    public List paginate(Query query) {
        if (Pagination.isNeedCount()) {
            String queryString = query.getQueryString();
            // The query string must start at its from clause. The count query is bound to the
            // query's positional parameters.
            String countString = "select count(*) " + queryString;
            // The cast to AbstractQueryImpl supplies the bound values and types. Any other Query
            // implementation fails here with a ClassCastException.
            Query countQuery = createQuery(getSession(), countString, ((AbstractQueryImpl) query).valueArray(),
                    ((AbstractQueryImpl) query).typeArray());
            Integer rowCount = ((Number) countQuery.uniqueResult()).intValue();
            Pagination.setRowCount(rowCount);
        }
        query.setFirstResult(Pagination.getFirstResult()).setMaxResults(
                Pagination.getMaxResults());
        List result = query.list();
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public void removeById(Long id) {
        super.delete(id);
    }
    
    /**
     * {@inheritDoc}
     */
    public void remove(Object o) {
        deleteObject(o);
    }
    
    /**
     * {@inheritDoc}
     */
    public void deleteObject(Object entity) {
        super.delete(entity);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isNotUnique(final Object entity, final String names) {
        // names is a comma-separated list of property names. Each one adds an equality test
        // against the entity's current value. Example: "code,type" matches rows whose code and
        // type both equal the entity's.
        Assert.hasText(names);
        return ((Boolean) getHibernateTemplate().execute(
                new HibernateCallback() {
                    public Object doInHibernate(Session session)
                            throws HibernateException {
                        Criteria criteria = session
                                .createCriteria(entity.getClass())
                                .setProjection(Projections.rowCount());
                        // Names are not trimmed, so "code, type" looks up a property " type",
                        // which fails and makes the method return false.
                        String[] nameList = names.split(",");
                        try {
                            for (String name : nameList) {
                                criteria.add(Restrictions.eq(name,
                                        PropertyUtils.getProperty(entity,
                                                name)));
                            }
                            // When the entity already has an id, its own row is excluded, so an
                            // unchanged saved entity does not count as a duplicate of itself. A
                            // new entity with a null id is compared against all rows.
                            String keyName = getSessionFactory()
                                    .getClassMetadata(entity.getClass())
                                    .getIdentifierPropertyName();
                            if (keyName != null) {
                                Object id = PropertyUtils.getProperty(entity,
                                        keyName);
                                if (id != null)
                                    criteria.add(Restrictions.not(Restrictions
                                            .eq(keyName, id)));
                            }
                        } catch (Exception e) {
                            logger.error(e.getMessage());
                            return false;
                        }
                        return ((Number) criteria.uniqueResult()).intValue() > 0;
                    }
                })).booleanValue();
    }

    /**
     * {@inheritDoc}
     */
    public void withPagination() {
        // Pagination is keyed by this DAO's runtime class.
        Pagination.withPagination(this.getClass());
    }

    /**
     * {@inheritDoc}
     */
    public void withoutPagination() {
        Pagination.withoutPagination(this.getClass());
    }

    @SuppressWarnings("unchecked")
    public void saveAll(Collection<? extends Object> objects) {
        // A null collection throws NullPointerException here. updateAll, by contrast, returns
        // quietly on null.
        for (Object object : objects) {
            save(object);
        }
    }
    
    public void updateAll(Collection<Object> entities) {
        if (entities == null) return;
        for (Object o : entities) {
            update(o);
        }
    }

    @Override
    public void update(Long id, Map<String, Object> columns) {
        // Targets this DAO's entityClass and matches on its "id" property.
        update(entityClass, columns, new Object[][] { { "id", id } });
    }

    @Override
    public void update(Class entityClazz, Long id, Map<String, Object> columns) {
        update(entityClazz, columns, new Object[][] { { "id", id } });
    }

    @Override
    public void update(Class clazz, Map<String, Object> columns, Object[][] where) {
        // An empty or null column map is a no-op, so no update statement is issued.
        if (columns == null || columns.size() == 0) {
            return;
        }
        // Replacing a null where with an empty array keeps the values sizing below valid and
        // produces an update without a where clause.
        if (where == null) {
            where = new Object[][] {};
        }

        StringBuilder sb = new StringBuilder();
        sb.append("update " + clazz.getName()).append(" a set ");
        // The set values come first, in keySet order, and the where values follow. Example:
        // columns {name="a", age=3} with where {{"id",5}} gives "update X a set a.name= ?, a.age=
        // ? where (a.id=?)" with values ["a", 3, 5]. The exact order depends on the map's
        // iteration order, which is the same for keySet and get.
        Object[] values = new Object[columns.size() + where.length];

        int len = 0;
        int i = 0;
        Set<String> keys = columns.keySet();
        len = keys.size();
        for (String key : keys) {
            sb.append("a." + key + "= ?");
            if (i < len - 1) {
                sb.append(", ");
            }
            // i keeps counting into the where loop so that the where values land after the set
            // values.
            values[i++] = columns.get(key);
        }

        if (where != null && where.length > 0) {
            sb.append(" where ");
            len = where.length;
            int j = 0;
            for (Object[] key : where) {
                sb.append("(a." + key[0] + "=?)");

                if (j < len - 1) {
                    sb.append(" and ");
                }
                j++;
                values[i++] = key[1];
            }
        }
        getHibernateTemplate().bulkUpdate(sb.toString(), values);
    }

    @Override
    public void update(Class clazz, String[] columns, Object[] values, Type[] types, Object[][] where) {
        // All three arrays must be non-null and non-empty, and must have the same length. Anything
        // else is only logged at warn level and skipped.
        if (columns == null || values == null || types == null || columns.length == 0 || columns.length != values.length
                || columns.length != types.length) {
            log.warn("Update列没有指定" + clazz + ", " + columns + ", " + values + ", " + types);
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("update " + clazz.getName()).append(" a set ");

        int i = 0;
        int len = columns.length;
        for (String column : columns) {
            sb.append("a." + column + "=?");
            if (i < len - 1) {
                sb.append(",");
            }
            i++;
        }

        if (where != null && where.length > 0) {
            sb.append(" where ");
            len = where.length;
            int j = 0;
            for (Object[] key : where) {
                sb.append("(a." + key[0] + "=?)");
                if (j < len - 1) {
                    sb.append(" and ");
                }
                j++;
            }
        }
        // The statement runs in a callback so that each set value can be bound with its explicit
        // Hibernate Type, which bulkUpdate cannot do.
        super.getHibernateTemplate().execute(new HibernateCallback() {
            public Object doInHibernate(Session session) throws HibernateException, SQLException {
                Query queryObject = session.createQuery(sb.toString());
                if (values != null) {
                    int i = 0;
                    for (Object object : values) {
                        // Set values take indexes 0 to n-1, each with its matching type. Where
                        // values then continue from index n with inferred types.
                        queryObject.setParameter(i, object, types[i]);
                        i++;
                    }
                    if (where != null) {
                        for (Object[] objects : where) {
                            queryObject.setParameter(i++, objects[1]);
                        }
                    }
                }
                return queryObject.executeUpdate();
            }
        });
    }

    @Override
    public void update(String fieldName, Object fieldValue, Map<String, Object> columns) {
        // Updates every row of entityClass whose fieldName equals fieldValue.
        update(entityClass, columns, new Object[][] { { fieldName, fieldValue } });
    }

    /**
     * {@inheritDoc}
     */
    public List<T> findByExample(final T o) {
        return super.getHibernateTemplate().findByExample(o);
    }

    @Override
    public void delete(Class entityType, long id) {
        // Deletes by the "id" property, boxing the primitive id.
        delete(entityType, new Object[][] { { "id", Long.valueOf(id) } });
    }

    @Override
    public void delete(String[] columns, Object[] values) {
        // Null or empty columns, or a length mismatch, are a no-op. A null values array with
        // non-empty columns throws when its length is read.
        if (columns == null || columns.length <= 0 || columns.length != values.length) {
            return;
        }
        // Pairs each column with its value into the {name, value} form that delete(Object[][])
        // expects.
        Object[][] _columns = new Object[columns.length][2];
        for (int i = 0; i < values.length; i++) {
            _columns[i] = new Object[] { columns[i], values[i] };
        }
        delete(_columns);
    }

    @Override
    public void delete(Object[][] where) {
        delete(entityClass, where);
    }

    @Override
    public void delete(Class entityType, Object[][] where) {
        StringBuilder sb = new StringBuilder();
        // The alias "a" qualifies each column in the where conditions.
        sb.append("delete from " + entityType.getName()).append(" a");
        Object[] values = null;
        // A null where adds no where clause, so every row of that entity type is deleted.
        // Conditions are joined with AND.
        if (where != null) {
            sb.append(" where ");
            values = new Object[where.length];
            int i = 0;
            int len = where.length;
            for (Object[] key : where) {
                sb.append("a." + key[0] + "=?");
                if (i < len - 1) {
                    sb.append(" AND ");
                }
                values[i++] = key[1];
            }
        }
        getHibernateTemplate().bulkUpdate(sb.toString(), values);
    }
}
