/*
 * Wraps a Runnable as a TimerTask. In hog mode each tick starts the task on a fresh thread;
 * otherwise the task runs on the Timer's own thread.
 */
package com.rentedex.ctp.common.timer;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.TimerTask;

import org.apache.commons.logging.Log;

public final class TimerTaskProxy extends TimerTask {

	private static final Log log = CtpLogFactory.getLog(TimerTaskProxy.class);

	private Runnable task;

	private boolean isHog;

	public TimerTaskProxy(Runnable task, boolean isHog) {
		this.task = task;
		this.isHog = isHog;
	}

	@Override
	public void run() {
		try {
			if (isHog) {
				new Thread(task, "A8Timer-T-" + task.getClass().getSimpleName())
						.start();
			} else {
				task.run();
			}
		} catch (Throwable e) {
			log.error("", e);
		}
	}

}
