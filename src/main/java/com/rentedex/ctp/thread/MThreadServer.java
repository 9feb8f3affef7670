/*
 * Serves requests from a port, starting a new thread per request, with a fair semaphore capping
 * how many run at once. The loop takes a permit before reading each request and the Worker returns
 * it once init or service ends, by success or failure. A StopThreadServerMsg ends the loop, calls
 * destroy and deregisters the port.
 */
package com.rentedex.ctp.thread;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.thread.monitor.ThreadMonitor;

import java.util.concurrent.Semaphore;

import org.apache.commons.logging.Log;

/**
 * 多线程服务：每个请求在独立线程中处理，用信号量限制同时处理的请求数
 */
public abstract class MThreadServer extends ThreadServer 
{
	private static final Log LOGGER = CtpLogFactory.getLog(MThreadServer.class);
	
	public Semaphore sem = null;

	/**
	 * @param count 同时处理的最大请求数
	 */
	public MThreadServer(Integer count) 
	{
		// Fair mode grants permits in arrival order; count must not be null, since unboxing it
		// would throw.
		this.sem = new Semaphore(count, true);	
	}

    protected class Worker implements Runnable{

        
        Object request = null;
        
        protected Worker(Object request) {
            super();
            this.request = request;
        }
        
        public void run() {
            try {
                // If clearing thread values or init fails, the permit is returned and the request
                // is dropped without calling service.
                ThreadValue.clear();
                threadID = ThreadValue.getThreadId();
                
                init(getParameter());
            }
            catch(Throwable e){
                try {
                    sem.release();
                }catch(Throwable e1){
                }
                LOGGER.error("初始化线程变量时错误", e);
                return;
            }
            
            try {
                service(request);
                try {
                    sem.release();
                }catch(Throwable e1){
                }
            }catch(Exception e){
                try {
                    sem.release();
                }catch(Throwable e1){
                }
            } catch(Throwable e) {
                try {
                    sem.release();
                }catch(Throwable e1){
                }
                // An Error or other non-Exception throwable is rethrown after releasing, so
                // stopMonitor is skipped; an Exception is swallowed and stopMonitor still runs.
                throw e;
            }
            ThreadMonitor.stopMonitor();
            
        }
        
	}
	
	/**
	 * 启动服务线程
	 */
	public void run() 
	{		
		LOGGER.info("启动线程[MThread Server]:"+this.getPortName());
		
		ThreadManager.getInstance().register(this.getPortName(), this.getPort());
		
		ThreadRequest request = null;
		
		while (continueFlag) {

			try {
			    sem.acquire();
			    
				request = this.getPort().getRequest();

				Object data = request.getData();

				// A stop message ends the loop after destroy and deregistration. No Worker is
				// created for it.
				if (data instanceof StopThreadServerMsg){
					continueFlag = false;
					destroy();
					ThreadManager.getInstance().remove(this.getPortName());
					continue;
				}

				Worker worker = new Worker(data);
				
				new Thread(worker).start();
			} catch (Throwable ex) {
                // Returns the permit when reading the request or starting the worker thread fails.
                sem.release();
				LOGGER.debug("进程间通信守护进程出现错误！", new Exception("调用JAVA服务时异常错误:" + ex));
			}
		}		

	}

}
