/*
 * Acts as a channel between callers and a ThreadServer. call stores each request under a fresh id
 * and counts it; getRequest waits on a semaphore for one request and takes it off the queue.
 * startService links the port and server and runs the server on the default pool, and stopService
 * sends a StopThreadServerMsg through call. For a blocking run, blockExecute switches the server
 * on and waits on lock until close calls unblock. close then resets the queue and semaphore so the
 * port can be used again.
 */
package com.rentedex.ctp.thread;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.concurrent.ExecutorServiceFactory;

import java.util.concurrent.Semaphore;

import org.apache.commons.logging.Log;

/**
 * 线程服务通道，集成了线程服务的相关操作，服务的环境由此类统一控制
 *
 */
public class ThreadPort {
    
	protected static Log LOGGER = CtpLogFactory.getLog(ThreadPort.class);
	
	
    /**
     * 程序进入等待状态的标志
     * */
    protected final Object lock = new Object();
    /**
     * 是否进入阻塞状态
     * */
    private boolean blockRunning = false;
    /**
     * Set by unblock and guarded by lock, so a signal sent before block waits is kept.
     */
    private boolean unblocked = false;
    
    public boolean isBlockRunning() {
		return blockRunning;
	}
	public void setBlockRunning(boolean blockRunning) {
		this.blockRunning = blockRunning;
	}
	protected ThreadServer server;
    /**
     * The counter is static, so ids are unique across every port.
     */
    protected static long flowNo = 1;
    /**
     * 用于记录线程池中的待执行的任务数
     */
    private int _task = 0;

    protected Object portName = null;

    protected ExChangeQueue queue = new ExChangeQueue();
    /**
     * 信号量，用于标示线程池中是否还存在需要执行的线程
     */
    protected Semaphore sem = new Semaphore(0);  
    
	public ExChangeQueue getQueue() {
		return queue;
	}
	public int getTask(){
    	return _task;
    }

    protected void send(String id, Object data) {
         
        queue.add(id,data);
         
        // The permit is released after the item is added, so a taker woken by it always finds a
        // request in the queue.
        sem.release();
        
    }    
    public void call(Object request) throws Exception {        
    	// While a blocking run is in progress, calls are dropped silently, except the stop
    	// message from stopService.
    	if(blockRunning && !(request instanceof StopThreadServerMsg)){
    		return;
    	}else{
    		String id = getId(); 
            // The count is raised before the request is queued, so a server that takes it at once
            // never drives the count below zero.
            increaseTask();
            send(id, request);
    	}
		
    }
    public ThreadRequest getRequest() throws InterruptedException {        
    	// Each send adds one permit, so this waits until exactly one queued request exists for it.
    	sem.acquire();  
    	 decreaseTask();         
        return (ThreadRequest)queue.get();        
    }
    public static synchronized String getId(){
        // The first id handed out is "2", because flowNo starts at 1 and is incremented before
        // use.
        flowNo++;
        return String.valueOf(flowNo);
    }
    public synchronized void increaseTask(){
    	_task ++ ;    	
    }
    public synchronized void decreaseTask(){
    	_task --;    	
    }
    

    /**
     * 注册并启动线程池服务
     * */
    public void startService(Object portName, ThreadServer server) {
        this.server = server;
        this.portName = portName;
        // The server must have its port before its run method starts, because run calls getPort
        // straight away.
        server.setPort(this);
        server.setPortName(portName);
        
        Thread thread = new Thread(server);
        thread.setDaemon(true);
        ExecutorServiceFactory.getDefaultThreadPool().submit(thread);
        
    }

    public void stopService() {
    	
    	try{
    		LOGGER.info("开始终止[ThreadServer]线程:"+portName);
            call(new StopThreadServerMsg());
    	}
    	catch(Exception e){
    		LOGGER.error("线程终止", e);
    	}
    	catch(Throwable t){
    		LOGGER.error("终止线程时错误", t);
    	}
    }
    /**
     * 开启阻塞
     * @throws Exception 
     */
    public void blockExecute() throws Exception {
    	synchronized (lock) {
    		// A signal left over from an earlier run is cleared, so this block does not end at
    		// once.
    		unblocked = false;
    	}
    	blockRunning = true;
    	// From here, call refuses new requests and the server's loop starts draining what is
    	// already queued.
    	server.setStartFlag(true);
    	try{
	    	block();
    	}catch(Throwable ex){
    		// Any failure while waiting still resets the port through close.
    		close();
    	}
    }
    /**
     * 关闭阻塞线程池
     */
    public void close(){
    	LOGGER.info("关闭阻塞执行!");
    	unblock();
    	/**使阻塞线程池可以重用**/
    	server.setStartFlag(false);
    	blockRunning = false;
    	// A new semaphore and queue drop whatever a previous run left behind, but the _task count
    	// is not reset.
    	sem = new Semaphore(0);
    	queue = new ExChangeQueue();
    }
    /**
     * 程序进入阻塞状态，等待结果
     */
    public void block() {
    	LOGGER.info("开始进入阻塞执行状态，等待执行任务数："+_task +"个!");
		synchronized (lock) {
			try {
				// Returns once unblock has signalled, or on interrupt; either way block ends.
				while (!unblocked) {
					lock.wait();
				}
				unblocked = false;
			} catch (InterruptedException e) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(e.getMessage());
				}
			}
		}
	}

    /**
	 * 主线程在程序结束时会被通知,继续运行下一步
	 */
	protected void unblock() {
			synchronized (lock) {
				// Wakes one thread waiting in block; if none is waiting yet, the flag keeps the signal.
				unblocked = true;
				// notify wakes a single waiter, which matches the one caller blocked in
				// blockExecute.
				lock.notify();
			}
	}
}
