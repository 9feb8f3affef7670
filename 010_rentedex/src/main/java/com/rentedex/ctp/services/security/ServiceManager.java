/*
 * Issues and tracks REST access tokens. A successful authentication creates a UserToken whose id
 * keys three cache maps: the user name it was issued for, the token object, and its last renewal
 * time. A fourth map links a login name back to its bound token id. Each successful check renews
 * the token, and activeToken first drops any token whose last renewal is more than fifteen minutes
 * old. In a cluster, renewals inside that window are parked in a per-process pending map, and a
 * background task writes them to the shared lifecycle cache later, so not every request writes to
 * it.
 */
package com.rentedex.ctp.services.security;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.authenticate.domain.UserWrapper;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.CacheAccessable;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.component.cache.CacheMap;
import com.rentedex.ctp.component.cache.MapDataLoader;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.event.TokenBindUserEvent;
import com.rentedex.ctp.login.online.LoginOpt;
import com.rentedex.ctp.login.online.OnlineManager;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.login.online.OnlineUser;
import com.rentedex.ctp.services.UserToken;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.concurrent.BackgroundExecutor;
import com.rentedex.ctp.util.concurrent.BackgroundRunnable;
import com.rentedex.oainterface.common.OAInterfaceException;
import com.rentedex.v3x.common.web.login.CurrentUser;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.collections4.map.HashedMap;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

/**
 * <p>Title       : REST</p>
 * <p>Description : REST远程接口的调用多个，使用中不能总是调用登录接口，登录时通过ServiceManager生成TOKEN（令牌）
 * 根据TOKEN关联用户操作，TOKEN生命周期：生成15分钟失效，操作不失效(活跃一次则重置生命周期)</p>
 */
public class ServiceManager {
	 /**
	  * Holds the token passed to activeToken on the calling thread, read back by getCurrentToken;
	  * it is set before validation, so it holds the token even when activeToken throws.
	  */
	 private ThreadLocal<String> currentToken= new ThreadLocal<String>();

    /**
     * Maps a token id to the user name it was issued for; checkToken treats the presence of an
     * entry as a valid token.
     */
    private static CacheMap<String, String> sessionMap;
    /**
     * Maps a login name to the id of the token last bound to that user; a later bind for the same
     * login name overwrites the earlier id.
     */
    private static CacheMap<String, String> bindingTokenMap;
    /**
     * Maps a token id to its UserToken, which carries the bound User once bind has run.
     */
    private static CacheMap<String, UserToken> tokenMap;

    /**
     * Maps a token id to the time in milliseconds of its last recorded renewal, compared against
     * SESSION_TIMEOUT.
     */
    private static CacheMap<String, Long> tokenLifeCycleMap;
    /**
     * Holds renewal times in this process only, in cluster mode, until TokenSyncThread copies them
     * into tokenLifeCycleMap; it is a concurrent map because request threads write to it while the
     * background task iterates and removes.
     */
    private static Map<String, Long> pendings = new ConcurrentHashMap<String, Long>();
    /**
     * 1000 * 60 * 15 = 900000 ms, so a token expires after fifteen minutes without a recorded
     * renewal.
     */
    private static final long SESSION_TIMEOUT = 1000 * 60 * 15;

    /**
     * Created during class initialization, so the constructor assigns the static maps and starts
     * the sync task once.
     */
    private static final ServiceManager INSTANCE = new ServiceManager();

    private static OnlineManager onlineManager;

    private static Object isExceedMaxLoginNumberLock = new Object();

