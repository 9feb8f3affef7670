/*
 * Batch variant of CTPThreadServer. It dispatches only while startFlag is on, which
 * ThreadPort.blockExecute sets. It polls every 10 ms. Once the port has no pending requests and
 * every worker permit is back, it calls the port's close, which wakes the caller waiting in block
 * and clears startFlag. Otherwise it takes and dispatches requests just as the parent loop does.
 */
package com.rentedex.ctp.thread;

import com.rentedex.ctp.common.log.CtpLogFactory;

import org.apache.commons.logging.Log;

public abstract class BlockThreadServer extends CTPThreadServer {
	private final static Log LOGGER = CtpLogFactory.getLog(BlockThreadServer.class);

	/**
	 * Worker count of this server, compared against the available permits.
	 */
	private int _count = 0;

	public BlockThreadServer(Integer count) {
		super(count);
		_count = count.intValue();
		// Starts idle, so requests queue up until blockExecute turns dispatching on.
		startFlag = false;
	}
	public void run() {
		LOGGER.info("启动线程[MThread Server]:" + getPortName() );
		ThreadManager.getInstance().register(getPortName(), getPort());
		ThreadRequest request = null;
		while (continueFlag) {
			try {
				Thread.sleep(10L);
			} catch (InterruptedException ie) {
				// nothing;
			}
			if (startFlag) {
				// Zero pending tasks together with all count permits free means every request was
				// taken and every worker has finished. For example, count 4 needs availablePermits
				// to be 4. Until then the loop keeps polling.
				if (getPort().getTask() == 0) {
					if (sem.availablePermits() != this._count)
						continue;
					getPort().close();
				}
				try {
					// One permit per worker caps concurrency at count. The worker releases it, or
					// the catch below does if dispatch fails.
					sem.acquire();
					request = getPort().getRequest();
					Object data = request.getData();
					if (data instanceof StopThreadServerMsg) {
						continueFlag = false;
						destroy();
						ThreadManager.getInstance().remove(getPortName());
						continue;
					}
					BlockThreadServer.Worker worker = new BlockThreadServer.Worker(data);
					new Thread(worker).start();
				}
				catch (Throwable ex) {
					sem.release();
					LOGGER.debug("进程间通信守护进程出现错误！", new Exception("调用JAVA服务时异常错误:" + ex));
				}
			}
		}
	}
}
