/*
 * Receives the content of incoming notifications whose type is the one returned by getType.
 */
package com.rentedex.ctp.cluster.notification;

public interface NotificationListener {
   public void handle(Object content);
   public NotificationType getType();
}
