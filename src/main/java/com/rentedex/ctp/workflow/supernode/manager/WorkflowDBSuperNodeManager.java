/*
 * Declares database storage for super node definitions: a one-time init, save, update, delete,
 * lookup by id, and lookup of the nodes that apply to a form app id.
 */
package com.rentedex.ctp.workflow.supernode.manager;

import com.rentedex.ctp.workflow.supernode.po.WorkflowDBSuperNode;

import java.util.List;

public interface WorkflowDBSuperNodeManager {

    void init();

    void save(WorkflowDBSuperNode workflowSuperNode);

    void delete(Long id);

    WorkflowDBSuperNode get(Long id);
    /**
     * 根据formAppId获取到对应的超级节点
     */
    List<WorkflowDBSuperNode> findDBSuperNodes(Long formAppId);
    /**
     * 更新数据库超级节点配置
     * @param workflowSuperNode
     */
    void update(WorkflowDBSuperNode workflowSuperNode);
}
