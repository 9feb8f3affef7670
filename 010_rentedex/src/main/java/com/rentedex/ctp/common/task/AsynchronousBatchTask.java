/*
 * Collects items per tenant and hands each tenant's batch to the subclass's doBatch on a
 * background worker. The first addTask call creates the worker and registers it with
 * BackgroundExecutor; later calls only append to the shared store, guarded by lock. Each worker
 * run takes every pending item and clears the store under that same lock. It then switches the
 * data source and the current tenant for each tenant group before calling doBatch.
 */
package com.rentedex.ctp.common.task;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.datasource.CtpDynamicDataSource;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.thread.ThreadInfoHolder;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.concurrent.BackgroundExecutor;
import com.rentedex.ctp.util.concurrent.BackgroundRunnable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 异步批量回调类抽象，实现类做的主要工作就是将不同的任务收集数据转为一个列表，然后一次性处理掉这个列表
 *
 * @param <E>	要处理的内容对象
 */
public abstract class AsynchronousBatchTask<E> {
	
	private static final Log log = CtpLogFactory.getLog(AsynchronousBatchTask.class);
	/**
	 * Pending items keyed by the tenant id that was current when addTask ran; several items can
	 * share one key.
	 */
	private MultMap<String,E> tasks = MultMap.create(100);
	private Object lock = new Object();
	private Class clazz;
	private int intervalTime = 8;
	private AsynchronousBatchTaskThread t;


	private DataSourceName dataSourceName = DataSourceName.MAIN;
	/**
	 * Makes setDataSourceName take effect only once: the first non-null name wins and later calls
	 * are ignored.
	 */
	private volatile boolean settedDSName = false;
	
	/**
	 * 设置业务数据源，方便不同的库做（业务数据源）并发
	 * 
	 * @param
	 */
	public void setDataSourceName(DataSourceName dataSourceName){
		if(!settedDSName && dataSourceName != null){
			if(log.isDebugEnabled()){
				log.debug(getClass().getSimpleName()+"[AsynchronousBatchTask] set dataSource["+dataSourceName.getSource()+"]");
			}
			this.dataSourceName = dataSourceName;
			settedDSName = true;
		}
	}
	
	/**
	 * Called only inside synchronized(lock), so the worker is created and registered at most once.
	 * The interval is passed in milliseconds and never below 5 seconds; the default 8 gives 8000.
	 */
	private void start0(){
		if(t == null){
			t = new AsynchronousBatchTaskThread();
			BackgroundExecutor.executeBackgroundExecutor(
					"AsynchronousBatchTask",
					Math.max(getIntervalTime(), 5)*1000L,
					t);
		}
	}
	
	/**
	 * 添加任务，按当前租户归类
	 * @param
	 */
	public void addTask(E e){
		if(e == null){
			return;
		}
		if(clazz == null){
			// Records the first item's runtime class, which getABThreadName uses as the worker's
			// label.
			clazz = e.getClass();
		}
		synchronized (lock) {
			start0();
			tasks.put(AppContext.getCurrentTenantId(), e);
		}
	}
	
	private Map<String,Collection<E>> getAll(){
		Map<String,Collection<E>> result = null;
		synchronized (lock) {
			// Reading and clearing together under the lock means an item added during a run waits
			// for the next run instead of being lost.
			result = tasks.asMap();
			tasks.clear();
		}
		return result;
	}
	/**
	 * 队列长度
	 * @return
	 * @return int
	 */
	public int getLength(){
		return tasks.size();
	}
	/**
	 * 是否已经开始
	 * @return
	 * @return boolean
	 */
	public boolean isStarted(){
		return t != null && t.running;
	}
	/**
	 * 在通过 BackgroundExecutor 中的getProviders() 中获取到的对象标识
	 * @return
	 * @return String
	 */
	public String getABThreadName(){
		return clazz != null ? clazz.getSimpleName(): "unknow";
	}
	
	/**
	 * 轮询间隔时间（秒） 最小5秒 默认8秒
	 * @return int
	 */
	public int getIntervalTime() {
		return intervalTime;
	}

	/**
	 * 批量执行业务
	 * @param batchTasks
	 */
	protected abstract void doBatch(List<E> batchTasks);
	
	class AsynchronousBatchTaskThread implements BackgroundRunnable{
		
		boolean running = true;
		
		public AsynchronousBatchTaskThread(){
			// Clamps the stored interval to at least 5, so getIntervalTime reports the value
			// actually in use.
			intervalTime = Math.max(getIntervalTime(), 5);
		}
		
		public void run() {
			try{
				// The data source is read on every run, so a name set after start still applies to
				// later runs.
				CtpDynamicDataSource.setDataSourceKey(dataSourceName.getSource());
				ThreadInfoHolder.getInstance().initThread(Thread.currentThread());
				try{
					Map<String,Collection<E>> taskMaps = getAll();
					for(String key:taskMaps.keySet()){
						try{
							// doBatch runs with the group's tenant as the current tenant. A
							// failure is logged per tenant, so the other tenants' batches still
							// run.
							AppContext.setCurrentTenantId(key);
							List<E> list = new ArrayList<E>(taskMaps.get(key));
							if( Strings.isEmpty(list) ) {
								continue;
							}
							doBatch(list);
						}catch (Throwable e) {
							log.error("", e);
						}finally{
							AppContext.removeCurrentTenantId();
						}
					}
					
				}catch (Throwable e) {
					log.error("", e);
				}
			}finally{
				// Always resets the data source key and thread info, even if getAll or the loop
				// throws.
				CtpDynamicDataSource.clearDataSourceKey();
				ThreadInfoHolder.getInstance().remove(Thread.currentThread());
			}
		}
		
		public void onEnd(){
		}

		@Override
		public boolean isRunTask() {
			return true;
		}
	}
}
