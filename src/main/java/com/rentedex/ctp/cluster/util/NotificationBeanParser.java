/*
 * Converts a cluster notification about an online member into local session objects.
 * parseOnlineUser builds one OnlineUser holding a LoginInfo per login sign, and parseUsers builds
 * one User per login sign with organization details and admin flags. Both read member data through
 * the OrgManager passed in and copy per-login fields from the notification's login info map. The
 * parser keeps no state and is reached only through the static instance, because the constructor
 * is private.
 */
package com.rentedex.ctp.cluster.util;

import com.rentedex.ctp.cluster.beans.NotificationOnlineUser;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.login.online.OnlineUser;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

public class NotificationBeanParser {
    private static final NotificationBeanParser INSTANCE = new NotificationBeanParser();
    private static Log log = CtpLogFactory.getLog(NotificationBeanParser.class);

    public static NotificationBeanParser getInstance(){
        return INSTANCE;
    }

    private NotificationBeanParser(){
    }

    /**
     * Name, login name and internal flag come from the member looked up by the notification's
     * internal id, while the external type and every login entry come from the notification
     * itself.
     */
    public OnlineUser parseOnlineUser(NotificationOnlineUser o,OrgManager om) throws BusinessException {
        OnlineUser user = new OnlineUser();
        V3xOrgMember member = om.getMemberById(o.getInternalId());
        user.setLoginName(member.getLoginName());
        user.setInternal(member.getIsInternal());
        user.setName(member.getName());
        user.setExternalType(o.getExternalType());

        Map<Constants.login_sign,NotificationOnlineUser.LoginInfo> infos = o.getLoginInfoMap();
        for(Map.Entry<Constants.login_sign,NotificationOnlineUser.LoginInfo> entry : infos.entrySet()){
            // LoginInfo is an inner class, so it needs an enclosing instance. Here that instance
            // is a fresh OnlineUser rather than user, and only addLoginInfo ties the info to user.
            OnlineUser.LoginInfo info = new OnlineUser().new LoginInfo();
            NotificationOnlineUser.LoginInfo tInfo = entry.getValue();

            // Keeps the latest timestamp across all entries. With entries at 2000 ms and 1000 ms,
            // in either order, the last login time ends as Date(2000). A null current value means
            // this is the first entry.
            Date lastLoginTime = user.getLastLoginTime();
            Date thisTime = new Date(tInfo.getLoginTimestamp());
            if(null != lastLoginTime){
                if(lastLoginTime.before(thisTime)){
                    user.setLastLoginTime(thisTime);
                }
            }
            else{
                user.setLastLoginTime(thisTime);
            }

            info.setLoginLogId(tInfo.getLoginLogId());
            info.setLoginSign(tInfo.getLoginSign());
            info.setLoginTime(thisTime);
            info.setLoginType(tInfo.getLoginType());
            info.setSessionId(tInfo.getSessionId());
            info.setRemoteAddr(tInfo.getRemoteAddr());
            info.setNodeIndex(tInfo.getNodeIndex());
            user.addLoginInfo(entry.getKey(), info);
        }
        return user;
    }

    /**
     * Produces one User per login entry, so a member logged in under two signs yields two Users
     * that share identity and admin flags but differ in session, address, time and node. Whether
     * both stay in the set depends on User's equals and hashCode.
     */
    public Set<User> parseUsers(NotificationOnlineUser o, OrgManager om) throws BusinessException{
        Set<User> users = new HashSet<User>();
        Map<Constants.login_sign,NotificationOnlineUser.LoginInfo> infos = o.getLoginInfoMap();
        for(Map.Entry<Constants.login_sign,NotificationOnlineUser.LoginInfo> entry : infos.entrySet()){
            NotificationOnlineUser.LoginInfo tInfo = entry.getValue();
            // 创建用户
            User user = new User();
            // 登录名
            String loginName = "";
            // 创建人员信息
            Long internalId = o.getInternalId();
            // Set first so the id survives when no member is found; a found member's id overwrites
            // it below.
            user.setId(internalId);
            V3xOrgMember member  = om.getMemberById(internalId);
            // When no member exists for the id, fixed ids fall back: 1 to the system admin and 0
            // to the audit admin. Any other id leaves member null, so the User keeps only the id,
            // an empty login name and the login fields.
            if(member == null){
                if(1L == internalId){
                    member = om.getSystemAdmin();
                }
                else if(0L == internalId){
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
                // A failure while resolving the account or checking administrator rights is logged
                // and swallowed. The administrator flag is then left unset, but the remaining
                // flags and login fields are still filled.
                try {
                    user.setAdministrator(om.isAdministrator(loginName, om.getAccountById(orgAccountId)));
                } catch (Throwable e) {
                    log.error(e.getLocalizedMessage(), e);
                }
                user.setSystemAdmin(om.isSystemAdmin(loginName));
                user.setAuditAdmin(om.isAuditAdmin(loginName));
                user.setPlatformAdmin(om.isPlatformAdmin(loginName));
            }
            user.setLoginName(loginName);
            // 创建登录相关信息
            Long currentAccountId = tInfo.getCurrentAccountId();
            // The login account is set only when the notification carries one; otherwise User
            // keeps its default.
            if(currentAccountId != null){
                user.setLoginAccount(currentAccountId);
            }
            user.setSessionId(tInfo.getSessionId());
            user.setRemoteAddr(tInfo.getRemoteAddr());
            user.setLoginTimestamp(tInfo.getLoginTimestamp());
            user.setLoginLogId(tInfo.getLoginLogId());
            user.setUserAgentFrom(tInfo.getLoginType());
            user.setExternalType(o.getExternalType());
            user.setNodeIndex(tInfo.getNodeIndex());
            users.add(user);
        }
        return users;
    }
}
