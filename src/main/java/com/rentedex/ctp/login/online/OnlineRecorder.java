/*
 * Keeps this node's record of who is logged in and from which terminals. Admins are held in
 * onlineAdmins by login name, other users in per-account online caches, and each session's
 * LoginInfo in loginInfoCache by session id. loginUser and updateOnlineState add a terminal's bit
 * to the user's login sign, raise counters and fire a login event. logoutUser and moveToOffline
 * clear bits, drop the user when no bits remain, note the reason in offlineRecords and fire logout
 * events. checkOnlineList is a sweep that counts each terminal's misses, pushes stale terminals
 * offline and resets the counters from the users that remain.
 */
package com.rentedex.ctp.login.online;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.constants.Constants.login_sign;
import com.rentedex.ctp.component.cache.AdvancedCacheMap;
import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.login.event.UserLoginEvent;
import com.rentedex.ctp.login.event.UserLogoutEvent;
import com.rentedex.ctp.login.event.UserLogoutEvent.LogoutUser;
import com.rentedex.ctp.login.online.OnlineUser.LoginInfo;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class OnlineRecorder extends AbstractOnlineRecorder {
	/**
	 * Login lines are written as comma-separated action, login name and reason or sign.
	 */
	private static final Log LOGINLOG = LogFactory.getLog("login");
	
	private static boolean isCluster = ClusterConfigBean.getInstance().isClusterEnabled();
	/**
	 * Read once at class load. When clustering is off this is empty, so checkOnlineUser skips any
	 * LoginInfo that carries a node index.
	 */
	private static String clusterNodeIndex = isCluster ? ClusterConfigBean.getInstance().getClusterHostIndex() : "";

	/**
	 * Each terminal's LoginInfo by its session id; an OnlineUser keeps only login sign -> session id.
	 */
	public static final AdvancedCacheMap<String, LoginInfo, Byte> loginInfoCache = cacheFactory
			.createAdvancedMap("OnlineLoginInfos", new L2CacheMapLoader<String, LoginInfo, Byte>() {

				// The loader supplies no data of its own: bulk loads give an empty map, single
				// loads give null and no index is kept.
				public Map<String, LoginInfo> loadAllDatasFromDB() {
					return Collections.<String, LoginInfo>emptyMap();
				}

				public Map<String, Byte> loadIndexData() {
					return null;
				}

				public int getL2CacheSize() {
					return 100000;
				}

				public boolean hasIndex() {
					return false;
				}

				@Override
				public LoginInfo loadDataFromDB(String arg0) {
					return null;
				}

			}, true, 300000);
	/**
	 * Holds user id -> System.currentTimeMillis() of that user's latest updateOnlineState call.
	 */
	private static Map<Long, Long> lastUpdateTimestamp = new ConcurrentHashMap<Long, Long>();

	public static LoginInfo getLoginInfoBySession(String sessionId, boolean toDB) {
		// toDB is passed to the cache unchanged; this map's loader returns null for single loads.
		return loginInfoCache.get(sessionId, toDB);
	}
	
	/**
	 * 获取本节点上指定单位的在线用户
	 * @param accountId
	 * @return
	 */
	@Deprecated
	public static synchronized Map<String, OnlineUser> getAllOnlineUser(Long accountId) {
		if (accountId == null) {
			return Collections.emptyMap();
		}

		AdvancedCacheMap<String, OnlineUser, Byte> onlineRecord = getOnlineRecord(accountId);
		
		// Reads only the local side of the account's cache, through getAllFromLocal.
		return onlineRecord.getAllFromLocal();
	}
	
	public static OnlineUser getOnlineUser(String loginName) {
		return getOnlineUser(null, loginName);
	}
	
	public static OnlineUser getOnlineUser(Long accountId, String loginName) {
		if(loginName == null) return null;
		
		// Admins are matched by login name alone before any account cache is tried, so accountId
		// is ignored for them.
		OnlineUser onlineUser = onlineAdmins.get(loginName);
		if(onlineUser != null)
			return onlineUser;
		
		return getFromCache(accountId, loginName);
	}
	
	/**
	 * 根据用户的登录单位和登录名查询在线用户
	 * @param user
	 * @return
	 */
	public static OnlineUser getOnlineUser(User user) {
		if(user == null) return null;
		
		return getOnlineUser(user.getLoginAccount(), user.getLoginName());
	}
	
	public static void loginAdmin(User user, OnlineUser record) {
		// Admins go only into onlineAdmins. Unlike loginUser, no counter is raised and no login
		// event is fired.
		onlineAdmins.put(user.getLoginName(), record);
		loginInfoCache.put(user.getSessionId(), record.new LoginInfo(user));
		//清空离线检测计数
		clearOfflineCount(user.getId(), user.getLoginSign());
	}
	
	public static void removeAdmin(String loginName) {
		onlineAdmins.remove(loginName);
	}
	
	public static OnlineUser getOnlineAdmin(String loginName) {
		return onlineAdmins.get(loginName);
    }
	
	public static Map<String, OnlineUser> getAllOnlineAdmin() {
    	return onlineAdmins.getAllFromLocal();
    }
	//获取会话被下线的原因
	public static Constants.LoginOfflineOperation getLoginOfflineOperation(String sessionId) {
		if(sessionId == null)
			return null;
		
		// Entries are written by moveToOffline; logoutUser reads and removes them.
		return offlineRecords.get(sessionId);
	}
	
	public static void loginUser(User user, OnlineUser onlineUser, boolean isFirstLogin) {
		
		if(user.isGuest()) 
			return;//忽略游客账号
		
		// Guests return above, so they are never counted, cached or announced. isFirstLogin is
		// passed straight to increaseCounter.
		increaseCounter(user, isFirstLogin);
		loginInfoCache.put(user.getSessionId(), onlineUser.new LoginInfo(user));
		
		//更新在线缓存
		updateOnlineCache(user.getLoginAccount(), onlineUser);
		
		// The event source is a throwaway object; listeners get the user through setUser.
		UserLoginEvent event = new UserLoginEvent(new Object());
		event.setUser(onlineUser);
		EventDispatcher.fireEvent(event);
		
		// Resets the sweep's miss count for this user and terminal, so checkOnlineUser starts
		// again from zero.
		clearOfflineCount(user.getId(), user.getLoginSign());
	}
	
	/**
	 * 更新在线列表
	 * @param user
	 */
	public static void updateOnlineState(User user) {
		OnlineUser ou = getOnlineUser(user);
		int loginSign = ou == null ? 0 : ou.getLoginSign();
		// Login signs are bit sets. If the stored sign is 3 (bits 1 and 2), an incoming 4 gives 4
		// & 3 = 0, a new terminal, while an incoming 2 gives 2, a terminal already known. With no
		// record the sign is 0, but the branch below still needs a record.
		boolean isNewTerminal = (user.getLoginSign() & loginSign) == 0;

		if(ou != null && isNewTerminal && !user.isAdmin()) {
			ou.setLastLoginTime(user.getLoginTimestamp());
			
			OnlineUser.LoginInfo info = ou.new LoginInfo(user);
			
			ou.addLoginInfo(info);
			// The sign is rebuilt from the info map, which now includes the new terminal.
			ou.setLoginSign(getLoginSign(ou));

			boolean isMultiTerminalLoginable = isMultiTerminalLoginable();
			if(!isMultiTerminalLoginable) {
				// When only one terminal is allowed, every terminal held before this login (the
				// sign captured above) goes offline as loginAnotherone. The sign is then reduced
				// to this terminal alone.
				moveToOffline(user.getLoginName(), loginSign, Constants.LoginOfflineOperation.loginAnotherone);
				ou.setLoginSign(user.getLoginSign());
			}

			loginUser(user, ou, !isMultiTerminalLoginable);
		}
		
		//-----清空离线检测计数
		clearOfflineCount(user.getId(), user.getLoginSign());
		//-----记录最后更新时间
		lastUpdateTimestamp.put(user.getId(), System.currentTimeMillis());
	}
	
	public static void logoutUser(User user) {
		logoutUser(user, Constants.LoginOfflineOperation.normal);
	}
	
	public static void logoutUser(User user, Constants.LoginOfflineOperation state) {
		if(state == null)
			state = Constants.LoginOfflineOperation.normal;
		
		String sessionId = user.getSessionId();
		Constants.LoginOfflineOperation opt = offlineRecords.get(sessionId);
		String loginName = user.getLoginName();
		
		// A recorded reason means moveToOffline already removed this session and fired its event.
		// Only the record is consumed here, so nothing is counted or announced twice.
		if(opt != null) {
			offlineRecords.remove(sessionId);
			LOGINLOG.info("Logout," + loginName + "," + opt.name());
		} else {
			//管理员在线列表
			OnlineUser admin = onlineAdmins.get(loginName);
			// The admin path applies only if this session belongs to the admin record. It removes
			// the whole admin entry.
			if(admin != null && admin.getSessionIds().contains(sessionId)) {
				onlineAdmins.remove(loginName);
				
				LOGINLOG.info("Logout," + loginName + "," + state);
				fireLogoutEvent(admin, state);
			} else { // 普通用户
				
				Long loginAccount = user.getLoginAccount();
				
				OnlineUser onlineUser = getFromCache(loginAccount, loginName);
				
				if(onlineUser == null) return;

				// A session that is not listed on the cached record leaves the record untouched.
				if (onlineUser.getSessionIds().contains(sessionId)) {
					OnlineUser logoutUser = onlineUser;
					if(logoutUser != null) {
						int loginSign = user.getLoginSign();
						
						decreaseCounter(logoutUser, loginSign);
						// XOR clears this terminal's bit, so a sign of 6 with a logout sign of 2
						// becomes 4.
						logoutUser.setLoginSign(logoutUser.getLoginSign() ^ loginSign);
						//------- 所有终端都已退出
						if(logoutUser.getLoginSign() <= 0) {
							
							// No bits are left, so the whole record goes and the overall online
							// counter drops once.
							removeOnlineCache(loginAccount, loginName);
							//------- 在线用户数减一
							decreaseAllCounter();
							
							fireLogoutEvent(onlineUser, state);
							
							LOGINLOG.info("Logout," + loginName + "," + "all");
						} else {
							//------- 未下线最后一个终端
							triggerLogout(onlineUser, state, loginSign);
							
							Map<login_sign, String> infoMap = logoutUser.getLoginInfoMap();
							
							if(infoMap != null) {
								infoMap.remove(login_sign.valueOf(loginSign));
								
								LOGINLOG.info("Logout," + loginName + "," + loginSign);
							}
							
							logoutUser.setLoginInfoMap(infoMap);
							// The sign is rebuilt from the pruned info map before the record is
							// written back.
							logoutUser.setLoginSign(getLoginSign(onlineUser));
							
							//------- 更新在线缓存
							updateOnlineCache(loginAccount, logoutUser);
						}
					}
				}
			}
		}
		// The logout events above still read this session's LoginInfo; it goes with the session.
		loginInfoCache.remove(sessionId);
	}

	/**
	 * 根据loginSign构造只含该终端登录信息的用户，并触发退出事件
	 * 
	 * @param onlineUser
	 * @param state
	 * @param loginSign
	 */
	private static void triggerLogout(OnlineUser onlineUser, Constants.LoginOfflineOperation state, int loginSign) {
		// Copies identity fields only. Login info is added below for the single terminal that is
		// leaving.
		OnlineUser ou  = new OnlineUser();
		ou.setLoginName(onlineUser.getLoginName());
		ou.setInternalId(onlineUser.getInternalId());
		ou.setInternal(onlineUser.isInternal());
		ou.setLastLoginTime(onlineUser.getLastLoginTime());
		ou.setName(onlineUser.getName());
		ou.setAccoutId(onlineUser.getAccoutId());
		// The map's values are turned into LoginInfo objects. The first one whose sign equals
		// loginSign is kept. If none matches, the event carries a user with no login info.
		for(LoginInfo info : onlineUser.getLoginInfoMap(onlineUser.getLoginInfoMap().values())) {
			if(info.getLoginSign() == loginSign) {
				ou.addLoginInfo(info);
				break;
			}
		}
		fireLogoutEvent(ou, state);
	}
	
	private static void fireLogoutEvent(OnlineUser user, Constants.LoginOfflineOperation state) {
		// Each event carries a one-element list that pairs the user with the offline reason.
		List<LogoutUser> offlineUsers = new ArrayList<LogoutUser>(1);
		LogoutUser logoutUser = new LogoutUser();
		
		logoutUser.setUser(user);
		logoutUser.setState(state);
		offlineUsers.add(logoutUser);
		
		UserLogoutEvent event = new UserLogoutEvent(new Object());
		event.setUsers(offlineUsers);
		EventDispatcher.fireEvent(event);
	}
	
	public static void moveToOffline(String loginName, Constants.LoginOfflineOperation operation) {
		// A sign of 0 means every terminal of the user.
		moveToOffline(loginName, 0, operation);
	}
	
	public static void moveToOffline(String loginName, int loginSign, Constants.LoginOfflineOperation operation) {
		if(loginName == null)
			return;
		
		// A matching admin is simply dropped from onlineAdmins, whatever the sign. The account
		// search runs only when no admin matched.
		OnlineUser user = onlineAdmins.get(loginName);
		if(user != null) {
			onlineAdmins.remove(loginName);
		}
		if(user == null){
			// The login name is looked up in every account's cache; accounts where it is not found
			// are skipped by the overload. A null account set ends the call.
			Set<Long> accountSet = getAccountSet();
			if(accountSet!=null){
				for(Long accountId:accountSet){
					user = getFromCache(accountId, loginName);
					moveToOffline(user, loginSign, operation, loginName, accountId);
				}
			}else{
				return;
			}
		}
	}
	
	private static void moveToOffline(OnlineUser user, int loginSign, Constants.LoginOfflineOperation operation, String loginName, 
			Long accountId){
		if(user != null){
			// 去掉该终端后剩余的登录标识，loginSign为0时表示全部下线
			int loginSign2;
			if(loginSign != 0) {
				// (sign | loginSign) - loginSign clears exactly loginSign's bits. With 6 and 2: (6
				// | 2) - 2 = 4. With 6 and 1: (6 | 1) - 1 = 6, unchanged because bit 1 was not
				// set.
				loginSign2 = (user.getLoginSign() | loginSign) - loginSign;
			} else {
				loginSign2 = 0;
			}
			
			// Taken before the record changes. Used at the end to mark each session once the user
			// is fully offline.
			Set<String> sessionIds = user.getSessionIds();
			if(loginSign2 <= 0) {

				// Last terminal gone: the record is removed, the overall counter drops, and a sign
				// of 0 is stored so the block below runs.
				removeOnlineCache(accountId, loginName);
				LOGINLOG.info("moveToOffline," + loginName);
				
				decreaseAllCounter();
				decreaseCounter(user, loginSign);
				user.setLoginSign(loginSign2);
			} else {
				LoginInfo loginInfo = user.getLoginInfoByLoginSign(loginSign);
				// Only this terminal's entry is dropped. Its session gets the reason so that its
				// later logoutUser call takes the recorded-reason path. Without a LoginInfo for
				// this sign, nothing changes.
				if(loginInfo != null) {
					Map<login_sign, String> infoMap = user.getLoginInfoMap();
					infoMap.remove(login_sign.valueOf(loginSign));
					user.setLoginInfoMap(infoMap);
					
					String sessionId = loginInfo.getSessionId();
					if(sessionId != null)
						offlineRecords.put(sessionId, operation);
					
					decreaseCounter(user, loginSign);
					user.setLoginSign(getLoginSign(user));
					
					updateOnlineCache(accountId, user);	
				}
			}
			
			// A fully offline user gets the reason on every session and a single logout event. A
			// partial removal fires no event here.
			if(user.getLoginSign() <= 0) {
				for(String sessionid : sessionIds) {
					if(sessionid != null)
						offlineRecords.put(sessionid, operation);
				}
				
				fireLogoutEvent(user, operation);
			}
		}
	}
	
	private static int getLoginSign(OnlineUser user) {
		Map<login_sign, String> loginInfoMap = user.getLoginInfoMap();
		int result = 0;
		// ORs every remaining terminal's value. An empty map gives 0, which callers treat as fully
		// offline.
		for(login_sign sign : loginInfoMap.keySet()) {
			result |= sign.value();
		}
		
		return result;
	}
	
	public static void checkOnlineList(int offlineCount, int leaveCount) {
		Set<String> allOnline = new HashSet<String>();
		Set<String> pcOnline = new HashSet<String>();
		Set<String> mobileOnline = new HashSet<String>();
		Set<String> ucOnline = new HashSet<String>();
		Set<String> vjoinOnline = new HashSet<String>();
		
		Set<Long> accountIds = getAccountSet();
		// Login names are gathered in sets, so a user found under several accounts is counted once
		// per category.
		for(Long accountId : accountIds){
			AdvancedCacheMap<String, OnlineUser, Byte> records = getOnlineRecord(accountId);
			
			Set<String> keys = records.keySet();
			for(String key : keys) {
				OnlineUser onlineUser = records.get(key);
				String loginName = onlineUser.getLoginName();
				
				checkOnlineUser(offlineCount, accountId, onlineUser);
				
				Map<login_sign, String> loginInfoMap = onlineUser.getLoginInfoMap();
				// A user whose last terminal was just swept off has an empty map and is removed
				// from the account cache.
				if(loginInfoMap.size() == 0){
					removeOnlineCache(accountId, loginName);
					LOGINLOG.info("clean," + loginName);
				} else {
					// VJoin users are counted only in vjoinOnline and are left out of allOnline.
					if(isVJoinUser(onlineUser)) {
						vjoinOnline.add(loginName);
					} else {
						
						if(loginInfoMap.containsKey(login_sign.phone))
							mobileOnline.add(loginName);
						
						// pc or wechat counts as pc. ucpc is counted only when neither of those is
						// present. Phone is counted independently of both.
						if(loginInfoMap.containsKey(login_sign.pc) || loginInfoMap.containsKey(login_sign.wechat))
							pcOnline.add(loginName);
						else if(loginInfoMap.containsKey(login_sign.ucpc))
							ucOnline.add(loginName);
						
						allOnline.add(loginName);
					}
				}
			}
		}
		
		Set<String> adminLoginNames = onlineAdmins.keySet();
		for(String loginName : adminLoginNames) {
			OnlineUser onlineUser = onlineAdmins.get(loginName);
			
			checkOnlineUser(offlineCount, onlineUser.getAccoutId(), onlineUser);
			
			Map<login_sign, String> loginInfoMap = onlineUser.getLoginInfoMap();
			if(loginInfoMap.size() == 0){
				removeAdmin(loginName);
				LOGINLOG.info("clean, admin:" + loginName);
			}
		}
		
		// All five counters are reset together under the shared lock, replacing any increments
		// made since the last sweep.
		synchronized(lock) {
			serverCounter.setCount(pcOnline.size());
			mobileCounter.setCount(mobileOnline.size());
			vjoinCounter.setCount(vjoinOnline.size());
			allCounter.setCount(allOnline.size());
			ucCounter.setCount(ucOnline.size());
		}
	}
	
	/**
	 * Each sweep raises the miss count of each terminal this node handles. Only a login or
	 * updateOnlineState call resets it, so a terminal that is not refreshed for long enough is
	 * moved offline as unknown.
	 */
	private static void checkOnlineUser(int offlineCount, Long accountId, OnlineUser onlineUser) {
		String loginName = onlineUser.getLoginName();
		Long userId = onlineUser.getInternalId();
		
		Map<login_sign, String> loginInfoMap = onlineUser.getLoginInfoMap();
		Collection<OnlineUser.LoginInfo> infos = onlineUser.getLoginInfoMap(loginInfoMap.values());
		
		for(OnlineUser.LoginInfo info : infos) {
			String nodeIndex = info.getNodeIndex();
			
			// A terminal logged in on another node is left to that node. Terminals with no node
			// index are checked here.
			if(Strings.isNotEmpty(nodeIndex) && !clusterNodeIndex.equals(nodeIndex))
				continue;
			
			int loginSign = info.getLoginSign();
			
			// 手机端允许的检测次数加倍
			int override = loginSign == login_sign.phone.value() ? 2 : 1;
			
			// The count is raised before it is read, so the first sweep after a refresh reads 1.
			updateOfflineCount(userId, loginSign);
			int oc = getOfflineCount(userId, loginSign);
			int cnt = offlineCount * override;
			if(oc > cnt) {
				
				LOGINLOG.info("clean," + loginName + " " + loginSign + " " + oc + ">" + cnt);
				moveToOffline(onlineUser, loginSign, Constants.LoginOfflineOperation.unknown, loginName, accountId);
			}
		}
	}

	/**
	 * 切换单位时将在线用户缓存移到新单位下
	 * @param oldAccountId
	 * @param newAccountId
	 * @param loginName
	 * @return 
	 */
	public static OnlineUser swithAccount(Long oldAccountId, Long newAccountId, String loginName) {
		if(loginName == null)
			return null;
		
		OnlineUser onlineUser = getFromCache(oldAccountId, loginName);
		if(onlineUser != null){
			 User currentUser = AppContext.getCurrentUser();
			 int loginSign = -1;
			 if(currentUser != null){
				 loginSign = currentUser.getLoginSign();
				}
			// The record leaves the old account only when its sign equals the current user's sign.
			// With no current user the sign is -1. Otherwise the record stays under both accounts.
			if(onlineUser.getLoginSign() == loginSign){
				removeOnlineCache(oldAccountId, loginName);
			}
			updateOnlineCache(newAccountId, onlineUser);
		}
		// Returns the record found under the old account, or null.
		return onlineUser;
	}
	
	public static void setVerify(OnlineUserVerify verify) {
		
	}
	
	/** 离线检测计数，key为 用户id_登录标识 **/
	private static final Map<String, Integer> offlineCountMap = new ConcurrentHashMap<String, Integer>();
	private static void updateOfflineCount(long userId, int loginSign) {
		// A missing key counts as 0, so the first call stores 1.
		String key = buildKey(userId, loginSign);
		Integer count = offlineCountMap.get(key);
		if(count == null)
			count = 0;
		offlineCountMap.put(key, count + 1);
	}
	
	/**
	 * A missing key reads as 0, which is the same as a cleared count.
	 */
	private static int getOfflineCount(long userId, int loginSign) {
		String key = buildKey(userId, loginSign);
		Integer count = offlineCountMap.get(key);
		if(count == null)
			count = 0;
		return count;
	}
	
	private static String buildKey(long userId, int loginSign) {
		// User 42 with sign 2 gives the key "42_2".
		return String.valueOf(userId) + "_" + loginSign;
	}
	
	private static void clearOfflineCount(long userId, int loginSign) {
		// Removing the key resets the count, because getOfflineCount then reads 0.
		offlineCountMap.remove(buildKey(userId, loginSign));
	}
	
}
