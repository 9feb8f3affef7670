/*
 * Registers a configured list of notification listeners with the NotificationManager singleton,
 * then sends a list of start-up notifications; setListeners must be called before init.
 */
package com.rentedex.ctp.cluster;

import com.rentedex.ctp.cluster.notification.NotificationFactory;
import com.rentedex.ctp.cluster.notification.NotificationListener;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * 系统集群通信监听器注册表注册。
 * @deprecated 
 *
 */
@Deprecated
public class NotificationListenerRegistry {
	
	private List<NotificationListener> listeners;
	private List<NotificationType> initNotifications = new ArrayList<NotificationType>();
	private static final Log logger = CtpLogFactory.getLog(NotificationListenerRegistry.class);
	
	public List<NotificationType> getInitNotifications() {
		return initNotifications;
	}
	/**
	 * Accepts NotificationType values or their names; an unknown name makes valueOf throw
	 * IllegalArgumentException, and elements of any other type are dropped.
	 */
	public void setInitNotifications(List<NotificationType> initNotifications) {
		List<NotificationType> l = new ArrayList<NotificationType>();
		for(Object oType : initNotifications){
			if(oType instanceof NotificationType){
				l.add((NotificationType)oType);
			}
			if(oType instanceof String){
				l.add(NotificationType.valueOf((String)oType));
			}
		}
		this.initNotifications = l;
	}
	public List<NotificationListener> getListeners() {
		return listeners;
	}
	public void setListeners(List<NotificationListener> listeners) {
		this.listeners = listeners;
	}
	/**
	 * A null listeners list makes the loop throw NullPointerException. Each call appends another
	 * PullAllOnlineUser, so calling init twice sends it twice.
	 */
	public void init(){
		NotificationFactory manager = NotificationManager.getInstance();
		for(NotificationListener l : listeners){
			manager.register(l);
		}
		if(initNotifications != null){
			//初始化时，添加拉取在线用户信息。
			this.initNotifications.add(NotificationType.PullAllOnlineUser);
			//临时开启发送，发送完成后恢复原来的状态
			boolean isSendEnabled = manager.isSendEnabled();
			manager.enableSend(true);
			for(NotificationType type : initNotifications){
				// Each type is sent with a null payload while sending is forced on; the earlier
				// send setting is restored after the loop.
				manager.send(type, null);
			}			
			manager.enableSend(isSendEnabled);
		}
	}

}
