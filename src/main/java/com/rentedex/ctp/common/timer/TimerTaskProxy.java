/*
 * Timer task that either runs its wrapped Runnable on the timer thread or, when isHog is true,
 * submits it to the shared default pool. Submitting frees the timer thread at once. Errors thrown
 * here are logged, so they do not leave run.
 */
package com.rentedex.ctp.common.timer;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.concurrent.ExecutorServiceFactory;

import java.util.TimerTask;

import org.apache.commons.logging.Log;

/**
 * 代理Runnable,在Task中泛用来标识任务要求由公用线程池运行而不再单独新建一个
 */
public final class TimerTaskProxy extends TimerTask{

	private static final Log log = CtpLogFactory.getLog(TimerTaskProxy.class);
	private Runnable task;
	private boolean isHog;
	
	public TimerTaskProxy(Runnable task,boolean isHog){
		this.task = task;
		this.isHog = isHog;
	}
	
	public void run() {
		try{
			if(isHog){
				ExecutorServiceFactory.getDefaultThreadPool().submit(task);
			}else{
				task.run();
			}
		}catch(Throwable e){
			log.error("", e);
		}
	}

}
