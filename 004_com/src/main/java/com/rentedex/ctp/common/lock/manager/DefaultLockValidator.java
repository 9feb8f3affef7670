/*
 * Decides whether a lock still holds by looking at its owner. After ruling out a missing lock or
 * an owner that cannot be resolved, a lock whose param0 is WXT is judged only by the time since
 * its lockTime. Every other lock is judged by whether the owner is online in the same login
 * session that was recorded when the lock was taken. OrgManager and OnlineManager are fetched from
 * AppContext on first use when not injected.
 */
package com.rentedex.ctp.common.lock.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.login.online.OnlineManager;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;

public class DefaultLockValidator implements LockValidatable {
    private OrgManager    orgManager;
    private OnlineManager onLineManager;

    /**
     * @return the orgManager
     */
    public OrgManager getOrgManager() {
        return orgManager;
    }

    /**
     * @param orgManager
     *            the orgManager to set
     */
    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    /**
     * @return the onLineManager
     */
    public OnlineManager getOnLineManager() {
        return onLineManager;
    }

    /**
     * @param onLineManager
     *            the onLineManager to set
     */
    public void setOnLineManager(OnlineManager onLineManager) {
        this.onLineManager = onLineManager;
    }

    public LockState validate(Lock lock) {
        boolean flag = true;
        if (lock == null) {
            return LockState.null_lock;
        }
        // An unresolved owner is mapped to the literal string null, which the next test turns into
        // null_owner.
        String loginName = this.getMember(lock.getOwner()) == null ? "null" : this
                .getMember(lock.getOwner()).getLoginName();
        if ("null".equals(loginName)) {
            return LockState.null_owner;
        }
        long costTime = 0L;
        // WXT locks expire by elapsed time instead of online state
        if(Strings.isNotBlank(lock.getParam0())&&"WXT".equals(lock.getParam0())){
        	// Elapsed milliseconds; the lock stays effective up to and including
        	// Lock.FROM_WXT_OVERTIME and is reported as not_online beyond it.
        	costTime = System.currentTimeMillis() - lock.getLockTime();
        	if(costTime > Lock.FROM_WXT_OVERTIME){
        		return LockState.not_online;
        	}else{
        		return LockState.effective_lock;
        	} 
        }else{
        	if (onLineManager == null) {
                onLineManager = (OnlineManager) AppContext.getBean("onlineManager");
            }
        	flag = onLineManager.isOnline(loginName);
        	if (!flag) {
                return LockState.not_online;
            }
        	// Compares the login time stored in the lock with the owner's current session, so a
        	// later re-login gives not_logintime even while the owner is online.
        	flag = onLineManager.isSameLogin(loginName, lock.getLoginTime());
        	if (!flag) {
                return LockState.not_logintime;
            }
        	return LockState.effective_lock;
        }
    }

    /**
     * Returns null when OrgManager throws BusinessException.
     */
    public V3xOrgMember getMember(Long id) {
        try {
            if (this.orgManager == null) {
                this.orgManager = (OrgManager) AppContext.getBean("orgManager");
            }
            V3xOrgMember member = this.orgManager.getMemberById(id);
            return member;
        } catch (BusinessException e) {
            // unknown member is treated as absent
        }
        return null;
    }
}
