/*
 * Base for notification listeners that gives subclasses a shared logger plus an OrgManager and an
 * OnlineManager reached through the getters; both fields stay null until set, so they must be
 * injected before handle runs.
 */
package com.rentedex.ctp.cluster.listener;

import com.rentedex.ctp.cluster.notification.NotificationListener;
import com.rentedex.ctp.login.online.OnlineManager;
import com.rentedex.ctp.organization.manager.OrgManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractOnlineNotificationListener implements NotificationListener {
	protected static final Log logger = LogFactory.getLog(AbstractOnlineNotificationListener.class);
	private OrgManager orgManager;
	private OnlineManager onLineManager;
	
	public OnlineManager getOnlineManager() {
		return onLineManager;
	}
	/**
	 * Bean-style injection sees this setter as the property onLineManager, with a capital L,
	 * unlike the getter.
	 */
	public void setOnLineManager(OnlineManager onLineManager) {
		this.onLineManager = onLineManager;
	}
	public OrgManager getOrgManager() {
		return orgManager;
	}
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	
	

}
