package com.rentedex.apps.seeyonreport.api;

import com.rentedex.ctp.common.exceptions.BusinessException;
import java.util.List;

/**
 * The report designer (bean "seeyonreportApi", plug-in "seeyonreport").
 */
public interface SeeyonreportApi {

    /** the ids of the report templates the member may see */
    List<Long> findAuthReportTemplateIdList(Long memberId) throws BusinessException;

    boolean hasReportTemplateAuth(Long templateId, Long memberId) throws BusinessException;
}
