package com.rentedex.ctp.cluster.notification;

public interface NotificationFactory {

    /**
     * 设置全局的集群发布通知标记，用于导入数据等操作锁定集群通知使用。
     * 此标记全局有效。
     * @param enable	enable 为true启用通知发送；false禁用通知发送
     */
    void enableSend(boolean enable);

    /**
     * 获取全局的集群发布通知标记
     * @return BOOL
     */
    boolean isSendEnabled();

    void send(Notification notification);

    /**
     * 发送集群通知
     * @param forceSend	是否强制立即通知
     */
    void send(Notification notification, boolean forceSend);

    /**
     * 发送指定类型的通知
     */
    void send(NotificationType type, Object content);

    /**
     * 发送集群通知
     * @param forceSend	是否强制立即通知
     */
    void send(NotificationType type, Object content, boolean forceSend);

    /**
     * 注册自定义监听器
      * @param type		通知类型
     * @param listener	监听器
     */
    void register(NotificationType type, NotificationListener listener);

    void register(NotificationListener listener);
    
    boolean isEnabled();
    
    /**
     * 返回集群的ID编号：如Group1
     */
    public String getClusterId();
    
    /**
     * 返回本机的集群编号：如 1
     */
    public String getClusterIndex();
    
    /**
     * 返回本机的集群地址：如Group1.0
     */
    public String getLocalAddress();

    void stop();
}
