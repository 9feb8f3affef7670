/*
 * Runs tasks on a background loop paced by a MultiAppBackground_InactiveWait: each pass waits
 * through the inactive phase, then the lazy-run phase, then runs each snapshotted task whose
 * isNeedRun accepts the pass time. Tasks can be removed by their original Runnable, which calls
 * their onEnd at once, and removing the last one through stop shuts the executor down. fRunState
 * tracks the loop from None through Run to Runed, and the loop keeps going only while it reads
 * Run.
 */
package com.rentedex.ctp.multiapp.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MultiAppBackgroundExecutorInfo_InactiveWait implements Runnable, IMultiAppBackgroundExecutorInfo {
	
	private List<IMultiAppPieceRun> fList = Collections.synchronizedList(new ArrayList<IMultiAppPieceRun>());
	private MultiAppBackground_InactiveWait fWait;
	
	/**
	 * 线程状态, 0 未启动, 1 正在运行, 2 正在停止, 3 完成
	 */
	private AtomicInteger fRunState;
	public static final int C_iRunState_None = 0;
	public static final int C_iRunState_Run = 1;
	public static final int C_iRunState_Stopping = 2;
	public static final int C_iRunState_Runed = 3;
	private AtomicBoolean fGetArray;
	private Object[] fArray;
	private MultiAppBackgroundExecutorService_InactiveWait fExecutorService;

	public MultiAppBackgroundExecutorInfo_InactiveWait(long aInactiveWait, long aLazyRun, ThreadFactory aThreadFactory){
		fExecutorService = new MultiAppBackgroundExecutorService_InactiveWait(this, aThreadFactory);
		fWait = new MultiAppBackground_InactiveWait(aInactiveWait, aLazyRun);
		fRunState = new AtomicInteger(C_iRunState_None);
		fGetArray = new AtomicBoolean(true);
	}
	

	/**
	 * 线程执行器对外接口
	 * @return
	 */
	public final MultiAppBackgroundExecutorService_InactiveWait getExecutorService(){
		return fExecutorService;
	}
	
	/**
	 * Package-private so code in this package can move the loop to another state; run() stops
	 * looping once the state is no longer Run.
	 */
	final void setRunState(int aRunState){
		fRunState.set(aRunState);
	}
	
	/**
	 * 添加任务
	 * @param aPieceRun
	 */
	public final void add(IMultiAppPieceRun aPieceRun){
		fList.add(aPieceRun);
		fGetArray.set(true);
	}
	
	/**
	 * Matches by identity against each task's getSource and searches under the list's own lock,
	 * because iterating a synchronized list is not guarded otherwise; only the first match is
	 * removed, and false means nothing matched.
	 */
	public final boolean remove(Runnable aRunnable){
		IMultiAppPieceRun fDelete = null;
		synchronized(fList){
		for(IMultiAppPieceRun fItem : fList){
			if(fItem.getSource() == aRunnable){
				fDelete = fItem;
				break;
			}
		}
		}
		
		if(fDelete == null){
			return false;
		}
		
		fList.remove(fDelete);
		fGetArray.set(true);
		
		//任务删除
		fDelete.onEnd();
		return true;
	}
	
	/**
	 * 删除该任务，当所有任务被删除完毕后，会触发 {@link #stopAll(boolean)}
	 * @param aRunnable
	 * @param aWaitEnd
	 */
	public final void stop(Runnable aRunnable,	boolean aWaitEnd){
		
		remove(aRunnable);
		// Once the list is empty, the executor is shut down and, if aWaitEnd is set, this call
		// blocks until the loop has finished.
		if(fList.size() <=0)
			stopAll(aWaitEnd);
	}
	
	/**
	 * 关闭线程执行器
	 * @param aWaitEnd 是否等待运行线程完成
	 */
	public final void stopAll(boolean aWaitEnd){
		
		fExecutorService.shutdown();
		if(!aWaitEnd)
			return;
		
		waitRunEnd();
	}
	
	/**
	 * Returns at once if run() never started; otherwise it polls every 500 ms until run() has set
	 * Runed.
	 */
	private final void waitRunEnd(){
		if(fRunState.get() == C_iRunState_None)
			return;
		
		while(fRunState.get() != C_iRunState_Runed){
			synchronized(this){
				try {
					this.wait(500);
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
	/**
	 * onEnd() 方法
	 */
	private final void runTasksEnd(){
		//reset fArray
		resetGetArray();
		
		//run task onEnd()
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

		//reset fArray
		resetGetArray();
		
		long fNow = System.currentTimeMillis();
	
		//run task
		for(Object fObj: fArray) {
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
	 * 运行等待本地线程
	 */
	public void run() {
		setRunState(C_iRunState_Run);
		
			// Leaves once setRunState moves the state away from Run; a throw inside a pass is
			// printed and the loop continues.
			while(fRunState.get() == C_iRunState_Run){
				try{
					fWait.waitInactive();

					fWait.waitLazyRun();
					
					runTasks();
				}
				catch(Throwable ex){
					ex.printStackTrace();
				}
			}
			
			//run task onEnd()
			runTasksEnd();
			// Reset clears pending wait and skip states; Runed is set last, so waitRunEnd returns
			// only after every onEnd call has finished.
			fWait.reset();
			setRunState(C_iRunState_Runed);
		
	}


	public final MultiAppBackground_InactiveWait getWait() {
		return fWait;
	}
}
