package com.rentedex.ctp.common.timer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * All shared schedules run on one Timer thread. TimerTaskProxy hands each run to a new thread, so
 * a slow task does not hold up the others.
 */
public final class TimerHolder {

	private static Timer timer = new Timer("A8TimerHolder");//定时任务持有者

	private static List<Timer> singleTimers = new ArrayList<Timer>(2);

	private static List<Thread> timerThreadPooling = new ArrayList<Thread>();

	/**
	 * 创建定时器
	 * @param task
	 * @param period
	 * @return
	 */
	public static boolean newTimer(Runnable task, long period) {
		// The first run is immediate, then one every period milliseconds.
		timer.schedule(new TimerTaskProxy(task, true), new Date(), period);
		return true;
	}

	/**
	 * 创建定时器
	 * @param task
	 * @param delay
	 * @param period
	 * @return
	 */
	public static boolean newTimer(Runnable task, long delay, long period) {
		timer.schedule(new TimerTaskProxy(task, true), delay, period);
		return true;
	}

	/**
	 * 创建定时器
	 * @param task
	 * @param delay
	 * @param period
	 * @param isNewTimer
	 * @param timerName
	 * @return
	 */
	public static boolean newTimer(Runnable task, long delay, long period,
			boolean isNewTimer, String timerName) {
		// A dedicated Timer runs the task directly on its own thread, with no new thread per run.
		// destroy cancels it.
		if (isNewTimer) {
			Timer timer0 = new Timer(timerName);
			singleTimers.add(timer0);
			timer0.schedule(new TimerTaskProxy(task, false), delay, period);
		} else {
			newTimer(task, delay, period);
		}
		return true;
	}

	/**
	 * 创建定时器
	 * @param task
	 * @param runTime
	 * @return
	 */
	public static boolean newTimer(Runnable task, Date runTime) {
		timer.schedule(new TimerTaskProxy(task, true), runTime);
		return true;
	}

	/**
	 * 创建定时器
	 * @param task
	 * @param firstTime
	 * @param period
	 * @return
	 */
	public static boolean newTimer(Runnable task, Date firstTime, long period) {
		timer.schedule(new TimerTaskProxy(task, true), firstTime, period);
		return true;
	}

	/**
	 * 初始化
	 */
	public static void init() {
	}
	
	/**
	 * 销毁
	 */
	public static void destroy() {
		// Each cancel is guarded separately, so a failure on the shared timer still lets the
		// dedicated timers be cancelled. After destroy, scheduling on the shared timer throws
		// IllegalStateException.
		try {
			timer.cancel();
		} catch (Exception e) {
		}
		try {
			for (Timer t : singleTimers) {
				t.cancel();
			}
		} catch (Exception e) {
		}
	}
	
	protected void doTask() {
		for (Thread t : timerThreadPooling) {
			t.getState();
		}
		
	}

}
