package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.workflow.po.WFProcessProperty;

/**
 * 流程的扩展属性（流程事件等）：模板流程的和流程实例的。
 */
public interface WFProcessPropertyManager {

    /**
     * 模板流程的扩展属性，没有时为 null
     */
    WFProcessProperty getTemplateProcessPropertyByProcessId(long processId);

    /**
     * 保存一条扩展属性
     */
    void insertProcessProperty(WFProcessProperty property);

    /**
     * 流程实例的扩展属性，同一次操作（matchRequestToken）内缓存；没有时为 null
     */
    WFProcessProperty getCaseProcessPropertyFromCache(String matchRequestToken, String processId);
}
