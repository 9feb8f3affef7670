package com.rentedex.apps.wfanalysis.api;

import com.rentedex.apps.wfanalysis.bo.WfAnalysisNodeBO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import java.util.List;

/**
 * The flow analysis (bean "wfAnalysisApi", plug-in "wfanalysis").
 */
public interface WfAnalysisApi {

    /** the dealing statistics of the nodes of a template over the months */
    List<WfAnalysisNodeBO> findNodeData(Long templateId, List<String> nodeIds, String[] months) throws BusinessException;
}
