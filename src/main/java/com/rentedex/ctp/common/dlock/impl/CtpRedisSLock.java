/*
 * Combines a Redisson lock keyed "RENTEDEX:SL:" plus the lock name with a separate Redis bucket
 * keyed "RENTEDEX:SR:" plus a resource tag. setResource writes the current node id into that
 * bucket, while checkResource, getResourceValue and delResource test, read and remove it. The lock
 * and the bucket are independent keys, so callers must order lock and resource calls themselves.
 * The constructor rejects an empty lock name or resource.
 */
package com.rentedex.ctp.common.dlock.impl;

import com.rentedex.ctp.cluster.NodeManager;
import com.rentedex.ctp.common.dlock.inter.SLock;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.redisson.api.RBucket;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;

/**
 * 分布式锁，同步、非阻塞
 */
public class CtpRedisSLock implements SLock {

    private static Logger logger = LogManager.getLogger(CtpRedisSLock.class);

    /**
     * Obtained once when the class loads. Unlike CtpRedisDLock, the constructor does not retry
     * when this is null.
     */
    private static RedissonClient redissonClient = RedissonFactory.getRedissionClient();

    private String prefix = "RENTEDEX:SL:";
    /**
     * Prefix for the resource bucket key, kept apart from the lock key prefix so a lock and a
     * resource with the same name never share a Redis key.
     */
    private String servicePrefix = "RENTEDEX:SR:";

    private String lockName;

    /**
     * The raw tag as passed in and returned by getResource. resourceId holds the prefixed Redis
     * key.
     */
    private String resourceTag;

    private String key;

    private String resourceId;

    private RLock rLock;

    @Override
    public String getLockName() {
        return lockName;
    }
    public CtpRedisSLock(String lockName, String resource){
        if(StringUtils.isEmpty(lockName)) {
            throw new RuntimeException("分布式锁KEY为空");
        }
        if(StringUtils.isEmpty(resource)) {
            throw new RuntimeException("资源resouce为空");
        }
        this.resourceTag = resource;
        this.lockName = lockName;
        this.key = prefix + lockName;
        this.resourceId = servicePrefix + resource;
        this.rLock = redissonClient.getLock(this.key);
    }

    /**
     * 判断资源id是否存在
     */
    @Override
    public boolean checkResource(){
        // Tests only whether the key exists, whatever value it holds.
        RBucket<Object> bucket = redissonClient.getBucket(this.resourceId);
        return bucket.isExists();
    }
    /**
     * 获取资源标识
     */
    @Override
    public String getResource(){
        return this.resourceTag;
    }

    /**
     * 获取资源值
     */
    @Override
    public String getResourceValue(){
        RBucket<String> bucket = redissonClient.getBucket(this.resourceId);
        // Returns null when nothing has been stored under the resource key.
        return bucket.get();
    }

    /**
     * 删除资源id
     * @return 能删除则表示获得了锁
     */
    @Override
    public boolean delResource(){
        RBucket<Object> bucket = redissonClient.getBucket(this.resourceId);
        // Redis deletes a key at most once, so among callers racing on the same resource only one
        // receives true. The others see false because the key is already gone.
        return bucket.delete();
    }

    /**
     * 标记资源
     */
    @Override
    public void setResource(){
        RBucket<String> bucket = redissonClient.getBucket(this.resourceId);
        // Stores the current node's id with no expiry, so the mark stays until delResource removes
        // it.
        bucket.set(NodeManager.getCurrentNodeInfo().getNodeId());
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
            // Logs, restores the interrupt flag and reports the lock as not acquired.
            logger.error(String.format("lock-key：%s lock error", this.key),e);
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void unlock() {
        rLock.unlock();
    }

    @Override
    public int getHoldCount() {
        return rLock.getHoldCount();
    }
}
