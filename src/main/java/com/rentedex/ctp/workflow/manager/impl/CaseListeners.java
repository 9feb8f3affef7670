package com.rentedex.ctp.workflow.manager.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.engine.listener.ActionRunner;
import com.rentedex.ctp.workflow.engine.listener.ExecuteListener;
import com.rentedex.ctp.workflow.event.BPMEvent;
import com.rentedex.ctp.workflow.event.Event;
import com.rentedex.ctp.workflow.event.EventDataContext;
import com.rentedex.ctp.workflow.event.WorkflowEventExecute;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.po.WorkitemDAO;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

/**
 * What the CaseRunner hands on at its moments, as the engine did: the engine listeners (the ExecuteListener beans, as
 * superNodeDispatcher, which makes a super node's work items and its control and task itself, and refuses to let it
 * finish while it waits), the app modules' events (ActionRunner.RunItemEvent: 17 work items assigned, 8 finished, 9
 * cancelled, 23 taken back, 25 stepped back to, 4 case finished, 24 stopped, 5 repealed; 170 the step's work items together) and the process property events (WorkflowEventExecute:
 * Start, FinishWorkitem, StepBack, TakeBack, Stop, Cancel, ProcessFinished); 30 a sub-process recorded, to send. The context carries the process, the case, its starter and the node.
 */
final class CaseListeners {

    private final WorkflowBpmContext ctx;
    /** the work items made ready in this step, one context a node */
    private final List<EventDataContext> assigned = new ArrayList<EventDataContext>();

    CaseListeners(WorkflowBpmContext ctx, BPMProcess process, BPMCase theCase) {
        this.ctx = ctx;
        ctx.setProcess(process);
        ctx.setProcessId(process.getId());
        ctx.setTheCase(theCase);
        ctx.setCaseId(theCase.getId());
        ctx.setStartUserId(theCase.getStartUser());
        // the case keeps the app that sent it, whose module hears its moments when the act names none
        if (Strings.isNotBlank(ctx.getAppName()) && theCase.getData("appName") == null) {
            theCase.putDataMap("appName", ctx.getAppName());
        } else if (Strings.isBlank(ctx.getAppName()) && theCase.getData("appName") != null) {
            ctx.setAppName(String.valueOf(theCase.getData("appName")));
        }
        // and its template, whose nodes' sub-process settings are read when a node finishes
        if (Strings.isNotBlank(ctx.getProcessTemplateId()) && theCase.getData("processTemplateId") == null) {
            theCase.putDataMap("processTemplateId", ctx.getProcessTemplateId());
        } else if (Strings.isBlank(ctx.getProcessTemplateId()) && theCase.getData("processTemplateId") != null) {
            ctx.setProcessTemplateId(String.valueOf(theCase.getData("processTemplateId")));
        }
    }

    private static Iterable<ExecuteListener> listeners() {
        return AppContext.getBeansOfType(ExecuteListener.class).values();
    }

    /** the node is ready (with its work items, unless a listener makes them: a super node) */
    void ready(BPMAbstractNode node, List<WorkitemDAO> items) throws BPMException {
        ctx.setActivateNode(node);
        if (items != null) {
            assigned.add(ActionRunner.RunItemEvent(Event.WORKITEM_ASSIGNED, ctx, items.get(0), items, false));
        }
        for (ExecuteListener l : listeners()) {
            l.onActivityReady(CaseRunner.DOMAIN, ctx, false);
        }
    }

    /** before the work item of the node is finished; the node finishes too when done (a listener may refuse) */
    void finishing(BPMAbstractNode node, boolean done) throws BPMException {
        ctx.setActivateNode(node);
        ctx.setCurrentActivityId(node.getId());
        if (done) {
            for (ExecuteListener l : listeners()) {
                l.onActivityFinished(CaseRunner.DOMAIN, ctx);
            }
        }
        WorkflowEventExecute.execute("FinishWorkitem", ctx);
    }

    /**
     * the step's work items to the modules once the case is saved: each node's (17), then all as one assignment (170),
     * from which the simulation goes on
     */
    void assigned() throws BPMException {
        if (!assigned.isEmpty()) {
            for (EventDataContext node : assigned) {
                BPMEvent.createRunEvent(Event.WORKITEM_ASSIGNED, node).fireAppModule();
            }
            BPMEvent.createRunEvent(Event.WORKFLOW_WORKITEM_ASSIGNED, new ArrayList<EventDataContext>(assigned)).fireAppModule();
            assigned.clear();
        }
    }

    /** a work item's event to the modules: finished, cancelled, taken back, stepped back to (done to ready), handed on */
    void item(int event, WorkItem item) throws BPMException {
        ActionRunner.RunItemEvent(event, ctx, item, Collections.singletonList(item), true);
    }

    /** a sub-process of the finished node is recorded (its running row): the module sends its new flow (30) */
    void subProcessStarted(BPMAbstractNode node, long runningId) throws BPMException {
        EventDataContext edCtx = ActionRunner.RunItemEvent(Event.SUB_PROCESS_STARTED, ctx, null, Collections.<WorkitemDAO>emptyList(), false);
        edCtx.setNodeId(node.getId());
        edCtx.setNodeName(node.getName());
        edCtx.setSubProcessRunningId(runningId);
        BPMEvent.createRunEvent(Event.SUB_PROCESS_STARTED, edCtx).fireAppModule();
    }

    void takenBack() throws BPMException {
        for (ExecuteListener l : listeners()) {
            l.onActivityTackBack(CaseRunner.DOMAIN, ctx);
        }
        WorkflowEventExecute.execute("TakeBack", ctx);
    }

    /** a process property event of the case: Start, StepBack, Cancel */
    void event(String event) {
        WorkflowEventExecute.execute(event, ctx);
    }

    /** the case finished (3) or was stopped (6) */
    void ended(int state) throws BPMException {
        for (ExecuteListener l : listeners()) {
            if (state == 3) {
                l.onCaseFinish(CaseRunner.DOMAIN, ctx);
            } else {
                l.onCaseStop(CaseRunner.DOMAIN, ctx);
            }
        }
        ActionRunner.RunItemEvent(state == 3 ? Event.PROCESS_FINISHED : Event.PROCESS_STOPPED, ctx, null, Collections.<WorkitemDAO>emptyList(), true);
        WorkflowEventExecute.execute(state == 3 ? "ProcessFinished" : "Stop", ctx);
    }

    /** the case is repealed: the listeners cancel its super nodes */
    void cancelled() throws BPMException {
        for (ExecuteListener l : listeners()) {
            l.onCaseCancel(CaseRunner.DOMAIN, ctx, true);
        }
        ActionRunner.RunItemEvent(Event.PROCESS_CANCELED, ctx, null, Collections.<WorkitemDAO>emptyList(), true);
        WorkflowEventExecute.execute("Cancel", ctx);
    }
}
