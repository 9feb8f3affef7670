/*
 * Gives each thread an optional notification transaction held in a thread-local BatchNotification.
 * beginTransaction creates the batch, and NotificationManager.send appends to it while it exists.
 * commit removes the batch and sends it as one notification, and rollback discards it. A second
 * begin call reuses the open batch, so the first commit ends it.
 */
package com.rentedex.ctp.cluster.notification;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotificationTransactionManager {
    private static final Log LOG = LogFactory.getLog(NotificationTransactionManager.class);
    private static final NotificationTransactionManager INSTANCE = new NotificationTransactionManager();
    private NotificationTransactionManager(){}
    public final static NotificationTransactionManager getInstance() {
        return INSTANCE;
    }
    private static ThreadLocal<BatchNotification> queue = new ThreadLocal<BatchNotification>();

    public boolean hasTransaction() {
        if(queue.get()!=null){
            return true;
        }else{
            return false;
        }
    }

    void addNotification(NotificationType type, Object content) {
        BatchNotification notification = queue.get();
        if(notification==null){
            LOG.warn(new StringBuilder("当前线程不存在集群通知事务，忽略add操作。")
            .append(type)
            .toString());
            return;
        }
        notification.add(type, content);
    }

    public void beginTransaction() {
        if(!hasTransaction()){
            queue.set(new BatchNotification());
        }
    }

    public void commit() {
        if(!hasTransaction()){
            return;
        }
        BatchNotification notification = queue.get();
        // Cleared before sending so that send sees no transaction and puts the batch on the wire
        // instead of adding it back into itself.
        queue.set(null);
        if(notification==null){
            return;
        }        
        int size=notification.size();
        // An empty transaction sends nothing.
        if(size==0){
            return;
        }
        LOG.debug("commit batch notification:"+size);
        NotificationManager.getInstance().send(notification);
    }

    public void rollback() {
        queue.set(null);	
    }
    
    
    
    /**
     * Commits any open batch before removing the thread-local, so pending notifications are sent
     * rather than lost.
     */
    public void removeThreadLocal(){
        if(hasTransaction()){
            LOG.error("存在未提交的通知事务，强制提交。事务提交逻辑存在缺陷，请检查代码。");
            commit();          
        }
        queue.remove();
    }

}
