/*
 * Describes a task that carries its app context, class loader and target pool name, and that can
 * build its own ExecutorService from a supplied ThreadFactory.
 */
package com.rentedex.ctp.multiapp.host;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface IMultiAppRunnable extends Runnable {
	
	/**
	 * 获取任务运行时上下文，可获取多应用相关信息等
	 * @return
	 */
	public MultiAppContext  getContext();
	
	/**
	 * 获取任务运行时的类加载器
	 * @return
	 */
	public ClassLoader getContextClassLoader();
	
	/**
	 * 获取任务运行在哪个应用的线程池中
	 * @return
	 */
	public String getPoolName();
	
	/**
	 * 自定义实现创建线程池ExecutorService
	 * @param aThreadFactory
	 * @return
	 */
	public ExecutorService newExecutorService(ThreadFactory aThreadFactory);
}
