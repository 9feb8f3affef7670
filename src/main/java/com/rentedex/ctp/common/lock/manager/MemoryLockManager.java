package com.rentedex.ctp.common.lock.manager;

/**
 * 用内存作为锁
 *
 */
public interface MemoryLockManager extends LockManager{
    /**
     * 设置模块
     * @param module
     */
    public void setModule(String module);
}
