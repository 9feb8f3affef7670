package com.rentedex.cap4.form.modules.importandexport;

import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;
import java.util.Map;

/**
 * 业务类表单导出/导入 抽象manager类
 * 注意：该类为 表单导出导入管理类，属于具体业务的配置项，用于解决表单中数据的导出/导入问题。非业务配置项的增删改查
 * 这里主要的职责是：
 * 1、业务类表单的导出/导入
 * 2、表单数据的导出/导入
 * 3、非业务表单中的业务配置项 对文档的导出/导入
 *
 * 子类需要实现的方法需继承 本类，本抽象类中不对下列任何方法做抽象处理，子类可根据情况实现
 *
 */
public abstract class AbstractBusinessFormExportManager implements BusinessFormExportManager {


    /**
     * 表单导出数据，用于子类处理额外的逻辑，一般指非表单组件的业务数据
     * @param formBean
     * @param businessDataBean   表单业务数据模型，也为项目额外数据模型，类似Map<String,Object>功能
     * @param formDataMap  表单组件产生的 数据
     * @throws BusinessException
     */
    @Override
    public void exportData(FormBean formBean, BusinessDataBean businessDataBean, Map<String, Object> formDataMap) throws BusinessException {

    }

    /**
     * 导入表单数据
     * @param formBean
     * @param businessDataBean 表单业务显示数据模型
     * @param dataMap  表单组件产生的 数据
     * @throws BusinessException
     */
    @Override
    public void importData(FormBean formBean, BusinessDataBean businessDataBean, Map<String, Object> dataMap) throws BusinessException {

    }

    /**
     * 保存导入的数据
     * @param businessDataBean
     * @throws BusinessException
     */
    @Override
    public void saveImportData(BusinessDataBean businessDataBean) throws BusinessException {

    }

    /**
     * 回滚已导入的数据
     * @param businessDataBean
     * @throws BusinessException
     */
    @Override
    public void rollBackImportData(BusinessDataBean businessDataBean) throws BusinessException {

    }

    /**
     * 刷新缓存，指非表单的额外业务缓存
     * @param businessDataBean
     * @throws BusinessException
     */
    @Override
    public void refreshCache(BusinessDataBean businessDataBean) throws BusinessException {

    }

    /**
     * 重定向业务表单，就是把原导出的业务ID对应到业务表单重新生成的新ID上
     * @param formBean         表单
     * @param businessRedirectDataBean 重定向数据
     * @param businessDataBean 业务数据
     * @throws BusinessException
     */
    @Override
    public void redirectForm(FormBean formBean, BusinessRedirectDataBean businessRedirectDataBean, BusinessDataBean businessDataBean) throws BusinessException {

    }

    /**
     * 收集原业务表单和重定向业务表单的ID及其他信息 到 业务重定向数据模型中
     * @param businessRedirectData
     * @param formBean
     * @throws BusinessException
     */
    @Override
    public void mergeRedirectData(Map<String, List<Map<String, Object>>> businessRedirectData, FormBean formBean) throws BusinessException {

    }


    /**
     * 处理流程数据中节点组策略
     * @param formBeanList
     * @param businessData
     * @throws BusinessException
     */
    @Override
    public void mergeNodePolicy(List<FormBean> formBeanList, Map<String, List<Map<String, Object>>> businessData) throws BusinessException {

    }

    /**
     * 清除 业务配置对应的表单业务数据
     * @param formBeanList
     */
    @Override
    public void clearData(List<FormBean> formBeanList) {

    }
}
