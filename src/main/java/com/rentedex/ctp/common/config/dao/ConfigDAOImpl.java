/*
 * Implements criteria search and object removal on the Hibernate template of BaseHibernateDao; the
 * class is not abstract, so update, save, removeById and delete must be inherited from that base.
 */
package com.rentedex.ctp.common.config.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.po.config.ConfigItem;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;

public class ConfigDAOImpl extends BaseHibernateDao<ConfigItem> implements ConfigDAO
{
  public List searchByCriteria(DetachedCriteria detachedCriteria)
  {
    return super.getHibernateTemplate().findByCriteria(detachedCriteria);
  }
  
  public void removeObject(Object entity)
  {
    getHibernateTemplate().delete(entity);
  }
}
