/*
 * Registers a configured list of listeners with the NotificationManager and then broadcasts an
 * initial set of notification types, each with null content. init iterates the listeners property
 * directly, so that property must be set before init is called.
 */
package com.rentedex.ctp.cluster;

import com.rentedex.ctp.cluster.notification.NotificationFactory;
import com.rentedex.ctp.cluster.notification.NotificationListener;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotificationListenerRegistry {
	
	private List<NotificationListener> listeners;
	
	private List<NotificationType> initNotifications = new ArrayList<NotificationType>();
	
	private final static Log logger = LogFactory.getLog(NotificationListenerRegistry.class);
	
	public List<NotificationType> getInitNotifications() {
		return initNotifications;
	}
	/**
	 * Accepts NotificationType values or their names as Strings. A name that matches no constant
	 * makes Enum.valueOf throw, and elements of any other type are dropped.
	 */
	public void setInitNotifications(List<NotificationType> initNotifications) {
		List<NotificationType> validTypes = new ArrayList<NotificationType>();
		for(Object oType : initNotifications){
			if(oType instanceof NotificationType){
				validTypes.add((NotificationType)oType);
			}
			if(oType instanceof String){
				validTypes.add(Enum.valueOf(NotificationType.class, (String)oType));
			}
		}
		this.initNotifications = validTypes;
	}

	public List<NotificationListener> getListeners() {
		return listeners;
	}

	public void setListeners(List<NotificationListener> listeners) {
		this.listeners = listeners;
	}
	
	public void init(){
		NotificationFactory manager = NotificationManager.getInstance();
		
		for(NotificationListener listener : listeners){
			manager.register(listener);
		}
		
		if(initNotifications != null){
			// Appended on each init call, so PullAllOnlineUser is sent after the configured types.
			initNotifications.add(NotificationType.PullAllOnlineUser);
			// Sending is forced on for these messages and the previous setting is restored
			// afterwards, so they go out even when sending is otherwise disabled.
			boolean isSendEnabled = manager.isSendEnabled();
			manager.enableSend(true);
			for(NotificationType type : initNotifications){
				manager.send(type,null);
			}
			manager.enableSend(isSendEnabled);
		}
	}
}
