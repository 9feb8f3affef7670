/*
 * Resolves a workflow node whose party id names a department, under the type label read from the
 * org.JoinMember.label resource. getMatchedUsers reads the includeChild flag from the match
 * context, fetches the department's members through the OrgManager, and builds a localized match
 * message from their names. findMatchedOrgVo reports the previous node as a Member entity.
 * Failures are caught, logged and returned as a result that carries only an error message and the
 * type name.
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

public class OutworkerMatchImpl extends HumenNodeMatchAbstract {

	public static final Logger log = Logger.getLogger(OutworkerMatchImpl.class);

	private OrgManager orgManager;

	public String getCatagory() {
		return "default";
	}

	public String getTypeId() {
		return "Outworker";
	}

	public String getTypeName() {
		return ResourceUtil.getString("org.JoinMember.label");
	}

	public int getOrder() {
		return 0;
	}

	public WorkflowOrgnazitionVO findMatchedOrgVo(String preNodeType,
            String preNodeId,
            Map<String, Object> formDataMap,
            String baseMasterId){
		WorkflowOrgnazitionVO vo = new WorkflowOrgnazitionVO();
		vo.setId(preNodeId);
		vo.setType(OrgConstants.ORGENT_TYPE.Member);
		return vo;
	}

	public WorkflowNodeUsersMatchResult getMatchedUsers(String partyId,
			Map<String, Object> matchContext) throws BusinessException {
		try {
			// The context must hold a Boolean under includeChild. A missing key unboxes null and
			// throws NullPointerException, which the catch below turns into an error result.
			boolean isIncludeChild = ((Boolean) matchContext.get("includeChild")).booleanValue();
			// The second argument is the negation of the flag: includeChild true passes false, and
			// includeChild false passes true.
			List<V3xOrgMember> members = this.orgManager
					.getMembersByDepartment(Long.parseLong(partyId),
							!isIncludeChild);
			WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
			result.setMembers(members);
			String matchMsg = ResourceUtil.getString("workflow.match.log.matchRet",new Object[]{WorkflowUtil.getMemberNames(members),getTypeName()});
			result.setMatchRuleMsg(matchMsg);
			result.setNodeOrgType(getTypeName());
			return result;
		} catch (Throwable e) {
			WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
			String matchMsg = ResourceUtil.getString("workflow.match.log.matchError",new Object[]{e.getMessage(),getTypeName()});
			result.setMatchRuleMsg(matchMsg);
			result.setNodeOrgType(getTypeName());
			log.error(matchMsg, e);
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
