package com.rentedex.ctp.common.dlock.inter;

/**
 *@param <T> 执行任务的返回值
 */
public interface THandler<T> {
    /**
     * The value returned here is passed back through tryLockAndHandle.
     */
    T execute();
}
