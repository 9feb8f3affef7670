package com.rentedex.ctp.form.modules.engin.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.po.FormResource;

import java.util.List;

/**
 * 表单资源初始化处理接口
 * 开发人员可实现此接口，对表单资源进行初始化处理
 */
public interface FormResourceInitManager extends FormInitManager {

    /**
     *  获取需要进行匹配的 sourceType
     * @return sourceType
     */
    String getSourceType();

    /**
     * 初始化表单资源
     * @param formBean 当前的表单数据实例
     * @param formResource 资源实例
     * @throws BusinessException
     */
    void initResource(FormBean formBean, FormResource formResource) throws BusinessException;

    /**
     * 修复表单资源列表
     * 可做数据合并处理
     * @param formBean 当前的表单数据实例
     * @param formResourceList 资源实例
     * @throws BusinessException
     */
    void fixResourceList(FormBean formBean, List<FormResource> formResourceList) throws BusinessException;
}
