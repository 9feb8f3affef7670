/*
 * Event describing a logout, carrying the login's LoginInfo, the offline operation and a memo. The
 * constructor turns a null operation into normal. For other operations under clustering, it
 * records in the memo that the login was made on a different node than the current one.
 */
package com.rentedex.ctp.login.event;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.login.online.OnlineUser;

import org.apache.commons.lang3.StringUtils;

public class LogoutInfoEvent extends Event{

	private static final long serialVersionUID = -106321232629064115L;

	private OnlineUser.LoginInfo loginInfo;
	
    /**
     * 下线操作
     */
    private Constants.LoginOfflineOperation loginOfflineOperation;

	/**
	 * Default memo, kept for normal logouts and whenever the node check below does not fire.
	 */
	private String offlineMemo = "正常退出";
	
	public OnlineUser.LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(OnlineUser.LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}

	
    public Constants.LoginOfflineOperation getLoginOfflineOperation() {
		return loginOfflineOperation;
	}

	public void setLoginOfflineOperation(
			Constants.LoginOfflineOperation loginOfflineOperation) {
		this.loginOfflineOperation = loginOfflineOperation;
	}

	public String getOfflineMemo() {
		return offlineMemo;
	}

	public void setOfflineMemo(String offlineMemo) {
		this.offlineMemo = offlineMemo;
	}
	
    public LogoutInfoEvent(OnlineUser.LoginInfo loginInfo,Constants.LoginOfflineOperation loginOfflineOperation) {
		super(loginInfo);
		this.loginInfo = loginInfo;
		if(loginOfflineOperation==null){
			this.loginOfflineOperation = Constants.LoginOfflineOperation.normal;
		}else{
			this.loginOfflineOperation = loginOfflineOperation;
		}
		
		//非正常下线 填入退出备注
		if(!Constants.LoginOfflineOperation.normal.equals(this.loginOfflineOperation)){
			// Only reached for non-normal operations, and here loginInfo must not be null because
			// its node index is read.
			boolean isCluster = ClusterConfigBean.getInstance().isClusterEnabled();
			if(isCluster){
				String currNodeIndex = ClusterConfigBean.getInstance().getClusterHostIndex();
				String loginNodeIndex = loginInfo.getNodeIndex();
				// A blank login node index, or one equal to the current index ignoring case,
				// leaves the default memo. With login node 2 and current node 3, the memo becomes
				// nodeIndex has changed:2:3.
				if(StringUtils.isNotBlank(loginNodeIndex)&&!loginNodeIndex.equalsIgnoreCase(currNodeIndex)){
					offlineMemo = "nodeIndex has changed:"+ loginNodeIndex+":"+currNodeIndex;
				}
			}
		}
	}

}
