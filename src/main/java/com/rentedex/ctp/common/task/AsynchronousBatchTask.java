/*
 * Collects items from any thread through addTask. The first item starts a single background thread
 * that, every intervalTime seconds, takes everything queued and hands it to the subclass's
 * doBatch. Each round runs with the chosen data source key and thread info set, and both are
 * cleared before the thread sleeps.
 */
package com.rentedex.ctp.common.task;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.datasource.CtpDynamicDataSource;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.thread.ThreadInfoHolder;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * 异步批量任务
 * 
 */
public abstract class AsynchronousBatchTask<E> {

	private static final Log log = CtpLogFactory
			.getLog(AsynchronousBatchTask.class);

	/**
	 * Shared between callers of addTask and the worker thread, and guarded by lock in addTask and
	 * getAll.
	 */
	private List<E> tasks = new ArrayList<E>(100);

	private Object lock = new Object();

	private Class clazz;

	private int intervalTime = 8; // 秒

	private AsynchronousBatchTaskThread t;

	private DataSourceName dataSourceName = DataSourceName.MAIN;

	/**
	 * Lets the data source be chosen once; later calls and null are ignored.
	 */
	private volatile boolean settedDSName = false;

	public void setDataSourceName(DataSourceName dataSourceName) {
		if (this.settedDSName || dataSourceName == null) {
			return;
		}
		if (log.isDebugEnabled()) {
			log.debug(this.getClass().getSimpleName()
					+ "[AsynchronousBatchTask] set dataSource["
					+ dataSourceName.getSource() + "]");
		}
		this.dataSourceName = dataSourceName;
		this.settedDSName = true;
	}

	/**
	 * Called only while holding lock, so concurrent first adds create just one thread.
	 */
	private void start0() {
		if (t == null) {
			this.t = new AsynchronousBatchTaskThread();
			this.t.start();
			log.info("启动异步批量任务线程：" + t.getName());
		}
	}

	public void addTask(E e) {
		if (e == null) {
			return;
		}
		// The first non-null item's class names the worker thread, because this runs before
		// start0.
		if (clazz == null) {
			clazz = e.getClass();
		}
		synchronized (lock) {
			start0();
			tasks.add(e);
		}
	}

	/**
	 * Copying and clearing under one lock means items added while doBatch runs wait for the next
	 * round instead of being lost or handled twice.
	 */
	private List<E> getAll() {
		List<E> result = null;
		synchronized (lock) {
			result = new ArrayList<E>(tasks);
			tasks.clear();
		}
		return result;
	}

	public int getLength() {
		return this.tasks.size();
	}

	public boolean isStarted() {
		return t != null && t.running;
	}

	public String getABThreadName() {
		return clazz != null ? clazz.getSimpleName() : "unknow";
	}

	public int getIntervalTime() {
		return intervalTime;
	}

	class AsynchronousBatchTaskThread extends Thread {
		boolean running = true;

		public AsynchronousBatchTaskThread() {
			// Enforces a floor of 5 seconds. With the default 8 it stays 8, giving a thread name
			// like "BatchTask-Foo_8" and an 8000 ms sleep.
			intervalTime = Math.max(getIntervalTime(), 5);
			super.setName("BatchTask-" + getABThreadName() + "_" + intervalTime);
		}

		@Override
		public synchronized void start() {
			super.start();
		}

		@Override
		public void run() {
			while (running) {
				try {
					CtpDynamicDataSource.setDataSourceKey(dataSourceName
							.getSource());
					ThreadInfoHolder.getInstance().initThread(
							Thread.currentThread());
					try {
						List<E> list = getAll();
						if (!Strings.isEmpty(list)) {
							doBatch(list);
						}
					} catch (Throwable e) {
						log.error("", e);
					}
				} finally {
					CtpDynamicDataSource.clearDataSourceKey();
					ThreadInfoHolder.getInstance().remove(
							Thread.currentThread());
				}

				try {
					Thread.sleep(intervalTime * 1000L);
				} catch (Throwable e) {
					log.error("", e);
				}
			}
		}

	}

	/**
	 * 运行批量任务
	 */
	protected abstract void doBatch(List<E> taskList);

}
