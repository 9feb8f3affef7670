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
}
