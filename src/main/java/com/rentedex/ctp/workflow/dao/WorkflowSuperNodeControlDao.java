/*
 * Declares persistence operations for super-node control records keyed by process, activity and
 * affair ids: inserting one, updating its state, response and return fields, and reading records
 * singly or as lists.
 */
package com.rentedex.ctp.workflow.dao;

import com.rentedex.ctp.workflow.po.WorkflowSuperNodeControl;

import java.util.Date;
import java.util.List;

/**
 * <p>Title       : 超级节点管理模块</p>
 * <p>Description : 超级节点管理模块</p>
 */
public interface WorkflowSuperNodeControlDao {

    public Long insertWorkflowSuperNodeControl(Long newId, Long affairId, String processId, String activityId, String isSupervisor, int state, Date needResponseDate, int responseFlag, int nodeType, Long superviseId, String superviseTitle, Long sender, Long moduleId, Long templateId, Long summaryId, Long relationId, String processTitle);

    public void updateWorkflowSuperNodeControl(Long superNodeId, int state, int responseFlag, String responseUserId, Date realResponseDate, String responseContent, Long responseAffairId,String responseProcessId);

    public WorkflowSuperNodeControl getById(Long superNodeId);

    /**
     * Java picks the overload from the second argument's type: an int selects this responseFlag
     * form, and a Long selects the responseAffairId form below.
     */
    public void updateWorkflowSuperNodeControl(Long superNodeId, int responseFlag);
    public WorkflowSuperNodeControl getByWorkitemId(Long workItemId);
    public WorkflowSuperNodeControl getByProcessId(String processId, String activityId);

    public void updateWorkflowSuperNodeControl(Long id, Long responseAffairId);

    List<WorkflowSuperNodeControl> getNonResponsedList();

    void updateWorkflowSuperNodeControlReturnFlag(Long id, int responseFlag, Date receiveDate);

    /**
     * Unlike the two-argument form, which returns a single record, this one returns a list.
     */
    List<WorkflowSuperNodeControl> getByProcessId(String processId);

}
