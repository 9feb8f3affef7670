/*
 * Resolves a workflow node bound to a member metadata tag. getMatchedUsers treats the party id as
 * an enum item id, asks the OrgManager for the members carrying that item, and records their names
 * in a match message. Any failure, including a non-numeric id, is caught, logged and returned as a
 * result with an error message, so exceptions from the lookup do not reach the caller.
 * findMatchedOrgVo reports the previous node as a Member entity.
 */
package com.rentedex.ctp.workflow.usermatch;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.vo.WorkflowOrgnazitionVO;
import com.rentedex.ctp.workflow.wapi.HumenNodeMatchAbstract;
import com.rentedex.ctp.workflow.wapi.WorkflowNodeUsersMatchResult;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MemberMetadataTagMatchImpl extends HumenNodeMatchAbstract {

	public static final Logger log = Logger
			.getLogger(MemberMetadataTagMatchImpl.class);

	private OrgManager orgManager;

	public String getCatagory() {
		return "default";
	}

	public String getTypeId() {
		return "MemberMetadataTag";
	}

	public String getTypeName() {
		return "人员信息标签";
	}

	public int getOrder() {
		return 0;
	}

	public WorkflowOrgnazitionVO findMatchedOrgVo(String preNodeType,
			String preNodeId, Map<String, Object> formDataMap, String baseMasterId) {
		WorkflowOrgnazitionVO vo = new WorkflowOrgnazitionVO();
		vo.setId(preNodeId);
		vo.setType(OrgConstants.ORGENT_TYPE.Member);
		return vo;
	}

	public WorkflowNodeUsersMatchResult getMatchedUsers(String partyId,
			Map<String, Object> matchContext) throws BusinessException {
		try {
			WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
			Long enumItemId = Long.parseLong(partyId);
			List members = this.orgManager
					.getMembersByMemberMetadataEnumItemId(null, enumItemId);
			result.setMembers(members);
			String matchMsg = "该人员信息标签人员匹配结果为" + WorkflowUtil.getMemberNames(members);
			result.setMatchRuleMsg(matchMsg);
			result.setNodeOrgType(getTypeName());
			return result;
		} catch (Throwable e) {
			WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
			String matchMsg = "该人员信息标签匹配发生异常：" + e.getMessage();
			result.setMatchRuleMsg(matchMsg);
			log.error(matchMsg, e);
			result.setNodeOrgType(getTypeName());
			return result;
		}
	}

	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
}
