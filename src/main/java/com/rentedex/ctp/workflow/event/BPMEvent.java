/*
 * Builds workflow run events. Each constructor stores an event id, its source and either one data
 * context or a list of contexts, and looks the display name up in Event's name table. The static
 * factories map an id to its fixed source and return a RunEvent, or null for any id they do not
 * list, so callers must check the result before firing it.
 */
package com.rentedex.ctp.workflow.event;

import java.util.List;

public class BPMEvent extends Event {
    /**
     * Leaves contextList null, so RunEvent.fireAppModule takes the app name from this context.
     */
    public BPMEvent(int id, int source, EventDataContext context) {
        this.id = id;
        // getEventName returns null for ids past the name table, so ids such as
        // WORKITEM_DONE_TO_READY (25) or WORKITEM_WAIT_TO_41 (41) carry a null name.
        this.name = getEventName(id);
        this.source = source;
        this.context = context;
    }


    /**
     * Leaves context null, so RunEvent reads the app name from the first list entry; an empty list
     * then fails when the event is fired.
     */
    public BPMEvent(int id, int source, List<EventDataContext> edCtxList) {
        this.id = id;
        this.name = getEventName(id);
        this.source = source;
        this.contextList = edCtxList;
    }


    public static RunEvent createRunEvent(int eventId, EventDataContext edCtx) {
        switch (eventId) {
            case ACTIVITY_STARTED:
                return new RunEvent(ACTIVITY_STARTED, SOURCE_ACTIVITY, edCtx);
            case ACTIVITY_FINISHED:
                return new RunEvent(ACTIVITY_FINISHED, SOURCE_ACTIVITY, edCtx);
            case ACTIVITY_CANCELED:
                return new RunEvent(ACTIVITY_CANCELED, SOURCE_ACTIVITY, edCtx);
            case PROCESS_CANCELED:
                return new RunEvent(PROCESS_CANCELED, SOURCE_PROCESS, edCtx);
            case PROCESS_STARTED:
                return new RunEvent(PROCESS_STARTED, SOURCE_PROCESS, edCtx);
            case PROCESS_FINISHED:
                return new RunEvent(PROCESS_FINISHED, SOURCE_PROCESS, edCtx);
            case WORKITEM_FINISHED:
                return new RunEvent(WORKITEM_FINISHED, SOURCE_WORKITEM, edCtx);
            case WORKITEM_CANCELED:
                return new RunEvent(WORKITEM_CANCELED, SOURCE_WORKITEM, edCtx);
            case WORKITEM_DONE_TO_READY:
                return new RunEvent(WORKITEM_DONE_TO_READY, SOURCE_WORKITEM, edCtx);
            case WORKITEM_READY_TO_WAIT:
                return new RunEvent(WORKITEM_READY_TO_WAIT, SOURCE_WORKITEM, edCtx);
            case WORKITEM_WAIT_TO_READY:
                return new RunEvent(WORKITEM_WAIT_TO_READY, SOURCE_WORKITEM, edCtx);
            case WORKITEM_AWAKE_TO_READY:
                return new RunEvent(WORKITEM_AWAKE_TO_READY, SOURCE_WORKITEM, edCtx);
            case PROCESS_STOPPED:
                return new RunEvent(PROCESS_STOPPED, SOURCE_PROCESS, edCtx);
            // ACTIVITY_TACKBACK has the same value as WORKITEM_TAKEBACK (23), so it is tagged as a
            // work-item source, and RunEvent dispatches it to onWorkitemTakeBack.
            case ACTIVITY_TACKBACK:
                return new RunEvent(ACTIVITY_TACKBACK, SOURCE_WORKITEM, edCtx);
            case WORKITEM_STOP:
                return new RunEvent(WORKITEM_STOP, SOURCE_WORKITEM, edCtx);
            case WORKITEM_ASSIGNED:
                return new RunEvent(WORKITEM_ASSIGNED, SOURCE_WORKITEM, edCtx);
            case SUB_PROCESS_CANCELED:
                return new RunEvent(SUB_PROCESS_CANCELED, SOURCE_PROCESS, edCtx);
            case SUB_PROCESS_STARTED:
                return new RunEvent(SUB_PROCESS_STARTED, SOURCE_PROCESS, edCtx);
            case WORKITEM_WAIT_TO_41:
                return new RunEvent(WORKITEM_WAIT_TO_41, SOURCE_WORKITEM, edCtx);

            // Ids with no case, such as WORKITEM_ADDED (7) or ACTIVITY_STOP (18), end here with a
            // null result.
            default:
                break;
        }

        return null;
    }


    /**
     * Only WORKFLOW_WORKITEM_ASSIGNED (170) is built from a context list; any other id yields
     * null.
     */
    public static RunEvent createRunEvent(int eventId, List<EventDataContext> edCtxList) {
        switch (eventId) {
            case WORKFLOW_WORKITEM_ASSIGNED:
                return new RunEvent(WORKFLOW_WORKITEM_ASSIGNED, SOURCE_WORKITEM, edCtxList);
            default:
                break;
        }

        return null;
    }
}
