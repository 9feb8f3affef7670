/*
 * Lock manager contract that also lets callers set the module name.
 */
package com.rentedex.ctp.common.lock.manager;

public interface DatabaseLockManager extends LockManager {
	
	public void setModule(String module);

}
