/*
 * Works out the login-state message the current user should see, or null when none applies. One
 * static table maps offline reasons to numeric codes, and another maps codes to localized message
 * entries. getUserOnlineMessage picks a code from the user's login state and the offline reason
 * recorded by OnlineManager, and builds a parameter such as the remote address. getMessage then
 * formats the message as plain text or, for ucpc clients, as JSON. Non-null results are logged
 * with the request URI and a masked session id, and extra debug output is written in cluster mode.
 */
package com.rentedex.ctp.login;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.i18n.ResourceBundleUtil;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.web.util.WebUtil;
import com.rentedex.ctp.login.online.LoginInfoUtil;
import com.rentedex.ctp.login.online.OnlineManager;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.login.online.OnlineUser;
import com.rentedex.ctp.util.Strings;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;

/**
 * CurrentUser适配到Seeyon应用的一些方法。
 */
public class CurrentUserToRentedexApp {

    private static final Log LOGGER = CtpLogFactory.getLog(CurrentUserToRentedexApp.class);

	/**
	 * Fetched from AppContext on the first getUserOnlineMessage call and kept for later calls.
	 */
	private static OnlineManager onLineManager = null;

	/**
	 * Maps each offline reason to its message code. networkOff maps to 1004.
	 */
	private final static Map<Constants.LoginOfflineOperation, String> LOGIN_STATE_CODE = new HashMap<Constants.LoginOfflineOperation, String>() {

        private static final long serialVersionUID = -2532804987054841416L;

        {
            put(Constants.LoginOfflineOperation.adminKickoff, "1003");
            put(Constants.LoginOfflineOperation.networkOff, "1004");
            put(Constants.LoginOfflineOperation.changePassword, "1005");
            put(Constants.LoginOfflineOperation.kickOff, "1006");
            put(Constants.LoginOfflineOperation.loginAnotherone, "1007");
            put(Constants.LoginOfflineOperation.unknown, "1010"); //offline 未知
        }
    };

	private static void initOnlineManager(){
		if(onLineManager==null){
			onLineManager = (OnlineManager)AppContext.getBean("onlineManager");
		}
	}

	public static String getUserOnlineMessage(){
	    return getUserOnlineMessage(false);
	}

	/**
	 * Maps each code to its message entry and is filled by the static block below; 1001 and 1002
	 * serve the two member-limit login states, and the other codes come from LOGIN_STATE_CODE.
	 */
	private static Map<String, OnlineStateMessage> messages = new HashMap<String, OnlineStateMessage>();
	static {
	    //当前用户状态消息
	    initMessage("1001", "login.label.ErrorCode.7");
        initMessage("1002", "login.label.ErrorCode.30");
        initMessage(LOGIN_STATE_CODE.get(Constants.LoginOfflineOperation.networkOff), "loginUserState.networkOff");
        initMessage(LOGIN_STATE_CODE.get(Constants.LoginOfflineOperation.adminKickoff), "loginUserState.adminKickoff");
        initMessage(LOGIN_STATE_CODE.get(Constants.LoginOfflineOperation.changePassword), "loginUserState.changePassword");
        initMessage(LOGIN_STATE_CODE.get(Constants.LoginOfflineOperation.kickOff), "loginUserState.kickOff");
        initMessage(LOGIN_STATE_CODE.get(Constants.LoginOfflineOperation.loginAnotherone), "loginUserState.loginAnotherone");
        initMessage(LOGIN_STATE_CODE.get(Constants.LoginOfflineOperation.unknown), "loginUserState.unknown");
	}

	static void initMessage(String code, String key){
	    messages.put(code, new DefaultOnlineStateMessage(code, key));
	}

	/**
	 * Returns null for an unknown code. Clients identified as ucpc get JSON: a logged-in user is
	 * identified by the user-agent enum, and otherwise the User-Agent-Client request header
	 * decides. All other clients get the localized text, prefixed with the code when showCode is
	 * set, for example "1006:" followed by the text.
	 */
	private static String getMessage(String code, boolean showCode, Object... params){
	    OnlineStateMessage item = messages.get(code);
	    if(item != null){
	        User user = AppContext.getCurrentUser();
	        if(user!=null){
	            if(user.getUserAgentFromEnum().equals(Constants.login_useragent_from.ucpc)){
	                return item.toJSON(params);
	            }
	        }else{
	            String header = AppContext.getRawRequest().getHeader("User-Agent-Client");
	            if("ucpc".equals(header)){
	                return item.toJSON(params);
	            }
	        }

	        String msg = item.getMessage(params);
	        if(showCode){
	            msg = item.getCode() + ":" + msg;
	        }
	        return msg;
	    }

	    return null;
	}

