/*
 * Singleton map from a thread id to a CtpThreadInfo that holds the start time and a Thread
 * reference. initThread records a thread's id and begin time, and remove drops the entry.
 * stopThread looks the entry up by id and stops the stored thread only while it is BLOCKED or
 * RUNNABLE.
 */
package com.rentedex.ctp.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ThreadInfoHolder{
	private static final ThreadInfoHolder instance = new ThreadInfoHolder();

	/**
	 * Map<线程ID,线程信息>
	 */
	private Map<Long, CtpThreadInfo> ThreadInfos = new ConcurrentHashMap<Long, CtpThreadInfo>();

	public static ThreadInfoHolder getInstance() {
		return instance;
	}

	/**
	 * Replaces any entry with the same id. Only the id and begin time are filled in; the Thread is
	 * set through CtpThreadInfo.setThread.
	 */
	public void initThread(Thread t){
		long id = t.getId();
		CtpThreadInfo ti = new CtpThreadInfo();

		ti.setThreadId(id);
		ti.setWorkBeginTime(System.currentTimeMillis());

		ThreadInfos.put(id, ti);
	}

	public void remove(Thread t){
		ThreadInfos.remove(t.getId());
	}

	/**根据线程ID终止线程,不能随意执行该方法!
	 * @param threadId
	 */
	public void stopThread(Long threadId){

		CtpThreadInfo ctpThreadInfo = ThreadInfos.get(threadId);

		// An unknown or already removed id is ignored.
		if (ctpThreadInfo == null) {
			return;
		}

		Thread thread = ctpThreadInfo.getThread();
		Thread.State threadState = ctpThreadInfo.getThread().getState();

		// Threads that are NEW, WAITING, TIMED_WAITING or TERMINATED are left alone.
		if ((threadState == Thread.State.BLOCKED) || (threadState == Thread.State.RUNNABLE)) {
			thread.stop();
		}
	}

	public CtpThreadInfo get(Long threadId){
		return ThreadInfos.get(threadId);
	}

	/**线程需要保存的当前的执行信息
	 *
	 */
	public static class CtpThreadInfo {

		private long threadId;

		/**
		 * Epoch milliseconds taken in initThread.
		 */
		private long workBeginTime;

		private Thread thread;

		public long getThreadId() {
			return threadId;
		}

		public void setThreadId(long threadId) {
			this.threadId = threadId;
		}

		public long getWorkBeginTime() {
			return workBeginTime;
		}

		public void setWorkBeginTime(long workBeginTime) {
			this.workBeginTime = workBeginTime;
		}

		public Thread getThread() {
			return thread;
		}

		public void setThread(Thread thread) {
			this.thread = thread;
		}
	}

}
