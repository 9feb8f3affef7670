/*
 * Hands queued SQL timeout reports to a handler on a daemon thread. addItem queues a tag and
 * statement pair and wakes the loop, which waits up to 60 seconds for that wake-up. The loop then
 * pauses up to 3 more seconds so that nearby items join the batch, and passes the batch to
 * JMManager.getSQLTimeOutEvent's handler. The shared run flag is set on construction and cleared
 * when the loop exits.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor;

import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMTrackObjcet_SQLStatementItem;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.songjian.utils.ExceptionUtils;
import org.songjian.utils.ResultTwoValue;

public class JMTimeOutTrackThread extends Thread{
	
	private AtomicBoolean fRun;
	
	/**
	 * 是否正在运行事件?
	 */
	private AtomicBoolean fDoEvent;
	
	/**
	 * 待超时的对象列表
	 */
	private ArrayList<ResultTwoValue<String[],JMTrackObjcet_SQLStatementItem>> fItemList;
	
	private Object fWait1;
	
	private Object fWait2;
	
	public JMTimeOutTrackThread(AtomicBoolean aRun) {
		fRun = aRun;
		fDoEvent = new AtomicBoolean(false);
		ExceptionUtils.checkNull_Message(fRun, "run is null!");
		fItemList = new ArrayList<ResultTwoValue<String[],JMTrackObjcet_SQLStatementItem>>();
		fWait1 = new Object();
		fWait2 = new Object();
		fRun.set(true);
		this.setDaemon(true);
	}
	
	@Override
	public void run() {
		try{
			while(fRun.get()){
				try{
					synchronized (fWait1) {
						fWait1.wait(60*1000);
					}
					synchronized (fWait2) {
						fWait2.wait(3*1000);
					}
					this.doEvent();
				}catch(InterruptedException ex){
					// An interrupt skips this pass's processing and goes back to check the run
					// flag.
					continue;
				}
				this.doEvent();
			
			}
		}finally{
			fRun.set(false);
		}
		
	}
	
	private final void doEvent(){
		ArrayList<ResultTwoValue<String[],JMTrackObjcet_SQLStatementItem>> fToDoList = null;
		synchronized (fItemList) {
			if(fItemList.size() <= 0){
				return;
			}
			fToDoList = new ArrayList<ResultTwoValue<String[],JMTrackObjcet_SQLStatementItem>>();
			fToDoList.addAll(fItemList);
			fItemList.clear();
			// Set while the list lock is still held, so isEnd cannot see an empty list before the
			// drain is marked as running.
			fDoEvent.set(true);
		}
		try{
			IOnSQLTimeOutTrack fTrack = JMManager.getSQLTimeOutEvent();
			for(ResultTwoValue<String[],JMTrackObjcet_SQLStatementItem> fItem :fToDoList){
				fTrack.onTrack(fItem.Value1, fItem.Value2);
			}
		}finally{
			fDoEvent.set(false);
		}
	}
	
	public final void addItem(String[] aTags,JMTrackObjcet_SQLStatementItem aItem){
		ResultTwoValue<String[],JMTrackObjcet_SQLStatementItem> fItem = new ResultTwoValue<String[],JMTrackObjcet_SQLStatementItem>();
		fItem.Value1 = aTags;
		fItem.Value2 = aItem;
		synchronized (fItemList) {
			fItemList.add(fItem);
		}
		synchronized (fWait1) {
			fWait1.notifyAll();
		}
	}
	
	/**
	 * True only when nothing is queued and no batch is being passed to the handler.
	 */
	public final boolean isEnd(){
		synchronized (fItemList) {
			if(fItemList.size() > 0){
				return false;
			}
		}
		return !fDoEvent.get();
	}

}
