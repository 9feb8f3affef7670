/*
 * Stores Partition records through BaseHibernateDao: reads build a criteria query, and writes go
 * through the Hibernate template.
 */
package com.rentedex.ctp.common.filemanager.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.po.filemanager.Partition;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;

public class PartitionDAOImpl extends BaseHibernateDao<Partition> implements PartitionDAO {

    @Override
    public List<Partition> findAll() {
        final DetachedCriteria criteria = DetachedCriteria.forClass(Partition.class);
        // Sorting by startDate ascending returns partitions oldest first.
        criteria.addOrder(Order.asc("startDate"));
        return super.executeCriteria(criteria, -1, -1);
    }

    @Override
    public void save(final Partition o) {
        // Hibernate save persists a new instance, while update at the next method expects one that
        // is already persisted.
        super.getHibernateTemplate().save(o);
    }

    @Override
    public void update(final Partition o) {
        super.getHibernateTemplate().update(o);
    }

}
