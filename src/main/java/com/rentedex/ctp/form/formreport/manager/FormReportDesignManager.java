package com.rentedex.ctp.form.formreport.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormUserFieldBean;

import java.util.List;
import java.util.Map;

/**
 * 描述ReportDesignController对应业务逻辑层接口
 */
public interface FormReportDesignManager {

    /**
     * 将任务加入缓存
     * @param reportService
     * @throws BusinessException 
     */
    void cacheReportSet(List reportService) throws BusinessException;

    /**
     * 保存报表
     * @param contentMap
     * @throws BusinessException 
     */
    void saveReportSet(Map<String, Object> contentMap) throws BusinessException;

    /**
     * 删除报表
     * @param results
     * @throws BusinessException 
     */
    String deleteReportSet(List<String> results) throws BusinessException;

    /**
     * 编辑报表
     * @param reportId
     * @return
     * @throws BusinessException 
     */
    Map<String, Object> editReport(int reportId) throws BusinessException;

    /**
     * 保存报表权限
     * @param contentMap
     * @throws BusinessException 
     */
    void reportAuthSave(Map<String, String> contentMap) throws BusinessException;

    /**
     * 获取所有表单字段
     * @return
     * @throws BusinessException 
     */
    List<FormFieldBean> findFormFields() throws BusinessException;

    /**
     * 根据表单ID获取所有表单字段
     * @param formId
     * @return
     * @throws BusinessException 
     */
    List<FormFieldBean> findFormFields(String formId) throws BusinessException;

    /**
     * 根据表单ID数组更新引用状态
     * @param formIds
     * @param HasUse 
     * @throws BusinessException 
     */
    public void updateReportUseFlagByFormIds(List<Long> formIds, Boolean HasUse) throws BusinessException;

    /**
     * 获取查询条件主表名
     * @param formName
     * @param tableName
     * @return
     * @throws BusinessException 
     */
    public String findCondtionsOwnerTableName(String formName, String tableName) throws BusinessException;
    
    /**
     * The result is typed only as Object; classzz names the type the caller expects back.
     * userFieldMap supplies the user fields that the formulas refer to.
     */
    public Object parseFormFormula2ReportCfg(FormBean form,List<FormFormulaBean.FormulaBaseBean> formulas, 
    		Class<?> classzz, Map<String, FormUserFieldBean> userFieldMap) throws BusinessException ;
}
