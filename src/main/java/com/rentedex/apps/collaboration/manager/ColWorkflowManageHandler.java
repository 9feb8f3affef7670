package com.rentedex.apps.collaboration.manager;

import com.rentedex.apps.collaboration.enums.CollaborationEnum;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.workflowmanage.handler.WorkflowManageHandler;
import com.rentedex.ctp.common.workflowmanage.vo.WorkflowData;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The collaboration's handler of the workflow management (WorkflowManageManager, module collaboration, also for form
 * flows): whether a collaboration's flow may come back to life (ajax workflowManageManager.beforeReliveProcess and
 * reliveProcess): only a finished one. The list, repeal and stop of the management (selectPageWorkflowDataByCondition,
 * transRepal, transStepStop, getMyManagerTemplateCount) are reached by no page, white-listed ajax method or code of the
 * build (WorkflowManageManagerImpl's testPaging, transRepal and transStepStop have no caller) and throw.
 */
public class ColWorkflowManageHandler implements WorkflowManageHandler {

    @Override
    public ModuleType getModuleType() {
        return ModuleType.collaboration;
    }

    /** "true" when the process (processId) is a finished collaboration's, else why not */
    @Override
    public String validateReliveProcess(Map<String, Object> queryParams) throws BusinessException {
        Object processId = queryParams.get("processId");
        List<?> found = processId == null ? Collections.emptyList()
                : DBAgent.find("from ColSummary where processId = :p", Collections.singletonMap("p", String.valueOf(processId)));
        if (found.isEmpty()) {
            return "no collaboration runs the process " + processId;
        }
        Integer state = ((ColSummary) found.get(0)).getState();
        return state != null && state.intValue() == CollaborationEnum.flowState.finish.ordinal() ? "true"
                : "the collaboration of the process " + processId + " is not finished";
    }

    @Override
    public FlipInfo selectPageWorkflowDataByCondition(Map<String, Object> queryParams, FlipInfo flipInfo) throws BusinessException {
        throw new UnsupportedOperationException("ColWorkflowManageHandler.selectPageWorkflowDataByCondition");
    }

    @Override
    public List<WorkflowData> selectWorkflowDataByCondition(Map<String, Object> queryParams) throws BusinessException {
        throw new UnsupportedOperationException("ColWorkflowManageHandler.selectWorkflowDataByCondition");
    }

    @Override
    public String transRepal(Map<String, Object> queryParams) throws BusinessException {
        throw new UnsupportedOperationException("ColWorkflowManageHandler.transRepal");
    }

    @Override
    public String transStepStop(Map<String, Object> queryParams) throws BusinessException {
        throw new UnsupportedOperationException("ColWorkflowManageHandler.transStepStop");
    }

    @Override
    public String getMyManagerTemplateCount() throws BusinessException {
        throw new UnsupportedOperationException("ColWorkflowManageHandler.getMyManagerTemplateCount");
    }
}
