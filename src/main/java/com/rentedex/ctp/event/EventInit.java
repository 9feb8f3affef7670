/*
 * Startup task that starts the server named event_thread_server, backed by EventThreadServer,
 * through ThreadManager.
 */
package com.rentedex.ctp.event;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.startup.StartupTask;
import com.rentedex.ctp.thread.ThreadManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EventInit implements StartupTask {
	private static final Log LOG = LogFactory.getLog(EventInit.class);

	/**
	 * 启动事件处理线程
	 * 
	 * @throws BusinessException
	 */
	public void run() throws BusinessException {
		try {
			ThreadManager.startServer("event_thread_server", EventThreadServer.class, null, "事件进程服务", 50);
		} catch (Exception e) {
			LOG.error(e.getLocalizedMessage(), e);
		}
	}

}
