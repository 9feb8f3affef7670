/*
 * Wraps one Redisson RLock under the key "RENTEDEX:DL:" plus the lock name, and every lock
 * operation delegates straight to it. The Redisson client comes from RedissonFactory once per
 * class load and is fetched again in the constructor if still null. Timed tryLock variants turn an
 * interruption into a false return with the thread's interrupt flag restored.
 */
package com.rentedex.ctp.common.dlock.impl;

import com.rentedex.ctp.common.dlock.inter.DLock;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;

/**
 * 分布式锁，同步、阻塞
 */
public class CtpRedisDLock implements DLock {

    private static Log logger = CtpLogFactory.getLog(CtpRedisDLock.class);

    /**
     * Shared by all instances. RedissonFactory returns null when Redis is not enabled, which is
     * why the constructor checks it again.
     */
    private static RedissonClient redissonClient = RedissonFactory.getRedissionClient();

    private String prefix = "RENTEDEX:DL:";


    private String key;

    private RLock rLock;

    private Long threadId;

    /**
     * The lock key is "RENTEDEX:DL:" + lockName. Every instance built with the same name contends
     * for the same Redisson lock. An empty name is rejected.
     */
    public CtpRedisDLock(String lockName){
        if(StringUtils.isEmpty(lockName)) {
            throw new RuntimeException("分布式锁KEY为空");
        }
        // Fetches the client again when the class-load lookup gave null, for example because Redis
        // was not yet enabled then.
        if (redissonClient == null) {
            redissonClient = RedissonFactory.getRedissionClient();
        }
        this.threadId = Thread.currentThread().getId();
        this.key = prefix + lockName;
        this.rLock = redissonClient.getLock(this.key);
    }

    @Override
    public boolean isLocked() {
        return this.rLock.isLocked();
    }

    /**
     * 加锁，如果失败会无限等待
     */
    @Override
    public void lock() {
        rLock.lock();
    }

    /**
     * 加锁，指定锁持有时间
     *
     * @param leaseTime 锁持有时间
     */
    @Override
    public void lock(long leaseTime, TimeUnit timeUnit) {
        // With a lease time Redisson releases the lock by itself once the lease expires. The
        // no-argument lock() relies on Redisson's own expiry handling instead.
        rLock.lock(leaseTime, timeUnit);
    }

    /**
     * 加锁
     */
    @Override
    public boolean trylock() {
        return rLock.tryLock();
    }

    /**
     * 加锁
     *
     * @param timeWait 等待锁时间
     */
    @Override
    public boolean trylock(long timeWait, TimeUnit timeUnit) {
        try {
            return rLock.tryLock(timeWait, timeUnit);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers up the stack still see the interruption. The
            // method then reports the lock as not obtained.
            Thread.currentThread().interrupt();
            logger.error("lock-key：+" + key + " lock error", e);
        }
        return false;
    }

    /**
     * 加锁
     *
     * @param waitTime  等待锁时间
     * @param leaseTime 锁持有时间
     */
    @Override
    public boolean trylock(long waitTime, long leaseTime, TimeUnit timeUnit) {
        try {
            return rLock.tryLock(waitTime, leaseTime, timeUnit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.error("lock-key：+" + key + " lock error", e);
        }
        return false;
    }

    @Override
    public void unlock() {
        // Redisson rejects unlock from a thread that does not hold the lock.
        // DLockManagerImpl.unlock checks getHoldCount first for that reason.
        rLock.unlock();
    }

    @Override
    public int getHoldCount() {
        // Counts the current thread's reentrant holds. Each lock call adds one and each unlock
        // removes one.
        return rLock.getHoldCount();
    }
}
