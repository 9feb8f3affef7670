/*
 * Collects several notifications into one notification whose type is fixed to BatchNotification,
 * so a whole batch travels through the cluster as a single message. The receiving side unpacks the
 * list and handles each entry by its own type. The content is the list itself, exposed read-only,
 * and both setType and setContent throw instead of changing it.
 */
package com.rentedex.ctp.cluster.notification;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

// 集群环境下，每个通知会形成一个消息在集群内部发布。
// 在某些场景下（如：事务提交时），会形成一批通知，为减少集群内部消息传递数量，集群系统处理这种情形时，应该将其打包（BatchNotification）发布。
// 接收方收到此类通知时，应该进行解包并单独处理每一条通知。
// 此为批处理通知对象。
public class BatchNotification extends Notification implements Iterable<Notification> {

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Notification notification : this.notifications) {
            sb.append(notification.getType()).append(" ");
        }
        return new StringBuilder("BatchNotification [notifications=")
                .append(sb).append("]")
                .toString();
    }

    @Override
    public Object getContent() {
        // Returns an unmodifiable view rather than a copy, so later add or clear calls on this
        // batch show through it.
        return Collections.unmodifiableList(this.notifications);
    }

    @Override
    public void setContent(Object content) {
        throw new UnsupportedOperationException("内容为Notification队列，不允许设置。");
    }

    private static final long serialVersionUID = 7266982790025795235L;

    private List<Notification> notifications;

    public BatchNotification() {
    	// The type is assigned directly because the overriding setType throws.
    	this.type=NotificationType.BatchNotification;
        this.notifications = new LinkedList<>();
    }
    @Override
    public void setType(NotificationType type) {
        throw new UnsupportedOperationException("类型固定为BatchNotification，不允许设置。");
    }
    public void add(NotificationType type, Object content) {
        this.notifications.add(new Notification(type, content));
    }
    public void clear(){
        this.notifications.clear();
    }
    @Override
    public Iterator<Notification> iterator() {
        return this.notifications.iterator();
    }
    public int size(){
        return this.notifications.size();
    }
}
