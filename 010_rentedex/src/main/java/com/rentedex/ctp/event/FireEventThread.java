/*
 * Runs one event through one listener as a pool task and reports on it. Start and end are logged
 * together with EventDispatcher.eventCount. A failure is recorded to the event monitor as
 * executeError and logged. Handling slower than EventDispatcher.asyncTimeLimit is warned on the
 * performance log. The thread context flag is set before the listener runs, and the whole thread
 * context is cleared in finally whatever the outcome.
 */
package com.rentedex.ctp.event;

import com.google.common.base.Joiner;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.event.monitor.EventMonitorItemEnum;
import com.rentedex.ctp.event.monitor.EventMonitorItemUtils;

import java.util.Date;

import org.apache.commons.logging.Log;

public class FireEventThread implements Runnable {
    private static final Log logger              = CtpLogFactory.getLog(FireEventThread.class);
    private static final Log performanceLogger   = CtpLogFactory.getLog("performance");

    private Event            event;
    private Listener         listener;

    /**
     * @return the event
     */
    public Event getEvent() {
        return this.event;
    }

    /**
     * @return the listener
     */
    public Listener getListener() {
        return this.listener;
    }

    /**
     * With this constructor the listener stays null, but run calls listener.handle, so the
     * two-argument form is what run needs.
     */
    public FireEventThread(Event e) {
        this.event = e;
    }
    public FireEventThread(Event e, Listener listener) {
        this(e);
        this.listener = listener;
    }

    @Override
    public void run() {
        // Drops the restartEvent monitor entry keyed by this event's uuid before any work starts.
        EventMonitorItemUtils.restartEvent.invalidate(event.getUuid());
        long startTime = System.currentTimeMillis();
        final Date startDate = new Date();
        try {
        	EventMonitorItemUtils.endPie();
        	AppContext.putThreadContext("_CONSTANTS_ASYNC_CLEAN_FLAG_", true);
            // The dispatcher counter is decremented exactly once, here as the task starts; the end
            // message only reads it.
            debug("async event start, [listener=", listener, "], [event=", event, "], eventCount: ",
                    EventDispatcher.eventCount.decrementAndGet());
            listener.handle(this.event);
            debug("async event end, [listener=", listener, "], [event=", event, "], eventCount: ",
                    EventDispatcher.eventCount.get());
        } catch (Exception e) {
        	EventMonitorItemUtils.eventCommon(event, EventMonitorItemEnum.executeError, listener, startDate);
            logger.error("FireEventThread has a error", e);
        } finally {
            // Measured in finally so failed runs are timed too, e.g. with a limit of 3000 a 3500
            // ms run logs a SlowAsyncEventListener warning.
            long times = System.currentTimeMillis() - startTime;
            if(times > EventDispatcher.asyncTimeLimit) {
            	performanceLogger.warn("SlowAsyncEventListener, times : " + times + "ms, listenerInfo : " + this.listener + ", eventInfo : " + this.event.toString());
            }
            AppContext.clearThreadContext();
            EventMonitorItemUtils.longTime(event, listener);
        }
    }

    /**
     * Joins the parts with no separator, e.g. ("count: ", 3) gives "count: 3", and writes at info
     * level despite the name.
     */
    private void debug(final Object... msg) {
        logger.info(Joiner.on("").join(msg));
    }
}