    private static Object licenseInfo = null;
private static int serverType;
private static int m1Type;
private static int vjoinPermissionType = -1;
/**
 * Loads values through MclclzUtil once; the early return on a non-null licenseInfo makes later
 * calls no-ops, and vjoinPermissionType is read only while it still holds its -1 default.
 */
private static void init() {
	if(licenseInfo != null) return;
	licenseInfo = MclclzUtil.invoke(licenseInfoClass, "getInstance", new Class[]{String.class} , null, new Object[]{""});
	serverType = (Integer) MclclzUtil.invoke(licenseInfoClass, "getserverType", null, licenseInfo, null);
	m1Type = (Integer) MclclzUtil.invoke(licenseInfoClass, "getm1Type", null, licenseInfo, null);
	if(vjoinPermissionType==-1)
	vjoinPermissionType = (Integer) MclclzUtil.invoke(licenseInfoClass, "getVJoinPermissionType", null, licenseInfo, null);
}
private static final Class<?> licenseInfoClass = MclclzUtil.ioiekc("com.rentedex.ctp.permission.bo.LicensePerInfo");

    private ServiceManager() {
        CacheAccessable factory = CacheFactory.getInstance(ServiceManager.class);
        // The loader returns null for any key and an empty map for any batch, so a miss in these
        // maps yields no value.
        MapDataLoader emptyLoader = new MapDataLoader() {
            @Override
            public Serializable load(Serializable key) {
                return null;
            }

            @Override
            public Map loadBatch(Collection ids) {
                return Collections.emptyMap();
            }
        };

        sessionMap = factory.createMap("token", emptyLoader);
        bindingTokenMap = factory.createMap("bindingToken", emptyLoader);
        tokenMap = factory.createMap("tokenMap", emptyLoader);
        tokenLifeCycleMap = factory.createMap("tokenLifeCycle", emptyLoader);

        // Hands TokenSyncThread to BackgroundExecutor with the value 60000; that task is what
        // flushes pendings into tokenLifeCycleMap.
        BackgroundExecutor.executeBackgroundExecutor("ServiceManager", 60000, new TokenSyncThread());
    }

    public final static ServiceManager getInstance() {
        return INSTANCE;
    }

    private static OnlineManager getOnlineManager() {
        if (onlineManager == null) {
        	onlineManager = (OnlineManager) AppContext.getBean("onlineManager");
        }
        return onlineManager;
    }

