/*
 * Hands out CtpRedisDLock instances and throttles every lock attempt made through them. getLock
 * validates the name and group, refuses to run outside cluster mode and builds a lock from the
 * group and name. Each lock or tryLock first takes a permit from one shared Guava RateLimiter,
 * then delegates to the lock. unlock releases only when the current thread holds the lock.
 */
package com.rentedex.ctp.common.dlock.impl;

import com.google.common.util.concurrent.RateLimiter;
import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.dlock.inter.DLock;
import com.rentedex.ctp.common.dlock.inter.DLockManager;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

/**
 * 分布式锁管理
 */
public class DLockManagerImpl implements DLockManager {

    private static Log logger = CtpLogFactory.getLog(DLockManagerImpl.class);
    /**
     * Permits per second, from cluster.dlock.rate (default 100). At 100 the attempts through this
     * manager are spaced about 10 ms apart, and acquire blocks until a permit is free.
     */
    private RateLimiter rateLimiter = RateLimiter.create(SystemProperties.getInstance().getIntegerProperty("cluster.dlock.rate",100));

    public void init(){
        logger.info("DLockManager开始注入构造");
    }

    public DLockManagerImpl(){
        logger.info("DLockManager开始构造");
    }

    public DLockManagerImpl(String msg){
        logger.info("DLockManager开始手动构造:" + msg);
    }
    @Override
    public DLock getLock(String lockName, String lockGroup) {
        if(StringUtils.isEmpty(lockName)) {
            throw new RuntimeException("分布式锁lockName为空");
        }
        if(StringUtils.isEmpty(lockGroup)) {
            throw new RuntimeException("锁属组lockGroup为空");
        }
        boolean clusterEnabled = ClusterConfigBean.getInstance().isClusterEnabled();
        // Non-cluster mode is rejected even when Redis itself is configured.
        if(!clusterEnabled) {
            throw new RuntimeException("Non-cluster mode is not supported");
        }

        logger.info(String.format("lockName:%s,lockGroup:%s 申请锁", lockName, lockGroup));
        // The resulting key is RENTEDEX:DL:<group>:<name>, so the same name in two groups gives two
        // separate locks.
        return new CtpRedisDLock(lockGroup + ":" + lockName);
    }

    @Override
    public void lock(DLock dLock) {
        // The permit is taken before a possibly unbounded wait. In the tryLock variants the permit
        // is spent even when the attempt fails.
        rateLimiter.acquire();
        dLock.lock();
    }

    @Override
    public void lock(DLock dLock, long leaseTime, TimeUnit timeUnit) {
        rateLimiter.acquire();
        dLock.lock(leaseTime, timeUnit);
    }

    @Override
    public boolean tryLock(DLock dLock) {
        rateLimiter.acquire();
        return dLock.trylock();
    }

    @Override
    public boolean tryLock(DLock dLock, long waitTime, TimeUnit timeUnit) {
        rateLimiter.acquire();
        return dLock.trylock(waitTime, timeUnit);
    }

    @Override
    public boolean tryLock(DLock dLock, long waitTime, long leaseTime, TimeUnit timeUnit) {
        rateLimiter.acquire();
        return dLock.trylock(waitTime, leaseTime, timeUnit);
    }

    @Override
    public void unlock(DLock lock){
        // Skips the call when the current thread holds no count, which avoids Redisson's exception
        // for unlocking a lock held elsewhere or already released. One call removes one hold, so a
        // lock taken twice needs two unlocks.
        if(lock.getHoldCount()>0) {
            lock.unlock();
        }
    }
}
