/*
 * Keeps login tokens in three cache maps: token id to user name, token id to UserToken, and token
 * id to last-use time. getToken registers a token in all three. checkToken and activeToken
 * validate a token and renew it, and bind applies license-based online limits before attaching a
 * User. In cluster mode, renewals made within the timeout wait in pendings until TokenSyncThread
 * writes them; that thread also sweeps tokens idle over 15 minutes.
 */
package com.rentedex.ctp.services.security;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.authenticate.domain.UserWrapper;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.login.online.OnlineManager;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.services.UserToken;
import com.rentedex.ctp.util.Strings;
import com.rentedex.oainterface.common.OAInterfaceException;
import com.rentedex.v3x.common.web.login.CurrentUser;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

@SuppressWarnings("deprecation")
public class ServiceManager {
	/**
	 * activeToken sets this before the check runs, so getCurrentToken returns the last token tried
	 * on this thread even if it was rejected.
	 */
	private ThreadLocal<String> currentToken = new ThreadLocal<String>();

	/**
	 * The private constructor assigns these maps when INSTANCE is initialized, so the first static
	 * call into the class creates them.
	 */
	private static CacheMap<String, String> sessionMap;
	private static CacheMap<String, UserToken> tokenMap;
	private static CacheMap<String, Long> tokenLifeCycleMap;
	
	/**
	 * Cluster mode only: renewals deferred to TokenSyncThread. An entry is removed once its value
	 * has been applied.
	 */
	private static Map<String, Long> pendings = new ConcurrentHashMap<String, Long>();
	/**
	 * 15 minutes = 900,000 ms; renew and clearTimeoutToken both measure idle time against it.
	 */
	private static final long SESSION_TIMEOUT = 1000 * 60 * 15;
	
	private static final ServiceManager INSTANCE = new ServiceManager();
	private static OnlineManager onlineManager;
	private static Object isExceedMaxLoginNumberLock = new Object();
	private static Object licenseInfo = null;
	private static int serverType;
	private static int m1Type;
	private static int vjoinPermissionType = -1;
	
	/**
	 * Reads the license values once: it returns at once when licenseInfo is already set, and reads
	 * vjoinPermissionType only while it is still -1. bind calls it before using serverType or
	 * vjoinPermissionType.
	 */
	private static void init(){
		if(licenseInfo != null){
			return;
		}
		licenseInfo = MclclzUtil.invoke(licensePerInfoClass,"getInstance",new Class[]{String.class}, null,new Object[]{""});
		serverType = (int)MclclzUtil.invoke(licensePerInfoClass,"getserverType",null,licenseInfo,null);
		m1Type = (int)MclclzUtil.invoke(licensePerInfoClass,"getm1Type",null,licenseInfo,null);
		if(vjoinPermissionType == -1)
			vjoinPermissionType = (int)MclclzUtil.invoke(licensePerInfoClass,"getVJoinPermissionType",null,licenseInfo,null);
	}
	private static final Class<?> licensePerInfoClass = MclclzUtil.ioiekc("com.rentedex.ctp.permission.bo.LicensePerInfo");
	
	/**
	 * Background pass, about once a minute, that writes deferred renewals from pendings into
	 * tokenLifeCycleMap and then sweeps idle tokens.
	 */
	class TokenSyncThread extends Thread {

		boolean running = true;
		
		public TokenSyncThread(){
			super.setName("TokenSyncThread");
		}
		@Override
		public synchronized void start(){
			super.start();
		}
		
