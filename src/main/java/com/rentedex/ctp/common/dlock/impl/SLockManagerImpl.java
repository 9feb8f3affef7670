/*
 * Guards a task so it runs once across the cluster, by pairing each lock with a resource marker.
 * getLock builds a CtpRedisSLock for a name and resource. trylock refuses when the marker already
 * exists and other nodes are alive; otherwise it takes the lock and checks the marker again. When
 * a handler returns normally, unlockAndSign writes the marker and then releases the lock, so later
 * callers are refused. When a handler throws, only the lock is released. One shared RateLimiter
 * throttles every lock attempt.
 */
package com.rentedex.ctp.common.dlock.impl;

import com.google.common.util.concurrent.RateLimiter;
import com.rentedex.ctp.cluster.NodeManager;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.dlock.inter.Handler;
import com.rentedex.ctp.common.dlock.inter.SLock;
import com.rentedex.ctp.common.dlock.inter.SLockManager;
import com.rentedex.ctp.common.dlock.inter.THandler;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

public class SLockManagerImpl implements SLockManager {
    private static Log logger = CtpLogFactory.getLog(SLockManagerImpl.class);

    /**
     * Shared throttle for every lock attempt on this instance. The rate is read from
     * cluster.dlock.rate in permits per second, defaulting to 100, and acquire blocks until a
     * permit is free.
     */
    private RateLimiter rateLimiter = RateLimiter.create(SystemProperties.getInstance().getIntegerProperty("cluster.dlock.rate",100));

    /**
     * A null or empty name or resource is rejected with a RuntimeException before any lock object
     * is built; nothing is locked here.
     */
    @Override
    public SLock getLock(String lockName,String resource){
        logger.info(String.format("get Slock:%s, resource:%s",lockName, resource));
        if(StringUtils.isEmpty(lockName)){
            throw new RuntimeException("分布式锁lockName为空");
        }
        if(StringUtils.isEmpty(resource)){
            throw new RuntimeException("资源resouce为空");
        }
        logger.info(String.format("服务锁：%s,资源：%s ，申请锁",lockName,resource));
        return new CtpRedisSLock(lockName,resource);
    }

    /**
     *
     * @param sLock
     * @return true 加锁成功
     *         false 加锁失败
     */
    @Override
    public boolean trylock(SLock sLock) {
        this.rateLimiter.acquire();
        // An existing marker is treated as stale only when this node is the sole live one. In that
        // case the marker is deleted so the work can run again; otherwise the attempt fails at
        // once.
        if(sLock.checkResource()){
            //如果资源已存在，判断是不是只剩自己一个存活节点
            if(NodeManager.isOtherNodeExist()){
                logger.info(String.format("服务锁:%s，发现已存在资源:%s，且有其他存活节点，上锁失败",sLock.getLockName(),sLock.getResource()));
                return false;
            }
            logger.info(String.format("服务锁:%s，已存在资源:%s ，但没有其他存活节点，删除资源标识",sLock.getLockName(),sLock.getResource()));
            sLock.delResource();
        }

        boolean trylock = sLock.trylock();
        //加锁成功后再检查一遍是否有资源，防止锁不住
        if(trylock){
            // The first marker check and the lock are not atomic, so another node may sign the
            // resource between them. This second check catches that case, releases the lock and
            // reports failure.
            boolean resourceExist = sLock.checkResource();
            if(resourceExist) {
                sLock.unlock();
                return false;
            }
        }
        return trylock;
    }

    /**
     * Same steps as the untimed trylock, except that the lock step may wait up to timeWait in
     * timeUnit before giving up.
     */
    @Override
    public boolean trylock(SLock sLock, long timeWait,TimeUnit timeUnit){
        this.rateLimiter.acquire();
        if(sLock.checkResource()){
            //如果资源已存在，判断是不是只剩自己一个存活节点
            if(NodeManager.isOtherNodeExist()){
                logger.info(String.format("服务锁:%s，发现已存在资源:%s，且有其他存活节点，上锁失败",sLock.getLockName(),sLock.getResource()));
                return false;
            }
            logger.info(String.format("服务锁:%s，已存在资源:%s ，但没有其他存活节点，删除资源标识",sLock.getLockName(),sLock.getResource()));
            sLock.delResource();
        }

        boolean trylock = sLock.trylock(timeWait,timeUnit);
        //加锁成功后再检查一遍是否有资源，防止锁不住
        if(trylock){
            boolean resourceExist = sLock.checkResource();
            if(resourceExist) {
                sLock.unlock();
                return false;
            }
        }
        return trylock;
    }