    /**
     * A token is valid when sessionMap has an entry, and a hit also renews it. On a miss with
     * cluster notifications enabled, it waits 500 ms and looks once more, giving an entry written
     * on another node time to appear. An interrupt during the wait ends in false.
     */
    public static boolean checkToken(String token) {
        if (StringUtils.isBlank(token))
            return false;

        if (sessionMap.get(token) != null) {
            renew(token);
            return true;

        } else {
            // 集群环境TOKEN刷新的延迟处理
            if (NotificationManager.getInstance().isEnabled()) {
                try {
                    Thread.sleep(500L);
                    return checkTokenDelay(token);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
        return false;
    }

    /**
     * Performs the same lookup and renewal as the first branch of checkToken, without any wait.
     */
    private static boolean checkTokenDelay(String token) {
        if (StringUtils.isBlank(token))
            return false;

        if (sessionMap.get(token) != null) {
            renew(token);
            return true;
        }

        return false;
    }

    /**
     * 更新时间
     * 
     * @param token
     */
    private static void renew(String token) {
        // In a cluster the shared time is rewritten only when absent or older than
        // SESSION_TIMEOUT; otherwise the time goes to pendings. Example: written at 0 and renewed
        // at 300000, the gap of 300000 is not above 900000, so pendings holds 300000 until
        // TokenSyncThread copies it.
        long inttime = System.currentTimeMillis();

        // 非集群环境，直接更新
        if (!ClusterConfigBean.getInstance().isClusterEnabled()) {
            tokenLifeCycleMap.put(token, inttime);
            statistics(token, "renew update:", inttime);

        } else {
            Long t = (Long) tokenLifeCycleMap.get(token);
            if (t == null) {
                tokenLifeCycleMap.put(token, inttime);
                statistics(token, "renew create:", inttime);

            } else if ((inttime - t) > SESSION_TIMEOUT) {
                tokenLifeCycleMap.put(token, inttime);
                statistics(token, "renew update:", inttime);
                // The direct write supersedes any parked renewal, so the pending entry is dropped.
                pendings.remove(token);

            } else {
                pendings.put(token, inttime);
                statistics(token, "renew pending update:", inttime);
            }
        }
    }

    /**
     * 调试日志，统计token生命周期
     * 
     * @param token
     * @param msg
     * @param inttime
     */
    private static void statistics(String token, String msg, long inttime) {
        // Builds the message only when debug logging is on; callers pass 0 to log without a
        // timestamp.
        if (LOG.isDebugEnabled()) {
            String dateTime = "";
            if (inttime != 0) {
                dateTime = new Date(inttime).toGMTString();
            }
            LOG.debug("Token Lifecycle:" + token + " " + msg + dateTime);
        }
    }

    /**
     * 激活Token
     * 
     * @param token
     * @throws OAInterfaceException
     */
    public void activeToken(String token) throws OAInterfaceException {
        // 检查当前token是否过期，清理超时token
        clearIfExpired(token);
        currentToken.set(token);
        // clearIfExpired has already removed a token idle for more than 900000 ms, so checkToken
        // fails for it here instead of renewing it; error code 12005 tells the caller to
        // authenticate again.
        if (!checkToken(token)) {
            throw new OAInterfaceException(12005, "Invalid token,please authenticate again.");
        }
    }

    /**
     * REST验证并获取UserToken.
     * 
     * @param userName
     * @param password
     */
    public UserToken getToken(String userName, String password, User user) throws BusinessException {
        // Delegates with a timeout of 0.
        return getToken(userName, password, user, 0);
    }

    /**
     * 创建UserToken.
     * 
     * @param userName
     * @param password
     * @param user
     * @throws BusinessException
     */
    public UserToken getToken(String userName, String password, User user, int timeout) throws BusinessException {
        // Authentication is delegated to the restUserManager bean; on failure the caller receives
        // UserToken's null token instead of an exception.
        ServiceAuthenticator authenticator = (ServiceAuthenticator) AppContext.getBean("restUserManager");

        if (authenticator.authenticate(userName, password)) {
            UserToken ut = new UserToken(userName);
            if (user != null) {
                // Binding happens before the token is stored, so a BusinessException from bind
                // leaves no entries behind.
                bind(user, ut);
            }

            String uuid = ut.getId();
            sessionMap.put(uuid, userName);
            tokenMap.put(uuid, ut);

            // Starts the lifecycle clock at creation, so a token that is never used is still
            // removed by clearIfExpired once more than 900000 ms have passed.
            renew(uuid);

            return ut;

        } else {
            return getNullToken();
        }
    }

    // 为当前登录用户生成UserToken时使用的固定用户名
    public static String CUSTOM_REST_USER_NAME = "customRestUser";
    
    /**
     * 
     * @return 1.当前用户已绑定的UserToken 2.如果对应token不存在或不可用，使用固定的customRestUser生成新UserToken并返回
     */
    public UserToken getCurrentUserToken() throws BusinessException {
        String tokenKey = null;
        UserToken ut = null;
        User user  = AppContext.getCurrentUser();
        if(user != null && !StringUtils.isBlank(user.getLoginName())) {
            String loginName = user.getLoginName();
            // The token bound to the current login name is reused while tokenMap still holds it.
            // Otherwise a fresh token under CUSTOM_REST_USER_NAME is issued, and binding it points
            // bindingTokenMap at the new id.
            tokenKey = bindingTokenMap.get(loginName);
            if (StringUtils.isNotBlank(tokenKey)) {
                ut = tokenMap.get(tokenKey);
                if (ut != null) {
                    return ut;
                }
            }
        } else {
            // A missing user or blank login name is rejected, since bindingTokenMap is keyed by
            // login name.
            throw new BusinessException("could not find currentUser in AppContext!");
        }
        // 新生成UserToken
        ut = new UserToken(CUSTOM_REST_USER_NAME);
        if (user != null) {
            bind(user, ut);
        }
        // 产生UserToken
        String uuid = ut.getId();
        sessionMap.put(uuid, CUSTOM_REST_USER_NAME);
        tokenMap.put(uuid, ut);
        renew(uuid);
        return ut;
    }

    public UserToken getUserByToken(String token) {
        // Returns null for an unknown or removed token.
        return tokenMap.get(token);
    }

    public String getUserNameByToken(String token) {
        return sessionMap.get(token);
    }

    /**
     * 将Token和User进行绑定
     * 
     * @param user
     * @param token
     * @throws BusinessException
     */
    @Deprecated
    public void bindToken(User user, String token) throws BusinessException {
        // A token that already carries a user is refused, and an unknown token is ignored without
        // error. After binding, the updated token is stored again under the same key.
        UserToken ut = tokenMap.get(token);
        if (ut != null && ut.getBindingUser() != null)
            throw new BusinessException("禁止使用同一Token重复绑定用户！");
        if (ut != null) {
            bind(user, ut);
            tokenMap.put(token, ut);

            // Only when a session is attached to the thread does the session's locale attribute
            // overwrite the user's locale.
            HttpSession session = (HttpSession) AppContext.getThreadContext("THREAD_CONTEXT_SESSION_KEY");
            if (session != null) {
                Object obj = AppContext.getSessionContext(SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME);
                if (obj != null) {
                    user.setLocale((Locale) obj);
                }
            }
        }
    }

    /**
     * 将用户绑定到token并触发绑定事件
     * 
     * @param user
     * @param ut
     * @throws BusinessException
     */
    private void bind(User user, UserToken ut) throws BusinessException {
        init();
        // WeChat clients are recognised by either the enum name or the literal weixin,
        // case-insensitively, and only non-visitors among them go through LoginOpt.loginCore.
        boolean isWeiXin = Constants.login_useragent_from.wechat.name().equalsIgnoreCase(user.getUserAgentFrom()) ||
                "weixin".equalsIgnoreCase(user.getUserAgentFrom());
        if (isWeiXin && !user.isVisitor()) {
            // 增加登录限制
            LoginOpt.loginCore(user);
        }
        ut.setBindingUser(user);
        // getCurrentUserToken and logoutUser look tokens up through this index, and each login
        // name maps to a single token id.
        bindingTokenMap.put(user.getLoginName(), ut.getId());
        // 触发事件
        TokenBindUserEvent tokenBindUserEvent = new TokenBindUserEvent(user, ut);
        EventDispatcher.fireEvent(tokenBindUserEvent);
    }

    private boolean isOnline(User user) {
        OnlineUser onlineUser = OnlineRecorder.getOnlineUser(user.getLoginName(), user.getLoginSign());
        if (onlineUser != null && onlineUser.getLoginInfoByLoginSign(user.getLoginSign()) != null) {
            return true;
        }
        return false;
    }

    /**
     * 
     * <p>Title       : 将request对象中的附加信息初始化到session人员信息中去</p>
     * <p>Description : 主要包括 IP地址，语言信息</p>
     * 
     *
     * @param request
     */
    public void initCurrentUser(HttpServletRequest request, String tokenId) {
        UserToken ut = tokenMap.get(tokenId);
        if (ut != null) {
            User user = ut.getBindingUser();
            if (user != null) {
                // The request's address and locale are set on a UserWrapper built around the bound
                // user; the warning below compares against the bound user's own locale.
                User u = new UserWrapper(user);
                u.setRemoteAddr(Strings.getRemoteAddr(request));
                // The locale is taken from the request only when the client sent Accept-Language.
                if (request.getHeader("Accept-Language") != null) {
                    Locale locale = request.getLocale();
                    u.setLocale(locale);
                    if (locale != null && !locale.equals(user.getLocale())) {
                        LOG.warn("用户语言有变动，由登录时的" + user.getLocale() + "改为" + locale);
                    }
                }
                AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", u);
                CurrentUser.set(u);
                try {
                    // getSession(false) never creates a session, so without an existing one the
                    // user is stored only in the thread context and CurrentUser. Failures here are
                    // logged, not rethrown.
                    HttpSession session = request.getSession(false);
                    if(session != null){
                    	session.setAttribute("com.rentedex.current_user", u);
                    }
                } catch (Exception e) {
                    LOG.error(e.getLocalizedMessage(), e);
                }
            }
        } else {
            // An unknown id leaves the thread context untouched and is only logged.
            LOG.warn("cannot find token by tokenId:" + tokenId);
        }
    }

    /**
     * 判断用户登陆名是否已绑定token，如已绑定则删除token信息
     * 
     * @param loginName
     */
    public void logoutUser(String loginName) {
        // Only the token currently bound to the login name is removed.
        String token = bindingTokenMap.get(loginName);
        if (Strings.isNotBlank(token)) {
            removeToken(token);
            statistics(token, "logout remove", 0);
        }
    }

    private static final Log LOG = CtpLogFactory.getLog(ServiceManager.class);

    /**
     * A token with no recorded time is left alone. Example: last renewal at 100000 and now at
     * 1000001 gives a gap of 900001, which is above 900000, so the token is removed.
     */
    private static void clearIfExpired(String token) {
        Long t = (Long) tokenLifeCycleMap.get(token);
        if (t != null) {
            if ((System.currentTimeMillis() - t) > SESSION_TIMEOUT) {
                removeToken(token);
                statistics(token, "clearTimeoutToken remove", 0);
            }
        }
    }

    /**
     * 获得空的token
     * 
     * @return
     */
    public UserToken getNullToken() {
        return UserToken.getNullToken();
    }

    public String getCurrentToken() {
        return currentToken.get();
    }

    /**
     * 移除Token
     * 
     * @param token
     */
    public static void removeToken(String token) {
		// Clears the token from sessionMap, tokenMap, tokenLifeCycleMap and pendings; the logged
		// time is the removed renewal time, or 0 if it had none.
		sessionMap.remove(token);
        tokenMap.remove(token);
        Long expiredTime = tokenLifeCycleMap.remove(token);
        pendings.remove(token);
        statistics(token, "removeToken", expiredTime == null ? 0 : expiredTime);
    }

    /**
     * Background task whose run moves parked renewal times from pendings into tokenLifeCycleMap.
     */
    class TokenSyncThread implements BackgroundRunnable {
        public void run() {
            try {
                long now = System.currentTimeMillis();

                // Entries are removed only once written, and only if no newer renewal replaced
                // them, so renew calls made while this loop runs are kept.
                Map<String, Long> temp = pendings;

                for (String token : temp.keySet()) {
                    Long pending = temp.get(token);
                    if (pending == null) {
                        continue;
                    }
                    // A token no longer in the lifecycle map has been removed, so its pending
                    // renewal is discarded.
                    Long t = (Long) tokenLifeCycleMap.get(token);
                    if (t == null) {
                        temp.remove(token, pending);
                    } else {
                        // The pending time, not now, is copied, and only once the stored time is
                        // more than 830000 ms old. Example: stored 0, pending 300000, run at
                        // 840000: 840000 exceeds 830000, so 300000 is written and the entry
                        // dropped; at a run at 800000 it would stay pending.
                        if ((now - t) > 830000L) {
                            tokenLifeCycleMap.put(token, pending);
                            temp.remove(token, pending);
                            statistics(token, "TokenSyncThread update:", now);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends this pass with a warning, and remaining entries wait for the
                // next run.
                LOG.warn(e.getLocalizedMessage(), e);
            }
        }

        public boolean isRunTask() {
            return true;
        }

        public void onEnd() {

        }
    }

    /**
     * Returns the live cache maps themselves, not snapshots, so changes made through the result
     * affect the stores; bindingTokenMap and pendings are not included.
     */
    public Map<String, Object> getAllTokenMap() {
        Map<String, Object> result = new HashedMap<String, Object>();
        result.put("tokenLifeCycleMap", tokenLifeCycleMap);
        result.put("tokenMap", tokenMap);
        result.put("sessionMap", sessionMap);
        return result;
    }
}
