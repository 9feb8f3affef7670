/*
 * Base for a worker that keeps calling doService while it is the worker registered in
 * SingleThreadPool for its class name. Before each call, run compares this instance's unique stamp
 * with the pool's stamp. It stops when the stamps differ or isExit is set. After the loop it calls
 * release, clears its thread reference and ends the thread's monitor record.
 */
package com.rentedex.ctp.thread.single;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.thread.ThreadValue;
import com.rentedex.ctp.thread.monitor.ThreadMonitor;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;

/*
 * 线程控制：仅授权的线程才能长期提供服务
 */
public abstract class SingleThread implements Runnable, Serializable {
	private final static Log log = CtpLogFactory.getLog(SingleThread.class);

	private static final long serialVersionUID = -4332977777766465821L;

	private static final AtomicLong LAST_STAMP = new AtomicLong();

	/**
	 * Takes max(now, last + 1) and retries the compare-and-set on contention, so stamps strictly
	 * rise: two instances made at millisecond 1000 get 1000 and 1001.
	 */
	private static long nextStamp() {
		long now = System.currentTimeMillis();
		while (true) {
			long last = LAST_STAMP.get();
			long next = Math.max(now, last + 1);
			if (LAST_STAMP.compareAndSet(last, next)) {
				return next;
			}
		}
	}

	protected String clazzName = this.getClass().getName();

	/**
	 * Identifies this instance in the pool; each instance gets a distinct stamp, even when made in
	 * the same millisecond.
	 */
	private long stamp = nextStamp();
	private String threadID = null;
	protected volatile boolean isExit = false;
	protected Thread thread = null;

	public long getStamp() {
		return stamp;
	}

	public String getThreadID() {
		return threadID;
	}

	@Override
	public void run() {
        this.threadID = ThreadValue.getThreadId();
		this.init();

		while (true && !isExit) {

			// 如果当前线程不是受控线程，则退出
			long id = SingleThreadPool.getThreadId(clazzName);
			// A replacement worker has been registered, so this one stops without another service
			// call.
			if (id != this.stamp) {
				break;
			}
			try {
				// 如果是中断，则不重新初始化
				doService();
			} catch (InterruptedException nex) {
				// Only the first interrupt is logged; setting isExit ends the loop after this
				// pass.
				if (this.isExit == false) {
					isExit = true;
					log.error("线程[" + clazzName + "]被终止", nex);
				}
			} catch (Throwable e) {
				try {
					log.error("线程[" + clazzName + "]执行错误", e);
				} catch (Throwable e2) {
					log.error("线程[" + clazzName+ "]执行错误");
					log.error(e.getLocalizedMessage(), e);
				}
			}
		}

		// 完成一些清理工作
		try {
			// release runs after the loop ends, whether from a stamp change, an interrupt or
			// stopThread's flag.
			this.release();
		} catch (Throwable e) {
			log.error("释放线程资源时错误", e);
		}
		thread = null;
        try {
            // Errors from ending the monitor record are ignored so that the thread can still
            // finish.
            ThreadMonitor.stopMonitor();
        }catch(Throwable e2){
        }
	}

	// 留空方法
	protected void release() {
	}

	protected abstract void init();

	public abstract String getDescription();

	protected abstract void doService() throws InterruptedException;
}
