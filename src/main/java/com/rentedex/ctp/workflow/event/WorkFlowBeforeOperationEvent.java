package com.rentedex.ctp.workflow.event;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.workflow.bo.BeforeValidateResultBO;

/**
 * Checks run before a workflow operation. Each method takes String ids plus the application
 * category and returns a BeforeValidateResultBO. The repeal and stop checks take a user id, and
 * the stop check has no affair id. Implementations are found as beans by
 * WorkflowBeforeOperationManager.init and are returned in map order.
 */
public abstract class WorkFlowBeforeOperationEvent {
    /** 加签-校验接口
     * @param processId
     * @param affairId
     * @param nodeId
     * @param addType
     */
    abstract public BeforeValidateResultBO onBeforeValidate4InsertNode(String processId, String affairId, String nodeId, String addType, ApplicationCategoryEnum category);
    /**  加签-回退接口
     * @param processId
     * @param nodeId
     * @param currentNodeId
     * @param addType
     */
    abstract public BeforeValidateResultBO onBeforeValidate4AddTakeBack(String processId, String nodeId, String currentNodeId, String addType, ApplicationCategoryEnum category);
    /** stepBack-校验接口
     * @param processId
     * @param affairId
     * @param prevElementId
     * @param currentElementId
     */
    abstract public BeforeValidateResultBO onBeforeValidate4StepBack(String processId, String affairId, String prevElementId, String currentElementId, ApplicationCategoryEnum category);
    /** 知会-校验接口
     * @param processId
     * @param affairId
     * @param currentNodeId
     * @param nodeId
     */
    abstract public BeforeValidateResultBO onBeforeValidate4InformNode(String processId, String affairId, String currentNodeId, String nodeId, ApplicationCategoryEnum category);
    /** 减签-校验接口
     * @param processId
     * @param affairId
     * @param currentElementId
     * @param removeNodeId
     */
    abstract public BeforeValidateResultBO onBeforeValidate4DeleteNode(String processId, String affairId, String currentElementId, String removeNodeId, ApplicationCategoryEnum category);
    /** 撤销-校验接口
     * @param processId
     * @param userId
     */
    abstract public BeforeValidateResultBO onBeforeValidate4Repeal(String processId,String userId, String affairId, String currentElementId, ApplicationCategoryEnum category);
    /** 特急回退-校验接口
     * @param processId
     * @param affairId
     * @param prevElementId
     * @param currentElementId
     */
    abstract public BeforeValidateResultBO onBeforeValidate4SpecialStepBack(String processId, String affairId, String prevElementId, String currentElementId, ApplicationCategoryEnum category);
    /**改派校验
     * @param processId
     * @param affairId
     * @param nodeId
     * @param agentId
     */
    abstract public BeforeValidateResultBO onBeforeValidate4AssignNode(String processId, String affairId, String nodeId, String agentId, ApplicationCategoryEnum category);
    /**终止校验
     * @param processId
     * @param userId
     * @param nodeId
     */
    abstract public BeforeValidateResultBO onBeforeValidate4StepStop(String processId, String userId, String nodeId, ApplicationCategoryEnum category);
}
