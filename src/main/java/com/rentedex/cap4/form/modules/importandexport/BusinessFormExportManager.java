package com.rentedex.cap4.form.modules.importandexport;

import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.modules.component.FormCollectionSortInterface;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;
import java.util.Map;

/**
 * Per-form hooks for export and import. Per the method docs, importData checks the data and
 * saveImportData persists it after the preview is confirmed. rollBackImportData undoes the work on
 * failure, and refreshCache reloads cached data.
 */
public interface BusinessFormExportManager extends FormCollectionSortInterface {

    /**
     * The key that tells this implementation apart from others of the same interface.
     */
    String getKey();

    /**
     * 导出数据接口
     * @param formBean
     * @param bizDataBean
     * @param params
     * @throws BusinessException
     */
    void exportData(FormBean formBean, BusinessDataBean bizDataBean, Map<String, Object> params) throws BusinessException;

    /**
     * 导入数据校验
     * @param formBean
     * @param excelDataBean
     * @param params
     * @throws BusinessException
     */
    void importData(FormBean formBean, BusinessDataBean excelDataBean, Map<String, Object> params) throws BusinessException;

    /**
     * 导入预览后点击导入时保存数据
     * @param bizDataBean
     * @throws BusinessException
     */
    void saveImportData(BusinessDataBean bizDataBean) throws BusinessException;

    /**
     * 导入失败时，回滚操作数据
     * @param dataBean
     * @throws BusinessException
     */
    void rollBackImportData(BusinessDataBean dataBean) throws BusinessException;

    /**
     * 刷新缓存数据
     * @param dataBean
     * @throws BusinessException
     */
    void refreshCache(BusinessDataBean dataBean) throws BusinessException;

    /**
     * 组织重定向(单表)
     * @param formBean
     * @param redirectDataBean
     * @param dataBean
     * @throws BusinessException
     */
    void redirectForm(FormBean formBean, BusinessRedirectDataBean redirectDataBean, BusinessDataBean dataBean) throws BusinessException;

    /**
     * 合并重定向返回的数据并赋值到bean中
     * @param redirectInfo
     * @param formBean
     * @throws BusinessException
     */
    void mergeRedirectData(Map<String, List<Map<String, Object>>> redirectInfo, FormBean formBean) throws BusinessException;

    /**
     * 合并节点权限数据并赋值到bean中
     * @param formBeanList
     * @param nodePolicies
     * @throws BusinessException
     */
    void mergeNodePolicy(List<FormBean> formBeanList, Map<String, List<Map<String, Object>>> nodePolicies) throws BusinessException;

    /**
     * 清除应用导出相关临时数据
     * @param formBeans
     */
    void clearData(List<FormBean> formBeans);
}
