/*
 * Node-user matcher for department posts, type id Department_Post. findMatchedOrgVo takes the
 * department id from the front of the previous node's id and marks the value object as a
 * department with a localized dept-post type name. getMatchedUsers sends the party id unchanged to
 * the injected OrgManager under the Department_Post type and logs the party id and result size at
 * info level. It then wraps the members with a localized message listing their names. A Throwable
 * raised in the try produces a logged error result without members.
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

public class DepartmentPostMatchImpl extends HumenNodeMatchAbstract{
   public static final Logger log = Logger.getLogger(DepartmentPostMatchImpl.class);
	private OrgManager orgManager;
	public DepartmentPostMatchImpl(){
		
	}
	public String getCatagory() {
		return "default";
	}

	public String getTypeId() {
		return "Department_Post";
	}

	public String getTypeName() {
		return ResourceUtil.getString("workflow.match.log.matchType.deptPost");
	}

	public int getOrder() {
		return 0;
	}

	/**
	 * previous condition
	 */
	public WorkflowOrgnazitionVO findMatchedOrgVo(String preNodeType,
			String preNodeId,Map<String, Object> formDataMap, String baseMasterId) {
		// the department id is the part before the first "_"
		String previouNodeId = preNodeId.split("_")[0];
		// Example: preNodeId "12_34" gives id "12", and an id with no underscore is kept whole. A
		// null preNodeId throws NullPointerException from split, and nothing in this method
		// catches it.
		WorkflowOrgnazitionVO vo = new WorkflowOrgnazitionVO();
		vo.setId(previouNodeId);
		// Unlike the account and level matchers, a real type name is set, so the value object
		// reads as a dept-post match while typed as a department.
		vo.setRealTypeName(ResourceUtil.getString("workflow.match.log.matchType.deptPost"));
		vo.setType(OrgConstants.ORGENT_TYPE.Department);

		return vo;
	}
	
    /* 得到人员列表。 */
    public WorkflowNodeUsersMatchResult getMatchedUsers(String partyId,
            Map<String,Object> matchContext) throws BusinessException {
    	try {
    		// The literal matches getTypeId()'s value, so the two must change together.
    		List<V3xOrgMember> members = orgManager.getMembersByType("Department_Post", partyId);
	        // When OrgManager returns no list, the size is logged as null instead of failing, so
	        // both cases show in the log.
	        log.info("[orgManager],partyId:" + partyId + ",size:"+(members == null ? null : members.size()));
	        WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
	        result.setMembers(members);		
	        String matchMsg = ResourceUtil.getString("workflow.match.log.matchRet",WorkflowUtil.getMemberNames(members),getTypeName());
	        result.setMatchRuleMsg(matchMsg);		
	        result.setNodeOrgType(getTypeName());
	        return result;
		}  catch (Throwable e) {				
			// A new result is built so members from the failed try are not returned; the message
			// embeds the exception text and type name.
			WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
	        String matchMsg = ResourceUtil.getString("workflow.match.log.matchError",e.getMessage(),getTypeName());
	        result.setMatchRuleMsg(matchMsg);		
	        result.setNodeOrgType(getTypeName());
	        log.error(matchMsg,e);
	        return result;
		}	 
    }
	public OrgManager getOrgManager() {
		return orgManager;
	}
	/**
	 * Injection setter; with no manager set, getMatchedUsers reports an error result instead of
	 * throwing.
	 */
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

}
