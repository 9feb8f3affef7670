/*
 * NotificationManager that publishes through Redis. Sending follows a per-thread switch that
 * handlers turn off while they run. While a notification transaction is open, notifications go
 * into it, except ProductInfo; otherwise they are handed to RedisHandler.pubNotification. Listener
 * registration is forwarded to RedisHandler. A BatchNotification listener registered in the
 * constructor takes a received batch apart and dispatches each contained notification through
 * RedisHandler.handleNotify.
 */
package com.rentedex.ctp.common.cache.redis;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.cluster.notification.Notification;
import com.rentedex.ctp.cluster.notification.NotificationListener;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationTransactionManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.List;

import org.apache.commons.logging.Log;

public class RedisNotificationManager extends NotificationManager {

    private static final Log logger = CtpLogFactory.getLog(RedisNotificationManager.class);

    /**
     * Per thread, so turning sending off inside one thread's handler leaves other threads free to
     * send.
     */
    private ThreadLocal<Boolean> canSend = new ThreadLocal<Boolean>();

    public RedisNotificationManager() {
        initNotificationHandlers();
    }

    @Override
    public boolean isEnabled() {
        // Always reports enabled, whatever the configuration.
        return true;
    }

    private void initNotificationHandlers() {
        this.register(NotificationType.BatchNotification, new NotificationListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void handle(Object o) {
                // Null content is ignored. Content that is not a List is logged as unrecognised
                // batch data and dropped. Each list element is handled as a Notification.
                if (o == null) {
                    return;
                }
                if (o instanceof List) {
                    List<Notification> nl = (List<Notification>) o;
                    for (Notification n : nl) {
                        RedisHandler.handleNotify(n);
                    }
                }
                else {
                    RedisNotificationManager.logger.warn("不可识别的复合通知数据。期待：BatchNotification；实际：" + o);
                }
            }

            @Override
            public NotificationType getType() {
                return NotificationType.BatchNotification;
            }
        });
    }

    @Override
    public void send(NotificationType type, Object content) {
        // Unforced, so it is skipped while sending is turned off on this thread.
        this.send(type, content, false);
    }

    /**
     * 发送通知
     *
     * @param type    通知类型
     * @param content 通知内容
     * @param force   是否强制发送
     */
    @Override
    public void send(NotificationType type, Object content, boolean force) {
        // Wraps type and content in a new Notification, so that every overload ends in
        // send(Notification, boolean).
        Notification notification = new Notification();
        notification.setType(type);
        notification.setContent(content);
        send(notification, force);
    }

    @Override
    public void send(Notification notification) {
        send(notification, false);
    }

    @Override
    public void send(Notification notification, boolean force) {
        // Checked before batching, so while sending is disabled on this thread (a received
        // notification's handler) a notification is neither published nor added to the
        // transaction, unless it is forced, as a handler's answer is.
        if (!force && !isSendEnabled()) {
            return;
        }
        NotificationTransactionManager transManager = NotificationTransactionManager.getInstance();
        // ProductInfo skips the open transaction and is published immediately.
        if (transManager.hasTransaction() && !NotificationType.ProductInfo.equals(notification.getType())) {
            logger.debug("add notification to batch:" + notification.getType().name());
            transManager.addNotification(notification.getType(), notification.getContent());
            return;
        }
        RedisHandler.pubNotification(notification);
    }

    @Override
    public void register(NotificationType type, NotificationListener listener) {
        if (listener == null) {
            return;
        }
        // Listeners are held by RedisHandler, not by this manager; a null listener is ignored.
        RedisHandler.register(type, listener);
    }

    @Override
    public void register(NotificationListener listener) {
        // The listener's own getType() decides which type it is registered under.
        this.register(listener.getType(), listener);
    }

    @Override
    public String getLocalAddress() {
        return ClusterConfigBean.getInstance().getLocalhost();
    }

    @Override
    public void enableSend(boolean enable) {
        this.canSend.set(enable);
    }

    @Override
    public boolean isSendEnabled() {
        // An unset value counts as enabled. A thread that never called enableSend gets true; after
        // enableSend(false) it gets false until enableSend(true).
        return this.canSend.get() == null ? true : this.canSend.get();
    }
}
