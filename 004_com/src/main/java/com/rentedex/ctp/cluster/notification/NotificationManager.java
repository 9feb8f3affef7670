/*
 * Implements the factory as one eager instance that, when clustering is on, sends notifications
 * through the cluster notification service and routes incoming messages to registered listeners. A
 * send passes four gates in order: the cluster switch, the send switch, a per-thread flag cleared
 * while a listener handles an incoming message, and an open notification transaction, which
 * diverts the notification into the thread's batch. Incoming batches are unpacked by a handler
 * registered in the constructor, and each entry is passed to the handler for its type's ordinal.
 */
package com.rentedex.ctp.cluster.notification;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.cluster.adapter.jgroups.CNotification;
import com.rentedex.ctp.cluster.adapter.jgroups.CNotificationServiceFactory;
import com.rentedex.ctp.cluster.adapter.jgroups.ICNotificationHandler;
import com.rentedex.ctp.cluster.adapter.jgroups.ICNotificationService;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotificationManager implements NotificationFactory {
    private static final Log LOG = LogFactory.getLog(NotificationManager.class);


    /**
     * enabled, clusterId, clusterIndex and localAddress are set only in the constructor, so
     * cluster configuration is read once, when this class loads.
     */
    private static final NotificationFactory INSTANCE = new NotificationManager();
    /**
     * Stays false unless configuration enables clustering; while false, send returns at once and
     * register only logs.
     */
    private boolean enabled = false;
    
    

    /**
     * Process-wide switch changed through enableSend, separate from the per-thread flag below.
     */
    private boolean sendEnabled = true;
    
    

    /**
     * Per-thread flag: null or true allows sending, and false blocks every send that is not
     * forced.
     */
    private static ThreadLocal<Boolean> enableEvents = new ThreadLocal<Boolean>();

    /**
     * Stays empty when clustering is off; it is stamped on outgoing messages and compared with
     * incoming ones.
     */
    private String clusterId = "";

    private String clusterIndex = "";

    private String localAddress = "";

    private NotificationManager() {	
        ClusterConfigBean clusterConfig = ClusterConfigBean.getInstance();	
        if (clusterConfig.isClusterEnabled()) {
            this.enabled = true;
            LOG.info("启用集群。");
            this.clusterId = clusterConfig.getClusterName();
            this.clusterIndex = clusterConfig.getClusterHostIndex();
            final ICNotificationService service = CNotificationServiceFactory
                    .getCNotificationService();
            this.localAddress = service.getLocalAddress();
            // Unpacks batch messages, whose content is expected to be the list from
            // BatchNotification. Each entry is rewrapped as a new CNotification built from the
            // batch message, carrying the entry's type ordinal and content. Entries whose type has
            // no handler are skipped without a log line.
            service.registerCNotificationHandler(
                    NotificationType.BatchNotification.ordinal(),
                    new ICNotificationHandler(){
                        @Override
                        public void handler(CNotification message) {                            
                            if (message == null) {
                                LOG.warn("message is null");
                                return;
                            }
                            final Object content = message.getContent();
                            if(content==null){
                                return;
                            }
                            if (content instanceof List) {
                                final List<Notification> nl = (List<Notification>) content;
                                for(Notification n:nl){
                                    NotificationType type=n.getType();
                                    int ordinal = type.ordinal();
                                    final ICNotificationHandler handler = service.getHandler(ordinal);
                                    if (handler != null) {
                                        final CNotification msg = new CNotification(
                                                message);
                                        msg.setType(ordinal);
                                        msg.setContent(n.getContent());
                                        LOG.debug(new StringBuilder(
                                                "处理复合通知的子通知：")
                                                .append(type)
                                                .toString());
                                        handler.handler(msg);
                                    }
                                }                                
                                return;
                            }
                            // Reached for non-null content that is not a List; the message is
                            // logged and dropped.
                            LOG.warn(new StringBuilder(
                                    "不可识别的复合通知数据。期待：BatchNotification；实际：")
                                    .append(content)
                                    .toString());                            
                        }
                        }
                        ); 
            
            // 延迟处理的通知放入待处理队列
            service.registerCNotificationHandler(-100,
                    new ICNotificationHandler(){@Override
                        public void handler(CNotification message) {
                            // Messages of type -100 are not handled here but parked in
                            // PendingNotificationQueue until its handle method drains them.
                            PendingNotificationQueue.getInstance().offer(message);
                        }});
        }
    }	


    public final static NotificationFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public void send(NotificationType type, Object content) {
            // Defaults force to false, so the per-thread suppression applies.
            send(type,content,false);
    }
    @Override
    public void send(NotificationType type, Object content,boolean force) {
                final Notification notification = new Notification();
                notification.setType(type);
                notification.setContent(content);
                send(notification,force);		
    }
    @Override
    public void send(Notification notification) {
        send(notification,false);
    }
    @Override
    public void send(Notification notification,boolean force) {
        if(!this.isEnabled()){
            return;
        }
        if(!this.isSendEnabled()){
        	LOG.debug("send notification disabled,ignore:"+notification);
        	return;
        }
        // 每个线程独立维护一个标志位状态，当前线程处理收到的集群通知时，拒绝发布通知。
        Boolean enable = enableEvents.get();
        // 未设置标志位时视为允许发送。
        enable = ((enable == null) ? true : enable);
        
        final NotificationType type = notification.getType();
        final Object content = notification.getContent();
        
        // Example: inside a listener callback the flag is false, so send(type, c) is dropped,
        // while send(type, c, true) still goes out or joins the batch.
        if (!force && !enable) {
            //当enable为false时，保证事件不外发，避免递归调用。
            LOG.debug("Ignore,current thread send notification disabled " + type);
            return;
        }
        // 如果存在事务，集群通知将需要等待事务提交之后发送，否则状态可能不一致。
        final NotificationTransactionManager transManager = NotificationTransactionManager.getInstance();
        // Inside a transaction the notification is only queued. commit clears the thread's batch
        // before calling send, so the batch itself passes this check and goes on the wire.
        if (transManager.hasTransaction()) {
            LOG.debug("add notification to batch:" + type);
            transManager.addNotification(type, content);
            return;
        }			
        try {
            final CNotification n = new CNotification();
            // The type travels as its ordinal, so every node must share the same NotificationType
            // order.
            n.setType(type.ordinal());
            n.setContent(content);
            n.setClusterId(this.clusterId);
            final ICNotificationService service = CNotificationServiceFactory.getCNotificationService();
            service.sendCNotification(n);
            if (NotificationType.BatchNotification == type) {
                LOG.debug("send notification:" + notification);
            }else{
                LOG.debug("send notification:" + type);
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so callers never see them.
            LOG.error(e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void register(NotificationType type,NotificationListener listener) {
        if(listener==null){
            return;
        }
        if(!this.isEnabled()){
            logRegister(type, listener,"register ignore:");
            return;
        }
            logRegister(type, listener,"register:");
            // Each listener is wrapped in a decorator and registered under its type's ordinal.
            CNotificationServiceFactory.getCNotificationService()
            .registerCNotificationHandler(
                    type.ordinal(),
                new NotificationHandlerDecorator(listener));
    }


    private void logRegister(NotificationType type,
            NotificationListener listener,String action) {
        // Listeners whose class is named AnnotationReflectListener are logged by their own
        // toString; all others are logged by simple class name.
        if("AnnotationReflectListener".equals(listener.getClass().getSimpleName())){
            LOG.debug(new StringBuilder(action)
            .append(type).append("(").append(type.ordinal()).append(")")
            .append("-")
            .append(listener)
            .toString());            
        }else{
            LOG.debug(new StringBuilder(action)
            .append(type).append("(").append(type.ordinal()).append(")")
            .append("-")
            .append(listener.getClass().getSimpleName())
            .toString());
        }
    }
    @Override
    public void register(NotificationListener listener) {
        // A null listener throws NullPointerException here, because getType runs before the null
        // check in the other overload.
        register(listener.getType(), listener);
    }

    /**
     * Adapts a NotificationListener to the service handler interface, adding the cluster-id filter
     * and the per-thread send suppression.
     */
    final class NotificationHandlerDecorator implements ICNotificationHandler {
        private final NotificationListener listener;

        @Override
        public String toString() {
            return new StringBuilder("NotificationHandlerDecorator [listener=")
                    .append(listener).append("]").toString();
        }

        public NotificationHandlerDecorator(
                NotificationListener handler) {
            super();
            this.listener = handler;
        }

        @Override
        public void handler(CNotification message) {
            if (message == null) {
                LOG.warn("message is null");
                return;
            }
            String myClusterId=NotificationManager.this.getClusterId();
            String senderClusterId=message.getClusterId();
            // Messages stamped with another cluster's id are dropped.
            if(!myClusterId.equals(senderClusterId)){
                LOG.debug(new StringBuilder("接收到其他集群的通知，忽略！")
                .append(senderClusterId)
                .toString()); 
                return;
            }

            // Clears the thread flag while the listener runs, so any sends it triggers are dropped
            // unless forced; this stops notify-handle-notify loops between nodes. The finally
            // block sets the flag to true even when the listener throws.
            enableEvents.set(false);
            try {
                listener.handle(message.getContent());
            } finally {
                enableEvents.set(true);
            }
        }

    };

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public String getClusterId() {
        return clusterId;
    }

    @Override
    public String getClusterIndex() {
        return clusterIndex;
    }


    @Override
    public String getLocalAddress() {
        return localAddress;
    }
    /**
     * Clears this thread's flag; afterwards send treats it as unset, which allows sending.
     */
    public static void removeThreadLocal(){
        enableEvents.remove();
    }


    @Override
    public void enableSend(boolean enable) {
    	// Applies to all threads at once, unlike the per-thread flag; while it is off, sends are
    	// logged at debug level and dropped.
    	this.sendEnabled=enable;
    }


    @Override
    public boolean isSendEnabled() {
    	return this.sendEnabled;
    }    
}
