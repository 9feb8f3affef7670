package com.rentedex.ctp.util.concurrent;

/**
 * 线程池类型
 *
 */
public enum ExecutorServiceType {
    /**
     * 固定线程数, 使用有界LinkedBlockingQueue, 最大线程数的设置无效
     */
    fix,
    /**
     * 限制核心线程数和最大线程数的可重用线程池
     */
    cached,
    /**
     * 定时任务线程池
     */
    scheduled;

}
