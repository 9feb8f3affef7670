package com.rentedex.ctp.report.engine.api.interfaces;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Map;

/**
 * 
 * 考核与报表插件 模板操作相关api
 * 
 *
 */
public interface CapTemplateApi {

    /**
     * Constants for the platform argument of hasCustomTemplate and getReportTemplateConfig. They
     * are plain strings, so callers must pass exactly "PC" or "MOBILE" to match them.
     */
    public final static String PLATFORM_PC     = "PC";

    public final static String PLATFORM_MOBILE = "MOBILE";

    /**
     * 
     * 检查模板时是否使用自定义设计器
     * @param appId
     * @param templateId
     * @param platform
     * @param interactSystemFlag
     * @return boolean
     *
     */
    public boolean hasCustomTemplate(Long appId, Long templateId, String platform, String interactSystemFlag);

    /**
     * 
     * 模版另存为
     * @param appId
     * @param templateId
     * @param userId
     * @param newName
     *
     */
    public void reportTemplateSaveAsNew(Long appId, Long templateId, Long userId, String newName)
                                                                                                 throws BusinessException;
    /**
     * 在前端，获取报表模板配置，进行展现
     * @param moduleId
     * @param platform
     * @return 模板配置
     * @throws BusinessException
     */
    public Map<String, Object> getReportTemplateConfig(Long moduleId, String platform)
                                                                                      throws BusinessException;
}
