/*
 * The default cluster notification facade over the JGroups notification service. getInstance
 * chooses one process-wide implementation on its first call: the Redis-based manager first, then
 * the Geode-based one, then this class. Every send overload funnels into send(Notification,
 * boolean), which filters on the enabled flags, empty batches and a per-thread switch. It then
 * either defers to the current notification transaction or wraps the type ordinal and content in a
 * CNotification stamped with the cluster id. Incoming messages reach listeners through
 * NotificationHandlerDecorator, which drops other clusters' messages and disables sending on the
 * handling thread while the listener runs.
 */
package com.rentedex.ctp.cluster.notification;

import com.rentedex.ctp.cluster.ClusterConfigBean;
import com.rentedex.ctp.cluster.adapter.jgroups.CNotification;
import com.rentedex.ctp.cluster.adapter.jgroups.CNotificationServiceFactory;
import com.rentedex.ctp.cluster.adapter.jgroups.ICNotificationHandler;
import com.rentedex.ctp.cluster.adapter.jgroups.ICNotificationService;
import com.rentedex.ctp.common.cache.geode.GeodeNotificationManager;
import com.rentedex.ctp.common.cache.geode.GeodeService;
import com.rentedex.ctp.common.cache.redis.RedisHandler;
import com.rentedex.ctp.common.cache.redis.RedisNotificationManager;
import com.rentedex.ctp.util.Strings;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jgroups.JChannel;

/**
 * 集群通知中心门面模式实现
 * 
 */
public class NotificationManager implements NotificationFactory {

    /**
     * 日志记录器
     */
    private static final Log LOG = LogFactory.getLog(NotificationManager.class);

    /**
     * 通过工厂初始化本类，其他类通过本类的接口访问集群发送
     */
    private static NotificationFactory INSTANCE;

    /**
     * 是否启用集群通知。
     * 集群配置没有启用时，不需要发送集群通知
     */
    private boolean enabled = false;

    /**
     * 设置全局集群通知发送开关
     * 此标记此情况下使用：
     * 1) 导入数据：不发送业务数据同步消息
     */
    private boolean sendEnabled = true;
    
    /**
     * 当前线程内是否发送通知，默认为发送
     */
    private static ThreadLocal<Boolean> enableEvents = new ThreadLocal<Boolean>();

    /**
     * 集群ID，如Group1。
     * 集群部署时与集群配置的集群名一致。
     */
    private String clusterId = "";

    /**
     * 集群编号，如 1。主要用于区别区域，显示使用。开发判断请使用集群ID
     * 集群部署时取自集群配置的本机节点编号。
     */
    private String clusterIndex = "";

    /**
     * 当前服务器的集群地址
     */
    private String localAddress = "";

    /**
     * 启用集群（非Geode）时，初始化集群ID、编号、地址，并注册批量通知和未注册通知的处理器
     */
    protected NotificationManager() {

        // When clustering is off, every field keeps its default, so isEnabled is false and both
        // send and register do nothing.
        ClusterConfigBean clusterConfig = ClusterConfigBean.getInstance();
        if (clusterConfig.isClusterEnabled()) {

            this.enabled = true;

            //Geode集群在GeodeNotificationManager中初始化
            if (clusterConfig.isGeodeEnabled()) {
                // Geode mode still marks this instance enabled, but leaves the id, index and
                // address empty and registers no handlers.
                return;
            }

            LOG.info("启用集群（非Geode）。");

            this.clusterId = clusterConfig.getClusterName();
            this.clusterIndex = clusterConfig.getClusterHostIndex();

            final ICNotificationService service = CNotificationServiceFactory.getCNotificationService();
            // The address is cached here, and getLocalAddress fetches it again while the cached
            // value is empty.
            this.localAddress = service.getLocalAddress();

            /**
             * 批量集群通知Handler
             */
            service.registerCNotificationHandler(NotificationType.BatchNotification.ordinal(), new ICNotificationHandler() {
                @Override
                public void handler(CNotification message) {
                    if (message == null) {
                        LOG.warn("message is null");
                        return;
                    }
                    Object content = message.getContent();
                    if (content == null) {
                        return;
                    }
                    // The content arrives as the read-only list from BatchNotification.getContent,
                    // and each child is dispatched again by its type ordinal.
                    if (content instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<Notification> nl = (List<Notification>) content;
                        for (Notification n : nl) {
                            NotificationType type = n.getType();
                            int ordinal = type.ordinal();
                            // getHandler falls back to the -100 handler, so children of
                            // unregistered types go to the pending queue rather than being
                            // skipped.
                            ICNotificationHandler handler = service.getHandler(ordinal);
                            if (handler != null) {
                                // Each child becomes a copy of the outer message with the child's
                                // type and content swapped in. Keeping the outer cluster id means
                                // NotificationHandlerDecorator's cluster check still applies to
                                // every child.
                                CNotification msg = new CNotification(message);
                                msg.setType(ordinal);
                                msg.setContent(n.getContent());
                                LOG.debug("处理复合通知的子通知：" + type);
                                handler.handler(msg);
                            }
                        }
                    } else {
                        LOG.warn("不可识别的复合通知数据。期待：BatchNotification；实际：" + content);
                    }
                }
            });

            //未注册类型的通知（-100）放入待处理队列
            service.registerCNotificationHandler(-100, new ICNotificationHandler() {
                @Override
                public void handler(CNotification message) {
                    PendingNotificationQueue.getInstance().offer(message);
                }
            });
        }
    }

