/*
 * Declares the persistence operations that ConfigManagerImpl relies on: criteria search, save,
 * update, and deletion by object, by id or by property pairs.
 */
package com.rentedex.ctp.common.config.dao;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;

public abstract interface ConfigDAO
{
  public abstract List searchByCriteria(DetachedCriteria paramDetachedCriteria);
  
  public abstract void removeObject(Object paramObject);
  
  public abstract void update(Object object);
  
  public abstract void removeById(Long id);
  
  public abstract void delete(Object[][] properties);
  
  public abstract void save(Object object);
}