    @Override
    public void unlockAndSign(SLock sLock){
        // The marker is written before the release so that a node taking the lock next finds it in
        // its post-lock check.
        sLock.setResource();
        sLock.unlock();
    }

    @Override
    public void unlock(SLock sLock){
        sLock.unlock();
    }
    /**
     * 本方用于执行不带返回值的任务，如果需要返回值,请用另外一个重载方法tryLockAndHandle
     *
     * @param sLock
     * @param handler
     */
    @Override
    public void tryLockAndHandle(SLock sLock,Handler handler) {
        // This permit is taken on top of the one trylock acquires, so each call uses two permits;
        // at the default of 100 per second, this path allows about 50 calls per second.
        this.rateLimiter.acquire();
        boolean trylock = trylock(sLock);
        if(trylock){
            try {
                handler.execute();
                // Reached only when the handler returns normally, so a failed task leaves no
                // marker and can run again later.
                unlockAndSign(sLock);
            }catch (Exception e){
                logger.error(String.format("执行业务锁任务异常, lock:%s, resource:%s",sLock.getLockName(),sLock.getResource()),e);
                // The exception is logged and not rethrown, so the caller cannot tell a failed
                // task from a refused lock.
                unlock(sLock);
            }
        }
    }

    /**
     * 本方用于执行不带返回值的任务，如果需要返回值,请用另外一个重载方法tryLockAndHandle
     *
     * @param sLock
     * @param timeWait
     * @param timeUnit
     * @param handler
     */
    @Override
    public void tryLockAndHandle(SLock sLock, long timeWait,TimeUnit timeUnit,Handler handler){
        this.rateLimiter.acquire();
        boolean trylock = trylock(sLock,timeWait,timeUnit);
        if(trylock){
            try {
                handler.execute();
                unlockAndSign(sLock);
            }catch (Exception e){
                logger.error(String.format("执行业务锁任务异常, lock:%s, resource:%s",sLock.getLockName(),sLock.getResource()),e);
                unlock(sLock);
            }
        }
    }
    /**
     * 本方用于执行需要带返回值的任务，无返回值也可以用此方法
     *
     * @param sLock
     * @param thandler
     * @param <T>
     */
    @Override
    public <T> T tryLockAndHandle(SLock sLock, THandler<T> thandler) {
        this.rateLimiter.acquire();
        boolean trylock = trylock(sLock);
        if(trylock){
            try {
                T execute = thandler.execute();
                unlockAndSign(sLock);
                return execute;
            }catch (Exception e){
                logger.error(String.format("执行业务锁任务异常, lock:%s, resource:%s",sLock.getLockName(),sLock.getResource()),e);
                unlock(sLock);
            }
        }
        // Null is returned when the lock was refused, when the handler threw, and when the handler
        // itself returned null.
        return null;
    }
    /**
     * 本方用于执行需要带返回值的任务，无返回值也可以用此方法
     *
     * @param sLock
     * @param timeWait
     * @param timeUnit
     * @param thandler
     * @param <T>
     */
    @Override
    public <T> T tryLockAndHandle(SLock sLock, long timeWait,TimeUnit timeUnit,THandler<T> thandler){
        this.rateLimiter.acquire();
        boolean trylock = trylock(sLock,timeWait,timeUnit);
        if(trylock){
            try {
                T execute = thandler.execute();
                unlockAndSign(sLock);
                return execute;
            }catch (Exception e){
                logger.error(String.format("执行业务锁任务异常, lock:%s, resource:%s",sLock.getLockName(),sLock.getResource()),e);
                unlock(sLock);
            }
        }
        return null;
    }
}
