package com.rentedex.ctp.workflow.engine.listener;

import com.rentedex.ctp.workflow.event.BPMEvent;
import com.rentedex.ctp.workflow.event.EventDataContext;
import com.rentedex.ctp.workflow.event.RunEvent;
import com.rentedex.ctp.workflow.exception.BPMException;

import java.util.ArrayList;
import java.util.List;

import net.brirozo.bpm.definition.BPMActivity;
import net.brirozo.bpm.definition.BPMRentedexPolicy;
import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

/**
 * 引擎监听里发出事项事件：由运行上下文和新事项组成事件数据（EventDataContext），fireIt 时交给各模块的
 * 流程事件监听（RunEvent.fireAppModule）。
 */
public class ActionRunner {

    /**
     * 事项事件 eventId（如 17 事项分配）的事件数据；fireIt 为 false 时只组成不发出，由调用者留到以后发。
     */
    public static EventDataContext RunItemEvent(int eventId, WorkflowBpmContext context, WorkItem workitem,
                                                List<? extends WorkItem> workitems, boolean fireIt) throws BPMException {
        EventDataContext edCtx = new EventDataContext();
        edCtx.setCaseId(context.getCaseId() == null ? -1 : context.getCaseId());
        edCtx.setProcessId(context.getProcessId());
        edCtx.setAppName(context.getAppName());
        edCtx.setAppObject(context.getAppObject());
        edCtx.setBusinessData(context.getBusinessData());
        edCtx.setProcessTemplateId(context.getProcessTemplateId());
        edCtx.setStartUserId(context.getStartUserId());
        edCtx.setStartUserName(context.getStartUserName());
        edCtx.setStartAccountId(context.getStartAccountId());
        edCtx.setCurrentUserId(context.getCurrentUserId());
        edCtx.setCurrentUserName(context.getCurrentUserName());
        edCtx.setWorkItem(workitem);
        edCtx.setWorkitemLists(new ArrayList<WorkItem>(workitems));
        if (workitem != null) {
            edCtx.setNodeId(workitem.getActivityId());
            BPMActivity activity = context.getProcess() == null ? null : context.getProcess().getActivityById(workitem.getActivityId());
            if (activity != null) {
                edCtx.setNodeName(activity.getName());
                BPMRentedexPolicy policy = activity.getRentedexPolicy();
                if (policy != null) {
                    edCtx.setPolicyId(policy.getId());
                    edCtx.setProcessMode(policy.getProcessMode());
                    edCtx.setDealTerm(policy.getdealTerm());
                    edCtx.setDealTermType(policy.getDealTermType());
                    edCtx.setDealTermUserId(policy.getDealTermUserId());
                    edCtx.setRemindTerm(policy.getRemindTime());
                    edCtx.setFormApp(policy.getFormApp());
                    edCtx.setFormViewOperation(policy.getFormViewOperation());
                }
            }
        }
        if (fireIt) {
            RunEvent event = BPMEvent.createRunEvent(eventId, edCtx);
            if (event != null) {
                event.fireAppModule();
            }
        }
        return edCtx;
    }
}
