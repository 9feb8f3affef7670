/*
 * Server loop that takes requests from its port and runs each one on a new thread. A fair
 * semaphore limits how many workers run at once to count. The loop first registers its port under
 * its name. For each request it acquires a permit and hands the data to a Worker, which resets
 * thread values, runs init with the parameter, then service, and releases the permit. A
 * StopThreadServerMsg ends the loop, calls destroy and removes the registration.
 */
package com.rentedex.ctp.thread;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.thread.monitor.ThreadMonitor;

import java.util.concurrent.Semaphore;

import org.apache.commons.logging.Log;

public abstract class CTPThreadServer extends ThreadServer {
	private final static Log LOGGER = CtpLogFactory.getLog(CTPThreadServer.class);

	/**
	 * Fair semaphore with count permits, one held per running worker. With count 5, five service
	 * calls can run at once, and the loop waits here before taking a sixth request.
	 */
	public Semaphore sem = null;

	public CTPThreadServer(Integer count) {
		sem = new Semaphore(count.intValue(), true);
	}

	public void run() {
		LOGGER.info("启动线程[MThread Server]:" + getPortName() );
		ThreadManager.getInstance().register(getPortName(), getPort());
		ThreadRequest request = null;
		while (continueFlag) {
			try {
				// The permit is taken before waiting for a request, so the stop message also uses
				// one. The catch returns it when getRequest or the thread start fails.
				sem.acquire();
				request = getPort().getRequest();
				Object data = request.getData();
				if (data instanceof StopThreadServerMsg) {
					continueFlag = false;
					destroy();
					ThreadManager.getInstance().remove(getPortName());
					continue;
				}
				Worker worker = new Worker(data);
				new Thread(worker).start();
			}
			catch (Throwable ex) {
				sem.release();
				LOGGER.debug("进程间通信守护进程出现错误！", new Exception("调用JAVA服务时异常错误:" + ex));
			}
		}
	}

	protected class Worker implements Runnable {
		Object request = null;
		protected Worker(Object request) {
			this.request = request;
		}
		public void run() {
			try {
				ThreadValue.clear();
				// The server's threadID field is overwritten by every worker that starts.
				CTPThreadServer.this.threadID = ThreadValue.getThreadId();

				CTPThreadServer.this.init(CTPThreadServer.this.getParameter());
			}
			catch (Throwable e) {
				// If init fails, the permit is returned here and service is skipped.
				try {
					CTPThreadServer.this.sem.release();
				}
				catch (Throwable e1) {
				}
				LOGGER.error("初始化线程变量时错误", e);
				return;
			}

			try {
				CTPThreadServer.this.service(request);
			}
			catch (Exception e) {
			}
			catch (Throwable e) {
				throw e;
			}
			finally {
				try {
					CTPThreadServer.this.sem.release();
				}
				catch (Throwable e1) {
				}
			}
			// Reached only when service returned normally or threw an Exception.
			ThreadMonitor.stopMonitor();
		}
	}
}
