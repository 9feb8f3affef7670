/*
 * Keeps one signed-in user's profile, presence state and the clients they are signed in from, as a
 * serializable object. Each client is stored only as a login-sign key mapped to a session-id
 * string. The fuller LoginInfo records are looked up again through LoginInfoUtil from those ids
 * whenever account ids, login times, types or a per-client record are needed. Adding or removing a
 * client goes through addLoginInfoByLoginSign or removeLoginInfoByLoginSign, which keep the
 * loginSign bitmask in step with the map's keys. SecondePost holds extra department and post
 * entries, searched by account and department path.
 */
package com.rentedex.ctp.login.online;

import com.rentedex.ctp.common.authenticate.domain.LoginUtil;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class OnlineUser implements Serializable {
    private static final long serialVersionUID = 2863954469707621561L;
    /**
     * 在线的主要状态：忙碌（会议、忙碌）、在线、离开（外出、锁屏、离开）、下线
     */
    Constants.LoginUserState  state        = Constants.LoginUserState.online;

    /**
     * 在线的子状态见Constants.LoginUserOnlineSubState
     */
    Constants.LoginUserOnlineSubState onlineSubState = Constants.LoginUserOnlineSubState.normal;

    /**
     * Offline counter for the user as a whole; updateOfflineCount adds to it, and
     * clearOfflineCount zeroes it and also sets state back to online.
     */
    private int offlineCount = 0;

    private Long internalId;

    private String loginName;

    private Date lastLoginTime;

    /**
     * Bitwise OR of the value() of every key in loginInfoMap, recomputed after each add or remove,
     * and 0 when the map is empty; setLoginSign can overwrite it directly until the next add or
     * remove recomputes it.
     */
    private int loginSign;

    private Long         departmentId;

    private String name;

    // 部门单位简称
    private String departmentSimpleName;

    private String       departmentCanonicalName;

    private String       departmentPath;

    /**
     * Extra department/post entries, appended by addSecondePost with no duplicate check and
     * searched in list order by getSecondePost.
     */
    private List<SecondePost> secondePosts = new ArrayList<SecondePost>();

    private String postName;

    private String levelName;

    private Long   accoutId;

    private boolean isInternal = true;

    private String  browser;

    private String  remoteAddress;

    private Integer externalType =0;

    //客户端编号系列号
    private Map<Constants.login_sign ,String> loginInfoMap = new ConcurrentHashMap<Constants.login_sign, String>();

    public OnlineUser(){}

    /**
     * Copies identity and connection fields from the User, using an empty string when it has no
     * browser, then registers that User's client as a LoginInfo so loginInfoMap and loginSign
     * start with that one entry. Department, post and level fields are left unset here.
     */
    public OnlineUser(User user){
        setLoginName(user.getLoginName());
        setInternalId(user.getId());
        setInternal(user.isInternal());
        setLastLoginTime(user.getLoginTimestamp());
        setName(user.getName());
        setAccoutId(user.getAccountId());
        setExternalType(user.getExternalType());
        // The browser is kept as the enum constant's name, not the constant itself.
        setBrowser(user.getBrowser() == null ? "" : user.getBrowser().name());
        setRemoteAddress(user.getRemoteAddr());
        // LoginInfo is an inner class, so this record is bound to the OnlineUser being built; only
        // its sign and session id are kept by addLoginInfo.
        LoginInfo loginInfo = new LoginInfo(user);
        this.addLoginInfo(loginInfo);

    }



    /**
     *  刷新登录用户状态
     */
    private int refreshLoginSign(){
        // Example: keys whose value() are 1 and 4 give 1|4 = 5; two signs sharing a bit leave it
        // set once, and no keys gives 0.
        int loginSign = 0 ;
        for(Constants.login_sign sign:getLoginInfoMap().keySet()){
            loginSign = loginSign|sign.value();
        }
        return loginSign;
    }


    public String getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public Integer getExternalType() {
        return externalType;
    }

    public void setExternalType(Integer externalType) {
        this.externalType = externalType;
    }

    public String getDepartmentCanonicalName() {
        return departmentCanonicalName;
    }

    public void setDepartmentCanonicalName(String departmentCanonicalName) {
        this.departmentCanonicalName = departmentCanonicalName;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentSimpleName() {
        return departmentSimpleName;
    }

    public void setDepartmentSimpleName(String departmentSimpleName) {
        this.departmentSimpleName = departmentSimpleName;
    }

    public Long getInternalId() {
        return internalId;
    }

    public void setInternalId(Long internalId) {
        this.internalId = internalId;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOfflineCount() {
        return offlineCount;
    }

    /**
     * Besides zeroing the counter, forces state to online whatever it was before.
     */
    public void clearOfflineCount() {
        this.offlineCount = 0;
        this.state = Constants.LoginUserState.online;
    }

    /**
     * Clears the user-level counter and state first, then the counter of the LoginInfo resolved
     * for loginSign; when none resolves, only the user-level part changes.
     */
    public void clearOfflineCount(int loginSign) {
        clearOfflineCount();
        LoginInfo loginInfo = this.getLoginInfoByLoginSign(loginSign);
        if (loginInfo != null)
            loginInfo.clearOfflineCount();
    }

    /**
     * ch may be negative; there is no bound, and the int wraps on overflow.
     */
    public void updateOfflineCount(int ch) {
        this.offlineCount = offlineCount + ch;
    }

    /**
     * Adds ch to the user-level counter and, when a LoginInfo resolves for loginSign, to that
     * record's counter as well.
     */
    public void updateOfflineCount(int loginSign, int ch) {
        this.offlineCount = offlineCount + ch;
        LoginInfo loginInfo = this.getLoginInfoByLoginSign(loginSign);
        if (loginInfo != null)
            loginInfo.updateOfflineCount(ch);
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getDepartmentPath() {
        return departmentPath;
    }

    public void setDepartmentPath(String departmentPath) {
        this.departmentPath = departmentPath;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public Constants.LoginUserState getState() {
        return state;
    }

    public void setState(Constants.LoginUserState state) {
        this.state = state;
    }

    public Constants.LoginUserOnlineSubState getOnlineSubState() {
        return onlineSubState;
    }


    public void setOnlineSubState(Constants.LoginUserOnlineSubState onlineSubState) {
        this.onlineSubState = onlineSubState;
    }

    public Long getAccoutId() {
        return accoutId;
    }

    public void setAccoutId(Long accoutId) {
        this.accoutId = accoutId;
    }

    /**
     * Returns the live map rather than a copy, so changes made through it skip the loginSign
     * refresh done by add and remove.
     */
    public Map<Constants.login_sign, String> getLoginInfoMap() {
        return loginInfoMap;
    }

    /**
     * Replaces the map without recomputing loginSign; OnlineUserUtil follows it with an add or
     * remove that does.
     */
    public void setLoginInfoMap(Map<Constants.login_sign, String> loginInfoMap) {
        this.loginInfoMap = loginInfoMap;
    }

    /**
     * The loginSign argument is not used; the sign is read from loginInfo itself.
     */
    @Deprecated
    public void addLoginInfo(Constants.login_sign loginSign, LoginInfo loginInfo) {
        this.addLoginInfoByLoginSign( loginInfo.getLoginSign() , loginInfo.getSessionId());
    }

    /**
     * Only the sign and session id of loginInfo are kept; the object itself is not stored here.
     */
    public void addLoginInfo(LoginInfo loginInfo) {
        this.addLoginInfoByLoginSign( loginInfo.getLoginSign() , loginInfo.getSessionId());
    }

    public List<SecondePost> getSecondePosts() {
        return secondePosts;
    }

    public int getLoginSign() {
        return loginSign;
    }

    public void setLoginSign(int loginSign) {
        this.loginSign = loginSign;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * Each string may hold several session ids joined by commas; non-blank strings are split and
     * the ids resolved to LoginInfo records through LoginInfoUtil, gathered in a HashSet. Example:
     * ["a,b", " "] looks up "a" and "b" and skips the blank one. Null or empty input gives an
     * empty set, never null.
     */
    public Collection<LoginInfo> getLoginInfoMap(Collection<String> infos) {
        Collection<LoginInfo> result = new HashSet<LoginInfo>();
        if (CollectionUtils.isNotEmpty(infos)) {
            for (String sessionIds : infos) {
                if(StringUtils.isNotBlank(sessionIds)){
                    result.addAll(LoginInfoUtil.getLoginInfosBySessions(Arrays.asList(sessionIds.split(","))));
                }
            }
        }
        return result;
    }

    /**
     * Stored values go into the new set as they are, so a comma-joined value stays one string
     * here, unlike in getLoginInfoMap.
     */
    public Set<String> getSessionIds() {
        Set<String> sessionIds = new HashSet<String>();
        Collection<String> infos = loginInfoMap.values();
        sessionIds.addAll(infos);
        return sessionIds;
    }

    /**
     * Collects the current account of every resolved client; several clients on one account give a
     * single entry.
     */
    public Set<Long> getLoginAccounts() {
        Set<Long> accountIds = new HashSet<Long>();
        Collection<LoginInfo> infos = getLoginInfoMap(loginInfoMap.values());
        if (infos != null) {
            for (LoginInfo loginInfo : infos) {
                accountIds.add(loginInfo.getCurrentAccountId());
            }
        }
        return accountIds;
    }

    /**
     * Same lookup as getLoginAccounts, gathering login times; equal Date values collapse into one.
     */
    public Set<Date> getLoginTimes() {
        Set<Date> loginTimes = new HashSet<Date>();
        Collection<LoginInfo> infos = getLoginInfoMap(loginInfoMap.values());
        if (infos != null) {
            for (LoginInfo loginInfo : infos) {
                loginTimes.add(loginInfo.getLoginTime());
            }
        }
        return loginTimes;
    }

    /**
     * Returns the first resolved record whose type equals loginType, or null; the records come
     * from a HashSet, so with several matches which one is returned is not fixed.
     */
    public LoginInfo getLoginInfoByLoginType(String loginType) {
        Collection<LoginInfo> infos = getLoginInfoMap(loginInfoMap.values());
        if(null == infos){return null;}
        for (LoginInfo loginInfo : infos) {
            if (loginInfo.getLoginType().equals(loginType)) {
                return loginInfo;
            }
        }
        return null;
    }

    /**
     * Compares against the int sign stored on each LoginInfo, not against this user's combined
     * bitmask.
     */
    public LoginInfo getLoginInfoByLoginSign(int loginSign) {
        Collection<LoginInfo> infos = getLoginInfoMap(loginInfoMap.values());
        if(null == infos){return null;}
        for (LoginInfo loginInfo : infos) {
            if (loginInfo.getLoginSign() == loginSign) {
                return loginInfo;
            }
        }
        return null;
    }

    /**
     * The int is turned into its Constants.login_sign key, so one session id is kept per sign and
     * a new one for the same sign replaces the old; the bitmask is then rebuilt from the keys.
     * With the default ConcurrentHashMap a null key or session id makes put throw
     * NullPointerException.
     */
    public void addLoginInfoByLoginSign(int loginSign ,String sessionId) {
        loginInfoMap.put(Constants.login_sign.valueOf(loginSign), sessionId);
        setLoginSign(refreshLoginSign());
    }

    /**
     * Removing a sign that is absent leaves the map as it was; the bitmask is rebuilt either way.
     */
    public void removeLoginInfoByLoginSign(int loginSign) {
        loginInfoMap.remove(Constants.login_sign.valueOf(loginSign));
        setLoginSign(refreshLoginSign());
    }

    /**
     * Distinct login types across the resolved clients; an empty set when no client resolves.
     */
    public Set<String> getLoginTypes() {
        Set<String> loginTypes = new HashSet<String>();
        Collection<LoginInfo> infos = getLoginInfoMap(loginInfoMap.values());
        if(null == infos){return null;}
        for (LoginInfo loginInfo : infos) {
            loginTypes.add(loginInfo.getLoginType());
        }
        return loginTypes;
    }

    /**
     * Always appends a new entry, even when an equal one is already listed.
     */
    public void addSecondePost(Long departmentId, String departmentPath, String departmentSimpleName, String departmentCanonicalName,
                               Long postId, String postName, Long accountId) {
        SecondePost o = new SecondePost(departmentId, departmentPath, departmentSimpleName, departmentCanonicalName, postId, postName, accountId);
        secondePosts.add(o);
    }


    /**
     * Entries are scanned in list order and the first whose account id matches is returned if its
     * path passes: an empty departmentPath accepts any path, otherwise the entry's path must equal
     * it or lie below it. Example: "0001" matches "0001" and "0001.0002" but not "00010", because
     * the prefix test adds the "." separator. Returns null when nothing matches.
     */
    public SecondePost getSecondePost(Long accountId, String departmentPath) {
        if (!secondePosts.isEmpty()) {
            for (SecondePost secondePost : secondePosts) {
                if (secondePost.getAccountId().equals(accountId)) {
                    if ("".equals(departmentPath)
                            || secondePost.getDepartmentPath().equals(departmentPath)
                            || secondePost.getDepartmentPath().startsWith(departmentPath + ".")) {
                        return secondePost;
                    }
                }
            }
        }
        return null;
    }



    /**
     * 判断用户是否从M1登录
     *
     * @return
     */
    public boolean isFromM1(){
        return LoginUtil.isFromM1(this);
    }

    /**
     * Serializable holder for one extra department/post pairing, looked up by account id and
     * department path.
     */
    public static class SecondePost implements Serializable {

        private static final long serialVersionUID = -3965317104334295912L;

        private Long   accountId;

        private Long   departmentId;

        private String departmentPath;
        private String departmentSimpleName;

        private String departmentCanonicalName;

        private Long   postId;

        private String postName;

        public SecondePost(Long departmentId, String departmentPath, String departmentSimpleName, String departmentCanonicalName,
                           Long postId, String postName, Long accountId) {
            this.departmentId = departmentId;
            this.departmentPath = departmentPath;
            this.departmentSimpleName = departmentSimpleName;
            this.departmentCanonicalName = departmentCanonicalName;

            this.postId = postId;
            this.postName = postName;

            this.accountId = accountId;

        }

        public Long getDepartmentId() {
            return departmentId;
        }

        public void setDepartmentId(Long departmentId) {
            this.departmentId = departmentId;
        }

        public String getDepartmentCanonicalName() {
            return departmentCanonicalName;
        }

        public void setDepartmentCanonicalName(String departmentCanonicalName) {
            this.departmentCanonicalName = departmentCanonicalName;
        }

        public String getDepartmentSimpleName() {
            return departmentSimpleName;
        }

        public void setDepartmentSimpleName(String departmentSimpleName) {
            this.departmentSimpleName = departmentSimpleName;
        }

        public String getDepartmentPath() {
            return departmentPath;
        }

        public void setDepartmentPath(String departmentPath) {
            this.departmentPath = departmentPath;
        }

        public Long getPostId() {
            return postId;
        }

        public void setPostId(Long postId) {
            this.postId = postId;
        }

        public String getPostName() {
            return postName;
        }

        public void setPostName(String postName) {
            this.postName = postName;
        }

        public Long getAccountId() {
            return accountId;
        }

        public void setAccountId(Long accountId) {
            this.accountId = accountId;
        }
    }

    public boolean isInternal() {
        return isInternal;
    }

    public void setInternal(boolean isInternal) {
        this.isInternal = isInternal;
    }


    /**
     * Lists profile and state fields only; the login map, session ids, counters and loginSign are
     * left out.
     */
    @Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("OnlineUser [state=").append(state).append(", onlineSubState=").append(onlineSubState)
				.append(", loginName=").append(loginName).append(", departmentId=").append(departmentId)
				.append(", name=").append(name).append(", departmentSimpleName=").append(departmentSimpleName)
				.append(", departmentCanonicalName=").append(departmentCanonicalName).append(", departmentPath=")
				.append(departmentPath).append(", secondePosts=").append(secondePosts).append(", postName=")
				.append(postName).append(", levelName=").append(levelName).append(", accoutId=").append(accoutId)
				.append(", isInternal=").append(isInternal).append("]");
		return builder.toString();
	}

    /**
     * Non-static inner class: each instance is tied to an OnlineUser, and toString reads that
     * user's internalId and isInternal.
     */
    public class LoginInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        //登录confirmID
        private String            sessionId     = null;

        private Date              loginTime;

        // 最后更新时间
        private Date              lastRefreshTime;

        private Long              membmerId;


        private String  loginName      ;

        //登录端类型
        private String            loginType;
        private int               loginSign;

        //日志记录用的ID
        private Long              loginLogId;

        //当前登录单位
        private Long              currentAccountId;

        private String            remoteAddr;


        // 登录城市名
        private String            city;
        // 省份
        private String            province;
        // 精度范围
        private String            rectangle;
        // 经度
        private Double            x;
        // 纬度
        private Double            y;

        /**
         * Starts as an empty string rather than null.
         */
        private String            nodeIndex     = "";


        /**
         * Per-client offline counter, changed through OnlineUser's two-argument counter methods
         * when this record is resolved by its sign.
         */
        private int offlineCount = 0;

        public String getNodeIndex() {
            return nodeIndex;
        }

        public void setNodeIndex(String nodeIndex) {
            this.nodeIndex = nodeIndex;
        }

        /**
         * Sets loginTime to the moment of construction; new Date(date.getTime()) yields an equal
         * but separate Date.
         */
        public LoginInfo() {
            Date date = new Date();
            this.loginTime = new Date(date.getTime());
        }

        /**
         * this() first sets loginTime to now, which setLoginTime then replaces with the User's
         * login timestamp; lastRefreshTime takes the construction time, and x and y are not
         * filled.
         */
        public LoginInfo(User user) {
            this();
            // 保存登录信息
            this.setMembmerId(user.getId());
            this.setLoginLogId(user.getLoginLogId());
            this.setLoginSign(user.getLoginSign());
            this.setLoginTime(user.getLoginTimestamp());
            this.setLoginType(user.getUserAgentFrom());
            this.setSessionId(user.getSessionId());
            this.setLoginName(user.getLoginName());
            this.setCurrentAccountId(user.getLoginAccount());
            this.setRemoteAddr(user.getRemoteAddr());
            this.setNodeIndex(user.getNodeIndex());
            this.setLastRefreshTime(new Date());
            this.setProvince(user.getProvince());
            this.setCity(user.getCity());
            this.setRectangle(user.getRectangle());
        }

        public void updateOfflineCount(int ch) {
            this.offlineCount = offlineCount + ch;
        }

        public void clearOfflineCount() {
            this.offlineCount = 0;
        }

        public int getOfflineCount() {
            return offlineCount;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public Date getLoginTime() {
            return loginTime;
        }

        public void setLoginTime(Date date) {
            this.loginTime = date;
        }

        public String getLoginType() {
            return loginType;
        }

        public void setLoginType(String loginType) {
            this.loginType = loginType;
        }

        public int getLoginSign() {
            return loginSign;
        }

        public void setLoginSign(int loginSign) {
            this.loginSign = loginSign;
        }

        public Long getLoginLogId() {
            return loginLogId;
        }

        public void setLoginLogId(Long loginLogId) {
            this.loginLogId = loginLogId;
        }

        public Long getCurrentAccountId() {
            return currentAccountId;
        }

        public void setCurrentAccountId(Long currentAccountId) {
            this.currentAccountId = currentAccountId;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getRectangle() {
            return rectangle;
        }

        public void setRectangle(String rectangle) {
            this.rectangle = rectangle;
        }

        public Double getX() {
            return x;
        }

        public void setX(Double x) {
            this.x = x;
        }

        public Double getY() {
            return y;
        }

        public void setY(Double y) {
            this.y = y;
        }

        public String getLoginName() {
            return loginName;
        }

        public void setLoginName(String loginName) {
            this.loginName = loginName;
        }

        public Long getMembmerId() {
            return membmerId;
        }

        public void setMembmerId(Long membmerId) {
            this.membmerId = membmerId;
        }

        public Date getLastRefreshTime() {
            return lastRefreshTime;
        }

        public void setLastRefreshTime(Date lastRefreshTime) {
            this.lastRefreshTime = lastRefreshTime;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // The session id is passed through LoginInfoUtil.mixSessionId before being appended
            // instead of being written out directly.
            builder.append("LoginInfo [sessionId=").append(LoginInfoUtil.mixSessionId(sessionId)).append(", offlineCount=").append(offlineCount)
                    .append(", loginTime=")
                    .append(loginTime).append(", lastRefreshTime=").append(lastRefreshTime).append(", loginName=").append(loginName)
                    .append(", internalId=").append(OnlineUser.this.internalId).append(", loginType=")
                    .append(loginType).append(", loginSign=").append(loginSign).append(", city=").append(city).append(", x=")
                    .append(x).append(", y=").append(y).append(OnlineUser.this.isInternal).append(", loginLogId=").append(loginLogId)
                    .append(", currentAccountId=").append(currentAccountId).append("]");
            return builder.toString();
        }

        public String getRemoteAddr() {
            return remoteAddr;
        }

        public void setRemoteAddr(String remoteAddr) {
            this.remoteAddr = remoteAddr;
        }

    }

}
