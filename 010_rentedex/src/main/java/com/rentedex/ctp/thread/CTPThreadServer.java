/*
 * Dispatches requests from a ThreadPort to the default thread pool, with a fair semaphore capping
 * how many Worker tasks run at once. run registers the port with ThreadManager and then loops: it
 * takes a permit, waits for the next request, and either stops on a StopThreadServerMsg or submits
 * a Worker. Each Worker resets its thread values, calls init and then service, and returns the
 * permit when it finishes, so at most count services run concurrently.
 */
package com.rentedex.ctp.thread;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.thread.monitor.ThreadMonitor;
import com.rentedex.ctp.util.concurrent.ExecutorServiceFactory;

import java.util.concurrent.Semaphore;

import org.apache.commons.logging.Log;

/**
 * 多线程服务，结构基于1:n的模式，并发数由信号量控制
 * 
 */
public abstract class CTPThreadServer extends ThreadServer {
	private static final Log LOGGER = CtpLogFactory.getLog(CTPThreadServer.class);
 
    public Semaphore sem = null;
    public CTPThreadServer(Integer count){
        // Fair mode grants permits in arrival order, and the count is the most Workers that may
        // run at the same time.
        sem = new Semaphore(count,true);
    }
    public void run(){
        LOGGER.info("启动线程[MThread Server]:"+this.getPortName());
        
        ThreadManager.getInstance().register(this.getPortName(),this.getPort());
        ThreadRequest request = null;
        
        while(continueFlag){
            
            try {               
                // The permit is taken before a request is pulled, so a request is only taken off
                // the port when a slot is free; with count 2 and two Workers still busy, the third
                // acquire waits.
                sem.acquire();
                request = getPort().getRequest();               
                Object data = request.getData();                
                
                if(data instanceof StopThreadServerMsg){
                    continueFlag = false;
                    destroy();
                    ThreadManager.getInstance().remove(this.getPortName());
                    continue;
                }   
                Worker worker = new Worker(data);
                ExecutorServiceFactory.getDefaultThreadPool().submit(worker);  
                
            } catch (Throwable ex) {
            	
                // The permit goes back because no Worker was created to release it.
                sem.release();
                LOGGER.debug("进程间通信守护进程出现错误！", new Exception("调用JAVA服务时异常错误:"+ex));
                
            } 
        }
    }
    
    /**
     * Runs one request on a pool thread and must release the permit its dispatcher took exactly
     * once, whichever path it leaves by.
     */
    protected class Worker implements Runnable{
        Object request = null;
        
        protected Worker(Object request){
            this.request = request;
        }
        public void run(){              
            try {    
            	/**重新启动线程时应该清除历史值**/
            	ThreadValue.clear();
            	threadID = ThreadValue.getThreadId();
            	
                init(getParameter());                              
                
            } catch(Throwable e) {   
            	// If init fails, the permit is released and service is skipped, so the dispatcher
            	// does not lose a slot.
            	try{
            		sem.release();
            	} catch(Throwable t) {}

            	LOGGER.error("初始化线程变量时错误",e);
                return;
            }
            
        	try{    
                // Exceptions from service are logged; finally returns the permit either way.
                service(request);                           
            } catch(Exception e) {
                LOGGER.error("执行服务时错误", e);
            } 
        	finally{
        		try{
        			// The release sits in finally so a slot is freed even when service throws.
        			sem.release();
        		} catch(Throwable t){}
        	}
            
            ThreadMonitor.stopMonitor();
        }
    }
}
