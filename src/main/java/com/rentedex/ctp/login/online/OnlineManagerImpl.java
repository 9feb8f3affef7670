/*
 * Tracks which users are online and answers queries about them, keeping the records in
 * OnlineRecorder's per-account maps and sending a cluster notification through NotificationManager
 * whenever a new login record is created. initialize must run first: it creates the
 * MemberLastLocation cache, turns the configured offline and leave minutes into check-round counts
 * through init, and starts a thread that runs OnlineChecker with this instance every checkInterval
 * seconds. Heartbeats and logins go through updateOnlineState, which creates or refreshes a record
 * and resets its idle counter. The location methods work out a city and a centre point, write them
 * to the logon log and cache each member's last location with an age-based expiry. Event listeners
 * reload records when a member changes account, and force other terminals offline after a password
 * change.
 */
package com.rentedex.ctp.login.online;

import com.rentedex.ctp.cluster.beans.NotificationOnlineUser;
import com.rentedex.ctp.cluster.notification.BatchNotification;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.authenticate.domain.UserHelper;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.customize.manager.CustomizeManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.customize.CtpCustomize;
import com.rentedex.ctp.login.logonlog.manager.LogonLogManager;
import com.rentedex.ctp.login.po.LogonLog;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.event.ChangePwdEvent;
import com.rentedex.ctp.organization.event.UpdateMemberEvent;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.EnumUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.ListenEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * 〈系统在线服务〉
 *
 */
public class OnlineManagerImpl implements OnlineManager, SystemInitializer {

    private final static Log             LOGGER               = LogFactory.getLog(OnlineManagerImpl.class);
    /**
     * Cache source scoped to OnlineManager; initialize uses it to create the MemberLastLocation
     * map.
     */
    private final static CacheAccessable cacheFactory         = CacheFactory.getInstance(OnlineManager.class);

    /**
     * Fills a new or moved OnlineUser from organization data; updateOnlineState records a new
     * non-admin user only when load returns true.
     */
    private OnlineUserLoader onlineUserLoader;

    /**
     * Lower bounds that init enforces; offlineMinute must also end up strictly greater than
     * leaveMinute.
     */
    private final static int LEAST_OFFLINE_MINUTE = 5;
    private final static int LEAST_LEAVE_MINUTE   = 3;

    /**
     * Compared with the configured portal.weather.locationUrl: when they match, needUpdate keeps
     * cached locations for 12 hours and getCanLocation reports "false".
     */
    private static final String  defaultLocationUrl = "http://restapi.amap.com/v3/ip?key=YOUR_AMAP_KEY";

    /**
     * Seconds between checker rounds; it is both the divisor in init, so it must not be zero, and
     * the thread period after conversion to milliseconds.
     */
    private int checkInterval = 60;

    /**
     * Minutes without activity before a user is treated as offline; normalized by init.
     */
    private int offlineMinute;

    /**
     * offlineMinute expressed in checker rounds; passed to OnlineRecorder.checkOnlineList.
     */
    private int offlineCount;

    /**
     * Minutes without activity before a user is treated as away; normalized by init.
     */
    private int leaveMinute;

    /**
     * leaveMinute expressed in checker rounds; passed to OnlineRecorder.checkOnlineList.
     */
    private int leaveCount;

    private OrgManager orgManager = null;

    /**
     * Used by createLog to create the logon record and by setOnlineUserLngLat to store the
     * location on it; createLog does nothing while this is null.
     */
    private com.rentedex.ctp.login.logonlog.manager.LogonLogManager logonLogManager=null;

    /**
     * 用户最后位置（time、province、city、rectangle、x、y）
     */
    private CacheMap<Long,HashMap<String,Object>> MemberLastLocation;

    private com.rentedex.ctp.common.customize.manager.CustomizeManager customizeManager;
    public void setCustomizeManager(CustomizeManager customizeManager) {
	this.customizeManager = customizeManager;
    }
    public void setLogonLogManager(LogonLogManager logonLogManager) {
        this.logonLogManager = logonLogManager;
    }

