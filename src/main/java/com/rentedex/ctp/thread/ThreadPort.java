/*
 * Mailbox between callers and one ThreadServer. call tags each request with a process-wide id,
 * counts it, queues it and releases a permit. The server's getRequest waits for a permit,
 * decrements the count and takes the next item. startService links server and port and starts the
 * server on a daemon thread. blockExecute turns on a batch run: it switches the server's startFlag
 * on and waits on lock until close, called by BlockThreadServer when the batch is done, sets
 * unblocked and notifies.
 */
package com.rentedex.ctp.thread;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.concurrent.Semaphore;

import org.apache.commons.logging.Log;

public class ThreadPort {
	protected static Log LOGGER = CtpLogFactory.getLog(ThreadPort.class);
	protected final Object lock = new Object();
	private boolean blockRunning = false;
	private boolean unblocked = false;
	protected ThreadServer server;
	/**
	 * Shared by every port. getId is static and synchronized, so ids are unique in the process and
	 * start at "2".
	 */
	protected static long flowNo = 1L;
	/**
	 * Requests queued but not yet taken. call increments it, getRequest decrements it, and
	 * BlockThreadServer treats 0 as done.
	 */
	private int _task = 0;
	protected Object portName = null;
	protected ExChangeQueue queue = new ExChangeQueue();
	/**
	 * Starts with 0 permits and gains one per queued request, so getRequest waits until a call
	 * arrives.
	 */
	protected Semaphore sem = new Semaphore(0);


	public boolean isBlockRunning() {
		return blockRunning;
	}
	public void setBlockRunning(boolean blockRunning) {
		this.blockRunning = blockRunning;
	}
	public ExChangeQueue getQueue() {
		return queue;
	}

	public int getTask() {
		return _task;
	}

	protected void send(String id, Object data) {
		this.queue.add(id, data);
		this.sem.release();
	}
	public void call(Object request) throws Exception {
		// While a block run is active, new requests are dropped with no queue entry and no count.
		if (blockRunning) return;
		String id = getId();
		increaseTask();
		send(id, request);
	}

	public ThreadRequest getRequest() throws InterruptedException {
		// Waits until call has released a permit for a queued request.
		this.sem.acquire();
		decreaseTask();
		return this.queue.get();
	}

	public static synchronized String getId() {
		flowNo++;
		return String.valueOf(flowNo);
	}

	public synchronized void increaseTask() {
		this._task++;
	}

	public synchronized void decreaseTask() {
		this._task--;
	}
	public void startService(Object portName, ThreadServer server) {
		this.server = server;
		this.portName = portName;
		server.setPort(this);
		server.setPortName(portName);
		Thread thread = new Thread(server);
		// Daemon, so server threads don't keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}
	public void stopService() {
		try {
			LOGGER.info("开始终止[ThreadServer]线程:" + portName);
			// Goes through call, so the stop message is dropped while blockRunning is true.
			call(new StopThreadServerMsg());
		}
		catch (Exception e) {
			LOGGER.error("线程终止", e);
		}
		catch (Throwable e) {
			LOGGER.error("终止线程时错误", e);
		}
	}

	/**
	 * Requests must be queued with call before this, because call drops them once blockRunning is
	 * set. Returns after close runs, or calls close itself if block throws.
	 */
	public void blockExecute() throws Exception {
		blockRunning = true;
		synchronized (lock) {
			unblocked = false;
		}
		server.setStartFlag(true);//启动执行
		try {
			block();
		} catch (Throwable ex) {
			close();
		}
	}

	public void close() {
		LOGGER.info("关闭阻塞执行!");
		unblock();
		server.setStartFlag(false);
		blockRunning = false;
		// Draining the semaphore and a fresh queue drop any requests left over.
		this.sem.drainPermits();
		this.queue = new ExChangeQueue();
	}

	public void block() {
		LOGGER.info("开始进入阻塞执行状态，等待执行任务数：" + _task+"个!");
		synchronized (lock) {
			try {
				// The loop rechecks the flag after each wakeup, so only unblock, which sets it
				// under the same lock, releases the caller.
				while (!unblocked) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				close();
			}
		}
	}

	protected  void unblock() {
		synchronized (lock) {
			unblocked = true;
			// notify wakes a single thread waiting in block.
			lock.notify();
		}
	}
}
