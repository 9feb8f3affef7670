package com.rentedex.ctp.event.monitor;

/**
 * 事件监控 监控指标
 */
public enum EventMonitorItemEnum {

    /**
     * noListener 监控项
     */
    noListener("没有监听器的事件",0),

    /**
     * txRollBack 监控项
     */
    txRollBack("业务事务回滚的事件",0),
    /**
     * executeError 监控项
     */
    executeError("执行失败的事件",0),

    /**
     * notInTx 监控项
     */
    notInTx("不在事务中的事件",0),
    /**
     * longTime 监控项
     */
    longTime("执行耗时较长的事件",0),
    /**
     * longTxWait 监控项
     */
    longTxWait("等待事务提交耗时长的事件",0),
    /**
     * threadAvailable 监控项
     */
    threadAvailable("线程池可用线程数",1),
    /**
     * threadRunning 监控项
     */
    threadRunning("线程池运行线程数",1),
    /**
     * threadMax 监控项
     */
    threadMax("线程池最大线程数",1),
    /**
     * threadQueueSize 监控项
     */
    threadQueueSize("线程池队列任务数",1),

    /**
     * pieCount 监控项
     */
    pieCount("线程池堆积次数",0),

    /**
     * threadQueueBlockLossEvent 监控项
     */
    threadQueueBlockLossEvent("线程池队列满丢失事件信息",0),

    /**
     * rebootLossEvent 监控项
     */
    rebootLossEvent("系统重启丢失事件信息",0),

    /**
     * pieInfo 监控项
     */
    pieInfo("堆积信息",0),

    /**
     * eventAndListener 监控项
     */
    eventAndListener("事件与监听器的关系",1),
    /**
     * Stored rows use name() as their type, so renaming or removing a constant makes list() fail
     * on older rows.
     */
    ;


    /**
     * Display label; it differs from Enum.name(), which is what gets persisted.
     */
    private String name;

    /**
     * 1 on thread pool figures and eventAndListener, 0 on the rest.
     */
    private int type;


    EventMonitorItemEnum(String name,int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
