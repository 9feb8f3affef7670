/*
 * Returns BaseHibernateDao's getAll for FormEnumCategory and adds no filtering or ordering of its
 * own.
 */
package com.rentedex.ctp.common.ctpenum.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.po.ctpenum.FormEnumCategory;

import java.util.List;

public class FormEnumCategoryDaoImpl extends BaseHibernateDao<FormEnumCategory>
  implements FormEnumCategoryDao
{
	@Override
  public List<FormEnumCategory> findAll()
  {
    return super.getAll();
  }
}
