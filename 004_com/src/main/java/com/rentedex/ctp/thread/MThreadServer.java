/*
 * Runs requests concurrently. The loop takes a semaphore permit before each blocking getRequest,
 * so at most count workers run at once, and each Worker returns its permit when it ends. A
 * StopThreadServerMsg ends the loop, runs finit and unregisters the port. Each worker renews its
 * thread values and calls init before doService.
 */
package com.rentedex.ctp.thread;

import com.rentedex.ctp.thread.monitor.ThreadMonitor;

import common.Logger;

import java.util.concurrent.Semaphore;

/**
 * 异步线程服务方式处理器
 *
 */
public abstract class MThreadServer extends ThreadServer {
	private final static Logger LOGGER = Logger.getLogger(MThreadServer.class);
	public Semaphore sem = null;
	
	public MThreadServer(Integer count) {
		// The semaphore is fair and sized by count. BlockThreadServer compares availablePermits
		// with the same count to tell when every worker has finished.
		this.sem = new Semaphore(count, true);
	}

	
	/**
	 * 启动一个线程，并启动线程服务，此方法将循环执行，并不断监听request数据包。
	 */
	public void run() {
		LOGGER.info("启动线程[MThread Server]:" + this.getPortName());
		ThreadManager.getInstance().register(this.getPortName(), this.getPort());

		ThreadRequest request = null;
		while (this.continueFlag) {
			try {
				sem.acquire();
				request = this.getPort().getRequest();
				Object data = request.getData();
				if (data instanceof StopThreadServerMsg) {
					this.continueFlag = false;
					this.finit();
					ThreadManager.getInstance().remove(this.getPortName());
					continue;
				}
				Worker worker = new Worker(data);
				Thread t = new Thread(worker);
				t.start();
			} catch (Throwable ex) {
				sem.release();
				LOGGER.debug("进程间通信守护进程出现错误！", new Exception("调用JAVA服务时异常错误:" + ex));
			}
		}
	}
	
	protected class Worker implements Runnable	{
		Object request = null;
		
		protected Worker(Object request) {
			this.request = request;
		}
		
		@Override
		public void run() {
			try {  
				ThreadValue.clear();
				threadID = ThreadValue.getThreadId();
				init(getParameter());
			} catch (Throwable e) {
				try {
					sem.release();
				} catch (Throwable a) {
				}
				LOGGER.error("初始化线程变量时错误",e);
				return;
			}
			
			// An Exception from doService is swallowed and falls through to the single release
			// below. Any other Throwable releases the permit and is rethrown.
			try {
				doService(request);
			} catch (Exception e) {
			} catch (Throwable e) {
				// 非 Exception 的错误：释放许可后继续抛出
				try {
					sem.release();
				} catch (Throwable a) {
				}
				throw e;
			}
			try {
				sem.release();
			} catch (Throwable a) {
			}
			ThreadMonitor.stopMonitor();
		}
		
	}
}
