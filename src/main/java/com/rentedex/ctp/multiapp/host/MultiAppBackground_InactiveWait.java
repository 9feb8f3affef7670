/*
 * Provides a two-phase wait for use between passes of a background loop: waitInactive blocks up to
 * fInactiveWait, then waitLazyRun blocks up to fLazyRun. fWaitState records which phase is
 * blocking so that notifiers can target one phase. fSkipState lets callers skip the next wait of a
 * phase or a counted number of waits.
 */
package com.rentedex.ctp.multiapp.host;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台线程等待机制，分为两部分等待，第一部分为无新任务添加等待，第二阶段为无任务等待，如果第一阶段等待时被添加新任务，会中断，并转为第二阶段等待时间。
 * 等待阶段可以通过notify进行通知执行，或者skip进行指定阶段的跳过
 * 如果第二阶段等待时没有被输入新任务，则恢复为第一阶段等待。
 *
 */
public class MultiAppBackground_InactiveWait {
	
	/**
	 * 无新任务添加等待时间
	 */
	private long fInactiveWait;
	/**
	 * 无任务等待时间，进行等待时间的任务执行
	 */
	private long fLazyRun;
	
	private AtomicInteger fWaitState;
	/**
	 * 0 skips nothing, 1 skips the next inactive wait, 2 skips the next lazy-run wait, and any
	 * value above 2 is a count of waits to skip in either phase.
	 */
	private AtomicInteger fSkipState;
	/**
	 * 0 正常执行过程中，一般为wait线程未阻塞, 1 第一阶段等待中（无新任务添加等待）, 2 第二阶段等待中(第二阶段等待中被添加新任务，则返回第一阶段等待)
	 */
	public static final int C_iState_None = 0;
	public static final int C_iState_InactiveWait = 1;
	public static final int C_iState_LazyRun = 2;
	public static final int C_iState_Max = 2;
	public MultiAppBackground_InactiveWait(){
		fWaitState = new AtomicInteger(C_iState_None);
		fSkipState = new AtomicInteger(C_iState_None);
	}
	
	public MultiAppBackground_InactiveWait(long aInactiveWait, long aLazyRun){
		this();
		fInactiveWait = aInactiveWait;
		fLazyRun = aLazyRun;
	}
	
	public final long getInactiveWait(){
		return fInactiveWait;
	}
	
	public final void setInactiveWait(long aInactiveWait){
		fInactiveWait = aInactiveWait;
	}
	
	public final long getLazyRun(){
		return fLazyRun;
	}
	
	public final void setLazyRun(long aLazyRun){
		fLazyRun = aLazyRun;
	}

	/**
	 * Consumes one counted skip: skipWaitCount(3) stores 5, and three calls step it to 4, then 3,
	 * then 2, which resets it to 0, so exactly three waits are skipped.
	 */
	private final boolean skipCountWait(boolean aIsInactive){
		int fCount = fSkipState.get();
		if(fCount <= C_iState_LazyRun)
			return false;
		fCount -= C_iState_LazyRun;
		
		if(fSkipState.decrementAndGet() == C_iState_LazyRun){
			fSkipState.set(C_iState_None);
		}

		return true;
	}
	
	public final void waitInactive() throws InterruptedException{
	
		if(skipCountWait(true))
			return;
		//skip wait
		if(fSkipState.compareAndSet(1, C_iState_None))
			return;
		
		fWaitState.set(C_iState_InactiveWait);
		
		try{
				//wait
				synchronized(this){
					// Rechecking under the monitor means a notifyInactiveWait that already reset
					// the state makes this skip the wait. A later one blocks on the monitor until
					// wait releases it, so no wake-up is lost. A wait time of 0 blocks until
					// notified.
					if(fWaitState.get() == C_iState_InactiveWait)
						this.wait(fInactiveWait);
				}
		}
		finally{
			fWaitState.set(C_iState_None);
		}
		
		
	}
	
	
	public final void waitLazyRun() throws InterruptedException{
		
		if(skipCountWait(false))
			return;
		//skip wait
		if(fSkipState.compareAndSet(C_iState_LazyRun, C_iState_None))
			return;
		
		fWaitState.set(C_iState_LazyRun);
		
		try{
			//wait

			synchronized(this){
				if(fWaitState.get() == C_iState_LazyRun)
					this.wait(fLazyRun);
			}
		}
		finally{
			fWaitState.set(C_iState_None);
		}
	}
	
	/**
	 * Notify all wait
	 */
	public final void notifyAllWait(){

		//notify all
		synchronized(this){
			this.notifyAll();
		}
		
	}
	/**
	 * Notify only lazy run wait
	 */
	public final void notifyLazyRunWait(){
		// Does nothing unless the lazy-run phase is blocking or about to block, so it cannot cut
		// short an inactive wait.
		if(!fWaitState.compareAndSet(C_iState_LazyRun, C_iState_None))
			return;
		
		//notify only wait
		synchronized(this){
			this.notifyAll();
		}
		
	}
	/**
	 * Notify only inactive wait
	 */
	public final void notifyInactiveWait(){
		if(!fWaitState.compareAndSet(C_iState_InactiveWait, C_iState_None))
			return;
		
		//notify only wait
		synchronized(this){
			this.notifyAll();
		}
		
	}
	/**
	 * 设置跳过状态
	 * @param aState 0，不等待  1，等待时间 inactive wait 2,等待时间 lazy run
	 */
	public final void skipWaitState(int aState){

		//set skip state
		fSkipState.set(aState);
	}
	/**
	 * 设置跳过状态为 2+aCount，并唤醒所有等待
	 * @param aCount
	 */
	public final void skipWaitCount(int aCount){
		//set skip state
		fSkipState.set(C_iState_LazyRun+aCount);

		//notify all wait
		synchronized(this){
			this.notifyAll();
		}
	}
	/**
	 * 重置等待机制
	 */
	public final void reset(){
		fWaitState.set(C_iState_None);
		fSkipState.set(C_iState_None);
	}
	
}