    /**
     * 获取集群静态方法
     */
    public static final NotificationFactory getInstance() {
        // Locking on the interface class makes concurrent first calls create a single instance;
        // later calls still take the lock.
        synchronized (NotificationFactory.class) {
            if (INSTANCE == null) {
                // Once an implementation is chosen it is fixed for the process, so Redis or Geode
                // settings that change afterwards have no effect here.
                if(RedisHandler.isRedisEnabled()){
                    INSTANCE = new RedisNotificationManager();
                }else if (ClusterConfigBean.getInstance().isGeodeEnabled()) {
                    INSTANCE = new GeodeNotificationManager(GeodeService.getEventRegion());
                } else {
                    INSTANCE = new NotificationManager();
                }
            }
        }
        return INSTANCE;
    }

    //************************************************************
    // send
    // **********************************************************

    /**
     * 发送普通集群通知
     *
     * @param type
     * @param content
     */
    @Override
    public void send(NotificationType type, Object content) {
        // Both shorthand overloads pass forceSend=false, so they respect the per-thread disable
        // switch.
        this.send(type, content, false);
    }

    /**
     * 构建一个notification。用于发送集群通知。
     *
     * @param type
     * @param content
     * @param forceSend
     */
    @Override
    public void send(NotificationType type, Object content, boolean forceSend) {
        // The type and content are wrapped in a plain Notification so that this path goes through
        // the same checks as the others.
        Notification notification = new Notification();
        notification.setType(type);
        notification.setContent(content);
        this.send(notification, forceSend);
    }

    /**
     * 发送集群通知（实现事务批量消息处理）
     *
     * @param notification
     */
    @Override
    public void send(Notification notification) {
        this.send(notification, false);
    }

    /**
     * 发送集群通知（增加一些业务判断逻辑）
     *
     * [1] 是否全局启用集群及全局发送开关
     *
     * [2] 空的批量通知不发送
     *
     * [3] 当前线程禁用发送时，只有强制发送才继续
     *
     * [4] 当前存在事务时（ProductInfo除外），通知加入事务批量，由事务统一发送；
     * 否则立即发送
     * @param notification 消息
     * @param forceSend 是否忽略当前线程的禁用标记
     */
    @Override
    public void send(Notification notification, boolean forceSend) {

        if (!this.isEnabled()) {
            return;
        }
        
        if (!isSendEnabled()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("send notification disabled,ignore:" + notification);
            }
            return;
        }
        
        //当前线程是否允许发送通知
        Boolean enable = enableEvents.get();
        // An unset ThreadLocal counts as enabled. Only NotificationHandlerDecorator sets it false,
        // and only while a listener runs.
        enable = enable == null ? Boolean.TRUE : enable;

        NotificationType type = notification.getType();
        if (NotificationType.BatchNotification == type) {
            BatchNotification bn = (BatchNotification) notification;
            // Empty batches are dropped here, before the thread and transaction checks.
            if (bn.size() == 0) {
                return;
            }
        }

        // For a BatchNotification, the content is the read-only child list, which the receiving
        // batch handler unpacks.
        Object content = notification.getContent();
        
