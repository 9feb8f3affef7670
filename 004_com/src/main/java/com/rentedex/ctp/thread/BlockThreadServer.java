/*
 * Polls every 10 ms and dispatches requests only while the start flag is set, giving each one its
 * own worker thread under the inherited semaphore. Once no task is pending and all permits are
 * back, it closes the port's blocking run.
 */
package com.rentedex.ctp.thread;

import common.Logger;

public abstract class BlockThreadServer extends MThreadServer {
	private final static Logger LOGGER = Logger.getLogger(BlockThreadServer.class);
	private int _count;
	
	public BlockThreadServer(Integer count) {
		super(count);
		_count = count;
		// Starts idle. ThreadPort.blockExecute sets the flag to true and close sets it back to
		// false.
		this.startFlag = false;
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
				Thread.sleep(10);
			} catch (InterruptedException e1) {
			}
			
			if (this.startFlag) {
				if(this.getPort().getTask() == 0) {
					// Fewer available permits than the constructor count means workers are still
					// running, so the loop waits for them before closing.
					if(sem.availablePermits() != _count) {
						continue;
					}
					else {
						this.getPort().close();
					}
				}
				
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
	}
	
}