    /**
     * Clamps the thresholds and converts them to rounds. Example with checkInterval 60: configured
     * 4 and 6 become 5 and 6 after the max calls, and because 5 <= 6 both reset to 5 and 3, giving
     * 5 and 3 rounds.
     */
    public void init() {
        //修复数据
        this.offlineMinute = Math.max(offlineMinute, LEAST_OFFLINE_MINUTE);
        this.leaveMinute = Math.max(leaveMinute, LEAST_LEAVE_MINUTE);
        // If offline were not later than leave, a user could go offline without ever being shown
        // as away, so both fall back to the defaults.
        if(this.offlineMinute <= this.leaveMinute){
            this.offlineMinute = LEAST_OFFLINE_MINUTE;
            this.leaveMinute = LEAST_LEAVE_MINUTE;
        }
        // Integer division truncates: with checkInterval 120, 5 minutes gives 300 / 120 = 2
        // rounds. A checkInterval of 0 throws ArithmeticException here.
        this.offlineCount = this.offlineMinute * 60 / checkInterval;
        this.leaveCount = this.leaveMinute * 60 / checkInterval;
    }

    /**
     * The location cache has to exist before any location call, and init has to compute the round
     * counts before the checker thread starts using them.
     */
    public void initialize() {
        MemberLastLocation=cacheFactory.createMap("MemberLastLocation");
        init();
        LOGGER.info("启动用户在线监测。");
        // The cast to long happens before the multiply, so the millisecond period is computed in
        // long arithmetic.
        Thread onlineThread = new Thread(new OnlineChecker(this, (long) checkInterval * 1000), "CtpOnlineTimer");
        onlineThread.start();
    }

    public void destroy() {

    }

    @Override
    public int getOfflineMinute() {
        return this.offlineMinute;
    }

    /**
     * Uses the account of the user in the current request context.
     */
    public List<OnlineUser> getOnlineList() {
        return getOnlineList(AppContext.currentAccountId());
    }

    /**
     * Returns null for a null account or an account with no map; otherwise returns a new list,
     * sorted with CompareOnlineUnit.compareOnlineUnit. The values view stays locked while it is
     * copied, so the caller gets a list that is separate from the recorder's map.
     */
    public List<OnlineUser> getOnlineList(Long aid) {
        if (aid == null) {
            return null;
        }

        Map<String, OnlineUser> onlineMembers = OnlineRecorder.getAllOnlineUser(aid);
        if (onlineMembers == null) return null;

        Collection<OnlineUser> units = onlineMembers.values();

        List<OnlineUser> list = new ArrayList<OnlineUser>();

        if (units != null && units.isEmpty() == false) {
            synchronized (units) {
                Iterator<OnlineUser> it = units.iterator();
                OnlineUser u = null;
                while (it.hasNext()) {
                    u = it.next();
                    list.add(u);
                }
            }

            Collections.sort(list, CompareOnlineUnit.compareOnlineUnit);
        }
        return list;
    }
    /**
     * Same snapshot as getOnlineList, but keyed by internal id, and it returns an empty map
     * instead of null. If two records share an internal id, the one iterated later replaces the
     * earlier one.
     */
    public Map<Long, OnlineUser> getOnlineMap(Long accountId) {
        if (accountId == null) {
            return Collections.emptyMap();
        }

        Map<String, OnlineUser> onlineMembers = OnlineRecorder.getAllOnlineUser(accountId);
        if (onlineMembers == null) return Collections.emptyMap();

        Collection<OnlineUser> units = onlineMembers.values();
        Map<Long, OnlineUser> result = new HashMap<Long, OnlineUser>();
        if (units != null && units.isEmpty() == false) {
            synchronized (units) {
                Iterator<OnlineUser> it = units.iterator();
                OnlineUser u = null;
                while (it.hasNext()) {
                    u = it.next();
                    //以internalId做key
                    result.put(u.getInternalId(), u);
                }
            }
        }

        return result;
    }

    @Override
    public int getOnlineNumber() {
        // Counts online users across all accounts.
        return OnlineRecorder.getOnlineUserNumber4ALL();
    }

