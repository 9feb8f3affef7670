/*
 * Keeps the in-memory registry of online users current and answers queries on it, storing entries
 * through OnlineRecorder's static methods. Setters supply the minute settings and the interval,
 * and init converts them into check counts and starts the notification worker. initialize
 * schedules an OnlineChecker whose runs call checkOnlineList with those counts, so the counts are
 * only set once init has run. updateOnlineState registers a user on the first call and resets the
 * offline count on every call, broadcasting login and reset notifications. State queries compare
 * the registered session id with the caller's, and a recorded offline operation for the session
 * overrides them.
 */
package com.rentedex.ctp.login.online;

import com.rentedex.ctp.cluster.beans.NotificationOnlineUser;
import com.rentedex.ctp.cluster.notification.BatchNotification;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.constants.Constants.LoginOfflineOperation;
import com.rentedex.ctp.common.constants.Constants.LoginUserState;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.timer.TimerHolder;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.EnumUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OnlineManagerImpl
  implements OnlineManager, SystemInitializer
{
  private static final Log LOGGER = LogFactory.getLog(OnlineManagerImpl.class);
  private OnlineUserLoader onlineUserLoader;
  private static final int LEAST_offlineMinute = 5;
  private static final int LEAST_leaveMinute = 3;
  /**
   * Seconds between checks, 60 by default. It is the timer's delay and period and the divisor in
   * init, so it must be positive.
   */
  private int checkInterval = 60;
  private int offlineMinute;
  /**
   * offlineCount and leaveCount are the minute settings converted to numbers of check runs; init
   * computes them and checkOnlineList passes them on.
   */
  private int offlineCount;
  private int leaveMinute;
  private int leaveCount;
  private OrgManager orgManager = null;

  public void init()
  {
    // Settings below 5 and 3 minutes are raised to those floors. If offline does not exceed leave,
    // both are reset, so offline 4 and leave 6 become 5 and 6, then 5 and 3.
    this.offlineMinute = Math.max(this.offlineMinute, 5);
    this.leaveMinute = Math.max(this.leaveMinute, 3);
    if (this.offlineMinute <= this.leaveMinute) {
      this.offlineMinute = 5;
      this.leaveMinute = 3;
    }
    // Integer division: 10 offline minutes at a 60-second interval gives 10 checks, while 5
    // minutes at 90 seconds gives 300/90 = 3.
    this.offlineCount = (this.offlineMinute * 60 / this.checkInterval);
    this.leaveCount = (this.leaveMinute * 60 / this.checkInterval);

    OnlineNotificationWorker.getInstance().start();
  }

  public void initialize()
  {
    LOGGER.info("启动用户在线监测。");
    // The first run comes after one interval and then repeats every interval, given in
    // milliseconds.
    TimerHolder.newTimer(new OnlineChecker(this), this.checkInterval * 1000, this.checkInterval * 1000, true, "CtpOnlineTimer");
  }

  public void destroy()
  {
  }

  public List<OnlineUser> getOnlineList()
  {
    return getOnlineList(Long.valueOf(AppContext.currentAccountId()));
  }

  public List<OnlineUser> getOnlineList(Long aid)
  {
    // Returns null for a null account or an account with no map, an empty list when the map is
    // empty, and otherwise a copy sorted by login time.
    if (aid == null) {
      return null;
    }
    Map onlineMembers = OnlineRecorder.getAllOnlineUser(aid);
    if (onlineMembers == null) {
      return null;
    }
    Collection units = onlineMembers.values();
    List list = new ArrayList();
    if ((units != null) && (!(units.isEmpty()))) {
      // The copy is made while holding the values view's monitor, which only excludes code that
      // synchronizes on that same object.
      synchronized (units) {
        Iterator it = units.iterator();
        while (it.hasNext())
          list.add(it.next());
      }
      Collections.sort(list, CompareOnlineUnit.compareOnlineUnit);
    }
    return list;
  }

  public int getOnlineNumber()
  {
    // The total across all accounts is OnlineRecorder's server count plus its M1 count.
    return OnlineRecorder.getOnlineUserNumber4Server() + OnlineRecorder.getOnlineUserNumber4M1();
  }

  public int getOnlineNumber(Long aid)
  {
    if (aid == null) {
      return 0;
    }
    Map onlineMembers = OnlineRecorder.getAllOnlineUser(aid);
    if (onlineMembers == null) {
      return 0;
    }
    return onlineMembers.size();
  }

  public void updateOnlineState(User user)
  {
    if (user == null) {
      return;
    }
    OnlineUser onlineUser = null;
    BatchNotification notification = new BatchNotification();
    // Admins are looked up by login name in a separate registry and built straight from the User;
    // other users are filled in by the loader from organization data.
    if (user.isAdmin()) {
      onlineUser = OnlineRecorder.getOnlineAdmin(user.getLoginName());
      if (onlineUser == null) {
        onlineUser = new OnlineUser();
        onlineUser.setLoginName(user.getLoginName());

        onlineUser.setInternalId(user.getId());
        onlineUser.setInternal(user.isInternal());

        onlineUser.setSessionId(user.getSessionId());
        onlineUser.setName(user.getName());
        onlineUser.setLoginTime(user.getLoginTimestamp());
        onlineUser.setLoginLogId(user.getLoginLogId());

        onlineUser.setCurrentAccountId(user.getAccountId());
        onlineUser.setAccoutId(user.getAccountId());
        onlineUser.setLoginType(user.getUserAgentFrom());

        notification.add(NotificationType.UserLogin, new NotificationOnlineUser(onlineUser));

        OnlineRecorder.loginAdmin(user, onlineUser);
      }
    }
    else
    {
      onlineUser = OnlineRecorder.getOnlineUser(user);
      if (onlineUser == null) {
        onlineUser = new OnlineUser();
        // The user gets session details, a login notice and a registry entry only when the loader
        // succeeds; otherwise the unregistered object still reaches the block below.
        if (this.onlineUserLoader.load(onlineUser, this.orgManager, user.getId(), user.getLoginAccount(), LOGGER)) {
          onlineUser.setSessionId(user.getSessionId());
          onlineUser.setLoginType(user.getUserAgentFrom());
          onlineUser.setLoginTime(user.getLoginTimestamp());
          onlineUser.setLoginLogId(user.getLoginLogId());

          notification.add(NotificationType.UserLogin, new NotificationOnlineUser(onlineUser));

          OnlineRecorder.loginUser(user, onlineUser);
        }
      }

    }

    // Runs for new and existing entries on every call: the login log id is refreshed, the offline
    // count is reset, and the reset goes out through the notification worker by login name.
    if (onlineUser != null) {
      onlineUser.setLoginLogId(user.getLoginLogId());

      onlineUser.clearOfflineCount();
      OnlineNotificationWorker.getInstance().addNotification(NotificationType.ClearOfflineCount, onlineUser.getLoginName());
    }

    // The batch is sent only when a new entry was created during this call.
    if (notification.size() > 0)
      NotificationManager.getInstance().send(notification);
  }

  public LoginOfflineOperation checkOfflineState(HttpSession session)
  {
    return null;
  }

  public void checkOnlineList()
  {
    OnlineRecorder.checkOnlineList(this.offlineCount, this.leaveCount);
  }

  public void setOfflineMinute(int offlineMinute)
  {
    this.offlineMinute = offlineMinute;
  }

  public void setLeaveMinute(int leaveMinute)
  {
    this.leaveMinute = leaveMinute;
  }

  public void setOrgManager(OrgManager orgManager)
  {
    this.orgManager = orgManager;
  }

  public void setCheckInterval(int checkInterval) {
    this.checkInterval = checkInterval;
  }

  public boolean isOnline(String loginName) {
    if (OnlineRecorder.getOnlineUser(loginName) != null) {
      return true;
    }
    return false;
  }

  public OnlineUser isOnlineUser(String loginName)
  {
    return OnlineRecorder.getOnlineUser(loginName);
  }

  public LoginOfflineOperation getOfflineOperation(User user)
  {
    LoginOfflineOperation opt = OnlineRecorder.getLoginOfflineOperation(user.getSessionId());
    if (opt == null) {
      opt = LoginOfflineOperation.unknown;
    }
    return opt;
  }

  public LoginUserState getOnlineState(User user)
  {
    // A recorded offline operation for the session decides first, making the user offline whatever
    // the registries hold.
    LoginOfflineOperation opt = OnlineRecorder.getLoginOfflineOperation(user.getSessionId());
    if (opt != null) {
      return LoginUserState.offline;
    }

    if (user.isAdmin()) {
      OnlineUser onlineUser = OnlineRecorder.getOnlineAdmin(user.getLoginName());
      // Counts as online only when the stored entry has this same session id, so a newer login
      // under the same name with another session leaves this session offline.
      if ((onlineUser != null) && (onlineUser.getSessionId().equals(user.getSessionId()))) {
        return LoginUserState.online;
      }
    }
    // Admins not matched above fall through to the member map of the login account, keyed by login
    // name; this method returns only online or offline.
    Map onlineMembers = OnlineRecorder.getAllOnlineUser(user.getLoginAccount());
    if (onlineMembers != null) {
      OnlineUser member = (OnlineUser)onlineMembers.get(user.getLoginName());
      if ((member != null) && (member.getSessionId().equals(user.getSessionId()))) {
        return LoginUserState.online;
      }
    }
    return LoginUserState.offline;
  }

  public void swithAccount(Long oldAccountId, User user)
  {
    // The recorder moves the entry between accounts. A null result leaves nothing to update;
    // otherwise organization data is reloaded for the new account.
    OnlineUser onlineUser = OnlineRecorder.swithAccount(oldAccountId, user.getLoginAccount(), user.getLoginName());
    if (onlineUser == null) {
      return;
    }
    onlineUser.setCurrentAccountId(user.getLoginAccount());
    this.onlineUserLoader.load(onlineUser, this.orgManager, onlineUser.getInternalId(), user.getLoginAccount(), LOGGER);
  }

  public boolean isSameLogin(String loginName, long loginTime)
  {
    OnlineUser user = OnlineRecorder.getOnlineUser(loginName);
    // Needs an exact millisecond match with the recorded login time; returns false when the user
    // is absent or has no login time.
    if ((user != null) && (user.getLoginTime() != null) && (user.getLoginTime().getTime() == loginTime)) {
      return true;
    }
    return false;
  }
  public boolean isSameLogin(String loginName, Date loginTime) { OnlineUser user = OnlineRecorder.getOnlineUser(loginName);
    if ((user != null) && (user.getLoginTime() != null)) {
      // The match is on the text from Datetimes.formatDatetime, not on the millisecond value.
      String time1 = Datetimes.formatDatetime(user.getLoginTime());
      String time2 = Datetimes.formatDatetime(loginTime);
      if (!time1.equals(time2))
        return false;
      return true;
    }
    return false;
  }

  public void updateOnlineSubState(int subState)
  {
    updateOnlineSubState(AppContext.currentUserLoginName(), subState);
  }
  public void updateOnlineSubState(String loginName, int subState) {
    // The int is the enum ordinal. When no constant is found, or the user is not online, nothing
    // is stored or sent.
    Constants.LoginUserOnlineSubState subStateEnum = (Constants.LoginUserOnlineSubState)EnumUtil.getEnumByOrdinal(Constants.LoginUserOnlineSubState.class, subState);
    if (subStateEnum == null) {
      return;
    }
    OnlineUser onlineUser = OnlineRecorder.getOnlineUser(loginName);
    if (onlineUser == null) {
      return;
    }
    onlineUser.setOnlineSubState(subStateEnum);

    NotificationManager.getInstance().send(NotificationType.UserUpdateOnlineSubState, new Object[] { loginName, Integer.valueOf(subState) });
  }

  public String ngetUserOnlineMessage()
  {
    User currentUser = AppContext.getCurrentUser();
    LoginUserState state = null;
    // With no current user the state is offline and the operation stays unknown, which gives the
    // loginUserState.unknown text.
    if (currentUser == null) {
      state = LoginUserState.offline;
    } else {
      state = getOnlineState(currentUser);
      // Sessions from the email user agent never get a message.
      if (Constants.login_useragent_from.email.name().equals(currentUser.getUserAgentFrom())) {
        return null;
      }
    }
    if ((LoginUserState.online.equals(state)) || (LoginUserState.leave.equals(state))) {
      return null;
    }

    LoginOfflineOperation loginOfflineOperation = LoginOfflineOperation.unknown;
    if (currentUser != null) {
      loginOfflineOperation = getOfflineOperation(currentUser);
    }

    String message = null;
    // The key is loginUserState. plus the operation name, so networkOff gives
    // loginUserState.networkOff; adminKickoff also passes the argument 0.
    if (LoginOfflineOperation.adminKickoff.equals(loginOfflineOperation))
      message = ResourceUtil.getString("loginUserState.adminKickoff", new Object[] { Integer.valueOf(0) });
    else {
      message = ResourceUtil.getString(new StringBuilder().append("loginUserState.").append(loginOfflineOperation.name()).toString());
    }
    // At debug level, an unknown or network-off message is logged at error level with a new
    // exception, so the calling stack trace is recorded.
    if (LOGGER.isDebugEnabled()) {
      try {
        String unknown = ResourceUtil.getString("loginUserState.unknown");
        String networkoff = ResourceUtil.getString("loginUserState.networkOff");
        if ((unknown.equals(message)) || 
          (networkoff.equals(message))) {
          Exception e = new Exception(new StringBuilder().append("!!! 强迫掉线: ").append(message).toString());
          LOGGER.error("", e);
        }
      } catch (Exception e) {
        LOGGER.error("", e);
      }
    }
    return message;
  }

  public void setOnlineUserLoader(OnlineUserLoader onlineUserLoader)
  {
    this.onlineUserLoader = onlineUserLoader;
  }
}
