package com.rentedex.ctp.util.concurrent;

/**
 * 由 BackgroundExecutor 定时执行的任务。
 */
public interface BackgroundRunnable extends Runnable {

	/** 本轮是否执行 run */
	boolean isRunTask();

	/** 任务停止时调用一次 */
	void onEnd();
}
