/*
 * Defines the cluster notification entry points. Callers send by notification object or by type
 * and content, with a force flag that overrides per-thread suppression. They also register
 * listeners per type and read the cluster identity.
 */
package com.rentedex.ctp.cluster.notification;

public interface NotificationFactory {
     void enableSend(boolean enable);
     boolean isSendEnabled();
     void send(Notification notification);
     void send(Notification notification,boolean force);
     void send(NotificationType type, Object content);
     void send(NotificationType type,Object content,boolean force);
     void register(NotificationType type,NotificationListener listener);
     void register(NotificationListener listener);
     boolean isEnabled();
     String getClusterId();
     String getClusterIndex();
     String getLocalAddress();
}
