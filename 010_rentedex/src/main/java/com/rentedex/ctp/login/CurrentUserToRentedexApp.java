/*
 * Works out, for the current request, whether the signed-in user is still online and, if not,
 * builds the localized notice that explains why. The public getUserOnlineMessage overloads all
 * lead to the request-and-showCode version. That version resolves the user and checks the login
 * state. It then asks the lazily fetched online manager for the online state. For an offline user
 * it looks up the reason, first in the in-memory login options and then in the logon log rows of
 * the cookie session ids. Each reason maps to a string code through LOGIN_STATE_CODE, and
 * getMessage turns that code into text or JSON using the registry the static block fills. Offline
 * results are also traced to the login log.
 */
package com.rentedex.ctp.login;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.RequestInfoUtil;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.authenticate.domain.User.login_state_enum;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.constants.Constants.LoginOfflineOperation;
import com.rentedex.ctp.common.constants.Constants.LoginUserState;
import com.rentedex.ctp.common.i18n.ResourceBundleUtil;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.web.util.WebUtil;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.login.event.LogoutInfoEvent;
import com.rentedex.ctp.login.logonlog.manager.LogonLogManager;
import com.rentedex.ctp.login.online.LoginInfoUtil;
import com.rentedex.ctp.login.online.LoginOpt;
import com.rentedex.ctp.login.online.OnlineManager;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.login.online.OnlineUser;
import com.rentedex.ctp.login.po.LogonLog;
import com.rentedex.ctp.util.CtpHttpRequestUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.LogUtil;
import com.rentedex.ctp.util.Strings;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * Holds only static state and helpers, so every entry point is called on the class itself.
 */
public class CurrentUserToRentedexApp{

	/**
	 * General logger, used here only for the cluster debug line and for errors raised while
	 * building it.
	 */
	private final static Log LOGGER = CtpLogFactory.getLog(CurrentUserToRentedexApp.class);
	/**
	 * Logger named "login" that receives the session, node and offline-reason traces.
	 */
	private final static Log LOGIN_LOGGER = CtpLogFactory.getLog("login");
	/**
	 * Filled from AppContext by initOnlineManager on the first getUserOnlineMessage call and
	 * reused afterwards.
	 */
	private static OnlineManager onLineManager = null;
	/**
	 * Maps each offline reason to the string code used as the key in messages. getMessage needs
	 * the code, not the enum, so every branch of getUserOnlineMessage looks its reason up here
	 * first.
	 */
	private static final Map<LoginOfflineOperation, String> LOGIN_STATE_CODE = new HashMap<LoginOfflineOperation, String>() {
	    // The anonymous HashMap subclass inherits Serializable from HashMap, hence its own serial
	    // version id.
	    private static final long serialVersionUID = -2532804987054841416L;
	    {
	        put(LoginOfflineOperation.adminKickoff, "1003");
	        put(LoginOfflineOperation.networkOff, "1004");
	        put(LoginOfflineOperation.changePassword, "1005");
	        put(LoginOfflineOperation.kickOff, "1006");
	        put(LoginOfflineOperation.loginAnotherone, "1007");
	        put(LoginOfflineOperation.unknown, "1010");
	        put(LoginOfflineOperation.adminRoleChange,"4011");
	        put(LoginOfflineOperation.accountLock,"1008");
	        put(LoginOfflineOperation.normal, "5001");
            put(LoginOfflineOperation.multiTerminalLoginable, "5002");
            put(LoginOfflineOperation.autoClear, "5003");
            put(LoginOfflineOperation.changeSessionId,"5004");
            put(LoginOfflineOperation.serverClosed,"5005");
            put(LoginOfflineOperation.changeNode,"5006");
	    }
	};
	/**
	 * Lazy lookup; it must run before onLineManager is used, which getUserOnlineMessage does on
	 * its first line.
	 */
	private static void initOnlineManager(){
		if(onLineManager == null){
			onLineManager =(OnlineManager) AppContext.getBean("onlineManager");
		}
	}
    /**
     * Passes no request and hides the code prefix.
     */
    public static String getUserOnlineMessage() {
		return getUserOnlineMessage(null, false);
	}

