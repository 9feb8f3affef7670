/*
 * Lists FormEnumCategory records by delegating findAll to the getAll method it inherits from
 * BaseHibernateDao, typed to FormEnumCategory.
 */
package com.rentedex.ctp.common.ctpenumnew.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.po.ctpenumnew.FormEnumCategory;

import java.util.List;

public class FormEnumCategoryDaoImpl extends
		BaseHibernateDao<FormEnumCategory> implements FormEnumCategoryDao {

	@Override
	public List<FormEnumCategory> findAll() {
		return super.getAll();
	}

}
