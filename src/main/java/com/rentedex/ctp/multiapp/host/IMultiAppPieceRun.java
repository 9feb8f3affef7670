package com.rentedex.ctp.multiapp.host;

/**
 * Polled on each pass: run() is called only when isNeedRun(now) is true. onEnd() runs when the
 * executor stops or the task is removed.
 */
public interface IMultiAppPieceRun extends Runnable {
	
	/**
	 * 是否指定时间执行
	 * @param aNow
	 * @return
	 */
	public boolean isNeedRun(long aNow);
	
	/**
	 * 当线程池执行完毕时调用，如果存在资源释放，则放在此处执行。
	 */
	public void onEnd();
	
	/**
	 * 获取任务运行时上下文，可获取多应用相关信息等
	 * @return
	 */
	public MultiAppContext  getContext();
	
	/**
	 * 获取任务运行时依赖的类加载器
	 * @return
	 */
	public ClassLoader getContextClassLoader();
	
	/**
	 * 获取任务运行在哪个应用的线程池中
	 * @return
	 */
	public String getPoolName();
	
	/**
	 * 设置任务对应的线程池信息
	 * @param aExecutorInfo
	 */
	public void setExecutorInfo(IMultiAppBackgroundExecutorInfo aExecutorInfo);
	
	/**
	 * 获取原始任务，删除任务时用于匹配
	 * @return
	 */
	public Runnable getSource();
}
