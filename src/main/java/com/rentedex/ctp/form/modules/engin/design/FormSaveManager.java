/*
 * Declares a contract for reading and saving the settings of a form under design. It pairs get and
 * save methods for base info, authority, query, report, bind and trigger settings, and adds one
 * method that saves every setting at once. Getters return a String-keyed Map, and all but
 * getBaseInfo take a Long id naming the setting to load. Savers take a String-to-String map of
 * submitted fields and return a String, and every method may throw BusinessException.
 */
package com.rentedex.ctp.form.modules.engin.design;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Map;

/**
 * 表单各项设置的保存接口
 * @ClassName:FormSaveManager
 */
public interface FormSaveManager {
    /**
     * 获取基本设置的信息
     * @return
     * @throws BusinessException
     */
    public Map<String,Object> getBaseInfo() throws BusinessException;

    /**
     * 保存基本设置的信息
     * @param dataMap
     * @return
     * @throws BusinessException
     */
    public String saveBaseInfo(Map<String,String> dataMap) throws BusinessException;

    /**
     * 获取权限设置信息
     * @param authId
     * @return
     * @throws BusinessException
     */
    public Map<String,Object> getAuthInfo(Long authId) throws BusinessException;

    /**
     * Pairs with getAuthInfo; like the other savers it receives no id parameter, only the
     * submitted field map.
     */
    public String saveAuthDesign(Map<String,String> dataMap) throws BusinessException;
    
    public Map<String,Object> getQueryInfo(Long queryId) throws BusinessException;

    public String saveQueryInfo(Map<String,String> dataMap) throws BusinessException;

    public Map<String,Object> getReportInfo(Long reportId) throws BusinessException;

    public String saveReportInfo(Map<String,String> dataMap) throws BusinessException;

    public Map<String,Object> getBindInfo(Long bindId) throws BusinessException;
    
    public String saveBindInfo(Map<String,String> dataMap) throws BusinessException;
    
    public Map<String,Object> getTriggerInfo(Long triggerId) throws BusinessException;
    
    public String saveTriggerInfo(Map<String,String> dataMap) throws BusinessException;
    
    //保存表单所有设置的信息
    public String saveAllFormSet(Map<String,String> dataMap) throws BusinessException;
}
