/*
 * Resolves a workflow node whose party is one member. findMatchedOrgVo tags the previous node id
 * as a Member entity. getMatchedUsers parses the party id as a long, looks the member up through
 * the injected OrgManager and returns that member in a one-element list. setOrgManager must be
 * called before getMatchedUsers.
 */
package com.rentedex.ctp.workflow.usermatch;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.UniqueList;
import com.rentedex.ctp.workflow.vo.WorkflowOrgnazitionVO;
import com.rentedex.ctp.workflow.wapi.HumenNodeMatchAbstract;
import com.rentedex.ctp.workflow.wapi.WorkflowNodeUsersMatchResult;

import java.util.List;
import java.util.Map;

public class MemberMatchImpl extends HumenNodeMatchAbstract {

	private OrgManager orgManager;

	public String getCatagory() {
		return "default";
	}

	public String getTypeId() {
		return "Member,user";
	}

	public String getTypeName() {
		return ResourceUtil.getString("org.member.label");
	}

	public int getOrder() {
		return 0;
	}

	public WorkflowOrgnazitionVO findMatchedOrgVo(String preNodeType,String preNodeId, 
            Map<String, Object> formDataMap,
            String baseMasterId){
		WorkflowOrgnazitionVO vo = new WorkflowOrgnazitionVO();
		vo.setId(preNodeId);
		vo.setType(OrgConstants.ORGENT_TYPE.Member);
		return vo;
	}

	public WorkflowNodeUsersMatchResult getMatchedUsers(String partyId,
			Map<String, Object> matchContext) throws BusinessException {
		WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
		List<V3xOrgMember> members = null;
		// A non-numeric partyId makes Long.parseLong throw NumberFormatException, and this method
		// does not catch it, so it reaches the caller.
		V3xOrgMember member = orgManager.getMemberById(Long.parseLong(partyId));
		// When no member is found, members stays null, so the result carries a null member list
		// rather than an empty one.
		if (null != member) {
			members = new UniqueList();
			members.add(member);
		}
		result.setMembers(members);
		result.setNodeOrgType(this.getTypeName());
		return result;
	}

	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

}
