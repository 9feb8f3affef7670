/*
 * Delivers an event to listeners. fireAppModule takes the app name from the event's context, then
 * runs the listeners under "ctp_common_workflow_listener" and then those under that app name. Each
 * listener runs either on a new RunEventThread or directly through fireIt, which maps the event id
 * to a listener callback. Return values are discarded, and failures on the calling thread are
 * wrapped in BPMException.
 */
package com.rentedex.ctp.workflow.event;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.workflow.exception.BPMException;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class RunEvent extends BPMEvent {
    private static Log log = CtpLogFactory.getLog(RunEvent.class);

    public RunEvent(int id, int source, EventDataContext context) {
        super(id, source, context);
    }


    public RunEvent(int id, int source, List<EventDataContext> edCtxList) {
        super(id, source, edCtxList);
    }

    @Override
    public String toString() {
        // name is null for ids beyond the name table and then prints as "name:null".
        return "id:" + id + " source:" + source + " name:" + name;
    }


    public boolean fireAppModule() throws BPMException {
        Map<String, List<IWorkflowEventListener>> eventListenerMap = EventListenerManager.getEventListenerMap();

        log.debug("eventListenerMap:=" + eventListenerMap);
        try {
            String appName = "collaboration";
            if(null != this.getContext()) {
                appName = getContext().getAppName();
            } else {
                // Reached when the single context is null; a null or empty list throws here, and
                // the error surfaces as a BPMException.
                appName = this.getContextList().get(0).getAppName();
            }

            //ctp_common_workflow_listener的监听器先于本模块的监听器执行
            List<IWorkflowEventListener> ctp_common_listners = eventListenerMap.get("ctp_common_workflow_listener");
            if(null != ctp_common_listners) {
                for (IWorkflowEventListener abstractEventListener : ctp_common_listners) {
                    if (abstractEventListener.isAsynchronous()) {
                        fireItThread(abstractEventListener);
                    } else {
                        fireIt(abstractEventListener);
                    }
                }
            }


            // If appName is itself "ctp_common_workflow_listener", the same listeners run a second
            // time here.
            List<IWorkflowEventListener> listenerList = eventListenerMap.get(appName);
            if(null != listenerList) {
                for (IWorkflowEventListener abstractEventListener : listenerList) {
                    if (abstractEventListener.isAsynchronous()) {    //异步执行
                        fireItThread(abstractEventListener);
                    } else {
                        // The boolean result is unused; an exception from a synchronous listener
                        // skips every remaining listener.
                        fireIt(abstractEventListener);
                    }
                }
            }
        } catch (Throwable e) {
            // Catching Throwable wraps errors and runtime exceptions alike, so callers see only
            // BPMException.
            log.error(e.getMessage(), e);
            throw new BPMException(e);
        }

        return true;
    }


    /**
     * 开新线程
     * @param listener
     */
    private void fireItThread(IWorkflowEventListener listener) {
        try {
            log.info("a new thread started:" + listener);
            RunEventThread t = new RunEventThread(listener, this.getId(), context, contextList);
            t.start();
            log.info("a new thread started:" + listener);
        } catch (Throwable e) {
            // A failure to create or start the thread is logged and swallowed, so the remaining
            // listeners still run.
            log.warn(e.getMessage(), e);
        }
    }


    private boolean fireIt(IWorkflowEventListener abstractEventListener) {
        switch (this.getId()) {
            case Event.ACTIVITY_STARTED:
                return abstractEventListener.onActivityStarted(this.getContext());
            case Event.ACTIVITY_FINISHED:
                return abstractEventListener.onActivityFinished(this.getContext());
            case Event.ACTIVITY_CANCELED:
                return abstractEventListener.onActivityCanceled(this.getContext());
            case Event.PROCESS_CANCELED:
                return abstractEventListener.onProcessCanceled(this.getContext());
            case Event.PROCESS_STARTED:
                return abstractEventListener.onProcessStarted(this.getContext());
            case Event.PROCESS_FINISHED:
                return abstractEventListener.onProcessFinished(this.getContext());
            case Event.WORKITEM_FINISHED:
                return abstractEventListener.onWorkitemFinished(this.getContext());
            case Event.WORKITEM_CANCELED:
                return abstractEventListener.onWorkitemCanceled(this.getContext());
            case Event.WORKITEM_ASSIGNED:
                return abstractEventListener.onWorkitemAssigned(this.getContext());
            case Event.WORKITEM_STOP:
                return abstractEventListener.onWorkitemStoped(this.getContext());
            // Also serves ACTIVITY_TACKBACK, which has the same value, 23.
            case Event.WORKITEM_TAKEBACK:
                return abstractEventListener.onWorkitemTakeBack(this.getContext());
            case Event.PROCESS_STOPPED:
                return abstractEventListener.onProcessStopped(this.getContext());
            case Event.WORKITEM_DONE_TO_READY:
                return abstractEventListener.onWorkitemDoneToReady(this.getContext());
            case Event.WORKITEM_READY_TO_WAIT:
                return abstractEventListener.onWorkitemReadyToWait(this.getContext());
            case Event.WORKITEM_WAIT_TO_READY:
                return abstractEventListener.onWorkitemWaitToReady(this.getContext());
            case Event.WORKITEM_AWAKE_TO_READY:
                return abstractEventListener.onWorkitemAwakeToReady(this.getContext());
            case Event.WORKITEM_WAIT_TO_41:
                return abstractEventListener.onWorkitemWaitToLastTimeStatus(this.getContext());
            // The only case that passes the context list; all the others pass the single context,
            // which is null for events built from a list.
            case Event.WORKFLOW_WORKITEM_ASSIGNED:
                return abstractEventListener.onWorkflowAssigned(this.getContextList());
            case Event.SUB_PROCESS_STARTED:
                return abstractEventListener.onSubProcessStarted(this.getContext());
            case Event.SUB_PROCESS_CANCELED:
                return abstractEventListener.onSubProcessCanceled(this.getContext());
            // Ids without a case, such as WORKITEM_ADDED (7) or ACTIVITY_STOP (18), call no
            // listener and return false.
            default:
                return false;
        }

    }
}
