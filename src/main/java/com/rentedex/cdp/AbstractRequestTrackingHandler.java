package com.rentedex.cdp;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 抽象handler，实现RequestTrackingHandler，为请求计时设计扩展
 */
public abstract class AbstractRequestTrackingHandler implements RequestTrackingHandler {
    private final int actionType;
    /**
     * @param actionType 行为类型
     */
    public AbstractRequestTrackingHandler(int actionType) {
        // Also the key in Registry, so two handlers with the same value cannot both be registered.
        this.actionType = actionType;
    }

    /**
     * @Param request  HttpServletRequest对象
     * @Param context 封转了请求IP、loadTime等request-related信息Map对象
     */
    @Override
    public void handle(HttpServletRequest request, final Map context) {
        //build模板对象
        HashMap data = track(request, context);
        //发送模板对象
        send(data);
    }

    /**
     * 构造传输的真实数据对象
     * 抽象发送的真实数据对象的构造方法，由具体的子类进行实现
     * @Param request HttpServletRequest对象
     * @Param context  封转了请求IP、loadTime等request-related信息Map对象
     *
     */
    public abstract HashMap track(HttpServletRequest request, final Map context);
    /**
     * 数据发送
     * 系统提供的数据发送方法，自动调用发送策略的选取机制
     */
    protected void send(HashMap data) {
        // Pushed through the shared connector under this handler's actionType. This only queues
        // the record; the HTTP post runs later on the dispatch thread, and nothing is queued when
        // CDP is disabled.
        CDPUtil.sendCDP(getActionType(), data);
    }
    /**
     * 获取actionType
     * 具体actionType见{@link CDPEnums.actionType}
     * @Return actionType 本次发送数据的模板
     */
    @Override
    public int getActionType() {
        return this.actionType;
    }
}
