/*
 * Contract for sorting a lock into a LockState; DefaultLockValidator implements it.
 */
package com.rentedex.ctp.common.lock.manager;

import com.rentedex.ctp.common.po.lock.Lock;

/**
 * 类描述：判断锁定是否有效
 */
public interface LockValidatable {
	
	public LockState validate(Lock lock );

}
