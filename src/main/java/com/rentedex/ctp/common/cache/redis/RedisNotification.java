/*
 * Notification that also records the sending endpoint's id as its source. The copying constructor
 * takes the type and content and sets the given id.
 */
package com.rentedex.ctp.common.cache.redis;

import com.rentedex.ctp.cluster.notification.Notification;

public class RedisNotification extends Notification {
    private String source;

    public RedisNotification() {
    }

    public RedisNotification(Notification notification, String endpointId) {
        this.setType(notification.getType());
        this.setContent(notification.getContent());
        this.setSource(endpointId);
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
