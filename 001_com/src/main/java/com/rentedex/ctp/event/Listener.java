package com.rentedex.ctp.event;

/**
 * 所有Listener的总接口
 */
public interface Listener
{
    /**
     * 处理事件监听。
     *
     * @param mute 处理中的异常是否被吞掉。true标识不关心异常，一律被吞掉。
     * @throws Throwable
     */
    public void handle(Event event, boolean mute) throws Throwable;

    /**
     * 处理事件监听。
     * @param event
     */
    public void handle(Event event);

    /**
     * 此监听器是否可以异步处理事件
     */
    public boolean async();

    /**
     * 动态设置当前Listener是否异步处理
     * @return 设置后的值
     */
    public boolean async(boolean async);

    /**
     * 此监听器的事件触发阶段
     * @return 事件触发阶段
     */
    public EventTriggerMode getMode();

    /**
     * 动态设置当前Listener的监听
     * @return 设置后的监听状态
     */
    public boolean enabled(boolean isEnabled);

    /**
     * 此监听器的监听是否开启
     * @return 监听是否开启
     */
    public boolean isEnabled();

}
