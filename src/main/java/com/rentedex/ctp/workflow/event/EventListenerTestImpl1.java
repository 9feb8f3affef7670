/*
 * A synchronous listener for the "collaboration" module whose overridden handlers return constants
 * without touching the context; it sits in the same listener list as EventListenerTestImpl.
 */
package com.rentedex.ctp.workflow.event;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.List;

import org.apache.commons.logging.Log;

public class EventListenerTestImpl1 extends AbstractEventListener {
    private static Log log = CtpLogFactory.getLog(EventListenerTestImpl1.class);

    public EventListenerTestImpl1() {
        super.setIsAsynchronous(false);
    }
    @Override
    public String getModuleName() {
        return "collaboration";
    }


    @Override
    public boolean onActivityStarted(EventDataContext context) {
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
        // fireAppModule ignores this false result: it neither stops later listeners nor changes
        // the outcome.
        return false;
    }
}
