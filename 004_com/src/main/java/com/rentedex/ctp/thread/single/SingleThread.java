/*
 * Base class for a worker that runs init once and then calls doService in a loop until isExit is
 * set or SingleThreadPool holds a worker with a different stamp for the same class name. Each
 * instance gets a strictly increasing stamp at construction, and that stamp is how the pool tells
 * the current worker from one it has replaced. After the loop, release runs, the thread reference
 * is cleared and the thread's ThreadMonitor entry is stopped.
 */
package com.rentedex.ctp.thread.single;

import com.rentedex.ctp.thread.ThreadValue;
import com.rentedex.ctp.thread.monitor.ThreadMonitor;

import common.Logger;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 单例线程， 始终只有1个线程在运行。
 *  
 */
public abstract class SingleThread implements Runnable,Serializable {

	private static final long serialVersionUID = -4332977777766465821L;

	private static final Logger log = Logger.getLogger(SingleThreadPool.class);

	private static final AtomicLong LAST_STAMP = new AtomicLong();

	/**
	 * Compare-and-set loop over the shared LAST_STAMP, so stamps are unique even for instances
	 * created in the same millisecond: if the last stamp was 1000 and the clock still reads 1000,
	 * the result is 1001.
	 */
	private static long nextStamp()
	{
	    while (true) {
		long last = LAST_STAMP.get();
		long next = Math.max(System.currentTimeMillis(), last + 1);
		if (LAST_STAMP.compareAndSet(last, next)) return next;
	    }
	}

	/**
     * 线程名
     */
    protected String        clazzName = this.getClass().getName();

    /**
     * 创建时间戳，作为线程标识
     */
    private long            stamp     = nextStamp();

    private String          threadID  = null;

    /**
     * 线程退出标志
     */
    protected volatile boolean isExit = false;

    /**
     * 线程
     */
    protected Thread        thread    = null;

    public long getStamp()
    {
	return stamp;
    }

    public String getThreadID()
    {
	return threadID;
    }

    public void run()
    {
      	// Captured on the worker thread itself, because ThreadValue.getThreadId works on the
      	// calling thread.
      	threadID = ThreadValue.getThreadId();
	init();
	while (!isExit) {
	    // 池中已换成新的线程时退出
	    long id = SingleThreadPool.getThreadId(clazzName);
	    
	    // addThread put a newer worker under this class name, so this one stops without running
	    // doService again.
	    if(id != this.stamp) break;
	    try {
			// 执行任务
			doService();
	    } catch (InterruptedException e) {
			// When isExit is already true, the interrupt came from stopThread and is not logged as
			// an error.
			if (!isExit) {
		    	isExit = true;
		    	log.error("线程["+clazzName+"]被终止", e);
			}
	    } catch (Throwable e) {
	    	// Logging is wrapped so that a failing logger cannot end the loop; other errors from
	    	// doService are logged and the loop continues.
	    	try {
	    		log.error("线程["+clazzName+"]执行错误", e);
	    	}catch(Throwable ex) {
	    		System.out.print("线程["+clazzName+"]执行错误");
			log.error(e.getLocalizedMessage(), e);
	    	}
	    }
	}
	// Errors from release are only logged, so thread cleanup and stopMonitor still run.
	try {
	    release();
	} catch (Throwable e) {
	    log.error("释放线程资源时错误", e);
	}

	thread = null;
	try {
	    // Removes the monitor data kept under this thread's ID; any failure is ignored.
	    ThreadMonitor.stopMonitor();
	} catch (Throwable e) {
	}
    }

    /**
     * 释放线程占用的资源，必要的时候，由具体的实现类来实现
     */
    protected void release()
    {
    }

    /**
     * 初始化
     */
    protected abstract void init();

    /**
     * 描述
     */
    public abstract String getDescription();

    /**
     * 线程执行的主要任务
     * 
     * @throws InterruptedException
     */
    protected abstract void doService() throws InterruptedException;
}
