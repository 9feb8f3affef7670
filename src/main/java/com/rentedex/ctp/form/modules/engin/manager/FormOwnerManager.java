package com.rentedex.ctp.form.modules.engin.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * Owner cleanup is keyed only by form id.
 */
public interface FormOwnerManager {
    /**
     * 根据表单ID删除表单拥有者
     * @param formId 表单ID
     * @return 删除结果
     * @throws com.rentedex.ctp.common.exceptions.BusinessException
     */
    int deleteOwnerByFormId(long formId) throws BusinessException;
}