    /**
     * Returns 0 for a null account or an account with no map.
     */
    public int getOnlineNumber(Long aid) {
        if (aid == null) {
            return 0;
        }

        Map<String, OnlineUser> onlineMembers = OnlineRecorder.getAllOnlineUser(aid);
        if (onlineMembers == null) return 0;

        return onlineMembers.size();
    }

    /**
     * Handles a login or heartbeat. Visitors are skipped. If the member lookup fails, the error is
     * logged and processing continues. Admins are kept by login name apart from ordinary users. A
     * user without a record gets a new OnlineUser with one LoginInfo; an existing record is
     * refreshed through OnlineRecorder.updateOnlineState. At most one UserLogin notification is
     * sent, and only when a new record was created.
     */
    @Override
    public void updateOnlineState(User user) {

        if (user == null) return;

        Long userId = user.getId();

        try {
            V3xOrgMember member = orgManager.getMemberById(userId);
            if(member!=null && member.isVisitor()) return;
        } catch (Exception e) {
            LOGGER.error("获取人员异常！", e);
        }

        OnlineUser onlineUser = null;

        BatchNotification notification = new BatchNotification();

        // An admin that is already recorded is not refreshed here; only its offline counter is
        // cleared further down.
        if (user.isAdmin()) {
            onlineUser = OnlineRecorder.getOnlineAdmin(user.getLoginName());
            if(onlineUser == null){
                onlineUser = new OnlineUser(user);
                OnlineUser.LoginInfo info = onlineUser.new LoginInfo(user);
                onlineUser.addLoginInfo(info);

                //集群通知
                notification.add(NotificationType.UserLogin, new NotificationOnlineUser(onlineUser));

                OnlineRecorder.loginAdmin(user, onlineUser);
            }
        } else {
            onlineUser = OnlineRecorder.getOnlineUser(user);

            if (onlineUser == null) {
                // Users flagged to skip online checks get no record and no notification.
                if(UserHelper.isIgnoreOnlineCheck(user)) {
                    return;
                }

                onlineUser = new OnlineUser(user);


                // When load returns false the user is not recorded and no notification is queued.
                if (onlineUserLoader.load(onlineUser, orgManager, user.getId(), user.getLoginAccount(), LOGGER)) {

                    OnlineUser.LoginInfo info = onlineUser.new LoginInfo(user);
                    onlineUser.addLoginInfo(info);
                    onlineUser.setLoginSign(user.getLoginSign());

                    OnlineRecorder.loginUser(user, onlineUser, true);

                    //集群通知
                    notification.add(NotificationType.UserLogin, new NotificationOnlineUser(onlineUser));
                }
            } else {
                OnlineRecorder.updateOnlineState(user);
            }
        }

        if(onlineUser != null){
            // Resets the idle round counter for this terminal so the checker starts counting again
            // from this heartbeat.
            onlineUser.clearOfflineCount(user.getLoginSign());
        }

        if(notification.size() > 0){
            NotificationManager.getInstance().send(notification);
        }
    }

    /**
     * Always returns null.
     */
    public Constants.LoginOfflineOperation checkOfflineState(HttpSession session) {
        return null;
    }

    /**
     * Called with the round counts that init derived, not with minutes.
     */
    public void checkOnlineList() {
        OnlineRecorder.checkOnlineList(offlineCount, leaveCount);
    }

    /**
     * Read by init, so it takes effect only if set before initialize runs.
     */
    public void setOfflineMinute(int offlineMinute) {
        this.offlineMinute = offlineMinute;
    }

