package com.rentedex.ctp.form.modules.engin.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormDefinition;

import java.util.List;

/**
 * Thin facade over the definition DAO. Callers must handle a null from selectById and must not
 * pass null to delete or update.
 */
public interface FormDefinitionManager {


    /**
     * 根据表单定义ID来获取表单定义
     * @param id 表单定义ID
     * @return {@link com.rentedex.ctp.form.po.FormDefinition} 返回空则为不存在
     * @throws com.rentedex.ctp.common.exceptions.BusinessException
     */
    FormDefinition selectById(long id) throws BusinessException;


    /**
     * 删除列表中的所有对象.
     *
     * @param formDefinitionList 要删除的对象(不能为null)
     * @throws com.rentedex.ctp.common.exceptions.BusinessException
     */
    void delete(List<FormDefinition> formDefinitionList) throws BusinessException;


    /**
     * 删除对象.
     *
     * @param formDefinition 要删除的对象(不能为null)
     * @throws com.rentedex.ctp.common.exceptions.BusinessException
     */
    void delete(FormDefinition formDefinition) throws BusinessException;

    /**
     * 更新对象
     *
     * @param formDefinition 要更新的对象(不能为null)
     * @throws com.rentedex.ctp.common.exceptions.BusinessException
     */
    void update(FormDefinition formDefinition) throws BusinessException;

}
