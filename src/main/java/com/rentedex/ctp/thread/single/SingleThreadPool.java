/*
 * Keeps at most one worker per class-name key in a single shared map, with each worker run on its
 * own newly created Thread. Adding a worker under a key that is already in use replaces the map
 * entry first and then interrupts the previous worker's thread. Stopping walks every entry, sets
 * its isExit flag, and then either interrupts and briefly joins the thread or, when called from
 * that worker's own thread, only drops the thread reference.
 */
package com.rentedex.ctp.thread.single;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

/**
 * 
 * 单线程池，按类名保存工作线程。
 * 
 **/
public class SingleThreadPool {
	
	private final static Log LOGGER = CtpLogFactory.getLog(SingleThreadPool.class);
	/**
	 * Keyed by the worker's clazzName, so a later put under the same key replaces the earlier
	 * worker.
	 */
	private ConcurrentHashMap<String,SingleThread> pool = new ConcurrentHashMap<String,SingleThread>();
	private static SingleThreadPool instance = new SingleThreadPool();
	public static SingleThreadPool getInstnace(){
		LOGGER.error("SingleThreadPool 需要给成新的线程池,区分tenantId!",new Exception());
		return instance;
	}
	private SingleThreadPool() {}
	
	public static long getThreadId(String clazzName) {
		SingleThread t = instance.pool.get(clazzName);
		return t.getStamp();
	}
	
	/**
	 * Returns a new list, so callers can change it without touching the map.
	 */
	public List<SingleThread> getThreadList(){
		List<SingleThread> result = new ArrayList<SingleThread>();
		Set<Map.Entry<String, SingleThread>> threads = this.pool.entrySet();
		for(Map.Entry<String, SingleThread> t : threads) {
			result.add(t.getValue());
		}
		return result;
		
	}
	
	/**
	 * 添加线程至线程池
	 * @param worker
	 */
	public static void addThread(SingleThread worker) {
		String clazzName = worker.clazzName;
		SingleThread t = instance.pool.get(clazzName);
		Thread thread = new Thread(worker);
		worker.thread = thread;
		// The map is updated before the old thread is interrupted, so lookups by key already see
		// the new worker while the old one stops.
		instance.pool.put(clazzName, worker);
		if(t != null && t.thread != null) {
			LOGGER.info("开始终止原来的线程：" + clazzName + "；stamp=" + t.getStamp());
			t.thread.interrupt(); //终止原来线程
		}
		
		thread.start();
		LOGGER.info("启动新的线程：" + clazzName + "；stamp=" + worker.getStamp());
	}
	
	/**
	 * 关闭所有线程
	 */
	public static void stopThread() {
		Set<Map.Entry<String, SingleThread>> threadPool = instance.pool.entrySet();
		for(Iterator<Map.Entry<String, SingleThread>> it= threadPool.iterator();it.hasNext();){
			SingleThread worker=it.next().getValue();
			try{
		           if(worker != null && worker.thread != null) {	//未初始化则不需要关闭
		        	   worker.isExit=true;
		        	   //如果是在当前线程发起的关闭，则并不真正停掉这个线程，只把他的isExit置为true
		        	   if(worker.thread.getId() != Thread.currentThread().getId()) {
			        	   LOGGER.info("开始关闭线程:" + worker.clazzName);
				           Thread t = worker.thread;
				           t.interrupt();
				           // The join is bounded at 3000 ms, so each stuck worker delays the loop
				           // by at most three seconds.
				           t.join(3000);	//等待3秒
		        	   } else {
		        		   // A thread cannot interrupt and wait for itself, so it keeps running
		        		   // until it acts on isExit.
		        		   worker.thread = null; //如果是在同线程关闭，则把本类的线程对象关联空就可以了。
		        	   }
		           }
			}catch(Throwable e){
				LOGGER.error("关闭线程[" + worker.clazzName + "]时错误", e);
			}
        }
	}
	
}
