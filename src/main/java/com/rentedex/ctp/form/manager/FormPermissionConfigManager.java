/*
 * Declares lookup of a form's permission configuration by form id and two save paths: one for a
 * ready config, and one that works from a FormBean.
 */
package com.rentedex.ctp.form.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.po.FormPermissionConfig;

public interface FormPermissionConfigManager {
    public abstract FormPermissionConfig getConfigByFormId(Long formId);

    public abstract void saveOrUpdate(FormPermissionConfig formPermissionConfig);
    
    public void saveorUpdate(FormBean fb) throws BusinessException;

}
