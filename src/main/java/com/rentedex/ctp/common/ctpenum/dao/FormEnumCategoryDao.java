/*
 * Declares a single lookup returning all FormEnumCategory records.
 */
package com.rentedex.ctp.common.ctpenum.dao;

import com.rentedex.ctp.common.po.ctpenum.FormEnumCategory;

import java.util.List;

public abstract interface FormEnumCategoryDao
{
  public abstract List<FormEnumCategory> findAll();
}
