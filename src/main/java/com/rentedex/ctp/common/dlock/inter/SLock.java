package com.rentedex.ctp.common.dlock.inter;

import java.util.concurrent.TimeUnit;

/**
 * 集群部署环境的业务级锁
 */
public interface SLock {
    /**
     * Business lock whose resource marker records that the guarded work has completed.
     */
    String getLockName();

    String getResource();

    String getResourceValue();
    /**
     * 检查资源是否已存在
     */
    boolean checkResource();

    boolean delResource();

    /**
     * Sets the marker that checkResource later reports.
     */
    void setResource();

    /**
     * 判断锁是否被任意线程持有
     */
    boolean isLocked();

    void lock();

    /**
     * 尝试获得锁（注意：无论当前是否获得锁，都会立即返回）
     * @return 成功或失败
     */
    boolean trylock();

    /**
     * 尝试获取分布式锁
     * @param waitTime 等待时间
     * @param timeUnit 时间单位
     * @return 成功或失败
     */
    boolean trylock(long waitTime, TimeUnit timeUnit);

    void unlock();

    /**
     * 检测当前线程的锁数量
     */
    int getHoldCount();
}
