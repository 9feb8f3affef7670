/*
 * Receives cluster notifications about user sessions and applies them to this node's online
 * records: logins, logouts, forced offline moves, account switches, full online-user exchanges,
 * message state updates, offline-count resets and online sub-state changes. Methods are bound to
 * notification types by the HandleNotification annotation. Most check the payload type and ignore
 * anything else, and all catch and log exceptions so a bad payload does not leave the handler.
 * NotificationOnlineUser payloads are turned into User objects through NotificationBeanParser with
 * the injected org manager, so both managers must be set before notifications arrive.
 */
package com.rentedex.ctp.cluster.listener;

import com.rentedex.ctp.cluster.beans.NotificationOnlineUser;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.cluster.util.NotificationBeanParser;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.usermessage.MessageState;
import com.rentedex.ctp.login.online.OnlineManager;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.login.online.OnlineUser;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.annotation.HandleNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserNotificationHandler {

	private static final Log logger = LogFactory.getLog(UserNotificationHandler.class);

	private OrgManager orgManager;
	/**
	 * The field shares its name with its type; inside this class, OnlineManager used as an
	 * expression means this field.
	 */
	private OnlineManager OnlineManager;

	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public OnlineManager getOnlineManager() {
		return OnlineManager;
	}

	public void setOnlineManager(OnlineManager onlineManager) {
		OnlineManager = onlineManager;
	}

	/**
	 * 用户登录
	 * 
	 * @param obj
	 */
	@HandleNotification(type = NotificationType.UserLogin)
	public void userlogin(Object obj) {
		if (obj instanceof NotificationOnlineUser) {
			try {
				User user = NotificationBeanParser.getInstance().parseUser((NotificationOnlineUser) obj, this.getOrgManager());

				// 相同账号踢下线
				OnlineRecorder.moveToOffline(user.getLoginName(), Constants.LoginOfflineOperation.loginAnotherone);

				getOnlineManager().updateOnlineState(user);
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("user login：").append(user.getId()).append(" ").append(user.getLoginName()).append(" ").append(user.getName()).append(" ").append(user.getSessionId()).toString());
				}
			} catch (Exception e) {
				// String.valueOf turns a null exception message into the text null, and the
				// payload is appended so the failing notification shows in the log.
				logger.error(new StringBuilder(String.valueOf(e.getLocalizedMessage())).append(obj).toString(), e);
			}
		}
	}

	/**
	 * 用户登出
	 * 
	 * @param obj
	 */
	@HandleNotification(type = NotificationType.UserLogout)
	public void userlogout(Object obj) {
		if (obj instanceof NotificationOnlineUser) {
			try {
				User user = NotificationBeanParser.getInstance().parseUser((NotificationOnlineUser) obj, this.getOrgManager());
				// The parsed User is handed to OnlineRecorder.logoutUser; unlike login, no
				// online-manager call is made here.
				OnlineRecorder.logoutUser(user);
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("user logout：").append(user.getId()).append(" ").append(user.getLoginName()).append(" ").append(user.getName()).append(" ").append(user.getSessionId()).toString());
				}
			} catch (Exception e) {
				logger.error(new StringBuilder(String.valueOf(e.getLocalizedMessage())).append(obj).toString(), e);
			}
		}
	}

	/**
	 * 踢下线
	 * 
	 * @param obj
	 */
	@HandleNotification(type = NotificationType.UserMoveToOffline)
	public void moveToOffline(Object obj) {
		if (obj instanceof Object[]) {
			try {
                Object[] arr = (Object[]) obj;
                // The payload is read as [login name, LoginOfflineOperation reason], and the
                // reason is passed on as the cause for moving that login name offline.
                OnlineRecorder.moveToOffline((String) arr[0], (Constants.LoginOfflineOperation) arr[1]);
				if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("moveToOffline：").append(arr[0]).append(" ").append(arr[1]).toString());
				}
			} catch (Exception e) {
				logger.error(new StringBuilder(String.valueOf(e.getLocalizedMessage())).append(obj).toString(), e);
			}
		}
	}
	
    /**
     * 多单位切换
     * 
     * @param obj
     */
    @HandleNotification(type = NotificationType.SwitchLoginAccount)
    public void switchLoginAccount(Object obj) {
        if (obj instanceof Object[]) {
            try {
                Object array[] = (Object[]) obj;
                // Same handling as SwitchLoginAccountNotificationListener: the two Long ids and
                // the string form of the third element go to OnlineRecorder.swithAccount.
                OnlineRecorder.swithAccount((Long) array[0], (Long) array[1], array[2].toString());
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder().append("switch login account：").append(array).toString());
                }
            } catch (Exception e) {
                logger.error(new StringBuilder(String.valueOf(e.getLocalizedMessage())).append(obj).toString(), e);
            }
        }
    }


	/**
	 *  拉取所有在线用户
	 * @param obj
	 */
	@HandleNotification(type = NotificationType.PullAllOnlineUser)
	public void pullAllOnlinUser(Object obj){
	    // The payload is read only for the error message. Every account's online users and then
	    // every online administrator are collected and sent back as PushAllOnlineUser, and here
	    // any exception is caught, not only BusinessException.
	    try {
	        List<NotificationOnlineUser> l = new ArrayList<NotificationOnlineUser>();
	        List<V3xOrgAccount> accounts = this.getOrgManager().getAllAccounts();
	        for (V3xOrgAccount acc : accounts) {
	            for (OnlineUser u : OnlineRecorder.getAllOnlineUser(acc.getId()).values()) {
	                l.add(new NotificationOnlineUser(u));
	            }
	        }
            for (OnlineUser u : OnlineRecorder.getAllOnlineAdmin().values()) {
                l.add(new NotificationOnlineUser(u));
            }
	        NotificationManager.getInstance().send(NotificationType.PushAllOnlineUser, l, true);
	    } catch (Exception e) {
	        logger.error(new StringBuilder(String.valueOf(e.getLocalizedMessage())).append(obj).toString(), e);
	    }
	}
	
	
    /**
     *  推送所有在线用户
     * @param obj
     */
    @HandleNotification(type = NotificationType.PushAllOnlineUser)
    public void pushAllOnlineUser(Object obj){
        if (obj instanceof List) {
            // One try covers the loop, so a failing entry ends processing of the entries after it.
            try {
                List<NotificationOnlineUser> l = (List<NotificationOnlineUser>) obj;
                for (NotificationOnlineUser onlineUser : l) {
                    User user = NotificationBeanParser.getInstance().parseUser(onlineUser, this.getOrgManager());
                    this.getOnlineManager().updateOnlineState(user);
                }
            } catch (Exception e) {
                logger.error(new StringBuilder(String.valueOf(e.getLocalizedMessage())).append(obj).toString(), e);
            }
        }
    }
	
	
	/**
	 * {@link MessageState#setSendMessageState(Long, Integer)}
	 * {@link NotificationType#MessageStateUpdate}
	 * @param obj
	 */
	@HandleNotification(type = NotificationType.MessageStateUpdate)
	public void updateMessageState(Object obj){
	    // In the String form, entries are separated by single spaces and each is written id_count.
	    // For "12_3 45_0" the state gets setSendMessageState(12L, 3) and then
	    // setSendMessageState(45L, 0).
	    if (obj instanceof String) {
	        try {
	            String s = obj.toString();
	            String arr[] = s.split(" ");
	            MessageState state = MessageState.getInstance();
	            for (String item : arr) {
	                String[] data = item.split("_");
                    // Each entry has its own try, so a bad one is logged and the rest still apply.
                    // "abc_1" fails Long.parseLong, "12" has no data[1], and a double space yields
                    // an empty entry that fails too. Extra parts, as in "12_3_9", are ignored.
                    try {
                        state.setSendMessageState(Long.parseLong(data[0]), Integer.parseInt(data[1]));
                    } catch (Exception e) {
                        logger.error(new StringBuilder(String.valueOf(e.getLocalizedMessage())).append(data).toString(), e);
                    }
                }
	            if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("更新消息状态：").append(s).toString());
                }
	        } catch (Exception e) {
	            logger.error(new StringBuilder(String.valueOf(e.getLocalizedMessage())).append(obj).toString(), e);
	        }
	    }else if (obj instanceof Map) {
	        try {
	            // In the Map form, each key is a user id and each value a count, passed on without
	            // parsing. The cast is unchecked, so a key or value of another type fails only
	            // when read and ends the loop.
	            Map<Long, Integer> data = (Map<Long, Integer>) obj;
	            MessageState state = MessageState.getInstance();
	            for (Map.Entry<Long, Integer> e : data.entrySet()) {
                    Long userId = e.getKey();
                    Integer count = e.getValue();
                    state.setSendMessageState(userId, count);
                }
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("更新消息状态：").append(data).toString());
                }
            } catch (Exception e) {
	            logger.error(new StringBuilder(String.valueOf(e.getLocalizedMessage())).append(obj).toString(), e);
            }
	    }
	}
	
	
	
	@HandleNotification(type = NotificationType.ClearOfflineCount)
	public void clearOfflineCount(Object obj){
	    if (obj instanceof String) {
	        try {
	            // The payload string is the lookup key; a missing online user is skipped silently,
	            // yet the debug line is still written.
	            OnlineUser onlineUser = OnlineRecorder.getOnlineUser(obj.toString());
	            if (onlineUser!=null) {
	                onlineUser.clearOfflineCount();
                }
	            if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("clear offlineCount：").append(obj).toString());
                }
	        } catch (Exception e) {
	            logger.error(new StringBuilder(String.valueOf(e.getLocalizedMessage())).append(obj).toString(), e);
	        }
	    }
	    
	}
	
	/**
	 *  更新在线子状态
	 * @param obj
	 */
	@HandleNotification(type = NotificationType.UserUpdateOnlineSubState)
	public void userUpdateOnlineSubState(Object obj){
	    if (obj instanceof Object[]) {
	        try {
                Object[] arr = (Object[]) obj;

                String loginName = (String) arr[0];
                // The payload is read as [login name, Integer sub-state]; the unboxing cast throws
                // on null, and the field is used directly rather than through getOnlineManager.
                int subState = (Integer) arr[1];
                this.OnlineManager.updateOnlineSubState(loginName, subState);
            } catch (Exception e) {
                logger.error(new StringBuilder(String.valueOf(e.getLocalizedMessage())).append(obj).toString(), e);
            }
	    }
	}
	
}
