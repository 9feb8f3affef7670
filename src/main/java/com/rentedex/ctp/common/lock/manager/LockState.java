/*
 * Outcomes of lock validation; check treats only effective_lock as a held lock.
 */
package com.rentedex.ctp.common.lock.manager;

public enum LockState {
    /**
     * 有效锁
     */
    effective_lock, not_online, not_logintime,

    /**
     * 没有锁
     */
    nolock, notblongto_specifiesuser, null_lock, null_owner

}
