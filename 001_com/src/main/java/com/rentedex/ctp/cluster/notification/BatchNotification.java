/*
 * A notification holding an ordered list of child notifications, so that they travel as one
 * message. The constructor fixes its type to BatchNotification, and both setType and setContent
 * throw, so the children can change only through add and clear. getContent exposes the children as
 * a read-only view, which the receiving batch handler in NotificationManager unpacks into per-type
 * messages.
 */
package com.rentedex.ctp.cluster.notification;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 将多个Notification合并为一个批量的Notification
 */
public class BatchNotification extends Notification implements Iterable<Notification> {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 7266982790025795235L;
    
    // 消息集合的数据结构设置为线性链表
    private List<Notification> notifications;
    
    @Override
    public String toString() {
        StringBuilder types = new StringBuilder();
        // Only the child types are printed; for example, two children of types A and B give "A B
        // ".
        for (Notification notification : notifications) {
            types.append(notification.getType()).append(" ");
        }
        return "BatchNotification [notifications=" + types + "]";
    }

    /**
     * 返回只读的消息队列
     */
    @Override
    public Object getContent() {
        // The view wraps the live list, so it reflects later add and clear calls.
        return Collections.unmodifiableList(notifications);
    }
    
    /**
     * 将BatchNotification对象的内容固定为Notification队列
     * 不可设置
     */
    @Override
    public void setContent(Object content) {
        throw new UnsupportedOperationException("内容为Notification队列，不允许设置。");    
    }
    
    public BatchNotification() {
        // The inherited field is assigned directly because the overridden setType throws.
        type = NotificationType.BatchNotification;
        notifications = new LinkedList<Notification>();
    }
    
    /**
     * 将BatchNotification对象的类型固定
     * 不可设置
     */
    @Override
    public void setType(NotificationType type) {
        throw new UnsupportedOperationException("类型固定为BatchNotification，不允许设置。");    
    }
    
    public void add(NotificationType type, Object content) {
        // Each call wraps the type and content in a new child Notification; duplicates and null
        // content are accepted.
        notifications.add(new Notification(type, content));
    }
    
    public void clear() {
        notifications.clear();
    }
    
    @Override
    public Iterator<Notification> iterator() {
        return notifications.iterator();
    }
    
    public int size() {
        return notifications.size();
    }
}
