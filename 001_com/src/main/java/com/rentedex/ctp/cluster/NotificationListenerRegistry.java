/*
 * Registers a configured list of notification listeners and sends start-up notifications. init()
 * registers every listener, then sends each configured type plus PullAllOnlineUser with sending
 * forced on, and restores the earlier send setting afterwards.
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
 * 通知消息监听注册类
 *
 */
public class NotificationListenerRegistry {
    private List<NotificationListener> listeners;
    private List<NotificationType> initNotifications = new ArrayList<NotificationType>();
    private final static Log logger = CtpLogFactory.getLog(NotificationListenerRegistry.class);

    public List<NotificationType> getInitNotifications() {return initNotifications;}

    /**
     * Accepts elements that are NotificationType or String names; a String with no matching
     * constant makes valueOf throw IllegalArgumentException, and other element types are dropped.
     */
    public void setInitNotifications(List<NotificationType> initNotifications) {
        // 将String类型的变量转换为NotificationType类型
        List<NotificationType> l = new ArrayList<NotificationType>();

        for (Object oType : initNotifications) {
            if (oType instanceof NotificationType) {
                l.add((NotificationType) oType);
            }
            if (oType instanceof String) {
                l.add(NotificationType.valueOf((String) oType));
            }
        }
        // The stored list is a new ArrayList, so init() can append to it.
        this.initNotifications = l;
    }

    public List<NotificationListener> getListeners() {return listeners;}

    public void setListeners(List<NotificationListener> listeners) {this.listeners = listeners;}

    /**
     * 启动自注册监听器，并发送初始化通知
     */
    public void init() {
        NotificationFactory manager = NotificationManager.getInstance();
        // 注册自己的监听通知类
        for (NotificationListener l : this.listeners) {
            manager.register(l);
        }
        // 发送初始化通知，最后追加拉取所有在线用户的通知
        if (initNotifications != null) {
            // The type is appended to the stored list, so it is sent after all configured types.
            initNotifications.add(NotificationType.PullAllOnlineUser);
            boolean isSendEnabled = manager.isSendEnabled();
            manager.enableSend(true); // 激活通知
            for (NotificationType type : initNotifications) {
                // Each start-up notification is sent with a null payload.
                manager.send(type, null);
            }
            manager.enableSend(isSendEnabled);
        }
    }

}
