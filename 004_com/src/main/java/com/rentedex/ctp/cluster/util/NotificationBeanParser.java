/*
 * Turns the online-user data in a cluster notification into either an OnlineUser or a full User,
 * resolving the person through the OrgManager passed in by the caller. Both methods look the
 * member up by the notification's internal id. When no ordinary member matches, they fall back to
 * the system admin for id 1 and the audit admin for id 0. Session, login-type and timestamp fields
 * are copied from the notification even if no member is found. The class holds no mutable state,
 * so its single instance can be shared.
 */
package com.rentedex.ctp.cluster.util;

import com.rentedex.ctp.cluster.beans.NotificationOnlineUser;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.login.online.OnlineUser;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;

import java.util.Date;

import org.apache.log4j.Logger;

public class NotificationBeanParser {
	
	private static final NotificationBeanParser INSTANCE = new NotificationBeanParser();
	private static final Logger log = Logger.getLogger(NotificationBeanParser.class);
	
	public static NotificationBeanParser getInstance() {
		return INSTANCE;
	}
	
	private NotificationBeanParser() {}
	
	/**
	 * If no member resolves, the login name, internal flag and name stay at their defaults, but
	 * the login time, session id and login type are still filled in. The login timestamp becomes a
	 * java.util.Date, so it is read as milliseconds since the epoch.
	 */
	public OnlineUser parseOnlineUser(NotificationOnlineUser o, OrgManager om) throws BusinessException {
		OnlineUser user = new OnlineUser();
		Long internalId = o.getInternalId();
		V3xOrgMember member = om.getMemberById(internalId);
		// 非普通人员时，按固定ID取系统管理员或审计管理员
		if (null == member) {
			if (1L == internalId.longValue()) {
				member = om.getSystemAdmin();
			}
			else if (0L == internalId.longValue()) {
				member = om.getAuditAdmin();
			}
		}
		if (member != null) {
			user.setLoginName(member.getLoginName());
			user.setInternal(member.getIsInternal());
			user.setName(member.getName());
		}
		user.setLoginTime(new Date(o.getLoginTimestamp()));
		user.setSessionId(o.getSessionId());
		user.setLoginType(o.getLoginType());
		return user;
	}
	
	public User parseUser(NotificationOnlineUser o, OrgManager om) throws BusinessException {
		User user = new User();
		// Starts as the empty string, so a User with no resolved member still gets a non-null
		// login name.
		String loginName = "";
		
		Long internalId = o.getInternalId();
		// The notification's id is set first so that the User keeps it when no member resolves. A
		// resolved member's own id replaces it at the next step.
		user.setId(internalId);

		V3xOrgMember member = om.getMemberById(internalId);
        // 非普通人员时，按固定ID取系统管理员或审计管理员
        if (null == member){
            if (1L == internalId.longValue()) {
                member = om.getSystemAdmin();
            }
            else if (0L == internalId.longValue()) {
                member = om.getAuditAdmin();
            }
        }
        
        if(member != null){
			loginName = member.getLoginName();
			user.setName(member.getName());
			Long orgAccountId = member.getOrgAccountId();
			user.setAccountId(orgAccountId);
			user.setId(member.getId());
			user.setGroupAdmin(om.isGroupAdmin(loginName, null));
			// Any Throwable from the account lookup or the check is logged and swallowed. The
			// administrator flag keeps its default, and the system, audit and platform flags below
			// are still computed.
			try {
				user.setAdministrator(
						om.isAdministrator(loginName, om.getAccountById(orgAccountId)));
			} catch (Throwable e) {
				log.error(e.getLocalizedMessage(), e);
			}
			user.setSystemAdmin(om.isSystemAdmin(loginName));
			user.setAuditAdmin(om.isAuditAdmin(loginName));
			user.setPlatformAdmin(om.isPlatformAdmin(loginName));
        }
		user.setLoginName(loginName);
		Long currentAccountId = o.getCurrentAccountId();
		// The login account is set only when the notification carries one; otherwise the User
		// keeps its default.
		if(null != currentAccountId) {
			user.setLoginAccount(currentAccountId);
		}
		
		user.setSessionId(o.getSessionId());
		user.setLoginTimestamp(o.getLoginTimestamp());
		user.setLoginLogId(o.getLoginLogId());
		// The notification's login type is stored as the user-agent source.
		user.setUserAgentFrom(o.getLoginType());
		return user;
	}

}
