/*
 * Single-thread service. Each doService call sleeps three seconds, then fetches the event threads
 * from ThreadMonitor and logs their count. For each entry whose action code is
 * event_thread_server, it logs the trace info, the fired event's class, the thread id and the
 * elapsed milliseconds.
 */
package com.rentedex.ctp.event;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.thread.monitor.ThreadMonitor;
import com.rentedex.ctp.thread.single.SingleThread;
import com.rentedex.ctp.thread.trace.RuntimeData;

import org.apache.commons.logging.Log;

/**
 * <p>
 * Title: 事件监控
 * </p>
 */
public class EventMonitor extends SingleThread {
	private static final Log LOGGER = CtpLogFactory.getLog(EventMonitor.class);

	private static final long serialVersionUID = 6569791303821003442L;

	@Override
	protected void init() {

	}

	@Override
	public String getDescription() {
		return "事件监控守护";
	}

	@Override
	protected void doService() throws InterruptedException {
		// The sleep comes before the check on every call, even when no event threads are running.
		Thread.sleep(3000L);
		RuntimeData[] list = ThreadMonitor.getEventThreadList();
		if(list == null || list.length == 0)
			return;
		LOGGER.info("--当前并发运行事件数：" + list.length + ";--");
		for(RuntimeData d : list){
			// Entries with other action codes count toward the total but are not detailed.
			if(d.getActionCode()!=null && d.getActionCode().compareTo("event_thread_server") == 0){
				LOGGER.info("动作："+d.getActionCode());
				LOGGER.info("触发信息："+d.getTraceInfo());
				// The cast expects each matching entry's process object to be a FireEventThread.
				LOGGER.info("调用信息："+	((FireEventThread)d.getProcessObject()).getEvent().getClass().getCanonicalName());
				LOGGER.info("线程号："+d.getThreadId());
				// Elapsed time is now minus the start time; for example, a start at 1000 and a
				// current time of 4500 log 3500.
				LOGGER.info("当前耗时："+	(System.currentTimeMillis()-d.getBeginTime()));
			}
		}
	}

}