		@Override
		public void run(){
			while(running){
				try{
					long now = System.currentTimeMillis();
					Map<String, Long> pendingMap; 
					
					pendingMap = pendings;
					// Entries are removed one by one only when their value was applied, so
					// renewals that arrive during this pass stay for the next one.
					
					for(String token:pendingMap.keySet()){
						Long pending = pendingMap.get(token);
						Long created = tokenLifeCycleMap.get(token);
						// 1000*60*14 - 1000*10 = 830,000 ms. Only tokens whose stored time is
						// older than this get the deferred time written; other pending times are
						// kept for a later pass.
						if(pending == null){
							continue;
						}
						if(created == null){
							// The token's lifecycle entry is gone, swept or removed, so its
							// pending renewal has nothing to update and is dropped.
							pendingMap.remove(token, pending);
						}else if(now - created > 1000 * 60 * 14 - 1000 * 10){
							tokenLifeCycleMap.put(token, pending);
							// The two-argument remove deletes the entry only if it still holds the
							// value just applied, so a newer renewal put meanwhile stays.
							pendingMap.remove(token, pending);
							statistics(token, "TokenSyncThread update:", now);
						}
					}
					clearTimeoutToken();
				}
				catch(Exception e){
					LOG.warn(e.getLocalizedMessage(), e);
				}
				
				try{
					Thread.sleep(1000 * 60);
				}
				catch(Exception e){
					LOG.warn(e.getLocalizedMessage(), e);
				}
					
			}
		}
	}

	private static final org.apache.commons.logging.Log LOG = CtpLogFactory
			.getLog(ServiceManager.class);

	private ServiceManager() {
		CacheAccessable factory = CacheFactory.getInstance(ServiceManager.class);
		sessionMap = factory.createMap("token");

		tokenMap = factory.createMap("tokenMap");

		tokenLifeCycleMap = factory.createMap("tokenLifeCycle");
		
		// The constructor is private and used only for INSTANCE, so one sync thread starts when
		// the class initializes.
		new TokenSyncThread().start();
	}

	public static final ServiceManager getInstance() {
		return INSTANCE;
	}

	private static OnlineManager getOnlineManager() {
		if (onlineManager == null) {
			onlineManager = (OnlineManager) AppContext.getBean("onlineManager");
		}

		return onlineManager;
	}

	public static boolean checkToken(String token) {

		if (StringUtils.isBlank(token)) {
			return false;
		}

		/*
		 * 如果token 存在则返回 true 否则需要检查是否开启了集群，
		 * 如果集群没有开启Notification则token直接为无效，因为不会被同步到其他节点 否则等待0.5秒后再检查一次 如果还是不存在则token无效
		 */
		if (sessionMap.get(token) != null) {
			renew(token);
			return true;
		} else {
			if (NotificationManager.getInstance().isEnabled()) {
				try {
					Thread.sleep(500);
					// Only one retry is made; an interrupted sleep skips it and falls through to
					// return false.
					return checkTokenDelay(token);
				} catch (InterruptedException e) {
				}
			} else {
				return false;
			}
		}
		return false;
	}

	private static boolean checkTokenDelay(String token) {
		if (StringUtils.isBlank(token)) {
			return false;
		}if (sessionMap.get(token) != null) {
			renew(token);
			return true;
		}
		return false;
	}

	/**
	 * In cluster mode, a token with no stored time gets now written. Otherwise, with a stored time
	 * of 0, a renewal at 100,000 ms is parked in pendings, while one at 950,000 ms is written
	 * directly and clears its pending entry.
	 */
	private static void renew(String token) {
		long now = System.currentTimeMillis();
		if(!ClusterConfigBean.getInstance().isClusterEnabled()){
			tokenLifeCycleMap.put(token, now);
			statistics(token,"renew update:",now);
		}else{
			Long created = tokenLifeCycleMap.get(token);
			if(created!=null){
				//超过会话超时时间才直接更新，否则交给同步线程延后更新
				if(now - created > SESSION_TIMEOUT){
					tokenLifeCycleMap.put(token, now);
					statistics(token,"renew update:",now);
					pendings.remove(token);
				}else{
					pendings.put(token, now);
					statistics(token,"renew pending update:",now);
				}
			}else{
				tokenLifeCycleMap.put(token, now);
				statistics(token,"renew create:",now);
			}
		}
		
		// Each renewal also refreshes online state for a bound user whose user-agent source is
		// wechat, so those users stay online while they use their token.
		UserToken userToken = tokenMap.get(token);
		if(userToken != null){
			User user = userToken.getBindingUser();
			if(user != null){
				boolean isFromWeixin = Constants.login_useragent_from.wechat.name().equals(user.getUserAgentFrom());
				if(isFromWeixin){
					getOnlineManager().updateOnlineState(user);
				}
			}
		}
	}

