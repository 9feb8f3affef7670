/*
 * Contract for taking, releasing and checking a lock held per user id.
 */
package com.rentedex.ctp.form.modules.formlist;

/**
 * 工作流导出锁
 */
public interface WorkflowExportLockManager {

    public boolean doLock(Long userId);

    public void unlock(Long userId);

    public boolean isLock(Long userId);

}
