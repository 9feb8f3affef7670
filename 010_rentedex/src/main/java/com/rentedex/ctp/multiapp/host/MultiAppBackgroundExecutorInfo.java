/*
 * Runs registered IMultiAppPieceRun tasks on one background loop. run() alternates a timed wait on
 * fWaitObj with a pass over a snapshot of the task list, calling run() on each task whose
 * isNeedRun accepts the pass's timestamp. add() may be called from any thread; it appends the task
 * and marks the snapshot stale. stop() clears fRun and shuts down the executor service built
 * around this object, and once the loop leaves, each task gets onEnd().
 */
package com.rentedex.ctp.multiapp.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 后台线程等待机制 {@link MultiAppBackgroundExecutorService}
 *
 *
 */
public class MultiAppBackgroundExecutorInfo implements Runnable, IMultiAppBackgroundExecutorInfo {
	
	private List<IMultiAppPieceRun> fList = Collections.synchronizedList(new ArrayList<IMultiAppPieceRun>());
	private MultiAppBackgroundExecutorService fExecutorService;
	/**
	 * Set by add() so the next pass recopies fList into fArray; it starts true so the first pass
	 * copies.
	 */
	private AtomicBoolean fGetArray;
	private AtomicBoolean fRun;
	private Object fWaitObj;
	private long fWaitTime;
	/**
	 * True means the next waitRun blocks; false means it returns at once and sets the flag back to
	 * true.
	 */
	private AtomicBoolean fWaitState;
	
	private Object[] fArray;
	
	public MultiAppBackgroundExecutorInfo(long aWaitTime, ThreadFactory aThreadFactory){
		fExecutorService = new MultiAppBackgroundExecutorService(this, aThreadFactory);
		fGetArray = new AtomicBoolean(true);
		fRun = new AtomicBoolean(false);
		fWaitObj = new Object();
		fWaitTime = aWaitTime;
		fWaitState = new AtomicBoolean(false);
	}
	

	/**
	 * 线程执行器对外接口
	 * @return
	 */
	public final MultiAppBackgroundExecutorService getExecutorService(){
		return fExecutorService;
	}
	
	/**
	 * 添加任务
	 * @param aPieceRun
	 */
	public final void add(IMultiAppPieceRun aPieceRun){
		fList.add(aPieceRun);
		fGetArray.set(true);
	}
	
	
	private final void waitRunEnd(){
		while(fRun.get()){
			synchronized(this){
				try {
					this.wait(500);
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
	/**
	 * 停止任务
	 * 
	 * @param aWaitEnd
	 */
	public final void stop(boolean aWaitEnd){
		fRun.set(false);
		fExecutorService.shutdown();
		if(!aWaitEnd)
			return;
		
		waitRunEnd();
	}
	public final void notifyWaitTime(){
		synchronized(fWaitObj){
			fWaitObj.notifyAll();
		}
	}
	
	/**
	 * Clears the wait flag as well as waking the loop, so a call made while the loop is busy still
	 * makes the next waitRun return without waiting.
	 */
	public final void notifyAndSkipNextWait(){
		synchronized(fWaitObj){
			fWaitState.set(false);
			fWaitObj.notifyAll();
		}
	}
	
	public final long getWaitTime(){
		return fWaitTime;
	}
	public final void waitRun() throws InterruptedException{
		//wait
		synchronized(fWaitObj){
			if(!fWaitState.get()){
				fWaitState.set(true);
				return;
			}
			
			fWaitObj.wait(fWaitTime);
		}
	}
	
	/**
	 * Copies only when flagged, so passes with no new adds reuse the same array and iterate
	 * without holding the list's lock.
	 */
	private final void resetGetArray(){
		if(fGetArray.get()){
			fGetArray.set(false);
			fArray = fList.toArray();
		}
	}
	
	/**
	 * 真实执行的任务
	 */
	private final void runTasks(){

		resetGetArray();
		
		long fNow = System.currentTimeMillis();
	
		//run task
		for(Object fObj: fArray) {
			// Each task is guarded on its own, so a throwing task is printed and the rest of the
			// pass still runs.
			try{
				IMultiAppPieceRun fRunnable = (IMultiAppPieceRun)fObj;
				if(fRunnable.isNeedRun(fNow))
					fRunnable.run();
			}
			catch(Throwable ex){
				ex.printStackTrace();
			}
		}
	
	}
	
	/**
	 * onEnd()方法
	 */
	private final void runTasksEnd(){

		resetGetArray();
		
		//run task
		for(Object fObj: fArray) {
			try{
				if(fObj instanceof IMultiAppPieceRun){
					IMultiAppPieceRun fItem = (IMultiAppPieceRun)fObj;
					fItem.onEnd();
				}
			}
			catch(Throwable ex){
				ex.printStackTrace();
			}
		}
	
	}
	
	/**
	 * 运行等待本地线程
	 */
	public void run() {
		fRun.set(true);
		fWaitState.set(true);
		
		try{
			while(fRun.get()){
				try{
							
					waitRun();
					
					runTasks();
				}
				catch(Throwable ex){
					ex.printStackTrace();
				}
			}
			
			runTasksEnd();
		}
		finally{
			//退出线程时重置运行标识
			fRun.set(false);
		}
		
	}

}
