/*
 * Declares a single read that returns every FormEnumCategory record.
 */
package com.rentedex.ctp.common.ctpenumnew.dao;

import com.rentedex.ctp.common.po.ctpenumnew.FormEnumCategory;

import java.util.List;

public interface FormEnumCategoryDao {
	public List<FormEnumCategory> findAll();
}
