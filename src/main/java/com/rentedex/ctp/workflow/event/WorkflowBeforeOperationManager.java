/*
 * Caches every WorkFlowBeforeOperationEvent bean when init runs and hands callers a fresh list of
 * them.
 */
package com.rentedex.ctp.workflow.event;

import com.rentedex.ctp.common.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class WorkflowBeforeOperationManager {
    private static final Logger LOGGER =Logger.getLogger(WorkflowBeforeOperationManager.class);
    private static Map<String, WorkFlowBeforeOperationEvent> beforeOperationEventMap =null;
    public static void init() {
        beforeOperationEventMap=AppContext.getBeansOfType(WorkFlowBeforeOperationEvent.class);
    }

    /**
     * Returns an empty list before init or when no beans exist. Otherwise the list follows the
     * map's value order, and since each call builds a new list, changing it leaves the cached map
     * untouched.
     */
    public static List<WorkFlowBeforeOperationEvent> getBeforeOperationEvents() {
        List<WorkFlowBeforeOperationEvent> workFlowBeforeOperationEvents=new ArrayList<WorkFlowBeforeOperationEvent>();
        if(beforeOperationEventMap != null && !beforeOperationEventMap.isEmpty()) {
            for (WorkFlowBeforeOperationEvent workFlowBeforeOperationEvent : beforeOperationEventMap.values()) {
                workFlowBeforeOperationEvents.add(workFlowBeforeOperationEvent);
            }
        }
        return workFlowBeforeOperationEvents;
    }
}
