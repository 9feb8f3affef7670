/*
 * On init, starts a repeating TimerHolder task that walks every pipeline's pool and removes one
 * worker thread that has died or has not finished a batch within the last 300000 ms (five
 * minutes). Only pools running more than one worker are checked, so a pool is never left without a
 * thread.
 */
package com.rentedex.ctp.common.usermessage.pipeline;

import com.rentedex.ctp.common.timer.TimerHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时检查各通道的线程，当线程由于未知原因死掉或长时间未运行时，将其销毁
 */
public class MessagePipelineMonitor {
	private MessagePipelineManager messagePipelineManager;

	public void setMessagePipelineManager(MessagePipelineManager messagePipelineManager) {
		this.messagePipelineManager = messagePipelineManager;
	}

	/**
	 * setMessagePipelineManager must run first, because the timer task reads the manager on every
	 * pass.
	 */
	public void init() {
		TimerHolder.newTimer(new Runnable() {
			public void run() {
				List<String> messagePipelineNames = messagePipelineManager.getAllMessagePipelineName();
				for(String name : messagePipelineNames){
					MessagePipelineThreadPool pool = messagePipelineManager.getMessagePipelineThreadPool(name);
					List<MessagePipelineThreadPool.MessagePipelineThread> messagePipelineThreads = pool.getMessagePipelineThreads();
					if(messagePipelineThreads.size() > 1){
						// Iterates a copy because destroyThread removes the thread from the live
						// list.
						for(MessagePipelineThreadPool.MessagePipelineThread thread : new ArrayList<MessagePipelineThreadPool.MessagePipelineThread>(messagePipelineThreads)){
							// lastRuntime stays -1 until a worker finishes its first batch, so an
							// extra worker that has never delivered anything always counts as
							// stale.
							if(System.currentTimeMillis() - thread.lastRuntime <= 300000
									&& thread.isAlive()){
								continue;
							}
							else{
								pool.destroyThread(thread);
								// Stops after one removal, so each pass takes away at most one
								// thread per pool.
								break;
							}
						}
					}
				}
			}
		}, 100L, 600000L);
	}
}
