/*
 * Sends cluster notifications through the JGroups-backed notification service and delivers
 * received ones to registered listeners. getInstance builds one shared factory:
 * RedisNotificationManager when Redis is enabled, this class otherwise. In cluster mode without
 * Geode, the constructor registers two handlers. One unpacks batch notifications; the other parks
 * messages of type -100 in PendingNotificationQueue. send runs each notification past several
 * switches (cluster enabled, global send switch, per-thread flag, open notification transaction)
 * and then puts it on the wire with its type ordinal and cluster id. register wraps each listener
 * in NotificationHandlerDecorator, which drops other clusters' messages and blocks sending on the
 * handling thread while the listener runs.
 */
package com.rentedex.ctp.cluster.notification;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.cluster.adapter.jgroups.CNotification;
import com.rentedex.ctp.cluster.adapter.jgroups.CNotificationServiceFactory;
import com.rentedex.ctp.cluster.adapter.jgroups.ICNotificationHandler;
import com.rentedex.ctp.cluster.adapter.jgroups.ICNotificationService;
import com.rentedex.ctp.common.cache.redis.RedisNotificationManager;
import com.rentedex.ctp.component.cache.redis.RedisHandler;
import com.rentedex.ctp.util.Strings;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jgroups.JChannel;

public class NotificationManager implements NotificationFactory{

    private static final Log LOG = LogFactory.getLog(NotificationManager.class);
    /**
     * 单实例
     */
    private static NotificationFactory instance;

    public int hashCode(){
    	return super.hashCode();
    }

    /**
     * 是否启用集群通知功能，单机模式下不会启用
     */
    private boolean enabled = false;

    /**
     * 是否允许发送消息，默认是true，如果为false，任何消息都不会发送。
     */
    private boolean sendEnabled = true;

    /**
     * Per-thread send flag, where null counts as enabled. NotificationHandlerDecorator sets it to
     * false while a listener runs, so any send made from inside a listener is dropped unless it
     * passes force=true. removeThreadLocal clears it for threads that are reused.
     */
    private static ThreadLocal<Boolean> enableEvents = new ThreadLocal<Boolean>();

    /**
     * Stays "" when the cluster is disabled or Geode is enabled. Otherwise it holds the cluster
     * name that every outgoing CNotification carries and that the decorator compares against on
     * receipt.
     */
    private String clusterId = "";
    private String clusterIndex = "";
    private String localAddress = "";

    /**
     * Protected so that callers go through getInstance. With clustering off, enabled stays false,
     * and both send and register then do nothing beyond logging.
     */
    protected NotificationManager(){
    	ClusterConfigBean clusterConfig = ClusterConfigBean.getInstance();
        if(clusterConfig.isClusterEnabled()){
            //启用集群模式并创建通知服务
        	this.enabled = true;
            // In Geode mode enabled is true, but no handlers are registered and clusterId stays
            // "". Only incoming messages stamped with an equal id pass the decorator.
            if (clusterConfig.isGeodeEnabled()) {
                return;
            }
            LOG.info("启用集群（非Geode）。");
            this.clusterId = clusterConfig.getClusterName();
            this.clusterIndex = clusterConfig.getClusterHostIndex();
            final ICNotificationService service = CNotificationServiceFactory.getCNotificationService();
            // Captured once here. getLocalAddress asks the service again if this is still empty.
            localAddress = service.getLocalAddress();
            // Composite handler. Each child Notification in the list is re-dispatched to the
            // handler registered for its own ordinal. For example, a batch holding an
            // OrganizationAddEntity (ordinal 13) child calls the handler for 13 with that child's
            // content. Children whose ordinal has no handler are skipped without a log line.
            service.registerCNotificationHandler(NotificationType.BatchNotification.ordinal(), new ICNotificationHandler() {
                @Override
                public void handler(CNotification message) {
                    if(message==null){
                        LOG.warn("message is null");
                        return;
                    }
                    Object content = message.getContent();
                    if(content == null){
                        return;
                    }
                    if(content instanceof List){
                        @SuppressWarnings("unchecked")
                        List<Notification> nl = (List<Notification>)content;
                        for(Notification n:nl){
                            NotificationType type = n.getType();
                            int ordinal = type.ordinal();
                            ICNotificationHandler handler = service.getHandler(ordinal);
                            if(handler!=null){
                                // Built from the incoming envelope, then given the child's ordinal
                                // and content. The child therefore travels through the same
                                // handler path that a standalone message would.
                                CNotification msg = new CNotification(message);
                                msg.setType(ordinal);
                                msg.setContent(n.getContent());
                                LOG.debug("处理复合通知的子通知："+type);
                                handler.handler(msg);
                            }
                        }
                    }else{
                        LOG.warn("不可识别的复合通知数据。期待：BatchNotification；实际："+content);
                    }
                }
            });
            // Type -100 cannot clash with a NotificationType ordinal, which is never negative.
            // Messages of this type are only queued here; they are processed when
            // PendingNotificationQueue.handle runs.
            service.registerCNotificationHandler(-100,new ICNotificationHandler() {

				@Override
				public void handler(CNotification notification) {
					PendingNotificationQueue.getInstance().offer(notification);
				}
			});
        }
    }
    /**
     * The lock is on NotificationFactory.class, so concurrent first calls create a single
     * instance. The Redis check happens only on that first call; later changes to the Redis
     * setting do not swap the implementation.
     */
    public final static NotificationFactory getInstance(){
        synchronized(NotificationFactory.class){
            if (instance == null){
                if(RedisHandler.isRedisEnabled()){
                    instance = new RedisNotificationManager();
                }else{
                    instance = new NotificationManager();
                }
            }
        }
        return instance;
    }
    /**
     * 根据配置，将通知公告发送出去
     */
    public void send(NotificationType type, Object content){
        send(type, content,false);
    }
    /**
     * 根据配置，将通知公告发送出去
     */
    public void send(NotificationType type, Object content,boolean force){
        Notification notification = new Notification();
        notification.setType(type);
        notification.setContent(content);
        send(notification, force);
    }