	/**
	 * Same as the two-argument form with showCode false.
	 */
	public static String getUserOnlineMessage(HttpServletRequest request) {
		return getUserOnlineMessage(request, false);
	}
	/**
	 * Code to message registry, filled by the static block; a later initMessage call for the same
	 * code replaces the earlier entry.
	 */
	private static Map<String, OnlineStateMessage> messages = new ConcurrentHashMap<String, OnlineStateMessage>();
	/**
	 * Field separator used by getOnlineUserBaseInfo.
	 */
	private static String SPLIT = ":";
	static{
        // Static initialisers run in textual order, so LOGIN_STATE_CODE must stay declared above
        // this block or every lookup below would hit a null map. Codes 1001 and 1002 have no enum
        // reason and are used directly for the two concurrency-limit login states.
        initMessage("1001", "login.label.ErrorCode.7");
        initMessage("1002", "login.label.ErrorCode.30");
        
        // 管理员踢出
        initMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.adminKickoff), "loginUserState.adminKickoff");
        // 改密码
        initMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.changePassword), "loginUserState.changePassword");
        // 强制下线;请重新登陆
        initMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.kickOff), "loginUserState.kickOff");
        // 在其它地点已经登录
        initMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.loginAnotherone), "loginUserState.loginAnotherone");
        // 用户状态未知
        initMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.unknown), "loginUserState.unknown");
        // 管理员角色变更,当前用户已经被强制下线！请重新登录。
        initMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.adminRoleChange), "loginUserState.adminRoleChange");
        // 账号被锁定
        initMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.accountLock), "loginUserState.accountLock");
        
        
        initMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.normal), "loginUserState.normal");
        initMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.multiTerminalLoginable), "loginUserState.multiTerminalLoginable");
        initMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.autoClear), "loginUserState.autoClear");
        initMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.changeSessionId), "loginUserState.changeSessionId");
        initMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.serverClosed), "loginUserState.serverClosed");
        initMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.changeNode), "loginUserState.changeNode");
        
        
    }
	/**
	 * Package-visible so other classes in this package can register extra codes; it wraps the code
	 * and resource key in a DefaultOnlineStateMessage.
	 */
	static void initMessage(String code, String key) {
        messages.put(code, new DefaultOnlineStateMessage(code, key));
    }
	/**
	 * A blank code yields the unknown text straight from ResourceUtil, with no code prefix and no
	 * JSON. A code that is not registered yields null, which callers then replace with the unknown
	 * message.
	 */
	private static String getMessage(String code, boolean showCode, Object... params) {
	    if(StringUtils.isBlank(code)) {
	        return ResourceUtil.getString("loginUserState.unknown");
	    }
        OnlineStateMessage item = messages.get(code);
        if(item != null) {
            // A ucpc client gets the JSON form. For a signed-in user this is decided by the user's
            // agent-from value, and only when no user exists by the User-Agent-Client header.
            User user = AppContext.getCurrentUser();
            if (user != null) {
            	if (user.getUserAgentFromEnum().equals(Constants.login_useragent_from.ucpc)) {
            		return item.toJSON(params);
            	}
            } else {
            	  HttpServletRequest rawRequest = AppContext.getRawRequest();
            	  String header = rawRequest == null ? null : rawRequest.getHeader("User-Agent-Client");
                  if ("ucpc".equals(header)) {
                      return item.toJSON(params);
                  }
			}
            // Plain text path; with showCode the code is prefixed, for example "1006" becomes
            // "1006:" followed by the kick-off text.
            String msg = item.getMessage(params);
            if(showCode) {
                msg =  item.getCode() + ":" + msg;
            }
            return msg;
        }
        return null;
    }
	/**
	 * Writes a trace of an offline notice, and does nothing outside a request.
	 */
	private static void printOfflineInfo(String pref) {
	    if(AppContext.getRawRequest()==null){
	    	return;
	    }
	    // A "hostname" cookie that differs from this server's local address and port means the
	    // session moved between cluster nodes, which is logged.
	    String ipAndPort = AppContext.getRawRequest().getLocalAddr() + ":" + AppContext.getRawRequest().getLocalPort();
        Cookie[] cookies = AppContext.getRawRequest().getCookies();
        if(cookies != null) {
            for (Cookie cookie : cookies) {
                if ("hostname".equalsIgnoreCase(cookie.getName())) {
                    if (!ipAndPort.equalsIgnoreCase(cookie.getValue())) {
                        LOGIN_LOGGER.info("在服务集群节点间漂移.(" + ipAndPort + " " + cookie.getValue() + ")");
                    }
                }
            }
        }
	    String loginName = AppContext.getCurrentUser() == null ? "" : AppContext.getCurrentUser().getLoginName();
	    
        String headerInfoStr = RequestInfoUtil.getHeaderInfo();
        // The header info is reduced by LogUtil.dataTrace and the result is appended to the trace
        // line.
        final String hashKey = LogUtil.dataTrace(headerInfoStr);
        LOGIN_LOGGER.info(loginName + "," + pref + "; uri:" + AppContext.getRawRequest().getRequestURI() + "?" + AppContext.getRawRequest().getQueryString()
                + "; " + hashKey);
        
        if(StringUtils.isNotBlank(loginName)) {
            int loginSign = AppContext.getCurrentUser() == null ? -1 : AppContext.getCurrentUser().getLoginSign();
        
            // A sign of zero or below, including the -1 used when the user disappeared, skips the
            // online-user lookup, which needs a real sign.
            if(loginSign <= 0) {
                LOGIN_LOGGER.debug(loginName + ":" + loginSign + ";" + 
                        OnlineRecorder.getLoginNameRefAccountIdCache(loginName, false) + ";");
            }
            else {
                LOGIN_LOGGER.debug(loginName + ":" + loginSign + ";" + 
                        OnlineRecorder.getLoginNameRefAccountIdCache(loginName, false) + ";"+
                        (OnlineRecorder.getOnlineUser(loginName, loginSign) != null));
            }
        }
	}
	/**
	 * 得到字符信息.
	 * @param showCode 是否同时显示编码.
	 */
	public static String getUserOnlineMessage(boolean showCode){
		return getUserOnlineMessage(null, showCode);
	}
	/**
	 * Returns null when no notice should be shown: for guests, for users still logging in, for
	 * online or leave users, and for email logins. Otherwise it returns the offline or limit
	 * message, as plain text, as "code:text" when showCode is set, or as JSON for ucpc clients.
	 */
	public static String getUserOnlineMessage(HttpServletRequest request, boolean showCode) {

		initOnlineManager();

		User currentUser = AppContext.getCurrentUser(request);
		// Guests never receive an online-state notice.
		if(currentUser!=null && currentUser.isGuest()) {
			return null;
		}

        Constants.LoginUserState state = null;

        // Looked up on every call, unlike onLineManager.
        final LogonLogManager logonLogManager = (LogonLogManager) AppContext.getBean("logonLogManager");
        LogonLog logonLog = null;

        // With no user in the context, a retried lookup is tried and its result is used for the
        // rest of the method. The cookie session ids are only inspected to diagnose why the user
        // is missing.
        if (currentUser == null) {
            currentUser = CtpHttpRequestUtil.retryGetCurrentUser();
		    List<String> sessionIds = AppContext.getJSessionIdsInCookie(request);
            // Zero or several session ids are only logged; only exactly one id goes on to the
            // cluster check.
            if (CollectionUtils.isEmpty(sessionIds)) {
                LOGIN_LOGGER.warn("getUserOnlineMessage:jSessionId丢失!");
            }
            else if (sessionIds.size() > 1) {
                LOGIN_LOGGER.warn("getUserOnlineMessage:存在多个jSessionId[" + sessionIds + "]");
            } 
            else if (sessionIds.size() == 1) {
                final boolean isCluster = ClusterConfigBean.getInstance().isClusterEnabled();
                final String sessionId = sessionIds.get(0);
                if (isCluster) {
                    // In a cluster, a logon record whose login node differs from this node means
                    // the session drifted. If login info still exists, a changeNode logout event
                    // is fired and the unknown message is returned at once, so the caller sees the
                    // unknown text rather than the change-node text. Example: login node "2" and
                    // current node "1" take this path.
                    logonLog = logonLogManager.getLogBySessionId(sessionId);
                    if (logonLog != null) {
                        String currNodeIndex = ClusterConfigBean.getInstance().getClusterHostIndex(); // 当前的
                        String loginNodeIndex = logonLog.getNodeIndex(); // 登录的时候的
                        if (org.apache.commons.lang3.StringUtils.isNotBlank(loginNodeIndex) && !loginNodeIndex.equalsIgnoreCase(currNodeIndex)) {
                            String offlineMemo = "nodeIndex has changed:" + loginNodeIndex + ":" + currNodeIndex;
                            OnlineUser.LoginInfo loginInfo = LoginInfoUtil.getLoginInfoBySession(sessionId);
                            if (loginInfo != null) {
                                LogoutInfoEvent logoutInfoEvent = new LogoutInfoEvent(loginInfo, LoginOfflineOperation.changeNode);
                                EventDispatcher.fireEvent(logoutInfoEvent);
                                return getMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.unknown), showCode, null);
                            }
                            else {
                                LOGIN_LOGGER.warn("getUserOnlineMessage:存在jSessionId[" + LoginInfoUtil.mixSessionId(sessionId) + "]," + offlineMemo);
                            }
                        }
                        else {
                            LOGIN_LOGGER.warn("getUserOnlineMessage(Cluster):jSessionId[" + LoginInfoUtil.mixSessionId(sessionId) + "], currentUser == null");
                        }
                    }
                } else {
                    LOGIN_LOGGER.warn("getUserOnlineMessage:jSessionId[" + LoginInfoUtil.mixSessionId(sessionId) + "], currentUser == null");
                }
            }
        }
        // Reason text for the trace line only; it never reaches the user.
        String offlineState = "";

        if(currentUser == null) {
            state = LoginUserState.offline;
            offlineState = "currentUser is null";
        }
        else {
            final login_state_enum loginState = currentUser.getLoginState();
            // A user in the middle of logging in gets no notice yet.
            if (loginState == User.login_state_enum.logging) {
                return null;
            }
            else if (loginState == login_state_enum.exceed_max_member) {
                LOGIN_LOGGER.info("用户登陆超出并发数限制");
                return getMessage("1001", showCode);
            }
            else if (loginState == login_state_enum.exceed_max_member_in_account) {
                LOGIN_LOGGER.info("用户登陆超出单位并发数限制");
                return getMessage("1002", showCode);
            }
            else if (loginState == login_state_enum.ok) {
                // Only an ok login consults the online manager; any other state leaves state null,
                // which the check below treats as offline.
                state = onLineManager.getOnlineState(currentUser);
                offlineState = "online user is null";

                // 邮件系统登录的不提示
                if(Constants.login_useragent_from.email.name().equals(currentUser.getUserAgentFrom())) return null;
            }
            else {
                // Other login states are only logged and fall through with a null state.
                LOGIN_LOGGER.info(currentUser.getLoginName() + ",login_state_enum:" + loginState);
            }
        }

        // Any state other than online or leave, including null, counts as offline.
        if (!LoginUserState.online.equals(state) && !LoginUserState.leave.equals(state)) {
            LoginOfflineOperation loginOfflineOperation = LoginOfflineOperation.unknown;
            String message = null;
            if (currentUser != null) {
                // The in-memory reason is keyed by the user's session id; without a user the
                // reason stays unknown.
                loginOfflineOperation = LoginOpt.getOfflineOperation(currentUser.getSessionId());
            }

            // The database fallback walks every cookie session id, so when several logon rows
            // carry a reason, the last one in cookie order wins. valueOf requires the stored text
            // to match an enum name exactly.
            if (loginOfflineOperation == null || loginOfflineOperation == LoginOfflineOperation.unknown) {
                // 如果从缓存中没有取到离线状态, 则从数据库查询
                List<String> sessionIds = AppContext.getJSessionIdsInCookie(request);
                for (String sessionId : sessionIds) {
                    logonLog = logonLogManager.getLogBySessionId(sessionId);
                    if (logonLog != null && StringUtils.isNotBlank(logonLog.getOfflineOperation())) {
                        String offlineOperation = logonLog.getOfflineOperation();
                        if (StringUtils.isNotBlank(offlineOperation))
                            loginOfflineOperation = LoginOfflineOperation.valueOf(offlineOperation);
                    }
                }
            }
            if (LoginOfflineOperation.adminKickoff.equals(loginOfflineOperation)) {
                // Kick-off by an administrator passes 0 and an empty string as message parameters.
                message = getMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.adminKickoff), showCode, 0, "");
            }
            else if (LoginOfflineOperation.changePassword.equals(loginOfflineOperation)) {
                String remoteAddr = "";
                // The address parameter is always empty here.
                message = getMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.changePassword), showCode, remoteAddr);
            }
            else if (LoginOfflineOperation.adminRoleChange.equals(loginOfflineOperation)) {
                LOGIN_LOGGER.info("管理员角色被修改，被强制下线！");
                message = getMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.adminRoleChange), showCode);
            }
            else if (LoginOfflineOperation.networkOff.equals(loginOfflineOperation)) {
                LOGIN_LOGGER.info("网络断开，被强制下线！");
                message = getMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.networkOff), showCode);
            }
            else if (LoginOfflineOperation.loginAnotherone.equals(loginOfflineOperation)) {
                LOGIN_LOGGER.info("在另外一地点登录，被强制下线！");
                message = getMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.loginAnotherone), showCode, "");
            }
            else if (LoginOfflineOperation.normal.equals(loginOfflineOperation)) {
                LOGIN_LOGGER.info("正常退出！");
                message = getMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.normal), showCode);
            }
            else if (LoginOfflineOperation.multiTerminalLoginable.equals(loginOfflineOperation)) {
                LOGIN_LOGGER.info("禁止多端登录，被强制下线！");
                message = getMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.multiTerminalLoginable), showCode);
            }
            else if (LoginOfflineOperation.changeSessionId.equals(loginOfflineOperation)) {
                LOGIN_LOGGER.info("sessionId与缓存不匹配，被强制下线！");
                // The parameter is " ! ", followed by "(from:address:browser:time)" when an online
                // record for the same sign is found.
                String onlineUserInfo = getOnlineUserBaseInfo(currentUser);
                String param = " ! ";
                if(StringUtils.isNotBlank(onlineUserInfo)) {
                    param += "(" + onlineUserInfo + ")";
                }
                message = getMessage(LOGIN_STATE_CODE.get(loginOfflineOperation), showCode, param);
            }
            else if (LoginOfflineOperation.serverClosed.equals(loginOfflineOperation)) {
                LOGIN_LOGGER.info("服务器关闭，被强制下线！");
                message = getMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.serverClosed), showCode);
            }
            else if (LoginOfflineOperation.changeNode.equals(loginOfflineOperation)) {
                LOGIN_LOGGER.info("节点漂移，被强制下线！");
                message = getMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.changeNode), showCode);
            }
            else if (LoginOfflineOperation.autoClear.equals(loginOfflineOperation)) {
                LOGIN_LOGGER.info("长时间没有收到心跳, 强制下线!");
                // This reads the user resolved from the request or retry. For
                // any sign other than PC the message stays null and becomes the unknown text
                // below.
                User user = currentUser;
                // 只有PC端给提示
                if(user != null && user.getLoginSign() == Constants.login_sign.pc.value()) {
                    message = getMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.autoClear), showCode);
                }
            }
            else if (LoginOfflineOperation.accountLock.equals(loginOfflineOperation)) {
                LOGIN_LOGGER.info("在其他端被锁定，强制下线！");
                message = getMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.accountLock), showCode);
            }
            else if (LoginOfflineOperation.kickOff.equals(loginOfflineOperation)) {
                // Without a user the parameter stays empty; with one it carries the forced-offline
                // suffix and, when available, the online details in brackets.
                String param = "";
                if (currentUser != null) {
                    param = " ,你的账号被强制下线";
                    String onlineUserInfo = getOnlineUserBaseInfo(currentUser);
                    if(StringUtils.isNotBlank(onlineUserInfo)) {
                        param += "(" + onlineUserInfo + ")";
                    }
                }

                message = getMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.kickOff), showCode, param);
            }
            else {
                // Covers unknown, which maps to 1010, and any reason not handled above. A reason
                // without a LOGIN_STATE_CODE entry gives a null code, and getMessage then returns
                // the unknown text.
                String onlineUserInfo = getOnlineUserBaseInfo(currentUser);
                String param = " ! ";
                if (StringUtils.isNotBlank(onlineUserInfo)) {
                    param += "(" + onlineUserInfo + ")";
                }
                message = getMessage(LOGIN_STATE_CODE.get(loginOfflineOperation), showCode, param);
            }
            // Reached when getMessage found no registered code. Examples are networkOff, whose
            // code 1004 the static block never registers, and autoClear for non-PC signs.
            if(message==null){// "loginUserState.unknown"
                message = getMessage(LOGIN_STATE_CODE.get(LoginOfflineOperation.unknown), showCode, null);
            }
            // A null state here comes from a user whose login state was neither ok nor handled
            // above; forcing offline lets the ucpc check below match.
            if (state == null)
                state = Constants.LoginUserState.offline;
            if (message != null) {
            	if (loginOfflineOperation == null) {
            		printOfflineInfo(offlineState + ";" + message + ";" + "loginOfflineOperation is null;" + (state != null ? state.name() : ""));
				} else {
					printOfflineInfo(offlineState + ";" + message + ";" + loginOfflineOperation.name() + ";" + (state != null ? state.name() : ""));
				}
            }

            // In cluster mode, a message equal to the raw bundle text for unknown or network-off
            // triggers a debug line with state, remote address and session id. A code-prefixed or
            // JSON message never equals these texts, so it produces no such line.
            if (message != null && ClusterConfigBean.getInstance().isClusterEnabled()) {
                try {
                    String unknown = ResourceBundleUtil.getString("com.rentedex.v3x.main.resources.i18n.MainResources", "loginUserState.unknown");
                    String networkoff = ResourceBundleUtil.getString("com.rentedex.v3x.main.resources.i18n.MainResources",
                            "loginUserState.networkOff");
                    if (unknown.equals(message) || networkoff.equals(message)) {
                        StringBuilder info = new StringBuilder();
                        info.append(state).append(",");
                        info.append(Strings.getRemoteAddr(WebUtil.getRequest())).append(",");
                        if (currentUser != null) {
                            info.append(currentUser.getSessionId()).append(",");
                        }
                        else {
                            info.append(",");
                        }
                        LOGGER.debug(info.toString());
                    }
                }
                catch (Exception e) {
                    LOGGER.error(e.getLocalizedMessage(), e);
                }
            }
            // For a ucpc caller of the showUpdateSystemHistoryMessages method while offline, a
            // message without the substring "code" is wrapped in a JSON object with the fixed code
            // 501010. A null message is written as the text null, giving "message":"null".
            if (request != null && isFromUcpc(request, currentUser) && "showUpdateSystemHistoryMessages".equalsIgnoreCase(request.getParameter("method"))) {
                if (Constants.LoginUserState.offline.equals(state)) {
                    if (StringUtils.isEmpty(message) || !(message.contains("code"))) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("{");
                        builder.append("\"code\": \"501010\",");
                        builder.append("\"message\":\"").append(escapeJsonText(message)).append("\"");
                        builder.append("}");
                        return builder.toString();
                    }
                }
            }
            return message;
        }
        return null;
    }

