/*
 * Queues messages for one pipeline and drains them on one or more background worker threads. The
 * add methods append under mutex and, when the backlog exceeds poolMaxSize and fewer than
 * poolThreadMaxSize workers exist, start one more worker first. Each worker takes the whole queue
 * as one batch, clears it and passes the batch to the pipeline's invoke. stop and destroyThread
 * end workers by interrupting them and clearing their running flag; MessagePipelineMonitor reads
 * the thread list and each thread's lastRuntime.
 */
package com.rentedex.ctp.common.usermessage.pipeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessagePipelineThreadPool {
	private final static Log log = LogFactory.getLog(MessagePipelineThreadPool.class);
	
	/**
	 * 指定的消息展现通道
	 * 
	 */
	private MessagePipeline messagePipeline;

	/**
	 * 处理某个消息展现通道消息的线程
	 * 
	 */
	private List<MessagePipelineThread> messagePipelineThreads = new Vector<MessagePipelineThread>(1);

	/**
	 * 消息对象列表
	 */
	private List<Message> messages = new ArrayList<Message>(100);
	
	/**
	 * Guards every change to the message queue, both appends and the worker's copy-and-clear.
	 */
	private Object mutex = new Object();
	
	/**
	 * Only a default; the constructor always overwrites it, as it does poolThreadMaxSize.
	 */
	private int poolMaxSize = 50000;
	
    private int poolThreadMaxSize = 3;

	/**
	 * The first worker starts here, which is why start() has nothing to do.
	 */
	public MessagePipelineThreadPool(MessagePipeline messagePipeline, int poolMaxSize, int poolThreadMaxSize) {
		this.messagePipeline = messagePipeline;
        this.poolMaxSize = poolMaxSize;
        this.poolThreadMaxSize = poolThreadMaxSize;

		newMessagePipelineThread();
	}
	
	public MessagePipeline getMessagePipeline() {
		return messagePipeline;
	}

	public String getPipelineName() {
		return messagePipeline.getName();
	}

	public void add(Message _messages) {
        synchronized(mutex){
            // Example: limit 50000, queue at 50001, one worker, thread cap 3; the call starts a
            // second worker and then appends. Each call adds at most one worker.
            if(messages.size() > poolMaxSize && messagePipelineThreads.size() < poolThreadMaxSize){
                newMessagePipelineThread();
            }
            messages.add(_messages);
        }
    }
    
    public void add(List<Message> _messages) {
        synchronized (mutex) {
            if (messages.size() > poolMaxSize && messagePipelineThreads.size() < poolThreadMaxSize) {
                newMessagePipelineThread();
            }
            messages.addAll(_messages);
        }
    }
	
	private void newMessagePipelineThread(){
        MessagePipelineThread t = new MessagePipelineThread();
        t.start();
        messagePipelineThreads.add(t);
	}

	public synchronized void start(){
	}
	
	/**
	 * The interrupt cuts short a worker's sleep, and clearing running ends its loop after the
	 * current pass. The threads stay in the list.
	 */
	public synchronized void stop(){
		for(MessagePipelineThread t : new ArrayList<MessagePipelineThread>(messagePipelineThreads)){
			try{
				t.interrupt();
			}
			catch(Exception e){
			}
			t.running = false;
		}
	}
	
	/**
	 * Taking the thread out of the list lowers the count, so a later add with a large backlog can
	 * start a replacement.
	 */
	public synchronized void destroyThread(MessagePipelineThread t){
        t.interrupt();
        t.running = false;
        messagePipelineThreads.remove(t);
	}
	
	/**
	 * 拿出所有线程，主要为了实现监控列表的功能.
	 */
	public List<MessagePipelineThread> getMessagePipelineThreads() {
		return messagePipelineThreads;
	}

	/**
	 * 处理消息展现的线程
	 * 
	 */
	public class MessagePipelineThread extends Thread {
		public MessagePipelineThread() {
			super("UserMessagePipeline-" + messagePipeline.getName());
		}

		/**
		 * 空转的计数，有空转时进行休眠。
		 */
		private int             counter = 0;

		volatile boolean        running = true;

		/**
		 * Time in milliseconds when this worker last finished a batch; the monitor treats a value
		 * more than five minutes old as stale.
		 */
		long                    lastRuntime = -1;
		
		public void run() {
			while (running) {
				if(messages.isEmpty()){
					counter ++;
				}
				else{
					Message[] _messages = null;
					synchronized (mutex) {
						// Copying and clearing under the lock means messages added while invoke
						// runs go into the next batch and are not lost.
						_messages = messages.toArray(new Message[messages.size()]);
						messages.clear();
					}
					if(_messages != null){
						try{
							// A failing batch is only logged; its messages are not queued again.
							messagePipeline.invoke(_messages);
						}
						catch(Exception e){
							log.error("", e);
						}
					}
					lastRuntime = System.currentTimeMillis();
					counter = 0;
				}
                // 本轮空转则进行休眠
                long millis = 5000;
                // A worker sleeps only after finding the queue empty; after delivering a batch it
                // checks the queue again at once. An interrupt during the sleep is logged, and the
                // loop goes on while running is still true.
                if (counter > 0) {
					try {
						Thread.sleep(millis);
					} catch (InterruptedException e) {
						log.error("", e);
					}
				}
			}
		}
	}
}