    public void send(Notification notification) {
        send(notification,false);
    }
    /**
     *
     * @param force 是否强行发送，即忽略当前线程禁止发送的设置。
     */
    public void send(Notification notification,boolean force) {
        if(!isEnabled()){
            return;
        }
        if( !isSendEnabled() ){
        	if(LOG.isDebugEnabled()){
        		LOG.debug("send notification disabled,ignore:"+notification);
        	}
        	return;
        }
        Boolean enable = enableEvents.get();
        enable = enable==null?true:enable.booleanValue();
        NotificationType type = notification.getType();
        if(NotificationType.BatchNotification==type){
            // An empty batch is dropped even when force is true, because this check comes before
            // the per-thread flag check.
            BatchNotification bn = (BatchNotification)notification;
            if(bn.size()==0){
                return;
            }
        }
        Object content = notification.getContent();
        if(!force){
            if(!enable){
                if(LOG.isDebugEnabled()){
                  LOG.debug("Ignore,current thread send notification disabled " +type);
                }
                return;
            }
        }
        NotificationTransactionManager transManager = NotificationTransactionManager.getInstance();
        // While a notification transaction is open, every type except ProductInfo is buffered in
        // the transaction manager rather than sent. Force does not bypass this.
        if(transManager.hasTransaction() && !NotificationType.ProductInfo.equals(type)){
            if(LOG.isDebugEnabled()){
                LOG.debug("add notification to batch:"+type);
            }
            transManager.addNotification(type,content);
            return;
        }
        try{
            CNotification n = new CNotification();
            // Receivers look up handlers by this ordinal, so every node needs the same
            // NotificationType order.
            n.setType(type.ordinal());
            n.setContent(content);
            // Receiving decorators ignore the message unless this id equals their own clusterId.
            n.setClusterId(clusterId);
            if(LOG.isDebugEnabled()){
            	LOG.debug("send notification:"+n);
            }
            CNotificationServiceFactory.getCNotificationService().sendCNotification(n);
            // Reached only if the send did not throw. Failures are logged and never propagate to
            // the caller.
            statistics(notification);
        }catch(Exception e){
            LOG.error(e.getLocalizedMessage(),e);
        }
    }
    /**
     * Does nothing unless debug logging is on. For a batch it logs each child's type and content
     * instead of the batch itself.
     */
    private void statistics(Notification notification) {
        if(LOG.isDebugEnabled()){
            NotificationType type = notification.getType();
            if(NotificationType.BatchNotification==type){
                LOG.debug("send notification: batch");
                BatchNotification bn = (BatchNotification)notification;
                for(Notification nn:bn){
                    LOG.debug("send notification:"+nn);
                }
            }else{
                LOG.debug("send notification:"+type);
            }
        }
    }
    /**
     * 注册监听
     */
    public void register(NotificationType type, NotificationListener listener){
    	if(listener == null){
    		return;
    	}
        if(!isEnabled()){
        	logRegister(type, listener,"register ignore:");
            return;
        }
        logRegister(type, listener,"register:");
        CNotificationServiceFactory.getCNotificationService().registerCNotificationHandler(type.ordinal(),new NotificationHandlerDecorator(listener));
    }
    private void logRegister(NotificationType type, NotificationListener listener,String action) {
        if(!LOG.isDebugEnabled()){
            return;
        }
        // Listeners of this class are logged through toString, presumably because their simple
        // class name alone would not tell them apart. Other listeners are logged by class name
        // only.
        if("AnnotationReflectListener".equals(listener.getClass().getSimpleName())){
            LOG.debug(action+type+"("+type.ordinal()+")-"+listener);
        }else{
            LOG.debug(action+type+"("+type.ordinal()+")-"+listener.getClass().getSimpleName());
        }
    }
    public void register(NotificationListener listener){
        // The listener's own getType decides which ordinal it is registered under.
        register(listener.getType(), listener);
    }
    /**
     * 消息处理装饰，忽略其他集群的通知，并在处理期间禁止当前线程发送通知。
     *
     */
    final class NotificationHandlerDecorator implements ICNotificationHandler{
        private final NotificationListener listener;
        public String toString(){
            return "NotificationHandlerDecorator [listener="+listener+"]";
        }
        public NotificationHandlerDecorator(NotificationListener handler) {
            this.listener = handler;
        }
        @Override
        public void handler(CNotification message) {
            if(message==null){
                LOG.warn("message is null");
                return;
            }
            String myClusterId = getClusterId();
            String senderClusterId = message.getClusterId();
            // A null sender id also counts as foreign and is ignored. For example, a local ""
            // against a sender's "A" is dropped.
            if(!myClusterId.equals(senderClusterId)){
            	if(LOG.isDebugEnabled()){
            		LOG.debug("接收到其他集群的通知，忽略！"+senderClusterId);
            	}
            	return;
            }
            try{
                // Turned off before the listener runs, so notifications the listener sends are not
                // re-broadcast. The finally block sets true rather than removing the value, which
                // has the same effect in send.
                enableEvents.set(false);
                listener.handle(message.getContent());
            }catch(Throwable t){
                LOG.error("处理集群通知出错",t);
                return;
            }finally{
            	enableEvents.set(true);
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /* (non-Javadoc)
     * @see com.rentedex.ctp.cluster.notification.NotificationFactory#getClusterId()
     */
    @Override
    public String getClusterId() {
        return this.clusterId;
    }

    @Override
    public String getClusterIndex() {
        return this.clusterIndex;
    }
    @Override
    public String getLocalAddress() {
        // Retries the service lookup while the address is empty, for example when the constructor
        // ran before the channel had an address.
        if(Strings.isEmpty(localAddress)){
        	localAddress = CNotificationServiceFactory.getCNotificationService().getLocalAddress();
        }
        return localAddress;
    }

    /**
     * 移除threadlocal变量
     */
    public static void removeThreadLocal(){
        // Removes the per-thread flag so that reused pooled threads do not carry a stale value.
        enableEvents.remove();
    }

    /* (non-Javadoc)
     * @see com.rentedex.ctp.cluster.notification.NotificationFactory#enableSend(boolean)
     */
    @Override
    public void enableSend(boolean enable) {
        // Global switch shared by all threads, unlike enableEvents. When false, send drops
        // everything, even with force.
        sendEnabled = enable;
    }

    /* (non-Javadoc)
     * @see com.rentedex.ctp.cluster.notification.NotificationFactory#isSendEnabled()
     */
    @Override
    public boolean isSendEnabled() {
        return sendEnabled;
    }

	@Override
	public void stop() {
		// Closes the JGroups channel if the service has one. Sends made afterwards go through the
		// closed channel.
		JChannel channel = CNotificationServiceFactory.getCNotificationService().getChannel();
		if(channel != null){
			channel.close();
		}
	}
}
