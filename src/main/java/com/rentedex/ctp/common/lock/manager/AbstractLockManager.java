/*
 * Provides the shared lock-checking logic for lock managers. Its storage methods (lock, unlock,
 * getLock, getLocks, createDefaultLock, updateLockExpirationTime) do nothing and return false,
 * null or an empty list until a subclass overrides them. The two check methods read existing locks
 * through getLocks or getLock, judge each one with the pluggable validator, and remove stale or
 * own locks through unlock, so what they do depends on the subclass's versions of those methods.
 * Member and login-time lookups support both owner display and the login time stamped on new
 * locks.
 */
package com.rentedex.ctp.common.lock.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.login.online.OnlineManager;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.login.online.OnlineUser;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;

import java.util.Collections;
import java.util.List;

public class AbstractLockManager implements LockManager {
	//模块验证
	private LockValidatable validator = new DefaultLockValidator();
	//人员部门Manager
	private OrgManager                                   orgManager;
	private OnlineManager                                onLineManager;
	//模块名称
	private String module;


	public OrgManager getOrgManager() {
		return orgManager;
	}


	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}


	public OnlineManager getOnLineManager() {
		return onLineManager;
	}


	public void setOnLineManager(OnlineManager onLineManager) {
		this.onLineManager = onLineManager;
	}


	/**
	 * @param module the module to set
	 */
	public void setModule(String module) {
		this.module = module;
	}

	public String getModule() {
		return this.module;
	}

	/**
	 * 资源锁是否可用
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
	 * @param validator the validator to set
	 */
	public void setValidator(LockValidatable validator) {
		this.validator = validator;
	}

	public String getOwnerName(Lock lock) {
		// A null lock, or an owner id with no member, gives null rather than throwing.
		if(lock == null) {
			return null;
		}

		V3xOrgMember member = getMember(lock.getOwner());
		if(member == null) {
			return null;
		}

		return member.getName();
	}

	public V3xOrgMember getMember(Long id) {
		try {
			// Falls back to the orgManager bean from AppContext when nothing was injected, and
			// caches it in the field.
			if(this.orgManager == null)
				this.orgManager = (OrgManager)AppContext.getBean("orgManager");

			return this.orgManager.getMemberById(id);
		}
		catch(BusinessException e) {
			return null;
		}
	}

	/**
	 * Returns the owner's login time in ms for the given source. It returns 0 when the member, the
	 * online user, the source or the matching login info is missing, or when anything throws. For
	 * phone and WeChat locks the validator skips its session test when the value is 0.
	 */
	public long getLoginTime(Long id, String from) {
		try {
			V3xOrgMember member = getMember(id);
			if (member == null)
				return 0;
			OnlineUser user = OnlineRecorder.getOnlineUser(member.getLoginName());
			if (user == null || from == null)
				return 0;
			// from must name a login_sign constant; it is mapped to the sign value that selects
			// the matching login entry.
			OnlineUser.LoginInfo loginInfo = user.getLoginInfoByLoginSign(Constants.login_sign.enumValueOf(from).value());
			if(loginInfo == null)
				return 0;
			else
				return loginInfo.getLoginTime().getTime();
		}
		catch(Exception e) {
			return 0;
		}
	}


	public boolean lock(Lock lock){
		return false;
	}

	public Lock createDefaultLock(long owner, long resourceId, int action, String from, String param0, String param1,
			boolean useNowexpirationTime) {
		return null;
	}

	/**
	 * 设置用户登录类型
	 *
	 * @param lock
	 * @param from
	 */
	void setLoginFrom(Lock lock, String from) {
		// A blank from takes the current user's login sign, or pc when there is no current user;
		// for example, lock(owner, id) passes "" and gets the caller's own sign.
		if (Strings.isBlank(from)) {
			User user = AppContext.getCurrentUser();
			if (null != user) {
				lock.setFrom(Constants.login_sign.stringValueOf(user.getLoginSign()));
			} else {
				lock.setFrom(Constants.login_sign.pc.toString());
			}
		} else {
			lock.setFrom(from);
		}
	}


	/**
	 * Returns true when the owner may take a whole-resource lock. Stale locks (not_online or
	 * not_logintime) are removed. A lock held by another owner, or taken from another login
	 * source, stops the scan with false. The owner's own lock from the same source is removed so
	 * that it can be replaced. Locks removed before a false result stay removed, and no locks (a
	 * null list) gives true.
	 */
	public boolean check(long owner, long resourceId){
		boolean flag = true;
		List<Lock> lst = this.getLocks(resourceId);
		if(lst != null) {
			// The caller's source is compared with each lock's from; when it resolves to null,
			// only the owners are compared.
			String from = Constants.login_sign.stringValueOf(AppContext.getCurrentUser().getLoginSign());
			for(Lock lk : lst){
				LockState lockState = this.isValid(lk);
				if(LockState.not_online.equals(lockState)||LockState.not_logintime.equals(lockState)){
					this.unlock(lk.getOwner(), lk.getResourceId(), lk.getAction());
				}
				else if(owner != lk.getOwner()||(from!=null && !from.equals(lk.getFrom()))){
					flag = false;
					break;
				}
				else{
					this.unlock(lk.getOwner(), lk.getResourceId(), lk.getAction());
				}
			}
		}
		return flag;
	}

	/**
	 * Applies the same rules to the single lock of one action. No lock, a stale lock, or the
	 * owner's own same-source lock (the last two are removed) gives true; anything else gives
	 * false.
	 */
	public boolean check(long owner, long resourceId, int action){
		boolean flag = false;
		Lock lk = this.getLock(resourceId, action);
		if(lk == null) {
			flag = true;
		}
		else {
			String from = Constants.login_sign.stringValueOf(AppContext.getCurrentUser().getLoginSign());
			LockState lockState = this.isValid(lk);
			if(LockState.not_online.equals(lockState)||LockState.not_logintime.equals(lockState)){
				this.unlock(lk.getOwner(), lk.getResourceId(), lk.getAction());
				flag = true;
			}
			else if(owner != lk.getOwner()||(from!=null && !from.equals(lk.getFrom())))
				flag = false;
			else {
				this.unlock(lk.getOwner(), lk.getResourceId(), lk.getAction());
				flag = true;
			}
		}
		return flag;
	}

	public boolean lock(long owner, long resourceId, int action, String from, boolean useNowexpirationTime) {
		return false;
	}

	public boolean lock(long owner, long resourceId, String from) {
		return false;
	}

	public boolean lock(long owner, long resourceId) {
		return false;
	}

	public boolean lock(long owner, long resourceId, int action) {
		return false;
	}

	public boolean lock(long owner, long resourceId, int action, String from) {
		return false;
	}

	public void unlock(long resourceId) {
	}

	public void unlock(long resourceId, int action) {
	}

	public void unlock(long owner, long resourceId, int action){
	}

	public Lock getLock(long resourceId, int action){
		return null;
	}

	public List<Lock> getLocks(long resourceId){
		return null;
	}


	@Override
	public List<Lock> getAllLock() {
		return Collections.emptyList();
	}


	@Override
	public void updateLockExpirationTime(long resourceId, int action, long time) {

	}
}
