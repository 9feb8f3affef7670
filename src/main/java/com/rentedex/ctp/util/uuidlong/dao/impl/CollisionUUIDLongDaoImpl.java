/*
 * Persists collision ids through Spring's HibernateTemplate; saveOrUpdate either inserts the
 * entity or updates an existing row, depending on its identifier.
 */
package com.rentedex.ctp.util.uuidlong.dao.impl;

import com.rentedex.ctp.util.uuidlong.dao.CollisionUUIDLong;
import com.rentedex.ctp.util.uuidlong.dao.CollisionUUIDLongDao;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class CollisionUUIDLongDaoImpl extends HibernateDaoSupport implements CollisionUUIDLongDao {

    @Override
    public void save(CollisionUUIDLong collisionUUIDLong) {
        this.getHibernateTemplate().saveOrUpdate(collisionUUIDLong);
    }
}
