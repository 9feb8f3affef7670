/*
 * Node-user matcher for the Level organisation type. findMatchedOrgVo passes the previous node's
 * id through unchanged as a level-typed org value object. getMatchedUsers queries the injected
 * OrgManager with getTypeId() and the party id. It returns the members together with a localized
 * message naming them and the type name. A Throwable from the lookup or from building the message
 * is logged and replaced by a result holding only the error message and type name.
 */
package com.rentedex.ctp.workflow.usermatch;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.vo.WorkflowOrgnazitionVO;
import com.rentedex.ctp.workflow.wapi.HumenNodeMatchAbstract;
import com.rentedex.ctp.workflow.wapi.WorkflowNodeUsersMatchResult;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class LevelMatchImpl extends HumenNodeMatchAbstract {
	public static final Logger log = Logger.getLogger(LevelMatchImpl.class);

	private OrgManager orgManager;

	public LevelMatchImpl() {
	}

	public String getCatagory() {
		return "default";
	}

	public String getTypeId() {
		return "Level";
	}

	public String getTypeName() {
		// The type name comes from the org.dept.position.level resource key and is used in both
		// the success and the error message.
		return ResourceUtil.getString("org.dept.position.level");
	}

	public int getOrder() {
		return 0;
	}

	public WorkflowOrgnazitionVO findMatchedOrgVo(String preNodeType,
			String preNodeId, Map<String, Object> formDataMap, String baseMasterId) {
		WorkflowOrgnazitionVO vo = new WorkflowOrgnazitionVO();
		// The id is taken as is, with no split at an underscore.
		vo.setId(preNodeId);
		vo.setType(OrgConstants.ORGENT_TYPE.Level);

		return vo;
	}

	/* 得到人员列表。 */
	public WorkflowNodeUsersMatchResult getMatchedUsers(String partyId,
			Map<String, Object> matchContext) throws BusinessException {
		try {
			// getTypeId() supplies "Level" as the query type, so changing the type id changes
			// which members are found.
			List<V3xOrgMember> members = orgManager.getMembersByType(
					this.getTypeId(), partyId);
			WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
			result.setMembers(members);
			String matchMsg = ResourceUtil.getString(
					"workflow.match.log.matchRet",
					WorkflowUtil.getMemberNames(members), getTypeName());
			result.setMatchRuleMsg(matchMsg);
			result.setNodeOrgType(getTypeName());
			return result;

		} catch (Throwable e) {
			// A fresh result is built so that no members set in the failed try are returned.
			WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
			String matchMsg = ResourceUtil.getString(
					"workflow.match.log.matchError", e.getMessage(),
					getTypeName());
			result.setMatchRuleMsg(matchMsg);
			log.error(matchMsg,e);
			result.setNodeOrgType(getTypeName());
			return result;
		}
	}

	public OrgManager getOrgManager() {
		return orgManager;
	}

	/**
	 * Injection setter; a null manager causes a NullPointerException inside the try, which comes
	 * back as an error result instead of escaping.
	 */
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
}
