package com.rentedex.ctp.common.timer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public final class TimerHolder {

	/**
	 * Shared timer with a single thread. Tasks scheduled here start a new thread on each run, so a
	 * slow task does not delay the others.
	 */
	private static Timer timer = new Timer("A8TimerHolder");
	
	/**
	 * Dedicated timers, kept only so destroy can cancel them.
	 */
	private static List<Timer> singleTimers =  new ArrayList<Timer>(2);

	private static List<Thread> timerThreadPooling = new ArrayList<Thread>();

	/**
	 * 新的计时器，放入系统大timer中，从当前时间开始执行
	 * @param task
	 * @param period
	 * @return boolean    始终返回 true
	 */
	public static boolean newTimer(
			Runnable task, long period) {
		// First run is now, then every period milliseconds, measured from the previous run's
		// start.
		timer.schedule(new TimerTaskProxy(task, true), new Date(), period);
		return true;
	}
	
	/**
	 * 新的计时器，放入系统大timer中
	 * @param task
	 * @param delay
	 * @param period
	 * @return boolean    始终返回 true
	 */
	public static boolean newTimer(
			Runnable task, long delay, long period) {
		timer.schedule(new TimerTaskProxy(task, true), delay, period);
		return true;
	}
	
	/**
	 * 新的计时器，根据 isNewTimer 判断是否生成独立的Timer <br>
	 * 独立的 Timer 需要自行控制 cancel
	 * @param task
	 * @param delay
	 * @param period
	 * @param isNewTimer
	 * @param timerName
	 * @return boolean    始终返回 true
	 */
	public static boolean newTimer(
			Runnable task, long delay, long period,
			boolean isNewTimer,
			String timerName) {
		
		// A dedicated timer runs the task directly on its own thread, with no extra thread per
		// run.
		if(isNewTimer) {
			Timer singleTimer =  new Timer( timerName);
			singleTimers.add(singleTimer);
			singleTimer.schedule(new TimerTaskProxy(task, false), delay, period);
		} else {
			newTimer(task, delay, period);
		}
		return true;
	}

	/**
	 * 新的计时器，放入系统大timer中，在指定时间执行一次
	 * @param task
	 * @param time
	 * @return boolean    始终返回 true
	 */
	public static boolean newTimer(Runnable task, Date time) {
		timer.schedule(new TimerTaskProxy(task, true), time);
		return true;
	}

	/**
	 * 新的计时器，放入系统大timer中
	 * @param task
	 * @param firstTime
	 * @param period
	 * @return boolean    始终返回 true
	 */
	public static boolean newTimer(Runnable task,
			Date firstTime, long period) {
		timer.schedule(new TimerTaskProxy(task, true), firstTime, period);
		return true;
	}

	public static void init() {

	}
	
	public static void destroy() {
		try {
			timer.cancel();
		} catch(Exception e) {
			
		}
        // Errors are ignored separately so a failure cancelling the shared timer still lets the
        // dedicated timers be cancelled.
        try {
        	for(Timer t : singleTimers){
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