	/**
	 * Returns null for guests, for users still logging in, for online or away users, and for
	 * email-agent users with an ok login state. A missing user counts as offline with reason
	 * unknown. A login state not handled here leaves state null, which is neither online nor
	 * leave, so the offline reason is still looked up.
	 */
	public static String getUserOnlineMessage(boolean showCode){
	    initOnlineManager();
		User currentUser = AppContext.getCurrentUser();
		if(currentUser != null && currentUser.isGuest()){
			return null;
		}
		Constants.LoginUserState state = null;
		if(currentUser == null) {
		    state = Constants.LoginUserState.offline;
		} else {
            User.login_state_enum loginState = currentUser.getLoginState();
            if(loginState == User.login_state_enum.logging){
                //正在登录中不处理
                return null;
            }else if(loginState == User.login_state_enum.exceed_max_member) {
                // 1001
                return getMessage("1001", showCode);
            }else if(loginState == User.login_state_enum.exceed_max_member_in_account) {
                // 1002
                return getMessage("1002", showCode);
            } else if(loginState == User.login_state_enum.ok) {
                state = onLineManager.getOnlineState(currentUser);
                if(Constants.login_useragent_from.email.name().equals(currentUser.getUserAgentFrom())) {
                    return null;
                }
            }
		}

		if((Constants.LoginUserState.online.equals(state) ||
		        Constants.LoginUserState.leave.equals(state))){
			return null;
		}

		Constants.LoginOfflineOperation loginOfflineOperation = Constants.LoginOfflineOperation.unknown;
		if(currentUser !=null){
		    loginOfflineOperation = onLineManager.getOfflineOperation(currentUser);
		}
		String message = null;

		// Each reason chooses its own message parameters: adminKickoff passes 0 and an empty
		// string, and changePassword passes an empty string.
		if(Constants.LoginOfflineOperation.adminKickoff.equals(loginOfflineOperation)){
		    message = getMessage(LOGIN_STATE_CODE.get(Constants.LoginOfflineOperation.adminKickoff), showCode, 0, "");
		}else if(Constants.LoginOfflineOperation.changePassword.equals(loginOfflineOperation)){
		    String remoteAddr = "";
            message = getMessage(LOGIN_STATE_CODE.get(Constants.LoginOfflineOperation.changePassword), showCode, remoteAddr);
		}else if(Constants.LoginOfflineOperation.kickOff.equals(loginOfflineOperation)){
		    // kickOff shows the other login's address in parentheses, so an address A gives "(A)",
		    // or "!" when no address is known; with no user the parameter stays empty.
		    String param = "";
            if(currentUser !=null){
                String remoteAddr = getRemoteAddr(currentUser);
                if(!Strings.isEmpty(remoteAddr)){
                    param = "("+remoteAddr+")";
                }else{
                    param = "!";
                }
            }
            message = getMessage(LOGIN_STATE_CODE.get(Constants.LoginOfflineOperation.kickOff), showCode, param);
		}else if(Constants.LoginOfflineOperation.loginAnotherone.equals(loginOfflineOperation)){
			// Skipped in test running mode, which leaves message null. Otherwise the login type
			// comes from the login entry whose time equals the user's last login time and becomes
			// a label via online.loginType.<type>. The parameter then reads "(label address)",
			// where the label may be empty, or "!" when the address is empty.
			if(!AppContext.isRunningModeTest()){
			    String loginType = "";
			    OnlineUser onlineUser = OnlineRecorder.getOnlineUser(currentUser);
			    if(onlineUser != null){
			        Date lastLoginTime = onlineUser.getLastLoginTime();
					Map<Constants.login_sign, OnlineUser.LoginInfo> loginInfoMap = LoginInfoUtil.getLoginInfos(onlineUser.getLoginInfoMap());
					for(OnlineUser.LoginInfo info : loginInfoMap.values()){
						if(info.getLoginTime().equals(lastLoginTime)){
							loginType = info.getLoginType();
							break;
						}
					}
			    }
			    String param = "";
                if(currentUser !=null){
                    String remoteAddr = getRemoteAddr(currentUser);
                    String from = Strings.isEmpty(loginType) ? "" : ResourceUtil.getString("online.loginType."+loginType);
                    if(Strings.isEmpty(remoteAddr)
                            || Constants.LoginOfflineOperation.unknown.equals(loginOfflineOperation)){
                        param = "!";
                    }else{
                        param = "("+from+" "+remoteAddr+")";
                    }
                }
                message = getMessage(LOGIN_STATE_CODE.get(loginOfflineOperation), showCode, param);
			}
		}else{
		    // Handles networkOff, unknown and any other reason with the same parameter rules as
		    // loginAnotherone, but without the test-mode skip; the code then comes from
		    // LOGIN_STATE_CODE for that reason.
		    String loginType = "";
            OnlineUser onlineUser = OnlineRecorder.getOnlineUser(currentUser);
            if(onlineUser != null){
                Date lastLoginTime = onlineUser.getLastLoginTime();
                Map<Constants.login_sign, OnlineUser.LoginInfo> loginInfoMap = LoginInfoUtil.getLoginInfos(onlineUser.getLoginInfoMap());
                for(OnlineUser.LoginInfo info : loginInfoMap.values()){
                    if(info.getLoginTime().equals(lastLoginTime)){
                        loginType = info.getLoginType();
                        break;
                    }
                }
            }
            String param = "";
            if(currentUser !=null){
                String remoteAddr = getRemoteAddr(currentUser);
                String from = Strings.isEmpty(loginType) ? "" : ResourceUtil.getString("online.loginType."+loginType);
                if(Strings.isEmpty(remoteAddr)
                        || Constants.LoginOfflineOperation.unknown.equals(loginOfflineOperation)){
                    param = "!";
                }else{
                    param = "("+from+" "+remoteAddr+")";
                }
            }
			message = getMessage(LOGIN_STATE_CODE.get(loginOfflineOperation), showCode, param);
		}
		if(message != null) {
		    HttpServletRequest request = AppContext.getRawRequest();
		    String uri = "";
		    if(request != null) {
		        uri = request.getRequestURI();
		    }
		    String loginName = "";
		    if(currentUser !=null){
		        loginName = currentUser.getLoginName();
		        HttpSession session = request != null ? request.getSession(false) : null;
                String sessionId = "";
                if(session != null){
                    sessionId = session.getId();
                    // Keeps the first two and last two characters, so ABCDEF12 becomes ABXX12.
                    sessionId = sessionId.substring(0, 2) + "XX" + sessionId.substring(sessionId.length()-2);
                }
                // Logged only when a user exists; a message for a missing user is returned without
                // this warning.
                LOGGER.warn(message + " uri:" + uri + " " + loginName + " " + state+ " " +sessionId);
		    }
		}

        //只有unknow和networkoff的情况，才需要在cluster过程中处理，只记录debug日志。
        if(message != null && ClusterConfigBean.getInstance().isClusterEnabled()) {
            try {
                // The message is compared with the resource texts of the unknown and networkOff
                // keys, and the reason is checked as well. Either match writes a debug line of
                // state, client address and session id, separated by commas.
                String unknown = ResourceBundleUtil.getString("com.rentedex.v3x.main.resources.i18n.MainResources", "loginUserState.unknown");
                String networkoff = ResourceBundleUtil.getString("com.rentedex.v3x.main.resources.i18n.MainResources", "loginUserState.networkOff");
                if(unknown.equals(message) || networkoff.equals(message)
                        || Constants.LoginOfflineOperation.unknown.equals(loginOfflineOperation)
                        || Constants.LoginOfflineOperation.networkOff.equals(loginOfflineOperation)) {
                    StringBuilder info = new StringBuilder();
                    info.append(state).append(",");
                    info.append(Strings.getRemoteAddr(WebUtil.getRequest())).append(",");
                    if(currentUser != null) {
                        info.append(currentUser.getSessionId()).append(",");
                    } else {
                        info.append(",");
                    }
                    LOGGER.debug(info.toString());
                }
            } catch(Exception e) {
                // Failures in this diagnostic step are logged and do not change the returned
                // message.
                LOGGER.error(e.getLocalizedMessage(), e);
            }
        }

		return message;
	}

	/**
	 * Walks the login entries of the user's online record, keeping each entry's address and
	 * stopping at the entry whose login sign matches the user's. With no match, the last visited
	 * entry's address is returned; with no record or no entries, an empty string is returned.
	 */
	private static String getRemoteAddr(User currentUser) {
		String remoteAddr = "";
		OnlineUser ou = OnlineRecorder.getOnlineUser(currentUser.getLoginName());
		if(ou != null){
			Map<Constants.login_sign, OnlineUser.LoginInfo> map = LoginInfoUtil.getLoginInfos(ou.getLoginInfoMap());
			if(map != null){
				for(OnlineUser.LoginInfo info : map.values()){
					remoteAddr = info.getRemoteAddr();
					if(info.getLoginSign() == currentUser.getLoginSign()){
						break;
					}
				}
			}
		}
		return remoteAddr;
	}

}
