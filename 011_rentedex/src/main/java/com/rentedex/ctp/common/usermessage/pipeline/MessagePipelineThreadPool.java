/*
 * Buffers messages for one MessagePipeline in a shared list and drains it on background threads
 * that pass the messages to the pipeline's invoke. Both add methods append under the mutex, and
 * each worker copies and clears the whole list under the same mutex before processing the copy.
 * One worker starts in the constructor, and more start, up to poolThreadMaxSize, while the backlog
 * exceeds poolMaxSize. stop clears each worker's running flag so its loop ends.
 */
package com.rentedex.ctp.common.usermessage.pipeline;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;

/**
 * 消息通道线程池
 *
 */
public class MessagePipelineThreadPool {

	private static final Log log = CtpLogFactory.getLog(MessagePipelineThreadPool.class);
	
	private MessagePipeline messagePipeline;
	
	private List<MessagePipelineThread> messagePipelineThreads = new Vector<MessagePipelineThread>(1);
	
	private List<Message> messages = new ArrayList<Message>(100);
	
	private Object mutex = new Object();
	
	/**
	 * Hard cap: above this many queued messages both add methods return without storing or logging
	 * anything.
	 */
	private int poolLimitSize = 200000;
	
	private int poolMaxSize = 30000;
	
	private int poolThreadMaxSize = 3;
	
	public MessagePipelineThreadPool(MessagePipeline messagePipeline, int poolMaxSize, int poolThreadMaxSize){
		this.messagePipeline = messagePipeline;
		this.poolMaxSize = poolMaxSize;
		this.poolThreadMaxSize = poolThreadMaxSize;
		newMessagePipelineThread();
	}

	public MessagePipeline getMessagePipeline() {
		return messagePipeline;
	}
	
	public String getPipelineName(){
		return messagePipeline.getName();
	}
	
	public void add(Message _messages) {
		synchronized (mutex) {
			// Checked before adding, so a list add can overshoot the cap: at 199,999 queued,
			// adding 5,000 leaves 204,999.
			if (messages.size() > poolLimitSize) {
				return;
			} else if (messages.size() > poolMaxSize) {
				if (messagePipelineThreads.size() < poolThreadMaxSize) {
					newMessagePipelineThread();
				}
			}
			messages.add(_messages);
		}
	}
	
	public void add(List<Message> _messages) {
		synchronized (mutex) {
			if (messages.size() > poolLimitSize) {
				return;
			} else if (messages.size() > poolMaxSize) {
				if (messagePipelineThreads.size() < poolThreadMaxSize) {
					newMessagePipelineThread();
				}
			}
			messages.addAll(_messages);
		}
	}
	
	private void newMessagePipelineThread(){
		MessagePipelineThread t = new MessagePipelineThread();
		t.start();
		// The size is read before the new worker is added to the list, so the first worker logs as
		// number 0.
		log.info("消息通道线程启动："+getPipelineName()+", 第" + messagePipelineThreads.size() + "个");
		messagePipelineThreads.add(t);
	}	
	
	public synchronized void start(){
	}
	
	public synchronized void stop(){
		for(MessagePipelineThread t: messagePipelineThreads){
			try {
				t.interrupt();
			} catch (Exception e) {
				
			}
			t.running = false;
		}
	}
	
	public int getCurrentMsgLength() {
		return messages.size();
	}

	public synchronized void destroyThread(MessagePipelineThread t) {
		t.interrupt();
		t.running = false;
		messagePipelineThreads.remove(t);
		log.info("消息通道线程销毁："+getPipelineName()+", 还有"+messagePipelineThreads.size()+"个");
	}
	
	public List<MessagePipelineThread> getMessagePipelineThreads() {
		return messagePipelineThreads;
	}

	
	public class MessagePipelineThread extends Thread{
		public MessagePipelineThread() {
			super("UserMessagePipeline-"+messagePipeline.getName());
		}
		
		volatile boolean running = true;
		long lastRuntime = -1;
		
		/**
		 * Processing happens outside the mutex, so adds are not blocked while invoke runs. An
		 * empty list means a 3-second sleep whose interrupt is swallowed, so only the running flag
		 * ends the loop.
		 */
		public void run(){
			while(running){
				if(!messages.isEmpty()){
					List<Message> _messages = null;
					synchronized (mutex) {
						_messages = new ArrayList<Message>(messages);
						messages.clear();
					}
					
					// 按每批2000条分批交给通道处理
					List<Message>[] msgbonds = Strings.splitList(_messages, 2000);
					
					for(List<Message> curMessagebondList: msgbonds){
						Message[] curMessagebondAry = curMessagebondList.toArray(new Message[curMessagebondList.size()]);
						
						try {
							messagePipeline.invoke(curMessagebondAry);
						} catch (Throwable e) {
							log.error("", e);
						}
					}
					
					lastRuntime = System.currentTimeMillis();
				}
				else{
					try {						
						Thread.sleep(3000);
					} catch (Throwable e1) {
					}
				}
				
			}
		}
	}
}
