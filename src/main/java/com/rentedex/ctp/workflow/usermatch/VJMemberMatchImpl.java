/*
 * Picks a single vjoin member as the one who carries out a node. getTypeId returns two ids joined
 * by a comma in one string. findMatchedOrgVo passes preNodeId through as a Member entity.
 * getMatchedUsers looks up one member through orgManager and returns it in a one-element list.
 * Unlike the other matchers, it has no try/catch and sets no match message.
 */
package com.rentedex.ctp.workflow.usermatch;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.UniqueList;
import com.rentedex.ctp.workflow.vo.WorkflowOrgnazitionVO;
import com.rentedex.ctp.workflow.wapi.HumenNodeMatchAbstract;
import com.rentedex.ctp.workflow.wapi.WorkflowNodeUsersMatchResult;

import java.util.List;
import java.util.Map;

/***
 * 人员节点
 *
 */

public class VJMemberMatchImpl extends HumenNodeMatchAbstract{
	
	
	
	@Override
	public String getCatagory() {
		return "default";
	}

	@Override
	public String getTypeId() {
		return "Member1,user1";
	}

	@Override
	public String getTypeName() {
		return "vjoin人员";
	}

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public WorkflowOrgnazitionVO findMatchedOrgVo(String preNodeType, String preNodeId,
			Map<String, Object> formDataMap, String baseMasterId) {
		WorkflowOrgnazitionVO vo = new WorkflowOrgnazitionVO();
		vo.setId(preNodeId);
        vo.setType(OrgConstants.ORGENT_TYPE.Member);
        return vo;
	}

	@Override
	public WorkflowNodeUsersMatchResult getMatchedUsers(String partyId, Map<String, Object> matchContext)
			throws BusinessException {
		WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
        List<V3xOrgMember> members = null;
        // There is no catch here, so a non-numeric partyId (NumberFormatException) or a missing
        // orgManager (NullPointerException) propagates to the caller.
        V3xOrgMember member = orgManager.getMemberById(Long.parseLong(partyId));
        if(null!=member){
            // The list is created only when the member exists; otherwise members stays null.
            members = new UniqueList();
            members.add(member);
        }
        // Called even when members is null, so a missing member leaves the result's member list
        // null.
        result.setMembers(members);
        // Only the node type is set; the match rule message stays unset.
        result.setNodeOrgType(getTypeName());
        return result;
	}
	
	/**
	 * Must be injected before getMatchedUsers runs, because that method dereferences it without a
	 * guard.
	 */
	private OrgManager orgManager;

    public OrgManager getOrgManager() {
        return orgManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }
}
