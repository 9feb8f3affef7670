/*
 * Declares reading a form's permission configuration by form id and saving or updating one.
 */
package com.rentedex.ctp.form.modules.engin.base.formBase;

import com.rentedex.ctp.form.po.FormPermissionConfig;

public abstract interface FormPermissionConfigDao
{
  public abstract FormPermissionConfig getConfigByFormId(Long formId);

  public abstract void saveOrUpdate(FormPermissionConfig config);
}
