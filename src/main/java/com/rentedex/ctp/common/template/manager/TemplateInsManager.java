/*
 * Declares one lookup from a node id and a workflow template id to the org members for that node.
 */
package com.rentedex.ctp.common.template.manager;

import com.rentedex.ctp.organization.bo.V3xOrgMember;

import java.util.List;

public interface TemplateInsManager {

    /**
     * 根据流程模板Id获得模板节点对应人员
     * @param nodeId
     * @param workflowTemplateId
     */ 
    public List<V3xOrgMember> parseNodeMembers(String nodeId,Long workflowTemplateId);
}
