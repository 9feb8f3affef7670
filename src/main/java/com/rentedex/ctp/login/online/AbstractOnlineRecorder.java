/*
 * Tracks how many users are online, both overall and per account. Per-terminal Counter objects
 * hold the counts and are changed only while holding a shared lock; their login limits are filled
 * lazily by init and checked by the isExceed methods. Account maps in onlineRecords hold each
 * account's OnlineUser entries keyed by login name, and online admins sit in a separate cache map.
 * getFromCache finds a user by searching the given account first, then the member's own account,
 * then every other account. increaseCounter and decreaseCounter consult those cached sessions so
 * that a user holding both a PC and a wechat session counts only once against the PC limit.
 */
package com.rentedex.ctp.login.online;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.config.SystemConfig;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.component.cache.AdvancedCacheMap;
import com.rentedex.ctp.component.cache.CacheAccessable;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.product.CloudProductUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("deprecation")
public class AbstractOnlineRecorder {
    /**
     * Picks which counter a login or logout changes; PC, and any value not matched explicitly,
     * goes to serverCounter.
     */
    protected enum UserType {
        PC, MOBILE, VJOIN, UCPC
    }

    private final static Log LOG = LogFactory.getLog(AbstractOnlineRecorder.class);

    /**
     * Class handles later passed to MclclzUtil.invoke to read the online limits and the
     * per-account license numbers.
     */
    private static final Class<?> productInfoClass = MclclzUtil
            .ioiekc("com.rentedex.ctp.product.ProductInfo");

    private static final Class<?> licensePerInfoClass = MclclzUtil
            .ioiekc("com.rentedex.ctp.permission.bo.LicensePerInfo");

    /**
     * Every increase and decrease of the counters below runs inside a synchronized block on this
     * object; the getters read the counters without it.
     */
    protected static Object lock = new Object();

    /**
     * A max size of -1 marks a limit as not loaded yet; init reloads the server limit only when it
     * is exactly -1.
     */
    protected static Counter serverCounter = new Counter();
    protected static Counter mobileCounter = new Counter();
    protected static Counter vjoinCounter = new Counter();
    protected static Counter ucCounter = new Counter();
    /**
     * Counts users across all terminals. It is raised only when a login does not find an existing
     * PC or wechat session, and never for VJoin logins.
     */
    protected static Counter allCounter = new Counter();

    /**
     * Maps an account ID to the cache map of that account's online users, keyed by login name.
     * Entries are added by getOnlineRecord, and no code here removes them.
     */
    private static final Map<Long, AdvancedCacheMap<String, OnlineUser, Byte>> onlineRecords = new ConcurrentHashMap<Long, AdvancedCacheMap<String, OnlineUser, Byte>>();

    protected static CacheAccessable cacheFactory = CacheFactory.getInstance(AbstractOnlineRecorder.class);

    /**
     * The loader returns empty maps or null, so this cache holds only entries that are put into it
     * directly.
     */
    protected static final AdvancedCacheMap<String, Constants.LoginOfflineOperation, Constants.LoginOfflineOperation> offlineRecords = cacheFactory
            .createAdvancedMap("offlineRecords", new L2CacheMapLoader<String, Constants.LoginOfflineOperation, Constants.LoginOfflineOperation>() {

                public Map<String, Constants.LoginOfflineOperation> loadAllDatasFromDB() {
                    return Collections.<String, Constants.LoginOfflineOperation>emptyMap();
                }

                @Override
                public Map<String, Constants.LoginOfflineOperation> loadDatasFromDB(String... arg0) {
                    return Collections.<String, Constants.LoginOfflineOperation>emptyMap();
                }

                public Map<String, Constants.LoginOfflineOperation> loadIndexData() {
                    return null;
                }

                public int getL2CacheSize() {
                    return 1000000;
                }

                public boolean hasIndex() {
                    return false;
                }

                @Override
                public Constants.LoginOfflineOperation loadDataFromDB(String arg0) {
                    return null;
                }

            }, true, 300000);