	private static void statistics(String token, String message, long time) {
		if (LOG.isDebugEnabled()) {
			// A time of 0 prints no date; the logout and sweep calls pass 0.
			String date = time == 0 ? "" : new Date(time).toGMTString();
			LOG.debug("Token Lifecycle:" + token + " " + message + date);
		}
	}

	public void activeToken(String token) throws OAInterfaceException {
		this.currentToken.set(token);
		if (!checkToken(token)) {
			throw new OAInterfaceException(12005, "Invalid token,please authenticate again.");
		}
	}

	/**
	 * Registers a new random token for userName without checking a password, as the reset-password
	 * mail does; the token lives like any other from now on.
	 */
	public UserToken getToken(String userName) {
		UserToken token = new UserToken(userName);
		String tokenId = token.getId();
		sessionMap.put(tokenId, userName);
		tokenMap.put(tokenId, token);
		renew(tokenId);
		return token;
	}

	public UserToken getToken(String userName, String password, User user) throws BusinessException {
		return getToken(userName, password, user, 0);
	}

	/**
	 * Authentication goes through the restUserManager bean. A rejected login returns the null
	 * token and stores nothing. bind runs before any map is written, so a BusinessException from
	 * the limits also leaves no token.
	 */
	public UserToken getToken(String userName, String password, User user, int timeout) throws BusinessException {

		ServiceAuthenticator authenticator = (ServiceAuthenticator) AppContext
				.getBean("restUserManager");
		if (!authenticator.authenticate(userName, password)) {
			return getNullToken();
		}

		UserToken token = new UserToken(userName);

		if(user!=null){
			bind(user,token);
		}
		String tokenId = token.getId();
		// tokenMap is filled before renew because renew reads it to refresh the bound user's
		// online state.
		sessionMap.put(tokenId, userName);
		tokenMap.put(tokenId, token);

		renew(tokenId);

		return token;
	}

	/**
	 * A token that already has a user is refused; an unknown tokenId is ignored without error.
	 */
	@Deprecated
	public void bindToken(User user,String tokenId) throws BusinessException{
		UserToken token = tokenMap.get(tokenId);
		if(token != null && token.getBindingUser() != null){
			throw new BusinessException("禁止使用同一Token重复绑定用户！");
		}
		if(token != null){
			bind(user,token);
			HttpSession session = (HttpSession)AppContext.getThreadContext("THREAD_CONTEXT_SESSION_KEY");
			if(session!=null){
				Object loc = AppContext.getSessionContext(SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME);
				if(loc!=null)
					user.setLocale((Locale)loc);
			}
			// The UserToken was changed in place, not put again, so notifyUpdate reports the
			// change to tokenMap.
			tokenMap.notifyUpdate(tokenId);
		}
	}
	
	/**
	 * Only non-visitor wechat logins are checked. Non-admin vjoin users under vjoinPermissionType
	 * 2 face the vjoin limit. Other non-admins on serverType 2 face the server limit and, when the
	 * permission type is "2", the per-account limit; users already online pass both server checks.
	 * Everyone else is bound unchecked.
	 */
	private void bind(User user, UserToken token) throws BusinessException {
		init();
		Long loginAccountId = user.getLoginAccount();
		boolean isAdmin = user.isAdmin();
		boolean isFromWeixin = Constants.login_useragent_from.wechat.name().equals(user.getUserAgentFrom());
		//对微信登录的人员首先用户在线离线纪录管理
		if(isFromWeixin && !user.isVisitor()){
			boolean isVJoinUser = user.getExternalType().equals(1);//1:vjoin用户;
			if (isVJoinUser && !isAdmin && vjoinPermissionType == 2) {
				synchronized(isExceedMaxLoginNumberLock){
					//对最大在线用户数判断
					boolean isExceedMaxLoginNumber = OnlineRecorder.isExceedMaxLoginNumberVJoin();
					if(isExceedMaxLoginNumber){
						throw new BusinessException("mail.read.alert.ExceedMaxLoginNumber","");
					}
				}
				//更新在线用户
				getOnlineManager().updateOnlineState(user);
			}else if(serverType == 2 && !isAdmin){
				String serverPermissionType = (String)MclclzUtil.invoke(licensePerInfoClass,"getServerPermissionType",null,licenseInfo,null);
	        	synchronized(isExceedMaxLoginNumberLock){
	        		boolean isExceedMaxLoginNumber = OnlineRecorder.isExceedMaxLoginNumberServer();
	            	if(isExceedMaxLoginNumber){
	            			boolean isOnline = OnlineRecorder.getOnlineUser(user.getLoginName())!=null;
	            			if(!isOnline){
	            					throw new BusinessException("mail.read.alert.ExceedMaxLoginNumber","");
	            			}
	        		}
	            	
	            	if("2".equals(serverPermissionType) && OnlineRecorder.isExceedMaxLoginNumberServerInAccount(loginAccountId)){
            			boolean isOnline = OnlineRecorder.getOnlineUser(user.getLoginName())!=null;
            			if(!isOnline){
            				throw new BusinessException("login.label.ErrorCode.30");
            			}
            		}
				}
            	//更新在线用户
            	getOnlineManager().updateOnlineState(user);
			}
		}
		//绑定user
		token.setBindingUser(user);
	}