/**
 * True when either the User-Agent-Client header is "ucpc" or the user's agent-from value is ucpc.
 * Unlike getMessage, it checks the header even when a user exists.
 */
private static boolean isFromUcpc(HttpServletRequest request,User currentUser) {
    String header = request.getHeader("User-Agent-Client");
    if ("ucpc".equals(header)) {
        return true;
    }
    String agentFrom = currentUser == null ? null : currentUser.getUserAgentFrom();
    if (Constants.login_useragent_from.ucpc.name().equals(agentFrom)){
        return true;
    }
    return false;
}

    private static String escapeJsonText(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Blank ids are returned unchanged; others are masked by LoginInfoUtil.mixSessionId, the same
     * masking the session warnings above use.
     */
    private static String desensitizeSessionId(String sessionId) {
        if (Strings.isBlank(sessionId)) {
            return sessionId;
        }
        return LoginInfoUtil.mixSessionId(sessionId);
    }

    /**
     * A null user or no matching online record gives "". Otherwise the first login info whose sign
     * matches the user's builds "from:address:browser:yyyy-MM-dd HH:mm". Only the login type comes
     * from that info; address, browser and time come from the online record. An empty login type
     * leaves the string starting with the separator.
     */
    private static String getOnlineUserBaseInfo(User currentUser) {

        if(currentUser == null) {
            return "";
        }

        String baseInfo = "";
        OnlineUser ou = OnlineRecorder.getOnlineUser(currentUser.getLoginName(), currentUser.getLoginSign());

        if (ou != null) {
            Collection<String> sessionIds = ou.getLoginInfoMap().values();
            for (OnlineUser.LoginInfo info : LoginInfoUtil.getLoginInfosBySessions(sessionIds)) {
                if (info.getLoginSign() != currentUser.getLoginSign()) {
                    continue;
                }

                String from = Strings.isEmpty(info.getLoginType()) ? "" : ResourceUtil.getString("online.loginType." + info.getLoginType());
                baseInfo = from + SPLIT + ou.getRemoteAddress() + SPLIT + ou.getBrowser() + SPLIT +
                        Datetimes.format(ou.getLastLoginTime(), "yyyy-MM-dd HH:mm");

                break;

            }
        }
        return baseInfo;
    }


}
