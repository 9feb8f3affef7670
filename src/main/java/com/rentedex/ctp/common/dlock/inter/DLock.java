package com.rentedex.ctp.common.dlock.inter;

import java.util.concurrent.TimeUnit;

/**
 * Lock over a named resource whose holds are counted per thread, as getHoldCount reports.
 */
public interface DLock {
    /**
     * 判断锁是否被任意线程持有
     */
    boolean isLocked();

    void lock();

    /**
     * 加锁
     * @param timeWait 超时时间
     * @param timeUnit 超时时间单位
     */
    void lock(long timeWait, TimeUnit timeUnit);

    /**
     * 尝试获得锁（注意：无论当前是否获得锁，都会返回，不等待）
     */
    boolean trylock();

    /**
     * 尝试获取分布式锁
     * @param timeWait  超时时间
     * @param timeUnit 超时时间单位
     * @return 成功或失败
     */
    boolean trylock(long timeWait, TimeUnit timeUnit);

    /**
     * 尝试获取分布式锁
     * @param waitTime 等待时间
     * @param leaseTime 加锁超时时间
     * @param timeUnit 时间单位
     */
    boolean trylock(long waitTime, long leaseTime, TimeUnit timeUnit);
    /**
     * Releases a hold taken by lock or a successful trylock.
     */
    void unlock();

    /**
     * 检测当前线程的锁数量
     */
    int getHoldCount();
}
