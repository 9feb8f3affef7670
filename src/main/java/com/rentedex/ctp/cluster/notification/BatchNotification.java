/*
 * Holds an ordered list of child notifications that travels as a single BatchNotification message.
 * NotificationManager's composite handler unpacks the list and dispatches each child by its own
 * type. Both setters throw, so children can only be added through add and removed through clear.
 */
package com.rentedex.ctp.cluster.notification;

import com.rentedex.ctp.common.CTPLinkedList;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 *
 * 集群通知中，有一些事务操作，比如更新机构的，通知要用复合的。
 *
 */
public class BatchNotification extends Notification implements Iterable<Notification> {

    private List<Notification> notifications;
	private static final long serialVersionUID = 7266982790025795235L;

    public String toString(){
        StringBuilder types = new StringBuilder();
        for(Notification n : notifications){
            types.append(n.getType()).append(" ");
        }
        return "BatchNotification [notifications="+types+"]";
    }
    @Override
    public Object getContent() {
        // Receivers get a read-only view of the list, while add and clear still change the
        // underlying list.
        return Collections.unmodifiableList(notifications);
    }
    @Override
    public void setContent(Object content) {
        throw new UnsupportedOperationException("内容为Notification队列，不允许设置。");
    }
    public BatchNotification(){
        // Assigns the protected field directly, because the overridden setType always throws.
        this.type = NotificationType.BatchNotification;
        notifications = new CTPLinkedList<Notification>();
    }
    public void setType(NotificationType type) {
        throw new UnsupportedOperationException("类型固定为BatchNotification，不允许设置。");
    }
    public void add(NotificationType type,Object content){
        // Each child gets the two-argument constructor and therefore scope OTHER.
        notifications.add(new Notification(type,content));
    }
    public void clear(){
        notifications.clear();
    }
    @Override
    public Iterator<Notification> iterator() {
        return notifications.iterator();
    }

    public int size(){
        return notifications.size();
    }
}
