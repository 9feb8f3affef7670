package com.rentedex.apps.collaboration.api;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.rest.resources.RentedexBPMAppHandler;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.util.HashMap;
import java.util.Map;

import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

/**
 * The collaboration application's handler of the BPM REST calls (RentedexBPMManager, app "collaboration") that the
 * resource leaves to the application: stopping (终止) and repealing (撤销) the case of the member's open work item,
 * through the workflow API (the case runner tells the collaboration listener, which ends the affairs). The start,
 * finish, take back and step backs run in the workflow's inner API itself, which no handler method is asked for;
 * those abstract members refuse.
 */
public class ColBPMAppHandler extends RentedexBPMAppHandler {

    private static WorkflowApiManager wapi() {
        return (WorkflowApiManager) AppContext.getBean("wapi");
    }

    @Override
    public ApplicationCategoryEnum getApp() {
        return ApplicationCategoryEnum.collaboration;
    }

    /** the context of the current member's act on his open work item (refused when it is not his or not open) */
    private static WorkflowBpmContext context(Map<String, Object> appdata) throws BusinessException {
        String id = ParamUtil.getString(appdata, BPM_REQUEST_WORKITEMID);
        WorkItem item = id == null || !id.matches("-?\\d+") ? null : wapi().getWorkItemById(ApplicationCategoryEnum.collaboration.name(), Long.parseLong(id));
        String member = String.valueOf(AppContext.currentUserId());
        if (item == null || !member.equals(item.getPerformer()) || (item.getState() != 7 && item.getState() != 41 && item.getState() != 6)) {
            throw new BusinessException("work item " + id + " is no open work item of the member");
        }
        WorkflowBpmContext ctx = new WorkflowBpmContext();
        ctx.setAppName(ApplicationCategoryEnum.collaboration.name());
        ctx.setCurrentWorkitemId(item.getId());
        ctx.setCaseId(item.getCaseId());
        ctx.setProcessId(item.getProcessId());
        ctx.setCurrentUserId(member);
        ctx.setCurrentUserName(AppContext.getCurrentUser().getName());
        return ctx;
    }

    private static Map<String, String> done() {
        Map<String, String> result = new HashMap<String, String>();
        result.put(BPM_RESPONSE_STATUS, BPM_RESPONSE_SUCCESS);
        return result;
    }

    @Override
    public Map<String, String> transStepStop(Map<String, Object> appdata) throws BusinessException {
        wapi().stopCase(context(appdata));
        return done();
    }

    @Override
    public Map<String, String> transRepeal(Map<String, Object> appdata) throws BusinessException {
        wapi().cancelCase(context(appdata));
        return done();
    }

    @Override
    public Map<String, String> preStartProcess(Map<String, Object> appdata) throws BusinessException {
        throw new UnsupportedOperationException("ColBPMAppHandler.preStartProcess");
    }

    @Override
    public Map<String, String> startProcess(Map<String, Object> appdata) throws BusinessException {
        throw new UnsupportedOperationException("ColBPMAppHandler.startProcess");
    }

    @Override
    public String[] transTackBack(Map<String, Object> appdata) throws BusinessException {
        throw new UnsupportedOperationException("ColBPMAppHandler.transTackBack");
    }

    @Override
    public String[] transStepBack(Map<String, Object> appdata) throws BusinessException {
        throw new UnsupportedOperationException("ColBPMAppHandler.transStepBack");
    }

    @Override
    public String[] transSpecifyBack(Map<String, Object> appdata, String currentWorkitemId, String backToNodeId) throws BusinessException {
        throw new UnsupportedOperationException("ColBPMAppHandler.transSpecifyBack");
    }
}
