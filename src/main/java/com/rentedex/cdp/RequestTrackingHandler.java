package com.rentedex.cdp;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * handler基类。实现请求拦截器
 */
public interface RequestTrackingHandler {
    /**
     * 处理Request请求
     * @Param request HttpServletRequest原请求对象
     * @Param context 封装Request请求基本信息的模板
     */
    void handle(HttpServletRequest request, final Map context);

    /**
     * 获取actionType,用作Handler的唯一标识。要求不能有重复的唯一标识存在
     * @ReaturnValue actionType标识，标识重复会存在存在注册失败的问题
     * @See
     * {@link CDPEnums.actionType}
     */
    int getActionType();
}
