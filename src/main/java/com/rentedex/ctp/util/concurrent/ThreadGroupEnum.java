package com.rentedex.ctp.util.concurrent;

/**
 * 线程池的分组（ExecutorServiceFactory 按分组名取线程池）。
 */
public enum ThreadGroupEnum {
	CTP
}
