package com.rentedex.ctp.form.modules.engin.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * Removes every resource of one form id.
 */
public interface FormResourceManager {
    /**
     * 根据表单ID删除所有的表单资源
     * @param formId 表单ID
     * @return 删除结果
     * @throws com.rentedex.ctp.common.exceptions.BusinessException
     */
    int deleteByFormId(long formId) throws BusinessException;
}
