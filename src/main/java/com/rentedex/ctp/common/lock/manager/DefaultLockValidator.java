/*
 * Decides whether a stored lock still counts by returning a LockState. The state is drawn from the
 * owner's member record, the lock's expiration stamp, its login source and the owner's current
 * login. The checks run in a fixed order: missing lock, missing owner, expired stamp, then a
 * source-specific test. The lock managers' check methods remove locks reported as not_online or
 * not_logintime. The org and online managers are taken from AppContext on first use when they were
 * not injected.
 */
package com.rentedex.ctp.common.lock.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.login.online.OnlineManager;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;

import org.apache.commons.logging.Log;

public class DefaultLockValidator implements LockValidatable {
	//log
	private static Log LOG = CtpLogFactory.getLog(DefaultLockValidator.class);
	//人员部门Manager
	private OrgManager orgManager;
	private OnlineManager  onLineManager;

	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public OnlineManager getOnLineManager() {
		// Looked up as the onlineManager bean on first use and cached.
		if(onLineManager == null) {
			onLineManager = (OnlineManager)AppContext.getBean("onlineManager");
		}

		return onLineManager;
	}

	public void setOnLineManager(OnlineManager onLineManager) {
		this.onLineManager = onLineManager;
	}

	public LockState validate(Lock lock){
		//是否同一次登录
		boolean flag = true;
		if(lock == null){
			return LockState.null_lock;
		}
		else{
			V3xOrgMember member = this.getMember(lock.getOwner());
			if(member == null) {
				return LockState.null_owner;
			}
			String loginName = member.getLoginName();
			int offlineMinute = getOnLineManager().getOfflineMinute();
			if(lock.getExpirationTime()>0) {
				long currentTimeMillis = System.currentTimeMillis();
				long liveTime = currentTimeMillis -  lock.getExpirationTime();
				// 180000 ms is 3 minutes. A lock whose expiration stamp is more than that in the
				// past counts as offline; for example, a stamp 200000 ms old gives not_online.
				Long validateTime = 180000L;
				if(liveTime > validateTime) {
					LOG.info("member="+member.getName()+"ctTime="+currentTimeMillis+",lock.getExpirationTime()=" + lock.getExpirationTime()
					+",liveTime="+liveTime+",offlineMinute=" + offlineMinute +",validateTime=" + validateTime);
					return LockState.not_online;
				}
			}
			// the REST resources (H5, collaboration) lock with "WXT", the other name of the wechat source
			boolean isFromWXT = "wechat".equalsIgnoreCase(lock.getFrom()) || "WXT".equals(lock.getFrom());
			boolean isFromSystem = "system".equalsIgnoreCase(lock.getFrom());
			boolean isFromPhone = "phone".equalsIgnoreCase(lock.getFrom());
			// A blank or unlisted source, such as pc, must match the owner's current login,
			// otherwise the result is not_logintime.
			if (Strings.isBlank(lock.getFrom()) || (!isFromPhone && !isFromSystem&&!isFromWXT)) {
				flag = this.getOnLineManager().isSameLogin(loginName, lock.getLoginTime());
			} else {
				// Phone and WeChat locks with no recorded login time (0) skip the session test,
				// and system locks never take it.
				if (isFromPhone || isFromWXT) {
					if (lock.getLoginTime() == 0 || this.getOnLineManager().isSameLogin(loginName, lock.getLoginTime())) {
					} else {
						return LockState.not_online;
					}
				}
				// Phone, WeChat and system locks also expire by age since lockTime, measured
				// against Lock.FROM_WXT_OVERTIME.
				long costTime = System.currentTimeMillis() - lock.getLockTime();
				if (costTime > Lock.FROM_WXT_OVERTIME ) { // 锁定时间超时则视为残留锁
					return LockState.not_online;
				}else{
					return LockState.effective_lock;
				}

			}

		}
		if(!flag) {
			return LockState.not_logintime;
		}
		else {
			return LockState.effective_lock;
		}
	}


	/**
	 * Lookup failures are logged and reported as null, which validate turns into null_owner.
	 */
	public V3xOrgMember getMember(Long id) {
		try {
			if (orgManager == null)
				orgManager = (OrgManager) AppContext.getBean(("orgManager"));

			return orgManager.getMemberById(id);
		} catch (BusinessException e) {
			LOG.error("getMemberById failed, id=" + id, e);
			return null;
		}
	}
}
