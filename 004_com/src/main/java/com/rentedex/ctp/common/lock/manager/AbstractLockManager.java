/*
 * Shared base for lock managers: it holds the module name, the validator and the organization and
 * online services, and builds both check methods on getLocks, getLock and isValid. Its own
 * locking, unlocking and lookup methods return false or null, or do nothing, and
 * DatabaseLockManagerImpl overrides them with storage-backed versions. check therefore depends on
 * both the subclass's lookups and the validator. Member and login-time lookups fetch OrgManager
 * from AppContext on first use when none was injected.
 */
package com.rentedex.ctp.common.lock.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.login.online.OnlineManager;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.login.online.OnlineUser;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;

import java.util.List;

public class AbstractLockManager implements LockManager {

    /**
     * Defaults to DefaultLockValidator; setValidator replaces the rule used by isValid and so by
     * both check methods.
     */
    private LockValidatable validator = new DefaultLockValidator();

    /**
     * Null until it is injected or until getMember first fetches the orgManager bean.
     */
    private OrgManager      orgManager;
    
    private OnlineManager   onLineManager;

    public boolean lock(long owner, long resourceId) {
        return false;
    }

    public boolean lock(long owner, long resourceId, int action) {
        return false;
    }

    public boolean lock(long owner, long resourceId, int action, String from) {

        return false;
    }

    public boolean lock(long owner, long resourceId, String from) {
        return false;
    }

    public void unlock(long resourceId) {

    }

    public void unlock(long resourceId, int action) {

    }

    /**
     * 根据指定用户id、资源id和动作解锁
     * 
     * @param owner
     * @param resourceId
     * @param action
     */
    public void unlock(long owner, long resourceId, int action) {

    }

    /**
     * True when the user owns at least one lock on the resource that validates as effective_lock,
     * or when getLocks returns null, which is read as no locks at all; a non-null empty list gives
     * false. Example: locks owned by users 7 and 9 with user 9 offline make check(9, r) false,
     * while check(7, r) depends on user 7's lock.
     */
    public boolean check(long userId, long resourceId) {
        boolean flag = false;
        List<Lock> lst = this.getLocks(resourceId);
        if (lst != null) {
            for (Lock lk : lst) {
                if (userId == lk.getOwner() && LockState.effective_lock.equals(this.isValid(lk))) {
                    flag = true;
                    break;
                }
            }
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * With no lock for this action the user may proceed; otherwise the lock must belong to the
     * user, carry this action and still validate. Example: if the lookup yields a fallback lock
     * with action -1 while action 3 was asked for, the action test fails and the result is false.
     */
    public boolean check(long userId, long resourceId, int action) {
        boolean flag = false;
        Lock lok = this.getLock(resourceId, action);
        if (lok == null) {
            flag = true;
        } else {
            if (userId == lok.getOwner() && action == lok.getAction()) {
                flag = LockState.effective_lock.equals(this.isValid(lok));
            }
        }
        return flag;
    }

    public Lock getLock(long resourceId, int action) {
        return null;
    }

    public List<Lock> getLocks(long resourceId) {
        return null;
    }

    public String getModule() {
        return module;
    }

    /**
     * 所属模块
     */
    private String module;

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

    /**
     * @param module
     *            the module to set
     */
    public void setModule(String module) {
        this.module = module;
    }

    /**
     * Delegates to the current validator, whose answer is one of the LockState values.
     */
    public LockState isValid(Lock lock) {
        return this.getValidator().validate(lock);
    }

    /**
     * @return the validator
     */
    public LockValidatable getValidator() {
        return validator;
    }

    /**
     * @param validator
     *            the validator to set
     */
    public void setValidator(LockValidatable validator) {
        this.validator = validator;
    }

    /**
     * Gives null for a null lock or for an owner that getMember cannot resolve.
     */
    public String getOwnerName(Lock lock) {
        if (lock == null) {
            return null;
        }
        V3xOrgMember member = this.getMember(lock.getOwner());
        if (member == null) {
            return null;
        }
        return member.getName();
    }

    /**
     * Returns null when OrgManager throws BusinessException; other exceptions propagate to the
     * caller.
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

    /**
     * 获取登录时间
     * @param id
     * @return
     */
    public long getLoginTime(Long id) {
        // Stays 0 when the member is unknown, is not in the online recorder, or any exception
        // occurs, so such locks record login time 0.
        long time = 0L;
        try {
            V3xOrgMember member = this.getMember(id);
            if (member == null) {
                return time;
            }
            OnlineUser online = OnlineRecorder.getOnlineUser(member.getLoginName());
            if (online != null) {
                // Milliseconds of the last login; DefaultLockValidator later passes the stored
                // value to isSameLogin to tell whether the owner has logged in again.
                time = online.getLastLoginTime().getTime();
            }
        } catch (Exception e) {
            // falls back to 0 when the login time is unavailable
        }
        return time;
    }

    public Lock createDefaultLock(long owner, long resourceId, int action, String param0,
            String param1) {
        return null;
    }

    public boolean lock(Lock lock) {
        return false;
    }

}
