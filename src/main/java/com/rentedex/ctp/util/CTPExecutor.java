/*
 * Runs a task on each item of a collection using a shared cached pool, letting at most threadCount
 * items run at once, and returns only after every submitted item is done.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.util.concurrent.ExecutorServiceFactory;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;

public class CTPExecutor {

	/**
	 * 任务，用于单独抽取功能 
	 *
	 */
	public interface Task<T>{
		public void execute(T item);
	}
	
	public static <T> void execute(Collection<T> list,final int threadCount, final Task<T> task){
		ExecutorService exec = ExecutorServiceFactory.getCachedThreadPool("CTPExecutor");
		// For example, threadCount 2 with 5 items submits 5 runnables, but only 2 run the task at
		// a time while the rest wait in acquire.
		final Semaphore semp = new Semaphore(threadCount);
		for(final T o : list)
		{
			Runnable run = new Runnable()
			{
				public void run()
				{
					try {
						semp.acquire();
						try {
							task.execute(o);
						} finally {
							semp.release();
						}
					} catch (InterruptedException e) {
					}
				}
			};
			exec.execute(run);
		}
		// Shutdown followed by polling isTerminated blocks the caller until all submitted
		// runnables have finished.
		exec.shutdown();
		while(true)  
		{  
			if(exec.isTerminated())
			{   
				break;
			}
		}
	}
}
