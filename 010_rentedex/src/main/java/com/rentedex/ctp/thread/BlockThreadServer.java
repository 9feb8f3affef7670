/*
 * Keeps a thread server idle until a blocking run is switched on, then feeds queued requests to
 * the shared pool under the inherited semaphore. Once nothing is queued and every permit is back,
 * it ends the run by closing the port, which wakes the caller waiting in blockExecute.
 */
package com.rentedex.ctp.thread;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.concurrent.ExecutorServiceFactory;

import org.apache.commons.logging.Log;

/**
 * 阻塞式的线程服务，只有开启阻塞执行后才处理请求
 *
 */
public abstract class BlockThreadServer extends CTPThreadServer {
   
	private static final Log LOGGER = CtpLogFactory.getLog(BlockThreadServer.class);
	
	/**
	 * The concurrency count passed to this server.
	 */
	private int _count;
	public BlockThreadServer(Integer count){
		super(count);
		// The full permit count is kept so run can tell when every worker has returned its permit.
		_count = count;
		//默认不启动
		startFlag = false;
	}
	public void run(){ 
		LOGGER.info("启动线程[MThread Server]:"+this.getPortName()); 
		ThreadManager.getInstance().register(this.getPortName(),this.getPort());
		ThreadRequest request = null;
		
		while(continueFlag){
			try {
				// A 10 ms pause keeps the loop from spinning while it is idle or waiting for
				// workers.
				Thread.sleep(10);
			} catch (InterruptedException e1) {}
			
			if(!startFlag){
				continue;
			}
			
			if(getPort().getTask() == 0){
				// With nothing queued, a worker that still holds a permit keeps the run open; for
				// example, with count 4 and 3 permits free, the loop keeps polling, and once 4 are
				// free the run is closed.
				if(sem.availablePermits() != _count){
					continue;
				}else{
					startFlag = false;
					getPort().close();
					continue;
				}
			}

			try {				
				sem.acquire();
				request = getPort().getRequest();				 
				Object data = request.getData();				
				
				if(data instanceof StopThreadServerMsg){
					continueFlag = false;
					destroy();
					ThreadManager.getInstance().remove(this.getPortName());
					// A stop taken during a blocking run also releases the caller waiting in blockExecute.
					getPort().close();
					continue;
				}
				Worker worker = new Worker(data);
				ExecutorServiceFactory.getDefaultThreadPool().submit(worker);  
				
			} catch (Throwable ex) {
				// No worker was submitted to return the permit taken above, so it is released
				// here.
				sem.release();
				LOGGER.debug("进程间通信守护进程出现错误！", new Exception("调用JAVA服务时异常错误:"+ex));
			} 
        }
		
	}
}
