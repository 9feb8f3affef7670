/*
 * Builds the current User for a login. It looks up a valid member by login name, wraps it in
 * RestUserWrapper and fills in user agent, locale, account, remote address, internal and external
 * flags, cluster node and the member's menu resource codes as JSON. It then publishes the user to
 * the thread context and CurrentUser. For WeChat logins by non-visitors it also creates a logon
 * log and stores its id on the user. Manager beans come from AppContext; the logon log and org
 * managers are kept in static fields after the first lookup, while the menu manager is looked up
 * on every call.
 */
package com.rentedex.ctp.login;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.login.logonlog.manager.LogonLogManager;
import com.rentedex.ctp.login.po.LogonLog;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.manager.MenuManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.v3x.common.web.login.CurrentUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 创建CurrentUser的一个工具类
 */
public class UserUtil {
    private static LogonLogManager logonLogManager;
    private static OrgManager orgManager;
    
    public static LogonLogManager getLogonLogManager() {
        // The bean is looked up on first use and kept in the static field afterwards.
        if(logonLogManager == null){
            logonLogManager = (LogonLogManager)AppContext.getBean("logonLogManager");
        }
        return logonLogManager;
    }
    
    public static OrgManager getOrgManager() {
        if(orgManager == null){
            orgManager = (OrgManager)AppContext.getBean("orgManager");
        }
        return orgManager;
    }

    private static MenuManager getMenuManager() {
        return (MenuManager) AppContext.getBean("menuManager");
    }
    
    /**
     * Returns null, not an exception, when no member has this login name or the member is not
     * valid, so callers must check the result.
     */
    public static  User build(String loginName, String userAgentFrom, final HttpServletRequest request) throws BusinessException{
    	V3xOrgMember member = getOrgManager().getMemberByLoginName(loginName);
    	if(member == null){
    		return null;
    	}
    	
    	if(!member.isValid()){
    	    return null;
    	}
    	
    	return build(member, userAgentFrom, request);
    }
    
    public static  User build(V3xOrgMember member, String userAgentFrom, final HttpServletRequest request) throws BusinessException{
    	
    	// A null or empty agent defaults to iphone; for example, build(member, "", request) yields
    	// a user whose getUserAgentFromEnum is iphone.
    	if(Strings.isEmpty(userAgentFrom)){
    		userAgentFrom = Constants.login_useragent_from.iphone.toString();
    	}
    	
    	RestUserWrapper user = new RestUserWrapper(member);
		user.setUserAgentFrom(userAgentFrom);
		user.setLocale(request.getLocale());

		// setAccount reads the returned account's fields, so the member's org account must
		// resolve.
		user.setAccount(getOrgManager().getAccountById(member.getOrgAccountId()));
		user.setRemoteAddr(Strings.getRemoteAddr(request));
		
		//是否内部人员信息
		user.setInternal(member.getIsInternal());
		user.setExternalType(member.getExternalType());
		// The node index is set only when clustering is enabled; otherwise the User default stays.
		if(ClusterConfigBean.getInstance().isClusterEnabled()){
			user.setNodeIndex(ClusterConfigBean.getInstance().getClusterHostIndex());
		}
		
		//用户菜单信息
		Map<Long, PrivMenuBO> resources = getMenuManager().getByMember0(member.getId(), member.getOrgAccountId());
		List<String> resList = new ArrayList<String>();
		// Menus without a resource code are skipped; for example, three menus, one with a null
		// code, give a JSON array of two codes.
		for(PrivMenuBO res:resources.values()){
		    String code = res.getResourceCode(); 
   		    if(code == null){
   		        continue ;
   		    }
		    resList.add(code);
		}
		
		user.setResourceJsonStr(JSONUtil.toJSONString(resList));
		// getSession() creates a session if none exists, so the user always receives a session id
		// here.
		user.setSessionId(request.getSession().getId());
		
		// The user is published to the thread context and CurrentUser before any logon log is
		// written.
		AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
		CurrentUser.set(user);
		
		//如果是微信登录，则设置微信登录Log
		boolean isFromWeixin = Constants.login_useragent_from.wechat.name().equals(user.getUserAgentFrom());
		if(isFromWeixin){
			if(!user.isVisitor()){				
				// loginType is the enum ordinal, so it depends on the declaration order of
				// login_useragent_from; here it is wechat's position.
				int loginType =  user.getUserAgentFromEnum().ordinal();
				LogonLog log = getLogonLogManager().createLog(
						  user.getAccountId(),
						  user.getDepartmentId(),
						  user.getId(),
						  loginType,
						  user.getRemoteAddr(),
						  user.getLoginTimestamp()
				);
				
				// The new log's id is stored on the user, tying this user to the log entry just
				// created.
				user.setLoginLogId(log.getId());
			}
		}
		
		return user;
	}

}