    /**
     * Online admins are kept here rather than in an account map; removeOnlineCache checks this map
     * first.
     */
    protected static AdvancedCacheMap<String, OnlineUser, Byte> onlineAdmins = cacheFactory
            .createAdvancedMap("OnlineAdmins", new L2CacheMapLoader<String, OnlineUser, Byte>() {

                public Map<String, OnlineUser> loadAllDatasFromDB() {
                    return Collections.<String, OnlineUser>emptyMap();
                }

                @Override
                public Map<String, OnlineUser> loadDatasFromDB(String... arg0) {
                    return Collections.<String, OnlineUser>emptyMap();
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
                public OnlineUser loadDataFromDB(String arg0) {
                    return null;
                }

            }, true, 300000);

    /**
     * When true, the exceed checks take their limits from CloudProductUtil or skip the check;
     * while false, they load limits through init().
     */
    private static boolean isCloudMode = false;

    private static OrgManager orgManager;
    private static SystemConfig systemConfig;

    /**
     * Fetched from AppContext on first use and kept in the static field after that.
     */
    private static OrgManager getOrgManager() {
        if (orgManager == null) {
            orgManager = (OrgManager) AppContext.getBean("orgManager");
        }
        return orgManager;
    }

    public static SystemConfig getSystemConfig() {
        if (systemConfig == null) {
            systemConfig = (SystemConfig) AppContext.getBean("systemConfig");
        }
        return systemConfig;
    }

    /**
     * True only when the config value is exactly "enable"; a missing value gives false.
     */
    protected static boolean isMultiTerminalLoginable() {
        return "enable".equals(getSystemConfig().get("multi_terminal_login_enable"));
    }

    /**
     * Mobile and VJoin limits are reloaded whenever they are negative. The UC limit is set to
     * 1000000 on every call. Example: after resetCount all three limits are -1, so this call
     * reloads each of them.
     */
    protected static void init() {
        if (serverCounter.getMaxSize() == -1) {
            serverCounter.setMaxSize((Integer) MclclzUtil.invoke(productInfoClass, "getMaxOnline", null, null, null));
        }
        if (mobileCounter.getMaxSize() < 0) {
            mobileCounter.setMaxSize((Integer) MclclzUtil.invoke(productInfoClass, "getM1MaxOnline", null, null, null));
        }
        if (vjoinCounter.getMaxSize() < 0) {
            vjoinCounter.setMaxSize((Integer) MclclzUtil.invoke(productInfoClass, "getVJoinMaxOnline", null, null, null));
        }
        ucCounter.setMaxSize(1000000);
    }

    public static void resetCount() {
        // Sets the limits to -1 so that the init call below reloads them.
        serverCounter.setMaxSize(-1);
        mobileCounter.setMaxSize(-1);
        vjoinCounter.setMaxSize(-1);
        init();
    }

    public static void onCrackDetected() {
        // Puts the limits back to the not-loaded value without reloading them; the next exceed
        // check calls init, which reloads them.
        serverCounter.setMaxSize(-1);
        mobileCounter.setMaxSize(-1);
        vjoinCounter.setMaxSize(-1);
    }

    public static int getOnlineUserNumber4Server() {
        final User user = AppContext.getCurrentUser();
        // A non-admin user still in the logging state is not counted yet, so the result includes
        // that user. Example: with 9 counted, such a caller sees 10.
        if (user != null && user.getLoginState() == User.login_state_enum.logging && !user.isAdmin()) {
            return serverCounter.getCount() + 1;
        }
        return serverCounter.getCount();
    }

    public static int getPeakOnlineUserNumber4Server() {
        return serverCounter.getPeak();
    }

    public static long getPeakOnlineUserTimestamp4Server() {
        return serverCounter.getPeakTimestamp();
    }

    public static int getOnlineUserNumber4M1() {
        return mobileCounter.getCount();
    }

    public static int getMaxOnlineM1() {
        return mobileCounter.getMaxSize();
    }

    public static int getPeakOnlineUserNumber4M1() {
        return mobileCounter.getPeak();
    }

    public static long getPeakOnlineUserTimestamp4M1() {
        return mobileCounter.getPeakTimestamp();
    }

    public static int getOnlineUserNumber4VJoin() {
        return vjoinCounter.getCount();
    }

    public static int getOnlineUserNumber4Uc() {
        return ucCounter.getCount();
    }

    public static int getPeakOnlineUserNumber4Uc() {
        return ucCounter.getPeak();
    }

    public static int getMaxOnlineVJoin() {
        return vjoinCounter.getMaxSize();
    }

    public static int getPeakOnlineUserNumber4VJoin() {
        return vjoinCounter.getPeak();
    }

    public static long getPeakOnlineUserTimestamp4VJoin() {
        return vjoinCounter.getPeakTimestamp();
    }

    public static long getPeakOnlineUserTimestamp4Uc() {
        return ucCounter.getPeakTimestamp();
    }

    public static int getOnlineUserNumber4ALL() {
        return allCounter.getCount();
    }

    public static int getPeakOnlineUserNumber4ALL() {
        return allCounter.getPeak();
    }

    public static long getPeakOnlineUserTimestamp4ALL() {
        return allCounter.getPeakTimestamp();
    }

    /**
     * Uses the sessions the user already holds in the cache to decide which counters rise.
     * Example: a user online via wechat who logs in on PC leaves serverCounter unchanged and
     * returns before allCounter, so that person still counts once. A first mobile login raises
     * both the mobile counter and allCounter. A UC PC login raises ucCounter, and raises
     * allCounter only if no PC or wechat session exists.
     */
    protected static void increaseCounter(User user, boolean isFirstLogin) {
        OnlineUser ou = getFromCache(user.getLoginAccount(), user.getLoginName());
        if (user.isFromM1()) {
            boolean isMobileOnline = isOnline(ou, Constants.login_sign.phone);
            if (isMobileOnline) {
                return;
            }
            increaseCounter(UserType.MOBILE);
        } else if (isVJoinUser(user)) {
            increaseCounter(UserType.VJOIN);
            return;
        } else {
            boolean isPcOnline = isOnline(ou, Constants.login_sign.pc);
            boolean isWechatOnline = isOnline(ou, Constants.login_sign.wechat);
            int loginSign = user.getLoginSign();
            if ((loginSign == Constants.login_sign.pc.value() && !isWechatOnline)
                    || (loginSign == Constants.login_sign.wechat.value() && !isPcOnline)) {
                increaseCounter(UserType.PC);
            } else if (loginSign == Constants.login_sign.ucpc.value()) {
                increaseCounter(UserType.UCPC);
            }
            if (isPcOnline || isWechatOnline) {
                return;
            }
        }

        increaseAllCount();
    }

    /**
     * A null cached user counts as offline; otherwise a terminal is online when its login sign is
     * a key in the user's login info map.
     */
    private static boolean isOnline(OnlineUser ou, Constants.login_sign loginSign) {
        if (ou == null) {
            return false;
        }
        return ou.getLoginInfoMap().containsKey(loginSign);
    }

    protected static void increaseCounter(UserType from) {
        synchronized (lock) {
            if (from == UserType.MOBILE) {
                mobileCounter.increase();
            } else if (from == UserType.VJOIN) {
                vjoinCounter.increase();
            } else if (from == UserType.UCPC) {
                ucCounter.increase();
            } else {
                serverCounter.increase();
            }
        }
    }

    private static void decreaseCounter(UserType from) {
        synchronized (lock) {
            if (from == UserType.MOBILE) {
                mobileCounter.decrease();
            } else if (from == UserType.VJOIN) {
                vjoinCounter.decrease();
            } else if (from == UserType.UCPC) {
                ucCounter.decrease();
            } else {
                serverCounter.decrease();
            }
        }
    }

    /**
     * Mirrors increaseCounter. PC and wechat share serverCounter, so it is lowered only when the
     * other of the two is not still online. The lookup passes a null account, so getFromCache
     * skips the direct map and goes through the member's own account and then all accounts.
     */
    protected static void decreaseCounter(OnlineUser user, int loginSign) {
        if (loginSign == Constants.login_sign.phone.value()) {
            decreaseCounter(UserType.MOBILE);
        } else if (isVJoinUser(user)) {
            decreaseCounter(UserType.VJOIN);
        } else if (loginSign == Constants.login_sign.ucpc.value()) {
            decreaseCounter(UserType.UCPC);
        } else {
            OnlineUser ou = getFromCache(null, user.getLoginName());
            if (loginSign == Constants.login_sign.pc.value() && !isOnline(ou, Constants.login_sign.wechat)) {
                decreaseCounter(UserType.PC);
            } else if (loginSign == Constants.login_sign.wechat.value() && !isOnline(ou, Constants.login_sign.pc)) {
                decreaseCounter(UserType.PC);
            }
        }
    }

    protected static void decreaseAllCounter() {
        synchronized (lock) {
            allCounter.decrease();
        }
    }

    protected static void increaseAllCount() {
        synchronized (lock) {
            allCounter.increase();
        }
    }

    /**
     * VJoin means an external type equal to 1; a null external type gives false.
     */
    protected static boolean isVJoinUser(User user) {
        return Integer.valueOf(1).equals(user.getExternalType());
    }

    protected static boolean isVJoinUser(OnlineUser user) {
        return Integer.valueOf(1).equals(user.getExternalType());
    }

    /**
     * In non-cloud mode init runs first so the limit is loaded before serverCounter.isExceed
     * compares against it.
     */
    public static boolean isExceedMaxLoginNumberServer() {
        if (isCloudMode) {
            serverCounter.setMaxSize(Integer.valueOf(CloudProductUtil.getMaxOnline()));
        } else {
            init();
        }
        return serverCounter.isExceed();
    }

    public static boolean isExceedMaxLoginNumberVJoin() {
        if (isCloudMode) {
            return false;
        }
        init();
        return vjoinCounter.isExceed();
    }

    public static boolean isExceedMaxLoginNumberM1() {
        if (isCloudMode) {
            // A missing or non-numeric plugin value gives a limit of 0 through NumberUtils.toInt.
            mobileCounter.setMaxSize(NumberUtils.toInt(CloudProductUtil.getPluginInfo("Mx.Mx1"), 0));
        } else {
            init();
        }
        return mobileCounter.isExceed();
    }

    public static boolean isExceedMaxLoginNumberServerInAccount(final Long accountId) {
        if (isCloudMode) {
            return false;
        }
        // Reads the account's licensed PC number by invoking getInstance with the account ID as a
        // string, then calling getTotalservernum on the result.
        Object o = MclclzUtil.invoke(licensePerInfoClass, "getInstance", new Class[]{String.class}, null, new Object[]{String.valueOf(accountId)});
        long totalServerNum = (long) MclclzUtil.invoke(licensePerInfoClass, "getTotalservernum", null, o, null);

        // Checks whether one more login would go past the license. Example: with 10 licensed and
        // 10 online, 10 < 11 is true, so the check reports exceeded; with 9 online it is false.
        if (totalServerNum < getOnlineUserNumber4ServerInAccount(accountId) + 1) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isExceedMaxLoginNumberM1InAccount(final Long accountId) {
        if (isCloudMode) {
            return false;
        }
        Object o = MclclzUtil.invoke(licensePerInfoClass, "getInstance", new Class[]{String.class}, null, new Object[]{String.valueOf(accountId)});
        long totalM1Num = (long) MclclzUtil.invoke(licensePerInfoClass, "getTotalm1num", null, o, null);
        // Uses the same one-more-login rule as the server check, counted against the account's M1
        // users.
        if (totalM1Num < getOnlineUserNumber4M1InAccount(accountId) + 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取指定单位中M1在线用户数
     */
    public static int getOnlineUserNumber4M1InAccount(final Long accountId) {
        AdvancedCacheMap<String, OnlineUser, Byte> accountOnline = onlineRecords.get(accountId);
        int counter = 0;
        if (accountOnline != null) {
            // 获取某一单位下面的所有onlineUser对象进行统计
            for (String key : accountOnline.keySet()) {
                OnlineUser onlineUser = accountOnline.get(key);
                // Counts each cached user whose isFromM1 is true; no map for the account gives 0.
                if (onlineUser.isFromM1()) {
                    counter++;
                }
            }
            return counter;
        } else {
            return counter;
        }
    }

    /**
     * 统计指定单位下PC在线用户
     */
    public static int getOnlineUserNumber4ServerInAccount(final Long accountId) {
        AdvancedCacheMap<String, OnlineUser, Byte> accountOnline = onlineRecords.get(accountId);
        int counter = 0;
        if (accountOnline != null) {
            // 获取某一单位下面的所有onlineUser对象进行统计
            for (String key : accountOnline.keySet()) {
                OnlineUser onlineUser = accountOnline.get(key);
                Map<Constants.login_sign, String> loginInfoMap = onlineUser.getLoginInfoMap();
                // A user holding both a PC and a wechat session is a single map entry, so it is
                // counted once.
                if (loginInfoMap.containsKey(Constants.login_sign.pc) || loginInfoMap.containsKey(Constants.login_sign.wechat)) {
                    counter++;
                }
            }
            return counter;
        } else {
            return counter;
        }
    }

    /**
     * 统计指定单位下的所有用户（注意没算去重后的用户数），这里只是统计返回此单位下所有的在线用户数
     */
    public static int getOnlineUserNumber4ALLInAccount(final Long accountId) {
        AdvancedCacheMap<String, OnlineUser, Byte> accountOnline = onlineRecords.get(accountId);
        if (accountOnline != null) {
            // The map is keyed by login name, so each name is one entry whatever terminals it is
            // logged in from.
            return accountOnline.size();
        }
        return 0;
    }

    @Deprecated
    protected static AdvancedCacheMap<String, OnlineUser, Byte> getOnlineRecord(Long accountId) {
        // Creates the account's cache map, named "Online" plus the ID, on first use and registers
        // it in onlineRecords. Because of this, reads through this method never return null.
        AdvancedCacheMap<String, OnlineUser, Byte> onlineRecord = onlineRecords.get(accountId);
        if (onlineRecord == null) {
            onlineRecord = cacheFactory
                    .createAdvancedMap("Online" + accountId, new L2CacheMapLoader<String, OnlineUser, Byte>() {

                        public Map<String, OnlineUser> loadAllDatasFromDB() {
                            return Collections.<String, OnlineUser>emptyMap();
                        }

                        @Override
                        public Map<String, OnlineUser> loadDatasFromDB(String... arg0) {
                            return Collections.<String, OnlineUser>emptyMap();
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
                        public OnlineUser loadDataFromDB(String arg0) {
                            return null;
                        }

                    }, true, 300000);
            onlineRecords.put(accountId, onlineRecord);
        }
        return onlineRecord;
    }

    protected static void updateOnlineCache(Long accountId, OnlineUser user) {
        // A null account ID makes this a no-op. Since entries are keyed by login name, a later put
        // replaces the earlier OnlineUser for the same name.
        if (accountId == null) {
            return;
        }
        String loginName = user.getLoginName();
        getOnlineRecord(accountId).put(loginName, user);
    }

    protected static void removeOnlineCache(Long accountId, String loginName) {
        // Returns before touching either map when the account is null. Otherwise it removes the
        // name from onlineAdmins if present there, and from the account map only if not.
        if (accountId == null) {
            return;
        }
        OnlineUser onlineUser = onlineAdmins.get(loginName);
        if (onlineUser != null) {
            onlineAdmins.remove(loginName);
        } else {
            getOnlineRecord(accountId).remove(loginName);
        }
    }

    /**
     * Searches in three steps, returning the first hit. First the given account's map is checked,
     * then the account the org manager reports for the login name, then every other account. The
     * recursive call ends because its account equals the member's own, so it does not recurse
     * again. A BusinessException from the org lookup is logged and the search goes on to the full
     * scan.
     */
    protected static OnlineUser getFromCache(Long accountId, String loginName) {
        OnlineUser user = null;
        if (accountId != null) {
            user = getOnlineRecord(accountId).get(loginName);
            if (user != null) {
                return user;
            }
        }
        try {
            V3xOrgMember member = getOrgManager().getMemberByLoginName(loginName);
            if (member != null && !member.getOrgAccountId().equals(accountId)) {
                user = getFromCache(member.getOrgAccountId(), loginName);
            }
            if (user != null) {
                return user;
            }
        } catch (BusinessException e) {
            LOG.error(e.getLocalizedMessage(), e);
        }
        user = getFromCache(accountId, loginName, getAccountSet());
        return user;
    }

    /**
     * Skips the account already checked and returns the first user found, in key set order; null
     * is returned when no account has the name.
     */
    private static OnlineUser getFromCache(Long accountId, String loginName, Set<Long> accountSet) {
        if (accountSet == null) {
            return null;
        }
        OnlineUser user = null;
        for (Long aid : accountSet) {
            if (aid.equals(accountId)) {
                continue;
            }
            user = getOnlineRecord(aid).get(loginName);
            if (user != null) {
                return user;
            }
        }
        return user;
    }

    /**
     * A missing member or a failed lookup counts as not admin.
     */
    protected static boolean isAdmin(String loginName) {
        try {
            V3xOrgMember memberByLoginName = getOrgManager().getMemberByLoginName(loginName);
            if (memberByLoginName == null) {
                return false;
            }
            return memberByLoginName.getIsAdmin();
        } catch (BusinessException e) {
            LOG.error(e.getLocalizedMessage(), e);
            return false;
        }
    }

    protected static OnlineUser getAdmin(String loginName) {
        OnlineUser onlineUser = onlineAdmins.get(loginName);
        if (onlineUser != null) {
            return onlineUser;
        }
        return null;
    }

    protected static Set<Long> getAccountSet() {
        // Returns the live key view of the concurrent map, so accounts added later appear in it
        // during iteration.
        return onlineRecords.keySet();
    }

    /**
     * A null or unknown account gives an immutable empty map; otherwise a new HashMap is built
     * from the values returned by getAllFromLocal, keyed by internal ID. Two users with the same
     * internal ID would leave only the later one.
     */
    public static Map<Long, OnlineUser> getOnlineMap(Long accountId) {
        if (accountId == null) {
            return Collections.<Long, OnlineUser>emptyMap();
        }

        AdvancedCacheMap<String, OnlineUser, Byte> onlineMembers = onlineRecords.get(accountId);
        if (onlineMembers == null) {// 说明此单位下面还没有人登录
            return Collections.<Long, OnlineUser>emptyMap();
        }
        Collection<OnlineUser> units = onlineMembers.getAllFromLocal().values();
        HashMap<Long, OnlineUser> result = new HashMap<Long, OnlineUser>();
        if (units == null || units.isEmpty()) {
            return result;
        }
        // Iterates while holding the values collection's monitor.
        synchronized (units) {
            for (Iterator<OnlineUser> it = units.iterator(); it.hasNext();) {
                OnlineUser u = it.next();
                result.put(u.getInternalId(), u);
            }
        }
        return result;
    }

    public static List<OnlineUser> getOnlineList(Long aid) {
        // Unlike getOnlineMap, a null or unknown account gives null rather than an empty result;
        // callers must check for it.
        if (aid == null) {
            return null;
        }
        AdvancedCacheMap<String, OnlineUser, Byte> onlineMembers = onlineRecords.get(aid);
        if (onlineMembers == null) {
            return null;
        }
        Collection<OnlineUser> units = onlineMembers.getAllFromLocal().values();
        ArrayList<OnlineUser> list = new ArrayList<OnlineUser>();
        if (units == null || units.isEmpty()) {
            return list;
        }
        synchronized (units) {
            for (Iterator<OnlineUser> it = units.iterator(); it.hasNext();) {
                OnlineUser next = it.next();
                list.add(next);
            }
        }
        // The copy is ordered by CompareOnlineUnit.compareOnlineUnit before it is returned.
        Collections.sort(list, CompareOnlineUnit.compareOnlineUnit);
        return list;
    }
}
