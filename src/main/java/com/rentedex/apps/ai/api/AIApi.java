package com.rentedex.apps.ai.api;

import com.rentedex.ctp.common.exceptions.BusinessException;
import java.util.List;
import java.util.Map;

/**
 * The intelligent assistant (bean "aiApi", plug-in "ai").
 */
public interface AIApi {

    /** the process monitor settings of a template */
    List<Map<String, Object>> getByTemplateId(Long templateId) throws BusinessException;

    /** copies the process monitor settings of a template to its copy (with the copy's form and table) */
    void copyProcessMonitor(Long templateId, Long newTemplateId, String newTemplateSubject, Long formId, String tableName,
            String formName) throws BusinessException;

    /** copies the intelligent dealing settings of a template to its copy */
    void copyAiDealSet(Long templateId, Long newTemplateId) throws BusinessException;
}