	/**
	 * Wraps the token's user in a UserWrapper and publishes it to the thread context, to
	 * CurrentUser and to any existing session; an unknown token or one with no user changes
	 * nothing.
	 */
	public void initCurrentUser(HttpServletRequest request,String tokenId) {
		UserToken token = tokenMap.get(tokenId);
		if (token != null) {
			User user = token.getBindingUser();

			if (user != null) {
				User u = new UserWrapper(user);
				user.setRemoteAddr(Strings.getRemoteAddr(request));
				// request.getLocale falls back to the server default when Accept-Language is
				// absent, so the locale is overridden only when the client sent one.
				if(request.getHeader("Accept-Language")!=null)
					u.setLocale(request.getLocale());
				AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", u);
				CurrentUser.set(u);
				
				try {
					HttpSession session = request.getSession(false);
					if (session != null)
						session.setAttribute("com.rentedex.current_user", u);
				} catch (Exception e) {
					LOG.error(e.getLocalizedMessage(), e);
				}
			}
		}
	}

	/**
	 * Removes every token bound to a user with this login name; tokens with no bound user are
	 * kept.
	 */
	public void logoutUser(String loginName) {
		Set<String> tks = tokenMap.keySet();
		for (String token : tks) {
			UserToken userToken = tokenMap.get(token);
			if (userToken == null) {
				continue;
			}
			User user = userToken.getBindingUser();
			if (user != null && loginName.equals(user.getLoginName())) {
				removeToken(token);
				statistics(token, "logout remove", 0L);
			}
		}
	}

	/**
	 * Scans only tokenLifeCycleMap keys. For example, a stored time of 0 checked at 900,001 ms
	 * gives 900,001 > 900,000, so the token leaves every map.
	 */
	private static void clearTimeoutToken() {
		Set<String> keys = tokenLifeCycleMap.keySet();
		for (String key : keys) {
			Long lastTime = tokenLifeCycleMap.get(key);
			if (lastTime == null) {
				continue;
			}
			long lastRequestTime = System.currentTimeMillis()
					- lastTime.longValue();
			if (lastRequestTime > SESSION_TIMEOUT) {
				removeToken(key);
				statistics(key, "clearTimeoutToken remove", 0L);
			}
		}
	}

	public UserToken getNullToken() {
		return UserToken.getNullToken();
	}

	public String getCurrentToken() {
		return currentToken.get();
	}
	
	public static Map<String,String> getTokenSessionMap(){
		return sessionMap.toMap();
	}

	/**
	 * Clears all four maps, pendings included, so a later sync pass has nothing to apply for this
	 * token.
	 */
	public static void removeToken(String tokenId) {
		sessionMap.remove(tokenId);
		tokenMap.remove(tokenId);
		Long expired = tokenLifeCycleMap.remove(tokenId);
		pendings.remove(tokenId);
		statistics(tokenId,"removeToken",expired == null ? 0L : expired);
	}

}
