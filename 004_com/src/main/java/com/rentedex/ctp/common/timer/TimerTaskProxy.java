package com.rentedex.ctp.common.timer;

import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Title: 计时器代理类
 * </p>
 * <p>
 * Description: TimerTask 如果一抛出Runtime异常,就会中断,需要增加一个代理类
 * </p>
 */
public final class TimerTaskProxy extends TimerTask {

	private static final Log	log	= LogFactory.getLog(TimerTaskProxy.class);

	private Runnable			task;

	private boolean isHog;
	
	/**
	 * @param task
	 * @param isHog 
	 */
	public TimerTaskProxy(Runnable task, boolean isHog) {
		super();
		this.task = task;
		this.isHog = isHog;
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		// An uncaught exception kills a java.util.Timer thread and every task on it, hence
		// catching Throwable. With isHog, failures inside the task happen on the new thread and
		// are not logged here.
		try {
			if(isHog) {
				//防止任务耗时，阻塞整个Timer
				new Thread(task, "A8Timer-T-" + task.getClass().getSimpleName()).start();
			} else {
				task.run();
			}
		} catch (Throwable e) {
			log.error("", e);
		}
	}

}