    public void setLeaveMinute(int leaveMinute) {
        this.leaveMinute = leaveMinute;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    /**
     * Must be set before initialize; it is used both in init and for the thread period.
     */
    public void setCheckInterval(int checkInterval) {
        this.checkInterval = checkInterval;
    }

    public boolean isOnline(String loginName) {
        return OnlineRecorder.getOnlineUser(loginName) != null;
    }

    /** Whether the user is online on the terminal of this login sign. */
    public boolean isOnline(String loginName, Constants.login_sign sign) {
        OnlineUser ou = OnlineRecorder.getOnlineUser(loginName);
        return ou != null && ou.getLoginInfoMap().containsKey(sign);
    }

    /**
     * Despite its name, returns the record itself, or null when the user is not online.
     */
    public OnlineUser isOnlineUser(String loginName) {
        return OnlineRecorder.getOnlineUser(loginName);
    }

    /**
     * Falls back to unknown when no offline operation was recorded for the user's session.
     */
    public Constants.LoginOfflineOperation getOfflineOperation(User user){
        Constants.LoginOfflineOperation opt = OnlineRecorder.getLoginOfflineOperation(user.getSessionId());
        if(opt == null) {
            opt = Constants.LoginOfflineOperation.unknown;
        }
        return opt;
    }

    /**
     * A recorded offline operation for the session always wins and gives offline. An admin is
     * online when the session of its pc LoginInfo equals this session. Otherwise the user must
     * appear in its login account's map with this session among its session ids. This method only
     * returns online or offline, never leave.
     */
    @Override
    public Constants.LoginUserState getOnlineState(User user) {

        Constants.LoginOfflineOperation opt = OnlineRecorder.getLoginOfflineOperation(user.getSessionId());
        if(opt != null){
            return Constants.LoginUserState.offline;
        }

        if(user.isAdmin()){
            OnlineUser onlineUser = OnlineRecorder.getOnlineAdmin(user.getLoginName());
            if(onlineUser != null){
                OnlineUser.LoginInfo info = LoginInfoUtil.getLoginInfoBySession(onlineUser.getLoginInfoMap().get(Constants.login_sign.pc));
                if(info.getSessionId().equals(user.getSessionId())){
                    return Constants.LoginUserState.online;
                }
            }
        }
        Map<String, OnlineUser> onlineMembers = OnlineRecorder.getAllOnlineUser(user.getLoginAccount());
        if(onlineMembers != null){
            OnlineUser member = onlineMembers.get(user.getLoginName());
            if(member != null){
                //in session
                if(member.getSessionIds().contains(user.getSessionId())){
                    return Constants.LoginUserState.online;
                }else{
                    return Constants.LoginUserState.offline;
                }
            }
        }else{
            return Constants.LoginUserState.offline;
        }

        return Constants.LoginUserState.offline;
    }

    /**
     * Moves the record from the old account's map to the new one, records the new account on the
     * LoginInfo for the current terminal, then reloads the organization data for that account.
     */
    @Override
    public void swithAccount(Long oldAccountId, User user) {
        OnlineUser onlineUser = OnlineRecorder.swithAccount(oldAccountId, user.getLoginAccount(), user.getLoginName());
        if(onlineUser == null) {
            return;
        }

        OnlineUser.LoginInfo info = onlineUser.getLoginInfoByLoginSign(user.getLoginSign());
        info.setCurrentAccountId(user.getLoginAccount());
        this.onlineUserLoader.load(onlineUser, this.orgManager, onlineUser.getInternalId(), user.getLoginAccount(), LOGGER);
    }

    /*
     * 判断该登录时间是否属于当前在线用户的登录记录
     * */
    @Override
    public boolean isSameLogin(String loginName, long loginTime){
        // The long is read as epoch milliseconds.
        return isSameLogin(loginName, new java.util.Date(loginTime));
    }
    @Override
    public boolean isSameLogin(String loginName, java.util.Date loginTime){

        // False when there is no record or no login times. Otherwise it is true unless a current
        // user exists and loginTime is not among the record's login times, so with no user in
        // context any online record gives true.
        OnlineUser user = OnlineRecorder.getOnlineUser(loginName);
        if(user == null || user.getLoginTimes() == null)
            return false;

        User currentUser = AppContext.getCurrentUser();
        if(currentUser != null && (user == null  || !user.getLoginTimes().contains(loginTime))){
            return false;
        }
        return true;
    }

    /**
     * Applies to the login name of the user in the current request context.
     */
    public void updateOnlineSubState(int subState) {
        updateOnlineSubState(AppContext.currentUserLoginName(), subState);
    }

    @Override
    public void updateOnlineSubState(String loginName, int subState) {

        // Converts the ordinal to the enum; an unknown ordinal leaves the state unchanged and
        // sends nothing.
        com.rentedex.ctp.common.constants.Constants.LoginUserOnlineSubState subStateEnum = EnumUtil.getEnumByOrdinal(com.rentedex.ctp.common.constants.Constants.LoginUserOnlineSubState.class, subState);
        if(subStateEnum == null){
            return;
        }

        OnlineUser onlineUser = OnlineRecorder.getOnlineUser(loginName);
        if(onlineUser == null) {
            return;
        }

        onlineUser.setOnlineSubState(subStateEnum);


        // Peers receive the raw int ordinal together with the login name.
        NotificationManager.getInstance().send(NotificationType.UserUpdateOnlineSubState, new Object[]{loginName, subState});
    }

    /**
     * Returns null when no notice is needed: the user is online or away, or logged in from the
     * email user agent. Otherwise returns the localized text for the recorded offline operation,
     * looked up as loginUserState plus the operation name; with no current user the operation is
     * unknown.
     */
    public String ngetUserOnlineMessage() {

        User currentUser = AppContext.getCurrentUser();

        Constants.LoginUserState state = null;
        if(currentUser == null) {
            state = Constants.LoginUserState.offline;
        }
        else {
            state = getOnlineState(currentUser);
            // 用户可以既是邮件又是pc登录，邮件登录用户不返回离线提示
            if(com.rentedex.ctp.common.constants.Constants.login_useragent_from.email.name().equals(currentUser.getUserAgentFrom())) {
                return null;
            }
        }

        if(Constants.LoginUserState.online.equals(state) || Constants.LoginUserState.leave.equals(state)) {
            return null;
        }

        Constants.LoginOfflineOperation loginOfflineOperation = Constants.LoginOfflineOperation.unknown;

        if(currentUser != null) {
            loginOfflineOperation = this.getOfflineOperation(currentUser);
        }

        String message = null;
        if(Constants.LoginOfflineOperation.adminKickoff.equals(loginOfflineOperation)) {
            // The adminKickoff text takes a parameter, which is filled with 0.
            message = ResourceUtil.getString("loginUserState.adminKickoff", 0);
        }else{
            message = ResourceUtil.getString("loginUserState." + loginOfflineOperation.name());
        }

        // With debug enabled, a generic unknown or networkOff logout is logged with a stack trace
        // to show which call path produced it.
        if(LOGGER.isDebugEnabled()){
            try {
                String unknown  = ResourceUtil.getString("loginUserState.unknown");
                String networkoff = ResourceUtil.getString("loginUserState.networkOff");
                if(unknown.equals(message) || networkoff.equals(message)) {
                    // The exception is never thrown; it exists only so the log entry carries a
                    // stack trace.
                    Exception e = new Exception("!!! 强迫掉线: " + message);
                    LOGGER.error(e.getLocalizedMessage(), e);
                }
            } catch (Exception e) {
                LOGGER.error(e.getLocalizedMessage(), e);
            }
        }

        return message;
    }

    public void setOnlineUserLoader(OnlineUserLoader onlineUserLoader) {
        this.onlineUserLoader = onlineUserLoader;
    }


    /**
     * Starts from the cached last location (province-city, x, y) if it has not expired. When
     * province, city and rectangle are all given, they replace it, and the point becomes the
     * rectangle centre. Example: "116,39;117,40" gives x 116.5 and y 39.5. Any failure, including
     * a malformed rectangle or no current user, is logged as a warning and ignored.
     */
    private void setOnlineUserLngLat(String province,String city,String rectangle,boolean useDefaultCache) {
        try {
            User user=AppContext.getCurrentUser();
            Long logonId=user.getLoginLogId();
            String cityStr="";
            String currentProvince=getCurrentProvince();
            String currentCity=getCurrentCity();
            if(Strings.isNotBlank(currentProvince)&&Strings.isNotBlank(currentCity)) {
                cityStr=currentProvince + "-" + currentCity;
            }
            String currentX=getCurrentX();
            String currentY=getCurrentY();
            Double x=null;
            Double y=null;
            if(Strings.isNotBlank(currentX)) {
                x=Double.parseDouble(currentX);
            }
            if(Strings.isNotBlank(currentY)) {
                y=Double.parseDouble(currentY);
            }
            if(Strings.isNotBlank(province)&&Strings.isNotBlank(city)&&Strings.isNotBlank(rectangle)) {
                //更新缓存
                user.setProvince(province);
                user.setCity(city);
                user.setRectangle(rectangle);

                cityStr=province + "-" + city;
                // Expects "x1,y1;x2,y2": two corner points separated by ";" with coordinates
                // separated by ",".
                String[] rectangleArr=rectangle.split(";");
                String leftBottomPoint=rectangleArr[0];
                String rightTopPoint=rectangleArr[1];
                String[] leftBottomPointArr=leftBottomPoint.split(",");
                String[] rightTopPointArr=rightTopPoint.split(",");
                Double leftBottomX=Double.parseDouble(leftBottomPointArr[0]);
                Double leftBottomY=Double.parseDouble(leftBottomPointArr[1]);
                Double rightTopX=Double.parseDouble(rightTopPointArr[0]);
                Double rightTopY=Double.parseDouble(rightTopPointArr[1]);
                x=(leftBottomX + rightTopX) / 2;
                y=(leftBottomY + rightTopY) / 2;

                // Mobile uploads pass false, so they update the logon log without changing the
                // member's cached last location.
                if(useDefaultCache) {
                    // The cache is rewritten only when the province changes. An expired entry
                    // reads as "", so any province counts as a change and the entry is refreshed
                    // with a new time.
                    if(!province.equals(currentProvince)) {
                        HashMap<String,Object> location=new HashMap<String,Object>();
                        location.put("time",System.currentTimeMillis());
                        location.put("province",province);
                        location.put("city",city);
                        location.put("rectangle",rectangle);
                        location.put("x",x);
                        location.put("y",y);
                        putMemberLastLocation(user.getId(),location);
                    }
                }
            }
            // The logon log is updated only when a city string could be built, either from the
            // cache or from the arguments.
            if(Strings.isNotBlank(cityStr)) {
                this.logonLogManager.updateLngLat(logonId,cityStr,x,y);
            }
        } catch (Throwable e) {
            LOGGER.warn(" setOnlineUserLngLat exception occured! ",e);
        }
    }

    public void setOnlineUserLngLat(String province,String city,String rectangle) {
        setOnlineUserLngLat(province,city,rectangle,true);
    }

    /**
     * Returns "city,x,y" from the current terminal's LoginInfo, or "" when the user has no record
     * or no LoginInfo for that terminal.
     */
    public String getOnlineUserLngLat() {
        User user=AppContext.getCurrentUser();
        OnlineUser onlineUser=OnlineRecorder.getOnlineUser(user.getLoginName());
        if(onlineUser == null) {
            return "";
        }
        OnlineUser.LoginInfo info=onlineUser.getLoginInfoByLoginSign(user.getLoginSign());
        if(null != info) {
            return info.getCity() + "," + info.getX() + "," + info.getY();
        }
        return "";
    }

    /**
     * Refuses "false" for a blank type or "pc"; otherwise moves the terminal of that login type
     * offline as kickOff. It returns "success" even when no terminal of that type was found.
     */
    public String offlineDevice(String loginType) {
        String loginName=AppContext.currentUserLoginName();
        OnlineUser onlineUser=OnlineRecorder.getOnlineUser(AppContext.getCurrentUser());
        if(Strings.isBlank(loginType)||"pc".equals(loginType)) {
            return "false";
        }
        OnlineUser.LoginInfo info=onlineUser.getLoginInfoByLoginType(loginType);
        if(info != null) {
            int loginSign=info.getLoginSign();
            OnlineRecorder.moveToOffline(loginName,loginSign,Constants.LoginOfflineOperation.kickOff);
        }
        return "success";
    }

    /**
     * Updates the user's mobileLoginRemind setting, or creates it with matching create and update
     * dates if it does not exist yet.
     */
    public String updateMobileLoginRemind(String mobileLoginRemind) {
        User user=AppContext.getCurrentUser();
        CtpCustomize customize=customizeManager.getCustomizeInfo(user.getId(),"mobileLoginRemind");
        if(null != customize) {
            customize.setCvalue(mobileLoginRemind);
            customizeManager.updateCustomize(customize);
        } else {
            CtpCustomize c=new CtpCustomize();
            c.setCkey("mobileLoginRemind");
            c.setIdIfNew();
            c.setUserId(user.getId());
            c.setCvalue(mobileLoginRemind);
            c.setCreateDate(new Date());
            c.setUpdateDate(c.getCreateDate());
            customizeManager.saveCustomize(c);
        }
        return "success";
    }

    /**
     * When the member's account changed, the record is moved between account maps; in either case
     * it is reloaded with the new member data. Errors are logged by message only and not rethrown.
     */
    @ListenEvent(event = UpdateMemberEvent.class)
    public void onMemberChanged(UpdateMemberEvent event) {
        try {
            V3xOrgMember oldMember = event.getOldMember();
            V3xOrgMember member = event.getMember();

            if (oldMember == null || member == null) return;

            Long oldAccountId = oldMember.getOrgAccountId();
            Long newAccountId = member.getOrgAccountId();
            OnlineUser onlineUser = null;

            if (!newAccountId.equals(oldAccountId)) {
                onlineUser = OnlineRecorder.swithAccount(oldAccountId, newAccountId, oldMember.getLoginName());
            }
            else {
                onlineUser = OnlineRecorder.getOnlineUser(oldMember.getLoginName());
            }

            if (onlineUser != null) {
                this.onlineUserLoader.load(onlineUser, orgManager, member.getId(),
                        member.getOrgAccountId(), LOGGER);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
        }
    }

    /**
     * Forces every terminal except those of the user agent where the password was changed offline
     * with reason changePassword.
     */
    @ListenEvent(event = ChangePwdEvent.class)
    public void onChangePassword(ChangePwdEvent evt) {
        V3xOrgMember member = evt.getMember();
        Constants.login_useragent_from userAgentFrom = evt.getUserAgentFromEnum();

        OnlineUser onlineUser = OnlineRecorder.getOnlineUser(member.getLoginName());
        if (onlineUser != null) {
            Set<Integer> loginSigns = new HashSet<Integer>();
            // The signs are collected first, so the loop over the login infos ends before any
            // record is changed; the set also removes duplicate signs.
            for (OnlineUser.LoginInfo info : onlineUser.getLoginInfoMap(onlineUser.getLoginInfoMap().values())) {
                if (!info.getLoginType().equals(userAgentFrom.toString())) {
                    loginSigns.add(info.getLoginSign());
                }
            }

            for (Integer loginSign : loginSigns) {

                OnlineRecorder.moveToOffline(member.getLoginName(), loginSign,
                        Constants.LoginOfflineOperation.changePassword);
            }
        }
    }

    /**
     * Stores the new logon log id on the user, where setOnlineUserLngLat later reads it to attach
     * location data.
     */
    @Override
    public void createLog(User user) {
        if(user == null) { return; }
        //Logon_Log
        if (logonLogManager!=null){
            // The login type is stored as the ordinal of the user-agent enum.
            int loginType=user.getUserAgentFromEnum().ordinal();
            LogonLog log=logonLogManager.createLog(user.getAccountId(),user.getDepartmentId(),user.getId(),loginType,user.getRemoteAddr(),user.getLoginTimestamp());
            user.setLoginLogId(log.getId());
        }
    }
    /**
     * Returns null when nothing is cached for the member.
     */
    public HashMap<String,Object> getMemberLastLocation(Long memberId) {
        return MemberLastLocation.get(memberId);
    }
    public void putMemberLastLocation(Long memberId,HashMap<String,Object> location) {
        MemberLastLocation.put(memberId,location);
    }

    /**
     * Returns "" for no user, a guest, no cached entry, a missing time or city, or an entry that
     * needUpdate treats as expired.
     */
    public String getCurrentCity() {
        User user=AppContext.getCurrentUser();
        if(null == user || user.isGuest()) {
            return "";
        }
        HashMap<String,Object> map=this.getMemberLastLocation(user.getId());
        if(map == null) {
            return "";
        }
        Object time=map.get("time");
        Object city=map.get("city");
        if(time != null && city != null) {
            if(needUpdate((Long)time)) {
                return "";
            }
            return city.toString();
        }
        return "";
    }
    /**
     * Same rules as getCurrentCity, applied to the cached province.
     */
    public String getCurrentProvince() {
        User user=AppContext.getCurrentUser();
        if(null == user || user.isGuest()) {
            return "";
        }
        HashMap<String,Object> map=this.getMemberLastLocation(user.getId());
        if(map == null) {
            return "";
        }
        Object time=map.get("time");
        Object province=map.get("province");

        if(time != null && province != null) {
            if(needUpdate((Long)time)) {
                return "";
            }
            return province.toString();
        }
        return "";
    }

    /**
     * 是否需要更新省市数据：使用默认定位地址时12小时过期，否则1小时过期
     *
     * @param time 上次查询历史数据时间
     */
    private boolean needUpdate(long time) {
        // Example: an entry cached 2 hours ago is still valid when the configured URL equals
        // defaultLocationUrl (12-hour limit), and expired for any other URL, including when none
        // is set (1-hour limit).
        String locationUrl = SystemProperties.getInstance().getProperty("portal.weather.locationUrl");
        int hour = 12;
        if(!defaultLocationUrl.equals(locationUrl))
            hour = 1;

        // For 12 hours the limit is 43,200,000 ms, which still fits in an int.
        if(System.currentTimeMillis() - time > (1000 * 60 * 60 * hour)){
            return true;
        }
        return false;
    }

    /**
     * Same rules as getCurrentCity, applied to the cached x coordinate.
     */
    public String getCurrentX() {
        User user=AppContext.getCurrentUser();
        if(null == user || user.isGuest()) {
            return "";
        }
        HashMap<String,Object> map=this.getMemberLastLocation(user.getId());
        if(map == null) {
            return "";
        }
        Object time=map.get("time");
        Object x=map.get("x");
        if(time != null && x != null) {
            if(needUpdate((Long)time)) {
                return "";
            }
            return x.toString();
        }
        return "";
    }
    /**
     * Same rules as getCurrentCity, applied to the cached y coordinate.
     */
    public String getCurrentY() {
        User user=AppContext.getCurrentUser();
        if(null == user || user.isGuest()) {
            return "";
        }
        HashMap<String,Object> map=this.getMemberLastLocation(user.getId());
        if(map == null) {
            return "";
        }
        Object time=map.get("time");
        Object y=map.get("y");
        if(time != null && y != null) {
            if(needUpdate((Long)time)) {
                return "";
            }
            return y.toString();
        }
        return "";
    }
    /**
     * Returns the portal.weather.location property as it is, which may be null, except that it is
     * forced to "false" when the location URL equals defaultLocationUrl.
     */
    @Override
    public String getCanLocation() {
        String canLocation= SystemProperties.getInstance().getProperty("portal.weather.location");
        String locationUrl = SystemProperties.getInstance().getProperty("portal.weather.locationUrl");
        if(defaultLocationUrl.equals(locationUrl))
            canLocation = "false";
        return canLocation;
    }

    /**
     * 手机端上传定位信息调的方法，不写入用户最后位置缓存
     */
    @Override
    public void setOnlineUserLngLatMobile(String province, String city, String rectangle) {
        setOnlineUserLngLat(province, city, rectangle, false);
    }

    /**
     * Records dest as online (as a heartbeat does) only when no online record holds its session yet.
     */
    @Override
    public void activeOnlineUserIfNecessary(User dest) {
        // Admins are looked up by login name and other users by their User, as in
        // updateOnlineState.
        OnlineUser ou = dest.isAdmin() ? OnlineRecorder.getOnlineAdmin(dest.getLoginName()) : OnlineRecorder.getOnlineUser(dest);
        if (ou == null || !ou.getSessionIds().contains(dest.getSessionId())) {
            updateOnlineState(dest);
        }
    }
}
