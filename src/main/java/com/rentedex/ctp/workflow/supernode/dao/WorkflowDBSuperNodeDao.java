/*
 * Declares save, get, list, update and delete for WorkflowDBSuperNode records. In the
 * implementation, delete only sets a flag, so the record stays stored.
 */
package com.rentedex.ctp.workflow.supernode.dao;

import com.rentedex.ctp.workflow.supernode.po.WorkflowDBSuperNode;

import java.util.List;

public interface WorkflowDBSuperNodeDao {
    public void save(WorkflowDBSuperNode bean);

    public void delete(Long id);

    public WorkflowDBSuperNode get(Long id);

    public List<WorkflowDBSuperNode> findAll();

    public void update(WorkflowDBSuperNode bean);
}
