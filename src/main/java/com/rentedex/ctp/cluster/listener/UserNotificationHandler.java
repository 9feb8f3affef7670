/*
 * Handles user and online-state notifications on each node, with each public method bound to one
 * NotificationType through HandleNotification. Payloads of the wrong type are ignored, and any
 * Exception thrown inside a handler is caught and logged. Login, logout, offline and sub-state
 * messages change OnlineRecorder or the injected OnlineManager. PullAllOnlineUser and
 * PushAllOnlineUser form a request and reply that resynchronise whole online lists.
 */
package com.rentedex.ctp.cluster.listener;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.cluster.beans.NotificationOnlineUser;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.cluster.util.NotificationBeanParser;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.login.online.OnlineManager;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.login.online.OnlineUser;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.annotation.HandleNotification;
import com.rentedex.v3x.common.web.login.CurrentUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;

public class UserNotificationHandler {
	private static final Log logger = CtpLogFactory.getLog(UserNotificationHandler.class);
	/**
	 * Both statics are read once at class load, so later changes to the cluster configuration are
	 * not seen; outside a cluster the node index is empty.
	 */
	private static boolean isCluster = ClusterConfigBean.getInstance().isClusterEnabled();
	private static String clusterNodeIndex = isCluster?ClusterConfigBean.getInstance().getClusterHostIndex():"";
	private OrgManager orgManager;
	/**
	 * This field shares its name with the OnlineManager type, so a plain OnlineManager.x call in
	 * this class goes through the field, not the type.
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

	public void setOnlineManager(OnlineManager OnlineManager) {
		this.OnlineManager = OnlineManager;
	}
	
	@HandleNotification(type=NotificationType.UserLogin)
	public void userlogin(Object o) {
		if (o instanceof NotificationOnlineUser) {
			try {
				Set<User> users = NotificationBeanParser.getInstance().parseUsers((NotificationOnlineUser)o,getOrgManager());
				for(User user:users){
					if(user == null){
						continue;
					}
					// A user not yet in the recorder, or with no login for this sign, is
					// processed; only a login recorded on another node is skipped.
					OnlineUser ou = OnlineRecorder.getOnlineUser(user);
					if(ou !=null){
						OnlineUser.LoginInfo info = ou.getLoginInfoByLoginSign(user.getLoginSign());
						// the login on another cluster node is left to that node
						if(info!=null && !info.getNodeIndex().equals(clusterNodeIndex)){
							continue;
						}
					}
					// The user is installed as the thread's current user before the state update
					// and is not cleared afterwards, so after the loop the thread holds the last
					// user processed.
					AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
					CurrentUser.set(user);
					getOnlineManager().updateOnlineState(user);
					if(logger.isDebugEnabled()){
						logger.debug("user login："+user.getId()+" "+user.getLoginName()+" "+user.getName()+" "+user.getSessionId());
					}
				}
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage()+o, e);;
			}
		}
	}
	@HandleNotification(type=NotificationType.UserLogout)
	public void userlogout(Object o) {
		if (o instanceof NotificationOnlineUser) {
			try {
				NotificationOnlineUser onlineUser = (NotificationOnlineUser)o;
				Set<User> users = NotificationBeanParser.getInstance().parseUsers(onlineUser,getOrgManager());
				// A parsed user is logged out only when its session id equals the notification's,
				// while the value ALL logs out every parsed user; for example, users with sessions
				// s1 and s2 against a notification carrying s1 log out only the first.
				String sessionId = onlineUser==null?"":((NotificationOnlineUser)o).getSessionId();
				for(User user:users){
					if(sessionId.equals(user.getSessionId())||"ALL".equals(sessionId)){
						OnlineRecorder.logoutUser(user);
						if(logger.isDebugEnabled()){
							logger.debug("user logout："+user.getId()+" "+user.getLoginName()+" "+user.getName()+" "+user.getSessionId());
						}
					}
				}
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage()+o, e);;
			}
		}
	}
	
	@HandleNotification(type=NotificationType.UserMoveToOffline)
	public void moveToOffline(Object o) {
		if (o instanceof Object[]) {
			try {
				Object[] arr = (Object[])o;
				// Two elements mean a string and an offline operation; any other length is read as
				// string, Integer and operation.
				if(arr.length==2) {
					OnlineRecorder.moveToOffline((String)arr[0],(Constants.LoginOfflineOperation)arr[1]);
				}else {
					OnlineRecorder.moveToOffline((String)arr[0],((Integer)arr[1]).intValue(),(Constants.LoginOfflineOperation)arr[2]);
				}
				if(logger.isDebugEnabled()){
					// Only the first two elements are logged, so the three-element form leaves the
					// operation out.
					logger.debug("moveToOffline："+arr[0]+" "+arr[1]);
				}
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage()+o, e);;
			}
		}
	}
	
	@HandleNotification(type=NotificationType.SwitchLoginAccount)
	public void switchLoginAccount(Object o) {
		if (o instanceof Object[]) {
			try {
				Object[] array = (Object[])o;
				// Same handling as SwitchLoginAccountNotificationListener: two Longs and the third
				// element's string form.
				OnlineRecorder.swithAccount((Long)array[0],(Long)array[1],array[2].toString());
				if(logger.isDebugEnabled()){
					logger.debug("switch login account："+Arrays.toString(array));
				}
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage()+o, e);;
			}
		}
	}
	
	@HandleNotification(type=NotificationType.PullAllOnlineUser)
	public void pullAllOnlinUser(Object o) {
		// Unlike the listener version, which catches only BusinessException, any Exception here
		// drops the reply and is logged.
		try {
			List<NotificationOnlineUser> l = new ArrayList<NotificationOnlineUser>();
			List<V3xOrgAccount> accounts = getOrgManager().getAllAccounts();
			for(V3xOrgAccount acc : accounts){
				for(OnlineUser u : OnlineRecorder.getAllOnlineUser(acc.getId()).values()){
					l.add(new NotificationOnlineUser(u));
				}
			}
			for(OnlineUser u : OnlineRecorder.getAllOnlineAdmin().values()){
				l.add(new NotificationOnlineUser(u));
			}
			NotificationManager.getInstance().send(NotificationType.PushAllOnlineUser,l,true);
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage()+o, e);;
		}
	}
	@HandleNotification(type=NotificationType.PushAllOnlineUser)
	public void pushAllOnlineUser(Object o) {
		if (o instanceof List) {
			try {
				@SuppressWarnings("unchecked")
				List<NotificationOnlineUser> l = (List<NotificationOnlineUser>) o;
				// The catch wraps the whole loop, so a failure on one entry skips the remaining
				// entries.
				for(NotificationOnlineUser onlineUser : l){
					Set<User> users = NotificationBeanParser.getInstance().parseUsers(onlineUser,getOrgManager());
					for(User user : users){
						getOnlineManager().updateOnlineState(user);
					}
				}
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage() + o, e);
				;
			}
		}
	}
	
	
	@HandleNotification(type=NotificationType.ClearOfflineCount)
	public void clearOfflineCount(Object o) {
		if (o instanceof String) {
			try {
				// A missing online user is not treated as an error; the debug line is written
				// either way.
				OnlineUser onlineUser = OnlineRecorder.getOnlineUser(o.toString());
				if(onlineUser != null){
					onlineUser.clearOfflineCount();
				}
				if(logger.isDebugEnabled()){
					logger.debug("clear offlineCount："+o);
				}
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage()+o, e);;
			}
		}
	}
	@HandleNotification(type=NotificationType.UserUpdateOnlineSubState)
	public void userUpdateOnlineSubState(Object o) {
		if (o instanceof Object[]) {
			try {
				Object[] arr = (Object[])o;
				String loginName = (String)arr[0];
				// The unboxing cast needs an Integer; the next call goes through the injected
				// OnlineManager field.
				int subState = (int)arr[1];
				OnlineManager.updateOnlineSubState(loginName, subState);
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage()+o, e);;
			}
		}
	}
	
}
