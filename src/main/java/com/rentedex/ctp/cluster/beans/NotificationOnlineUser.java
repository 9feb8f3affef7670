/*
 * Builds a serializable snapshot of one user's logins for sending between cluster nodes. Either
 * constructor sets the internal id and fills a map from login sign to an inner LoginInfo copied
 * field by field from the live records, stamping each copy with this node's cluster host index.
 * The OnlineUser constructor copies every recorded login. The User constructor copies the
 * recorder's logins when the user is online, then adds or overwrites the entry for the User's own
 * sign and keeps its session id.
 */
package com.rentedex.ctp.cluster.beans;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.login.online.OnlineUser;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class NotificationOnlineUser implements Serializable {
	
	
	/**
	 * Per-login copy holding only plain values, so it can be serialized; as a non-static inner
	 * class, each instance also carries a reference to its enclosing NotificationOnlineUser.
	 */
	public class LoginInfo implements Serializable{
		private String sessionId;
		private String loginType;
		private Long currentAccountId;
		private Long loginLogId;
		/**
		 * Milliseconds since the epoch, taken from the recorded login time or, for the entry built
		 * from a User, from the clock at construction.
		 */
		private long loginTimestamp;
		private String remoteAddr;
		/**
		 * Stays empty for the entry built from a User, since only copied entries are given the
		 * cluster host index.
		 */
		private String nodeIndex="";
		private int loginSign;
		
		
		public String getNodeIndex() {
			return nodeIndex;
		}
		public void setNodeIndex(String nodeIndex) {
			this.nodeIndex = nodeIndex;
		}
		public String getRemoteAddr() {
			return remoteAddr;
		}
		public void setRemoteAddr(String remoteAddr) {
			this.remoteAddr = remoteAddr;
		}
		public Long getLoginLogId() {
			return loginLogId;
		}
		public void setLoginLogId(Long loginLogId) {
			this.loginLogId = loginLogId;
		}
		public long getLoginTimestamp() {
			return loginTimestamp;
		}
		public void setLoginTimestamp(long loginTimestamp) {
			this.loginTimestamp = loginTimestamp;
		}
		public String getSessionId() {
			return sessionId;
		}
		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}
		public String getLoginType() {
			return loginType;
		}
		public void setLoginType(String loginType) {
			this.loginType = loginType;
		}
		public Long getCurrentAccountId() {
			return currentAccountId;
		}
		public void setCurrentAccountId(Long currentAccountId) {
			this.currentAccountId = currentAccountId;
		}
	
		public int getLoginSign() {
			return loginSign;
		}
		public void setLoginSign(int loginSign) {
			this.loginSign = loginSign;
		}

		/**
		 * Leaves out currentAccountId and remoteAddr.
		 */
		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("LoginInfo [sessionId=").append(sessionId);
			sb.append(", loginTimestamp=").append(loginTimestamp);
			sb.append(", loginType=").append(loginType);
			sb.append(", loginSign=").append(loginSign);
			sb.append(", loginLogId=").append(loginLogId);
			sb.append(", nodeIndex=").append(nodeIndex);
			sb.append("]");
			return sb.toString();
		}
	}
	
	private static final long serialVersionUID = 5716189222250829204L;
	
	private Long internalId;
	
	/**
	 * Holds at most one LoginInfo per login sign; a later put for the same sign replaces the
	 * earlier one.
	 */
	private Map<Constants.login_sign, LoginInfo> loginInfoMap;
	
	private Integer externalType = 0;
	
	public Integer getExternalType() {
		return externalType;
	}
	public void setExternalType(Integer externalType) {
		this.externalType = externalType;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	/**
	 * Set only by the User constructor or the setter, so snapshots built from an OnlineUser keep
	 * it null.
	 */
	private String sessionId;
	
	
	@Override
	public String toString() {
		return "NotificationOnlineUser [internalId=" + internalId + "loginInfo{" + loginInfoMap.toString() + "}]";
	}
	public NotificationOnlineUser(OnlineUser user) {
		this.setInternalId(user.getInternalId());
		Collection<OnlineUser.LoginInfo> infos = user.getLoginInfoMap(user.getLoginInfoMap().values());
		this.loginInfoMap = new HashMap<Constants.login_sign, LoginInfo>();
		for(OnlineUser.LoginInfo tInfo : infos){
			LoginInfo info = new LoginInfo();
			info.setCurrentAccountId(tInfo.getCurrentAccountId());
			info.setLoginLogId(tInfo.getLoginLogId());
			info.setLoginSign(tInfo.getLoginSign());
			info.setLoginTimestamp(tInfo.getLoginTime().getTime());
			info.setLoginType(tInfo.getLoginType());
			info.setSessionId(tInfo.getSessionId());
			info.setRemoteAddr(tInfo.getRemoteAddr());
			// Every copy is marked with the node building this snapshot, whichever node the login
			// was recorded on.
			info.setNodeIndex(ClusterConfigBean.getInstance().getClusterHostIndex());
			loginInfoMap.put(Constants.login_sign.valueOf(tInfo.getLoginSign()),info);
		}
	}
	
	public NotificationOnlineUser(User user) {
		this.setInternalId(user.getId());
		OnlineUser onlineUser = OnlineRecorder.getOnlineUser(user);
		if(null != onlineUser) {
			Collection<OnlineUser.LoginInfo> infos = onlineUser.getLoginInfoMap(onlineUser.getLoginInfoMap().values());
			this.loginInfoMap = new HashMap<Constants.login_sign, LoginInfo>();
			for(OnlineUser.LoginInfo tInfo : infos){
				LoginInfo info = new LoginInfo();
				info.setCurrentAccountId(tInfo.getCurrentAccountId());
				info.setLoginLogId(tInfo.getLoginLogId());
				info.setLoginSign(tInfo.getLoginSign());
				info.setLoginTimestamp(tInfo.getLoginTime().getTime());
				info.setLoginType(tInfo.getLoginType());
				info.setSessionId(tInfo.getSessionId());
				info.setRemoteAddr(tInfo.getRemoteAddr());
				info.setNodeIndex(ClusterConfigBean.getInstance().getClusterHostIndex());
				loginInfoMap.put(Constants.login_sign.valueOf(tInfo.getLoginSign()),info);
			}
		}
		// The entry for the User's own login is put last, so it wins over a recorded entry with
		// the same sign; with two recorded signs, one equal to the User's, the map ends with two
		// entries, that one now taken from the User with no remote address and an empty node
		// index.
		LoginInfo info = new LoginInfo();
		info.setCurrentAccountId(user.getLoginAccount());
		info.setLoginLogId(user.getLoginLogId());
		info.setLoginSign(user.getLoginSign());
		info.setLoginTimestamp(System.currentTimeMillis());
		info.setLoginType(user.getUserAgentFrom());
		info.setSessionId(user.getSessionId());
		// The map is still null here when the user was not in the recorder, so it is created for
		// this single entry.
		if(this.loginInfoMap==null){
			this.loginInfoMap = new HashMap<Constants.login_sign, LoginInfo>();
		}
		this.loginInfoMap.put(Constants.login_sign.valueOf(user.getLoginSign()),info);
		this.sessionId = user.getSessionId();
	}

	
	public Long getInternalId() {
		return internalId;
	}
	public void setInternalId(Long internalId) {
		this.internalId = internalId;
	}
	public Map<Constants.login_sign, LoginInfo> getLoginInfoMap() {
		return loginInfoMap;
	}
	public void setLoginInfoMap(Map<Constants.login_sign, LoginInfo> loginInfoMap) {
		this.loginInfoMap = loginInfoMap;
	}
	
}
