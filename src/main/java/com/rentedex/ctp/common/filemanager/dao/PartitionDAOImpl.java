/*
 * Stores Partition records through the Hibernate template of its base DAO. findAll returns every
 * partition ordered by start date ascending. save inserts a new row while update writes to an
 * existing one, and get returns null when no row has the id.
 */
package com.rentedex.ctp.common.filemanager.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.po.filemanager.Partition;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;

public class PartitionDAOImpl extends BaseHibernateDao<Partition> implements PartitionDAO {

    @Override
    public List<Partition> findAll(){
        DetachedCriteria detachedCriteria = DetachedCriteria.forClass(Partition.class);
        detachedCriteria.addOrder(Order.asc("startDate"));
        return super.executeCriteria(detachedCriteria, -1, -1);
    }

    @Override
    public void save(Partition partition){
        super.getHibernateTemplate().save(partition);
    }

    @Override
    public void update(Partition partition){
        super.getHibernateTemplate().update(partition);
    }

    @Override
    public Partition get(long id){
        return super.getHibernateTemplate().get(Partition.class, id);
    }

}
