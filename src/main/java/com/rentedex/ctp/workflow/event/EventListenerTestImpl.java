/*
 * A synchronous listener for the "collaboration" module. Its activity-started handler writes a
 * fixed value into the context's business data, and its other overridden handlers return
 * constants.
 */
package com.rentedex.ctp.workflow.event;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.List;

import org.apache.commons.logging.Log;

public class EventListenerTestImpl extends AbstractEventListener {
    private static Log log = CtpLogFactory.getLog(EventListenerTestImpl.class);

    public EventListenerTestImpl() {
        super.setIsAsynchronous(false);
    }
    @Override
    public String getModuleName() {
        return "collaboration";
    }

    @Override
    public boolean onActivityStarted(EventDataContext context) {
        // Stores the value under CTP_AFFAIR_DATA in the same context object that later synchronous
        // listeners receive for this event.
        context.setBusinessData("CTP_AFFAIR_DATA", "12343");
        return true;
    }

    @Override
    public boolean onWorkitemWaitToLastTimeStatus(EventDataContext context) {
        return true;
    }

    @Override
    public boolean onSubProcessCanceled(EventDataContext context) {
        return true;
    }

    @Override
    public boolean onWorkflowAssigned(List<EventDataContext> contextList) {
        return false;
    }
}
