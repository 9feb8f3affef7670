package com.rentedex.ctp.form.modules.engin.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.po.FormDefinition;

/**
 * Enablement checks and sort order come in through FormInitManager; implementers add the init and
 * fix steps.
 */
public interface FormDefinitionInitManager extends FormInitManager  {

    /**
     * 初始化窗体定义属性
     * @param formBean 当前的窗体模板实例
     * @param formDefinition 窗体定义实例
     * @throws com.rentedex.ctp.common.exceptions.BusinessException
     */
     void initDefinitionAttr(FormBean formBean,FormDefinition formDefinition) throws BusinessException;

    /**
     * 修复窗体定义属性
     * @param formBean 当前的窗体模板实例
     * @param formDefinition 窗体定义实例
     * @throws BusinessException
     */
     void fixDefinitionAttr(FormBean formBean, FormDefinition formDefinition) throws BusinessException ;

}