        //当前线程禁用时，只能强制发送
        if (!forceSend && !enable) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Ignore,current thread send notification disabled " + type);
            }
            return;
        }

        //UoW事务逻辑
        NotificationTransactionManager transManager = NotificationTransactionManager.getInstance();
        
        // Inside a notification transaction, the message is buffered through addNotification under
        // its type and content instead of being sent. ProductInfo always bypasses the buffer and
        // goes out at once. A batch sent inside a transaction is buffered as one item of type
        // BatchNotification.
        if (transManager.hasTransaction() && !NotificationType.ProductInfo.equals(type)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("add notification to batch:" + type);
            }
            transManager.addNotification(type, content);
            return;
        }

        try {

            CNotification n = new CNotification();
            // The wire type is the enum ordinal, so sender and receiver need the same
            // NotificationType constant order. Reordering the constants changes which handler a
            // message reaches.
            n.setType(type.ordinal());
            n.setContent(content);
            // Receivers compare this value with their own cluster id and drop any mismatch.
            n.setClusterId(this.clusterId);

            if (LOG.isDebugEnabled()) {
                LOG.debug("send notification:" + n);
            }

            // statistics runs only after sendCNotification returns; exceptions from either call
            // are logged here and not rethrown.
            CNotificationServiceFactory.getCNotificationService().sendCNotification(n);
            this.statistics(notification);

        } catch (Exception e) {
            LOG.error(e.getLocalizedMessage(), e);
        }

    }

    /**
     * 统计输出发送的消息
     *
     * @param notification
     */
    private void statistics(Notification notification) {
        // This does work only at debug level, where it logs each child of a batch separately.
        if (LOG.isDebugEnabled()) {
            NotificationType type = notification.getType();
            if (NotificationType.BatchNotification == type) {
                LOG.debug("send notification: batch");
                BatchNotification pbn = (BatchNotification) notification;
                for (Notification nn : pbn) {
                    LOG.debug("send notification:" + nn);
                }
            } else {
                LOG.debug("send notification:" + type);
            }
        }
    }

    //************************************************************
    // register
    // **********************************************************

    /**
     * 将当前集群的监听器注册到集群
     *
     * @param type     通知类型
     * @param listener 监听器
     */
    @Override
    public void register(NotificationType type, NotificationListener listener) {

        if (listener == null) {
            return;
        }

        if (!this.isEnabled()) {
            logRegister(type, listener, "register ignore:");
            return;
        }

        logRegister(type, listener, "register:");

        // The registration key is the type's ordinal. A second listener for the same ordinal makes
        // AbstractCNotificationService's registry throw, and the exception propagates to the
        // caller.
        CNotificationServiceFactory.getCNotificationService().registerCNotificationHandler(type.ordinal(), new NotificationHandlerDecorator(listener));
    }

    private void logRegister(NotificationType type, NotificationListener listener, String action) {
        if (LOG.isDebugEnabled()) {
            // AnnotationReflectListener instances are logged through their toString; other
            // listeners are logged by simple class name.
            if ("AnnotationReflectListener".equals(listener.getClass().getSimpleName())) {
                LOG.debug(action + type + "(" + type.ordinal() + ")-" + listener);
            } else {
                LOG.debug(action + type + "(" + type.ordinal() + ")-" + listener.getClass().getSimpleName());
            }
        }

    }

    /**
     * 快速注册集群监听器，通知类型取自监听器
     *
     * @param listener 监听器
     */
    @Override
    public void register(NotificationListener listener) {
        // The listener must be non-null, because getType is called before the two-argument
        // overload's null check.
        this.register(listener.getType(), listener);
    }

    /**
     * Adapts a NotificationListener to the JGroups handler interface, passing on only the message
     * content.
     */
    final class NotificationHandlerDecorator implements ICNotificationHandler {

        private final NotificationListener listener;

        @Override
        public String toString() {
            return "NotificationHandlerDecorator [listener=" + listener + "]";
        }

        /**
         * 集群消息监听器代理类
         */
        public NotificationHandlerDecorator(NotificationListener handler) {
            this.listener = handler;
        }

        /**
         * 接到监听的集群消息
         */
        @Override
        public void handler(CNotification message) {
            if (message == null) {
                LOG.warn("message is null");
                return;
            }

            //当前服务器的集群ID
            String myClusterId = NotificationManager.this.getClusterId();

            //通知的发送端的集群ID
            String senderClusterId = message.getClusterId();

            // This is an exact, case-sensitive string comparison, and a message with any other
            // cluster id is dropped.
            if (!myClusterId.equals(senderClusterId)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("接收到其他集群的通知，忽略！" + senderClusterId);
                }
                return;
            }

            try {
                // Sending is switched off on this thread while the listener runs, so notifications
                // the listener triggers are not rebroadcast unless sent with forceSend. The
                // finally block restores true, not whatever value the thread held before.
                enableEvents.set(false);
                listener.handle(message.getContent());
            } catch (Throwable t) {
                LOG.error("处理集群通知出错", t);
            } finally {
                enableEvents.set(true);
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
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

        // The address is fetched from the service again only while the cached value is empty; once
        // it is non-empty it is never refreshed.
        if (Strings.isEmpty(localAddress)) {
            localAddress = CNotificationServiceFactory.getCNotificationService().getLocalAddress();
        }

        return localAddress;

    }

    /**
     * Clearing drops this thread's entry, which returns the thread to the default enabled state.
     */
    public static void removeThreadLocal() {
    	enableEvents.remove();
    }
    
    @Override
    public void enableSend(boolean enable) {
    	// This switch applies across all threads, and unlike the per-thread switch it cannot be
    	// bypassed with forceSend.
    	sendEnabled = enable;
    }
    
    @Override
    public boolean isSendEnabled() {
        return sendEnabled;
    }

    /**
     * 应用程序终止时关闭当前节点的通道
     */
    @Override
    public void stop(){
        // Closes the channel held by the factory's service; if the service has no channel, nothing
        // is closed.
        JChannel channel = CNotificationServiceFactory.getCNotificationService().getChannel();
        if (channel != null){
            channel.close();
        }
    }
}
