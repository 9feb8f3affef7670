/*
 * Connects callers to one server thread. callServiceNoRes counts a task, queues the request and
 * releases a permit. The server thread calls getRequest, which waits for that permit, decrements
 * the count and dequeues. startService binds the server and runs it on a daemon thread.
 * blockExecute turns the server on and waits on lock until unblock. close also unblocks, turns the
 * server off and discards pending requests by replacing the queue and semaphore.
 */
package com.rentedex.ctp.thread;

import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

/**
 * 异步线程服务器端口管理类
 * 
 */
public class ThreadPort {
	protected static Logger LOGGER = Logger.getLogger(ThreadPort.class);
    protected final Object lock = new Object();

	/* 阻塞执行标记 */
	private boolean blockRunning = false;
	/* 已解除阻塞标记，由lock保护 */
	private boolean unblocked = false;
	/* 线程服务对象 */
	protected ThreadServer server;

	/**
	 * Shared by all ports. getId increments before returning, so the first id handed out is "2".
	 */
	protected static long flowNo = 1L;//唯一流水号
	private int _task = 0;//执行中任务数.
	protected Object portName = null;//端口名称
	protected ExChangeQueue queue = new ExChangeQueue();
	protected Semaphore sem = new Semaphore(0);
	

	public boolean isBlockRunning() {
		return blockRunning;
	}

	public void setBlockRunning(boolean _blockRunning) {
		this.blockRunning = _blockRunning;
	}
	
	public ExChangeQueue getQueue() {
		return queue;
	}

	public int getTask() {
		return this._task;
	}

	protected void send(String id, Object data) {
		queue.add(id, data);
		sem.release();
	}

	/**
	 * 提交服务请求
	 * @param request 请求数据
	 * @throws Exception 发送请求指令<tt>request</tt>时发生异常
	 */
	public void callServiceNoRes(Object request) throws Exception {
		// While a blocking run is active, new requests are dropped without error, and this
		// includes the stop message sent by stopService.
		if (blockRunning) { // 如果线程已经阻塞执行
			return;
		}
		String id = getId();
		// 任务数自增
		increaseTask();

		send(id, request);
		return;
	}

	/**
	 * 获得请求数据
	 * @return 请求数据
	 */
	public ThreadRequest getRequest() throws InterruptedException {
		// send releases the permit only after the request is queued, so holding a permit means a
		// request has been added.
		sem.acquire();
		decreaseTask();
		return queue.get();
	}
	
	/**
	 * 获得请求流水号
	 * @return 流水号
	 */
	public static synchronized String getId() {
		flowNo++;
		return String.valueOf(flowNo);
	}

	/**
	 * 加任务
	 */
	public synchronized void increaseTask() {
		_task ++;
	}

	/**
	 * 减任务
	 */
	public synchronized void decreaseTask() {
		_task --;
	}
	
	/**
	 * 启动异步方式线程服务
	 * @param portName 端口名
	 * @param server 继承此抽象类的实现
	 */
	public void startService(Object portName, ThreadServer server) {
		this.server = server;
		this.portName = portName;

		server.setPort(this);
		server.setPortName(portName);
		Thread thread = new Thread(server);
		thread.setDaemon(true);
		thread.start();
	}
	
	/**
	 * 终止线程服务，向线程发送终止消息
	 */
	public void stopService() {
		try {
			LOGGER.info("开始终止[ThreadServer]线程:" + portName);
			callServiceNoRes(new StopThreadServerMsg());
		} catch (Exception ex) {
			LOGGER.error("线程终止", ex);
		}catch (Throwable e) {
			LOGGER.error("终止线程时错误" , e);
		}
	}
	
	/**
	 * 阻塞方式执行
	 */
	public void blockExecute() throws Exception {
		synchronized (lock) {
			unblocked = false;
		}
		blockRunning = true;
		server.setStartFlag(true);
		try {
			block();
		} catch (Throwable ex) {
			close();
		}
	}

	/**
	 * 复位阻塞标志，终止所有没有完成的任务
	 */
	public void close() {
		LOGGER.info("关闭阻塞执行!");
		this.unblock();
		server.setStartFlag(false);
		this.blockRunning = false;
		// Replacing the semaphore and queue drops every request not yet taken.
		sem = new Semaphore(0);
		queue = new ExChangeQueue();
	}

	/**
	 * 阻塞等待任务执行完成
	 */
	public void block() {
		LOGGER.info("开始进入阻塞执行状态，等待执行任务数：" + _task + "个!");
        synchronized (lock) {
            try {
                // An interrupt ends the wait early and closes the blocking run.
                while (!unblocked) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                close();
            }
        }
	}
	
	/**
	 * notify wakes the single thread waiting in block. The unblocked flag makes sure a call made
	 * before block starts waiting is not lost.
	 */
	protected void unblock() {
        synchronized (lock) {
            unblocked = true;
            lock.notify();
        }
	}

}
