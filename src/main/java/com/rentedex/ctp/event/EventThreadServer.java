/*
 * Worker to which CTPThreadServer hands requests. Each request must be a FireEventThread, whose
 * listener is then called with its event; init and destroy do nothing.
 */
package com.rentedex.ctp.event;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.thread.CTPThreadServer;
import com.rentedex.ctp.thread.monitor.ThreadMonitor;
import com.rentedex.ctp.thread.trace.RuntimeData;

import org.apache.commons.logging.Log;

public class EventThreadServer extends CTPThreadServer {
	private static final Log LOGGER = CtpLogFactory.getLog(EventThreadServer.class);
	public EventThreadServer(Integer count) {
	        super(count);
    }

    @Override
    protected void init(Object parameter) throws Exception {

    }

    @Override
    protected void destroy() {

    }

    @Override
    protected void service(Object request) throws Exception{
        // A request of any other type fails here with ClassCastException. The task's run method is
        // not used; its listener is called directly.
        FireEventThread t = (FireEventThread)request;
        LOGGER.debug("事件[ "+t.getEvent().getClass().getCanonicalName()+" ]开始执行===>");
        RuntimeData r = ThreadMonitor.startMonitor("event_thread_server");
        r.setEventThread(true);
        r.setBeginTime(System.currentTimeMillis());
        r.setProcessObject(t);
        // For AnnotationReflectListener this one-argument form logs listener failures instead of
        // throwing them.
        t.getListener().handle(t.getEvent());
    }

}
